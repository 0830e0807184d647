public abstract class ItemView extends LayoutItem {}
