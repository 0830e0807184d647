/*
 * Callback for a UI command fired on an item, receiving the lcdui Command and the BaseItem it hit.
 */
import javax.microedition.lcdui.Command;

public interface CommandHandler {
    void onCommand(Command c, BaseItem item);
}
