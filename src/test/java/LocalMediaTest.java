/*
 * Drives quick upload's local media screen on the emulated phone, with one test per job run in
 * name order and state carried between tests in the static fields. start writes twenty photos and
 * one clip into the phone's files, seeds the cache with a mark on p3.jpg and the tags old and
 * older, then launches and moves down from the communities list until the media grid shows. Later
 * tests rely on what earlier ones leave: a records its single mark in marked, c leaves the tags
 * new and older, and d exits and reads both back from the cache.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs: quick upload's grid of local media (thumbnails, pages, marks kept over a restart), the full-screen
 * photo and movie, and the tag manager (tags kept over a restart). A previous run left a mark on p3.jpg and
 * two tags; the last test exits and reads what this run left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LocalMediaTest {
    /**
     * Grid screen reached in start; only test a reads it, since later tests use whatever screen is
     * current.
     */
    static LocalMediaScreen grid;
    /**
     * Name of the one item left marked at the end of test a, which d looks up among the stored
     * marks.
     */
    static String marked;

    @BeforeClass
    public static void start() throws Exception {
        Phone.files.mkdirs();
        for (int i = 0; i < 20; i++) {
            // Each photo gets a different colour, stepping 0x101010 a file from 0x336699.
            Phone.photo("p" + i + ".jpg", 0x336699 + i * 0x101010);
        }
        // The one video, 20000 zero bytes.
        FileOutputStream clip = new FileOutputStream(new File(Phone.files, "clip.3gp"));
        clip.write(new byte[20000]);
        clip.close();
        Phone.start("UK", null);
        // Marks are stored as a table keyed by file URL with empty values; p3.jpg starts marked,
        // which test a counts as the only one.
        Hashtable marks = new Hashtable();
        marks.put("file:///root1/p3.jpg", "");
        Cache.store("LocalImageData", marks);
        Vector tags = new Vector();
        tags.addElement("old");
        tags.addElement("older");
        Cache.writeVector(Cache.openRecordStore("tag_manager"), tags);
        Phone.launch();
        Phone.home();
        // At most five DOWN keys, stopping as soon as the screen is no longer the communities
        // list.
        for (int i = 0; i < 5 && Phone.current() instanceof CommunitiesScreen; i++) {
            Phone.key(Canvas.DOWN);
        }
        grid = (LocalMediaScreen) Phone.waitFor(LocalMediaScreen.class);
    }

    static FileItemView focused() {
        return (FileItemView) ((LocalMediaScreen) Phone.current()).grid.getSelectedItem();
    }

    static Vector media() {
        return Phone.midlet().appContext.getLocalMedia().getItems();
    }

    /**
     * Counts selected items over all local media, not just the page shown, so mark all gives 21:
     * twenty photos and the clip.
     */
    static int markedCount() {
        int n = 0;
        for (int i = 0; i < media().size(); i++) {
            n += ((MediaItem) media().elementAt(i)).isSelected() ? 1 : 0;
        }
        return n;
    }

    /** What one paint of the grid on display shows: true when it has every photo's thumbnail. */
    static boolean thumbnailsShown() throws Exception {
        // The short sleep lets a paint happen between calls, so repeated calls sample successive
        // paints.
        Thread.sleep(5);
        boolean all = true;
        Container page = ((LocalMediaScreen) Phone.current()).grid;
        for (int i = 0; i < page.size(); i++) {
            MediaItem item = ((FileItemView) page.getItem(i)).getItem();
            // A loaded thumbnail is 55 high for a video and 48 for a photo, and any other height
            // counts as not loaded yet.
            all &= item.getThumbnail().getHeight() == (item.isVideo() ? 55 : 48);
        }
        return all;
    }

    @Test
    public void a_gridShowsThumbnailsPagesAndMarks() throws Exception {
        // Twenty-one items at nine a page make three pages, and the first shows nine.
        assertEquals("1/3", grid.pageLabelItem.getText());
        assertEquals(9, grid.grid.size());
        assertEquals(1, markedCount());
        assertTrue(Phone.midlet().appContext.getLocalMedia().getProperty("file:///root1/p3.jpg").isSelected());
        FileItemView first = focused();
        // FIRE toggles the focused mark, and the menu command matching the new state, mark or
        // unmark, toggles it back.
        boolean before = first.isChecked();
        Phone.key(Canvas.FIRE);
        assertEquals(!before, first.isChecked());
        Phone.press(Translations.getString(before ? "mediaitem.mark" : "mediaitem.unmark"));
        assertEquals(before, first.isChecked());

        for (int i = 0; i < 3; i++) {
            // Three RIGHT presses from the first item reach page 2.
            Phone.key(Canvas.RIGHT);
        }
        assertEquals("2/3", ((LocalMediaScreen) Phone.current()).pageLabelItem.getText());
        assertEquals(9, ((LocalMediaScreen) Phone.current()).grid.size());
        // Each photo's thumbnail is loaded from its file (320 x 240 fitted into 65 x 55), and stays while the
        // grid asks for it at every paint.
        int t = 0;
        // Polls up to 800 paints for every thumbnail, then requires 200 paints in a row to show
        // them all, so a thumbnail dropped between paints fails.
        while (t < 800 && !thumbnailsShown()) {
            t++;
        }
        for (int i = 0; i < 200; i++) {
            assertTrue(thumbnailsShown());
        }
        // Mark all covers all 21 items across every page and unmark all clears them; FIRE then
        // marks only the focused item.
        Phone.press(Translations.getString("localmedia.markallcommand"));
        assertEquals(21, markedCount());
        Phone.press(Translations.getString("localmedia.unmarkallcommand"));
        assertEquals(0, markedCount());
        Phone.key(Canvas.FIRE);
        assertEquals(1, markedCount());
        marked = focused().getItem().getName();
        // Listing the files and reading a size and a date close every file connection they open.
        Object fs = org.microemu.microedition.ImplFactory.getCGFImplementation("file:///root1/");
        // openConnection is the emulator file system's private list of open connections; its size
        // before and after listing, getLength and getModifiedDate must match.
        Field open = fs.getClass().getDeclaredField("openConnection");
        open.setAccessible(true);
        int opened = ((java.util.List) open.get(fs)).size();
        FileBrowser files = Phone.midlet().appContext.network;
        String file = files.listAllFiles().elementAt(0).toString();
        files.getLength(file);
        files.getModifiedDate(file);
        assertEquals(opened, ((java.util.List) open.get(fs)).size());
    }

    @Test(timeout = 5000)
    public void ab_aGridEndsAtItsLastRowAndDownMovesARow() throws Exception {
        // A four-item media grid with no model, laid out at 240 x 240.
        Container grid = new Container(true, Style.MEDIA_GRID);
        for (int i = 0; i < 4; i++) {
            grid.add(new BaseItem(null, 0, 3, null));
        }
        grid.getContentHeight(240, 240);
        GridContainer view = (GridContainer) grid.overlay;
        // The view's scroll position equals the bottom of the last item, so the grid ends at its
        // last row; DOWN from index 0 moves three places, one row of three.
        assertEquals(grid.getItem(3).y + grid.getItem(3).contentHeight, view.posY);
        assertTrue(grid.handleKey(0, Canvas.DOWN));
        assertEquals(3, grid.getFocusedIndex());
        // Down by a row from the last row, onto an item that takes no focus.
        grid.add(new BaseItem(null, 0, 0, null));
        assertEquals(null, view.findNext(grid.getItems(), true, 3, false));
    }

    /** Moves the focus onto the first item whose name ends so, turning pages as needed. */
    static void focusOn(String end) throws Exception {
        // Searches at most three pages; on a page with no match, RIGHT is pressed until the page
        // label changes.
        for (int turn = 0; turn < 3; turn++) {
            Container g = ((PagedGridScreen) Phone.current()).grid;
            for (int t = 0; t < g.size(); t++) {
                if (((FileItemView) g.getItem(t)).getItem().getName().endsWith(end)) {
                    // Rows hold three items, so the focus first moves DOWN or UP to the target's
                    // row (index / 3), then RIGHT or LEFT within it. For t = 7 from focus 0, it
                    // moves down to row 2 and then right to column 1.
                    while (g.getFocusedIndex() / 3 != t / 3) {
                        Phone.key(g.getFocusedIndex() < t ? Canvas.DOWN : Canvas.UP);
                    }
                    while (g.getFocusedIndex() != t) {
                        Phone.key(g.getFocusedIndex() < t ? Canvas.RIGHT : Canvas.LEFT);
                    }
                    return;
                }
            }
            String page = ((PagedGridScreen) Phone.current()).pageLabelItem.getText();
            while (page.equals(((PagedGridScreen) Phone.current()).pageLabelItem.getText())) {
                Phone.key(Canvas.RIGHT);
            }
        }
        // Reached only when none of the three pages searched has a match.
        throw new AssertionError("no " + end);
    }

    @Test
    public void b_viewPhotoAndMovie() throws Exception {
        focusOn(".jpg");
        String name = focused().getItem().getFileName();
        Phone.press(Translations.getString("localmedia.viewcommand"));
        FullscreenImageScreen photo = (FullscreenImageScreen) Phone.waitFor(FullscreenImageScreen.class);
        assertEquals(Translations.getString("fullscreenimage.filename") + " :" + name,
                ((TextItem) photo.contentPanel.getItem(0)).getText());
        // image is private in ImageItem; the photo shown is 240 x 180, the 320 x 240 file scaled
        // by three quarters.
        Field f = ImageItem.class.getDeclaredField("image");
        f.setAccessible(true);
        Image image = (Image) f.get(photo.contentPanel.getItem(1));
        assertEquals(240, image.getWidth());
        assertEquals(180, image.getHeight());
        Phone.press(Translations.getString("fullscreenimage.back"));

        Phone.waitFor(LocalMediaScreen.class);
        focusOn(".3gp");
        // The files the movie opens (those open while it plays that were not before) are closed when it ends.
        Object fs = org.microemu.microedition.ImplFactory.getCGFImplementation("file:///root1/clip.3gp");
        Field files = fs.getClass().getDeclaredField("openConnection");
        files.setAccessible(true);
        List open = (List) files.get(fs);
        // Snapshot of the open connections before playing; those added while the movie plays must
        // all be gone after back, and the player must be closed.
        List before = new ArrayList(open);
        Phone.press(Translations.getString("localmedia.viewcommand"));
        VideoPlayerScreen movie = (VideoPlayerScreen) Phone.waitFor(VideoPlayerScreen.class);
        assertEquals(Player.STARTED, Phone.playerState(movie));
        List opened = new ArrayList(open);
        opened.removeAll(before);
        assertEquals("", Phone.text());
        Phone.press(Translations.getString("communityonline.back"));
        Phone.waitFor(LocalMediaScreen.class);
        assertEquals(Player.CLOSED, movie.player.getState());
        opened.retainAll(open);
        assertEquals(0, opened.size());
    }

    @Test
    public void c_manageTags() throws Exception {
        Phone.press(Translations.getString("localmedia.settingscommand"));
        SettingsScreen settings = (SettingsScreen) Phone.waitFor(SettingsScreen.class);
        Phone.focus(settings.tagsItem);
        Phone.key(Canvas.FIRE);
        TagManagerScreen tags = (TagManagerScreen) Phone.waitFor(TagManagerScreen.class);
        // These tags were read from the cache seeded in start, and an added tag goes to the front.
        assertEquals("[old, older]", TagHistory.getInstance().getRecentTags().toString());
        Phone.type((TextInput) tags.contentPanel.getItem(1), "new");
        Phone.focus(tags.addTagButton);
        Phone.key(Canvas.FIRE);
        assertEquals("[new, old, older]", TagHistory.getInstance().getRecentTags().toString());
        // Item 4 of the content panel is the tag box for old; marking it and deleting the marked
        // tags leaves new and older, and the screen then has five items.
        Phone.focus(tags.contentPanel.getItem(4));
        assertEquals("old", ((TagCheckBox) tags.getFocusedItem()).getTag());
        Phone.press(Translations.getString("polish.command.mark"));
        Phone.press(Translations.getString("setting.deletemarkedtags"));
        assertEquals("[new, older]", TagHistory.getInstance().getRecentTags().toString());
        assertEquals(5, tags.getItemCount());
        Phone.press(Translations.getString("localmedia.back"));
        Phone.waitFor(SettingsScreen.class);
        Phone.press(Translations.getString("localmedia.back"));
        Phone.waitFor(LocalMediaScreen.class);
    }

    @Test
    public void ca_aThumbnailWhoseLoadFailsIsQueuedAgain() throws Exception {
        // The factory fails on every load, and the catch absorbs the exception if processQueue
        // passes it on; a new request for the same file then queues it again, as one entry.
        BackgroundImageLoader loader = new BackgroundImageLoader(new BlankImageFactory() {
            public Image loadImage(String name, int w, int h) {
                throw new IllegalArgumentException("broken " + name);
            }
        });
        loader.loadImage("file:///root1/broken.jpg", 48, 48);
        try {
            loader.processQueue();
        } catch (IllegalArgumentException e) {
        }
        loader.loadImage("file:///root1/broken.jpg", 48, 48);
        assertEquals(1, loader.loadQueue.size());
    }

    @Test
    public void d_exitKeepsMarksAndTags() throws Exception {
        // Exit saves the state, and half a second later the cache holds only the mark made in test
        // a and the tags that c left.
        Phone.press(Translations.getString("communities.exit"));
        Thread.sleep(500);
        Hashtable marks = Cache.load("LocalImageData");
        assertEquals(1, marks.size());
        assertTrue(marks.containsKey(marked));
        assertEquals("[new, older]", Cache.readVector(Cache.openRecordStore("tag_manager")).toString());
    }
}
