package manito.eft.interfaces;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Stand-in for the host's properties backed by a file in the working directory.
 */
public class EPSFileProperties extends EPSProperties {
    private static final long serialVersionUID = 1L;
    private final String fileName;

    /** Loads the file when it is there; otherwise starts empty. */
    public EPSFileProperties(String fileName) {
        this.fileName = fileName;
        if (isPropertyFileExist()) {
            try (InputStream in = new FileInputStream(fileName)) {
                load(in);
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read " + fileName, e);
            }
        }
    }

    public boolean isPropertyFileExist() {
        return new File(fileName).isFile();
    }

    /** Writes all values back to the file. */
    public void store() {
        try (OutputStream out = new FileOutputStream(fileName)) {
            store(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write " + fileName, e);
        }
    }
}
