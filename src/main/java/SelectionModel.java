// Page and focused slot of a paged grid.
public class SelectionModel {
    private int page;
    private int focus;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getFocus() {
        return focus;
    }

    public void setFocus(int focus) {
        this.focus = focus;
    }

    /**
     * Returns to page 0, slot 0; the setters store any value unchecked.
     */
    public void clear() {
        page = 0;
        focus = 0;
    }
}
