/*
 * Drives the app on the emulated phone through a later start, with one test per job run in name
 * order, each picking up from the screen the last one left, mostly the communities list. start
 * adds three targets to the service config and seeds a cache that knows four communities, so
 * start-up names only the three new ones. The helpers read the list's private grid by reflection
 * and compare pixels of the last painted screen with the loaded icons and with the focus colour.
 * The checks therefore depend on the emulator's display image and on icons 100 x 30 pixels in
 * size.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Jobs on a later start (terms accepted before, log=true, the service names three communities more than
 * the phone knows): start-up to the communities list, its pages and icons, add community, settings with
 * default community and update check, help, about, log, alerts and exit. The methods run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomeTest {
    /**
     * Focus frame colour as plain RGB; rgb() masks off alpha so screen pixels compare equal to it.
     */
    static final int FOCUS = 0xB4D2F0;
    /**
     * Pairs of id and display name, read two at a time, for the targets the config gets beyond
     * those the phone knows.
     */
    static final String[] EXTRA = {"video", "Video", "music", "Music", "news", "News"};

    @BeforeClass
    public static void start() throws Exception {
        String targets = "";
        for (int i = 0; i < EXTRA.length; i += 2) {
            // Each extra becomes a target element inserted before the closing targets tag, with a
            // localhost icon URL, photo media and the upload action.
            targets += "<target id=\"" + EXTRA[i] + "\" name=\"" + EXTRA[i + 1] + "\" iconUrlPattern=\"http://localhost/ugc/icons/"
                    + EXTRA[i] + ".png\" authType=\"0\" mediaSupported=\"photo\" actionsSupported=\"upload\"/>\n";
        }
        Phone.start("UK", new String[] {"log: true"},
                new String[] {"--config", Phone.config("UK", "</targets>", targets + "</targets>")});
        // firstTime1 stored as true makes this a later start, so no terms screen comes; test a
        // checks this through the screen history.
        Cache.put("firstTime1", "true");
        // The known list lacks video, music and news, which is why the start-up message names
        // exactly those three.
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
        // The message gives the new communities' names separated by commas, and the history shows
        // only loading and then the list.
        Phone.waitFor(MessageForm.class);
        assertEquals("Video, Music, News\n", Phone.text());
        assertEquals("[LOADING_SCREEN, COMMUNITIES_SCREEN]", Phone.midlet().screenHistory.toString());
        Phone.press(Translations.getString("polish.command.ok"));
        Displayable home = (Displayable) Phone.waitFor(CommunitiesScreen.class);
        // After this dispatch the list is replaced by a new one, and 1.5 s later a communities
        // list is still current, so the new-communities message does not show a second time.
        Phone.dispatch(2);
        replaced(home);
        Thread.sleep(1500);
        assertTrue(Phone.current() instanceof CommunitiesScreen);
    }

    @Test
    public void b_communitiesShowTheirIconsThreeToAPage() throws Exception {
        // The page on the left, the next page on the right, its empty places as margins.
        assertEquals("photos open clips video blog music", cards());
        // Icons load in the background, so this polls up to 6 s for all six before checking that
        // each is 100 pixels wide.
        for (int i = 0; i < 60 && CommunityIcons.icons.size() < 6; i++) {
            Thread.sleep(100);
        }
        String[] ids = {"photos", "open", "clips", "video", "blog", "music"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(100, ((Image) CommunityIcons.icons.get(ids[i])).getWidth());
        }
        // On the screen: each tile shows its whole icon once it is loaded, without a key, and only the
        // focused tile is framed in the focus colour.
        Thread.sleep(1200);
        // After a repaint, shown(false) matches all six tiles, and shown(true) matches only
        // photos, which holds the focus.
        assertEquals("photos open clips video blog music", shown(false));
        assertEquals("photos", shown(true));
        // The next-page arrow's slot is right of the content area, at the screen's right edge.
        CommunitiesScreen home = (CommunitiesScreen) Phone.current();
        assertEquals(home.getWidth(), home.rightSlot.x + home.rightSlot.contentWidth);
        Displayable first = Phone.current();
        // One RIGHT moves the focus from photos to open on the same screen; a second RIGHT
        // replaces the screen with one whose grid holds news and a margin.
        Phone.key(Canvas.RIGHT);
        assertEquals("open", shown(true));
        Phone.key(Canvas.RIGHT);
        Displayable next = replaced(first);
        assertEquals("news -", cards());
        // Waits for the seventh icon, news, to load and then for a repaint before comparing
        // pixels.
        for (int i = 0; i < 60 && CommunityIcons.icons.size() < 7; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(1200);
        assertEquals("news", shown(false));
        assertEquals("news", shown(true));
        // LEFT gives a new screen again, with the first grid's six cards.
        Phone.key(Canvas.LEFT);
        replaced(next);
        assertEquals("photos open clips video blog music", cards());
    }

    @Test
    public void c_addCommunityHasNoneToAdd() throws Exception {
        // The service offers no community that is not already shown, so the add screen says so and
        // has no add command.
        Phone.press(Translations.getString("addcommunity.addcommunities"));
        Phone.waitFor(AddCommunityScreen.class);
        assertEquals(Translations.getString("addcommunity.nonewcommunities") + "\n", Phone.text());
        assertNull(Phone.command((CanvasScreen) Phone.current(), Translations.getString("addcommunity.add")));
        Phone.press(Translations.getString("addcommunity.cancel"));
        Phone.waitFor(CommunitiesScreen.class);
    }

    @Test
    public void d_settingsRememberTheDefaultCommunityAndCheckForUpdates() throws Exception {
        Phone.press(Translations.getString("localmedia.settingscommand"));
        SettingsScreen settings = (SettingsScreen) Phone.waitFor(SettingsScreen.class);
        Phone.focus(settings.defaultCommunityItem);
        Phone.press(Translations.getString("settings.select"));
        Phone.waitFor(DefaultCommunityScreen.class);
        // Two DOWNs and a FIRE pick index 2, which the reopened list shows as selected and the
        // session reports as blog.
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        Phone.press(Translations.getString("polish.command.ok"));
        settings = (SettingsScreen) Phone.waitFor(SettingsScreen.class);
        Phone.focus(settings.defaultCommunityItem);
        Phone.press(Translations.getString("settings.select"));
        assertEquals(2, choices((DefaultCommunityScreen) Phone.waitFor(DefaultCommunityScreen.class)).getSelectedIndex());
        assertEquals("blog", Phone.midlet().appContext.getSession().getDefaultDestination().getId());
        Phone.press(Translations.getString("localmedia.back"));
        settings = (SettingsScreen) Phone.waitFor(SettingsScreen.class);
        Phone.focus(settings.updatesItem);
        // The focus colour reaches past the item to the screen's edge.
        assertEquals(FOCUS, pixel(0, settings.updatesItem.getAbsoluteY() + 2));
        // FIRE on the updates item runs the check, and with no newer version the screen says there
        // is no update.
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
        // The help text depends on where it is opened: the communities list gives the main help
        // and settings gives the settings help.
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
        Phone.waitFor(AboutScreen.class);
        // About shows the version label followed by 1.0.
        assertEquals(Translations.getString("about.version") + " 1.0\n", Phone.text());
        Phone.press(Translations.getString("localmedia.back"));
        Phone.waitFor(CommunitiesScreen.class);
        // The log records screen changes, so the About visit just made appears in it as
        // setScreen:ABOUT.
        Phone.press("Log");
        Phone.waitFor(ScrollTextCanvas.class);
        assertTrue(Phone.text(), Phone.text().indexOf("setScreen:ABOUT\n") >= 0);
        Phone.press(Translations.getString("localmedia.back"));
        Phone.waitFor(CommunitiesScreen.class);
    }

    @Test
    public void f_alertsOfferTheirAnswers() throws Exception {
        Displayable home = Phone.current();
        // Each dispatched ConfirmDialog shows as a MessageForm. OK and No bring back the same list
        // instance, while OK in the retry mode leads to the login wait screen, whose cancel
        // returns to a list.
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
    public void fa_menuKeysDropRemovedCommandsAndATimedAlertStaysToBeRead() throws Exception {
        Displayable home = Phone.current();
        // heard collects command labels and choice reports in the order the form delivers them.
        final Vector heard = new Vector();
        FormScreen form = new FormScreen(null, null);
        form.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                heard.addElement(c.getLabel());
            }
        });
        form.setItemListener(new ResultListener() {
            public void onDataReceived(BaseItem item) {
                heard.addElement("choice " + ((ChoiceGroup) item).getSelectedIndex());
            }
        });
        ChoiceGroup group = new ChoiceGroup(null, Choice.POPUP, new String[] {"a", "b"}, null, null, false);
        form.addItem(group);
        // The key presses made after a command was removed, or after commands were cleared, fire
        // nothing, so heard is still empty at the first check.
        form.clearCommands();
        Command back = new Command("Back", Command.BACK, 0);
        form.addCommand(back);
        form.removeCommand(back);
        form.keyPressed(-11);
        form.addCommand(new Command("One", Command.ITEM, 0));
        form.clearCommands();
        form.keyPressed(-6);
        form.addCommand(new Command("One", Command.ITEM, 0));
        form.addCommand(new Command("Two", Command.ITEM, 1));
        // Shown for half a second so the form is on display before the drop-down is used.
        StyleSheet.show(StyleSheet.display, form);
        Thread.sleep(500);
        // A drop-down tells its form of the choice when it closes on it, not when it opens.
        group.onCommand(ListScreen.listCommand, group);
        form.flushUpdates();
        assertEquals("[]", heard.toString());
        // The second listCommand closes the drop-down on its first choice, which reaches heard as
        // choice 0 once updates are flushed.
        group.onCommand(ListScreen.listCommand, group);
        form.flushUpdates();
        // An item that has no sub-menu fires its command.
        Field panel = CanvasScreen.class.getDeclaredField("commandPanel");
        panel.setAccessible(true);
        ((SubMenuItem) ((Container) panel.get(form)).getItem(0)).hasSubMenu = true;
        form.keyPressed(-6);
        Phone.key(Canvas.FIRE);
        assertEquals("[choice 0, One]", heard.toString());
        // The timed alert is shown over the list: after 1.5 s it is still current, and afterwards
        // the same list instance comes back.
        TimedAlertScreen alert = new TimedAlertScreen();
        alert.addCommand(new Command("OK", Command.OK, 0));
        StyleSheet.show(StyleSheet.display, home);
        Phone.waitFor(CommunitiesScreen.class);
        StyleSheet.show(StyleSheet.display, alert);
        Thread.sleep(1500);
        assertSame(alert, Phone.current());
        assertSame(home, Phone.waitFor(CommunitiesScreen.class));
    }

    @Test
    public void g_exitFromTheMenu() throws Exception {
        // Exit from the list's menu ends the MIDlet; being last by name, it runs after every other
        // test.
        Phone.press(Translations.getString("communities.exit"));
        Phone.waitForEnd();
    }

    /** The destination ids of the communities list's cards, "-" for a margin, in grid order. */
    static String cards() throws Exception {
        Container grid = grid();
        String ids = "";
        for (int i = 0; i < grid.size(); i++) {
            // Any grid item that is not a DestinationPreview counts as a margin.
            ids += (i == 0 ? "" : " ") + (grid.getItem(i) instanceof DestinationPreview
                    ? ((DestinationPreview) grid.getItem(i)).getDestination().getId() : "-");
        }
        return ids;
    }

    static Container grid() throws Exception {
        // grid is a private field of CommunitiesScreen, read by reflection from the list once one
        // is current.
        Field f = CommunitiesScreen.class.getDeclaredField("grid");
        f.setAccessible(true);
        return (Container) f.get(Phone.waitFor(CommunitiesScreen.class));
    }

    /**
     * From the phone's screen: the ids of the cards whose whole icon is on it, or (framed) of those framed in
     * the focus colour, 2 pixels out from the icon on each side.
     */
    static String shown(boolean framed) throws Exception {
        Container grid = grid();
        String ids = "";
        for (int i = 0; i < grid.size(); i++) {
            BaseItem card = grid.getItem(i);
            String id = card instanceof DestinationPreview ? ((DestinationPreview) card).getDestination().getId() : null;
            // x and y are the icon's top-left corner: the card's absolute position plus its margin
            // and padding.
            int x = card.getAbsoluteX() + card.marginLeft + card.paddingLeft;
            int y = card.getAbsoluteY() + card.marginTop + card.paddingTop;
            // Margins have a null id and are skipped. The framed check samples four pixels 2 px
            // outside a 100 x 30 icon: left and right at mid-height (y + 15), top and bottom at
            // mid-width (x + 50). x + 101 and y + 31 lie 2 px beyond the last column x + 99 and
            // the last row y + 29. The unframed check compares the whole 100 x 30 area with the
            // loaded icon.
            if (id != null && (framed ? pixel(x - 2, y + 15) == FOCUS && pixel(x + 101, y + 15) == FOCUS
                    && pixel(x + 50, y - 2) == FOCUS && pixel(x + 50, y + 31) == FOCUS
                    : Arrays.equals(rgb((Image) CommunityIcons.icons.get(id), 0, 0, 100, 30), rgb(screen(), x, y, 100, 30)))) {
                ids += (ids.length() == 0 ? "" : " ") + id;
            }
        }
        return ids;
    }

    /** The phone's screen as last painted. */
    static Image screen() {
        // The emulator's J2SE device display keeps the image it last painted.
        return ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
    }

    static int pixel(int x, int y) {
        return rgb(screen(), x, y, 1, 1)[0];
    }

    /** The RGB colours of an area of an image, row by row. */
    static int[] rgb(Image image, int x, int y, int width, int height) {
        int[] rgb = new int[width * height];
        // getRGB fills the array row by row with a scan length of width; the mask drops alpha so
        // colours compare with plain 0xRRGGBB constants such as FOCUS.
        image.getRGB(rgb, 0, width, x, y, width, height);
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    /** Waits until a new communities list replaced this one, and returns it. */
    static Displayable replaced(Displayable old) throws Exception {
        // Polls up to 5 s (100 times 50 ms) for the current screen to differ from old, then waits
        // for a communities list.
        for (int i = 0; i < 100 && Phone.current() == old; i++) {
            Thread.sleep(50);
        }
        return (Displayable) Phone.waitFor(CommunitiesScreen.class);
    }

    static ChoiceGroup choices(DefaultCommunityScreen screen) throws Exception {
        // destinations is private in DefaultCommunityScreen and holds the choice group whose
        // selected index test d reads.
        Field f = DefaultCommunityScreen.class.getDeclaredField("destinations");
        f.setAccessible(true);
        return (ChoiceGroup) f.get(screen);
    }
}
