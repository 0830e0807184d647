// Builds the title bar items: an arrow (open or closed) and the title text.
public class ItemFactory {

    public static BaseItem createTitle(String title, boolean expanded) {
        // The arrow follows the expanded flag. The image comes from the shared resource cache.
        return new IconLabel(title, ResourceImageCache.loadImage(expanded ? "/arrow_opened.png" : "/arrow_closed.png"), StyleSheet.titleStyle);
    }

    /**
     * Title bar naming the current community.
     */
    public static BaseItem createHeader(AppContext context) {
        // The header arrow is always drawn closed.
        return createTitle(context.getDisplayName(), false);
    }
}
