/*
 * Starts the application by setting up the locale, commands and startup loader, then drives
 * navigation by turning numeric event codes into screen keys for a factory. Each shown screen's
 * key is pushed on a history stack, and going back pops the current and previous keys and rebuilds
 * the previous screen. Confirmation dialogs are plain forms whose yes, no, retry and OK commands
 * come back to commandAction, which reads a pending action string left by the dialog event.
 * Failures while starting or dispatching fall back to a security screen or to the communities
 * screen.
 */
import java.util.Stack;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet entry point that owns the screen stack and routes every ScreenEvent code to a screen,
 * dialog or shutdown. Screens reach it through the dispatcher set on them in showScreen.
 */
public class MyCommunities extends MIDlet implements ActionDispatcher, CommandListener {
    public ScreenFactory screens = new ScreenFactory();
    /**
     * Starts as an empty screen so the first showScreen call has a screen to hide.
     */
    public Screen currentScreen = new EmptyScreen();
    public AppContext appContext;
    /**
     * Holds screen keys, not screens; after showScreen returns, the top entry is the key of the
     * screen it showed.
     */
    public Stack screenHistory = new Stack();

    /**
     * Commands are compared by identity in commandAction, so retry and cancel act differently from
     * OK even though they carry its label.
     */
    public Command okCommand;
    public Command yesCommand;
    public Command noCommand;
    public Command retryCommand;
    public Command cancelCommand;
    /**
     * Dialog modes read by showAlert; a value outside these four adds no command to the alert.
     */
    public static int MODE_NONE = 0;
    public static int MODE_OK = 1;
    public static int MODE_OK_RETRY = 2;
    public static int MODE_YES_NO = 3;

    /**
     * Set only by event 39 with a non-empty action; the empty string means none, and yes, retry or
     * no resets it.
     */
    private String pendingAction = "";

    public void startApp() throws MIDletStateChangeException {
        StyleSheet.display = Display.getDisplay(this);
        StyleSheet.midlet = this;
        try {
            AppContext.setAppVersion(getAppProperty("MIDlet-Version"));
            // When hardcodeMSISDN is true, HTTP uses test headers; a country of UK or US picks
            // that carrier header set, and any other value leaves CarrierHeaders.country
            // unchanged.
            if ("true".equals(getAppProperty("hardcodeMSISDN"))){
                HttpUtils.useTestHeaders = true;
                if ("UK".equals(getAppProperty("country")))
                    CarrierHeaders.country = "UK";
                if ("US".equals(getAppProperty("country")))
                    CarrierHeaders.country = "US";
            }
            if ("true".equals(getAppProperty("log")))
                DebugLog.enable();
            // Order matters: the context is built first, the locale must load before
            // createCommands reads translated labels, and the startup loader needs the context.
            createAppContext();
            loadLocale();
            createCommands();
            initContext();
            showScreen("LOADING_SCREEN");
        } catch (SecurityException e) {
            showSecurityError();
        } catch (Throwable t) {
            showError(t);
        }
    }

    private void createCommands() {
        // Retry and cancel reuse the OK label; the types differ, with yes and retry as ITEM and no
        // and cancel as CANCEL.
        okCommand = new Command(Translations.getString("polish.command.ok"), Command.SCREEN, 0);
        yesCommand = new Command(Translations.getString("exitscreen.yes"), Command.ITEM, 0);
        noCommand = new Command(Translations.getString("exitscreen.no"), Command.CANCEL, 0);
        retryCommand = new Command(Translations.getString("polish.command.ok"), Command.ITEM, 0);
        cancelCommand = new Command(Translations.getString("polish.command.ok"), Command.CANCEL, 0);
    }

    public static String getSessionId() {
        return AppContext.getAppVersion();
    }

    private void initContext() {
        appContext.getStartupLoader().startLoading(AppContext.getAppVersion());
    }

    /**
     * Loads the default locale's .loc resource and translations; on any failure it tries English,
     * and if that fails too the error is swallowed so startup goes on.
     */
    private void loadLocale() {
        try {
            Localizer.load("/" + DestinationConfig.getDefaultLocale() + ".loc");
            Translations.load(DestinationConfig.getDefaultLocale());
        } catch (Throwable t) {
            try {
                Localizer.load("/en.loc");
                Translations.load("en");
            } catch (Throwable t2) {
            }
        }
    }

