/*
 * Shows the configured destinations as a two-column grid of cards, with the current page of three
 * on the left and the next page on the right, plus arrow images for further pages.
 * DestinationConfig holds the page offset, a focus cell and a ready flag. A left or right key at
 * the grid's edge moves the offset, records the focused cell, raises the flag and dispatches event
 * 2. The next paint consumes the flag and moves focus to the matching cell in the other column.
 * Other keys and commands dispatch numbered screen events or open help.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

public class CommunitiesScreen extends AbstractScreen {

	private Command manageCommand = new Command(
			Translations.getString("communities.manage"), Command.ITEM, 0);

	private Command selectCommand = new Command(
			Translations.getString("polish.command.select"), Command.ITEM, 0);

	private Command addCommunitiesCommand = new Command(
			Translations.getString("addcommunity.addcommunities"),
			Command.ITEM, 0);

	private Command settingsCommand = new Command(Translations
			.getString("localmedia.settingscommand"), Command.ITEM, 0);

	private Command helpCommand = new Command(Translations
			.getString("localmedia.helpcommand"), Command.ITEM, 0);
	
	private Command aboutCommand = new Command(Translations
			.getString("about.about"), Command.ITEM, 0);

	private Command exitCommand = new Command(Translations
			.getString("communities.exit"), Command.ITEM, 0);

	private Command backCommand = new Command(Translations
			.getString("communities.exit"), Command.EXIT, 10);

	private Command logCommand = new Command("Log", Command.ITEM, 0);

	private Container grid;

	/**
	 * Static, so the update message is offered at most once while the class stays loaded, not once
	 * per screen instance.
	 */
	private static boolean updateMessagePending = true;

	public CommunitiesScreen(AppContext context) {
		super(context);

	}

	public synchronized void buildLayout() {

		addTitle(Translations.getString("communities.title"), 16, true);

		// buildContent replaces grid, so it must run before the grid is added; with no
		// destinations an empty grid is still added.
		buildContent();
		addItem(grid);

		addTitle(Translations.getString("communities.quickupload"),
				32, false);

		
	}

	

	private void buildContent() {
		grid = new Container(true, Style.COMMUNITY_GRID);

		int destinationCount = DestinationConfig.getInstance().getDestinations()
				.size();

		if (destinationCount == 0) {
			return;
		}

		addCurrentPageItems();
		addNextPageItems();

		buildNavButtons();

	}

	private void updateSelection() {
		try {
			// This runs on every paint but acts only after a page turn has set the ready flag; the
			// flag is cleared here so focus is restored only once.
			if (!DestinationConfig.getInstance().isReady())
				return;
			DestinationConfig.getInstance().setReady(false);
			int min = DestinationConfig.getInstance().getFocusColumn();
			int max = DestinationConfig.getInstance().getFocusRow();

			// The stored column is the one that had focus before the turn, and that page now sits
			// in the other column. A right turn from column 1 of row 2 therefore focuses index 4,
			// and a left turn from column 0 of row 2 focuses index 5.
			if (min == 1) {
				grid.setFocus(max * 2, grid.getItem(max * 2), 0);
			} else {

				grid.setFocus(max * 2 + 1, grid.getItem(max * 2 + 1), 0);
			}
		} catch (Throwable t) {
		}

		
		
		// This is reached only when the flag was set or the focus move threw. A separate thread
		// requests the repaint, outside the paint call in progress, so the new focus shows.
		new Thread() {
			CommunitiesScreen screen = CommunitiesScreen.this;
			public void run() {
				System.out.println("CommunitiesScreen.run");
				screen.repaint();
			}
		}.start();
	}

	public void paint(Graphics g) {
		super.paint(g);
		updateSelection();
	}

	private void buildNavButtons() {
		// When DestinationConfig reports page 0 or page 1 as the last page, no arrow images are
		// added at all.
		if (DestinationConfig.getInstance().isLastPage(0) || DestinationConfig.getInstance().isLastPage(1)) {
			return;
		}
		
		if(!DestinationConfig.getInstance().isAtStart()) {
			showPrevArrow();
		} else {
			hidePrevArrow();
		}
		
		// Pages hold three destinations, so with ten destinations (10 - 1) / 3 is 3. At offset 1
		// the next page is 2 and the arrow shows; at offset 2 the next page is 3, already on
		// screen, and the arrow is hidden.
		if(nextPage() < (DestinationConfig.getInstance().getDestinationCount()-1) /3) {
			showNextArrow();
		} else {
			hideNextArrow();
		}

	}

	private void addCurrentPageItems() {
		final Vector items = DestinationConfig.getInstance().getPage(
				DestinationConfig.getInstance().getOffset());

		int start = currentPageStartIndex();

		// Cards come from the session's destinations by absolute index, offset * 3 onward, and the
		// page vector supplies only the count. Each card is followed by a margin, so the k-th card
		// sits at grid index 2k.
		for (int i = start; i < start + items.size(); i++) {

			DestinationPreview card = new DestinationPreview(getContext()
					.getSession().getDestination(i));

			grid.add(card, Style.CARD);

			// Right margin
			grid.add(new TextItem(null, null, 0));

		}

	}

	private void addNextPageItems() {
		if (DestinationConfig.getInstance().isLastPage(
				DestinationConfig.getInstance().getOffset())) {
			return;
		}

		final Vector items = DestinationConfig.getInstance().getPage(
				nextPage());

		int start = nextPageStartIndex();

		// At offset 1, current destinations 3, 4 and 5 sit at grid indices 0, 2 and 4, and next
		// destinations 6, 7 and 8 replace the margins at 1, 3 and 5. A shorter next page leaves
		// the trailing margins in place.
		for (int i = start; i < start + items.size(); i++) {

			DestinationPreview card = new DestinationPreview(getContext()
					.getSession().getDestination(i));

			// Puts the k-th next-page card in place of the margin at index k * 2 + 1, beside the
			// k-th current-page card, so the current page is the left column and the next page the right.
			grid.set((i - start) * 2 + 1, card, Style.CARD);

		}

	}

	private int currentPageStartIndex() {
		return currentPage() * 3;
	}

	private int rowLength() {
		return 2;
	}

	private int nextPageStartIndex() {
		return nextPage() * 3;
	}

	private int currentPage() {
		return DestinationConfig.getInstance().getOffset();
	}

	private int nextPage() {
		return currentPage() + 1;
	}

	public void buildMenu() {

		addCommand(backCommand);

		addCommand(selectCommand);

		addCommand(addCommunitiesCommand);

		addCommand(settingsCommand);
		addCommand(helpCommand);
		addCommand(aboutCommand);
		if (DebugLog.isEnabled()) {
			addCommand(logCommand);
		}
		addCommand(exitCommand);

	}

	public void commandAction(Command command, Displayable arg1) {

		if (command == selectCommand) {
			openSelected();
		}

		if (command == backCommand || command == exitCommand) {
			dispatch(new ScreenEvent(1));

		}

		if (command == addCommunitiesCommand) {
			getContext().setPaused(true);
			dispatch(new ScreenEvent(8));
		}

		if (command == aboutCommand) {
			dispatch(new ScreenEvent(400));
		}

		if (command == settingsCommand) {
			dispatch(new ScreenEvent(20));
		}

		if (command == logCommand) {
			dispatch(new ScreenEvent(200));
		}
		
		if (command == helpCommand) {
			openHelp(Translations.getString("community.help.main"));
		}
	}

	public boolean handleKeyPress(int keyCode, int gameAction) {

		// Number keys 2, 8, 4, 6 and 5 act as the matching game actions
		if (keyCode == Canvas.KEY_NUM2) {
			gameAction = Canvas.UP;
			keyCode = -1;
		}
		if (keyCode == Canvas.KEY_NUM8) {
			gameAction = Canvas.DOWN;
			keyCode = -2;
		}
		if (keyCode == Canvas.KEY_NUM4) {
			gameAction = Canvas.LEFT;
			keyCode = -3;
		}
		if (keyCode == Canvas.KEY_NUM6) {
			gameAction = Canvas.RIGHT;
			keyCode = -4;
		}
		if (keyCode == Canvas.KEY_NUM5) {
			gameAction = Canvas.FIRE;
		}

		// Down from the bottom row clears the navigation stack and the local media grid selection
		// before dispatching event 3, and the key still reaches the superclass.
		if (gameAction == Canvas.DOWN && isOnBottomRow()) {
			getContext().getNavigationStack().clear();
			getContext().getLocalMedia().getGridSelection().clear();
			dispatch(new ScreenEvent(3));
		}

		// Up from the top row is reported as unhandled and never reaches the superclass.
		if (gameAction == Canvas.UP && isOnTopRow()) {
			return false;
		}

		// Left in the left column, or right in the right column, turns the page instead of moving
		// focus, and the key is consumed.
		if (gameAction == Canvas.LEFT && isEvenIndex()) {
			turnPageLeft();
			return true;
		}

		if (gameAction == Canvas.RIGHT && isOddIndex()) {
			turnPageRight();
			return true;
		}

		if (gameAction == Canvas.FIRE) {
			getContext().getLocalMedia().stop();
			openSelected();
		}

		return super.handleKeyPress(keyCode, gameAction);

	}

	private void turnPageRight() {
		DebugLog.log("handleRightTraversal() CALLED");
		boolean moved = DestinationConfig.getInstance().advancePage();
		// The focus cell is reset to 0, 0 before applyFocusMove, which overwrites them only when the
		// page actually moved.
		DestinationConfig.getInstance().setFocusCell(0, 0);

		applyFocusMove(moved);
		reloadIfMoved(moved);
	}

	private void turnPageLeft() {
		DebugLog.log("handleLeftTraversal() CALLED");
		boolean moved = DestinationConfig.getInstance().retreatPage();

		applyFocusMove(moved);
		reloadIfMoved(moved);
	}

	/**
	 * Stores the focused cell as column (index % 2) and row (index / 2), so index 5 becomes column
	 * 1, row 2. It then raises the ready flag that updateSelection consumes after the reload.
	 */
	private void applyFocusMove(boolean moved) {
		if (!moved)
			return;
		DestinationConfig.getInstance().setFocusCell(focusColumn(), focusRow());
		DestinationConfig.getInstance().setReady(true);
	}

	private int focusRow() {
		return focusedIndex() / 2;
	}

	private int focusColumn() {
		return focusedIndex() % 2;
	}

	private int focusedIndex() {
		return grid.getFocusedIndex();
	}

	private void reloadIfMoved(boolean moved) {
		if (!moved) {
			return;
		}
		// Only a page move dispatches event 2; when the offset could not change, the screen and
		// focus stay as they are.
		dispatch(new ScreenEvent(2));
	}

	private void openSelected() {
		// With no destinations configured the grid is empty and nothing is selected.
		if (grid.getSelectedItem() == null)
			return;
		// Session state is reset before the selected destination becomes the user profile, and the
		// local media grid selection is cleared before event 5.
		getContext().getSession().resetAll();
		getContext().setUserProfile(
				((DestinationPreview) grid.getSelectedItem()).getDestination());

		getContext().getLocalMedia().getGridSelection().clear();

		dispatch(new ScreenEvent(5));
	}

	private boolean isEvenIndex() {
		return grid.getFocusedIndex() % 2 == 0;
	}

	private boolean isOddIndex() {
		return grid.getFocusedIndex() % 2 == 1;

	}

	private boolean isOnTopRow() {
		return grid.getFocusedIndex() < rowLength();
	}

	private boolean isOnBottomRow() {
		return grid.getFocusedIndex() >= grid.getItems().length - rowLength();
	}

	public void onDisplayed() {

		// Refresh is scheduled once the screen is on display.
		scheduleRefresh();
	}

	/**
	 * Repaints, so icons loaded since show. Shows the community update message only on the first
	 * refresh of the run, and only when the message is not empty.
	 */
	public void refresh() {
		super.refresh();
		// The flag is cleared before the tracker runs, so the message is not retried even if
		// building it fails.
		if (updateMessagePending) {
			updateMessagePending = false;


			CommunityUpdateTracker tracker = new CommunityUpdateTracker(
					context.getSession().getDestinations().getIds());

			String message = tracker.buildUpdateMessage();

			if (!message.equals("")) {
				dispatch(new ScreenEvent(40, message));
			}

		}
	}

	public void addTitle(String title, int font, boolean showScrollIndex) {
		super.addTitle(title, font, showScrollIndex);
	}

	public void onHide() {
		cancelTimer();
	}

	private void showNextArrow() {
		Image img = ResourceImageCache.loadImage("/rightbutton.png");
		ImageItem right = new ImageItem(null, img, Item.LAYOUT_RIGHT, null, 0);
		addItem(Graphics.RIGHT, right, Style.RIGHT_BUTTON);
	}
	
	private void hideNextArrow() {
		// The hidden arrow adds an item at the same position and with the same style as the
		// visible one, differing only in its image.
		Image img = ResourceImageCache.loadImage("/rightbuttoninvisiable.PNG");
		ImageItem right = new ImageItem(null, img, Item.LAYOUT_RIGHT, null, 0);
		addItem(Graphics.RIGHT, right, Style.RIGHT_BUTTON);
	}

	public void showPrevArrow() {
		Image img = ResourceImageCache.loadImage("/leftbutton.png");
		ImageItem left = new ImageItem(null, img, Item.LAYOUT_LEFT, null, 0);
		addItem(Graphics.LEFT, left, Style.LEFT_BUTTON);
	}
	
	private void hidePrevArrow() {
		Image img = ResourceImageCache.loadImage("/leftbuttoninvisiable.PNG");
		ImageItem left = new ImageItem(null, img, Item.LAYOUT_LEFT, null, 0);
		addItem(Graphics.LEFT, left, Style.LEFT_BUTTON);
	}

}
