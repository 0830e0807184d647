/*
 * Draws one selectable entry of a choice list: a box column sits to the left of the icon-label
 * body, and the text is laid out and painted in the space that remains. The box width comes from
 * the icon for the current selection state, or from the font height when that icon is null. Layout
 * narrows both line widths by the box width before delegating to the parent, then adds it back to
 * extraWidth. Painting shifts x and leftBorder by the same amount. Changing the selection only
 * repaints the entry.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// One entry of a choice: a radio button (EXCLUSIVE) or check box (MULTIPLE) before an IconLabel
// (the ChoiceItem role). The selected and unselected icons replace the drawn box.
public class ChoiceElement extends IconLabel {
    public boolean selected;
    public boolean highlighted;
    private int choiceType;
    private Image selectedIcon;
    private Image unselectedIcon;

    public ChoiceElement(String text, Image image, int choiceType) {
        this(text, image, choiceType, null);
    }

    public ChoiceElement(String text, Image image, int choiceType, Style style) {
        super(null, text, image, style);
        this.choiceType = choiceType;
        appearanceMode = 3;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        repaint();
    }

    public void toggleSelected() {
        setSelected(!selected);
    }

    public void copyStateFrom(ChoiceElement other) {
        highlighted = other.highlighted;
        // Copies the highlight and the current style, but not the selected flag.
        setStyle(other.currentStyle);
    }

    public void setSelectedIcon(Image icon) {
        selectedIcon = icon;
    }

    public void setUnselectedIcon(Image icon) {
        unselectedIcon = icon;
    }

    private boolean hasBox() {
        return choiceType == Choice.EXCLUSIVE || choiceType == Choice.MULTIPLE;
    }

    private Image getIcon() {
        return selected ? selectedIcon : unselectedIcon;
    }

    private int getBoxWidth() {
        if (!hasBox()) {
            return 0;
        }
        // The box is a square of side font height minus 4, followed by a 3-pixel gap. For example,
        // a 16-pixel font gives 12 + 3 = 15. An icon's own width replaces the 12.
        return (getIcon() != null ? getIcon().getWidth() : font.getHeight() - 4) + 3;
    }

    public void layoutBody(int firstLineWidth, int lineWidth) {
        int boxWidth = getBoxWidth();
        super.layoutBody(firstLineWidth - boxWidth, lineWidth - boxWidth);
        extraWidth += boxWidth;
        // An icon taller than the text raises extraHeight, so the row is not clipped to the text
        // height.
        if (getIcon() != null && getIcon().getHeight() > extraHeight) {
            extraHeight = getIcon().getHeight();
        }
    }

    public void paintBody(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        int boxWidth = getBoxWidth();
        // An icon takes the place of the drawn box, so only one of the two branches paints.
        if (getIcon() != null && hasBox()) {
            g.drawImage(getIcon(), x, y, Graphics.TOP | Graphics.LEFT);
        } else if (hasBox()) {
            // Removing the 3-pixel gap gives back the square side. With a side of 12, a selected
            // marker is inset by 3 and is 7 pixels wide.
            int size = boxWidth - 3;
            int top = y + 2;
            g.setColor(color);
            if (choiceType == Choice.EXCLUSIVE) {
                g.drawArc(x, top, size, size, 0, 360);
                if (selected) {
                    g.fillArc(x + 3, top + 3, size - 5, size - 5, 0, 360);
                }
            } else {
                g.drawRect(x, top, size, size);
                if (selected) {
                    g.fillRect(x + 3, top + 3, size - 5, size - 5);
                }
            }
        }
        // The body starts right after the box column, which matches the widths removed during
        // layout.
        super.paintBody(x + boxWidth, y, leftBorder + boxWidth, rightBorder, g);
    }
}
