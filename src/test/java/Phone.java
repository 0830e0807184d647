import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;

/**
 * Test helper: runs the stand-in upload service (port 80) and the MIDlet in a headless MicroEmulator,
 * both in this JVM, the way run.sh starts them. Each test class gets its own JVM (see the pom).
 */
public class Phone {
    /** Set before start, so a test can put files in them first (uploads: the service's --data folder). */
    public static File home = new File("target/phone-" + System.nanoTime()).getAbsoluteFile();
    /**
     * start() links fs as the emulator's filesystem folder, so files written here show to the
     * MIDlet under root1.
     */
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
        // start() can run only once per home: a second createSymbolicLink fails because the link
        // already exists.
        java.nio.file.Files.createSymbolicLink(new File(home, ".microemulator/filesystem").toPath(),
                new File(home, "fs").toPath());
        final String config = "src/main/resources/destinationConfig_" + country + ".xml";
        Thread server = new Thread() {
            public void run() {
                try {
                    // The defaults come first; serviceArgs are appended after them.
                    String[] args = {"--config", config, "--accounts", "stubs/accounts.txt", "--data", uploads.getPath()};
                    String[] all = new String[args.length + serviceArgs.length];
                    System.arraycopy(args, 0, all, 0, args.length);
                    System.arraycopy(serviceArgs, 0, all, args.length, serviceArgs.length);
                    // main blocks this thread. An exception ends only this thread, not the test.
                    UploadService.main(all);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        // The thread is a daemon, so the JVM can exit after the tests while the service is still
        // running.
        server.setDaemon(true);
        server.start();
        File jad = new File(home, "test.jad");
        FileWriter w = new FileWriter(jad);
        w.write("MIDlet-1: MyCommunities,,MyCommunities\nMIDlet-Name: MyCommunities\nMIDlet-Vendor: MyCommunities\n"
                + "MIDlet-Version: 1.0\nhardcodeMSISDN: true\ncountry: " + country + "\n");
        // jadLines may be null.
        for (int i = 0; jadLines != null && i < jadLines.length; i++) {
            w.write(jadLines[i] + "\n");
        }
        w.close();
        // This is set after the folders exist, so the .microemulator folder under user.home is the
        // one prepared above.
        System.setProperty("user.home", home.getPath());
        System.setProperty("microedition.locale", "en-GB");
        System.setProperty("java.awt.headless", "true");
        // Until launch() the record stores (the app's Cache) go straight to the files the MIDlet will use.
        final org.microemu.app.util.FileRecordStoreManager stores = new org.microemu.app.util.FileRecordStoreManager() {
            protected File getSuiteFolder() {
                return new File(home, ".microemulator/suite-null");
            }
        };
        // The proxy answers only getRecordStoreManager. Every other method gets null, and for a
        // primitive return type the proxy then throws NullPointerException.
        org.microemu.MIDletBridge.setMicroEmulator((org.microemu.MicroEmulator) java.lang.reflect.Proxy.newProxyInstance(
                Phone.class.getClassLoader(), new Class[] {org.microemu.MicroEmulator.class},
                new java.lang.reflect.InvocationHandler() {
                    public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] a) {
                        return m.getName().equals("getRecordStoreManager") ? stores : null;
                    }
                }));
        // Nothing checks that the service is listening; this pause is the only wait.
        Thread.sleep(300);
    }

    /** Writes a copy of the bundled settings of a country with texts replaced (from, to, from, to...), for the service's --config. */
    public static String config(String country, String... fromTo) throws Exception {
        String xml = new String(java.nio.file.Files.readAllBytes(new File("src/main/resources/destinationConfig_" + country + ".xml").toPath()), "UTF-8");
        for (int i = 0; i < fromTo.length; i += 2) {
            // A missing text fails here, so a changed settings file cannot leave the copy silently
            // unchanged. An odd-length fromTo fails at fromTo[i + 1].
            if (xml.indexOf(fromTo[i]) < 0) {
                throw new AssertionError("no " + fromTo[i] + " in the settings");
            }
            // replace changes every occurrence, not just the first.
            xml = xml.replace(fromTo[i], fromTo[i + 1]);
        }
        // Each call gets a new file, so copies never overwrite each other.
        File f = new File("target/config-" + System.nanoTime() + ".xml");
        java.nio.file.Files.write(f.toPath(), xml.getBytes("UTF-8"));
        return f.getPath();
    }

