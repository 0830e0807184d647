import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs on a later start (terms accepted before, log=true, the service names three communities more than
 * the phone knows): start-up to the communities list, its pages and icons, add community, settings with
 * default community and update check, help, about, log, alerts and exit. The methods run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomeTest {
    static final String[] EXTRA = {"video", "Video", "music", "Music", "news", "News"};

    @BeforeClass
    public static void start() throws Exception {
        String targets = "";
        for (int i = 0; i < EXTRA.length; i += 2) {
            targets += "<target id=\"" + EXTRA[i] + "\" name=\"" + EXTRA[i + 1] + "\" iconUrlPattern=\"http://localhost/ugc/icons/"
                    + EXTRA[i] + ".png\" authType=\"0\" mediaSupported=\"photo\" actionsSupported=\"upload\"/>\n";
        }
        Phone.start("UK", new String[] {"log: true"},
                new String[] {"--config", Phone.config("UK", "</targets>", targets + "</targets>")});
        Cache.put("firstTime1", "true");
        Vector known = new Vector();
        known.addElement("photos");
        known.addElement("clips");
        known.addElement("blog");
        known.addElement("open");
        Cache.writeVector(Cache.openRecordStore("knownCommunities"), known);
        Phone.launch();
    }

    @Test
    public void a_startSkipsTermsAndNamesTheNewCommunitiesOnce() throws Exception {
        Phone.waitFor(MessageForm.class);
        assertEquals("Video, Music, News\n", Phone.text());
        assertEquals("[LOADING_SCREEN, COMMUNITIES_SCREEN]", Phone.midlet().screenHistory.toString());
        Phone.press(Translations.getString("polish.command.ok"));
        Displayable home = (Displayable) Phone.waitFor(CommunitiesScreen.class);
        Phone.dispatch(2);
        replaced(home);
        Thread.sleep(1500);
        assertTrue(Phone.current() instanceof CommunitiesScreen);
    }

    @Test
    public void b_communitiesShowTheirIconsThreeToAPage() throws Exception {
        // The page on the left, the next page on the right, its empty places as margins.
        assertEquals("photos open clips video blog music", cards());
        for (int i = 0; i < 60 && ImageLoader3.icons.size() < 6; i++) {
            Thread.sleep(100);
        }
        String[] ids = {"photos", "open", "clips", "video", "blog", "music"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(100, ((javax.microedition.lcdui.Image) ImageLoader3.icons.get(ids[i])).getWidth());
        }
        Displayable first = Phone.current();
        Phone.key(Canvas.RIGHT);
        Phone.key(Canvas.RIGHT);
        Displayable next = replaced(first);
        assertEquals("news -", cards());
        Phone.key(Canvas.LEFT);
        replaced(next);
        assertEquals("photos open clips video blog music", cards());
    }

    @Test
    public void c_addCommunityHasNoneToAdd() throws Exception {
        Phone.press(Translations.getString("addcommunity.addcommunities"));
        Phone.waitFor(AddCommunityScreen.class);
        assertEquals(Translations.getString("addcommunity.nonewcommunities") + "\n", Phone.text());
        assertNull(Phone.command((BaseScreen2) Phone.current(), Translations.getString("addcommunity.add")));
        Phone.press(Translations.getString("addcommunity.cancel"));
        Phone.waitFor(CommunitiesScreen.class);
    }

    @Test
    public void d_settingsRememberTheDefaultCommunityAndCheckForUpdates() throws Exception {
        Phone.press(Translations.getString("localmedia.settingscommand"));
        SettingsScreen settings = (SettingsScreen) Phone.waitFor(SettingsScreen.class);
        Phone.focus(settings.defaultCommunityItem);
        Phone.press(Translations.getString("settings.select"));
        Phone.waitFor(BlankScreen.class);
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        Phone.press(Translations.getString("polish.command.ok"));
        settings = (SettingsScreen) Phone.waitFor(SettingsScreen.class);
        Phone.focus(settings.defaultCommunityItem);
        Phone.press(Translations.getString("settings.select"));
        assertEquals(2, choices((BlankScreen) Phone.waitFor(BlankScreen.class)).getSelectedIndex());
        assertEquals("blog", Phone.midlet().appContext.getSession().getDefaultDestination().getId());
        Phone.press(Translations.getString("localmedia.back"));
        settings = (SettingsScreen) Phone.waitFor(SettingsScreen.class);
        Phone.focus(settings.updatesItem);
        Phone.key(Canvas.FIRE);
        Phone.waitFor(SoftwareUpdatesScreen.class);
        assertEquals(Translations.getString("clientupdate.noupdate") + "\n", Phone.text());
        Phone.press(Translations.getString("localmedia.back"));
        Phone.waitFor(SettingsScreen.class);
        Phone.press(Translations.getString("localmedia.back"));
        Phone.waitFor(CommunitiesScreen.class);
    }

    @Test
    public void e_helpFitsItsScreenAboutAndLog() throws Exception {
        Phone.press(Translations.getString("localmedia.helpcommand"));
        Phone.waitFor(HelpScreen.class);
        assertEquals(Translations.getString("community.help.main") + "\n", Phone.text());
        Phone.press(Translations.getString("localmedia.back"));
        Phone.waitFor(CommunitiesScreen.class);
        Phone.press(Translations.getString("localmedia.settingscommand"));
        Phone.waitFor(SettingsScreen.class);
        Phone.press(Translations.getString("localmedia.helpcommand"));
        Phone.waitFor(HelpScreen.class);
        assertEquals(Translations.getString("community.help.settings") + "\n", Phone.text());
        Phone.press(Translations.getString("localmedia.back"));
        Phone.waitFor(SettingsScreen.class);
        Phone.press(Translations.getString("localmedia.back"));
        Phone.waitFor(CommunitiesScreen.class);
        Phone.press(Translations.getString("about.about"));
        Phone.waitFor(PromptScreen.class);
        assertEquals(Translations.getString("about.version") + " 1.0\n", Phone.text());
        Phone.press(Translations.getString("localmedia.back"));
        Phone.waitFor(CommunitiesScreen.class);
        Phone.press("Log");
        Phone.waitFor(ScrollTextCanvas.class);
        assertTrue(Phone.text(), Phone.text().indexOf("setScreen:ABOUT\n") >= 0);
        Phone.press(Translations.getString("localmedia.back"));
        Phone.waitFor(CommunitiesScreen.class);
    }

    @Test
    public void f_alertsOfferTheirAnswers() throws Exception {
        Displayable home = Phone.current();
        Phone.midlet().dispatch(new ScreenEvent(39, new ConfirmDialog(MyCommunities.MODE_OK, "Fill in both fields.", "")));
        Phone.waitFor(MessageForm.class);
        assertEquals("Fill in both fields.\n", Phone.text());
        Phone.press(Translations.getString("polish.command.ok"));
        assertSame(home, Phone.waitFor(CommunitiesScreen.class));
        Phone.midlet().dispatch(new ScreenEvent(39, new ConfirmDialog(MyCommunities.MODE_YES_NO, "Leave?", "")));
        Phone.waitFor(MessageForm.class);
        Phone.press(Translations.getString("exitscreen.no"));
        assertSame(home, Phone.waitFor(CommunitiesScreen.class));
        Phone.midlet().dispatch(new ScreenEvent(39, new ConfirmDialog(MyCommunities.MODE_OK_RETRY, "No connection.", "")));
        Phone.waitFor(MessageForm.class);
        Phone.press(Translations.getString("polish.command.ok"));
        Phone.waitFor(LoginWaitScreen.class);
        Phone.press(Translations.getString("loading.cancel"));
        Phone.waitFor(CommunitiesScreen.class);
    }

    @Test
    public void g_exitFromTheMenu() throws Exception {
        Phone.press(Translations.getString("communities.exit"));
        Phone.waitForEnd();
    }

    /** The destination ids of the communities list's cards, "-" for a margin, in grid order. */
    static String cards() throws Exception {
        Field f = CommunitiesScreen.class.getDeclaredField("grid");
        f.setAccessible(true);
        Container grid = (Container) f.get(Phone.waitFor(CommunitiesScreen.class));
        String ids = "";
        for (int i = 0; i < grid.size(); i++) {
            ids += (i == 0 ? "" : " ") + (grid.getItem(i) instanceof DestinationPreview
                    ? ((DestinationPreview) grid.getItem(i)).getDestination().getId() : "-");
        }
        return ids;
    }

    /** Waits until a new communities list replaced this one, and returns it. */
    static Displayable replaced(Displayable old) throws Exception {
        for (int i = 0; i < 100 && Phone.current() == old; i++) {
            Thread.sleep(50);
        }
        return (Displayable) Phone.waitFor(CommunitiesScreen.class);
    }

    static ChoiceGroup choices(BlankScreen screen) throws Exception {
        Field f = BlankScreen.class.getDeclaredField("destinations");
        f.setAccessible(true);
        return (ChoiceGroup) f.get(screen);
    }
}
