package no.dravivio.im.tech.security;

/**
 * Server-side interface of the user management of a network element.
 * Implemented by the management server.
 */
public interface UserManagementMBean {

	/**
	 * Changes the password of the current user.
	 * @param oldPassword the current password
	 * @param newPassword the new password
	 */
	void changePassword(String oldPassword, String newPassword);
}
