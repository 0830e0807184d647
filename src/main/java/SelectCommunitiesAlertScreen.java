import javax.microedition.lcdui.Item;

// Message shown when an upload is started with no community selected; OK returns to the previous screen.
public class SelectCommunitiesAlertScreen extends MarkedMediaUnsupportedScreen {

    public SelectCommunitiesAlertScreen(AppContext appContext) {
        super(appContext);
    }

    /**
     * Only the message is laid out; menu and key handling are inherited unchanged from
     * MarkedMediaUnsupportedScreen.
     */
    public synchronized void buildLayout() {
        addItem(new TextItem(null, Translations.getString("uploadmetadata.selectcommunity"), Item.LAYOUT_DEFAULT), StyleSheet.messageStyle);
    }
}
