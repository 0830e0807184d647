/*
 * Checks the parsers against small inputs built in memory. These are the settings parser that
 * writes into a shared context, the destination-list parser, the album-listing parser, the "Key:
 * value" reply reader and the XML attribute helpers. Each input is turned into a UTF-8 byte stream
 * by xml, and the parser reads from that stream. One context is built once for the class and
 * shared by every test, so settings and terms written by one test stay visible to later tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of the XML and reply parsers: settings, targets, album listings, "Key: value" replies. */
public class ParsersTest {
    /**
     * Built once in setUp and written to by several tests, so a test must set any value it later
     * checks rather than rely on the order tests run in.
     */
    static AppContext context;

    /**
     * Runs once before any test; the SMSC property is set first so it is already present when the
     * context is constructed.
     */
    @BeforeClass
    public static void setUp() {
        System.setProperty("wireless.messaging.sms.smsc", "+447700900000");
        context = new AppContext();
    }

    /**
     * Encodes the text as UTF-8 bytes, the form every parser here reads, so non-ASCII test text
     * arrives encoded the same way.
     */
    static InputStream xml(String s) throws Exception {
        return new ByteArrayInputStream(s.getBytes("UTF-8"));
    }

    @Test
    public void configTakesElementTextsAndCountryDefaults() throws Exception {
        // Values unlike the expected results are set first, so the assertions show the parse
        // overwrote them: size 1 becomes 7 * 1024 and roaming forbidden true becomes false.
        context.setMaxFileSize(1);
        context.setRoamingForbidden(true);
        new ConfigParser(context, xml("<c><country id=\"UK\" urlPattern=\"/svc\"><urlPattern>http://h</urlPattern>"
                + "<client>Operator_UGC_JC_1.2</client><version></version><encryptUsername> True </encryptUsername>"
                + "<clientUrlPattern>http://h/app.jad</clientUrlPattern></country></c>"), "test").parse();
        DestinationConfig s = context.getSession();
        assertEquals("http://h/svc/ugc-upload", s.getUploadUrl());
        assertEquals("Operator_UGC_JC_1.2", s.getClientName());
        assertEquals("", s.getClientVersion());
        assertEquals("http://h/app.jad", s.getClientUrl());
        assertTrue(s.isUsernameEncrypted());
        // None of these four values appears in the XML, so socket transport, 7 KB, roaming allowed
        // and a forced upgrade are what the parse sets when the input names none of them.
        assertEquals("socket", s.getTransport());
        assertEquals(7 * 1024, context.getMaxFileSize());
        assertFalse(context.isRoamingForbidden());
        assertTrue(context.isForcedUpgrade());
    }

    @Test
    public void configWithoutUrlPatternFailsAndChangesNothing() throws Exception {
        // A marker: if the failed parse had written any settings, the base URL would no longer
        // read "kept".
        context.getSession().setBaseUrl("kept");
        try {
            // The country element here has no urlPattern attribute, so parse must throw
            // ConfigException; a normal return reaches fail().
            new ConfigParser(context, xml("<c><urlPattern>http://x</urlPattern><country id=\"UK\"/></c>"), "t").parse();
            fail();
        } catch (ConfigException e) {
            assertEquals("kept", context.getSession().getBaseUrl());
        }
    }

    @Test
    public void targetsOfTheChosenLanguageWithTheirFields() throws Exception {
        // Only the targets element whose lang matches "en" is used, so target d is skipped and two
        // targets result. The literal backslash-n in name becomes a real newline in the caption,
        // and authType 2 maps to AUTH_USER_PASSWORD. The children title, visibilities and tags
        // become three fields in document order, and the tc text is trimmed into the context with
        // a fixed terms title.
        MarkRequest r = new TargetParser().parseTargets(xml("<c><tc>  The terms  </tc>"
                + "<targets lang=\"de\"><target id=\"d\" name=\"D\" iconUrlPattern=\"i\" authType=\"0\"/></targets>"
                + "<targets lang=\"en\"><target id=\"p\" name=\"Photos\\nplus\" iconUrlPattern=\"i\" authType=\"2\""
                + " mediaSupported=\"video\"><title label=\"T\"/><visibilities label=\"V\"><visibility id=\"pub\""
                + " label=\"Public\"/><visibility id=\"me\" label=\"Me\"/></visibilities><tags label=\"G\"/></target>"
                + "<target id=\"o\" name=\"Open\" iconUrlPattern=\"i\" authType=\"0\"/></targets></c>"), "en", context);
        assertEquals(2, r.size());
        CommunityEntry p = r.getTarget(0);
        assertEquals("p", p.getId());
        assertEquals("Photos\nplus", p.getCaption());
        assertEquals(CommunityEntry.AUTH_USER_PASSWORD, p.getAuthType());
        assertTrue(p.hasVideo() && !p.hasPhoto());
        FieldList f = p.getMediaList();
        assertEquals(3, f.count());
        assertEquals("tags", f.getItem(2).getTitle());
        // The visibilities field keeps its label as default label and holds one option per
        // visibility child.
        ChoiceItem v = f.findItem("visibilities");
        assertEquals("V", v.getDefaultLabel());
        assertEquals(2, v.getOptions().size());
        // A target with no child elements gets an empty field list rather than none.
        assertEquals(0, r.getTarget(1).getMediaList().count());
        assertEquals("Terms and Conditions", context.getTermsTitle());
        assertEquals("The terms", context.getTermsText());
    }

