import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs: cancel uploads, and logout (asks first while uploads are pending, else logs out at once), in the
 * community Blog (username-only login), whose grid shows the item uploading there. The service's --lose
 * holds each clip's upload half-way for ten seconds.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CancelLogoutTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.files.mkdirs();
        Phone.photo("p0.jpg", 0x336699);
        Files.write(new File(Phone.files, "a.3gp").toPath(), new byte[30000]);
        Files.write(new File(Phone.files, "b.3gp").toPath(), new byte[30000]);
        Phone.start("UK", null, new String[] {"--lose", "15000"});
        Phone.launch();
        Phone.home();
    }

    static TaskQueue queue() {
        return Phone.midlet().appContext.getTaskQueue();
    }

    static CommunityEntry blog() {
        return Phone.midlet().appContext.getSession().findDestination("blog");
    }

    /** Uploads this file from Blog's grid (logging in as bob when asked) and waits until it is under way. */
    static FileItemView upload(String fileName) throws Exception {
        LocalMediaScreen grid = (LocalMediaScreen) Phone.waitFor(LocalMediaScreen.class);
        for (int i = 0; i < 3 && !((FileItemView) grid.grid.getSelectedItem()).getItem().getFileName().equals(fileName); i++) {
            Phone.key(Canvas.RIGHT);
        }
        Phone.press(Translations.getString("localmedia.upload"));
        Phone.waitFor(UploadMetadataScreen.class);
        Phone.press(Translations.getString("uploadmetadata.upload"));
        if (!blog().isReady()) {
            LoginScreen2 login = (LoginScreen2) Phone.waitFor(LoginScreen2.class);
            TextInput name = null;
            for (int i = 0; name == null; i++) {
                name = login.contentPanel.getItem(i) instanceof TextInput ? (TextInput) login.contentPanel.getItem(i) : null;
            }
            Phone.type(name, "bob");
            Phone.press(Translations.getString("uploadmetadata.login"));
        }
        grid = (LocalMediaScreen) Phone.waitFor(LocalMediaScreen.class);
        FileItemView view = UploadTest.view(grid.grid, fileName);
        for (int i = 0; i < 100 && view.getItem().getProgress() == 0; i++) {
            Thread.sleep(100);
        }
        return view;
    }

    static void waitIdle() throws Exception {
        for (int i = 0; i < 300 && queue().hasPendingWork(); i++) {
            Thread.sleep(100);
        }
        assertFalse(queue().hasPendingWork());
    }

    @Test
    public void a_cancelUpload() throws Exception {
        Phone.openCommunity("blog");
        FileItemView a = upload("a.3gp");
        assertTrue(a.isUploading());
        Phone.press(Translations.getString("localmedia.cancel"));
        assertFalse(a.isUploading());
        waitIdle();
        assertNull(UploadTest.stored("blog", "a.3gp"));
    }

    @Test
    public void b_logoutWithPendingUploadAsksFirst() throws Exception {
        // Home unmarks everything (the cancelled clip stayed marked).
        Phone.press(Translations.getString("localmedia.home"));
        Phone.openCommunity("blog");
        FileItemView b = upload("b.3gp");
        assertTrue(b.isUploading());
        Phone.press("Log-out");
        Phone.waitFor(MessageForm.class);
        Phone.press(Translations.getString("exitscreen.yes"));
        Phone.waitFor(CommunitiesScreen.class);
        assertFalse(blog().isReady());
        assertEquals("", blog().getUsername());
        assertEquals("", blog().getPassword());
        assertTrue(queue().pending.isEmpty());
        assertFalse(b.isUploading());
        waitIdle();
        assertNull(UploadTest.stored("blog", "b.3gp"));
    }

    @Test
    public void c_logoutWithoutPendingUploadsIsDirect() throws Exception {
        Phone.openCommunity("blog");
        Phone.press(Translations.getString("localmedia.home"));
        Phone.openCommunity("blog");
        upload("p0.jpg");
        UploadTest.waitStored("blog", "p0.jpg");
        waitIdle();
        assertTrue(blog().isReady());
        Phone.press("Log-out");
        Phone.waitFor(CommunitiesScreen.class);
        assertFalse(blog().isReady());
    }
}
