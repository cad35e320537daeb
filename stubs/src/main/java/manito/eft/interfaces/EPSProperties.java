package manito.eft.interfaces;

import java.util.Properties;

/**
 * Stand-in for the host's properties: java.util.Properties with typed reads.
 */
public class EPSProperties extends Properties {
    private static final long serialVersionUID = 1L;

    /** The value as a whole number, or the default when it is absent or not a number. */
    public int getInteger(String key, int defaultValue) {
        String value = getProperty(key);
        try {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The value as a boolean ("true" in any case), or the default when it is absent. */
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
