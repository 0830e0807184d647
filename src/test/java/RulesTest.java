/*
 * Unit checks of model and helper rules, run without starting the MIDlet. They cover destination
 * lists and merged fields, which selected media go into upload batches, version comparison,
 * stopping the progress simulator, reading HTTP replies, templates and text splitting, and line
 * wrapping. HTTP is faked with a dynamic proxy over HttpConnection whose body is a scripted
 * InputStream, so tests can check that streams and connections were closed after success and after
 * failure. The wrapping test installs a proxy Device that only supplies a J2SE font manager, so
 * Font works outside the phone.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;

import org.junit.Test;

/** Rules of the model and the helpers: destination lists, upload batches, versions, the progress simulator, reading replies, templates, text wrapping. */
public class RulesTest {

    /**
     * Builds a destination named by its upper-cased id, with one choice field per name. Each
     * default label is "id-field", so a merged list shows which destination a field came from.
     */
    static CommunityEntry target(String id, String media, String[] fields) {
        CommunityEntry e = new CommunityEntry(id, id.toUpperCase(), "");
        e.setMediaSupported(media);
        for (int i = 0; i < fields.length; i++) {
            ChoiceItem field = new ChoiceItem(fields[i]);
            field.setDefaultLabel(id + "-" + fields[i]);
            e.getMediaList().addItem(field);
        }
        return e;
    }

    @Test
    public void destinationListQueriesAndMergedFields() {
        MarkRequest r = new MarkRequest();
        CommunityEntry p = target("p", "photo", new String[] {"title", "tags"});
        r.addTarget(p);
        r.addTarget(target("v", "video", new String[] {"title", "description"}));
        // p is published and v only marked ready; with that, each filter below yields the single
        // destination p.
        p.setPublished(true);
        r.getTarget(1).setReady(true);
        // An index past the end yields an EmptyTarget object rather than null or an exception.
        assertTrue(r.getTarget(2) instanceof EmptyTarget);
        assertEquals("p", r.filterEnabled().getTarget(0).getId());
        assertEquals(1, r.filterEnabled().size());
        assertEquals(1, r.filterDisabled().size());
        assertEquals("p", r.filterDisabled().getTarget(0).getId());
        // Merging p's title and tags with v's title and description gives three fields. The shared
        // title keeps the first destination's label p-title, and new fields follow in order. A
        // merged field is a copy, not the destination's own object.
        FieldList f = r.combineActions();
        assertEquals(3, f.count());
        assertEquals("p-title", f.findItem("title").getDefaultLabel());
        assertEquals("description", f.getItem(2).getTitle());
        assertNotSame(p.getMediaList().getItem(0), f.getItem(0));
    }

    @Test
    public void batchesHoldTheSelectedMediaTheTargetsTake() {
        LocalImageLoader loader = new LocalImageLoader(null, null, null);
        ValueStore store = new ValueStore(loader);
        MediaItem photo = new MediaItem("file:///root1/a.jpg", null);
        MediaItem movie = new MovieItem("file:///root1/b.3gp", null);
        // The loader's item list is filled directly: a.jpg and the movie b.3gp are selected, c.jpg
        // is not.
        loader.getItems().addElement(photo);
        loader.getItems().addElement(movie);
        loader.getItems().addElement(new MediaItem("file:///root1/c.jpg", null));
        photo.setSelected(true);
        movie.setSelected(true);
        MarkRequest photosOnly = new MarkRequest();
        photosOnly.addTarget(target("p", "photo", new String[] {"title"}));
        MarkRequest videosOnly = new MarkRequest();
        videosOnly.addTarget(target("v", "video", new String[0]));

        // An empty request allows upload. With photo and movie selected, the photos-only request
        // refuses canUpload because the movie cannot go there, yet passes canUploadAny since the
        // photo fits. After the movie is unselected, canUpload passes and no selected item suits
        // videos-only.
        assertTrue(store.canUpload(new MarkRequest()));
        assertFalse(store.canUpload(photosOnly));
        assertTrue(store.canUploadAny(photosOnly));
        movie.setSelected(false);
        assertTrue(store.canUpload(photosOnly));
        assertFalse(store.canUploadAny(videosOnly));
        movie.setSelected(true);

        // With true the batch holds one entry, the photo, whose metadata is a copy of the
        // destination's fields; with false it holds 2 entries.
        UploadBatch batch = store.buildCollection(photosOnly, true);
        assertEquals(1, batch.size());
        assertEquals(photo, batch.get(0).getMedia());
        assertEquals("title", batch.get(0).getMetadata().getItem(0).getTitle());
        assertNotSame(photosOnly.getTarget(0).getMediaList().getItem(0), batch.get(0).getMetadata().getItem(0));
        assertEquals(2, store.buildCollection(photosOnly, false).size());
        // saveMedia records destination p on the photo, as isMarkedFor then shows.
        batch.get(0).saveMedia();
        assertTrue(photo.isMarkedFor("p"));
    }

