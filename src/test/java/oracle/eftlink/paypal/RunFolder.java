package oracle.eftlink.paypal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import standin.PayPalApiStandIn;

/**
 * Test helper: a run folder seeded from the shipped settings, the PayPal API stand-in started in
 * the test JVM, and the programs run as their users run them, in a JVM of their own.
 */
final class RunFolder {
    static final Path BASE = Path.of(System.getProperty("basedir", "../..")).toAbsolutePath();
    static final String CREDENTIALS = "stub-location-client\nstub-location-secret\nstub-payment-client\nstub-payment-secret\n";

    private RunFolder() {
    }

    /** Starts the stand-in from its settings file, on the given port (0: any), with overrides. */
    static PayPalApiStandIn startStandIn(int port, String... overrides) throws Exception {
        Properties settings = load(BASE.resolve("stubs/paypal-stub.properties"));
        settings.setProperty("port", String.valueOf(port));
        for (int i = 0; i < overrides.length; i += 2) {
            settings.setProperty(overrides[i], overrides[i + 1]);
        }
        return PayPalApiStandIn.start(settings, BASE.resolve("stubs"));
    }

    /** Copies the shipped settings into the folder, with base.api.url on the stand-in's port. */
    static void seed(Path dir, int port) throws IOException {
        Files.createDirectories(dir);
        Files.deleteIfExists(dir.resolve("paypal.keystore"));
        for (String name : new String[] { "paypal.properties", "paypal_dynamic.properties" }) {
            Files.copy(BASE.resolve("src/main/config").resolve(name), dir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
        }
        set(dir.resolve("paypal.properties"), "base.api.url", "https://api.sandbox.paypal.com:" + port);
    }

    static Properties load(Path file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }

    /** Sets a value in a properties file; a null value removes it. */
    static void set(Path file, String key, String value) throws IOException {
        Properties properties = load(file);
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
        try (OutputStream out = Files.newOutputStream(file)) {
            properties.store(out, null);
        }
    }

    /** Runs a main class in the folder with the stand-in's flags and gives all that it printed. */
    static String run(Path dir, String input, String mainClass, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-Djdk.net.hosts.file=" + BASE.resolve("stubs/hosts"),
            "-Djavax.net.ssl.trustStore=" + BASE.resolve("stubs/paypal-stub.p12"),
            "-Djavax.net.ssl.trustStorePassword=changeit",
            "-Dlog4j2.configurationFile=" + BASE.resolve("stubs/log4j2.xml"),
            "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), mainClass));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        try (OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return output;
    }
}
