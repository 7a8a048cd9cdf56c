package no.dravivio.client.gui.terminal.util;

/**
 * Connection details for one host. Setters store values as given, with no checks, and passwords
 * are held as plain strings.
 */
public class HostInfo {
	
	/** Connection type */
	public static final String CONNECTION_TYPE_CLI = "cli";
	
	/** Host type */

	public static final String HOST_TYPE_SDM = "SDM(CBM)";
	
	private String userId=null;
	private String password=null;
	private String remoteHost=null;
	private String hostType=null;
	private String connectionType=null;
	private boolean autoLogin=false;
	private String spUserId=null;
	private String spPassword=null;
	
	
	/**
	 * hostType and connectionType are not set here and stay null until their setters are called.
	 * spUserId and spPassword have no setters, so they are fixed at construction.
	 */
	public HostInfo(String remoteHost,String userId,String password,boolean autoLogin,String spUserId,String spPassword){
		this.remoteHost=remoteHost;
		this.userId=userId;
		this.password=password;
		this.autoLogin=autoLogin;
		this.spUserId=spUserId;
		this.spPassword=spPassword;
	}

	/**
	 * @param remoteHost The remoteHost to set.
	 */
	public void setRemoteHost(String remoteHost) {
		this.remoteHost = remoteHost;
	}
	/**
	 * @return Returns the remoteHost.
	 */
	public String getRemoteHost() {
		return remoteHost;
	}
	/**
	 * @param autoLogin The autoLogin to set.
	 */
	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
	/**
	 * @return Returns the autoLogin.
	 */
	public boolean getAutoLogin() {
		return autoLogin;
	}
	
	/**
	 * @param hostType The hostType to set.
	 */
	public void setHostType(String hostType) {
		this.hostType = hostType;
	}
	/**
	 * @return Returns the hostType.
	 */
	public String getHostType() {
		return hostType;
	}
	
	/**
	 * @param connectionType The connectionType to set.
	 */
	public void setConnectionType(String connectionType) {
		this.connectionType = connectionType;
	}
	/**
	 * @return Returns the connectionType.
	 */
	public String getConnectionType() {
		return connectionType;
	}
	/**
	 * @param userId The userId to set.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
	/**
	 * @return Returns the userId.
	 */
	public String getUserId() {
		return userId;
	}
	
	/**
	 * @param password The password to set.
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	/**
	 * @return Returns the password.
	 */
	public String getPassword() {
		return password;
	}

	public String getSpUserId() {
		return spUserId;
	}
	
	public String getSpPassword() {
		return spPassword;
	}


}
