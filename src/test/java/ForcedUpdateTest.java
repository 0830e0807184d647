/*
 * Launches with a config whose version is raised to 2.0 and whose forcedUpgrade is set true, so
 * the update prompt shows; cancelling that prompt must end the MIDlet.
 */
import org.junit.BeforeClass;
import org.junit.Test;

/** Job: a forced upgrade; cancelling the update prompt ends the MIDlet. */
public class ForcedUpdateTest {
    @BeforeClass
    public static void start() throws Exception {
        String config = Phone.config("UK", "Operator_UGC_JC_1.0", "Operator_UGC_JC_2.0", "forcedUpgrade=\"false\"", "forcedUpgrade=\"true\"");
        Phone.start("UK", null, new String[] {"--config", config});
        // Storing firstTime1 as true makes this a later start.
        Cache.put("firstTime1", "true");
        Phone.launch();
    }

    @Test
    public void cancelExits() throws Exception {
        Phone.waitFor(UpdatePromptScreen.class);
        Phone.press(Translations.getString("addcommunity.cancel"));
        Phone.waitForEnd();
    }
}