    private void createAppContext() {
        appContext = new AppContext(this);
    }

    public void showScreen(String screen) {
        DebugLog.log("setScreen:" + screen);
        // The outgoing screen is told it is hidden before the new one is built and made current.
        currentScreen.onHide();
        currentScreen = screens.createScreen(screen, appContext);
        currentScreen.setDispatcher(this);
        // Every call pushes, so showing the same key twice leaves two entries.
        screenHistory.push(screen);
        StyleSheet.show(Display.getDisplay(this), (Displayable) currentScreen);
        currentScreen.onDisplayed();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        stopContext();
    }

    private void stopContext() {
        appContext.getStartupLoader().stop();
    }

    /**
     * Any exception from a branch, including EmptyStackException from a short history, is caught
     * at the end: SecurityException shows the security screen, anything else the communities
     * screen.
     */
    public void dispatch(ScreenEvent event) {
        try {
            // A community login while roaming is forbidden gets the roaming warning instead.
            if (appContext.isRoamingBarred() && (event.getCode() == 13 || event.getCode() == 14 || event.getCode() == 16 || event.getCode() == 17))
                event = new ScreenEvent(37);
            // The checks are separate ifs, not else-ifs, so the replacement code 37 above is still
            // matched further down.
            if (event.getCode() == 39) {
                // The payload must be a ConfirmDialog; its mode picks the alert commands, and an
                // empty action keeps whatever pendingAction was already set.
                showAlert(((ConfirmDialog) event.getPayload()).getMessage(), ((ConfirmDialog) event.getPayload()).getMode());
                if (!((ConfirmDialog) event.getPayload()).getAction().equals(""))
                    pendingAction = ((ConfirmDialog) event.getPayload()).getAction();
            }
            if (event.getCode() == 40)
                showMessage((String) event.getPayload());
            if (event.getCode() == 600)
                closeApp();
            if (event.getCode() == 1)
                closeApp();
            if (event.getCode() == 700)
                notifyDestroyed();
            if (event.getCode() == 100)
                goBack();
            if (event.getCode() == 18)
                showScreen("SCREEN_GETTING_STARTED");
            if (event.getCode() == 2)
                showScreen("COMMUNITIES_SCREEN");
            // Offline, the default destination becomes the active profile, online the current one;
            // the picker gets a no-op listener before the local media screen opens.
            if (event.getCode() == 3) {
                if (appContext.isOffline())
                    appContext.getSession().setActiveProfile(appContext.getSession().getDefaultDestination());
                else
                    appContext.getSession().setActiveProfile(appContext.getSession().getCurrentDestination());
                appContext.getSession().setPickerListener(new NoOpListener());
                showScreen("LOCALMEDIA_SCREEN");
            }
            // The entry index goes back to 0 before the upload screen is built, as code 9 does for
            // quick upload.
            if (event.getCode() == 4) {
                appContext.setEntryIndex(0);
                showScreen("UPLOAD_SCREEN");
            }
            if (event.getCode() == 5)
                showScreen("COMMUNITY_LOCAL_MEDIA");
            // OnlineMediaScreen.screenId is used as the key, so code 7 rebuilds the online images screen.
            // OnlineMediaScreen dispatches this to refresh itself.
            if (event.getCode() == 7)
                showScreen(OnlineMediaScreen.screenId);
            if (event.getCode() == 35)
                showScreen(UploadToCommunityScreen.UPLOAD_TARGET_KEY);
            // popScreen drops one more key than goBack, so this returns two screens: history A, B,
            // C pops C, then B, then shows A, leaving just A.
            if (event.getCode() == 34)
                popScreen();
            if (event.getCode() == 8)
                showScreen("ADD_COMMUNITY");
            if (event.getCode() == 9) {
                appContext.setEntryIndex(0);
                showScreen("QUICK_UPLOAD_METADATA_ENTRY");
            }
            if (event.getCode() == 10)
                showScreen("SELECT_COMMUNITIES_ALERT");
            if (event.getCode() == 11)
                showScreen("FULLSCREENIMAGE");
            if (event.getCode() == 12)
                showScreen("FULL_SCREEN_MOVIE");
            if (event.getCode() == 14)
                showScreen("DESTINATION_CHECK");
            // The default destination's auth type picks the login screen: user and password,
            // username only, or straight to the destination check for any other type.
            if (event.getCode() == 13) {
                if (appContext.getSession().getDefaultDestination().getAuthType() == CommunityEntry.AUTH_USER_PASSWORD)
                    showScreen("COMMUNITY_LOGIN");
                else if (appContext.getSession().getDefaultDestination().getAuthType() == CommunityEntry.AUTH_USERNAME)
                    showScreen("COMMUNITY_USERNAME_ONLY_LOGIN");
                else showScreen("DESTINATION_CHECK");
            }
            if (event.getCode() == 15)
                showScreen(DestinationAuthFailedScreen.authFailedKey);
            if (event.getCode() == 33)
                showScreen(RemoteViewAuthFailedScreen.SCREEN_KEY);
            if (event.getCode() == 32)
                popScreen();
            // Same choice as code 13, but made on the current destination and leading to the
            // remote-view screens.
            if (event.getCode() == 16) {
                if (appContext.getSession().getCurrentDestination().getAuthType() == CommunityEntry.AUTH_USER_PASSWORD)
                    showScreen("COMMUNITY_REMOTE_VIEW_LOGIN");
                else if (appContext.getSession().getCurrentDestination().getAuthType() == CommunityEntry.AUTH_USERNAME)
                    showScreen("COMMUNITY_REMOTE_VIEW_USERNAME_ONLY_LOGIN");
                else showScreen("COMMUNITY_REMOTE_VIEW_DESTINATION_CHECK");
            }
            if (event.getCode() == 17)
                showScreen("COMMUNITY_REMOTE_VIEW_DESTINATION_CHECK");
            if (event.getCode() == 19)
                showScreen("VIEW_REMOTE_IMAGE");
            if (event.getCode() == 24)
                showScreen("VIEW_REMOTE_IMAGE_FULLSCREEN");
            if (event.getCode() == 20)
                showScreen("SETTINGS");
            if (event.getCode() == 21)
                showScreen("SETTINGS_MANAGE_TAGS");
            if (event.getCode() == 22)
                showScreen("SETTINGS_DEFAULT_COMMUNITY");
            if (event.getCode() == 23)
                showScreen("SETTINGS_SOFTWAREUPDATES");
            if (event.getCode() == 25)
                showScreen(UpdatePromptScreen.updateAvailableKey);
            if (event.getCode() == 26)
                showScreen("USAGE_MANAGE_TAGS");
            if (event.getCode() == 27)
                showScreen("DELETE_REMOTE_MEDIA_CONFIRMATION");
            if (event.getCode() == 28)
                showScreen("PERFORM_REMOTE_MEDIA_DELETE");
            if (event.getCode() == 29)
                showScreen(MarkedMediaUnsupportedScreen.allMarkedUnsupported);
            if (event.getCode() == 30)
                showScreen(SomeMarkedUnsupportedScreen.someMarkedUnsupported);
            if (event.getCode() == 31)
                showScreen(RemoteMovieScreen.screenName);
            if (event.getCode() == 36)
                showScreen("ROAMING_WARNING_SCREEN");
            if (event.getCode() == 37)
                showScreen("ROAMING_ON_DEST_AUTH_WARNING_SCREEN");
            // The payload must be a Throwable; it is only logged before the communities screen is
            // shown.
            if (event.getCode() == 101)
                showError((Throwable) event.getPayload());
            if (event.getCode() == 200)
                showScreen("LOG");
            if (event.getCode() == 300)
                openRegistrationPage();
            if (event.getCode() == 400)
                showScreen(AboutScreen.SCREEN_KEY);
            if (event.getCode() == 500)
                showScreen(HelpScreen.screenKey);
        } catch (SecurityException e) {
            showSecurityError();
        } catch (Throwable t) {
            showError(t);
        }
    }

