/*
 * Runs the login steps on one phone session that start() sets up once, with the tests in name
 * order, so each test starts where the one before left off. Tests a and b each trigger a login by
 * uploading and then wait for the service to store the upload, and ab edits a phone-number field
 * through the native text box. Test c relies on the logins that a and b remembered: it exits and
 * reads the saved records from the "communities" record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs: the login before an upload (code 13), with username and password (photos) and with a username only
 * (blog); the remembered logins are saved at exit, the password encrypted.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("UK", null);
        Phone.photo("a.jpg", 0x336699);
        Phone.launch();
        Phone.home();
    }

    /** Opens the community, marks the first photo and presses upload twice: the login comes next. */
    static void uploadFrom(String community) throws Exception {
        Phone.openCommunity(community);
        Phone.waitFor(CommunityLocalMediaScreen.class);
        Phone.press(Translations.getString("mediaitem.mark"));
        Phone.press(Translations.getString("localmedia.upload"));
        Phone.waitFor(UploadMetadataScreen.class);
        Phone.press(Translations.getString("uploadmetadata.upload"));
    }

    /** Waits until the service holds an upload for this destination. */
    static void waitStored(String destination) throws Exception {
        // Polls every 100 ms for up to 300 tries, about 30 seconds, for a file or folder named
        // after the destination under the service's uploads folder.
        for (int i = 0; i < 300 && !new File(Phone.uploads, destination).exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(destination, new File(Phone.uploads, destination).exists());
    }

    @Test
    public void a_usernameAndPassword() throws Exception {
        uploadFrom("photos");
        LoginFormScreen form = (LoginFormScreen) Phone.waitFor(LoginFormScreen.class);
        // Pressing login with both fields empty brings up the warning, and OK returns to the same
        // form instance.
        Phone.press(Translations.getString("uploadmetadata.login"));
        Phone.waitFor(MessageForm.class);
        assertEquals(Translations.getString("communitylogin.usernamepassword.warning") + "\n", Phone.text());
        Phone.press(Translations.getString("polish.command.ok"));
        assertEquals(form, Phone.waitFor(LoginFormScreen.class));

        Phone.type(form.usernameField, "alice");
        Phone.type(form.passwordField, "wrong");
        Phone.press(Translations.getString("uploadmetadata.login"));
        // A wrong password leads to the auth-failed screen, and the form that follows still holds
        // both typed values.
        Phone.waitFor(DestinationAuthFailedScreen.class);
        assertEquals("The username or password is wrong.\n", Phone.text());
        Phone.press(Translations.getString("polish.command.ok"));

        form = (LoginFormScreen) Phone.waitFor(LoginFormScreen.class);
        assertEquals("alice", form.usernameField.getText());
        assertEquals("wrong", form.passwordField.getText());
        Phone.type(form.passwordField, "secret");
        // Presses down at most ten times to reach the remember check box, and the assertion after
        // the loop fails if it was never reached.
        for (int i = 0; i < 10 && !(form.getFocusedItem() instanceof RememberCheckBox); i++) {
            Phone.key(Canvas.DOWN);
        }
        assertTrue(form.getFocusedItem() instanceof RememberCheckBox);
        // Fire toggles the check box, which at once marks the session's destination as remembered,
        // before any login is sent.
        Phone.key(Canvas.FIRE);
        assertTrue(Phone.midlet().appContext.getSession().findDestination("photos").isRemembered());
        Phone.press(Translations.getString("uploadmetadata.login"));
        Phone.waitFor(CommunityLocalMediaScreen.class);
        waitStored("photos");
    }

    @Test
    public void ab_aPhoneNumberIsTypedInThePhonesTextBox() throws Exception {
        TextInput number = new TextInput(null, "", 20, TextField.PHONENUMBER);
        Displayable screen = Phone.current();
        // Key 0 on a phone-number field returns true and opens a native text box; the sleep gives
        // the display time to switch to it.
        assertTrue(number.handleKey(Canvas.KEY_NUM0, 0));
        Thread.sleep(100);
        TextBox box = (TextBox) Phone.current();
        assertEquals(TextField.PHONENUMBER, box.getConstraints());
        box.setString("+441");
        // OK copies the text box's string into the field and shows the screen that was current
        // before.
        number.commandAction(StyleSheet.okCommand, box);
        assertEquals("+441", number.getText());
        assertEquals(screen, Phone.waitFor(screen.getClass()));
        // Cleared, then opened and left with Back: the field stays empty and its screen comes back.
        number.onCommand(TextInput.clearCommand, number);
        number.handleKey(Canvas.KEY_NUM0, 0);
        Thread.sleep(100);
        number.commandAction(StyleSheet.backCommand, Phone.current());
        assertEquals("", number.getText());
        assertEquals(screen, Phone.waitFor(screen.getClass()));
    }

    @Test
    public void b_usernameOnly() throws Exception {
        // Goes home from the local media screen that test a left, so the blog community can be
        // opened.
        Phone.press(Translations.getString("localmedia.home"));
        uploadFrom("blog");
        UploadUsernameLoginScreen form = (UploadUsernameLoginScreen) Phone.waitFor(UploadUsernameLoginScreen.class);
        for (int i = 0; i < 10 && !(form.getFocusedItem() instanceof TextInput); i++) {
            Phone.key(Canvas.DOWN);
        }
        Phone.type((TextInput) form.getFocusedItem(), "bob");
        // Moves to the item after the username field and fires it; the next assertion checks that
        // this remembers the blog login.
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        assertTrue(Phone.midlet().appContext.getSession().findDestination("blog").isRemembered());
        Phone.press(Translations.getString("uploadmetadata.login"));
        Phone.waitFor(CommunityLocalMediaScreen.class);
        waitStored("blog");
    }

    @Test
    public void c_exitSavesTheRememberedLoginEncrypted() throws Exception {
        Phone.press(Translations.getString("communities.exit"));
        // The remembered logins are written at exit, so the record store is read only after the
        // MIDlet has ended.
        Phone.waitForEnd();
        RecordStore store = Cache.openRecordStore("communities");
        RecordEnumeration records = Cache.enumerateRecords(store);
        Hashtable photos = null;
        Hashtable blog = null;
        // Keeps the last record seen for each of the two ids; records with other ids are ignored.
        while (records.hasNextElement()) {
            Hashtable record = Cache.toHashtable(Cache.nextRecord(records));
            if (record.get("id").equals("photos")) {
                photos = record;
            }
            if (record.get("id").equals("blog")) {
                blog = record;
            }
        }
        // Both login forms leave the community logged in, so the next run uses it without asking.
        assertEquals("true", photos.get("auth"));
        assertEquals("true", blog.get("auth"));
        assertNotNull(photos);
        // The username is stored as typed, while the password is stored in a form that differs
        // from the plain text and decrypts back to it with Crypto.
        assertEquals("true", photos.get("remember"));
        assertEquals("alice", photos.get("username"));
        assertFalse("secret".equals(photos.get("password")));
        assertEquals("secret", new Crypto().decrypt((String) photos.get("password")));
    }
}
