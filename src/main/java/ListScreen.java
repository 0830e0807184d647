/*
 * A canvas screen reporting the name "list", with a shared item command whose label comes from
 * Localizer.lookup(10). It forgets its selected command when that same command object is removed.
 */
import javax.microedition.lcdui.Command;

public class ListScreen extends CanvasScreen {

	public static Command listCommand = new Command(Localizer.lookup(10), Command.ITEM, 3);

	private Command selectedCommand;

	public void removeCommand(Command cmd) {
		if (cmd == selectedCommand)
			selectedCommand = null;
		super.removeCommand(cmd);
	}

	@Override
	public String buildName() {
		return "list";
	}
}
