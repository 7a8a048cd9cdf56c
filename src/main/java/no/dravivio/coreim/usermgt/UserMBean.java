package no.dravivio.coreim.usermgt;

import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.mgt.Mo;

/**
 * A user of the management server, with the user's stored resources (configuration files).
 */
public interface UserMBean extends Mo {

	/**
	 * @return the user's role (its label is the role name)
	 */
	AxxStringEnum getRole();

	/**
	 * @param name resource name
	 * @return the stored resource text, or null
	 */
	String getResource(String name);

	/**
	 * Stores a resource.
	 * @param name resource name
	 * @param content the text, or null to remove it
	 */
	void setResource(String name, String content);
}
