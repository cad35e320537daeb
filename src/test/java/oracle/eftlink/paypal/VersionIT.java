/*
 * Runs the built jar's Version class in its own JVM in an empty temporary folder and checks the
 * whole printed output.
 */
package oracle.eftlink.paypal;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs after the jar is built: Version reads the jar's own manifest. */
class VersionIT {

    @Test
    void versionPrintsTheVersionAndBuildOfTheBuiltJar(@TempDir Path dir) throws Exception {
        Path target = RunFolder.BASE.resolve("target");
        // Only the packaged jar and target/lib are on the class path.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-Dlog4j2.configurationFile=" + RunFolder.BASE.resolve("stubs/log4j2.xml"), "-cp",
            target.resolve("paypal-core.jar") + ":" + target.resolve("lib") + "/*", "oracle.eftlink.paypal.Version")
            .directory(dir.toFile()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes()).trim();
        // Trimming lets the whole-string match ignore the trailing newline; the output doubles as
        // the failure message.
        assertTrue(output.matches("1\\.0\\.0 \\d{8}-\\d{4}"), output);
    }
}
