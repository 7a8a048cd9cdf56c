package no.dravivio.client.appl.swdownload.deploy;

import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import no.dravivio.common.Env;
import no.dravivio.common.Logger;

/**
 * A package (zip file) to install into the repository. Its descriptor DEPLOY_XML holds "name",
 * "customer" and the list "entries".
 */
public class Bundle {

	/** Name of the descriptor inside the package. */
	public static final String DEPLOY_XML = "deploy.xml";

	private static Logger log = Logger.getLogger(Bundle.class);

	private Bundle() {
	}

	/**
	 * Reads the descriptor of a package.
	 * @param file path of the zip file
	 * @return the descriptor, null if the file has none or it cannot be read
	 */
	public static Env getBundle(String file) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(file);
			ZipEntry entry = zip.getEntry(DEPLOY_XML);
			if (entry == null) {
				return null;
			}
			Env env = new Env();
			InputStreamReader reader = new InputStreamReader(zip.getInputStream(entry), "UTF-8");
			if (env.load(reader, DEPLOY_XML) == 2) {
				return null;
			}
			return env;
		} catch (Exception e) {
			log.error("Unable to read package " + file, e);
			return null;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (Exception e) {
					// ignored
				}
			}
		}
	}
}
