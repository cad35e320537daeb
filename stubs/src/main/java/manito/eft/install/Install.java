package manito.eft.install;

import java.util.Properties;

import manito.eft.interfaces.EPSFileProperties;

/**
 * Stand-in for the host framework's installer helpers.
 */
public final class Install {

    private Install() {
    }

    /** Merges the values into the properties file, creating it when absent. */
    public static void updateFile(String fileName, Properties values) {
        EPSFileProperties file = new EPSFileProperties(fileName);
        file.putAll(values);
        file.store();
    }
}
