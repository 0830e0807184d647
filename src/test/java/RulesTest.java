import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** Rules of the model and the helpers: destination lists, upload batches, versions, templates, text wrapping. */
public class RulesTest {

    static CommunityEntry target(String id, String media, String[] fields) {
        CommunityEntry e = new CommunityEntry(id, id.toUpperCase(), "");
        e.setFilters(media);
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
        r.add(p);
        r.add(target("v", "video", new String[] {"title", "description"}));
        p.setPublished(true);
        r.get(1).setReady(true);
        assertTrue(r.get(2) instanceof EmptyTarget);
        assertEquals("p", r.filterEnabled().get(0).getId());
        assertEquals(1, r.filterEnabled().size());
        assertEquals(1, r.filterDisabled().size());
        assertEquals("p", r.filterDisabled().get(0).getId());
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
        loader.getItems().addElement(photo);
        loader.getItems().addElement(movie);
        loader.getItems().addElement(new MediaItem("file:///root1/c.jpg", null));
        photo.setSelected(true);
        movie.setSelected(true);
        MarkRequest photosOnly = new MarkRequest();
        photosOnly.add(target("p", "photo", new String[] {"title"}));
        MarkRequest videosOnly = new MarkRequest();
        videosOnly.add(target("v", "video", new String[0]));

        assertTrue(store.canUpload(new MarkRequest()));
        assertFalse(store.canUpload(photosOnly));
        assertTrue(store.canDownload(photosOnly));
        movie.setSelected(false);
        assertTrue(store.canUpload(photosOnly));
        assertFalse(store.canDownload(videosOnly));
        movie.setSelected(true);

        UploadBatch batch = store.buildCollection(photosOnly, true);
        assertEquals(1, batch.size());
        assertEquals(photo, batch.get(0).getMedia());
        assertEquals("title", batch.get(0).getMetadata().getItem(0).getTitle());
        assertNotSame(photosOnly.get(0).getMediaList().getItem(0), batch.get(0).getMetadata().getItem(0));
        assertEquals(2, store.buildCollection(photosOnly, false).size());
        batch.get(0).saveMedia();
        assertTrue(photo.isMarkedFor("p"));
    }

    @Test
    public void aVersionIsNewerByMajorThenMinor() {
        assertTrue(VersionChecker.isNewerVersion("2.10", "2.9"));
        assertTrue(VersionChecker.isNewerVersion("3.0", "2.9"));
        assertFalse(VersionChecker.isNewerVersion("2.9", "2.10"));
        assertFalse(VersionChecker.isNewerVersion("1.1", "1.1"));
        assertFalse(VersionChecker.isNewerVersion("1.0.1", "0.9"));
        DestinationConfig c = new DestinationConfig();
        c.setServiceName("Operator_UGC_JC_1.3");
        assertTrue(new VersionChecker(c).isUpdateAvailable("1.2"));
        assertFalse(new VersionChecker(c).isUpdateAvailable("1.3"));
    }

    @Test
    public void templatesSplitJoinAndEntities() {
        assertEquals("a+b+", TemplateUtils.replaceAll("a--b--", "--", "+"));
        Hashtable h = new Hashtable();
        h.put("n", "Bo");
        assertEquals("Hi Bo, Bo", TemplateUtils.replaceTemplates("Hi ${n}, ${n}", h));
        Vector parts = TemplateUtils.splitByToken("a,,b", ",");
        assertEquals(3, parts.size());
        assertEquals("", parts.elementAt(1));
        assertEquals("a;;b", TemplateUtils.join(parts, ";"));
        assertEquals("&lt; <>\"' \u20ac", TemplateUtils.decodeEntities("&amp;lt; &lt;&gt;&quot;&apos; \u00a4"));
        assertArrayEquals(new String[] {"a", "", "b"}, TextUtils.splitString("a;;b", ';'));
    }

    @Test
    public void anEmptySourceEndsAtOnce() throws Exception {
        assertEquals(-1, new EmptyResourceLoader().openStream("/a.txt").read());
    }

    @Test
    public void textWrapsAtSpacesWithinTheWidth() {
        final Object fonts = new org.microemu.device.j2se.J2SEFontManager();
        org.microemu.device.DeviceFactory.setDevice((org.microemu.device.Device) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] {org.microemu.device.Device.class},
                new java.lang.reflect.InvocationHandler() {
                    public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] args) {
                        return m.getName().equals("getFontManager") ? fonts : null;
                    }
                }));
        Font font = Font.getDefaultFont();
        int w = width(font, "alpha be ") + 1;
        assertArrayEquals(new String[] {"alpha be gamma"},
                TextUtils.wrapText("alpha be gamma", font, font.stringWidth("alpha be gamma"), w));
        assertArrayEquals(new String[] {"alpha be", "gamma"}, TextUtils.wrapText("alpha be gamma", font, w, w));
        assertArrayEquals(new String[] {"alpha", "be gamma"},
                TextUtils.wrapText("alpha be gamma", font, width(font, "alpha ") + 1, 999));
        assertArrayEquals(new String[] {"a", "b"}, TextUtils.wrapText("a\nb", font, w, w));
        String[] word = TextUtils.wrapText("abcdefghijkl", font, width(font, "abcd"), width(font, "abcd"));
        assertTrue(word.length > 2 && width(font, word[0]) < width(font, "abcd"));
        String joined = "";
        for (int i = 0; i < word.length; i++) {
            joined += word[i];
        }
        assertEquals("abcdefghijkl", joined);
    }

    static int width(Font font, String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += font.charWidth(s.charAt(i));
        }
        return w;
    }
}
