import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import org.junit.*;

public class ExploreLmTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.files.mkdirs();
        for (int i = 0; i < 10; i++) Phone.photo("p" + i + ".jpg", 0x336699 + i * 40);
        FileOutputStream o = new FileOutputStream(new File(Phone.files, "c.3gp"));
        o.write(new byte[20000]); o.close();
        o = new FileOutputStream(new File(Phone.files, "d.mp4"));
        o.write(new byte[15000]); o.close();
        Phone.start("UK", new String[] {"log: true"});
        Hashtable t = new Hashtable(); t.put("file:///root1/p3.jpg", "");
        Cache.store("LocalImageData", t);
        Vector tags = new Vector(); tags.addElement("old");
        Cache.writeVector(Cache.openRecordStore("tag_manager"), tags);
        Phone.launch();
    }

    static void p(String s) { System.out.println("XX " + s); }
    static void cmds() throws Exception {
        BaseScreen2 s = (BaseScreen2) Phone.current();
        java.lang.reflect.Field f = BaseScreen2.class.getDeclaredField("commandList");
        f.setAccessible(true);
        ObjectList list = (ObjectList) f.get(s);
        StringBuffer b = new StringBuffer();
        for (int i = 0; list != null && i < list.size(); i++) b.append(((Command) list.get(i)).getLabel() + ", ");
        p("CMDS " + s + ": " + b);
    }

    @Test
    public void explore() throws Exception {
        Phone.waitFor(TermsScreen.class);
        Phone.press(Translations.getString("tc.accept"));
        Phone.waitFor(CommunitiesScreen.class);
        Phone.waitFor(MessageForm.class);
        Phone.press(Translations.getString("polish.command.ok"));
        Phone.waitFor(CommunitiesScreen.class);
        for (int i = 0; i < 5 && Phone.current() instanceof CommunitiesScreen; i++) Phone.key(Canvas.DOWN);
        LocalMediaScreen2 s = (LocalMediaScreen2) Phone.waitFor(LocalMediaScreen2.class);
        Vector items = Phone.midlet().appContext.getDownloader().getItems();
        for (int i = 0; i < items.size(); i++) { MediaItem m = (MediaItem) items.elementAt(i); p(m.getFileName() + " sel " + m.isSelected() + " paths " + m.getPaths()); }
        // view photo (focus 0)
        p("focused " + ((FileItemView) s.grid.getSelectedItem()).getItem().getName());
        Phone.press("View");
        FullscreenImageScreen f = (FullscreenImageScreen) Phone.waitFor(FullscreenImageScreen.class);
        Thread.sleep(1000);
        p("items " + f.getItemCount());
        for (int i = 0; i < f.getItemCount(); i++) p(" item " + f.contentPanel.get(i));
        cmds();
        Phone.key(-7 == 0 ? 0 : Canvas.FIRE);
        BaseScreen2 cur = (BaseScreen2) Phone.current();
        p("NOW " + cur);
        // find back command
        java.lang.reflect.Field bf = BaseScreen2.class.getDeclaredField("backCommand"); bf.setAccessible(true);
        Command back = (Command) bf.get(cur);
        p("back " + (back == null ? null : back.getLabel()));
        if (back != null) cur.toss(back);
        s = (LocalMediaScreen2) Phone.waitFor(LocalMediaScreen2.class);
        // movie: focus item d.mp4
        while (!((FileItemView) s.grid.getSelectedItem()).getItem().isVideo()) Phone.key(Canvas.RIGHT);
        p("focused " + ((FileItemView) s.grid.getSelectedItem()).getItem().getName());
        Phone.press("View");
        Thread.sleep(1500);
        p("NOW " + Phone.current());
        VideoPlayerScreen v = (VideoPlayerScreen) Phone.current();
        p("player " + v.player + " items " + v.contentPanel.size());
        for (int i = 0; i < v.contentPanel.size(); i++) p(" item " + v.contentPanel.get(i) + " " + (v.contentPanel.get(i) instanceof TextItem ? ((TextItem) v.contentPanel.get(i)).getText() : ""));
        back = (Command) bf.get(v);
        p("back " + (back == null ? null : back.getLabel()));
        v.toss(back);
        s = (LocalMediaScreen2) Phone.waitFor(LocalMediaScreen2.class);
        // settings -> tag manager
        Phone.press("Settings");
        Thread.sleep(500);
        p("NOW " + Phone.current());
        cmds();
        AbstractScreen st = (AbstractScreen) Phone.current();
        for (int i = 0; i < st.getItemCount(); i++) p(" item " + st.contentPanel.get(i) + " " + (st.contentPanel.get(i) instanceof TextItem ? ((TextItem) st.contentPanel.get(i)).getText() : ""));
    }
}
