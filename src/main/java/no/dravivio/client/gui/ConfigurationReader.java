package no.dravivio.client.gui;

import java.io.File;

import no.dravivio.common.Logger;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TemplateResource;

/**
 * Reads an XML configuration file with a root builder: the tags are registered in the template
 * resource and the root tag is built.
 */
public class ConfigurationReader {

	private static Logger log = Logger.getLogger(ConfigurationReader.class);

	private ResourceBuilder builder;

	/**
	 * Creates a reader for files whose root tag the builder builds.
	 */
	public ConfigurationReader(ResourceBuilder builder) {
		this.builder = builder;
	}

	/**
	 * Reads a file and returns the object built from its root tag.
	 */
	public Object parse(String path) {
		return TemplateResource.getInstance().load(path, builder);
	}

	/**
	 * Reads a configuration file of the configuration folder: the copy in the folder of the start
	 * id when there is one, else the common one. Returns null (logged) when there is none or it
	 * fails.
	 */
	public static Object read(ResourceBuilder builder, String fileName) {
		File f = new File(Client.configRoot + Client.startupId + "/" + fileName);
		if (Client.startupId == null || !f.exists()) {
			f = new File(Client.configRoot + fileName);
		}
		if (!f.exists()) {
			log.warn("No configuration file " + fileName);
			return null;
		}
		try {
			return new ConfigurationReader(builder).parse(f.getPath());
		} catch (Exception e) {
			log.error("Unable to build " + f.getPath(), e);
			return null;
		}
	}
}
