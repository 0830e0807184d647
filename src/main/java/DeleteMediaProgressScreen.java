import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

// Sends the delete request for the selected online image, reloads the album and shows the online images again.
public class DeleteMediaProgressScreen extends AbstractScreen {

    public DeleteMediaProgressScreen(AppContext context) {
        super(context);
    }

    public synchronized void buildLayout() {
        showHeader();
        addItem(new TextItem(null, Translations.getString("loading.loading"), 0), StyleSheet.textStyle);
    }

    public void buildMenu() {
    }

    public void onDisplayed() {
        // The work runs later from the schedule, not inside onDisplayed.
        scheduleOnce(100);
    }

    public void refresh() {
        // Order matters: the album is reloaded only after the delete request, so the listing shown
        // next no longer holds the item.
        new MetadataUploader(new ConnectionFactory()).sendMetadata(getContext().getUserProfile(), getContext().getBrowseController().getCurrentItem());
        getContext().getBrowseController().refresh();
        dispatch(new ScreenEvent(7));
    }

    public void commandAction(Command c, Displayable d) {
    }
}
