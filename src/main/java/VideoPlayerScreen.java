/*
 * Plays the current local media item as video inside a form screen. onDisplayed calls playMovie,
 * which opens the file through FileConnection and builds a Player whose type comes from the file
 * extension. It then realizes the player, sizes the video region to the screen and starts
 * playback. Any RuntimeException along that path is shown as an error text item. onHide and the
 * back command both stop playback and close the file, and back then dispatches event 100 to the
 * dispatcher given through setDispatcher.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

/**
 * Plays the current video file from the device
 */
public class VideoPlayerScreen extends FormScreen implements PlayerListener,
        CommandListener, Screen {

    public Command backCommand = new Command(Translations
            .getString("communityonline.back"), Command.BACK, 0);
    public Player player;
    public VideoControl videoControl;
    /**
     * Stays open while the player reads from its input stream, and is closed in stopPlayback.
     */
    private FileConnection videoFile;

    public AppContext context;

    public VideoPlayerScreen(AppContext app) {
        super(null, StyleSheet.videoScreenLayout);
        this.context = app;
    }

    /**
     * Only RuntimeException is caught here. initPlayer turns IOException and MediaException into
     * that type, so every failure it raises ends in the error text.
     */
    public void playMovie() {
        try {
            initPlayer();
        } catch (RuntimeException e) {
            this.addItem(new TextItem(null, Translations
                    .getString("movieplayback.error"), 0),
                    StyleSheet.videoErrorLayout);
        }
    }

    /**
     * The order is required by the media API: realize comes before asking for VideoControl, and
     * initDisplayMode comes before setting location, size and visibility.
     */
    private void initPlayer() {
        try {
            player = createPlayer();

            // initialize the player by pre-fetching resources
            // a call to realize() may expose additional Controls
            player.realize();

            videoControl = (VideoControl) player.getControl("VideoControl");

            // Without a video control no frames can be shown, so this throws and playMovie adds
            // the error text.
            if (videoControl == null) {
                throw new RuntimeException("Cannot instantiate player");
            }

            videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);

            // center video horiz and vert with remaining space
            final int w = this.getWidth();
            final int h = this.getHeight();

            try {
                // The video height is scaled to the screen width, minus 24. For example, a 176x144
                // source on a 240-wide screen gives 144*240/176 = 196, minus 24 = 172. A zero
                // source width throws ArithmeticException, which playMovie catches.
                int calcHeight = videoControl.getSourceHeight() * w
                        / videoControl.getSourceWidth() - 24;

                // x stays at 2, and y centres calcHeight in the screen height. For example, h 320
                // and calcHeight 172 give 2 + 160 - 86 = 76.
                videoControl.setDisplayLocation(2, 2 + h / 2 - calcHeight / 2);
                // The width leaves 2 pixels on each side. The height is capped at h - 24, so with
                // h 180 a calcHeight of 172 becomes 156.
                videoControl.setDisplaySize(w - 4, (calcHeight > (h - 24)) ? h - 24
                        : calcHeight);

            } catch (MediaException me1) {
                // If location or size is rejected, full screen is tried. If that also fails, the
                // error becomes a RuntimeException.
                try {
                    DebugLog.log("Error setting display size, trying fullscreen");
                    videoControl.setDisplayFullScreen(true);
                } catch (MediaException me) {
                    throw new RuntimeException("MediaException initializing player:" + me.getMessage());
                }
            }
            videoControl.setVisible(true);

            // start playback
            player.start();

        } catch (IOException ioe) {
            throw new RuntimeException("IOException during media playback :" + ioe.getMessage());
        } catch (MediaException me) {
            throw new RuntimeException("MediaException during media playback :" + me.getMessage());
        }
        // Reached only when playback started without an exception.
        refreshLayout();
    }

    public Player createPlayer() throws IOException,
            MediaException {
        // Uses the path of the current item in the local media list. A null path throws before any
        // connection is opened.
        String mediaFile = context.getLocalMedia().getCurrentItem()
                .getPath();
        if (mediaFile == null) {
            throw new RuntimeException("Filename " + mediaFile
                    + " is null");
        }
        videoFile = (FileConnection) Connector
                .open(mediaFile);
        // The extension test trims and lowercases first, so "CLIP.MP4 " uses video/mpeg. Any other
        // name uses video/3gpp.
        String videoType = mediaFile.trim().toLowerCase().endsWith(".mp4")
                ? "video/mpeg"
                : "video/3gpp";
        return Manager.createPlayer(videoFile.openInputStream(),
                videoType);
    }

    /**
     * All errors are ignored, including a null player when playback never started. The video
     * file is closed even then.
     */
    public void stopPlayback() {

        try {
            player.stop();
            player.deallocate();
            player.close();
        } catch (Throwable t) {

        }
        HttpUtils.closeConnection(videoFile);

    }

    /**
     * Player events are ignored, so nothing here reacts to the end of the media.
     */
    public void playerUpdate(Player p, String message, Object eventData) {
    }


    /**
     * stopPlayback runs before the dispatch, so the player and file are released before the screen
     * changes.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            stopPlayback();
            notifyBack();
        }
    }

    public void notifyBack() {
        this.listener.dispatch(new ScreenEvent(100));
    }

    /**
     * Registers this screen as its own command listener, so the back command reaches
     * commandAction.
     */
    public void onShow() {
        addCommand(backCommand);
        this.setCommandListener(this);
    }

    public void onHide() {
        stopPlayback();
    }

    /**
     * Playback starts from onDisplayed and stops in onHide.
     */
    public void onDisplayed() {
        playMovie();
    }

    /**
     * Set by setDispatcher and cleared by removeDispatcher. notifyBack uses it directly, so it has
     * to be set when back is chosen.
     */
    public ActionDispatcher listener;

    public void setDispatcher(ActionDispatcher actionDispatcher) {
        this.listener = actionDispatcher;
    }

    /**
     * The argument is not used; the dispatcher is cleared whatever is passed.
     */
    public void removeDispatcher(ActionDispatcher e) {
        this.listener = null;
    }
}
