/*
 * Holds the UI state that screens share through static fields, plus one shared Style object for
 * each named look. Every field is public, static and mutable, so a change made by one screen is
 * seen by all others. Because a Style instance is shared, changing one alters every item styled
 * with it. The helper methods are thin pass-throughs to MIDP display and image calls.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Shared UI state (display, current screen, animator) and the named styles.
public class StyleSheet {
    /**
     * These four static fields stay null until something assigns them, so callers must set them
     * before they read them.
     */
    public static Display display;
    public static MIDlet midlet;
    public static CanvasScreen currentScreen;
    public static RepaintThread animator;

    /**
     * okCommand and dismissCommand have the same label, type and priority, but they are separate
     * objects, so commandAction checks that compare by identity can still tell them apart.
     */
    public static Command okCommand = new Command("OK", Command.OK, 1);
    public static Command backCommand = new Command("Cancel", Command.CANCEL, 1);
    public static Command dismissCommand = new Command("OK", Command.OK, 1);

    public static Style DEFAULT_STYLE = new Style();
    // The focus colour reaches 2 pixels past the item on each side (negative margins, padding to
    // match), so it shows around an opaque item and the item keeps its size and place.
    public static Style ATTR_FOCUS = new Style(-2, -2, -2, -2, 3, 3, 3, 3, 1, 1, 20, 0, null, null, new ColorOverlay(0xFFB4D2F0), null, null, null);
    /**
     * Uses the same argument order as ATTR_FOCUS, but the offsets here are 0 and 2 instead of -2
     * and 3, and a RoundRectBorder is added.
     */
    public static Style menuStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 1, 1, 20, 0, null, null, new ColorOverlay(0xFFFFFFFF), new RoundRectBorder(0, 1, 0, 0), null, null);
    public static Style titleStyle = new Style();
    public static Style commandStyle = new Style();

    /**
     * Most styles below start as plain default Style objects. In this file they differ only by
     * name until code elsewhere configures them.
     */
    public static Style ALERT_LAYOUT = new Style();
    public static Style ALERT_TEXT_LAYOUT = new Style();
    public static Style CONFIRM_LAYOUT = new Style();
    public static Style CONFIRM_TEXT_LAYOUT = new Style();
    public static Style ICON_LAYOUT = new Style();
    public static Style LOADING_TEXT_LAYOUT = new Style();
    /**
     * The one named style built by a factory instead of the default constructor, with the argument
     * 3.
     */
    public static Style GRID_STYLE = Style.grid(3);
    public static Style ITEM_LAYOUT = new Style();
    public static Style RIGHT_BUTTON_LAYOUT = new Style();
    public static Style LEFT_BUTTON_LAYOUT = new Style();
    public static Style uploadToLayout = new Style();
    public static Style okLayout = new Style();
    public static Style itemLayout = new Style();
    public static Style nextLayout = new Style();
    public static Style prevLayout = new Style();
    public static Style albumLayout = new Style();
    public static Style LAYOUT_FULLSCREEN = new Style();
    public static Style SLOT_TOP = new Style();
    public static Style SLOT_DEFAULT = new Style();
    public static Style loadingTitleLayout = new Style();
    public static Style loadingItemLayout = new Style();
    public static Style loadingBarLayout = new Style();
    public static Style authLabelLayout = new Style();
    public static Style loginFieldLayout = new Style();
    public static Style rememberLayout = new Style();
    public static Style loginButtonLayout = new Style();
    public static Style loginTextLayout = new Style();
    public static Style roamingMessageLayout = new Style();
    public static Style videoScreenLayout = new Style();
    public static Style videoErrorLayout = new Style();

    public static Style FULL_SCREEN = new Style();
    public static Style TOP_BANNER = new Style();
    public static Style CENTERED = new Style();
    public static Style CAPTION = new Style();
    public static Style MESSAGE = new Style();
    public static Style HEADER = new Style();
    public static Style CONTENT = new Style();

    public static Style startScreenStyle = new Style();
    public static Style welcomeTextStyle = new Style();
    public static Style userNameStyle = new Style();
    public static Style fieldLabelStyle = new Style();
    public static Style textFieldStyle = new Style();
    public static Style choiceFieldStyle = new Style();
    public static Style summaryStyle = new Style();
    public static Style uploadButtonStyle = new Style();
    public static Style rightButtonStyle = new Style();
    public static Style leftButtonStyle = new Style();

    public static Style roamingStyle = new Style();
    public static Style messageStyle = new Style();
    public static Style newTagLabel = new Style();
    public static Style tagInput = new Style();
    public static Style addTagItem = new Style();
    public static Style tagItem = new Style();
    public static Style textStyle = new Style();

    /**
     * The style of a screen that was built without one.
     */
    public static Style styleFor(CanvasScreen screen) {
        // The screen argument is not read. Every caller gets the same DEFAULT_STYLE instance, so
        // changing the returned style changes it for all screens.
        return DEFAULT_STYLE;
    }

    public static void show(Display display, Displayable displayable) {
        // Uses the display passed in, not the static display field.
        display.setCurrent(displayable);
    }

    public static Image getImage(String path, Painter painter, boolean cache) throws IOException {
        // Neither painter nor cache is read, so each call loads a new Image from the resource
        // path. An IOException from Image.createImage passes to the caller.
        return Image.createImage(path);
    }

    /**
     * Called by the animation loop once the shown screen is no longer current. Nothing is cached
     * here, so there is nothing to release.
     */
    public static void onScreenReleased() {
    }
}
