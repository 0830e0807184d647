import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Login screen with only the account username as an input
 */
public class UsernameLoginScreen extends AbstractScreen {

    public TextItem loginButton = new TextItem(null, Translations
            .getString("uploadmetadata.login"), 2);

    /**
     * Help (9) and exit (10) rank after login and back, which both have priority 0.
     */
    public Command helpCommand = new Command(Translations
            .getString("localmedia.helpcommand"), Command.HELP, 9);
    public Command exitCommand = new Command(Translations
            .getString("localmedia.exitcommand"), Command.EXIT, 10);
    public Command backCommand = new Command(Translations
            .getString("communityonline.back"), Command.BACK, 0);
    public Command loginCommand = new Command(Translations
            .getString("uploadmetadata.login"), Command.ITEM, 0);

    /**
     * Created in buildLayout. getEnteredUsername reads it, so submitting a login before the layout
     * is built throws NullPointerException.
     */
    private TextInput usernameField;

    /**
     * The event dispatched after a submitted login. Subclasses set their own value in the
     * constructor.
     */
    protected int successCode = 17;

    public UsernameLoginScreen(AppContext appContext) {
        super(appContext);
    }

    public synchronized void buildLayout() {
        // The auth label, the username and the login text are all read from the default
        // destination once, when the layout is built.
        showHeader();
        addTitle(Translations.getString("communitylogin.title"),
                16, true, false);
        // Shows the account's getAuthLabel value above the username field.
        TextItem loginItem = new TextItem(null,
                getContext().getSession().getDefaultDestination().getAuthLabel(), 0);
        addItem(loginItem, StyleSheet.authLabelLayout);

        // Prefilled from the stored username. It is decrypted when remember is enabled, because
        // submitLogin stores it encrypted in that case.
        usernameField = new TextInput(null, getUsernameText(), 50, 0);

        addItem(usernameField, StyleSheet.loginFieldLayout);
        addItem(
                new RememberCheckBox(getContext().getSession()
                        .getDefaultDestination()),
                StyleSheet.rememberLayout);

        addItem(loginButton, StyleSheet.loginButtonLayout);
        addItem(
                new TextItem(null, getContext().getSession()
                        .getDefaultDestination().getLoginText(), 0),
                StyleSheet.loginTextLayout);
    }

    /**
     * The same session flag decides decrypting here and encrypting on submit, so the shown text
     * and the stored form stay in step.
     */
    private String getUsernameText() {

        if (getContext().getSession().isUsernameEncrypted()) {
            return decryptPassword(getContext().getSession().getDefaultDestination()
                    .getUsername());
        } else {
            return getContext().getSession().getDefaultDestination().getUsername();
        }
    }


    /**
     * Fire on loginButton submits the login. The key still reaches the superclass afterwards.
     */
    public boolean handleKeyPress(int keyCode, int gameAction) {
        if (gameAction == Canvas.FIRE) {
            if (this.getFocusedItem() == loginButton) {
                submitLogin();
            }
        }
        return super.handleKeyPress(keyCode, gameAction);
    }

    /**
     * The login command and Fire on loginButton both end in submitLogin.
     */
    public void buildMenu() {
        addCommand(loginCommand);
        addCommand(helpCommand);
        addCommand(exitCommand);
        addCommand(backCommand);
    }

    /**
     * Separate ifs, but the commands are distinct objects, so at most one branch runs.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == loginCommand) {
            submitLogin();
        }
        if (c == helpCommand) {
            // Help shows the translated help text.
            openHelp(Translations.getString("community.help.login"));
        }
        // Here back always dispatches event 5. UploadUsernameLoginScreen changes that when
        // offline.
        if (c == backCommand) {
            dispatch(new ScreenEvent(5));
        }
        if (c == exitCommand) {
            dispatch(new ScreenEvent(1));
        }
    }

    /**
     * The username is stored, encrypted when remember is on. The password is set to
     * "blank" and the community is marked logged in, as the password form does, before the
     * success event (17).
     */
    private void submitLogin() {

        // All three setters act on the default destination, and the event is dispatched only after
        // all of them.
        getContext().getSession().getDefaultDestination().setUsername(
                getEnteredUsername());
        getContext().getSession().getDefaultDestination().setPassword(
                "blank");
        getContext().getSession().getDefaultDestination().setAuthenticated(true);

        // Uses successCode, not a literal, so each subclass chooses where a submitted login leads.
        dispatch(new ScreenEvent(successCode));
    }

    /**
     * A null field text becomes "" before any encryption.
     */
    private String getEnteredUsername() {

        if (getContext().getSession().isUsernameEncrypted()) {
            // With encryption on, an empty field is stored as the encryption of "".
            return encryptPassword(usernameField.getText() == null ? "" : usernameField
                    .getText());
        } else {
            return usernameField.getText() == null ? "" : usernameField.getText();
        }
    }

    /**
     * Encrypts the password for storage
     */
    public String encryptPassword(String str) {
        // Any failure becomes a RuntimeException carrying the original message.
        try {
            // A new Crypto is made on every call.
            return new Crypto().encrypt(str);
        } catch (Exception e) {
            // Only the message is kept; the original exception is not attached to the new one.
            throw new RuntimeException("Could not encrypt password :" + e.getMessage());
        }
    }

    /**
     * @param encryptedStr the stored encrypted password
     * @return the decrypted password
     */
    public String decryptPassword(String encryptedStr) {
        // Any failure becomes a RuntimeException carrying the original message.
        try {
            // A stored value that cannot be decrypted throws here, so buildLayout fails while
            // reading the prefilled username.
            return new Crypto().decrypt(encryptedStr);
        } catch (Exception e) {
            throw new RuntimeException("Could not decrypt password :" + e.getMessage());
        }
    }


}
