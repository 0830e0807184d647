import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

// The int-keyed UI texts (soft keys and item commands), loaded from a .loc file of key=value lines.
public class Localizer {
    /**
     * Indexed by id. load can only overwrite these slots and never adds ids beyond them.
     */
    private static String[] texts = {"Options", "Unmark", "Clear", "Mark", "", "Cancel", "", "", "Delete", "", "Select"};

    /**
     * Never returns null, and returns the same String object for an id until another file is loaded.
     */
    public static String lookup(int id) {
        // Out-of-range ids give an empty string instead of throwing.
        if (id < 0 || id >= texts.length) {
            return "";
        }
        return texts[id];
    }

    /**
     * Reads a UTF-8 file of key=value lines. Lines whose key is not a number are left to the
     * string-keyed translations. A missing file throws IOException and keeps the current texts.
     */
    public static void load(String path) throws IOException {
        InputStream in = Localizer.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException(path);
        }
        InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        StringBuffer line = new StringBuffer();
        int c;
        do {
            c = reader.read();
            // End of stream also ends the last line, so a file without a final newline keeps its
            // last entry.
            if (c == '\n' || c == -1) {
                parseLine(line.toString());
                line.setLength(0);
            } else if (c != '\r') {
                line.append((char) c);
            }
        } while (c != -1);
        reader.close();
    }

    private static void parseLine(String line) {
        int eq = line.indexOf('=');
        // A line with no '=' or with an empty key is ignored.
        if (eq < 1) {
            return;
        }
        int id;
        try {
            id = Integer.parseInt(line.substring(0, eq).trim());
        } catch (NumberFormatException e) {
            return;
        }
        if (id < 0 || id >= texts.length) {
            return;
        }
        // Only the key is trimmed. The value is kept as written, spaces included.
        texts[id] = line.substring(eq + 1);
    }
}
