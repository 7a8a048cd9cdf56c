package no.dravivio.client.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import no.dravivio.client.gui.Client;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.Env;
import no.dravivio.common.Globals;
import no.dravivio.common.Logger;
import no.dravivio.common.ResourceRepository;
import no.dravivio.common.xml.XmlUtil;
import no.dravivio.coreim.usermgt.UserMBean;
import no.dravivio.coreim.usermgt.UsersMBean;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.security.Password;

import org.w3c.dom.Document;

/**
 * Helper class for getting helper functions for handling users and roles. The
 * class maintains the currently active user and provides functionality for
 * managing users.
 */
public class UserMgtUtil
{
	static Logger log = Logger.getLogger(UserMgtUtil.class);

	/** The singleton instance. */
	private static UserMgtUtil instance;

	/** The current active user. */
	private static ActiveUser activeUser;

	/**
	 * Static, like activeUser, so every instance shares it. Until setActiveUser runs,
	 * configuration is read from and written to local files.
	 */
	private static boolean localConfig = true;

	public void setUseLocalConfig(boolean local)
	{
		localConfig = local;
	}

	/**
	 * Get the UserMgtUtil instance.
	 * 
	 * @return user mgt instance
	 */
	public static UserMgtUtil getInstance()
	{
		if (instance == null)
		{
			instance = new UserMgtUtil();
		}
		return instance;
	}

	/**
	 * Set the active user. Set from the login process. The user property
	 * "user.localconfig" decides whether the configuration is stored locally.
	 * 
	 * @param user
	 *            set current user
	 */
	public void setActiveUser(ActiveUser user)
	{
		activeUser = user;
		// Only a value equal to the String "true" turns local storage on. A missing property or
		// any other value turns it off.
		Object localConfigValue = user.getUserProperties().get("user.localconfig");
		if (localConfigValue != null && localConfigValue.equals("true"))
		{
			localConfig = true;
		}
		else
		{
			localConfig = false;
		}
	}

	/**
	 * Get the active user.
	 * 
	 * @return active user
	 */
	public ActiveUser getActiveUser()
	{
		return activeUser;
	}

	// ---------------------------------------
	// User administration methods
	// ---------------------------------------
	/**
	 * Create an user with the specified id and password. Will create an user
	 * with Operator role.
	 * 
	 * @param userId
	 *            user name
	 * @param password
	 *            user password
	 * @return user moid
	 * @throws Exception
	 *             User management fail
	 */
	public MOID createUser(String userId, char[] password) throws Exception
	{
		MOID userMoid = null;
		try
		{
			UsersMBean users = (UsersMBean) MgtUtil.getInstance().getMBeanProxy("no.dravivio.coreim.usermgt.Users");
			if (users == null)
			{
				String msg = "Creating user failed, could not obtain proxy for no.dravivio.coreim.usermgt.Users";
				log.error(msg);
				// This exception is itself caught by the Throwable clause below and rethrown with
				// the same message.
				throw new Exception(msg);
			}
			AttributeList attr = new AttributeList();
			attr.add("UserId", userId);
			attr.add("Password", new Password(password));
			attr.add("Role", "Operator");
			userMoid = users.addUser(attr);
			return userMoid;
		}
		catch (InstanceAlreadyExistsException e)
		{
			// Callers get a plain Exception in every failure case; only the message of the
			// original problem is kept.
			throw new Exception("That user already exists");
		}
		catch (Throwable t)
		{
			throw new Exception(t.getMessage());
		}
	}

