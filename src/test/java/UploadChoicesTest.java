import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job: choosing the target communities of a quick upload, with its branches: none chosen, some marked media
 * unsupported; a choice of an earlier pass does not count. The service's settings make Blog take photos only.
 */
public class UploadChoicesTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.files.mkdirs();
        Phone.photo("p0.jpg", 0x336699);
        Files.write(new File(Phone.files, "clip.3gp").toPath(), new byte[5000]);
        // Blog, the second one, takes photos only.
        String config = Phone.config("UK", "authType=\"4\" authLabel=\"Username\" mediaSupported=\"photo,video\"",
                "authType=\"4\" authLabel=\"Username\" mediaSupported=\"photo\"");
        Phone.start("UK", null, new String[] {"--config", config});
        Phone.launch();
        Phone.home();
    }

    /**
     * Number of communities offered for the current marks.
     */
    static int listed() {
        return ((CommunityUploadScreen) Phone.current()).communityChoices.size();
    }

    @Test
    public void noneChosenSomeUnsupportedAndEarlierChoiceCleared() throws Exception {
        LocalMediaScreen grid = UploadTest.quickUpload();
        Phone.press(Translations.getString("localmedia.markallcommand"));
        Phone.press(Translations.getString("localmedia.uploadcommand"));
        Phone.waitFor(CommunityUploadScreen.class);
        // With the photo and the clip both marked, all four are offered.
        assertEquals(4, listed());
        // OK with nothing chosen brings up the alert, not the form.
        UploadTest.chooseAndOk(null);
        Phone.waitFor(SelectCommunitiesAlertScreen.class);
        Phone.press(Translations.getString("polish.command.ok"));

        // Blog takes the photo but not the clip: after yes, only the photo is left to describe.
        UploadTest.chooseAndOk("Blog");
        Phone.waitFor(SomeMarkedUnsupportedScreen.class);
        Phone.press(Translations.getString("exitscreen.yes"));
        Phone.waitFor(UploadMetadataScreen.class);
        // After yes, the batch holds only the photo.
        assertEquals(1, Phone.midlet().appContext.getCurrentTask().size());
        assertEquals("p0.jpg", Phone.midlet().appContext.getCurrentTask().get(0).getMedia().getFileName());
        Phone.press(Translations.getString("uploadmetadata.cancel"));

        // Only the clip is marked now, and Blog (chosen before, not listed now) counts no more.
        grid = (LocalMediaScreen) Phone.waitFor(LocalMediaScreen.class);
        // Moves the focus to p0.jpg; FIRE then unmarks it, leaving only the clip marked.
        while (!((FileItemView) grid.grid.getSelectedItem()).getItem().getFileName().equals("p0.jpg")) {
            Phone.key(Canvas.RIGHT);
        }
        Phone.key(Canvas.FIRE);
        Phone.press(Translations.getString("localmedia.uploadcommand"));
        Phone.waitFor(CommunityUploadScreen.class);
        // Blog does not take clips, so it is no longer offered.
        assertEquals(3, listed());
        UploadTest.chooseAndOk(null);
        Phone.waitFor(SelectCommunitiesAlertScreen.class);
        Phone.press(Translations.getString("polish.command.ok"));
        UploadTest.chooseAndOk("Clips");
        Phone.waitFor(UploadMetadataScreen.class);
        // Only Clips is chosen. Blog, chosen in the first pass, is not carried over.
        assertEquals(1, Phone.midlet().appContext.getSession().getFilteredDestinations().size());
        assertEquals("clips", Phone.midlet().appContext.getSession().getDefaultDestination().getId());

        // Clips is still ticked on the next pass; with Open Gallery ticked too, both are chosen.
        Phone.press(Translations.getString("uploadmetadata.cancel"));
        Phone.waitFor(LocalMediaScreen.class);
        Phone.press(Translations.getString("localmedia.uploadcommand"));
        UploadTest.chooseAndOk("Open Gallery");
        Phone.waitFor(UploadMetadataScreen.class);
        // Clips stays ticked from the last pass, so adding Open Gallery gives two.
        assertEquals(2, Phone.midlet().appContext.getSession().getFilteredDestinations().size());
    }
}
