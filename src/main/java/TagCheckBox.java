/*
 * Check box for one tag backed by a TagHistory. It starts checked if the history already selects
 * the tag. On Fire it flips the tag in the history and then passes the key to the superclass. The
 * history, not the widget, decides the current state.
 */
import javax.microedition.lcdui.Canvas;

public class TagCheckBox extends ChoiceElement {

    private TagHistory selections;
    private String value;

    private static String truncate(String value) {
        // Labels longer than 14 characters keep the first 14 and get "..." added, so a
        // 20-character tag shows as 17 characters. The full value is still what goes into
        // TagHistory.
        if (value.length() > 14)
            return value.substring(0, 14) + "...";
        else return value;
    }

    public TagCheckBox(TagHistory selections, String value) {
        super(truncate(value), null, 1);
        this.selections = selections;
        this.value = value;
        setIcons();
        setSelected(this.selections.getSelectedTags().contains(value));
        relayout();
    }

    private void setIcons() {
        this.setUnselectedIcon(ResourceImageCache.loadImage("/unchecked.png"));
        this.setSelectedIcon(ResourceImageCache.loadImage("/checked.png"));
    }

    public boolean handleKey(int sourceType, int gameActionCode) {

        if (gameActionCode == Canvas.FIRE) {
            // The choice comes from the history, not from the widget's own selected flag, so the
            // two cannot drift apart.
            if (selections.getSelectedTags().contains(value)) {
                deselect();
            } else {
                select();
            }
        }

        return super.handleKey(sourceType, gameActionCode);
    }

    public void select() {
        selections.selectTag(value);
        this.setSelected(true);
        relayout();
    }

    public void deselect() {

        selections.deselectTag(value);
        this.setSelected(false);
        relayout();
    }

    public String getTag() {
        return value;
    }

}
