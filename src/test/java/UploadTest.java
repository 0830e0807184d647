/*
 * Runs through the launched MIDlet. The class setup writes a 30000-byte seeded clip and a photo,
 * and starts the phone with "--lose" "15000" and a config whose second set of attributes leaves
 * upload out of actionsSupported. The tests run in name order, a_ then b_, because b_ checks the
 * marks left by the upload in a_. The static helpers quickUpload, chooseAndOk, stored, bytes and
 * waitStored are also called by the other upload tests.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Random;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs: quick upload of a photo and a clip with metadata and marked tags over HTTP (uploadType http), the
 * login check first, progress on the grid, and a resume after a chunk is lost on the way (the service's
 * --lose); then one community's local media shows what was uploaded there, and in Blog, which here takes no
 * uploads, a marked item can be unmarked.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UploadTest {
    static byte[] clip = new byte[30000];

    @BeforeClass
    public static void start() throws Exception {
        Phone.files.mkdirs();
        // The fixed seed gives the same clip on every run.
        new Random(7).nextBytes(clip);
        Files.write(new File(Phone.files, "clip.3gp").toPath(), clip);
        Phone.photo("p0.jpg", 0x336699);
        String config = Phone.config("UK", "actionsSupported=\"upload,browse,delete\" loginText=\"Enter your Blog",
                "actionsSupported=\"browse,delete\" loginText=\"Enter your Blog");
        Phone.start("UK", null, new String[] {"--lose", "15000", "--config", config});
        Phone.launch();
        Phone.home();
    }

    /** From the communities list to quick upload's grid. */
    static LocalMediaScreen quickUpload() throws Exception {
        // DOWN is sent only while the communities screen is current, at most five times, before
        // waiting for the grid.
        for (int i = 0; i < 5 && Phone.current() instanceof CommunitiesScreen; i++) {
            Phone.key(Canvas.DOWN);
        }
        return (LocalMediaScreen) Phone.waitFor(LocalMediaScreen.class);
    }

    /** On the target list, ticks the community with this name (none if null) and presses OK. */
    static void chooseAndOk(String name) throws Exception {
        // Keeps pressing DOWN until the focused entry's text equals the name, so the name must be
        // in the list.
        CommunityUploadScreen screen = (CommunityUploadScreen) Phone.waitFor(CommunityUploadScreen.class);
        if (name != null) {
            Phone.focus(screen.communityChoices);
            while (!screen.communityChoices.getItem(screen.communityChoices.getFocusedIndex()).getText().equals(name)) {
                Phone.key(Canvas.DOWN);
            }
            Phone.key(Canvas.FIRE);
        }
        // OK is pressed in every case; with a null name, nothing is ticked first.
        Phone.focus(screen.okButton);
        Phone.key(Canvas.FIRE);
    }

    /** The service's record of the upload of this file to this destination, or null. */
    static Properties stored(String destination, String fileName) throws Exception {
        // Scans the .properties files in the destination's folder and returns the first whose
        // fileName matches. A missing folder makes listFiles return null, so the result is null.
        File[] files = new File(Phone.uploads, destination).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().endsWith(".properties")) {
                Properties p = new Properties();
                FileInputStream in = new FileInputStream(files[i]);
                p.load(in);
                in.close();
                if (fileName.equals(p.getProperty("fileName"))) {
                    return p;
                }
            }
        }
        return null;
    }

    static byte[] bytes(String destination, Properties stored) throws Exception {
        // The data sits beside the record, in a file named after the record's id with ".bin".
        return Files.readAllBytes(new File(Phone.uploads, destination + "/" + stored.getProperty("id") + ".bin").toPath());
    }

    static void waitStored(String destination, String fileName) throws Exception {
        // Polls every 100 ms up to 300 times, about 30 seconds, then fails with the file name if
        // there is still no record.
        for (int i = 0; i < 300 && stored(destination, fileName) == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(fileName, stored(destination, fileName));
    }

    /**
     * A linear search of the grid's views by file name that throws AssertionError when none
     * matches.
     */
    static FileItemView view(Container grid, String fileName) {
        for (int i = 0; i < grid.size(); i++) {
            if (((FileItemView) grid.getItem(i)).getItem().getFileName().equals(fileName)) {
                return (FileItemView) grid.getItem(i);
            }
        }
        throw new AssertionError("no " + fileName);
    }

    @Test
    public void a_uploadWithMetadataAndMarkedTagsResumes() throws Exception {
        quickUpload();
        Phone.press(Translations.getString("localmedia.markallcommand"));
        Phone.press(Translations.getString("localmedia.uploadcommand"));
        chooseAndOk("Open Gallery");
        UploadMetadataScreen form = (UploadMetadataScreen) Phone.waitFor(UploadMetadataScreen.class);
        // The order of the task's items is not fixed, so this reads which file comes first. The
        // typed metadata goes to that one, and the other must end with an empty title.
        String first = Phone.midlet().appContext.getCurrentTask().get(0).getMedia().getFileName();
        String second = first.equals("p0.jpg") ? "clip.3gp" : "p0.jpg";
        // '&', '<', '>' and quotes must come back unchanged in the stored title and description.
        Phone.type((TextInput) form.metadataEditors.elementAt(0), "Beach & <sun>");
        Phone.type((TextInput) form.metadataEditors.elementAt(1), "Day 'one'");
        // Editor 3 is the visibility choice; one DOWN and FIRE picks the option stored as
        // "private".
        ChoiceField visibility = (ChoiceField) form.metadataEditors.elementAt(3);
        Phone.focus(visibility);
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);

        Phone.press(Translations.getString("settings.tagmanage"));
        UseMarkedTagsScreen tags = (UseMarkedTagsScreen) Phone.waitFor(UseMarkedTagsScreen.class);
        // Types "sea" and then "sun" into panel item 1, pressing the add button after each.
        for (int i = 0; i < 2; i++) {
            Phone.type((TextInput) tags.contentPanel.getItem(1), i == 0 ? "sea" : "sun");
            Phone.focus(tags.addTagButton);
            Phone.key(Canvas.FIRE);
        }
        Phone.focus(tags.contentPanel.getItem(3));
        Phone.key(Canvas.FIRE);
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        Phone.press(Translations.getString("setting.usemarkedtags"));
        form = (UploadMetadataScreen) Phone.waitFor(UploadMetadataScreen.class);
        // The tags field starts with the newest tag, "sun", then "sea".
        assertTrue(((TextInput) form.metadataEditors.elementAt(2)).getText().startsWith("sun,sea"));
        assertEquals("Beach & <sun>", ((TextInput) form.metadataEditors.elementAt(0)).getText());

        Phone.press(Translations.getString("uploadmetadata.uploadall"));
        // The login check (this destination needs no login) comes first, then the grid shows the progress.
        Phone.waitFor(LoginWaitScreen.class);
        LocalMediaScreen grid = (LocalMediaScreen) Phone.waitFor(LocalMediaScreen.class);
        FileItemView clipView = view(grid.grid, "clip.3gp");
        // Polls for up to 10 seconds until progress leaves zero. Then the view must show
        // uploading, with progress strictly between 0 and 100, meaning it was caught mid-transfer.
        for (int i = 0; i < 100 && clipView.getItem().getProgress() == 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(clipView.isUploading());
        assertTrue(clipView.getItem().getProgress() > 0 && clipView.getItem().getProgress() < 100);
        // A chunk was lost: the upload waits, asks the service what it holds and goes on from there.
        waitStored("open", "clip.3gp");
        waitStored("open", "p0.jpg");

        Properties p = stored("open", first);
        assertEquals("Beach & <sun>", p.getProperty("title"));
        assertEquals("Day 'one'", p.getProperty("description"));
        assertTrue(p.getProperty("tags"), p.getProperty("tags").startsWith("sun,sea"));
        assertEquals("private", p.getProperty("visibility"));
        // Only the first item got the typed metadata; the second has an empty title.
        assertEquals("", stored("open", second).getProperty("title"));
        assertArrayEquals(clip, bytes("open", stored("open", "clip.3gp")));
        assertArrayEquals(Files.readAllBytes(new File(Phone.files, "p0.jpg").toPath()), bytes("open", stored("open", "p0.jpg")));
        // Half a second for the view to leave its uploading state after both files are stored.
        Thread.sleep(500);
        assertFalse(clipView.isUploading());
    }

    @Test
    public void b_communityShowsWhatWasUploadedThere() throws Exception {
        Phone.key(Canvas.UP);
        // Open Gallery got both files, so both are marked there. Photos got nothing, so both are
        // unmarked.
        Phone.openCommunity("open");
        CommunityLocalMediaScreen open = (CommunityLocalMediaScreen) Phone.waitFor(CommunityLocalMediaScreen.class);
        assertTrue(view(open.grid, "p0.jpg").isMarked());
        assertTrue(view(open.grid, "clip.3gp").isMarked());
        Phone.press(Translations.getString("localmedia.home"));
        Phone.openCommunity("photos");
        CommunityLocalMediaScreen photos = (CommunityLocalMediaScreen) Phone.waitFor(CommunityLocalMediaScreen.class);
        assertFalse(view(photos.grid, "p0.jpg").isMarked());
        assertFalse(view(photos.grid, "clip.3gp").isMarked());

        // Blog takes no uploads here, yet an item marked there can be unmarked.
        Phone.press(Translations.getString("localmedia.home"));
        Phone.openCommunity("blog");
        CommunityLocalMediaScreen blog = (CommunityLocalMediaScreen) Phone.waitFor(CommunityLocalMediaScreen.class);
        Phone.key(Canvas.FIRE);
        Phone.press(Translations.getString("mediaitem.unmark"));
        // FIRE on the focused item, then the unmark command, must leave it unchecked.
        assertFalse(((FileItemView) blog.grid.getSelectedItem()).isChecked());
    }
}
