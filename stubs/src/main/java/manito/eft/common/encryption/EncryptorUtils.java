package manito.eft.common.encryption;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;

import manito.eft.interfaces.EPSFileProperties;
import manito.eft.interfaces.EPSProperties;

/**
 * Stand-in for the host framework's key tools: makes the keystore, encrypts values typed in or
 * given, and replaces the key while keeping what was encrypted with it. This stand-in keeps its
 * own keystore password, so the properties file named for -k and -e is not read.
 */
public final class EncryptorUtils {
    private static final int DEFAULT_KEY_SIZE = 256;

    private EncryptorUtils() {
    }

    /** Makes a keystore holding a new AES key; an existing keystore is kept. */
    public static void createKeystore(String keystoreFile, String propertiesFile) throws NoSuchAlgorithmException,
        NoSuchPaddingException {
        if (new File(keystoreFile).exists()) {
            System.out.println(keystoreFile + " already exists; use -r to make a new key");
            return;
        }
        writeNewKey(new Encryptor(keystoreFile, null), "AES", DEFAULT_KEY_SIZE);
        System.out.println(keystoreFile + " is created");
    }

    /**
     * With a user input, prints it encrypted with its IV and returns nothing to write. Otherwise
     * asks each prompt (row: prompt, property name, IV property name) on standard input and returns
     * each answer encrypted under its property name and its IV under the IV's name; an empty
     * answer writes nothing for that row.
     */
    public static EPSProperties handleEncryption(String keystoreFile, String propertiesFile, String userInput,
        String[][] requiredUserInput) throws NoSuchAlgorithmException, NoSuchPaddingException {
        Encryptor encryptor = new Encryptor(keystoreFile, null);
        EPSProperties result = new EPSProperties();
        try {
            if (userInput != null && !userInput.isEmpty()) {
                String[] encrypted = encryptor.encrypt(userInput.getBytes(StandardCharsets.UTF_8));
                System.out.println("Encrypted value: " + encrypted[0]);
                System.out.println("IV: " + encrypted[1]);
                return result;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String[] row : requiredUserInput) {
                System.out.print(row[0]);
                System.out.flush();
                String answer = in.readLine();
                if (answer == null || answer.trim().isEmpty()) {
                    continue;
                }
                String[] encrypted = encryptor.encrypt(answer.trim().getBytes(StandardCharsets.UTF_8));
                result.setProperty(row[1], encrypted[0]);
                result.setProperty(row[2], encrypted[1]);
            }
            System.out.println();
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("Encryption failed: " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * Decrypts the mapped properties (value name to IV name) of the file with the current key,
     * makes a new key (of the given key-generation type and size when given), and returns them
     * encrypted again with new IVs. The cipher type and iterations are taken as given: this
     * stand-in always uses AES/CBC/PKCS5Padding.
     */
    public static EPSProperties recreateKeystore(String keystoreFile, String propertiesFile, String keyGenType,
        String cipherType, String keySize, String iterations, Map<String, String> keyIvProperties) {
        EPSFileProperties source = new EPSFileProperties(propertiesFile);
        if (!source.isPropertyFileExist()) {
            throw new IllegalStateException(propertiesFile + " does not exist");
        }
        EPSProperties result = new EPSProperties();
        try {
            Encryptor encryptor = new Encryptor(keystoreFile, null);
            Map<String, byte[]> plain = new LinkedHashMap<>();
            for (Map.Entry<String, String> entry : keyIvProperties.entrySet()) {
                String value = source.getProperty(entry.getKey());
                if (value != null && !value.isEmpty()) {
                    plain.put(entry.getKey(), encryptor.decrypt(value, source.getProperty(entry.getValue())));
                }
            }
            writeNewKey(encryptor, keyGenType == null ? "AES" : keyGenType,
                keySize == null ? DEFAULT_KEY_SIZE : Integer.parseInt(keySize));
            for (Map.Entry<String, byte[]> entry : plain.entrySet()) {
                String[] encrypted = encryptor.encrypt(entry.getValue());
                result.setProperty(entry.getKey(), encrypted[0]);
                result.setProperty(keyIvProperties.get(entry.getKey()), encrypted[1]);
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Key recreation failed: " + e.getMessage(), e);
        }
        System.out.println(keystoreFile + " has a new key");
        return result;
    }

    private static void writeNewKey(Encryptor encryptor, String keyGenType, int keySize) throws NoSuchAlgorithmException {
        KeyGenerator generator = KeyGenerator.getInstance(keyGenType);
        generator.init(keySize);
        try {
            encryptor.storeKey(generator.generateKey());
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("Cannot write the keystore: " + e.getMessage(), e);
        }
    }
}
