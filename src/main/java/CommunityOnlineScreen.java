/*
 * Adds to the image viewer's menu the commands for one online item and maps them to ScreenEvent
 * codes.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

// One online image of the current community, with full screen (or play for a video) and delete.
public class CommunityOnlineScreen extends ImageViewScreen {
	public Command fullScreenCommand = new Command(Translations.getString("communityonline.fullscreen"), Command.ITEM, 0);
	public Command playCommand = new Command(Translations.getString("communityonline.play"), Command.ITEM, 0);
	public Command deleteCommand = new Command(Translations.getString("polish.command.delete"), Command.ITEM, 1);

	public CommunityOnlineScreen(AppContext c) {
		super(c);
	}

	public void buildMenu() {
		super.buildMenu();
		// A description starting with "video" gets play (event 31) instead of full screen (event
		// 24).
		if (getContext().getBrowseController().getCurrentItem().getDescription().startsWith("video")) {
			addCommand(playCommand);
		} else {
			addCommand(fullScreenCommand);
		}
		if (getContext().getSession().getCurrentDestination().supportsDelete()) {
			addCommand(deleteCommand);
		}
	}

	public void commandAction(Command c, Displayable d) {
		if (c == fullScreenCommand) {
			dispatch(new ScreenEvent(24));
		}
		if (c == playCommand) {
			dispatch(new ScreenEvent(31));
		}
		if (c == deleteCommand) {
			dispatch(new ScreenEvent(27));
		}
		// Every command, these three included, also reaches the superclass handler after any
		// dispatch here.
		super.commandAction(c, d);
	}
}
