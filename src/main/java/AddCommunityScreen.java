/*
 * Lets the user pick one of the destinations the context reports as excluded and add it to the
 * session. buildLayout fills candidates and the grid, and must run before buildMenu,
 * handleKeyPress or commandAction, because all of them read candidates. Confirming or cancelling
 * clears the context's paused flag and dispatches event 2.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class AddCommunityScreen extends AbstractScreen {

	private Container grid;

	private Command cancelCommand = new Command(Translations
			.getString("addcommunity.cancel"), Command.CANCEL, 0);

	private Command confirmCommand = new Command(Translations
			.getString("addcommunity.add"), Command.ITEM, 0);

	private Command helpCommand = new Command(Translations
			.getString("localmedia.helpcommand"), Command.ITEM, 0);

	private MarkRequest candidates;

	public AddCommunityScreen(AppContext context) {
		super(context);

	}

	public synchronized void buildLayout() {

		addTitle(Translations.getString("addcommunity.addcommunities"),
				16, true);

		addTitle(Translations.getString("communities.quickupload"),
				32, false);

		candidates = getContext().getExcludedDestinations();

		if (hasCandidates()) {

			grid = new Container(true, Style.COMMUNITY_GRID);

			for (int i = 0; i < candidates.size(); i++) {

				DestinationPreview card = new DestinationPreview(candidates
						.getTarget(i));

				// The fourth candidate takes the place of the first margin, at index 1; the others
				// are appended each with a margin after it.
				if(i == 3) {
					// With four candidates the grid goes from c0, margin, c1, margin, c2, margin
					// to c0, c3, c1, margin, c2, margin; a fifth and later candidates are appended
					// as usual.
					grid.set(1, card, Style.CARD);
				} else {
				
				grid.add(card, Style.CARD);

				// Right margin
				grid.add(new TextItem(null, null, 0));

				}
			}

			addItem(grid);

		} else {

			addItem(new TextItem(null, Translations
					.getString("addcommunity.nonewcommunities"),
					0), Style.MESSAGE);

		}

	}

	public void buildMenu() {

		if (hasCandidates()) {
			addCommand(confirmCommand);
		}

		addCommand(cancelCommand);

		addCommand(helpCommand);

	}

	private boolean hasCandidates() {
		return candidates.size() > 0;
	}

	public boolean handleKeyPress(int keyCode, int gameAction) {

		// FIRE confirms only when there are candidates, since only then does a grid exist to
		// select from; the key still reaches the superclass afterwards.
		if (gameAction == Canvas.FIRE && hasCandidates()) {
			confirmSelection();
		}
		
		if(gameAction == Canvas.DOWN && atLastPage()) {
			dispatch(new ScreenEvent(3));
		}
		

		return super.handleKeyPress(keyCode, gameAction);

	}

	private boolean atLastPage() {
		// Without candidates no grid exists and this is true; otherwise focus must be on one of
		// the last two items, so with six grid items indices 4 and 5 qualify.
		return grid == null || grid.getFocusedIndex() >= grid.getItems().length - lookAhead();
	}

	private int lookAhead() {
		return 2;
	}

	public void commandAction(Command c, Displayable arg1) {

		if (c == confirmCommand) {
			confirmSelection();
		}

		if (c == cancelCommand) {
			getContext().setPaused(false);
			dispatch(new ScreenEvent(2));
		}

		if (c == helpCommand) {
			openHelp(Translations
					.getString("community.help.addcommunities"));
		}
	}

	private void confirmSelection() {

		// The selected grid item is cast to DestinationPreview, and only its destination id is
		// stored as an extra session entry.
		getContext().getSession().addExtraEntry(
				((DestinationPreview) grid.getSelectedItem()).getDestination()
						.getId());

		getContext().setPaused(false);

		dispatch(new ScreenEvent(2));
	}

	public void onDisplayed() {

	}

	

}
