/**
 * Values are set only in the constructor. getAction returns the id string and getMode returns the int.
 */
public class ConfirmDialog {
    private int mode;
    private String name;
    private String id;

    public ConfirmDialog(final int mode, final String name, final String id) {
        this.mode = mode;
        this.name = name;
        this.id = id;
    }

    public String getAction() {
        return id;
    }

    public int getMode() {
        return mode;
    }

    public String getMessage() {
        return name;
    }

}
