/*
 * Runs storage classes on MicroEmulator directly, with no MIDlet launched. The class setup gives
 * the emulator an in-memory record store manager and a JSR-75 file system rooted in a new
 * directory under target. The tests round-trip three kinds of data: credentials through
 * CredentialStore, the recent-tag history through TagHistory, and the marks and tags of local
 * media through LocalImageCache. Each is read back with freshly built objects, so only what was
 * written to storage can make the assertions pass.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Record-store round trips (MicroEmulator's own RMS and JSR-75 file system, without a MIDlet). */
public class StorageTest {
    static File root;

    @BeforeClass
    public static void setUp() throws Exception {
        org.microemu.app.Common emulator = new org.microemu.app.Common(null);
        emulator.setRecordStoreManager(new org.microemu.util.MemoryRecordStoreManager());
        org.microemu.MIDletBridge.setMicroEmulator(emulator);
        root = new File("target/storage-" + System.nanoTime()).getAbsoluteFile();
        new File(root, "root1").mkdirs();
        Map fs = new HashMap();
        fs.put("fsRoot", root.getPath());
        new org.microemu.cldc.file.FileSystem().registerImplementation(fs);
    }

    /**
     * Makes one CommunityEntry per id, with the id also passed as the second argument and an empty
     * third one.
     */
    static DestinationConfig config(String[] ids) {
        DestinationConfig c = new DestinationConfig();
        for (int i = 0; i < ids.length; i++) {
            c.destinationList.addTarget(new CommunityEntry(ids[i], ids[i], ""));
        }
        return c;
    }

    @Test
    public void credentialsOfRememberedDestinationsComeBack() throws Exception {
        DestinationConfig before = config(new String[] {"a", "b"});
        CommunityEntry a = before.getDestination(0);
        a.setRemembered(true);
        a.setUsername("u");
        a.setPassword("p");
        a.setLoggedOut(true);
        before.getDestination(1).setUsername("x");
        // Two writes of two destinations must leave exactly 2 records, so a second write does not
        // add duplicates.
        new CredentialStore().writeCredentials(before);
        new CredentialStore().writeCredentials(before);
        assertEquals(2, Cache.openRecordStore("communities").getNumRecords());

        DestinationConfig after = config(new String[] {"a", "b"});
        new CredentialStore().loadCredentials(after);
        CommunityEntry a2 = after.getDestination(0);
        // The remembered and logged-out flags come back, while the authenticated state does not
        // come back as true.
        assertTrue(a2.isRemembered() && a2.isLoggedOut() && !a2.isAuthenticated());
        assertEquals("u", a2.getUsername());
        assertEquals("p", a2.getPassword());
        // Destination b was never remembered, so its username "x" is not restored and reads back
        // as an empty string.
        assertFalse(after.getDestination(1).isRemembered());
        assertEquals("", after.getDestination(1).getUsername());
    }

    @Test
    public void recentTagsAreKeptNewestFirstAndStored() {
        TagHistory tags = new TagHistory();
        // For " b, a ,b,,c", each part is trimmed, the empty part is dropped and b is kept once.
        // The selection keeps first-seen order, b,a,c, with a trailing comma, while the recent
        // list is newest first, [c, a, b].
        tags.setSelectedTags(" b, a ,b,,c");
        assertEquals("[c, a, b]", tags.getRecentTags().toString());
        assertEquals("b,a,c,", tags.getSelectedTagsString());
        // Adding "a" as recent moves it to the front but does not select it.
        tags.addRecent("a");
        assertEquals("[a, c, b]", tags.getRecentTags().toString());
        assertFalse(tags.isSelected("a"));
        tags.setSelectedTags("c");
        assertEquals("c,", tags.getSelectedTagsString());
        // "x\ny" does not enter the list, while "x y" does, as the next assertion shows.
        tags.addRecent("x\ny");
        tags.addRecent("x y");
        assertEquals("[x y, c, a, b]", tags.getRecentTags().toString());
        tags.saveTags();
        TagHistory next = new TagHistory();
        assertEquals("[x y, c, a, b]", next.getRecentTags().toString());
        assertEquals(0, next.getSelectedTags().size());
        // The 4 saved tags plus 97 new ones would make 101. The count stays at 100, and index 99
        // holds "a", so the oldest tag, "b", was dropped.
        for (int i = 0; i < 97; i++) {
            next.addRecent("t" + i);
        }
        assertEquals(100, next.getRecentCount());
        assertEquals("a", next.getRecentTag(99));
    }

    @Test
    public void marksOfSelectedLocalMediaSurviveARestart() throws Exception {
        new File(root, "root1/a.jpg").createNewFile();
        new File(root, "root1/b.jpg").createNewFile();
        DestinationConfig session = new DestinationConfig();
        LocalImageLoader loader = new LocalImageLoader(new FileBrowser(session), null, session);
        ValueStore store = new ValueStore(loader);
        store.loadAll();
        assertEquals(2, store.getItems().size());
        MediaItem a = store.getProperty("file:///root1/a.jpg");
        a.setSelected(true);
        a.addTag("d1");
        a.addTag("d2");
        store.getProperty("file:///root1/b.jpg").addTag("d3");
        // b had the tag d3 but was not selected, and it reads back unselected with no tags, while
        // a keeps both its mark and its tags.
        new LocalImageCache(store, loader).saveLocalImages();

        LocalImageLoader loader2 = new LocalImageLoader(new FileBrowser(session), null, session);
        ValueStore store2 = new ValueStore(loader2);
        // store2 is filled by loadLocalImages alone; loadAll is never called on it.
        new LocalImageCache(store2, loader2).loadLocalImages();
        MediaItem a2 = store2.getProperty("file:///root1/a.jpg");
        assertTrue(a2.isSelected());
        assertEquals("[d1, d2]", a2.getTags().toString());
        MediaItem b2 = store2.getProperty("file:///root1/b.jpg");
        assertFalse(b2.isSelected());
        assertEquals(0, b2.getTags().size());
    }
}
