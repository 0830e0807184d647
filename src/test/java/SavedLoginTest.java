import java.io.File;
import java.util.Hashtable;

import org.junit.Test;

/** Job: a login remembered in an earlier run (encrypted in "communities") is used for the next upload without asking. */
public class SavedLoginTest {

    @Test
    public void uploadUsesTheSavedLogin() throws Exception {
        Phone.start("UK", null);
        Phone.photo("a.jpg", 0x336699);
        Hashtable saved = new Hashtable();
        saved.put("id", "photos");
        saved.put("remember", "true");
        saved.put("username", "alice");
        // The password is stored encrypted with Crypto. auth true and logout false make the login
        // count as current.
        saved.put("password", new Crypto().encrypt("secret"));
        saved.put("auth", "true");
        saved.put("logout", "false");
        Cache.addRecord(Cache.openRecordStore("communities"), saved);
        Phone.launch();
        Phone.home();
        // No login prompt may appear before the local media screen.
        LoginTest.uploadFrom("photos");
        Phone.waitFor(CommunityLocalMediaScreen.class);
        LoginTest.waitStored("photos");
    }
}
