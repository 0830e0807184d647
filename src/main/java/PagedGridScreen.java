/*
 * Shows one page of local media as a grid of three items per row, with arrow images on both sides
 * and a page label. Arrow keys move focus by one item or by a row. At the left or right column
 * they turn the page with wraparound; at the top or bottom row they call onTopEdge or
 * onBottomEdge. clampFocus copies the model focus into the grid, and refreshPage clears the screen
 * and leaves rebuilding to updateSelection.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

/**
 * Base for media grids three items wide, paged through the local media, with focus and page kept in
 * the subclass's SelectionModel.
 */
public abstract class PagedGridScreen extends AbstractScreen {

	public Container grid = new Container(false);

	public TextItem pageLabelItem;

	/**
	 * Set from pageCount once the superclass constructor returns; refresh compares against it to
	 * spot growth and updates it only when it rebuilds.
	 */
	public int lastPageCount = pageCount();

	private boolean pendingRefresh;

	private boolean refreshing;

	public PagedGridScreen(AppContext context) {
		super(context);

		// The media scanner is enabled only when the session has a current destination that is
		// complete and not logged out.
		if (getContext().getSession().isEmpty()
				|| !getContext().getSession().getCurrentDestination().isComplete()
				|| getContext().getSession().getCurrentDestination().isLoggedOut()) {
			getContext().getMediaScanner().setEnabled(false);
		} else {
			getContext().getMediaScanner().setEnabled(true);
		}

	}

	public void moveNextPage() {

		if (currentPageIndex() > pageCount() - 1) {
			return;
		}

		// Wraps from the last page to page 0. Focus then moves two places left, so index 5 becomes
		// 3 and index 2 becomes 0, keeping the row and landing in the first column.
		setCurrentPage(
				currentPageIndex() < pageCount() - 1 ? currentPageIndex() + 1
						: 0);

		getSelectionModel().setFocus(
				getSelectionModel().getFocus() > 2 ? getSelectionModel()
						.getFocus()
						- 2 : 0);

		refreshPage();

	}

	public void movePrevPage() {

		if (currentPageIndex() < 0) {
			return;
		}

		// Wraps from page 0 to the last page. Focus moves two places right, so index 3 becomes 5,
		// the last column of the same row.
		setCurrentPage(currentPageIndex() > 0 ? currentPageIndex() - 1
				: pageCount() - 1);

		getSelectionModel().setFocus(getSelectionModel().getFocus() + 2);

		refreshPage();
	}

	public int pageCount() {
		return getContext().getLocalMedia().getPageCount();

	}

	public void addPageLabel() {
		Container pageLabel = new Container(false);

		pageLabelItem = new TextItem(null, "", 0);
		pageLabelItem.setText(pageLabelText());

		pageLabel.add(pageLabelItem, Style.PAGE_LABEL);

		addItem(Graphics.TOP, pageLabel);

	
			addItem(Graphics.TOP, new ImageItem(null,
					ResourceImageCache.loadImage("/divider.png"), 0, null));
	}

	public void buildGrid() {

		updatePrevButton();

		updateNextButton();

		// Reset item
		grid = new Container(true, Style.MEDIA_GRID);

		final MediaItem[] items = getPageItems();
		for (int i = 0; i < items.length; i++) {
			addMedia(items[i]);
		}

		clampFocus();

		addItem(grid);

		finishLayout();

	}

	private void addMedia(MediaItem media) {

		FileItemView card = createItemView(media);

		grid.add(card, Style.MEDIA_ITEM);
	}

	private MediaItem[] getPageItems() {
		return getContext().getLocalMedia().getPageItems(currentPageIndex());

	}

	private void finishLayout() {

		refreshSafely();

		buildMenu();

	}

	private void refreshSafely() {
		// Any throwable from updateState is discarded, so the menu is still built.
		try {
			updateState();
		} catch (Throwable t) {
		}
	}

	public void clampFocus() {

		if (grid == null) {
			return;
		}

		// A stored focus beyond the grid, as after moving to a page with fewer items, is not
		// applied, and the grid keeps its own focus.
		if (getSelectionModel().getFocus() < grid.size()) {
			grid.setFocusedIndex(getSelectionModel().getFocus());
		}
	}

	public void paint(Graphics g) {
		super.paint(g);
		clampFocus();
	}

	public boolean handleKeyPress(int keyCode, int gameAction) {

		if (gameAction == Canvas.UP) {

			if (isOnFirstRow()) {
				DebugLog.log("MIGRATE UP");
				onTopEdge();
			} else {
				setCurrentIndex(currentIndex() - itemsPerRow());
			}
			return true;
		}

		if (gameAction == Canvas.DOWN) {

			if (isOnLastRow()) {
				onBottomEdge();

			} else {
				setCurrentIndex(currentIndex() + itemsPerRow());
			}
			return true;
		}

		if (gameAction == Canvas.LEFT) {

			if (isFirstColumn()) {
				movePrevPage();
			} else {
				setCurrentIndex(currentIndex() - 1);
			}
			return true;
		}

		if (gameAction == Canvas.RIGHT) {

			if (isLastColumn()) {
				moveNextPage();
			} else {
				setCurrentIndex(currentIndex() + 1);
			}

			return true;
		}

		// Only non-arrow keys reach the superclass, after which state and menu are rebuilt.
		boolean ret = super.handleKeyPress(keyCode, gameAction);
		finishLayout();
		return ret;

	}

