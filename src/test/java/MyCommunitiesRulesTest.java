import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** MyCommunities' routing rules in the running MIDlet: login types per code, and what the alert commands do. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MyCommunitiesRulesTest {
    static MyCommunities midlet;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("UK", null);
        Phone.launch();
        Phone.waitFor(TermsScreen.class);
        Phone.press(Translations.getString("tc.accept"));
        Phone.waitFor(CommunitiesScreen.class);
        midlet = Phone.midlet();
    }

    /** The screen key the event shows (the key it pushes), once the screens it leads to have settled. */
    static String shows(ScreenEvent event) throws Exception {
        int n = midlet.screenHistory.size();
        midlet.dispatch(event);
        // The first entry pushed after dispatch is the event's own screen; the screens it leads to
        // come after it.
        String key = (String) midlet.screenHistory.elementAt(n);
        settle();
        return key;
    }

    /** Waits until no screen has been shown for 1.5 s (a login check runs one second after its screen shows). */
    static void settle() throws Exception {
        int n;
        do {
            n = midlet.screenHistory.size();
            // 1.5 s is longer than the one-second delay before a login check, so a quiet spell
            // means nothing more is coming.
            Thread.sleep(1500);
        } while (n != midlet.screenHistory.size());
    }

    @Test
    public void loginTypeChoosesTheLoginScreenFor13FromTheDefaultAndFor16FromTheCurrent() throws Exception {
        DestinationConfig s = midlet.appContext.getSession();
        String[] ids = {"photos", "blog", "open"};
        String[] local = {"COMMUNITY_LOGIN", "COMMUNITY_USERNAME_ONLY_LOGIN", "DESTINATION_CHECK"};
        String[] remote = {"COMMUNITY_REMOTE_VIEW_LOGIN", "COMMUNITY_REMOTE_VIEW_USERNAME_ONLY_LOGIN",
                "COMMUNITY_REMOTE_VIEW_DESTINATION_CHECK"};
        for (int i = 0; i < 3; i++) {
            // Current is the next id round the three, so the default and the current always
            // differ. With i = 0, code 13 follows photos and code 16 follows blog.
            s.setCurrentDestination(s.findDestination(ids[(i + 1) % 3]));
            s.setDefaultDestination(s.findDestination(ids[i]));
            assertEquals(local[i], shows(new ScreenEvent(13)));
            assertEquals(remote[(i + 1) % 3], shows(new ScreenEvent(16)));
        }
    }

    /** Shows a confirm dialog through code 39 and waits until it is on display. */
    static void alert(int mode, String action) throws Exception {
        Object before = Phone.current();
        midlet.dispatch(new ScreenEvent(39, new ConfirmDialog(mode, "m", action)));
        // Waits for a message form other than the screen shown before.
        while (Phone.current() == before || !(Phone.current() instanceof MessageForm)) {
            Thread.sleep(50);
        }
    }

    /**
     * Each settle takes at least 1.5 s, and there are several.
     */
    @Test(timeout = 60000)
    public void retryReturnsToTheCheckOfTheLoginItCameFrom() throws Exception {
        settle();
        String ok = Translations.getString("polish.command.ok");
        // A confirm carrying a remote view login, answered OK, leaves that login as the one a
        // later retry returns to.
        alert(MyCommunities.MODE_OK, "COMMUNITY_REMOTE_VIEW_LOGIN");
        Phone.press(ok);
        alert(MyCommunities.MODE_OK_RETRY, "");
        int n = midlet.screenHistory.size();
        Phone.press(ok);
        assertEquals("COMMUNITY_REMOTE_VIEW_DESTINATION_CHECK", midlet.screenHistory.elementAt(n));
        settle();
        // A second retry, after the remote view check, goes to the local check.
        alert(MyCommunities.MODE_OK_RETRY, "");
        n = midlet.screenHistory.size();
        Phone.press(ok);
        assertEquals("DESTINATION_CHECK", midlet.screenHistory.elementAt(n));
    }

    /** No drops the confirm's action, so yes to a later confirm without one exits (the last case: it ends the MIDlet). */
    @Test(timeout = 60000)
    public void zNoToALogoutThenYesToAnExitConfirmExits() throws Exception {
        settle();
        alert(MyCommunities.MODE_YES_NO, "logout");
        Phone.press(Translations.getString("exitscreen.no"));
        alert(MyCommunities.MODE_YES_NO, "");
        Phone.press(Translations.getString("exitscreen.yes"));
        Phone.waitForEnd();
    }
}
