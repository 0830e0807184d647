/*
 * Login screen that offers login, back, help and exit commands, and checks that the two text
 * inputs are filled in. validateInput leaves its message in warningMessage. The getEncoded methods
 * turn the typed credentials into their Crypto-encoded form. The getSaved methods decode what the
 * session's default destination holds. The username is encoded or decoded only when the session
 * says usernames are encrypted, and the password always is.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class CommunityLoginForm extends AbstractScreen {
   
   /**
    * Both inputs start as null, and validateInput and the getEncoded methods call getText on them,
    * so they must be assigned before any of those run.
    */
   public TextInput usernameField;
   public TextInput passwordField;
   
   /**
    * handleKeyPress compares the focused item against this exact instance.
    */
   public TextItem loginItem = new TextItem(null,Translations.getString("uploadmetadata.login"),2);
   
    /**
     * Holds the message of the last check that failed in validateInput, and is reset to empty at
     * the start of each validation.
     */
    public String warningMessage = "";

    /**
     * In MIDP a lower priority number marks a more important command, so exit, at 10, is ranked
     * after the commands at 0.
     */
    public Command backCommand = new Command(Translations.getString("communityonline.back"),Command.BACK,0);
    public Command helpCommand = new Command(Translations.getString("localmedia.helpcommand"),Command.ITEM,0);
    public Command exitCommand = new Command(Translations.getString("localmedia.exitcommand"),Command.ITEM,10);
    public Command loginCommand = new Command(Translations.getString("uploadmetadata.login"),Command.ITEM,0);

    public CommunityLoginForm(AppContext cxt) {
        super(cxt);
    }
   
   public void buildLayout() {
   }
   
   public void buildMenu() {
       addCommand(loginCommand);
       addCommand(backCommand);
       addCommand(helpCommand);
       addCommand(exitCommand);
   }

   public void commandAction(Command c,Displayable d) {
       
   }
   
   public void attemptLogin() {
       
   }
   
   /**
    * The focused login item triggers attemptLogin, but the key is still passed on to the
    * superclass in every case.
    */
   public boolean handleKeyPress(int keyCode,int gameAction) {
       
       // only button click
       if (gameAction==Canvas.FIRE && getFocusedItem()==loginItem) {
           attemptLogin();
       }
       
       return super.handleKeyPress(keyCode,gameAction);
   }
   
   /**
    * Later checks overwrite warningMessage, so the most specific message wins. With username ""
    * and password "x" only the first check fires and a username or email warning is kept. With
    * both empty, all three fire and the combined message is kept. The return value is true when
    * either field is empty.
    */
   public boolean validateInput() {
       boolean warn = false;
       warningMessage = "";
   
           if(usernameField.getText().equals("")) {
               // Check which community it is to get the correct translation
               if(getContext().getSession().getDefaultDestination().getAuthLabel().equals("Email")) {
                   warningMessage = Translations.getString("communitylogin.email.warning");
               } else {
                   warningMessage = Translations.getString("communitylogin.username.warning");
               }
               warn = true;
           } 
           
           if(passwordField.getText().equals("")) {
               warningMessage = Translations.getString("communitylogin.password.warning");
               warn = true;
           } 
           
           // This must come after the two single checks so that it overwrites their messages when
           // both fields are blank.
           if(usernameField.getText().equals("") && passwordField.getText().equals("")) {
               // Check which community it is to get the correct translation
               if(getContext().getSession().getDefaultDestination().getAuthLabel().equals("Email")) {
                   warningMessage = Translations.getString("communitylogin.emailpassword.warning");
               } else {
                   warningMessage = Translations.getString("communitylogin.usernamepassword.warning");
               }
               warn = true;
           } 
       
       
       return warn;
   }
   
    /**
     * A null text becomes "" before encoding, and the password is encrypted in every case, unlike
     * the username.
     */
    public String getEncodedPassword() {
        // Get the password
        String password = passwordField.getText() == null ? "" : passwordField.getText();

        return encrypt(password);
    }

    public String getEncodedUsername() {
        // Get the username
        String username = usernameField.getText() == null ? "" : usernameField.getText();
        
        // The username is encoded only when the session flags usernames as encrypted, matching how
        // getSavedUsername decodes it.
        if (getContext().getSession().isUsernameEncrypted()) {
            return encrypt(username);
        } else {
            return username;
        }
    }

    /**
     * The saved password is always decrypted. The saved username is decrypted only for encrypted
     * sessions, as getEncodedUsername encrypts it only then.
     */
    public String getSavedUsername() {
        if (getContext().getSession().isUsernameEncrypted()) {
            return decrypt(getContext().getSession().getDefaultDestination().getUsername());
        } else {
            return getContext().getSession().getDefaultDestination().getUsername();
        }
    }

    public String getSavedPassword() {
        return decrypt(getContext().getSession().getDefaultDestination().getPassword());
    }

    /**
     * A new Crypto is made per call, and on any exception the input comes back unchanged, so the
     * result may be plain text.
     */
    public String encrypt(String str) {
        try {
            return new Crypto().encrypt(str);
        } catch (Exception e) {
            return str;
        }
    }

    /**
     * A stored value that fails to decrypt is returned exactly as stored.
     */
    public String decrypt(String str) {
        try {
            return new Crypto().decrypt(str);
        } catch (Exception e) {
            return str;
        }
    }
}