    @Test
    public void emptyTermsGiveNoTerms() throws Exception {
        // An empty tc placed after the targets leaves the terms text empty, even when an earlier
        // test stored one; the x element inside targets is ignored.
        new TargetParser().parseTargets(xml("<c><targets lang=\"en\"><x>Other text</x></targets><tc></tc></c>"), "en", context);
        assertEquals("", context.getTermsText());
    }

    /**
     * A single target lacking authType makes parseTargets throw instead of skipping that target.
     */
    @Test(expected = TargetParseException.class)
    public void targetWithoutAuthTypeFailsTheWholeParse() throws Exception {
        new TargetParser().parseTargets(xml("<c><targets lang=\"en\"><target id=\"a\" name=\"A\" iconUrlPattern=\"i\"/>"
                + "</targets></c>"), "en", context);
    }

    @Test
    public void albumListingGivesFoldersMediaAndPlaceholders() throws Exception {
        ItemList list = new ItemList();
        // isAlbum TRUE makes a FolderItem whose host is its id and path its name, with the
        // double-escaped &amp;apos; decoded to an apostrophe. image/jpeg gives a GalleryItem with
        // host albumId, name id and path mediaName. video/3gpp gives a MovieMediaItem, and
        // image/jpg, spelt unlike image/jpeg, gives a BlankGalleryItem placeholder.
        new MediaListParser(xml("<media parentId=\"0\">"
                + "<media id=\"A1\" albumId=\"0\" isAlbum=\"TRUE\" name=\"Tom&amp;apos;s\" mimeType=\"\"/>"
                + "<media id=\"M1\" albumId=\"0\" mimeType=\"image/jpeg\" mediaName=\"x.jpg\"/>"
                + "<media id=\"M2\" albumId=\"0\" mimeType=\"video/3gpp\" mediaName=\"v.3gp\"/>"
                + "<media id=\"M3\" albumId=\"0\" mimeType=\"image/jpg\" mediaName=\"g.jpg\"/></media>"), list).parse(null);
        assertEquals(4, list.getCount());
        GalleryItem folder = (GalleryItem) list.getItem(0);
        assertTrue(folder instanceof FolderItem);
        assertEquals("A1", folder.getHost());
        assertEquals("Tom's", folder.getPath());
        GalleryItem photo = (GalleryItem) list.getItem(1);
        // Comparing the exact class rules out subclasses such as FolderItem.
        assertSame(GalleryItem.class, photo.getClass());
        assertEquals("0:M1:x.jpg", photo.getHost() + ":" + photo.getName() + ":" + photo.getPath());
        assertSame(MovieMediaItem.class, list.getItem(2).getClass());
        assertSame(BlankGalleryItem.class, list.getItem(3).getClass());
    }

    @Test(expected = RuntimeException.class)
    public void badRequestReplyFails() throws Exception {
        // An error document in place of a listing makes parse throw.
        new MediaListParser(xml("<error>Bad Request</error>"), new ItemList()).parse(null);
    }

    @Test
    public void replyValuesAreTheTokensAfterTheirKeys() {
        // Keys are matched including their colon, and the value is the next whitespace-separated
        // token. So the tab after "Id:" and a key in mid-line ("Success:" after 77) both work.
        ResponseParser p = new ResponseParser("Upload: 5\nId:\t77 Success: 1\n");
        assertEquals("5", p.getValue("Upload:"));
        assertEquals(77, p.getIntValue("Id:", -1));
        assertEquals(1, p.getIntValue("Success:", -1));
        // A key that is absent gives false from hasValue and null from getValue.
        assertFalse(p.hasValue("Auth:"));
        assertNull(p.getValue("Auth:"));
        // A value that is not a number gives the supplied default, -1.
        assertEquals(-1, new ResponseParser("Upload: x").getIntValue("Upload:", -1));
    }

    @Test
    public void attributeRules() throws Exception {
        XmlParser p = new XmlParser();
        // getAttribute turns a backslash-n into a newline, while getAttributeOrDefault returns the
        // raw text. The int and boolean readers fall back to their default when a value is missing
        // or does not parse. " TRUE " counts as true despite its spaces and capitals, and "yes"
        // counts as false.
        XmlUtil.setInput(p, xml("<a n=\"x\\ny\" i=\"12\" j=\"z\" b=\" TRUE \" f=\"yes\"/>"));
        // 2 is the start-tag event; attributes are read while the parser stands on it.
        assertEquals(2, XmlUtil.nextEvent(p));
        assertEquals("x\ny", XmlUtil.getAttribute(p, "n"));
        assertEquals("x\\ny", XmlUtil.getAttributeOrDefault(p, "n", ""));
        assertEquals("d", XmlUtil.getAttributeOrDefault(p, "none", "d"));
        assertEquals(12, XmlUtil.getIntAttribute(p, "i", 7));
        assertEquals(7, XmlUtil.getIntAttribute(p, "j", 7));
        assertTrue(XmlUtil.getBooleanAttributeOrDefault(p, "b", false));
        assertFalse(XmlUtil.getBooleanAttributeOrDefault(p, "f", true));
        assertTrue(XmlUtil.getBooleanAttributeOrDefault(p, "none", true));
        try {
            // Unlike the readers with a default, getAttribute throws for a missing attribute, and
            // its message names that attribute.
            XmlUtil.getAttribute(p, "none");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().indexOf("none") != -1);
        }
    }
}
