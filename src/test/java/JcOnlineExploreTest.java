import java.io.*;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.*;
import org.junit.*;

public class JcOnlineExploreTest {
    static void media(String dest, String id, String albumId, String type, String title, byte[] data) throws Exception {
        File dir = new File(Phone.uploads, dest);
        dir.mkdirs();
        FileOutputStream o = new FileOutputStream(new File(dir, id + ".bin"));
        o.write(data);
        o.close();
        java.util.Properties p = new java.util.Properties();
        p.setProperty("id", id);
        p.setProperty("albumId", albumId);
        p.setProperty("type", type);
        p.setProperty("title", title);
        o = new FileOutputStream(new File(dir, id + ".properties"));
        p.store(o, null);
        o.close();
    }

    static byte[] jpeg(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 320; x++) for (int y = 0; y < 240; y++) image.setRGB(x, y, rgb + x * y % 64);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", b);
        return b.toByteArray();
    }

    @BeforeClass
    public static void start() throws Exception {
        media("photos", "10", "0", "album", "Holiday", new byte[0]);
        media("photos", "11", "10", "image/jpeg", "Beach", jpeg(0x3366aa));
        for (int i = 0; i < 10; i++) media("photos", "" + (20 + i), "0", "image/jpeg", "Photo " + i, jpeg(0x112233 * i));
        media("photos", "40", "0", "video/3gpp", "Clip", new byte[3000]);
        Phone.start("UK", new String[] {"log: true"});
        Phone.photo("a.jpg", 0x336699);
        Phone.launch();
    }

    static void show(String s) throws Exception {
        Thread.sleep(1500);
        Displayable d = Phone.current();
        System.out.println("JC " + s + " NOW " + d + " " + (d instanceof BaseScreen2 ? JcExploreTest.text(d) : ""));
        if (d instanceof BaseScreen2) JcExploreTest.dumpCommands((BaseScreen2) d);
    }

    @Test
    public void explore() throws Exception {
        Phone.waitFor(TermsScreen.class);
        Phone.press(Translations.getString("tc.accept"));
        Phone.waitFor(MessageForm.class);
        Phone.press("OK");
        Phone.waitFor(CommunitiesScreen.class);
        Phone.key(Canvas.FIRE);
        Phone.waitFor(LocalMediaScreen.class);
        for (int i = 0; i < 4 && Phone.current() instanceof LocalMediaScreen; i++) {
            Phone.key(Canvas.DOWN);
            show("down " + i);
        }
        LoginFormScreen f = (LoginFormScreen) Phone.waitFor(CommunityLoginScreen.class);
        f.usernameField.setText2("alice");
        f.passwordField.setText2("wrong");
        Phone.press(Translations.getString("uploadmetadata.login"));
        show("after wrong");
        Phone.press("OK");
        show("after retry");
        f = (LoginFormScreen) Phone.waitFor(CommunityLoginScreen.class);
        f.passwordField.setText2("secret");
        Phone.press(Translations.getString("uploadmetadata.login"));
        show("after right");
        Thread.sleep(5000);
        show("later");
        grid("root");
        Phone.key(Canvas.RIGHT); Phone.key(Canvas.RIGHT); Phone.key(Canvas.RIGHT);
        Thread.sleep(500);
        grid("page2");
        Phone.key(Canvas.LEFT);
        Thread.sleep(500);
        grid("back page1");
        BaseScreen b = (BaseScreen) Phone.current();
        int folder = -1;
        for (int i = 0; i < b.grid.size(); i++) if (((MediaThumbnailItem) b.grid.getItem(i)).media.isFolder()) folder = i;
        focus(folder);
        Phone.key(Canvas.FIRE);
        Thread.sleep(3000);
        grid("folder");
        show("folder");
        ((BaseScreen2) Phone.current()).keyPressed(-7);
        Thread.sleep(3000);
        grid("after back");
        Phone.press(Translations.getString("communityonline.refresh"));
        Thread.sleep(3000);
        grid("after refresh");
        focus(2); Phone.key(Canvas.RIGHT); Thread.sleep(500);
        grid("p2");
        b = (BaseScreen) Phone.current();
        int video = -1;
        for (int i = 0; i < b.grid.size(); i++) if (((MediaThumbnailItem) b.grid.getItem(i)).media.getDescription().startsWith("video")) video = i;
        if (video < 0) throw new AssertionError("no video");
        focus(video);
        Phone.key(Canvas.FIRE);
        show("video");
        Phone.press(Translations.getString("communityonline.play"));
        show("play");
        Thread.sleep(3000);
        show("play later");
        ((BaseScreen2) Phone.current()).keyPressed(-7);
        show("after back");
        ((BaseScreen2) Phone.current()).keyPressed(-7);
        show("after back2");
        grid("x");
        focus(1);
        Phone.key(Canvas.FIRE);
        show("photo");
        Phone.press(Translations.getString("communityonline.fullscreen"));
        show("full");
        Thread.sleep(2000);
        show("full later");
        ((BaseScreen2) Phone.current()).keyPressed(-7);
        show("back from full");
        Phone.press(Translations.getString("polish.command.delete"));
        show("delete?");
        Phone.press(Translations.getString("exitscreen.yes"));
        show("deleted");
        Thread.sleep(3000);
        grid("after delete");
    }

    static void focus(int index) throws Exception {
        BaseScreen b = (BaseScreen) Phone.current();
        while (b.grid.getFocusedIndex() / 3 < index / 3) Phone.key(Canvas.DOWN);
        while (b.grid.getFocusedIndex() / 3 > index / 3) Phone.key(Canvas.UP);
        while (b.grid.getFocusedIndex() < index) Phone.key(Canvas.RIGHT);
        while (b.grid.getFocusedIndex() > index) Phone.key(Canvas.LEFT);
    }

    static void grid(String s) throws Exception {
        Displayable d = Phone.current();
        if (!(d instanceof BaseScreen)) { System.out.println("JC GRID " + s + " not base " + d); return; }
        BaseScreen b = (BaseScreen) d;
        StringBuffer t = new StringBuffer();
        for (int i = 0; i < b.grid.size(); i++) {
            GalleryItem m = ((MediaThumbnailItem) b.grid.getItem(i)).media;
            t.append(m.getPath() + (m.isFolder() ? "(F)" : "") + ",");
        }
        System.out.println("JC GRID " + s + " " + d + " label=" + (b.pageLabelItem == null ? null : b.pageLabelItem.getText()) + " focus=" + b.grid.getFocusedIndex() + " " + t);
    }
}