    private void showSecurityError() {
        StyleSheet.show(Display.getDisplay(this), new SecurityScreen(this));
    }

    private void popScreen() {
        screenHistory.pop();
        goBack();
    }

    /**
     * If platformRequest throws, the store is already deleted and notifyDestroyed is skipped;
     * dispatch then catches the exception and shows the communities screen.
     */
    private void openRegistrationPage() throws ConnectionNotFoundException {
        Cache.deleteStore("lastKnownGoodDestinationConfig");
        platformRequest(appContext.getSession().getClientUrl());
        notifyDestroyed();
    }

    private void closeApp() {
        DebugLog.log("Closing app");
        stopContext();
        notifyDestroyed();
    }

    /**
     * The error is only logged; the user lands on the communities screen, which is also pushed on
     * the history.
     */
    private void showError(Throwable t) {
        DebugLog.log("Unhandled Error :" + t);
        showScreen("COMMUNITIES_SCREEN");
    }

    /**
     * Needs at least two history entries, or pop throws EmptyStackException: the first pop
     * discards the current key, the second takes the previous one, which showScreen pushes back.
     * With A, B, C it shows B and leaves A, B.
     */
    public void goBack() {
        screenHistory.pop();
        showScreen(screenHistory.pop().toString());
    }

    /**
     * MODE_NONE gets yes and no like MODE_YES_NO, and MODE_OK_RETRY shows only the retry command,
     * which carries the OK label.
     */
    private void showAlert(String message, int mode) {
        MessageForm alert = new MessageForm("", StyleSheet.ALERT_LAYOUT);
        TextItem item = new TextItem(null, message, 0);
        alert.addItem(item, StyleSheet.ALERT_TEXT_LAYOUT);
        if (mode == MODE_OK) alert.addCommand(okCommand);
        if (mode == MODE_NONE || mode == MODE_YES_NO) {
            alert.addCommand(yesCommand);
            alert.addCommand(noCommand);
        }
        if (mode == MODE_OK_RETRY) alert.addCommand(retryCommand);
        alert.setCommandListener(this);
        StyleSheet.show(Display.getDisplay(this), alert);
    }

