/*
 * Starts the phone with a service config that names a newer client and served terms, and collects
 * every emulator message text in requests. The test then accepts the terms and cancels the update
 * prompt. After that it opens the update again from Settings and accepts it. Accepting must end
 * the MIDlet, leave a message that contains the app.jad address, and delete the
 * lastKnownGoodDestinationConfig record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** Jobs: the service names a newer client; the terms come from the service; the update prompt and its download. */
public class UpdateTest {
    /**
     * Filled by the message listener below, one message text per line; the last assertion searches
     * it for the download address.
     */
    static StringBuffer requests = new StringBuffer();

    @BeforeClass
    public static void start() throws Exception {
        String config = Phone.config("UK", "Operator_UGC_JC_1.0", "Operator_UGC_JC_1.1", "Standard data charges apply.</tc>", "Served terms.</tc>");
        Phone.start("UK", null, new String[] {"--config", config});
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                requests.append(text).append('\n');
            }
        });
        Phone.launch();
    }

    @Test
    public void termsThenUpdatePromptCancelThenUpdateFromSettingsDownloads() throws Exception {
        Phone.waitFor(TermsScreen.class);
        // The shown terms end with "Served terms.", the text given in the config.
        assertTrue(Phone.text(), Phone.text().endsWith("Terms and Conditions\nYour uploads are sent to the communities you choose. Served terms.\n"));
        Phone.press(Translations.getString("tc.accept"));
        Phone.waitFor(UpdatePromptScreen.class);
        assertEquals(Translations.getString("clientupdate.message") + "\n", Phone.text());
        Phone.press(Translations.getString("addcommunity.cancel"));
        // Cancelling the prompt leads to a message form that must be confirmed before the
        // communities list comes back.
        Phone.waitFor(MessageForm.class);
        Phone.press(Translations.getString("polish.command.ok"));
        Phone.waitFor(CommunitiesScreen.class);
        Phone.press(Translations.getString("localmedia.settingscommand"));
        Phone.focus(((SettingsScreen) Phone.waitFor(SettingsScreen.class)).updatesItem);
        Phone.press(Translations.getString("settings.select"));
        Phone.waitFor(UpdatePromptScreen.class);
        // The store exists at this point and must be gone once the update is accepted.
        assertTrue(Cache.storeExists("lastKnownGoodDestinationConfig"));
        Phone.press(Translations.getString("clientupdate.yes"));
        Phone.waitForEnd();
        assertTrue(requests.toString(), requests.toString().indexOf("http://localhost/app.jad") >= 0);
        assertFalse(Cache.storeExists("lastKnownGoodDestinationConfig"));
    }
}
