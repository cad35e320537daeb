/*
 * Runs LocationService -enrollStore as its own program against one API server from
 * RunFolder.startStandIn, which is started once and shared by all tests. Before each test, the
 * temporary folder is seeded with that server's port and a key is made with EncryptionApp -k. Each
 * test runs -e itself, so it can choose right or wrong credentials. After each run, the checks
 * reload paypal_dynamic.properties to see whether retailer.id and store.enrolled were written.
 */
package oracle.eftlink.paypal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.PayPalApiStandIn;

class LocationServiceTest {
    private static final String APP = "oracle.eftlink.paypal.encryption.EncryptionApp";
    private static final String LOCATION = "oracle.eftlink.paypal.LocationService";
    private static PayPalApiStandIn api;

    @TempDir
    Path dir;

    @BeforeAll
    static void startApi() throws Exception {
        api = RunFolder.startStandIn(0);
    }

    @AfterAll
    static void stopApi() {
        api.stop();
    }

    @BeforeEach
    void seed() throws Exception {
        // A new folder per test, seeded with the shared server's port so each run in it can reach
        // that server.
        RunFolder.seed(dir, api.getPort());
        RunFolder.run(dir, "", APP, "-k");
    }

    /**
     * Reloaded on each call, since each program run rewrites the file.
     */
    private Properties dynamic() throws Exception {
        return RunFolder.load(dir.resolve("paypal_dynamic.properties"));
    }

    @Test
    void enrolmentSavesPayerIdOnceAndMarksAKnownStoreEnrolled() throws Exception {
        // nanoTime makes store.id unique, so this is a store the shared server has not enrolled
        // before.
        RunFolder.set(dir.resolve("paypal.properties"), "store.id", "enrol-" + System.nanoTime());
        RunFolder.run(dir, RunFolder.CREDENTIALS, APP, "-e");

        String output = RunFolder.run(dir, "", LOCATION, "-enrollStore");
        String payerId = dynamic().getProperty("retailer.id");
        assertTrue(output.contains("Enrollment succeeded. Payer ID is " + payerId), output);
        // The saved payer ID has 13 characters, the most Retailer.isValid accepts.
        assertEquals(13, payerId.length());
        assertEquals("true", dynamic().getProperty("store.enrolled"));

        // A second run stops on store.enrolled being true and reports that.
        assertTrue(RunFolder.run(dir, "", LOCATION, "-enrollStore").contains("Store is already enrolled"));

        // Both values are cleared so a store the server already knows is enrolled again. The
        // output must carry 600029. store.enrolled becomes true, while retailer.id stays empty.
        RunFolder.set(dir.resolve("paypal_dynamic.properties"), "store.enrolled", "false");
        RunFolder.set(dir.resolve("paypal_dynamic.properties"), "retailer.id", "");
        output = RunFolder.run(dir, "", LOCATION, "-enrollStore");
        assertTrue(output.contains("600029"), output);
        assertEquals("true", dynamic().getProperty("store.enrolled"));
        assertEquals("", dynamic().getProperty("retailer.id"));
    }

    @Test
    void wrongCredentialsGiveNoToken() throws Exception {
        // The first two lines are wrong location credentials while the payment pair is right, so
        // only the token request of enrolment fails.
        RunFolder.run(dir, "someone\nwrong\nstub-payment-client\nstub-payment-secret\n", APP, "-e");
        assertTrue(RunFolder.run(dir, "", LOCATION, "-enrollStore").contains("Not able to get an access token"));
        // After the failed token request, store.enrolled is still the false written by -e.
        assertEquals("false", dynamic().getProperty("store.enrolled"));
    }

    @Test
    void badStoreSettingsAreNamedAndNothingIsEnrolled() throws Exception {
        RunFolder.run(dir, RunFolder.CREDENTIALS, APP, "-e");
        Path config = dir.resolve("paypal.properties");
        // Each setting is broken in turn, and each run must report that one. Passing null leaves
        // the key undefined, as the expected message shows.
        RunFolder.set(config, "store.id", null);
        assertTrue(RunFolder.run(dir, "", LOCATION, "-enrollStore").contains("store.id is not defined"));
        // 65 characters is one over the 64 allowed.
        RunFolder.set(config, "store.id", "x".repeat(65));
        assertTrue(RunFolder.run(dir, "", LOCATION, "-enrollStore").contains("Maximum length for store.id is 64"));
        // A usable store.id is put back so the run gets as far as the latitude.
        RunFolder.set(config, "store.id", "bad-latitude");
        RunFolder.set(config, "store.latitude", "37.3x");
        assertTrue(RunFolder.run(dir, "", LOCATION, "-enrollStore").contains("Invalid latitude/longitude value"));
        // With no latitude, the report is for a missing value rather than a malformed one.
        RunFolder.set(config, "store.latitude", null);
        assertTrue(RunFolder.run(dir, "", LOCATION, "-enrollStore").contains("Latitude and longitude is required"));
        RunFolder.set(config, "store.latitude", "37.33");
        // With the coordinates fixed, a three-letter country makes the address the failing part.
        RunFolder.set(config, "store.address.country", "USA");
        String output = RunFolder.run(dir, "", LOCATION, "-enrollStore");
        assertTrue(output.contains("Store address in paypal.properties is invalid"), output);
        // None of the bad settings let the store be enrolled.
        assertFalse(dynamic().getProperty("store.enrolled").equals("true"));
    }
}