    @Test
    public void aVersionIsNewerByMajorThenMinor() {
        // Version parts compare as numbers, not text, so 2.10 is newer than 2.9. Equal versions
        // are not newer, and "1.0.1" is not counted newer than "0.9". isUpdateAvailable compares
        // the given version with the one ending the client name, here 1.3.
        assertTrue(VersionChecker.isNewerVersion("2.10", "2.9"));
        assertTrue(VersionChecker.isNewerVersion("3.0", "2.9"));
        assertFalse(VersionChecker.isNewerVersion("2.9", "2.10"));
        assertFalse(VersionChecker.isNewerVersion("1.1", "1.1"));
        assertFalse(VersionChecker.isNewerVersion("1.0.1", "0.9"));
        DestinationConfig c = new DestinationConfig();
        c.setClientName("Operator_UGC_JC_1.3");
        assertTrue(new VersionChecker(c).isUpdateAvailable("1.2"));
        assertFalse(new VersionChecker(c).isUpdateAvailable("1.3"));
    }

    @Test
    public void anInterruptStopsTheProgressSimulator() throws Exception {
        // The simulator thread is interrupted right after it starts and must have ended within 2
        // seconds.
        Thread t = new Thread(new ProgressSimulator());
        t.start();
        t.interrupt();
        t.join(2000);
        assertFalse(t.isAlive());
    }

    /** A body of n bytes 'a' that then ends, or fails when fail is set; it notes being closed. */
    static class Body extends InputStream {
        /**
         * Reads left to answer with 'a' before the stream ends or fails.
         */
        int n;
        boolean fail;
        boolean closed;

        Body(int n, boolean fail) {
            this.n = n;
            this.fail = fail;
        }

        /**
         * Only read() is overridden, so InputStream's defaults serve bulk reads and available(),
         * which therefore reports 0.
         */
        public int read() throws IOException {
            if (n-- > 0) {
                return 'a';
            }
            if (fail) {
                throw new IOException("reset");
            }
            return -1;
        }

        public void close() {
            closed = true;
        }
    }

    /** A connection that answers with the body (a null body: the response code fails); it notes being closed. */
    static class Reply implements InvocationHandler {
        /**
         * The value getLength reports; -1 means an unknown length, as HttpConnection defines it.
         */
        long length;
        InputStream body;
        boolean closed;
        /**
         * Created in the field initializer with this object as handler, so every call on the
         * connection lands in invoke.
         */
        HttpConnection connection = (HttpConnection) Proxy.newProxyInstance(RulesTest.class.getClassLoader(),
                new Class[] {HttpConnection.class}, this);

        Reply(long length, InputStream body) {
            this.length = length;
            this.body = body;
        }