	/**
	 * Delete an user.
	 * 
	 * @param user
	 *            user moid to delete
	 * @return result true if success, false otherwise
	 */
	public boolean deleteUser(MOID user)
	{

		UsersMBean users = (UsersMBean) MgtUtil.getInstance().getMBeanProxy("no.dravivio.coreim.usermgt.Users");
		if (users != null)
		{
			// Exceptions from removeUser propagate. False is returned only when no proxy is
			// available.
			users.removeUser(user);
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Checks if user exists.
	 * 
	 * @param user
	 *            user moid to check
	 * @return result true if user exists, false otherwise
	 */
	public boolean isUserExisting(MOID user)
	{
		try
		{
			MOID usersMoid = MgtUtil.getInstance().getMOID("no.dravivio.coreim.usermgt.Users");
			MOID[] users = MgtUtil.getInstance().getChildren(usersMoid);
			// Any failure in the lookup is logged and reported as "does not exist".
			for (int i = 0; i < users.length; i++)
			{
				if (user.equals(users[i]))
					return true;
			}
		}
		catch (Exception e)
		{
			log.error("Could not find users list.", e);
		}
		return false;
	}

	/**
	 * Create an role with the specified id. Not implemented yet.
	 * 
	 * @param roleId
	 *            role name
	 * @return role MOID
	 */
	public MOID createRole(String roleId)
	{
		return null;
	}

	/**
	 * Delete role. Not implemented yet.
	 * 
	 * @param roleId
	 *            role name
	 * @return result true if success, false otherwise
	 */
	public boolean deleteRole(String roleId)
	{
		return false;
	}

	/**
	 * Get user management root.
	 * 
	 * @return UserMgt moid
	 */
	public MOID getUserMgtRoot()
	{
		return new MOID("no.dravivio.coreim.usermgt.UserMgt", "UserMgt", new RID("DBResource"));
	}

	// ---------------------------------------
	// User config error recovery
	// ---------------------------------------
	public Env getUserConfig(String configName, Env config)
	{
		// Defaults to deleting a corrupt server-side configuration and reverting to defaults.
		return getUserConfig(configName, config, true);
	}

	/**
	 * Fetches the user configuration named 'configName'.
	 * 
	 * @param configName
	 *            the name of the user configuration
	 * @return the configuration text, or null if not found
	 */
	public String getUserConfig(String configName)
	{
		String config = null;
		// Server-side storage is used only with a logged-in user and localConfig off; every other
		// case reads a file.
		if ((activeUser != null) && (localConfig == false))
		{
			// Read configuration from user object if we have an active user
			try
			{
				UserMBean user = activeUser.getUserMBean();
				config = user.getResource(configName);
			}
			catch (Throwable t)
			{
				log.error("Unable to get configuration from user", t);
			}
		}
		else
		{
			File f = null;
			if (localConfig == true)
			{
				File userDataDir = Globals.getUserDataDir();
				f = new File(userDataDir, configName);
			}
			else
			{
				f = new File(Globals.getUserDataDir(), configName);
			}

			if (!f.exists())
			{
				// Fallback to the startup configuration. The result stays null if neither file
				// exists or the read fails.
				f = new File(Client.configRoot + "/" + Client.startupId + "/" + configName);
			}
			if (ResourceRepository.getInstance().exists(f))
			{
				InputStream stream = ResourceRepository.getInstance().getResourceInputStream(f);
				try
				{
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					byte[] temp = new byte[512];
					int count;

					while ((count = stream.read(temp)) != -1)
					{
						buf.write(temp, 0, count);
					}
					config = buf.toString();
				}
				catch (IOException e)
				{

					log.error("Unable to get configuration from user", e);
				}
				try
				{
					stream.close();
				}
				catch (IOException e)
				{
					log.error("Unable to close configuration file", e);
				}
			}
		}

		return config;
	}

	/**
	 * Fetches the user configuration named 'configName' and copies it into
	 * 'config'. Without an active user (or with local configuration) the file
	 * in the user data directory is read, falling back to the startup
	 * configuration location. If nothing is found, 'config' is returned
	 * unchanged.
	 * 
	 * @param configName
	 *            the name of the user configuration
	 * @param config
	 *            the application (default) configuration
	 * @param deleteOnFail
	 *            if a corrupt user configuration exists, delete it.
	 */
	public Env getUserConfig(String configName, Env config, boolean deleteOnFail)
	{
		if ((activeUser != null) && (localConfig == false))
		{
			if (log.isDebugEnabled())
				log.debug("getUserConfig: " + configName);
			try
			{
				// Read configuration from user object if we have an active user
				UserMBean user = activeUser.getUserMBean();
				String res = user.getResource(configName);
				if (res == null)
					return config;
				// Created only once a stored resource exists. With no resource, a null config is
				// returned as null.
				if (config == null)
					config = new Env();

				StringReader sr = new StringReader(res);

				Env readConfig = new Env();
				int loadResult = readConfig.load(sr, configName);
				// 2 means the loaded configuration is corrupt
				if (loadResult != 2)
				{
					config.copy(readConfig);
				}
				else
				{
					// Recovery: save the raw text to a log file, clear the stored resource, then
					// read again. The retry passes false, so the recursion goes at most one level
					// deep, even if the clear has no effect.
					if (deleteOnFail)
					{
						log.info("User config is corrupt: " + configName + ". Reverting to defaults");
						logFile(configName, res);
						setUserConfig(configName, (String) null);
						return getUserConfig(configName, config, false);
					}
				}
				return config;
			}
			catch (Exception e)
			{
				log.error("Unable to get configuration from user", e);
				// May still be null when the caller passed null and the failure came before line
				// 614.
				return config;
			}
		}

		File f = null;
		if (localConfig == true)
		{
			f = new File(Globals.getUserDataDir(), configName);
		}
		else
		{
			f = new File(Globals.getUserDataDir(), configName);
		}

		if (!f.exists())
		{
			f = new File(Client.configRoot + "/" + Client.startupId + "/" + configName);
		}
		if (ResourceRepository.getInstance().exists(f))
		{
			Reader fr = null;
			try
			{
				fr = ResourceRepository.getInstance().getResourceInputStreamReader(f);
				if (config == null)
					config = new Env();
				Env readConfig = new Env();
				int loadResult = readConfig.load(fr, configName);
				// A corrupt local file is only logged, never deleted; deleteOnFail has no effect
				// on this path.
				if (loadResult == 2)
				{
					log.error("User config is corrupt: " + configName);
				}
				else
					config.copy(readConfig);

			}
			catch (Exception ioe)
			{
				log.error("Unable to get configuration from user", ioe);
			}
			finally
			{
				if (fr != null)
				{
					try
					{
						fr.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}
		return config;
	}

	private void logFile(String id, String data)
	{
		FileWriter fw = null;
		try
		{
			// Resolved against the working directory; the configuration name becomes part of the
			// file name, as in "../log/Corrupt_<configName>".
			File f = new File("../log");
			f.mkdirs();
			fw = new FileWriter("../log/Corrupt_" + id);
			fw.write(data);
		}
		catch (Exception e)
		{
			log.error("Failed writing to log: " + id, e);
		}
		finally
		{
			if (fw != null)
			{
				try
				{
					fw.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	/**
	 * Stores (replaces) the user configuration named 'configName' with the
	 * configuration supplied in 'config'.
	 * 
	 * @param configName
	 *            the name of the configuration to store
	 * @param config
	 *            the configuration to store
	 * 
	 */
	public boolean setUserConfig(String configName, Env config)
	{
		if ((activeUser != null) && (localConfig == false))
		{
			if (log.isDebugEnabled())
				log.debug("setUserConfig: " + configName);
			// Write configuration to user object if we have an active user
			if (config != null)
			{
				try
				{
					Document doc = config.getDOM();
					java.io.StringWriter sw = new StringWriter();
					XmlUtil.saveXml(sw, doc);
					// On this server-side path the result comes from the String overload.
					return setUserConfig(configName, sw.getBuffer().toString());
				}
				catch (Throwable e)
				{
					log.error("Unable to save user config", e);
				}
			}
		}
		else
		{
			// Write configuration to file repository if there isn't an active
			// user
			FileWriter fw = null;
			File f = null;
			if (localConfig == true)
			{
				f = new File(Globals.getUserDataDir(), configName);
			}
			else
			{
				f = new File(Globals.getUserDataDir(), configName);
			}

			// Make sure the directory exists
			File pf = f.getParentFile();
			// Creates missing parent directories so the FileWriter below can open the file.
			if (!pf.exists())
			{
				pf.mkdirs();
			}

			try
			{
				fw = new FileWriter(f);
				Document doc = config.getDOM();
				if (doc != null)
					XmlUtil.saveXml(fw, doc);
				return true;
			}
			catch (Throwable e)
			{
				log.error("Unable to save user config", e);
			}
			finally
			{
				if (fw != null)
				{
					try
					{
						fw.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}
		return false;
	}

	public boolean setUserConfig(String configName, String config)
	{
		boolean ok = false;

		try
		{
			if ((activeUser != null) && (localConfig == false))
			{

				UserMBean user = activeUser.getUserMBean();
				// The recovery in getUserConfig passes null here to clear a corrupt resource.
				user.setResource(configName, config);
				ok = true;
			}
			else
			{

				FileWriter writer = null;
				File f = null;

				if (localConfig == true)
				{
					f = new File(Globals.getUserDataDir(), configName);
				}
				else
				{
					f = new File(Globals.getUserDataDir(), configName);
				}

				try
				{
					writer = new FileWriter(f);
					writer.write(config);
					ok = true;
				}
				catch (Throwable t)
				{
					log.error("Unable to save user config", t);
				}
				finally
				{
					if (writer != null)
					{
						try
						{
							writer.close();
						}
						catch (IOException e)
						{
						}
					}
				}
			}
		}
		catch (Throwable t)
		{
			log.error("Unable to set configuration to user", t);
		}

		return ok;
	}

	// ---------------------------------------
	// Helper methods
	// ---------------------------------------
	/**
	 * lokalizuj listu korisnika
	 */
	@Deprecated
	public MOIDList getUsers()
	{
		MOIDList moidList = new MOIDList();
		try
		{
			MOID equipmentMoid = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");
			ManagementServer ms = MgtUtil.getInstance().getMgtService();
			MOID usersMoid = null;
			if (MgtUtil.isCraft())
			{
				// The feature name is matched exactly as written. Without the feature, craft mode
				// returns an empty list.
				if (ms.getFeature(equipmentMoid, "audtitlog") != null) 
				{
					AxxIterator it = null;
					try
					{
						MOID device = new MOID("MOID[no.dravivio.im.tech.device.Device,," + equipmentMoid.getResourceId().toString() + "]");
						MOIDList devices = ms.queryMBeans(device);
						// Takes the first device the query returns; an empty result throws, and
						// the method then returns null.
						AttRef ref = (AttRef) ms.getAttribute(devices.get(0), "UserManagement");
						ref = (AttRef) ms.getAttribute(ref.getMoid(), "User");
						AxxMBTableMBean userTbl = (AxxMBTableMBean) MBeanProxy.createInstance(ref.getMoid(), ms);
						it = userTbl.getAttributes(new String[] { "UserName" });
						// Uses the batch size the iterator prefers; getUserNames uses a fixed 25.
						int batchSize = it.getPreferredBatchSize();
						while (it.hasNext())
						{

							Object[] batch = it.next_n(batchSize);
							for (int i = 0; i < batch.length; i++)
							{
								AttributeList list = (AttributeList) batch[i];
								moidList.add((MOID) list.getValue("UserName"));
							}
						}
						for (int i = 0; i < moidList.size(); i++)
							moidList.set(i, new MOID("MOID[no.dravivio.coreim.usermgt.User," + moidList.get(i).toString() + "," + equipmentMoid.getResourceId() + "]"));
					}
					finally
					{
						// Closed on every path, including when reading the table fails.
						if (it != null)
							it.close();
					}
				}
			}
			else
			{
				usersMoid = MgtUtil.getInstance().getMOID("no.dravivio.coreim.usermgt.Users");
				MOID[] user = MgtUtil.getInstance().getChildren(usersMoid);
				moidList.add(user);
			}
			return moidList;
		}
		catch (Exception e)
		{
			log.error("Could not find users list.", e);
			// Callers must handle both an empty list and null.
			return null;
		}
	}

	/**
	 * Returns an empty list when craft mode or the feature is absent, and null on any failure.
	 */
	public List<String> getUserNames()
	{
		List<String> userList = new ArrayList<String>();
		try
		{
			MOID equipmentMoid = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");
			ManagementServer ms = MgtUtil.getInstance().getMgtService();
			if (MgtUtil.isCraft())
			{
				if (ms.getFeature(equipmentMoid, "audtitlog") != null) 
				{
					AxxIterator<?> it = null;
					try
					{
						MOID device = new MOID("MOID[no.dravivio.im.tech.device.Device,," + equipmentMoid.getResourceId().toString() + "]");
						MOIDList devices = ms.queryMBeans(device);
						AttRef ref = (AttRef) ms.getAttribute(devices.get(0), "UserManagement");
						ref = (AttRef) ms.getAttribute(ref.getMoid(), "User");
						AxxMBTableMBean userTbl = (AxxMBTableMBean) MBeanProxy.createInstance(ref.getMoid(), ms);
						// The table's row iterator is read here, while getUsers reads
						// getAttributes.
						it = userTbl.getRowIterator(new String[] { "UserName" }, true);
						while (it.hasNext())
						{
							Object[] batch = it.next_n(25);
							for (int i = 0; i < batch.length; i++)
							{
								AttributeList atts = (AttributeList) batch[i];
								// A row without a UserName value throws NullPointerException, and
								// the whole call then returns null.
								String userName = atts.getValue("UserName").toString();
								userList.add(userName);
							}
						}
					}
					finally
					{
						if (it != null)
							it.close();
					}
				}
			}
			return userList;
		}
		catch (Exception e)
		{
			log.error("Could not find username list.", e);
			return null;
		}
	}
}