    /** Starts the MIDlet on a 240x320 screen, as run.sh does; call after start() and any record-store or file set-up. */
    public static void launch() throws Exception {
        // "--rms file" keeps the record stores in files, the same ones written through the stores
        // set up in start().
        org.microemu.app.Headless.main(new String[] {"--rms", "file", "--resizableDevice", "240", "320", "--usesystemclassloader", "--impl",
                "org.microemu.cldc.file.FileSystem", "MyCommunities", "--propertiesjad",
                new File(home, "test.jad").getPath()});
    }

    /** Writes a small JPEG photo into the phone's file system. */
    public static File photo(String name, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 240; y++) {
                // By precedence this is rgb + ((x * y) % 64). At x=3, y=30 it adds 90 % 64 = 26,
                // so each pixel is rgb plus 0 to 63, which can carry from blue into green.
                image.setRGB(x, y, rgb + x * y % 64);
            }
        }
        File f = new File(files, name);
        ImageIO.write(image, "jpg", f);
        return f;
    }

    public static MyCommunities midlet() {
        return (MyCommunities) StyleSheet.midlet;
    }

    public static Displayable current() {
        return StyleSheet.midlet == null ? null : Display.getDisplay(StyleSheet.midlet).getCurrent();
    }

    /** Waits until the displayed screen is exactly of the given class, and returns it. */
    public static Object waitFor(Class type) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Displayable d = current();
            // Only the exact class matches, not a subclass. The wait gives up after 20 seconds.
            if (d != null && d.getClass() == type) {
                // The screen is returned 200 ms after it is first seen.
                Thread.sleep(200);
                return d;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("expected " + type.getName() + " but showing " + current());
    }

    /** Waits until the movie screen's player has started, and returns its state (-1 without a player). */
    public static int playerState(VideoPlayerScreen movie) throws Exception {
        // This polls at most 100 times, 100 ms apart. After that it returns whatever state the
        // player has, even if not STARTED.
        for (int i = 0; i < 100 && (movie.player == null || movie.player.getState() != Player.STARTED); i++) {
            Thread.sleep(100);
        }
        return movie.player == null ? -1 : movie.player.getState();
    }

    /** Sends an event to the MIDlet, as a screen does. */
    public static void dispatch(int code) {
        midlet().dispatch(new ScreenEvent(code));
    }

    /** Runs the command with this label on the displayed screen, as its soft key or menu does. */
    public static void press(String label) throws Exception {
        CanvasScreen screen = (CanvasScreen) current();
        Command c = command(screen, label);
        if (c == null) {
            throw new AssertionError("no command " + label + " on " + screen);
        }
        screen.toss(c);
    }

    public static Command command(CanvasScreen screen, String label) throws Exception {
        // Private field names are read by reflection, so renaming commandList or backCommand
        // breaks this lookup.
        Field f = CanvasScreen.class.getDeclaredField("commandList");
        f.setAccessible(true);
        ObjectList list = (ObjectList) f.get(screen);
        for (int i = 0; list != null && i < list.size(); i++) {
            Command c = (Command) list.get(i);
            if (c.getLabel().equals(label)) {
                return c;
            }
        }
        // The right soft key's command is not in commandList, so it is checked last. The result is
        // null when neither has the label.
        Command back = rightSoftKey(screen);
        return back != null && back.getLabel().equals(label) ? back : null;
    }

    /** The BACK/CANCEL/EXIT command on the right soft key, kept apart from the menu's list. */
    public static Command rightSoftKey(CanvasScreen screen) throws Exception {
        Field f = CanvasScreen.class.getDeclaredField("backCommand");
        f.setAccessible(true);
        return (Command) f.get(screen);
    }

    /** Waits until the MIDlet has ended (notifyDestroyed; MicroEmulator then drops its context, without System.exit). */
    public static void waitForEnd() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // This gives up after 20 seconds.
        while (org.microemu.MIDletBridge.getMIDletContext(midlet()) != null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("still running, showing " + current());
            }
            Thread.sleep(50);
        }
    }

    /** The texts of the displayed screen's body (its TextItems, also those inside containers), one a line. */
    public static String text() {
        StringBuffer b = new StringBuffer();
        text(((CanvasScreen) current()).contentPanel, b);
        return b.toString();
    }

    private static void text(BaseItem item, StringBuffer b) {
        // A TextItem with null text adds nothing. Items are walked depth first, in container
        // order.
        if (item instanceof TextItem && ((TextItem) item).getText() != null) {
            b.append(((TextItem) item).getText()).append('\n');
        }
        for (int i = 0; item instanceof Container && i < ((Container) item).size(); i++) {
            text(((Container) item).getItem(i), b);
        }
    }

    /** Presses a key by game action (Canvas.UP, DOWN, LEFT, RIGHT, FIRE) on the displayed screen. */
    public static void key(int gameAction) throws Exception {
        CanvasScreen screen = (CanvasScreen) current();
        // The game action is mapped to this screen's key code. Each key is followed by a 100 ms
        // pause.
        screen.keyPressed(screen.getKeyCode(gameAction));
        Thread.sleep(100);
    }

    /** First start to the communities list: accepts the terms and closes the new-communities message. */
    public static CommunitiesScreen home() throws Exception {
        waitFor(TermsScreen.class);
        press(Translations.getString("tc.accept"));
        waitFor(MessageForm.class);
        press(Translations.getString("polish.command.ok"));
        return (CommunitiesScreen) waitFor(CommunitiesScreen.class);
    }

    /** On the communities list, moves to the card of this destination (ids in the settings' order) and opens it. */
    public static void openCommunity(String id) throws Exception {
        CommunitiesScreen home = (CommunitiesScreen) waitFor(CommunitiesScreen.class);
        Field f = CommunitiesScreen.class.getDeclaredField("grid");
        f.setAccessible(true);
        Container grid = (Container) f.get(home);
        // The first page is photos, open (the next page's first card beside it), clips, blog.
        int[] keys = id.equals("open") ? new int[] {javax.microedition.lcdui.Canvas.RIGHT}
                : id.equals("clips") ? new int[] {javax.microedition.lcdui.Canvas.DOWN}
                : id.equals("blog") ? new int[] {javax.microedition.lcdui.Canvas.DOWN, javax.microedition.lcdui.Canvas.DOWN}
                : new int[0];
        // Ids other than open, clips and blog get no keys and stay on the first card.
        for (int i = 0; i < keys.length; i++) {
            key(keys[i]);
        }
        // The selected card is checked after moving, so a changed layout fails here instead of
        // opening the wrong community.
        if (!((DestinationPreview) grid.getSelectedItem()).getDestination().getId().equals(id)) {
            throw new AssertionError("cannot reach " + id);
        }
        key(javax.microedition.lcdui.Canvas.FIRE);
    }

    /** Moves the focus down to this item of the displayed screen. */
    public static void focus(BaseItem item) throws Exception {
        CanvasScreen screen = (CanvasScreen) current();
        // Focus moves down at most 30 times.
        for (int i = 0; i < 30 && screen.getFocusedItem() != item; i++) {
            key(javax.microedition.lcdui.Canvas.DOWN);
        }
        if (screen.getFocusedItem() != item) {
            throw new AssertionError("cannot reach " + item + " on " + screen);
        }
    }

    /** Types text into a text field: fire opens the phone's text box, whose OK hands the text back. */
    public static void type(TextInput field, String text) throws Exception {
        focus(field);
        key(javax.microedition.lcdui.Canvas.FIRE);
        javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) current();
        box.setString(text);
        // OK goes straight to the field's commandAction with the box, not through a key on the
        // box.
        field.commandAction(StyleSheet.okCommand, box);
        Thread.sleep(100);
    }
}
