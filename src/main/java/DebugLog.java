/**
 * Debug log, off unless the JAD sets log=true; when on, each line is printed and kept for the log screen.
 */
public class DebugLog {
    /**
     * Only enable() sets this, and nothing here clears it again.
     */
    private static boolean enabled;
    private static StringBuffer lines = new StringBuffer();

    public static void enable() {
        enabled = true;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void log(String line) {
        if (enabled) {
            System.out.println(line);
            // Kept in memory for the log screen. The buffer only grows, and nothing here trims it.
            lines.append(line).append('\n');
        }
    }

    public static String getText() {
        return lines.toString();
    }
}
