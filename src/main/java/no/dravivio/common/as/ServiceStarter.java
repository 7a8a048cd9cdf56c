package no.dravivio.common.as;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.msg.EnvironmentException;

/**
 * Reads a services file and starts the services of one profile. The file:
 * <pre>
 * &lt;services&gt;
 *   &lt;system name="a.jvm.property" value="..."/&gt;         (set as JVM system properties)
 *   &lt;profile name="Client"&gt;
 *     &lt;property name="key" value="..."/&gt;                 (shared by the profile's services)
 *     &lt;service name="DesktopService" class="a.b.DesktopService"&gt;
 *       &lt;property name="key" value="..."/&gt;
 *     &lt;/service&gt;
 *   &lt;/profile&gt;
 * &lt;/services&gt;
 * </pre>
 * Every service of the profile is made, given its properties and bound in the
 * {@link ServiceLocator} under its name; then each is started in file order, in the calling
 * thread. Only the first call starts anything: later calls (also from inside a starting service)
 * are ignored.
 */
public class ServiceStarter
{
	private static Logger log = Logger.getLogger(ServiceStarter.class);
	private static boolean created = false;

	private ServiceStarter()
	{
	}

	/**
	 * Starts the services of a profile, once.
	 *
	 * @param servicesFile the services file
	 * @param profileName the profile to start
	 */
	public static void create(String servicesFile, String profileName)
	{
		synchronized (ServiceStarter.class)
		{
			if (created)
			{
				log.info("Services already started; ignored " + profileName + " from " + servicesFile);
				return;
			}
			created = true;
		}
		Env file = new Env(servicesFile, true);
		List<Env> system = file.getList("system");
		for (int i = 0; system != null && i < system.size(); i++)
			System.setProperty(system.get(i).getString("name"), system.get(i).getString("value", ""));
		Env profileEnv = null;
		List<Env> profiles = file.getList("profile");
		for (int i = 0; profiles != null && i < profiles.size(); i++)
		{
			if (profileName.equals(profiles.get(i).getString("name")))
				profileEnv = profiles.get(i);
		}
		if (profileEnv == null)
			throw new EnvironmentException("No profile " + profileName + " in " + servicesFile);

		ServiceProfile profile = new ServiceProfile(profileName, ApplicationRunner.getApplicationProfile());
		copyProperties(profileEnv, profile.getProperties());
		ApplicationRunner.setCurrentProfile(profile);

		List<BaseService> services = new ArrayList<BaseService>();
		List<Env> list = profileEnv.getList("service");
		for (int i = 0; list != null && i < list.size(); i++)
		{
			Env s = list.get(i);
			String name = s.getString("name");
			try
			{
				BaseService service = (BaseService) Class.forName(s.getString("class")).getDeclaredConstructor().newInstance();
				ServiceProperties props = new ServiceProperties(profile);
				copyProperties(s, props);
				service.init(name, props);
				ServiceLocator.getInstance().bind(name, service);
				services.add(service);
			}
			catch (Exception e)
			{
				throw new EnvironmentException("Unable to create service " + name, e);
			}
		}
		for (BaseService service : services)
		{
			log.debug("Starting service " + service.getName());
			service.startup();
		}
	}

	private static void copyProperties(Env from, java.util.Properties to)
	{
		List<Env> props = from.getList("property");
		for (int i = 0; props != null && i < props.size(); i++)
			to.setProperty(props.get(i).getString("name"), props.get(i).getString("value", ""));
	}
}
