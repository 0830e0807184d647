/**
 * Receives the dispatcher when the item is added to it or removed from it.
 */
public interface Lifecycle2
{
    public abstract void onItemAdded(ActionDispatcher actiondispatcher);
    public abstract void onItemRemoved(ActionDispatcher actiondispatcher);
}
