/*
 * Shows the current gallery item's image full screen. buildLayout first shows a banner and a
 * loading message, and onDisplayed schedules a one-off run with a delay argument of 100. refresh
 * fetches the image for the active community at screen size and keeps the raw response bytes. It
 * then scales the image to the screen width and swaps the loading items for a file-name caption
 * and the image.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class ImageViewScreen extends AbstractScreen {
	public Command backCommand = new Command(Translations.getString("communityonline.back"), Command.BACK, 0);
	public Image image = null;
	public byte[] imageBytes = null;
	public Command saveCommand = new Command("Save", Command.OK, 0);
	private boolean initialized = false;

	public ImageViewScreen(AppContext c) {
		super(c, StyleSheet.FULL_SCREEN);
	}

	
	public synchronized void buildLayout() {
		showLoading();
	}

	private void showLoading() {
		addItem(Resources.getTitleBanner(), StyleSheet.TOP_BANNER);
		addItem(new TextItem(null,Translations.getString("loading.loading")), StyleSheet.CENTERED);
	}

	private void showImageInfo() {
		TextItem t = new TextItem(null, Translations.getString("fullscreenimage.filename")+" :" + getImageInfo().getPath(), 0);
		addItem(t, StyleSheet.CAPTION);
		addItem(new ImageItem(null, image, 0, null, 0),StyleSheet.FULL_SCREEN);
	}


	public void onDisplayed() {
		scheduleOnce(100);
	}


	public void refresh() { 
		MediaImageLoader loader = newImageLoader();
		Image image = loader.fetchImage(getActiveCommunity(), getImageInfo().getHost(), getImageInfo().getName(), getWidth(), getHeight());
		imageBytes = loader.getResponseData(); 
		// The height keeps the aspect ratio at full screen width and is capped at the screen
		// height: a 320x240 image on a 240x320 screen gives h = 240*240/320 = 180.
		int h = (image.getHeight()* getWidth()) / image.getWidth();
		if(h>getHeight()) h = getHeight();
		this.image = ImageScaler.scale(image, getWidth(), h);
		// The loading items are removed before the caption and image are added, so the two states
		// never show together.
		clearItems();
		showImageInfo();
	}

	public void keyPressed(int keycode) {
		// Vertical keys are swallowed while the image loads or the scaled image is at most 200
		// pixels tall, so a short image cannot be scrolled.
		if ((getGameAction(keycode)==UP || getGameAction(keycode)==DOWN)  && (image == null || image.getHeight() <= 200)) {
			return;
		}
		else
			super.keyPressed(keycode);
	}

	public void keyRepeated(int keycode) {
		// Applies the same rule as keyPressed to held keys.
		if ((getGameAction(keycode)==UP || getGameAction(keycode)==DOWN)  && (image == null || image.getHeight() <= 200)) {
			return;
		}
		else
			super.keyRepeated(keycode);
	}

	private MediaImageLoader newImageLoader() {
		return new MediaImageLoader(new ConnectionFactory());
	}

	private GalleryItem getImageInfo() {
		return getContext().getBrowseController().getCurrentItem();
	}

	private CommunityEntry getActiveCommunity() {
		return getContext().getSession().getCurrentDestination();
	}


	public void buildMenu() {
		addCommand(backCommand);
	}

	/**
	 * Only the back command is acted on; any other command is ignored.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			navigateBack();
		}
	}
}
