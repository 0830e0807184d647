import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Test helper: runs the stand-in upload service (port 80) and the MIDlet in a headless MicroEmulator,
 * both in this JVM, the way run.sh starts them. Each test class gets its own JVM (see the pom).
 */
public class Phone {
    public static File home;
    public static File files;
    public static File uploads;

    /** Starts service and MIDlet; jadLines are extra JAD properties such as "country: US". */
    public static void start(String country, String[] jadLines) throws Exception {
        home = new File("target/phone-" + System.nanoTime()).getAbsoluteFile();
        files = new File(home, "fs/root1");
        uploads = new File(home, "uploads");
        files.mkdirs();
        uploads.mkdirs();
        new File(home, ".microemulator").mkdirs();
        java.nio.file.Files.createSymbolicLink(new File(home, ".microemulator/filesystem").toPath(),
                new File(home, "fs").toPath());
        final String config = "src/main/resources/destinationConfig_" + country + ".xml";
        Thread server = new Thread() {
            public void run() {
                try {
                    UploadService.main(new String[] {"--config", config, "--accounts", "stubs/accounts.txt",
                            "--data", uploads.getPath()});
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        server.setDaemon(true);
        server.start();
        File jad = new File(home, "test.jad");
        FileWriter w = new FileWriter(jad);
        w.write("MIDlet-1: MyCommunities,,MyCommunities\nMIDlet-Name: MyCommunities\nMIDlet-Vendor: MyCommunities\n"
                + "MIDlet-Version: 1.0.0\nhardcodeMSISDN: true\ncountry: " + country + "\n");
        for (int i = 0; jadLines != null && i < jadLines.length; i++) {
            w.write(jadLines[i] + "\n");
        }
        w.close();
        System.setProperty("user.home", home.getPath());
        System.setProperty("microedition.locale", "en-GB");
        System.setProperty("java.awt.headless", "true");
        Thread.sleep(300);
    }

    /** Starts the MIDlet; call after start() and any record-store or file set-up. */
    public static void launch() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--rms", "file", "--usesystemclassloader", "--impl",
                "org.microemu.cldc.file.FileSystem", "MyCommunities", "--propertiesjad",
                new File(home, "test.jad").getPath()});
    }

    /** Writes a small JPEG photo into the phone's file system. */
    public static File photo(String name, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 240; y++) {
                image.setRGB(x, y, rgb + x * y % 64);
            }
        }
        File f = new File(files, name);
        ImageIO.write(image, "jpg", f);
        return f;
    }

    public static MyCommunities midlet() {
        return (MyCommunities) UiManager.midlet;
    }

    public static Displayable current() {
        return UiManager.midlet == null ? null : Display.getDisplay(UiManager.midlet).getCurrent();
    }

    /** Waits until the displayed screen is exactly of the given class, and returns it. */
    public static Object waitFor(Class type) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Displayable d = current();
            if (d != null && d.getClass() == type) {
                Thread.sleep(200);
                return d;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("expected " + type.getName() + " but showing " + current());
    }

    /** Sends an event to the MIDlet, as a screen does. */
    public static void dispatch(int code) {
        midlet().dispatch(new ScreenEvent(code));
    }

    /** Runs the command with this label on the displayed screen, as its soft key or menu does. */
    public static void press(String label) throws Exception {
        BaseScreen2 screen = (BaseScreen2) current();
        Command c = command(screen, label);
        if (c == null) {
            throw new AssertionError("no command " + label + " on " + screen);
        }
        screen.toss(c);
    }

    public static Command command(BaseScreen2 screen, String label) throws Exception {
        Field f = BaseScreen2.class.getDeclaredField("commandList");
        f.setAccessible(true);
        ObjectList list = (ObjectList) f.get(screen);
        for (int i = 0; list != null && i < list.size(); i++) {
            Command c = (Command) list.get(i);
            if (c.getLabel().equals(label)) {
                return c;
            }
        }
        return null;
    }

    /** Presses a key by game action (Canvas.UP, DOWN, LEFT, RIGHT, FIRE) on the displayed screen. */
    public static void key(int gameAction) throws Exception {
        BaseScreen2 screen = (BaseScreen2) current();
        screen.keyPressed(screen.getKeyCode(gameAction));
        Thread.sleep(100);
    }
}
