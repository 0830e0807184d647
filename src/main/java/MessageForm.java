// A form used for alert and confirmation messages.
public class MessageForm extends FormScreen {

    /**
     * Title and style are handed to FormScreen unchanged; nothing else is added here.
     */
    public MessageForm(String title, Style style) {
        super(title, style);
    }
}
