import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job: start-up while the service does not answer: the loading bar moves, and cancel exits, leaving nothing running. */
public class LoadingTest {
    @BeforeClass
    public static void start() throws Exception {
        // The service listens elsewhere, so the settings' address (port 80) refuses and loading retries.
        Phone.start("UK", null, new String[] {"--port", "81"});
        Phone.launch();
    }

    @Test
    public void barMovesThenCancelExits() throws Exception {
        LoadingScreen loading = (LoadingScreen) Phone.waitFor(LoadingScreen.class);
        assertTrue(Phone.text().indexOf(Translations.getString("loading.loading")) >= 0);
        StartupLoader loader = Phone.midlet().appContext.getStartupLoader();
        int before = loader.getWorkerProgress();
        Thread.sleep(1100);
        // Over about 1.1 s the bar has moved but not reached 100, so loading is still retrying
        // against the refused port.
        assertTrue(before < loader.getWorkerProgress() && loader.getWorkerProgress() < 100);
        Phone.press(Translations.getString("loading.cancel"));
        Phone.waitForEnd();
        // Loading goes on to its end; the ended MIDlet shows no screen after it.
        for (int i = 0; i < 300 && loader.getWorkerProgress() < 100; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(1000);
        // Only the first screen stays in the history: loading that finishes after the exit pushes
        // nothing.
        assertEquals(1, Phone.midlet().screenHistory.size());
    }

    @Test
    public void aGaugeWithoutAMaximumPaintsItsEmptyBar() {
        Image image = Image.createImage(100, 20);
        // No assertion: the test passes when painting a gauge that was never given a maximum
        // throws nothing.
        new ProgressGauge().paint(0, 0, 0, 100, image.getGraphics());
    }
}