        /**
         * getLength and getResponseCode are answered before the close check, openInputStream
         * returns the body and any other method returns null. Once close has been called, closed
         * stays true.
         */
        public Object invoke(Object proxy, Method m, Object[] args) throws IOException {
            if (m.getName().equals("getLength")) {
                return new Long(length);
            }
            if (m.getName().equals("getResponseCode")) {
                if (body == null) {
                    throw new IOException("timeout");
                }
                return new Integer(200);
            }
            closed |= m.getName().equals("close");
            return m.getName().equals("openInputStream") ? body : null;
        }

        /**
         * Each openConnection returns this same proxy whatever the URL, so a test can read closed
         * after the code under test is done.
         */
        ConnectionFactory factory() {
            return new ConnectionFactory() {
                public Connection openConnection(String url) {
                    return connection;
                }
            };
        }
    }

    static HttpConnection reply(long length, Body body) {
        return new Reply(length, body).connection;
    }

    @Test
    public void repliesAreReadWholeOrFailAndTheirStreamsAreClosed() throws Exception {
        // A body of declared length 4 that fails, or ends, after 2 bytes.
        for (int i = 0; i < 2; i++) {
            // With i 0 the body fails after 2 bytes, with i 1 it ends after 2. Both fall short of
            // the declared 4, so readAllBytes throws and must still close the body.
            Body body = new Body(2, i == 0);
            try {
                HttpUtils.readAllBytes(reply(4, body));
                fail();
            } catch (RuntimeException e) {
                assertTrue(body.closed);
            }
        }
        Body body = new Body(3, false);
        // With length -1 the body is read to its end, giving "aaa".
        assertEquals("aaa", HttpUtils.readString(reply(-1, body)));
        assertTrue(body.closed);
        body = new Body(3, false);
        try {
            // The body holds only 3 bytes, so the AppRuntimeException comes from the declared 30
            // exceeding the limit 20; the body is still closed.
            HttpUtils.readBytesLimited(reply(30, body), 20);
            fail();
        } catch (AppRuntimeException e) {
            assertTrue(body.closed);
        }
        // A stream that reports nothing available yet is still read to its end.
        assertEquals("aa", HttpUtils.readStreamAsString(new Body(2, false)));
    }

    @Test
    public void requestsCloseTheirConnectionsWhenDoneOrFailed() throws Exception {
        CommunityEntry dest = new CommunityEntry("p", "P", "");
        dest.setUsername("alice");
        dest.setPassword("secret");
        // A reply of "Auth: 1" makes checkLogin return true, and the connection is closed
        // afterwards.
        Reply r = new Reply(-1, new ByteArrayInputStream("Auth: 1".getBytes()));
        assertTrue(new LoginChecker(r.factory()).checkLogin(dest));
        assertTrue(r.closed);
        // A reply that breaks off is no answer on the login, not a refusal.
        r = new Reply(7, new Body(2, true));
        try {
            new LoginChecker(r.factory()).checkLogin(dest);
            fail();
        } catch (RuntimeException e) {
            assertTrue(r.closed);
        }
        // An error document from the album fetch throws, and the connection is still closed.
        r = new Reply(-1, new ByteArrayInputStream("<error>Bad Request</error>".getBytes()));
        try {
            new AlbumFetcher(r.factory()).fetchAlbum(dest, null, "0");
            fail();
        } catch (RuntimeException e) {
            assertTrue(r.closed);
        }
        // A null body makes getResponseCode throw IOException; openHttp passes it on, having
        // closed the connection.
        r = new Reply(-1, null);
        try {
            r.factory().openHttp("http://h", new Hashtable());
            fail();
        } catch (IOException e) {
            assertTrue(r.closed);
        }
    }

