/**
 * Values are set only in the constructor.
 */
public class ConfirmDialog {
    /**
     * The getters return these fields as given; nothing checks or copies them, and null strings
     * are kept.
     */
    private int mode;
    private String message;
    private String action;

    public ConfirmDialog(final int mode, final String message, final String action) {
        this.mode = mode;
        this.message = message;
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public int getMode() {
        return mode;
    }

    public String getMessage() {
        return message;
    }

}
