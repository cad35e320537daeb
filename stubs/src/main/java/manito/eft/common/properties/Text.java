package manito.eft.common.properties;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host framework's translations: texts registered by each core.
 */
public final class Text {
    private static final Map<String, String> TEXTS = new ConcurrentHashMap<>();

    private Text() {
    }

    /** Registers every value of the properties as a text under its key. */
    public static void add(String name, Properties properties) {
        properties.stringPropertyNames().forEach(key -> TEXTS.put(key, properties.getProperty(key)));
    }

    /** The registered text, else the key itself. */
    public static String translate(String key) {
        return TEXTS.getOrDefault(key, key);
    }
}
