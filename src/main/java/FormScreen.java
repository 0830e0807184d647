// A screen showing a vertical list of items in its content panel (the Form role).
public class FormScreen extends CanvasScreen {

    public FormScreen(String title, Style style) {
        super(title, style, true);
    }

    /**
     * Same as addItem with a null style.
     */
    public void addItem(BaseItem item) {
        append(item, null);
    }

    public void addItem(BaseItem item, Style style) {
        append(item, style);
    }

    public void append(BaseItem item, Style style) {
        contentPanel.add(item, style);
    }

    /**
     * Only repaints; the items are not laid out again here.
     */
    public void refreshLayout() {
        repaint();
    }

    public String buildName() {
        return "form";
    }
}
