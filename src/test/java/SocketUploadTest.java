/*
 * Writes 30000 seeded random bytes as clip.mp4 and starts the phone for US with the arguments
 * "--lose" and "15000". It then quick-uploads the focused clip to Open Gallery with the title
 * "Socket". Finally it checks that the service stored that title and exactly those bytes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job: quick upload over the raw socket (country US, uploadType socket), resumed after a lost chunk. */
public class SocketUploadTest {
    static byte[] clip = new byte[30000];

    @BeforeClass
    public static void start() throws Exception {
        Phone.files.mkdirs();
        // The fixed seed gives the same clip on every run, so a failing comparison repeats.
        new Random(9).nextBytes(clip);
        Files.write(new File(Phone.files, "clip.mp4").toPath(), clip);
        Phone.start("US", null, new String[] {"--lose", "15000"});
        Phone.launch();
        Phone.home();
    }

    @Test
    public void uploadOverSocketResumes() throws Exception {
        UploadTest.quickUpload();
        // Nothing is marked, so Upload takes the focused clip.
        Phone.press(Translations.getString("localmedia.uploadcommand"));
        UploadTest.chooseAndOk("Open Gallery");
        UploadMetadataScreen form = (UploadMetadataScreen) Phone.waitFor(UploadMetadataScreen.class);
        Phone.type((TextInput) form.metadataEditors.elementAt(0), "Socket");
        Phone.press(Translations.getString("uploadmetadata.upload"));
        // The record must exist before stored and bytes read it, because stored returns null until
        // then.
        UploadTest.waitStored("open", "clip.mp4");
        assertEquals("Socket", UploadTest.stored("open", "clip.mp4").getProperty("title"));
        assertArrayEquals(clip, UploadTest.bytes("open", UploadTest.stored("open", "clip.mp4")));
    }
}
