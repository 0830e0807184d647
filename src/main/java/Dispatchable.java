/**
 * Lets an object be attached to and detached from an ActionDispatcher.
 */
public interface Dispatchable
{
    public abstract void setDispatcher(ActionDispatcher actiondispatcher);
    public abstract void removeDispatcher(ActionDispatcher actiondispatcher);
}
