/*
 * Keeps one language's texts in a static table that all callers share. load builds a fresh table
 * and swaps it in only at the end, so an IOException part-way through leaves the previous language
 * in use. Lookups made before any load find an empty table and get their keys back.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The string-keyed texts of one language, read from "/" + lang + ".loc" (UTF-8, one key=value a line).
 */
public class Translations {
    private static Hashtable texts = new Hashtable();

    public static void load(String lang) throws IOException {
        InputStream in = Translations.class.getResourceAsStream("/" + lang + ".loc");
        if (in == null) {
            throw new IOException("Missing locale file for " + lang);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            bytes.write(b);
        }
        in.close();
        // The bytes are decoded only after the whole file is read, so multi-byte UTF-8 characters
        // are never split.
        String content = new String(bytes.toByteArray(), "UTF-8");
        Hashtable table = new Hashtable();
        int start = 0;
        while (start < content.length()) {
            int end = content.indexOf('\n', start);
            if (end == -1) {
                end = content.length();
            }
            String line = content.substring(start, end);
            // Strips the carriage return that CRLF line endings leave behind.
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            int eq = line.indexOf('=');
            // eq > 0 skips lines with no '=' and lines that start with one. Only the first '='
            // splits the line, so "a=b=c" maps a to "b=c".
            if (eq > 0) {
                table.put(line.substring(0, eq), line.substring(eq + 1));
            }
            // After a final newline, start equals the length, so no empty extra line is parsed.
            start = end + 1;
        }
        texts = table;
    }

    /**
     * Returns the key itself when it has no text.
     */
    public static String getString(String key) {
        String text = (String) texts.get(key);
        return text == null ? key : text;
    }

    /**
     * Replaces {0}, {1}, ... in the text with the arguments.
     */
    public static String getFormatted(String key, String[] args) {
        String text = getString(key);
        for (int i = 0; i < args.length; i++) {
            // For example, with args "x" and "y", the text "{0} of {1}" becomes "x of y".
            text = TemplateUtils.replaceAll(text, "{" + i + "}", args[i]);
        }
        return text;
    }
}
