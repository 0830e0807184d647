/*
 * Checks viewing a community's images online against a local service whose data folder start()
 * fills before the phone starts. The tests run in name order on one session, and each starts on
 * the screen the previous one left. online() waits until the grid screen has its album loaded.
 * labels() turns the grid into a comma-separated string, and focus() moves the focus to an item by
 * arrow keys. Test a logs in for all three communities and ends on the photos grid. Tests b to e
 * browse it, play the clip and delete a photo.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs: the login to view online (code 16) with each login type, the online images of a community (folders,
 * pages, thumbnails, refresh, and from the upload form), one image and full screen, an online movie, and a
 * delete. The service starts with a folder, eleven photos and a clip in photos, and a photo in blog.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {

    /** Puts a media (or with type "album" a folder) into the service's --data folder. */
    static void media(String dest, String id, String albumId, String type, String title, byte[] data) throws Exception {
        // Each media is written as two files in the destination's folder: the raw bytes as id.bin
        // and the fields as id.properties.
        File dir = new File(Phone.uploads, dest);
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, id + ".bin"));
        out.write(data);
        out.close();
        Properties p = new Properties();
        p.setProperty("id", id);
        p.setProperty("albumId", albumId);
        p.setProperty("type", type);
        p.setProperty("title", title);
        out = new FileOutputStream(new File(dir, id + ".properties"));
        p.store(out, null);
        out.close();
    }

    static byte[] jpeg(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 240; y++) {
                // Adds the product x*y modulo 64, so 0 to 63, to the base colour. This varies the
                // pixels and makes the 320x240 photo an image with real content rather than one
                // flat colour.
                image.setRGB(x, y, rgb + x * y % 64);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    @BeforeClass
    public static void start() throws Exception {
        // The photos root holds the Holiday folder, ten photos (ids 20 to 29) and the clip, so
        // twelve items. With nine items per page the grid shows "1/2", and page two holds three
        // items. Beach (id 11) lies inside the folder.
        media("photos", "10", "0", "album", "Holiday", new byte[0]);
        media("photos", "11", "10", "image/jpeg", "Beach", jpeg(0x3366aa));
        for (int i = 0; i < 10; i++) {
            media("photos", "" + (20 + i), "0", "image/jpeg", "Photo " + i, jpeg(0x102030 * i));
        }
        // The clip's data is 3000 zero bytes; the movie test checks only that the player starts.
        media("photos", "40", "0", "video/3gpp", "Clip", new byte[3000]);
        media("blog", "50", "0", "image/jpeg", "Blog photo", jpeg(0x336699));
        Phone.start("UK", null);
        Phone.photo("a.jpg", 0x336699);
        Phone.launch();
        Phone.home();
    }

    /** Waits for the online images screen with its album loaded (the screen is rebuilt once it is). */
    static OnlineMediaScreen online() throws Exception {
        // Polls every 100 ms for up to 200 tries. After finding a loaded screen it waits half a
        // second and then returns whatever is current, so the caller gets the screen shown after
        // that pause.
        for (int i = 0; i < 200; i++) {
            if (Phone.current() instanceof OnlineMediaScreen && Phone.midlet().appContext.getBrowseController().isValid()) {
                Thread.sleep(500);
                return (OnlineMediaScreen) Phone.current();
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no online images: " + Phone.current());
    }

    /** The labels of the grid's items, folders marked with "/". */
    static String labels(OnlineMediaScreen screen) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < screen.grid.size(); i++) {
            GalleryItem media = ((MediaThumbnailItem) screen.grid.getItem(i)).media;
            // The separator is added before every label but the first, for example "Holiday/,Photo
            // 0,Photo 1".
            b.append(b.length() > 0 ? "," : "").append(media.getPath()).append(media.isFolder() ? "/" : "");
        }
        return b.toString();
    }

    /** Moves the focus to the grid item with this label, by the arrow keys. */
    static void focus(String label) throws Exception {
        OnlineMediaScreen screen = (OnlineMediaScreen) Phone.current();
        // Index of the label in the comma-split list, or -1 if it is absent, which the assertion
        // reports along with all labels.
        int index = java.util.Arrays.asList(labels(screen).split(",")).indexOf(label);
        assertTrue(label + " in " + labels(screen), index >= 0);
        // Treats every three indexes as a row. For example, from index 1 to index 7 it first
        // presses down until the focus is in row 2, then left or right until the focus reaches 7.
        // Each loop relies on the keys moving the focus.
        while (screen.grid.getFocusedIndex() / 3 < index / 3) {
            Phone.key(Canvas.DOWN);
        }
        while (screen.grid.getFocusedIndex() / 3 > index / 3) {
            Phone.key(Canvas.UP);
        }
        while (screen.grid.getFocusedIndex() != index) {
            Phone.key(screen.grid.getFocusedIndex() < index ? Canvas.RIGHT : Canvas.LEFT);
        }
    }

    /** From the communities list: the community's local media, then down past the grid to its online images. */
    static void viewOnline(String community) throws Exception {
        Phone.openCommunity(community);
        Phone.waitFor(CommunityLocalMediaScreen.class);
        // Down from the local media grid leads to the online images, or to a login screen first,
        // depending on the community.
        Phone.key(Canvas.DOWN);
    }

    @Test
    public void a_loginToViewOnline() throws Exception {
        // The open community needs no login, so the online images screen follows directly.
        viewOnline("open");
        // Delete while the album loads, nothing selected, does nothing: the album still comes.
        Phone.waitFor(OnlineMediaScreen.class);
        Phone.press(Translations.getString("polish.command.delete"));
        assertEquals(Translations.getString("gridmedia.nomedia"), online().pageLabelItem.getText());
        // A photo uploaded to the empty album shows on its first page after a refresh.
        Phone.key(Canvas.UP);
        Phone.waitFor(CommunityLocalMediaScreen.class);
        Phone.press(Translations.getString("mediaitem.mark"));
        Phone.press(Translations.getString("localmedia.upload"));
        Phone.waitFor(UploadMetadataScreen.class);
        Phone.press(Translations.getString("uploadmetadata.upload"));
        // Waits until the service has stored a.jpg for the open community.
        UploadTest.waitStored("open", "a.jpg");
        Phone.waitFor(CommunityLocalMediaScreen.class);
        Phone.key(Canvas.DOWN);
        OnlineMediaScreen empty = online();
        Phone.press(Translations.getString("communityonline.refresh"));
        // The refresh replaces the screen, so the test waits up to ten seconds for a different one
        // before reading the page label.
        for (int i = 0; i < 100 && Phone.current() == empty; i++) {
            Thread.sleep(100);
        }
        assertEquals("1/1 a.jpg", online().pageLabelItem.getText() + " " + labels(online()));
        Phone.key(Canvas.UP);
        Phone.waitFor(CommunityLocalMediaScreen.class);
        Phone.press(Translations.getString("localmedia.home"));

        viewOnline("blog");
        UsernameLoginScreen blog = (UsernameLoginScreen) Phone.waitFor(UsernameLoginScreen.class);
        for (int i = 0; i < 10 && !(blog.getFocusedItem() instanceof TextInput); i++) {
            Phone.key(Canvas.DOWN);
        }
        Phone.type((TextInput) blog.getFocusedItem(), "bob");
        // The blog login asks only for a username, and once logged in its grid shows the single
        // blog photo.
        Phone.press(Translations.getString("uploadmetadata.login"));
        assertEquals("Blog photo", labels(online()));
        Phone.key(Canvas.UP);
        Phone.waitFor(CommunityLocalMediaScreen.class);
        Phone.press(Translations.getString("localmedia.home"));

        viewOnline("photos");
        CommunityLoginScreen form = (CommunityLoginScreen) Phone.waitFor(CommunityLoginScreen.class);
        Phone.type(form.usernameField, "alice");
        Phone.type(form.passwordField, "wrong");
        Phone.press(Translations.getString("uploadmetadata.login"));
        Phone.waitFor(RemoteViewAuthFailedScreen.class);
        assertEquals("The username or password is wrong.\n", Phone.text());
        Phone.press(Translations.getString("polish.command.ok"));
        // After the failed login the form keeps the username, so only the password is typed again.
        form = (CommunityLoginScreen) Phone.waitFor(CommunityLoginScreen.class);
        Phone.type(form.passwordField, "secret");
        Phone.press(Translations.getString("uploadmetadata.login"));
        // Twelve root items at nine per page give two pages, and the grid opens on the first.
        assertEquals("1/2", online().pageLabelItem.getText());
    }

    @Test
    public void b_foldersPagesThumbnailsAndRefresh() throws Exception {
        OnlineMediaScreen screen = online();
        for (int i = 0; i < screen.grid.size(); i++) {
            GalleryItem media = ((MediaThumbnailItem) screen.grid.getItem(i)).media;
            // Folders are skipped. For a photo, the test waits up to ten seconds while its
            // thumbnail is still the placeholder icon from the resource cache.
            for (int t = 0; t < 100 && !media.isFolder() && media.getThumbnail() == ResourceImageCache.loadImage("/image_icon.png"); t++) {
                Thread.sleep(100);
            }
            // the service scales the 320x240 photos to the 65x55 thumbnail size
            assertTrue(media.getPath(), media.isFolder() || media.getThumbnail().getWidth() == 65);
        }
        focus("Holiday/");
        Phone.key(Canvas.FIRE);
        assertEquals("Beach", labels(online()));
        Phone.press(Translations.getString("localmedia.back"));
        // Back from the folder returns to the first page of the root, which holds nine of its
        // twelve items.
        assertEquals(9, online().grid.size());

        String firstPage = labels(online());
        // Index 2 is the end of the first row, and right from there turns to page two, which holds
        // the last three items.
        focus(firstPage.split(",")[2]);
        Phone.key(Canvas.RIGHT);
        assertEquals("2/2", online().pageLabelItem.getText());
        assertEquals(3, online().grid.size());
        Phone.key(Canvas.LEFT);
        assertEquals(firstPage, labels(online()));

        // The refresh builds a new screen instance, but the items and their order stay the same.
        Phone.press(Translations.getString("communityonline.refresh"));
        for (int i = 0; i < 100 && Phone.current() == screen; i++) {
            Thread.sleep(100);
        }
        assertNotSame(screen, online());
        assertEquals(firstPage, labels(online()));
        // Help while a refresh runs: the refresh does not bring the images back over the help.
        Phone.press(Translations.getString("communityonline.refresh"));
        Phone.press(Translations.getString("localmedia.helpcommand"));
        Phone.waitFor(HelpScreen.class);
        // Gives the running refresh time to finish, then checks that the help screen is still on
        // display.
        Thread.sleep(1500);
        assertEquals(HelpScreen.class, Phone.current().getClass());
        Phone.press(Translations.getString("localmedia.back"));
    }

    @Test
    public void c_fromTheUploadForm() throws Exception {
        // Focusing the first item puts the focus on the top row, so up leaves the grid for the
        // local media screen.
        focus(labels(online()).split(",")[0]);
        Phone.key(Canvas.UP);
        Phone.waitFor(CommunityLocalMediaScreen.class);
        Phone.press(Translations.getString("mediaitem.mark"));
        Phone.press(Translations.getString("localmedia.upload"));
        UploadMetadataScreen form = (UploadMetadataScreen) Phone.waitFor(UploadMetadataScreen.class);
        // Presses down at most twenty times until the upload form gives way to the screen for
        // choosing the destination, which shows the online images.
        for (int i = 0; i < 20 && Phone.current() == form; i++) {
            Phone.key(Canvas.DOWN);
        }
        Phone.waitFor(UploadToCommunityScreen.class);
        online();
        Phone.key(Canvas.UP);
        Phone.waitFor(UploadMetadataScreen.class);
        Phone.press(Translations.getString("uploadmetadata.cancel"));
        Phone.waitFor(CommunityLocalMediaScreen.class);
        Phone.key(Canvas.DOWN);
        online();
    }

    @Test
    public void d_imageFullScreenAndMovie() throws Exception {
        // Removes the folder label and its comma, for example "Holiday/,Photo 0,..." becomes
        // "Photo 0,...", so the first entry is a photo.
        String photo = labels(online()).replaceAll("Holiday/,?", "").split(",")[0];
        focus(photo);
        Phone.key(Canvas.FIRE);
        Phone.waitFor(CommunityOnlineScreen.class);
        waitText(Translations.getString("fullscreenimage.filename") + " :" + photo + "\n");
        Phone.press(Translations.getString("communityonline.fullscreen"));
        // Up and down while the image loads are taken like any key.
        while (!(Phone.current() instanceof ImageViewScreen)) {
            Thread.sleep(10);
        }
        Phone.key(Canvas.UP);
        ImageViewScreen full = (ImageViewScreen) Phone.waitFor(ImageViewScreen.class);
        waitText(Translations.getString("fullscreenimage.filename") + " :" + photo + "\n");
        // The loaded image is scaled to the width of the full-screen view.
        assertEquals(full.getWidth(), full.image.getWidth());
        Phone.press(Translations.getString("communityonline.back"));
        Phone.waitFor(CommunityOnlineScreen.class);
        Phone.press(Translations.getString("communityonline.back"));

        // As in the paging test, right at index 2 turns to page two, where the clip lies.
        focus(labels(online()).split(",")[2]);
        Phone.key(Canvas.RIGHT);
        focus("Clip");
        Phone.key(Canvas.FIRE);
        Phone.waitFor(CommunityOnlineScreen.class);
        Phone.press(Translations.getString("communityonline.play"));
        assertEquals(Player.STARTED, Phone.playerState((RemoteMovieScreen) Phone.waitFor(RemoteMovieScreen.class)));
    }

    @Test
    public void e_delete() throws Exception {
        // Goes back twice, from the movie to the media screen and then to the grid, which is still
        // on page two.
        Phone.press(Translations.getString("communityonline.back"));
        Phone.waitFor(CommunityOnlineScreen.class);
        Phone.press(Translations.getString("communityonline.back"));
        String photo = labels(online()).split(",")[1];
        focus(photo);
        Phone.key(Canvas.FIRE);
        Phone.waitFor(CommunityOnlineScreen.class);
        Phone.press(Translations.getString("polish.command.delete"));
        Phone.waitFor(DeleteMediaScreen.class);
        Phone.press(Translations.getString("exitscreen.yes"));
        Phone.waitFor(OnlineMediaScreen.class);
        // Page two held three items, so two remain after the deletion, and the deleted label is
        // gone.
        assertEquals(2, online().grid.size());
        assertFalse(labels(online()).contains(photo));
    }

    static void waitText(String text) throws Exception {
        // Polls every 100 ms for up to ten seconds, and on failure the assertion prints the whole
        // current text.
        for (int i = 0; i < 100 && Phone.text().indexOf(text) < 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(Phone.text(), Phone.text().indexOf(text) >= 0);
    }
}
