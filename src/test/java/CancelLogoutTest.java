import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs: cancel uploads, and logout (asks first while uploads are pending, else logs out at once), in the
 * community Photos (username and password), whose grid shows the item uploading there. The service's --lose
 * holds each clip's upload half-way for ten seconds.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CancelLogoutTest {
    /**
     * The jobs share one phone and run in name order, so each starts where the previous one left
     * off.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.files.mkdirs();
        Phone.photo("p0.jpg", 0x336699);
        // Four clips of 30000 zero bytes; the upload of each clip is held by --lose.
        Files.write(new File(Phone.files, "a.3gp").toPath(), new byte[30000]);
        Files.write(new File(Phone.files, "b.3gp").toPath(), new byte[30000]);
        Files.write(new File(Phone.files, "c.3gp").toPath(), new byte[30000]);
        Files.write(new File(Phone.files, "d.3gp").toPath(), new byte[30000]);
        Phone.start("UK", null, new String[] {"--lose", "15000"});
        Phone.launch();
        Phone.home();
    }

    static TaskQueue queue() {
        return Phone.midlet().appContext.getTaskQueue();
    }

    static CommunityEntry photos() {
        return Phone.midlet().appContext.getSession().findDestination("photos");
    }

    /**
     * Marks these files in Photos' grid, uploads them (the login form first when logged out: alice) and waits
     * until one is under way.
     */
    static CommunityLocalMediaScreen upload(String... fileNames) throws Exception {
        CommunityLocalMediaScreen grid = (CommunityLocalMediaScreen) Phone.waitFor(CommunityLocalMediaScreen.class);
        for (int f = 0; f < fileNames.length; f++) {
            LocalMediaTest.focusOn(fileNames[f]);
            Phone.press(Translations.getString("mediaitem.mark"));
        }
        Phone.press(Translations.getString("localmedia.upload"));
        Phone.waitFor(UploadMetadataScreen.class);
        Phone.press(Translations.getString(fileNames.length > 1 ? "uploadmetadata.uploadall" : "uploadmetadata.upload"));
        if (!photos().isReady()) {
            // Waits up to 5 s (100 × 50 ms) for the metadata screen to give way.
            for (int i = 0; i < 100 && Phone.current() instanceof UploadMetadataScreen; i++) {
                Thread.sleep(50);
            }
            // Logged out, the login form comes first, before any check with the service.
            assertEquals(LoginFormScreen.class, Phone.current().getClass());
            LoginFormScreen login = (LoginFormScreen) Phone.current();
            Phone.type(login.usernameField, "alice");
            Phone.type(login.passwordField, "secret");
            Phone.press(Translations.getString("uploadmetadata.login"));
        }
        grid = (CommunityLocalMediaScreen) Phone.waitFor(CommunityLocalMediaScreen.class);
        // A batch still stopping may hold the queue for ten seconds first.
        for (int i = 0; i < 250 && (queue().currentTask.size() == 0 || queue().currentTask.get(0).getMedia().getProgress() == 0); i++) {
            Thread.sleep(100);
        }
        return grid;
    }

    static void waitIdle() throws Exception {
        // Up to 30 s (300 × 100 ms); the assertion after the loop turns a timeout into a failure.
        for (int i = 0; i < 300 && queue().hasPendingWork(); i++) {
            Thread.sleep(100);
        }
        assertFalse(queue().hasPendingWork());
    }

    @Test
    public void a_cancelUploadStopsTheWholeBatch() throws Exception {
        Phone.openCommunity("photos");
        CommunityLocalMediaScreen grid = upload("a.3gp", "b.3gp");
        assertTrue(UploadTest.view(grid.grid, "a.3gp").isUploading());
        // Cancel lands while the first clip is held half-way.
        Phone.press(Translations.getString("localmedia.cancel"));
        assertFalse(UploadTest.view(grid.grid, "a.3gp").isUploading());
        assertFalse(UploadTest.view(grid.grid, "b.3gp").isUploading());
        // Waiting for idle first means a late store would still show up below.
        waitIdle();
        assertNull(UploadTest.stored("photos", "a.3gp"));
        assertNull(UploadTest.stored("photos", "b.3gp"));
        assertEquals(CommunityLocalMediaScreen.class, Phone.current().getClass());
    }

    @Test
    public void b_logoutWithPendingUploadAsksFirst() throws Exception {
        // Home unmarks everything (the cancelled clips stayed marked).
        Phone.press(Translations.getString("localmedia.home"));
        Phone.openCommunity("photos");
        CommunityLocalMediaScreen grid = upload("c.3gp", "d.3gp");
        // The logout command is found by its literal label.
        Phone.press("Log-out");
        Phone.waitFor(MessageForm.class);
        Phone.press(Translations.getString("exitscreen.yes"));
        Phone.waitFor(CommunitiesScreen.class);
        assertFalse(photos().isReady());
        assertEquals("", photos().getUsername());
        assertEquals("", photos().getPassword());
        // Confirming the logout empties the pending queue at once, before the wait for idle.
        assertTrue(queue().pending.isEmpty());
        assertFalse(UploadTest.view(grid.grid, "d.3gp").isUploading());
        waitIdle();
        assertNull(UploadTest.stored("photos", "c.3gp"));
        assertNull(UploadTest.stored("photos", "d.3gp"));
        // No upload went on with the cleared login, so no login form came up.
        assertEquals(CommunitiesScreen.class, Phone.current().getClass());
    }

    @Test
    public void c_logoutWithoutPendingUploadsIsDirect() throws Exception {
        Phone.openCommunity("photos");
        // Going home and back unmarks the clips left marked by the logout, so only p0.jpg is
        // uploaded.
        Phone.press(Translations.getString("localmedia.home"));
        Phone.openCommunity("photos");
        // A photo, not a clip, so its upload is not held and it gets stored.
        upload("p0.jpg");
        UploadTest.waitStored("photos", "p0.jpg");
        waitIdle();
        // A finished upload leaves the login in place.
        assertTrue(photos().isReady());
        Phone.press("Log-out");
        Phone.waitFor(CommunitiesScreen.class);
        assertFalse(photos().isReady());
        // The next upload asks for the login first, and then stores every file.
        Phone.openCommunity("photos");
        upload("a.3gp", "b.3gp");
        UploadTest.waitStored("photos", "a.3gp");
        UploadTest.waitStored("photos", "b.3gp");
    }
}
