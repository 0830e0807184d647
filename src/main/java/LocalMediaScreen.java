/*
 * Grid screen for local media whose menu is rebuilt from the current state. Upload and view need a
 * real upload toggle, and mark or unmark follows the toggle's checked state. The bulk mark actions
 * need a non-empty grid and a destination that is not busy, and cancel appears while the task
 * queue has work. commandAction turns each chosen command into a ScreenEvent code dispatched to
 * the application, or acts on the local media or the task queue directly. refresh drops cancel
 * once the queue is idle, and onHide stops the timer that buildLayout schedules.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Screen that shows local media in a grid and lets the user mark, view and upload items.
 */
public class LocalMediaScreen extends PagedGridScreen {
	/**
	 * Both this item command and backExitCommand dispatch event 1, so exit is offered in the item
	 * menu and on the device's exit key.
	 */
	private Command exitCommand = new Command(Translations.getString("communities.exit"), Command.ITEM, 10);
	private Command uploadCommand = new Command(Translations.getString("localmedia.uploadcommand"), Command.ITEM, 0);
	private Command viewCommand = new Command(Translations.getString("localmedia.viewcommand"), Command.ITEM, 0);
	private Command markCommand = new Command(Translations.getString("mediaitem.mark"), Command.ITEM, 2);
	private Command unmarkCommand = new Command(Translations.getString("mediaitem.unmark"), Command.ITEM, 2);
	private Command markAllCommand = new Command(Translations.getString("localmedia.markallcommand"), Command.ITEM, 2);
	private Command unmarkAllCommand = new Command(Translations.getString("localmedia.unmarkallcommand"), Command.ITEM, 2);
	private Command cancelCommand = new Command(Translations.getString("localmedia.cancel"), Command.ITEM, 2);
	private Command helpCommand = new Command(Translations.getString("localmedia.helpcommand"), Command.ITEM, 2);
	private Command aboutCommand = new Command(Translations.getString("localmedia.aboutcommand"), Command.ITEM, 8);
	private Command backExitCommand = new Command(Translations.getString("communities.exit"), Command.EXIT, 0);
	private Command settingsCommand = new Command(Translations.getString("localmedia.settingscommand"), Command.ITEM, 2);

	public LocalMediaScreen(AppContext context) {
		super(context);
	}

	public synchronized void buildLayout() {
		// The titles, page label and grid are added before the refresh timer starts.
		updateSelection();
		scheduleRefresh();
	}

	public void updateSelection() {
		addTitle(Translations.getString("communities.title"), 16, false);
		addTitle(Translations.getString("communities.quickupload"), 16, true);
		addPageLabel();
		buildGrid();
	}

	public void onHide() {
		cancelTimer();
	}

	/**
	 * With no local media items, only help and the two exit commands are offered.
	 */
	public void buildMenu() {
		if (getContext().getLocalMedia().getItems().size() == 0) {
			addCommand(helpCommand);
			addCommand(exitCommand);
			addCommand(backExitCommand);
			return;
		}

		// Upload is offered only for a real toggle, not a NullToggle, and only while no upload is
		// running on it.
		if (!(getUploadOptions() instanceof NullToggle)
			&& !(((FileItemView) getUploadOptions()).isUploading())) {
			addCommand(uploadCommand);
		}
		if (grid.size() > 0
			&& !(((FileItemView) getUploadOptions()).isUploading())) {
			// Exactly one of mark and unmark is added, chosen by whether the focused toggle is
			// checked.
			if (getUploadOptions().isChecked()) {
				addCommand(unmarkCommand);
			}
			else {
				addCommand(markCommand);
			}
		}
		// Cancel is added here only while work is pending, and refresh removes it again once the
		// queue is empty.
		if (getContext().getTaskQueue().hasPendingWork()) {
			addCommand(cancelCommand);
		}

		if (!(getUploadOptions() instanceof NullToggle)) {
			addCommand(viewCommand);
		}
		// Mark-all needs at least one unmarked item for the current destination, and unmark-all
		// needs at least one marked item. Both are withheld while that destination is busy.
		if (grid.size() > 0
			&& !getContext().getLocalMedia().isAllMarked(getContext().getSession().getCurrentDestination())
			&& !getContext().getLocalMedia().isBusy(getContext().getSession().getCurrentDestination())) {
			addCommand(markAllCommand);
		}
		if (grid.size() > 0
			&& getContext().getLocalMedia().hasMarkedItems()
			&& !getContext().getLocalMedia().isBusy(getContext().getSession().getCurrentDestination())) {
			addCommand(unmarkAllCommand);
		}
		addCommand(settingsCommand);
		addCommand(aboutCommand);
		addCommand(helpCommand);
		addCommand(exitCommand);
		addCommand(backExitCommand);
	}

	/**
	 * Event 8 is sent while the context is paused, and event 2 otherwise.
	 */
	public void onTopEdge() {
		if (getContext().isPaused()) {
			dispatch(new ScreenEvent(8));
		}
		else {
			dispatch(new ScreenEvent(2));
		}
	}

	/**
	 * The checks are independent ifs, but a command matches at most one field, so at most one
	 * branch runs.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == backExitCommand) {
			dispatch(new ScreenEvent(1));
		}
		if (c == exitCommand) {
			dispatch(new ScreenEvent(1));
		}
		if (c == uploadCommand) {
			// With nothing marked, the focused item is marked first so the upload has at least
			// that item. The three commands are then removed before event 4 is dispatched.
			if (!getContext().getLocalMedia().hasMarkedItems()) {
				getUploadOptions().setChecked(true);
			}
			removeCommand(uploadCommand);
			removeCommand(markCommand);
			removeCommand(unmarkCommand);
			dispatch(new ScreenEvent(4));
		}
		if (c == viewCommand) {
			// The current item is stored on the local media before dispatching, so the viewer
			// reached by event 12 (video) or 11 (other media) can read it.
			MediaItem item = ((ItemProvider) grid.getSelectedItem()).getItem();
			DebugLog.log("Viewing:" + item.getName());
			getContext().getLocalMedia().setCurrentItem(item);
			if (item.isVideo()) {
				dispatch(new ScreenEvent(12));
			}
			else {
				dispatch(new ScreenEvent(11));
			}
		}
		if (c == markCommand) {
			getUploadOptions().setChecked(true);
		}
		if (c == unmarkCommand) {
			getUploadOptions().setChecked(false);
		}
		if (c == markAllCommand) {
			getContext().getLocalMedia().markAll();
		}
		if (c == unmarkAllCommand) {
			getContext().getLocalMedia().unmarkAll();
		}
		if (c == helpCommand) {
			openHelp(Translations.getString("community.help.imagevideo"));
		}
		if (c == cancelCommand) {
			getContext().getTaskQueue().cancelAll();
		}
		if (c == aboutCommand) {
			dispatch(new ScreenEvent(400));
		}
		if (c == settingsCommand) {
			dispatch(new ScreenEvent(20));
		}

	}

	/**
	 * Paging uses the context's navigation stack as its selection model.
	 */
	public SelectionModel getSelectionModel() {
		return getContext().getNavigationStack();
	}

	/**
	 * Removal of cancel happens before the superclass refresh runs.
	 */
	public void refresh() {
		if (!getContext().getTaskQueue().hasPendingWork()) {
			removeCommand(cancelCommand);
		}
		super.refresh();
	}
}
