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
    /** Set before start, so a test can put files in them first (uploads: the service's --data folder). */
    public static File home = new File("target/phone-" + System.nanoTime()).getAbsoluteFile();
    public static File files = new File(home, "fs/root1");
    public static File uploads = new File(home, "uploads");

    /** Starts service and MIDlet; jadLines are extra JAD properties such as "country: US". */
    public static void start(String country, String[] jadLines) throws Exception {
        start(country, jadLines, new String[0]);
    }

    /** As start(country, jadLines); serviceArgs go to the service after the defaults, e.g. "--roaming", "1". */
    public static void start(String country, String[] jadLines, final String[] serviceArgs) throws Exception {
        files.mkdirs();
        uploads.mkdirs();
        new File(home, ".microemulator").mkdirs();
        java.nio.file.Files.createSymbolicLink(new File(home, ".microemulator/filesystem").toPath(),
                new File(home, "fs").toPath());
        final String config = "src/main/resources/destinationConfig_" + country + ".xml";
        Thread server = new Thread() {
            public void run() {
                try {
                    String[] args = {"--config", config, "--accounts", "stubs/accounts.txt", "--data", uploads.getPath()};
                    String[] all = new String[args.length + serviceArgs.length];
                    System.arraycopy(args, 0, all, 0, args.length);
                    System.arraycopy(serviceArgs, 0, all, args.length, serviceArgs.length);
                    UploadService.main(all);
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
                + "MIDlet-Version: 1.0\nhardcodeMSISDN: true\ncountry: " + country + "\n");
        for (int i = 0; jadLines != null && i < jadLines.length; i++) {
            w.write(jadLines[i] + "\n");
        }
        w.close();
        System.setProperty("user.home", home.getPath());
        System.setProperty("microedition.locale", "en-GB");
        System.setProperty("java.awt.headless", "true");
        // Until launch() the record stores (the app's Cache) go straight to the files the MIDlet will use.
        final org.microemu.app.util.FileRecordStoreManager stores = new org.microemu.app.util.FileRecordStoreManager() {
            protected File getSuiteFolder() {
                return new File(home, ".microemulator/suite-null");
            }
        };
        org.microemu.MIDletBridge.setMicroEmulator((org.microemu.MicroEmulator) java.lang.reflect.Proxy.newProxyInstance(
                Phone.class.getClassLoader(), new Class[] {org.microemu.MicroEmulator.class},
                new java.lang.reflect.InvocationHandler() {
                    public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] a) {
                        return m.getName().equals("getRecordStoreManager") ? stores : null;
                    }
                }));
        Thread.sleep(300);
    }

    /** Writes a copy of the bundled settings of a country with one text replaced, for the service's --config. */
    public static String config(String country, String from, String to) throws Exception {
        String xml = new String(java.nio.file.Files.readAllBytes(new File("src/main/resources/destinationConfig_" + country + ".xml").toPath()), "UTF-8");
        if (xml.indexOf(from) < 0) {
            throw new AssertionError("no " + from + " in the settings");
        }
        File f = new File("target/config-" + System.nanoTime() + ".xml");
        java.nio.file.Files.write(f.toPath(), xml.replace(from, to).getBytes("UTF-8"));
        return f.getPath();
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
        // The BACK/CANCEL/EXIT command on the right soft key is kept apart from the menu's list.
        f = BaseScreen2.class.getDeclaredField("backCommand");
        f.setAccessible(true);
        Command back = (Command) f.get(screen);
        return back != null && back.getLabel().equals(label) ? back : null;
    }

    /** Presses a key by game action (Canvas.UP, DOWN, LEFT, RIGHT, FIRE) on the displayed screen. */
    public static void key(int gameAction) throws Exception {
        BaseScreen2 screen = (BaseScreen2) current();
        screen.keyPressed(screen.getKeyCode(gameAction));
        Thread.sleep(100);
    }
}
