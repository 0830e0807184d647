/**
 * Values are set only in the constructor. getUrl returns the id string and getId returns the int.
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

    public String getUrl() {
        return id;
    }

    public int getId() {
        return url;
    }

    public String getName() {
        return name;
    }

}
