/*
 * Shows a settings screen where the user types a new tag, adds it to the shared TagHistory, and
 * marks or unmarks recent tags shown as check boxes. Any change to the tag list rebuilds the whole
 * screen by clearing the items and calling buildLayout and then buildMenu. After each key press or
 * command, the menu is refreshed so that mark or unmark matches the focused check box and the
 * delete command appears only while some tag is marked. useMarkedTags copies the marked tags into
 * the tags field of the current upload item.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Screen for managing tag settings
 */
public class TagManagerScreen extends AbstractScreen implements CommandHandler {
	private TagHistory tagStore;
	/**
	 * Lower priority numbers come earlier in menus, so mark and unmark (1) lead and exit (100)
	 * comes last.
	 */
	private Command backCommand = new Command(Translations.getString("localmedia.back"), Command.BACK, 0);
	private Command exitCommand = new Command(Translations.getString("communities.exit"), Command.EXIT, 100);
	private Command addTagCommand = new Command(Translations.getString("settings.addtag"), Command.ITEM, 3);
	private Command deleteMarkedCommand = new Command(Translations.getString("setting.deletemarkedtags"), Command.ITEM, 4);
	private Command selectCommand = new Command(Translations.getString("settings.select"), Command.ITEM, 5);
	private Command helpCommand = new Command(Translations.getString("localmedia.helpcommand"), Command.ITEM, 6);

	private Command markCommand = new Command(Translations.getString("polish.command.mark"), Command.ITEM, 1);
	private Command unmarkCommand = new Command(Translations.getString("polish.command.unmark"), Command.ITEM, 1);

	/** Item that adds the entered tag when selected */
	public TextItem addTagButton = new TextItem(null, Translations.getString("settings.addtag"), 2);

	private TextInput newTagField;

	public TagManagerScreen(AppContext context) {
		super(context);
		tagStore = TagHistory.getInstance();
	}

	public synchronized void buildLayout() {
		addTitle(Translations.getString("settings.title"), 16, false, false);
		addTitle(Translations.getString("settings.tagmanage"), 16, true, false);
		addItem(new TextItem(null, Translations.getString("setting.newtag"), 0, StyleSheet.newTagLabel));

		// Recreated on each rebuild, so saving a tag clears the field. buildMenu configures this
		// field, so buildLayout must run before it.
		newTagField = new TextInput(null, "", 30, 0);
		addItem(newTagField, StyleSheet.tagInput);

		addItem(addTagButton, StyleSheet.addTagItem);

		for (int i = 0; i < tagStore.getRecentCount(); i++) {
			addItem(createTagItem(i), StyleSheet.tagItem);
		}
	}

	private TagCheckBox createTagItem(int i) {
		return new TagCheckBox(tagStore, tagStore.getRecentTag(i));
	}

	public void buildMenu() {
		updateDeleteCommand();
		addCommand(backCommand);
		addCommand(helpCommand);
		newTagField.setDefaultCommand(addTagCommand);
		newTagField.setCommandHandler(this);
		addTagButton.setDefaultCommand(selectCommand);
		addTagButton.setCommandHandler(this);

		addCommand(exitCommand);
	}

	public boolean handleKeyPress(int keyCode, int gameAction) {
		if (gameAction == Canvas.FIRE) {
			// Pressing FIRE on the add button saves the tag before the base class sees the key.
			if (getFocusedItem() == addTagButton) {
				saveNewTag();
			}
		}
		boolean result = super.handleKeyPress(keyCode, gameAction);
		if (gameAction == Canvas.FIRE) {
			updateDeleteCommand();
		}
		updateMarkCommands();
		return result;
	}

	private void updateMarkCommands() {
		// Both commands are removed first, so at most one of them is in the menu, and neither
		// appears while focus is off a tag check box.
		removeCommand(markCommand);
		removeCommand(unmarkCommand);
		if (getFocusedItem() instanceof TagCheckBox) {
			if (tagStore.isSelected(((TagCheckBox) getFocusedItem()).getTag())) {
				addCommand(unmarkCommand);
			}
			else {
				addCommand(markCommand);
			}
		}
	}

	private void updateDeleteCommand() {
		if (hasMarkedTags()) {
			addCommand(deleteMarkedCommand);
		}
		else {
			removeCommand(deleteMarkedCommand);
		}
	}

	private boolean hasMarkedTags() {
		return tagStore.getSelectedTags().size() > 0
				&& tagStore.getRecentCount() >= 0;
	}

	public void commandAction(Command c, Displayable d) {

		if (c == backCommand) {
			navigateBack();
		}
		if (c == addTagCommand) {
			saveNewTag();
		}
		if (c == deleteMarkedCommand) {
			deleteMarkedTags();
		}
		if (c == exitCommand) {
			dispatch(new ScreenEvent(1));
		}
		if (c == helpCommand) {
			openHelp(Translations.getString("community.help.tagsettingsmanager"));
		}
		if (c == markCommand) {
			if (getFocusedItem() instanceof TagCheckBox) {
				((TagCheckBox) getFocusedItem()).select();
			}
		}
		if (c == unmarkCommand) {
			if (getFocusedItem() instanceof TagCheckBox) {
				((TagCheckBox) getFocusedItem()).deselect();
			}
		}

		updateMarkCommands();
		updateDeleteCommand();
	}

	private void saveNewTag() {
		// An empty field is ignored, but text made only of spaces is still saved.
		if (!newTagField.getText().equals(""))
		{
			tagStore.addRecent(newTagField.getText());
			reloadScreen();
		}
	}

	private void reloadScreen() {
		clearItems();
		buildLayout();
		buildMenu();
	}

	/**
	 * Called for the default commands set on newTagField and addTagButton in buildMenu.
	 */
	public void onCommand(Command command, BaseItem item) {
		if (command == addTagCommand) {
			saveNewTag();
		}
		// selectCommand is the add button's default command, so it saves the tag only while that
		// button has focus.
		if (command == selectCommand) {
			if (getFocusedItem() == addTagButton) {
				saveNewTag();
			}
		}

	}

	private void deleteMarkedTags() {
		tagStore.removeAllSelected();
		// The rebuild drops the check boxes of removed tags and, through buildMenu, re-evaluates
		// the delete command.
		reloadScreen();
	}

	/**
	 * Puts the marked tags into the "tags" field of the upload item on display, then returns to it.
	 */
	public void useMarkedTags() {
		FieldList fields = getContext().getCurrentTask().get(getContext().getEntryIndex()).getMetadata();
		for (int i = 0; i < fields.count(); i++) {
			// Every field titled "tags" is updated, not just the first, and only its default value
			// changes.
			if (fields.getItem(i).getTitle().equals("tags")) {
				fields.getItem(i).setDefaultValue(tagStore.getSelectedTagsString());
			}
		}
		navigateBack();
	}
}
