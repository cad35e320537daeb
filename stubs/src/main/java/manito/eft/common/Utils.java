package manito.eft.common;

/**
 * Stand-in for the host framework's string helpers.
 */
public final class Utils {

    private Utils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Replaces every character with the mask but the last charactersLeftClear ones.
     */
    public static String maskString(String value, char maskChar, int charactersLeftClear) {
        if (value == null) {
            return null;
        }
        int clear = Math.max(0, Math.min(charactersLeftClear, value.length()));
        int masked = value.length() - clear;
        return String.valueOf(maskChar).repeat(masked) + value.substring(masked);
    }
}
