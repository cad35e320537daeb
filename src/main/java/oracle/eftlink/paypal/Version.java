/*
 * Builds BUILD_VERSION once at class load by opening the code source this class came from as a jar
 * and reading the Version and Build attributes of its manifest; main prints it.
 */
package oracle.eftlink.paypal;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import manito.eft.common.log.EPSLogger;

//This Version class returns a String which contains
//the Version and Build attributes from this jar's manifest.
public final class Version {

	private final static EPSLogger log = EPSLogger.getEPSLogger(Version.class);

	public final static String BUILD_VERSION;

	static {
		// Fallbacks stay if reading fails or there is no manifest. A missing attribute reads back
		// as null and prints as the text null.
		String version = "undetermined";
		String build = "";

		try {
			ProtectionDomain pd = Version.class.getProtectionDomain();
			CodeSource cs = pd.getCodeSource();
			URL u = cs.getLocation();
			InputStream is = u.openStream();
			JarInputStream jis = new JarInputStream(is);
			Manifest m = jis.getManifest();
			jis.close();
			if (m != null) {
				build = m.getMainAttributes().getValue("Build");
				version = m.getMainAttributes().getValue("Version");
			}

		} catch (IOException e) {
			log.error("Failed to get version.", e);
		} finally {
			// In finally so the static final field is assigned even after an IOException, giving
			// undetermined followed by a space.
			BUILD_VERSION = version + " " + build;
		}
	}

	public static void main(String... args) {
		System.out.println(BUILD_VERSION);
	}

	/**
	 * Private, because the class is used only through its static field and main.
	 */
	private Version() {
	}

}
