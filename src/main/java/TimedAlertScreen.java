/*
 * Alert screen that dismisses itself after a timeout and then returns to the display that was
 * current when it appeared. showNotify records the show time and the return target. update
 * animates two indicators and fires the dismiss command once the timeout has passed. The dismiss
 * command is removed when another command is added, and added back once the last of those is
 * removed; adding a second command turns the timeout off.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class TimedAlertScreen extends CanvasScreen implements CommandListener {
    public static Command dismissCommand = StyleSheet.dismissCommand;

    // Shown for three seconds unless a second command makes it wait.
    private int timeoutMillis = 3000;
    private long shownAtMillis;
    private IconLabel primaryIndicator;
    private BaseItem secondaryIndicator;
    public Displayable returnDisplay;
    private int commandCount;

    public void addCommand(Command command) {
        super.removeCommand(dismissCommand);
        super.addCommand(command);
        commandCount++;

        if (commandCount > 1) {
            // -2 means no timeout, and update then never dismisses the screen by itself.
            timeoutMillis = -2;
        }
    }

    public void removeCommand(Command command) {
        super.removeCommand(command);
        commandCount--;

        if (commandCount == 0) {
            super.addCommand(dismissCommand);
        }
    }

    /**
     * A null listener routes commands back to this screen's own commandAction.
     */
    public void setCommandListener(CommandListener listener) {
        if (listener == null) {
            super.setCommandListener(this);
        } else {
            super.setCommandListener(listener);
        }
    }

    public String buildName() {
        return "alert";
    }

    public boolean update() {
        boolean changed = super.update();

        if (primaryIndicator != null) {
            changed |= primaryIndicator.animate();
        }
        if (secondaryIndicator != null) {
            changed |= secondaryIndicator.animate();
        }

        // Example: shown at 1000 ms with the 3000 ms default, the first update after 4000 ms
        // dismisses the screen.
        if (timeoutMillis != -2 && System.currentTimeMillis() - shownAtMillis > timeoutMillis) {
            commandAction(dismissCommand, this);
            return false;
        }

        return changed;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (returnDisplay == null) {
            return;
        }

        Displayable target = returnDisplay;
        // Cleared before showing the target, so a second dismissal does nothing.
        returnDisplay = null;
        StyleSheet.show(StyleSheet.display, target);
    }

    public void showNotify() {
        shownAtMillis = System.currentTimeMillis();

        // Keeps the first return target, so showing the screen again does not overwrite it.
        if (returnDisplay == null) {
            Displayable current = StyleSheet.display.getCurrent();
            if (current != this && current != null) {
                returnDisplay = current;
            }
        }

        super.showNotify();
    }
}
