package manito.eft.common.encryption;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Stand-in for the host framework's encryptor: AES/CBC/PKCS5Padding with the key kept in a PKCS12
 * keystore file, and Base64 text for each value and its IV. A null password takes this
 * stand-in's own.
 */
public class Encryptor {
    static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    static final String KEY_ALIAS = "eft-key";
    private static final char[] OWN_PASSWORD = "eft-stand-in-keystore".toCharArray();

    private final String keystoreFile;
    private final char[] password;
    private final Cipher cipher;
    private Key key;

    public Encryptor(String keystoreFile, String password) throws NoSuchAlgorithmException,
        NoSuchPaddingException {
        this.keystoreFile = keystoreFile;
        this.password = password == null ? OWN_PASSWORD : password.toCharArray();
        this.cipher = Cipher.getInstance(TRANSFORMATION);
    }

    /** Decrypts Base64 text with its Base64 IV and gives the plain bytes. */
    public synchronized byte[] decrypt(String base64Text, String base64Iv) throws InvalidKeyException,
        IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException,
        NoSuchPaddingException, InvalidAlgorithmParameterException {
        if (base64Iv == null || base64Text == null) {
            throw new InvalidAlgorithmParameterException("Encrypted text and IV are both required");
        }
        try {
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(Base64.getDecoder().decode(base64Iv)));
            return cipher.doFinal(Base64.getDecoder().decode(base64Text));
        } catch (IllegalArgumentException e) {
            throw new IllegalBlockSizeException("Not Base64 text: " + e.getMessage());
        }
    }

    /** Encrypts with a fresh random IV; gives the Base64 text and the Base64 IV. */
    public synchronized String[] encrypt(byte[] plain) throws GeneralSecurityException {
        cipher.init(Cipher.ENCRYPT_MODE, key());
        byte[] text = cipher.doFinal(plain);
        Base64.Encoder encoder = Base64.getEncoder();
        return new String[] { encoder.encodeToString(text), encoder.encodeToString(cipher.getIV()) };
    }

    private Key key() throws InvalidKeyException {
        if (key == null) {
            try (InputStream in = new FileInputStream(keystoreFile)) {
                KeyStore store = KeyStore.getInstance("PKCS12");
                store.load(in, password);
                key = store.getKey(KEY_ALIAS, password);
            } catch (IOException | GeneralSecurityException e) {
                throw new InvalidKeyException("Cannot read the key from " + keystoreFile + ": " + e.getMessage(), e);
            }
            if (key == null) {
                throw new InvalidKeyException("No key in " + keystoreFile);
            }
        }
        return key;
    }

    /** Writes the key into a new PKCS12 keystore file, replacing the file, once the cipher takes it. */
    synchronized void storeKey(SecretKey newKey) throws GeneralSecurityException, IOException {
        cipher.init(Cipher.ENCRYPT_MODE, newKey);
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, password);
        store.setEntry(KEY_ALIAS, new KeyStore.SecretKeyEntry(newKey), new KeyStore.PasswordProtection(password));
        try (OutputStream out = new FileOutputStream(keystoreFile)) {
            store.store(out, password);
        }
        key = newKey;
    }
}
