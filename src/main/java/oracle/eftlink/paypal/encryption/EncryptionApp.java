/*
 * Command-line tool that creates a keystore, encrypts the location and payment API client IDs and
 * secrets, or recreates the key and re-encrypts existing values, chosen by a two-character flag in
 * the first argument. main checks the flag and argument count, then either calls EncryptorUtils
 * directly for key creation or routes to encryptData or reEncryptData, which fill in default file
 * names and hand off to EncryptorUtils. Both encryption paths write any non-empty result into
 * paypal_dynamic.properties through Install.updateFile. Any exception ends the run with its
 * message printed.
 */
package oracle.eftlink.paypal.encryption;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.NoSuchPaddingException;

import manito.eft.common.Utils;
import manito.eft.common.encryption.EncryptorUtils;
import manito.eft.install.Install;
import manito.eft.interfaces.EPSProperties;

public class EncryptionApp {

	public static final String CORE_NAME = "paypal";
	/**
	 * Default file names built from CORE_NAME, giving "paypal.keystore" and "paypal.properties".
	 */
	public static final String KEYSTORE_FILENAME = CORE_NAME + ".keystore";
	public static final String PROPERTIES_FILENAME = CORE_NAME + ".properties";

	private static void printUsage() {
		System.out.println("Usage: " + CORE_NAME);
		System.out.println();
		System.out.println("Key creation:");
		System.out.println("-k  <keystore name> <optional properties>\n");
		System.out.println("Encryption:");
		System.out.println("-e  <keystore name> <optional properties>");
		System.out.println("Key & Password recreation");
		System.out.println("-r  <keystore name> <properties> <keygenType> <cipherType> <keySize> <iterations>");

	}

	/**
	 * Missing positional arguments default to paypal.keystore and paypal_dynamic.properties for
	 * the files, and to null for key generation type, cipher type, key size and iterations,
	 * leaving those choices to EncryptorUtils.recreateKeystore.
	 */
	private static void reEncryptData(String[] args) {
		String keyStoreName = (args.length >= 2) ? args[1] : CORE_NAME + ".keystore";
		String propertyFile = (args.length >= 3) ? args[2] : CORE_NAME + "_dynamic.properties";
		String optionalKeyGenType = (args.length >= 4) ? args[3] : null;
		String optionalCipherType = (args.length >= 5) ? args[4] : null;
		String optionalKeySize = (args.length >= 6) ? args[5] : null;
		String optionalIterations = (args.length >= 7) ? args[6] : null;
		// maps each encrypted property name to the property holding its IV
		HashMap<String, String> keyIVpropertiesMap = new HashMap<>();
		keyIVpropertiesMap.put("location.api.client.id", "location.api.client.id.iv");
		keyIVpropertiesMap.put("location.api.client.secret", "location.api.client.secret.iv");

		keyIVpropertiesMap.put("payment.api.client.id", "payment.api.client.id.iv");

		keyIVpropertiesMap.put("payment.api.client.secret", "payment.api.client.secret.iv");

		EPSProperties encryptedProperties = EncryptorUtils.recreateKeystore(keyStoreName, propertyFile, optionalKeyGenType, optionalCipherType,
				optionalKeySize, optionalIterations, keyIVpropertiesMap);
		// An empty result leaves the dynamic properties file untouched; output always goes to
		// paypal_dynamic.properties, whatever property file was named in the arguments.
		if (!encryptedProperties.isEmpty()) {
			Install.updateFile(CORE_NAME + "_dynamic.properties", encryptedProperties);
			System.out.println(CORE_NAME + "_dynamic.properties file is updated");
		}

	}

	/**
	 * The single user-input value is read only when exactly four arguments are given; with fewer
	 * it stays null and the four credential entries are passed instead.
	 */
	private static void encryptData(String[] args) throws NoSuchAlgorithmException, NoSuchPaddingException {
		String keyStoreName = (args.length >= 2) ? args[1] : CORE_NAME + ".keystore";
		String propertyFile = (args.length >= 3) ? args[2] : CORE_NAME + ".properties";
		String userInput = (args.length == 4) ? args[3] : null;
		// each entry: prompt, property name, IV property name
		String[][] requiredUserInput;
		if (!Utils.isNullOrEmpty(userInput)) {
			// A value given on the command line replaces the four entries with one whose property
			// and IV names are null.
			requiredUserInput = new String[][] { { "user input by arg", null, null } };
		} else {
			requiredUserInput = new String[][] { { "Enter the location API client ID:  ", "location.api.client.id",
					"location.api.client.id.iv" },
					{ "Enter the location API client secret: ", "location.api.client.secret",
							"location.api.client.secret.iv" },

					{ "Enter the Payment API client ID: ", "payment.api.client.id",
							"payment.api.client.id.iv" },
					{ "Enter the Payment API client secret: ", "payment.api.client.secret",
							"payment.api.client.secret.iv" } };
		}
		EPSProperties encryptedProperties = EncryptorUtils.handleEncryption(keyStoreName, propertyFile, userInput, requiredUserInput);
		if (!encryptedProperties.isEmpty()) {
			Install.updateFile(CORE_NAME + "_dynamic.properties", encryptedProperties);
			System.out.println(CORE_NAME + "_dynamic.properties file is updated");
		}

	}

	public static void main(String[] args) {
		try {
			// The flag must be exactly two characters starting with a dash; its letter is
			// lower-cased below, so "-E" and "-e" act the same.
			if ((args.length == 0) || (args[0].length() != 2) || ('-' != args[0].charAt(0))) {
				printUsage();
				return;
			}
			switch (args[0].toLowerCase().charAt(1)) {
			case 'e':
				// Counts include the flag, so -e allows up to three more arguments, -k two and -r
				// six; more than that prints usage.
				if (args.length <= 4) {
					encryptData(args);
					break;
				}
				printUsage();
				break;

			case 'k':
				if (args.length <= 3) {
					String keyStoreName = (args.length >= 2) ? args[1] : CORE_NAME + ".keystore";
					String propertyFile = (args.length >= 3) ? args[2] : CORE_NAME + ".properties";
					EncryptorUtils.createKeystore(keyStoreName, propertyFile);
					break;
				}
				printUsage();
				break;

			case 'r':
				// With more than seven arguments there is no break here, so control falls through
				// to default and prints usage.
				if (args.length <= 7) {
					reEncryptData(args);
					break;
				}

			default:
				printUsage();
			}
		} catch (Exception e) {
			// Exceptions, including the checked ones encryptData declares, are reported only by
			// message and not rethrown.
			System.out.println("CAUGHT EXCEPTION: " + e.getMessage());
		}
	}
}
