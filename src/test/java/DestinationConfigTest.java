/*
 * Checks DestinationConfig's static helpers and paging directly, without starting the phone. It
 * covers the country taken from the SMS centre number, the system property or carrier headers, the
 * locale fallback and URL joining. It also covers paging three destinations a page with offset
 * moves, and which file names the current destination accepts. withDestinations builds configs
 * with plain entries that the paging and media tests count on by id. The country test sets and
 * clears the system property and HttpUtils.useTestHeaders itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** DestinationConfig: country and language detection, service URLs, paging, and what a destination takes. */
public class DestinationConfigTest {

    /**
     * Builds a config whose destination list holds n entries with ids d0 to d(n-1) and names D0 to
     * D(n-1), in that order, so page contents can be checked by id.
     */
    static DestinationConfig withDestinations(int n) {
        DestinationConfig c = new DestinationConfig();
        for (int i = 0; i < n; i++) {
            c.destinationList.addTarget(new CommunityEntry("d" + i, "D" + i, ""));
        }
        return c;
    }

    @Test
    public void countryComesFromTheSmsCentre() {
        // Prefixes written with + or with 00 map to the same country, while an unknown prefix such
        // as +1 and a null number both fall back to UK.
        assertEquals("FR", DestinationConfig.countryFromSmsc("+33612345678"));
        assertEquals("DE", DestinationConfig.countryFromSmsc("0049171"));
        assertEquals("IT", DestinationConfig.countryFromSmsc("+39"));
        assertEquals("ES", DestinationConfig.countryFromSmsc("0034"));
        assertEquals("UK", DestinationConfig.countryFromSmsc("+1555"));
        assertEquals("UK", DestinationConfig.countryFromSmsc(null));
        // detectCountry reads the SMS centre from this system property, and once it is cleared the
        // UK default comes back.
        System.setProperty("wireless.messaging.sms.smsc", "+4917");
        assertEquals("DE", DestinationConfig.detectCountry());
        System.clearProperty("wireless.messaging.sms.smsc");
        assertEquals("UK", DestinationConfig.detectCountry());
        // With test headers on, a carrier header of US is taken as the country, but a header of DE
        // still gives UK while no SMS centre is set.
        HttpUtils.useTestHeaders = true;
        CarrierHeaders.country = "US";
        assertEquals("US", DestinationConfig.detectCountry());
        CarrierHeaders.country = "DE";
        assertEquals("UK", DestinationConfig.detectCountry());
        HttpUtils.useTestHeaders = false;
    }

    @Test
    public void localeFallsBackToTheFirstLanguage() {
        // Only the language before the hyphen counts, so de-AT gives de, and a language with no
        // translation, such as pt, falls back to en.
        System.setProperty("microedition.locale", "de-AT");
        assertEquals("de", DestinationConfig.getDefaultLocale());
        System.setProperty("microedition.locale", "fr");
        assertEquals("fr", DestinationConfig.getDefaultLocale());
        System.setProperty("microedition.locale", "pt-BR");
        assertEquals("en", DestinationConfig.getDefaultLocale());
    }

    @Test
    public void pathsAreJoinedWithOneSlash() {
        // joinPath trims the spaces and leaves exactly one slash between the parts, whether both
        // sides bring a slash or neither does.
        assertEquals("http://h/svc", DestinationConfig.joinPath(" http://h/ ", "/svc"));
        assertEquals("http://h/svc", DestinationConfig.joinPath("http://h", "svc"));
        DestinationConfig c = new DestinationConfig();
        c.setBaseUrl("http://h/");
        c.setServicePath("/ugc");
        // The auth URL is the base, the service path and a fixed ugc-destination-auth segment,
        // each joined with one slash.
        assertEquals("http://h/ugc/ugc-destination-auth", c.getDestinationAuthUrl());
    }

    @Test
    public void threeDestinationsAPageAndTheBounds() {
        // Seven destinations at three a page: pages 0 and 1 hold three each, and page 2 holds only
        // d6, the seventh.
        DestinationConfig seven = withDestinations(7);
        assertEquals(3, seven.getPageSize(1));
        assertEquals(1, seven.getPageSize(2));
        assertEquals("d6", ((CommunityEntry) seven.getPage(2).elementAt(0)).getId());
        assertFalse(seven.isLastPage(1));
        assertTrue(seven.isLastPage(2));
        // With six destinations page 1 is already the last, and with none page 0 is.
        DestinationConfig six = withDestinations(6);
        assertTrue(six.isLastPage(1));
        assertEquals(3, six.getPageSize(1));
        assertTrue(withDestinations(0).isLastPage(0));

        // From the start one advance gives offset 2 and a second advance is refused; one retreat
        // returns to the start and a further retreat is refused. With four destinations even the
        // first advance is refused.
        assertTrue(seven.advancePage());
        assertEquals(2, seven.getOffset());
        assertFalse(seven.advancePage());
        assertTrue(seven.retreatPage());
        assertFalse(seven.retreatPage());
        assertTrue(seven.isAtStart());
        assertFalse(withDestinations(4).advancePage());
    }

    @Test
    public void mediaIsAcceptedOnlyWhenTheDestinationTakesIt() {
        // Making photos the current destination makes it the default and clears the published flag
        // that destination 1 had.
        DestinationConfig c = withDestinations(2);
        c.getDestination(1).setPublished(true);
        CommunityEntry photos = new CommunityEntry("p", "P", "");
        photos.setMediaSupported("photo");
        c.setCurrentDestination(photos);
        assertSame(photos, c.getDefaultDestination());
        assertFalse(c.getDestination(1).isPublished());
        // Acceptance follows the current destination's media type: photo takes .jpg in any case
        // with trailing spaces ignored, but not .jpeg or .3gp; video takes .mp4 in any case and
        // refuses .jpg.
        assertTrue(c.accepts("file:///root1/A.JPG "));
        assertFalse(c.accepts("file:///root1/a.jpeg"));
        assertFalse(c.accepts("file:///root1/v.3gp"));
        photos.setMediaSupported("video");
        assertTrue(c.accepts("file:///root1/v.MP4"));
        assertFalse(c.accepts("file:///root1/a.jpg"));
    }
}
