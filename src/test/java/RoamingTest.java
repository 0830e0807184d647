import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs: roaming while the settings forbid it: the warning at start, and again before a community login. */
public class RoamingTest {
    @BeforeClass
    public static void start() throws Exception {
        // This is a copy of the UK settings with roaming forbidden, and "--roaming" "1" is passed
        // to the service.
        Phone.start("UK", null, new String[] {"--config", Phone.config("UK", "roamingForbidden=\"false\"", "roamingForbidden=\"true\""),
                "--roaming", "1"});
        // It is written after start() and before launch(), so it goes into the record store files
        // the MIDlet opens.
        Cache.put("firstTime1", "true");
        Phone.launch();
    }

    @Test
    public void warnsAtStartAndBeforeLogin() throws Exception {
        Phone.waitFor(RoamingScreen.class);
        Phone.press(Translations.getString("polish.command.ok"));
        Phone.waitFor(MessageForm.class);
        Phone.press(Translations.getString("polish.command.ok"));
        Phone.openCommunity("photos");
        Phone.waitFor(CommunityLocalMediaScreen.class);
        // Down at the bottom leads to the community's online pictures, which need a login.
        Phone.key(Canvas.DOWN);
        Phone.waitFor(RoamingAuthWarningScreen.class);
        Phone.press(Translations.getString("polish.command.ok"));
        Phone.waitFor(CommunityLocalMediaScreen.class);
        Phone.key(Canvas.DOWN);
        Phone.waitFor(RoamingAuthWarningScreen.class);
        // Cancel on the warning ends the MIDlet.
        Phone.press(Translations.getString("polish.command.cancel"));
        Phone.waitForEnd();
    }
}