    @Test
    public void templatesSplitJoinAndEntities() {
        // replaceAll replaces every occurrence, and replaceTemplates fills each ${name} from the
        // table, repeats included.
        assertEquals("a+b+", TemplateUtils.replaceAll("a--b--", "--", "+"));
        Hashtable h = new Hashtable();
        h.put("n", "Bo");
        assertEquals("Hi Bo, Bo", TemplateUtils.replaceTemplates("Hi ${n}, ${n}", h));
        // The empty piece between two separators is kept, so "a,,b" gives 3 parts, and join
        // rebuilds them with the new separator.
        Vector parts = TemplateUtils.splitByToken("a,,b", ",");
        assertEquals(3, parts.size());
        assertEquals("", parts.elementAt(1));
        assertEquals("a;;b", TemplateUtils.join(parts, ";"));
        assertEquals("&lt; <>\"' \u20ac", TemplateUtils.decodeEntities("&amp;lt; &lt;&gt;&quot;&apos; \u00a4"));
        assertArrayEquals(new String[] {"a", "", "b"}, TextUtils.splitString("a;;b", ';'));
    }

    @Test
    public void anEmptySourceEndsAtOnce() throws Exception {
        // An empty source gives a stream already at its end.
        assertEquals(-1, new EmptyResourceLoader().openStream("/a.txt").read());
    }

    @Test(timeout = 5000)
    public void textWrapsAtSpacesWithinTheWidth() {
        // The proxy Device answers getFontManager with the J2SE manager and null to every other
        // method, which is enough for Font outside the phone.
        final Object fonts = new org.microemu.device.j2se.J2SEFontManager();
        org.microemu.device.DeviceFactory.setDevice((org.microemu.device.Device) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] {org.microemu.device.Device.class},
                new java.lang.reflect.InvocationHandler() {
                    public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] args) {
                        return m.getName().equals("getFontManager") ? fonts : null;
                    }
                }));
        Font font = Font.getDefaultFont();
        // w fits "alpha be " plus one pixel: "alpha be gamma" does not fit in it but "alpha be"
        // does.
        int w = width(font, "alpha be ") + 1;
        // The first width limits the first line and the second the rest. A first line as wide as
        // the whole text keeps it on one line, and a first width just over "alpha " puts only
        // "alpha" there, however wide the rest may be.
        assertArrayEquals(new String[] {"alpha be gamma"},
                TextUtils.wrapText("alpha be gamma", font, font.stringWidth("alpha be gamma"), w));
        assertArrayEquals(new String[] {"alpha be", "gamma"}, TextUtils.wrapText("alpha be gamma", font, w, w));
        assertArrayEquals(new String[] {"alpha", "be gamma"},
                TextUtils.wrapText("alpha be gamma", font, width(font, "alpha ") + 1, 999));
        // A newline forces a break, and a trailing newline adds an empty last line.
        assertArrayEquals(new String[] {"a", "b"}, TextUtils.wrapText("a\nb", font, w, w));
        assertArrayEquals(new String[] {"a", ""}, TextUtils.wrapText("a\n", font, w, w));
        // A word breaks after the last letter that fits; a letter wider than the line gets one of its own.
        int four = width(font, "aaaa") + 1;
        // Twelve letters at a four-letter width split 4/4/4, and at width 1 each letter takes a
        // line of its own.
        assertArrayEquals(new String[] {"aaaa", "aaaa", "aaaa"}, TextUtils.wrapText("aaaaaaaaaaaa", font, four, four));
        assertArrayEquals(new String[] {"a", "b"}, TextUtils.wrapText("ab", font, 1, 1));
        // At a width equal to "abcd", the first line is narrower than "abcd", so a line must stay
        // below the width rather than reach it. Joining the pieces gives back the word, so nothing
        // is dropped or added at the breaks.
        String[] word = TextUtils.wrapText("abcdefghijkl", font, width(font, "abcd"), width(font, "abcd"));
        assertTrue(word.length > 2 && width(font, word[0]) < width(font, "abcd"));
        String joined = "";
        for (int i = 0; i < word.length; i++) {
            joined += word[i];
        }
        assertEquals("abcdefghijkl", joined);
    }

    /**
     * Sums per-character widths, the measure the expected break points above are built on.
     */
    static int width(Font font, String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += font.charWidth(s.charAt(i));
        }
        return w;
    }
}
