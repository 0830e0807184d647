/**
 * Reads a server reply made of "Key: value" pairs; the key is given with its colon.
 */
public class ResponseParser {
    private String response;

    public ResponseParser(String response) {
        this.response = response;
    }

    public boolean hasValue(String key) {
        // A plain substring search, so the first occurrence anywhere in the reply counts.
        return response.indexOf(key) != -1;
    }

    /**
     * The whitespace-delimited token that follows the key, or null when the key is absent.
     */
    public String getValue(String key) {
        int index = response.indexOf(key);
        if (index == -1) {
            return null;
        }
        int start = index + key.length();
        // Every character up to and including space, such as tabs and newlines, counts as
        // whitespace.
        while (start < response.length() && response.charAt(start) <= ' ') {
            start++;
        }
        int end = start;
        while (end < response.length() && response.charAt(end) > ' ') {
            end++;
        }
        // Empty when no token follows the key.
        return response.substring(start, end);
    }

    public int getIntValue(String key, int deflt) {
        try {
            // A missing key gives null, parseInt then throws, and the default is returned.
            return Integer.parseInt(getValue(key));
        } catch (Exception e) {
            return deflt;
        }
    }
}
