import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Login screen with only the account password as an input
 */
public class UsernameLoginScreen extends AbstractScreen {

    public TextItem infoItem = new TextItem(null, Translations
            .getString("uploadmetadata.login"), 2);

    public Command helpCommand = new Command(Translations
            .getString("localmedia.helpcommand"), Command.HELP, 9);
    public Command exitCommand = new Command(Translations
            .getString("localmedia.exitcommand"), Command.EXIT, 10);
    public Command backCommand = new Command(Translations
            .getString("communityonline.back"), Command.BACK, 0);
    public Command loginCommand = new Command(Translations
            .getString("uploadmetadata.login"), Command.ITEM, 0);

    private TextInput passwordField;

    protected int successCode = 17;

    public UsernameLoginScreen(AppContext appContext) {
        super(appContext);
    }

    public synchronized void buildLayout() {
        showHeader();
        addTitle(Translations.getString("communitylogin.title"),
                16, true, false);
        // Shows the account's getUrl value above the password field.
        TextItem loginItem = new TextItem(null,
                getContext().getSession().getDefaultDestination().getUrl(), 0);
        addItem(loginItem, StyleSheet.loginUrlLayout);

        // Prefilled from the stored summary. It is decrypted when remember is enabled, because
        // submitLogin stores it encrypted in that case.
        passwordField = new TextInput(null, getUsernameText(), 50, 0);

        addItem(passwordField, StyleSheet.loginFieldLayout);
        addItem(
                new RememberCheckBox(getContext().getSession()
                        .getDefaultDestination()),
                StyleSheet.rememberLayout);

        addItem(infoItem, StyleSheet.loginButtonLayout);
        addItem(
                new TextItem(null, getContext().getSession()
                        .getDefaultDestination().getThumbnail(), 0),
                StyleSheet.loginTextLayout);
    }

    private String getUsernameText() {

        if (getContext().getSession().isEnabled()) {
            return decryptPassword(getContext().getSession().getDefaultDestination()
                    .getUsername());
        } else {
            return getContext().getSession().getDefaultDestination().getUsername();
        }
    }


    /**
     * Fire on infoItem submits the login. The key still reaches the superclass afterwards.
     */
    public boolean handleKeyPress(int type, int keyCode) {
        // 8 is the fire game action
        if (keyCode == 8) {
            if (this.getFocusedItem() == infoItem) {
                submitLogin();
            }
        }
        return super.handleKeyPress(type, keyCode);
    }

    public void buildMenu() {
        addCommand(loginCommand);
        addCommand(helpCommand);
        addCommand(exitCommand);
        addCommand(backCommand);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == loginCommand) {
            submitLogin();
        }
        if (c == helpCommand) {
            // Help navigates to the target named by the translated string.
            navigateTo(Translations.getString("community.help.login"));
        }
        if (c == backCommand) {
            dispatch(new ScreenEvent(5));
        }
        if (c == exitCommand) {
            dispatch(new ScreenEvent(1));
        }
    }

    /**
     * The summary receives the password, encrypted when remember is on. The footer is set to
     * "blank" and the community is marked logged in, as the password form does, before the
     * success event (17).
     */
    private void submitLogin() {

        getContext().getSession().getDefaultDestination().setUsername(
                getPasswordText());
        getContext().getSession().getDefaultDestination().setPassword(
                "blank");
        getContext().getSession().getDefaultDestination().setAuthenticated(true);

        dispatch(new ScreenEvent(successCode));
    }

    /**
     * A null field text becomes "" before any encryption.
     */
    private String getPasswordText() {

        if (getContext().getSession().isEnabled()) {
            return encryptPassword(passwordField.getText2() == null ? "" : passwordField
                    .getText2());
        } else {
            return passwordField.getText2() == null ? "" : passwordField.getText2();
        }
    }

    /**
     * Encrypts the password for storage
     */
    public String encryptPassword(String str) {
        // Any failure becomes a RuntimeException carrying the original message.
        try {
            return new Crypto().encrypt(str);
        } catch (Exception e) {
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
            return new Crypto().decrypt(encryptedStr);
        } catch (Exception e) {
            throw new RuntimeException("Could not decrypt password :" + e.getMessage());
        }
    }


}
