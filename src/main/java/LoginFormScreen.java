/*
 * Builds the login form for the session's default destination: its auth label, username and
 * password fields holding saved values, a remember checkbox, the login button and the
 * destination's login text. attemptLogin runs the validation first. When validation flags a
 * problem, an OK dialog shows the warning message. Otherwise the encoded credentials are written
 * into the default destination, it is marked authenticated, and successCode is dispatched. Back
 * dispatches event 3 when offline and 5 otherwise.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

// Username and password login for an upload to the login community; a submitted login goes to the destination check.
public class LoginFormScreen extends CommunityLoginForm {

    /**
     * Protected so a subclass can send a different event after a successful login; 14 here.
     */
    protected int successCode = 14;
    protected String action = "";

    public LoginFormScreen(AppContext context) {
        super(context);
    }

    private CommunityEntry getProfile() {
        return getContext().getSession().getDefaultDestination();
    }

    public synchronized void buildLayout() {
        showHeader();
        addTitle(Translations.getString("communitylogin.title"), 16, true, false);
        addItem(new TextItem(null, getProfile().getAuthLabel(), 0), StyleSheet.authLabelLayout);
        // Both fields start with the saved values and accept up to 50 characters; the password
        // field masks its input.
        usernameField = new TextInput(null, getSavedUsername(), 50, 0);
        addItem(usernameField, StyleSheet.loginFieldLayout);
        passwordField = new TextInput(null, getSavedPassword(), 50, TextField.PASSWORD);
        addItem(passwordField, StyleSheet.loginFieldLayout);
        addItem(new RememberCheckBox(getProfile()), StyleSheet.rememberLayout);
        addItem(loginItem, StyleSheet.loginButtonLayout);
        addItem(new TextItem(null, getProfile().getLoginText(), 0), StyleSheet.loginTextLayout);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == loginCommand) {
            attemptLogin();
        }
        if (c == backCommand) {
            dispatch(new ScreenEvent(getContext().isOffline() ? 3 : 5));
        }
        if (c == helpCommand) {
            openHelp(Translations.getString("community.help.login"));
        }
        if (c == exitCommand) {
            dispatch(new ScreenEvent(1));
        }
    }

    /**
     * Missing input is reported in an OK dialog; otherwise the encoded credentials are stored and
     * checked.
     */
    public void attemptLogin() {
        // A true result from validateInput means a warning must be shown, and the stored
        // credentials are left untouched in that case.
        if (validateInput()) {
            dispatch(new ScreenEvent(39, new ConfirmDialog(MyCommunities.MODE_OK, warningMessage, action)));
        } else {
            // Username and password are stored in encoded form before the destination is marked
            // authenticated and the success event is sent.
            getProfile().setUsername(getEncodedUsername());
            getProfile().setPassword(getEncodedPassword());
            getProfile().setAuthenticated(true);
            dispatch(new ScreenEvent(successCode));
        }
    }
}