    private void showMessage(String message) {
        MessageForm confirmMessage = new MessageForm("", StyleSheet.CONFIRM_LAYOUT);
        TextItem item = new TextItem(null, message, 0);
        confirmMessage.addItem(item, StyleSheet.CONFIRM_TEXT_LAYOUT);
        confirmMessage.addCommand(okCommand);
        confirmMessage.setCommandListener(this);
        StyleSheet.show(Display.getDisplay(this), confirmMessage);
    }

    /**
     * Yes with "logout" clears the remote login state, pending tasks and credentials. Yes with any
     * other pending action closes the app. No, cancel and OK put back the current screen, and no
     * also drops the pending action.
     */
    public void commandAction(Command c, Displayable s) {
        if (c == yesCommand) {
            if (pendingAction.equals("logout")) {
                logout();
            } else closeApp();
            pendingAction = "";
        }
        // Retry goes to the remote-view destination check when the pending action is
        // COMMUNITY_REMOTE_VIEW_LOGIN, otherwise to DESTINATION_CHECK.
        if (c == retryCommand) {
            if (pendingAction.equals("COMMUNITY_REMOTE_VIEW_LOGIN"))
                showScreen("COMMUNITY_REMOTE_VIEW_DESTINATION_CHECK");
            else
                showScreen("DESTINATION_CHECK");
            pendingAction = "";
        }
        // Redisplays the existing screen object directly, not through showScreen, so nothing is
        // pushed on the history and neither onHide nor onDisplayed runs.
        if (c == cancelCommand || c == noCommand || c == okCommand)
            StyleSheet.show(Display.getDisplay(this), (Displayable) currentScreen);
        if (c == noCommand)
            pendingAction = "";
    }

    /**
     * Clears the remote login state, pending tasks and credentials, then shows the communities.
     */
    public void logout() {
        appContext.getSession().getCurrentDestination().setReady(false);
        appContext.getSession().getCurrentDestination().setAuthenticated(false);
        appContext.getSession().getCurrentDestination().setLoggedOut(true);
        // Queued tasks are cancelled before the credentials are blanked, and the communities
        // screen is then pushed on top of the existing history.
        appContext.getTaskQueue().cancelAll();
        clearCredentials();
        showScreen("COMMUNITIES_SCREEN");
    }

    private void clearCredentials() {
        // Username and password become empty strings rather than null, and the remember flag is
        // turned off.
        appContext.getSession().getCurrentDestination().setUsername("");
        appContext.getSession().getCurrentDestination().setPassword("");
        appContext.getSession().getCurrentDestination().setRemembered(false);
    }
}
