package manito.eft.common;

import java.io.File;

/**
 * Stand-in for the host framework's start-up helpers.
 */
public final class EFTLink {

    private EFTLink() {
    }

    /** Throws, naming the file, when it is not in the working directory. */
    public static void checkExists(String fileName) {
        if (!new File(fileName).isFile()) {
            throw new IllegalStateException("Required file " + fileName + " is missing from "
                + new File("").getAbsolutePath());
        }
    }
}
