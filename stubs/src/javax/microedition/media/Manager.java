// Stand-in for JSR-135 Manager on a host without the phone's video player: a video clip gets a player
// that reads it and goes through the player states, showing nothing. Only the member the app calls.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VideoControl;

public final class Manager {

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("No stream");
        }
        if (type == null || !type.startsWith("video/")) {
            throw new MediaException("Cannot play " + type);
        }
        return new ClipPlayer(stream, type);
    }

    /** Reads the clip when realized. Its source size is QCIF (176 x 144); it sends no events. */
    static class ClipPlayer implements Player, VideoControl {
        private InputStream stream;
        private String type;
        private int state = UNREALIZED;

        ClipPlayer(InputStream stream, String type) {
            this.stream = stream;
            this.type = type;
        }

        private void check(int least) {
            if (state < least) {
                throw new IllegalStateException(state == CLOSED ? "Closed" : "Not realized");
            }
        }

        public void realize() throws MediaException {
            check(UNREALIZED);
            if (state != UNREALIZED) {
                return;
            }
            int length = 0;
            try {
                byte[] buffer = new byte[4096];
                for (int n; (n = stream.read(buffer)) != -1;) {
                    length += n;
                }
                stream.close();
            } catch (IOException e) {
                throw new MediaException("Cannot read the clip: " + e.getMessage());
            }
            if (length == 0) {
                throw new MediaException("Empty clip");
            }
            state = REALIZED;
        }

        public void prefetch() throws MediaException {
            realize();
            if (state == REALIZED) {
                state = PREFETCHED;
            }
        }

        public void start() throws MediaException {
            prefetch();
            // The state then stays STARTED until stop or close. A JSR-135 player instead stops by
            // itself at the end of the media and falls back to PREFETCHED, which never happens in
            // this stub.
            state = STARTED;
        }

        public void stop() {
            check(UNREALIZED);
            if (state == STARTED) {
                state = PREFETCHED;
            }
        }

        public void deallocate() {
            check(UNREALIZED);
            if (state > REALIZED) {
                state = REALIZED;
            }
        }

        public void close() {
            state = CLOSED;
            try {
                stream.close();
            } catch (IOException e) {
            }
        }

        /**
         * The requested time is ignored and 0 is always returned. A JSR-135 player seeks instead,
         * and returns the media time it actually set.
         */
        public long setMediaTime(long now) {
            check(REALIZED);
            return 0;
        }

        public long getMediaTime() {
            check(UNREALIZED);
            return TIME_UNKNOWN;
        }

        public int getState() {
            return state;
        }

        public long getDuration() {
            check(UNREALIZED);
            return TIME_UNKNOWN;
        }

        public String getContentType() {
            check(REALIZED);
            return type;
        }

        /**
         * Any count is accepted and dropped here. JSR-135 rejects a count of 0 with
         * IllegalArgumentException and refuses the call while the player is started.
         */
        public void setLoopCount(int count) {
            check(UNREALIZED);
        }

        public void addPlayerListener(PlayerListener listener) {
            check(UNREALIZED);
        }

        public void removePlayerListener(PlayerListener listener) {
            check(UNREALIZED);
        }

        public Control[] getControls() {
            check(REALIZED);
            return new Control[] {this};
        }

        public Control getControl(String name) {
            check(REALIZED);
            return name.equals("VideoControl") || name.equals("javax.microedition.media.control.VideoControl") ? this : null;
        }

        public Object initDisplayMode(int mode, Object arg) {
            return null;
        }

        public int getSourceWidth() {
            return 176;
        }

        public int getSourceHeight() {
            return 144;
        }

        public void setDisplayLocation(int x, int y) {
        }

        public void setDisplaySize(int width, int height) {
        }

        public void setDisplayFullScreen(boolean fullScreenMode) {
        }

        public void setVisible(boolean visible) {
        }
    }
}
