import javax.microedition.lcdui.Item;

// Message shown when an upload is started with no community selected; OK returns to the previous screen.
public class CommunitiesScreen2 extends MarkedMediaUnsupportedScreen {

    public CommunitiesScreen2(AppContext appContext) {
        super(appContext);
    }

    public synchronized void buildLayout() {
        addItem(new TextItem(null, Translations.getString("uploadmetadata.selectcommunity"), Item.LAYOUT_DEFAULT), Styles.messageStyle);
    }
}