	private int currentIndex() {
		return grid.getFocusedIndex();
	}

	public void onBottomEdge() {

	}

	public void onTopEdge() {

	}

	private boolean isOnFirstRow() {

		// An empty grid counts as both first and last row, so up and down go straight to the edge
		// hooks.
		if (isEmpty()) {
			return true;
		}

		return currentIndex() < itemsPerRow();

	}

	private boolean isEmpty() {
		return grid.getItems().length == 0;
	}

	private int itemsPerRow() {
		return 3;
	}

	private boolean isOnLastRow() {
		if (isEmpty()) {
			return true;
		}

		// With seven items, the last three indices, 4 to 6, count as the last row.
		return grid.getItems().length > 0
				&& currentIndex() >= grid.getItems().length - itemsPerRow();
	}

	private boolean isFirstColumn() {
		return currentIndex() % (itemsPerRow()) == 0;
	}

	private boolean isLastColumn() {
		// The final item also counts, so in a five-item grid, right from index 4 turns the page.
		return currentIndex() % (itemsPerRow()) == itemsPerRow() - 1
				|| currentIndex() == grid.size() - 1;
	}

	public FileItemView createItemView(MediaItem media) {
		return new FileItemView(media);
	}

	public void updateNextButton() {

		// With fewer than two pages, an invisible image takes the arrow's place, without the
		// button style.
		if (pageCount() < 2) {
			addItem(Graphics.RIGHT, new ImageItem(null,
					ResourceImageCache.loadImage("/rightbuttoninvisiable.PNG"),
					Item.LAYOUT_RIGHT, null, 0));
			return;
		}

		showNextButton();

	}

	public void showNextButton() {
		Image img = ResourceImageCache.loadImage("/rightbutton.png");

		ImageItem right = new ImageItem(null, img, Item.LAYOUT_RIGHT, null, 0);
		addItem(Graphics.RIGHT, right, Style.RIGHT_BUTTON);
	}

	public void updatePrevButton() {

		if (pageCount() < 2) {
			addItem(Graphics.LEFT, new ImageItem(null, ResourceImageCache
					.loadImage("/leftbuttoninvisiable.PNG"), Item.LAYOUT_LEFT, null, 0));
			return;
		}

		showPrevButton();
	}

	public void showPrevButton() {
		Image img = ResourceImageCache.loadImage("/leftbutton.png");

		ImageItem left = new ImageItem(null, img, Item.LAYOUT_LEFT, null, 0);
		addItem(Graphics.LEFT, left, Style.LEFT_BUTTON);
	}

	public void onDisplayed() {
		
	}

	public void onHide() {
		pendingRefresh = true;
	}

	public int currentPageIndex() {
		return getSelectionModel().getPage();
	}

	public void setCurrentPage(int currentPage) {

		getSelectionModel().setPage(currentPage);
	}

	public abstract void updateSelection();

	public synchronized void refreshPage() {

		// While this is set, refresh skips the page-count growth check, though a grid with fewer
		// items than the page still triggers a rebuild.
		refreshing = true;

		clearItems();
		updateSelection();

		refreshing = false;
	}

	public void setCurrentIndex(int i) {
		getSelectionModel().setFocus(i);
		clampFocus();

	}

	public abstract SelectionModel getSelectionModel();

	public void hideNotify() {
		super.hideNotify();
		refreshPage();
	}

	public void showNotify() {

		super.showNotify();
		refreshPage();
	}

	public UploadOptions getUploadOptions() {
		BaseItem selection = grid.getSelectedItem();
		// With nothing selected, the first grid item is used, or a NullToggle when the grid is
		// empty; items are cast to UploadOptions.
		return selection == null ? defaultUploadOptions()
				: (UploadOptions) selection;
	}

	private UploadOptions defaultUploadOptions() {
		return grid.size() > 0 ? (UploadOptions) grid.getItem(0)
				: new NullToggle();
	}

	public void refresh() {

                pageLabelItem.setText(pageLabelText());

		final MediaItem[] items = getPageItems();
		final int count = pageCount();

		// Rebuilds when the page has more items than the grid shows, or when the page count rose
		// from 0 or 1, for example lastPageCount 1 and count 2.
		if (grid.getItems().length < items.length
				|| (isGrowing(count) && !refreshing)) {
			refreshPage();
			lastPageCount = count;
		}

		super.refresh();
	}

	private boolean isGrowing(int count) {
		return lastPageCount < 2 && lastPageCount < count;
	}

	public String pageLabelText() {

		int total = pageCount();
		// Total is at least 1, so page index 0 of 3 pages is formatted with arguments 1 and 3;
		// with no pages, the empty-state text is returned instead.
		if (total == 0) {
			total = 1;
		}

		String[] args = { String.valueOf(currentPageIndex() + 1),
				String.valueOf(total) };

		return pageCount() == 0 ? emptyPageText() : Translations.getFormatted(
				"gridmedia.pageindex", args);
	}

	private String emptyPageText() {
		// The loading text appears only while the scanner is syncing and there are no pages yet;
		// otherwise the no-media text is shown.
		return getContext().getMediaScanner().isSyncing() && pageCount() == 0 ? Translations
				.getString("loading.loading")
				: Translations.getString("gridmedia.nomedia");
	}

}
