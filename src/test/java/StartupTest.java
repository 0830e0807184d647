import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job: start-up on a first start shows the terms; accepting them is remembered and leads to the communities. */
public class StartupTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start("UK", null);
        Phone.launch();
    }

    @Test
    public void firstStartShowsTermsThenCommunities() throws Exception {
        TermsScreen terms = (TermsScreen) Phone.waitFor(TermsScreen.class);
        // Reject, an exit command, takes the right soft key, not the menu.
        assertEquals(Translations.getString("tc.reject"), Phone.rightSoftKey(terms).getLabel());
        // Accepting the terms stores "true" as the first record of "firstTime1", which marks later
        // starts as not the first.
        Phone.press(Translations.getString("tc.accept"));
        Phone.waitFor(CommunitiesScreen.class);
        assertEquals("true", new String(Cache.readFirstRecord(Cache.openRecordStore("firstTime1"))));
    }
}
