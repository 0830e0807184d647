import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;

// Asks whether to delete the selected online image. Yes deletes it, no returns to the previous screen.
public class DeleteMediaScreen extends SomeMarkedUnsupportedScreen {

    public DeleteMediaScreen(AppContext appContext) {
        super(appContext);
    }

    public synchronized void buildLayout() {
        addItem(new TextItem(null, Translations.getString("communityonline.deleteconfirm"), Item.LAYOUT_DEFAULT), StyleSheet.messageStyle);
    }

    /**
     * The yes and no commands come from the superclass. Yes hands the deletion on as event 28 and
     * does not send it here.
     */
    public void commandAction(Command c, Displayable s) {
        if (c == yesCommand) {
            dispatch(new ScreenEvent(28));
        }
        if (c == noCommand) {
            navigateBack();
        }
    }
}
