/*
 * Shows a loading screen and chooses the next screen once startup state allows. buildLayout adds a
 * title, a small logo, a loading text, a progress bar painter, a country-specific logo and a
 * charges notice. onDisplayed starts a repeating timer, and onHide or the cancel command stops it.
 * refresh checks roaming, then a due update, then readiness, and dispatches the matching screen
 * event. If none of these hold, it only repaints.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

/**
 * A progress indicator
 */
public class LoadingScreen extends AbstractScreen {

    public LoadingScreen(AppContext appContext) {
        super(appContext);
    }

    public synchronized void buildLayout() {
        addLoadingItems();
    }

    public void onDisplayed() {
        // The timer started here is cancelled again in onHide and when cancel is chosen.
        scheduleRepeating(500, 500);
    }

    public void onHide() {
        cancelTimer();
    }

    /**
     * The order sets priority: a roaming bar wins over a due update, and a due update wins over
     * readiness. A due update sends event 18 on first run and 25 otherwise. When nothing is ready
     * the screen only repaints and stays as it is until a later call.
     */
    public void refresh() {
        if (getContext().isRoamingBarred()) {
            dispatch(new ScreenEvent(36));
        } else if (getContext().getStartupLoader().isUpdateDue()) {
            if (isFirstTime()) {
                dispatch(new ScreenEvent(18));
            } else {
                dispatch(new ScreenEvent(25));
            }
        } else if (getContext().getStartupLoader().isReadyToStart()) {
            navigateToCharges();
        } else {
            repaint();

        }
    }

    /**
     * Readiness leads to event 18 on first run, or to event 2 otherwise.
     */
    private void navigateToCharges() {
        if (isFirstTime()) {
            dispatch(new ScreenEvent(18));
        } else {
            dispatch(new ScreenEvent(2));
        }
    }

    /**
     * True when the firstTime1 record store does not exist, or when its first record, read as a
     * String, equals "false". Any other stored content gives false.
     */
    private boolean isFirstTime() {

        if (!Cache.storeExists("firstTime1")) {
            return true;
        } else {
            return new String(Cache.readFirstRecord(Cache
                    .openRecordStore("firstTime1"))).equals("false") ? true
                    : false;
        }

    }

    /**
     * Items are added in display order. The progress bar painter receives the application context
     * to draw from.
     */
    private void addLoadingItems() {
        addItem(
                new TextItem(null, Translations
                        .getString("loading.title"), 0),
                StyleSheet.loadingTitleLayout);

            addItem(
                    new ImageItem(null, ResourceImageCache.loadImage("/my_communities_logo_small.png"),
                            Item.LAYOUT_CENTER, null),
                    StyleSheet.loadingItemLayout);

        addItem(
                new TextItem(null, Translations.getString("loading.loading"),
                        0), StyleSheet.loadingItemLayout);
        addItem(new LoadingBarPainter(getContext()), StyleSheet.loadingBarLayout);
            addItem(
                    new ImageItem(null, getLogoImage(), Item.LAYOUT_CENTER,
                            null), StyleSheet.loadingItemLayout);
        // Country US gets the chargesdemo text. Every other country gets the charges text.
        if (CarrierHeaders.country.equals("US"))
            addItem(
                    new TextItem(null, Translations
                            .getString("loading.chargesdemo"), 0),
                    StyleSheet.loadingItemLayout);
        else
            addItem(
                    new TextItem(null, Translations
                            .getString("loading.charges"), 0),
                    StyleSheet.loadingItemLayout);
    }

    /**
     * Picks one logo for carrier country US, another when the detected country is FR, and a
     * default logo otherwise.
     */
    private Image getLogoImage() {
        Image retImage = null;
        if (CarrierHeaders.country.equals("US"))
            retImage = ResourceImageCache.loadImage("/tmobile_logo.gif");
        else if (DestinationConfig.detectCountry().equals("FR"))
            retImage = ResourceImageCache.loadImage("/vf_sfr_logo.png");
        else
            retImage = ResourceImageCache.loadImage("/vf_logo.png");
        return retImage;
    }

    public void buildMenu() {
        addCommand(cancelCommand);
    }

    /**
     * A field initializer runs during construction, so the label is looked up in the translations
     * as they stand when the screen is created.
     */
    public Command cancelCommand = new Command(Translations
            .getString("loading.cancel"), Command.CANCEL, 0);

    /**
     * Only cancel is handled. It stops the timer, so no later screen follows the exit, and
     * dispatches event 700.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == cancelCommand) {
            cancelTimer();
            dispatch(new ScreenEvent(700));
        }
    }

}
