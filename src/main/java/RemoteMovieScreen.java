/*
 * Plays a remote video. Once displayed, it shows a header and a loading message, then starts a new
 * thread that runs the inherited playMovie. createPlayer streams the current browse item from the
 * current destination through MediaImageLoader. It hands the item's description to
 * Manager.createPlayer as the content type.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class RemoteMovieScreen extends VideoPlayerScreen {

	public static String screenName = "FULLSCREEN_REMOTE_MOVIE_SCREEN";

	public RemoteMovieScreen(AppContext context) {
		super(context);
	}

	private void showLoadingScreen() {
		addItem(ItemFactory.createHeader(context), StyleSheet.HEADER);
		addItem(new TextItem(null, Translations.getString("loading.loading")), StyleSheet.CONTENT);
	}

	public void onDisplayed() {
		showLoadingScreen();
		new Thread(new Runnable() {
			public void run() {
				playMovie();
			}
		}).start();
	}

	public Player createPlayer() throws IOException, MediaException {
		final GalleryItem item = context.getBrowseController().getCurrentItem();
		return Manager
				.createPlayer(new MediaImageLoader(new ConnectionFactory()).openStream(context.getSession()
						.getCurrentDestination(), item.getHost(), item.getName(), 100, 100), item
						.getDescription());
	}

}
