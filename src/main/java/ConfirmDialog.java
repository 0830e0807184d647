/**
 * Values are set only in the constructor. getAction returns the id string and getMode returns the int.
 */
public class ConfirmDialog {
    private int url;
    private String name;
    private String id;

    public ConfirmDialog(final int url, final String name, final String id) {
        this.url = url;
        this.name = name;
        this.id = id;
    }

    public String getAction() {
        return id;
    }

    public int getMode() {
        return url;
    }

    public String getMessage() {
        return name;
    }

}
