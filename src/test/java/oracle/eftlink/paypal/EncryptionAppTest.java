/*
 * Runs EncryptionApp as its own program in a temporary folder seeded by RunFolder, then checks the
 * files it leaves there. The -k option creates paypal.keystore. The -e option reads the credential
 * lines from standard input and writes each credential, plus a matching .iv entry, into
 * paypal_dynamic.properties. The -r option makes a new key and rewrites those entries. Every check
 * on written values goes through assertDecrypts, which opens the keystore with Encryptor and
 * compares each decrypted value with the line of RunFolder.CREDENTIALS at the same position.
 */
package oracle.eftlink.paypal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import manito.eft.common.encryption.Encryptor;

class EncryptionAppTest {
    /**
     * RunFolder.run is given the folder, the standard input text, this class name and the
     * arguments, and returns what the run printed.
     */
    private static final String APP = "oracle.eftlink.paypal.encryption.EncryptionApp";
    /**
     * Index i of NAMES is checked against index i of VALUES, so this order must match the order of
     * the credential lines.
     */
    private static final String[] NAMES = { "location.api.client.id", "location.api.client.secret",
        "payment.api.client.id", "payment.api.client.secret" };
    /**
     * One value per line; CREDENTIALS needs at least as many lines as NAMES has entries, or
     * assertDecrypts reads past the end of VALUES.
     */
    private static final String[] VALUES = RunFolder.CREDENTIALS.split("\n");

    /**
     * JUnit gives each test a new empty folder, so no keystore or properties file carries over
     * from one test to another.
     */
    @TempDir
    Path dir;

    /**
     * For each name, decrypts the value with the IV stored under that name plus .iv, the layout -e
     * writes. A failure names the property whose bytes differ.
     */
    private void assertDecrypts(Properties file) throws Exception {
        Encryptor encryptor = new Encryptor(dir.resolve("paypal.keystore").toString(), null);
        for (int i = 0; i < NAMES.length; i++) {
            byte[] plain = encryptor.decrypt(file.getProperty(NAMES[i]), file.getProperty(NAMES[i] + ".iv"));
            assertArrayEquals(VALUES[i].getBytes(StandardCharsets.UTF_8), plain, NAMES[i]);
        }
    }

    @Test
    void keyCreationThenEncryptionWritesEachCredentialWithItsIv() throws Exception {
        // 443 is passed as the port because no API server is started here; key creation and
        // encryption are checked on their own.
        RunFolder.seed(dir, 443);
        // The keystore must exist before -e runs, so key creation comes first.
        assertTrue(RunFolder.run(dir, "", APP, "-k").contains("paypal.keystore is created"));
        assertTrue(Files.size(dir.resolve("paypal.keystore")) > 0);

        String output = RunFolder.run(dir, RunFolder.CREDENTIALS, APP, "-e");
        assertTrue(output.contains("paypal_dynamic.properties file is updated"), output);
        Properties file = RunFolder.load(dir.resolve("paypal_dynamic.properties"));
        // Different IVs for the two payment entries show that each credential gets its own IV.
        assertNotEquals(file.getProperty("payment.api.client.id.iv"), file.getProperty("payment.api.client.secret.iv"));
        // Encryption also writes store.enrolled as false; LocationServiceTest shows enrolment
        // turning it to true.
        assertEquals("false", file.getProperty("store.enrolled"));
        assertDecrypts(file);

        // Given a keystore, a settings file and one value, -e prints the encrypted value and its
        // IV. Comparing the whole Properties afterwards shows the file was left as it was.
        String one = RunFolder.run(dir, "", APP, "-e", "paypal.keystore", "paypal.properties", "secret-value");
        assertTrue(one.matches("(?s)Encrypted value: \\S+\\s+IV: \\S+\\s*"), one);
        assertEquals(file, RunFolder.load(dir.resolve("paypal_dynamic.properties")));
    }

    @Test
    void recreationMakesANewKeyThatStillDecryptsTheCredentials() throws Exception {
        RunFolder.seed(dir, 443);
        RunFolder.run(dir, "", APP, "-k");
        RunFolder.run(dir, RunFolder.CREDENTIALS, APP, "-e");
        Properties before = RunFolder.load(dir.resolve("paypal_dynamic.properties"));
        byte[] oldKeystore = Files.readAllBytes(dir.resolve("paypal.keystore"));

        // -r is given the keystore, the file whose entries it rewrites, the key algorithm, the
        // cipher transformation, 128 and 1000.
        String output = RunFolder.run(dir, "", APP, "-r", "paypal.keystore", "paypal_dynamic.properties", "AES",
            "AES/CBC/PKCS5Padding", "128", "1000");
        assertTrue(output.contains("paypal_dynamic.properties file is updated"), output);
        Properties after = RunFolder.load(dir.resolve("paypal_dynamic.properties"));
        // A changed ciphertext and changed keystore bytes show that a new key was made.
        // assertDecrypts then shows the rewritten values still give back the credentials.
        assertNotEquals(before.getProperty("payment.api.client.secret"), after.getProperty("payment.api.client.secret"));
        // ISO_8859_1 maps each byte to one char, so comparing the two strings compares the raw
        // bytes.
        assertNotEquals(new String(oldKeystore, StandardCharsets.ISO_8859_1),
            new String(Files.readAllBytes(dir.resolve("paypal.keystore")), StandardCharsets.ISO_8859_1));
        assertDecrypts(after);
    }

    @Test
    void aWrongOptionPrintsTheUsage() throws Exception {
        // An unknown option, no arguments, -e with four arguments and -k with three all print the
        // usage text; each check looks for one phrase of it.
        assertTrue(RunFolder.run(dir, "", APP, "-x").contains("Key & Password recreation"));
        assertTrue(RunFolder.run(dir, "", APP).contains("Key creation:"));
        assertTrue(RunFolder.run(dir, "", APP, "-e", "paypal.keystore", "paypal_dynamic.properties", "AES", "AES/CBC/PKCS5Padding")
            .contains("Key & Password recreation"));
        assertTrue(RunFolder.run(dir, "", APP, "-k", "paypal.keystore", "paypal_dynamic.properties", "AES")
            .contains("Key & Password recreation"));
    }
}
