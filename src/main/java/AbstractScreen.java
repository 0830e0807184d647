import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

// Base of the application screens: the context, the dispatcher, the refresh timer and the frame helpers.
public abstract class AbstractScreen extends BaseCanvas implements Screen, CommandListener {

    public AppContext context;

    public ActionDispatcher dispatcher;

    /**
     * Period of scheduleRefresh in milliseconds.
     */
    public int refreshDelay = 1000;

    private Timer timer;

    public AbstractScreen(AppContext context) {
        this(context, null);
    }

    public AbstractScreen(AppContext context, Style style) {
        super(null, style);
        this.context = context;
    }

    public AppContext getContext() {
        return context;
    }

    public abstract void buildLayout();

    public abstract void buildMenu();

    /**
     * The layout is built before the menu, and the command listener is set only after both exist.
     */
    public void onShow() {
        buildLayout();
        buildMenu();
        setCommandListener(this);
    }

    public void onHide() {
        cancelTimer();
    }

    /**
     * Runs once the screen is on display.
     */
    public void onDisplayed() {
    }

    public void setDispatcher(ActionDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * The argument is not compared, so whatever dispatcher is set is cleared.
     */
    public void removeDispatcher(ActionDispatcher dispatcher) {
        this.dispatcher = null;
    }

    /**
     * A dispatcher must be set, for example not cleared by removeDispatcher, or this throws
     * NullPointerException.
     */
    public void dispatch(ScreenEvent event) {
        dispatcher.dispatch(event);
    }

    /**
     * Shows the help screen with the given, already translated, text.
     */
    public void openHelp(String helpText) {
        // The text is stored in the context before event 500 is dispatched, so whoever handles the
        // event can read it.
        context.setHelpCommandId(helpText);
        dispatch(new ScreenEvent(500));
    }

    public void navigateBack() {
        dispatch(new ScreenEvent(100));
    }

    public void logout() {
        context.getCommunities().logout();
    }

    /**
     * True while uploads are pending.
     */
    public boolean hasPendingUploads() {
        return context.getTaskQueue().hasPendingWork();
    }

    public void scheduleRefresh() {
        scheduleRepeating(refreshDelay, refreshDelay);
    }

    /**
     * Any earlier timer is cancelled first, so a screen runs at most one. Each Timer has its own
     * thread, and refresh runs on it.
     */
    public void scheduleRepeating(int delay, int period) {
        cancelTimer();
        timer = new Timer();
        timer.schedule(new RefreshTask(), delay, period);
    }

    public void scheduleOnce(int delay) {
        cancelTimer();
        timer = new Timer();
        timer.schedule(new RefreshTask(), delay);
    }

    /**
     * Timer.cancel does not interrupt a tick already running; that tick still completes.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Called on each timer tick.
     */
    public void refresh() {
        repaint();
    }

    public void addTitle(String title, int frame, boolean expanded) {
        addItem(frame, ItemFactory.createTitle(title, expanded));
    }

    /**
     * The fourth argument is never read.
     */
    public void addTitle(String title, int frame, boolean expanded, boolean unused) {
        addTitle(title, frame, expanded);
    }

    /**
     * Title bar naming the current community.
     */
    public void showHeader() {
        addItem(Graphics.TOP, ItemFactory.createHeader(context));
    }

    /**
     * Removes the items of the body and of the frames.
     */
    public void clearItems() {
        contentPanel.removeAll();
        if (leftSlot != null)
            leftSlot.removeAll();
        if (rightSlot != null)
            rightSlot.removeAll();
        if (topSlot != null)
            topSlot.removeAll();
        if (bottomSlot != null)
            bottomSlot.removeAll();
    }

    public void removeItem(int index) {
        contentPanel.remove(index);
    }

    public int getItemCount() {
        return contentPanel.size();
    }

    /**
     * Runs right before the menu is rebuilt, so it drops all commands.
     */
    public void updateState() {
        clearCommands();
    }

    /**
     * Runs on the timer's thread, not the UI thread.
     */
    private class RefreshTask extends TimerTask {
        public void run() {
            refresh();
        }
    }
}
