package no.dravivio.client.startup;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Properties;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import no.dravivio.client.gui.terminal.util.PassAuthUserInfo;
import no.dravivio.common.Logger;
import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.mgt.security.AxxLoginException;

/**
 * The service "TouchService": logs on to a network element over SSH with the user's password and
 * asks it what it is ("show node", answered with the lines {@code type=...} and {@code name=...}).
 * Service property "port": the element's SSH port (default 22).
 */
public class SshTouchService extends DefaultBaseService implements TouchService {

	private static Logger log = Logger.getLogger(SshTouchService.class);

	private static final int TIMEOUT = 5000;

	/**
	 * Touches the element at ip.
	 */
	public Finger.Node touch(String ip, String user, String password) throws AxxLoginException {
		Session session = null;
		try {
			JSch jsch = new JSch();
			jsch.setKnownHosts("~/.ssh/known_hosts");
			session = jsch.getSession(user, ip, Integer.parseInt(getProperties().getProperty("port", "22")));
			session.setPassword(password);
			// asks the user about the host key; a refused password is not tried again
			session.setUserInfo(new PassAuthUserInfo(null));
			session.setConfig("PreferredAuthentications", "password");
			session.connect(TIMEOUT);
			ChannelExec channel = (ChannelExec) session.openChannel("exec");
			channel.setCommand("show node");
			InputStream in = channel.getInputStream();
			channel.connect(TIMEOUT);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
				out.write(buf, 0, n);
			}
			channel.disconnect();
			Properties answer = new Properties();
			answer.load(new java.io.StringReader(out.toString("ISO-8859-1")));
			if (answer.getProperty("type") == null) {
				throw new AxxLoginException(false, ip + " does not tell what it is", 1);
			}
			return new Finger.Node(ip, user, password, answer.getProperty("type"), answer.getProperty("name"));
		} catch (JSchException e) {
			log.warn("Touching " + ip + " failed: " + e.getMessage());
			throw new AxxLoginException(false, e.getMessage().indexOf("Auth") >= 0 ? "Wrong user name or password for "
					+ ip : "No network element answers at " + ip, 1);
		} catch (java.io.IOException e) {
			throw new AxxLoginException(false, "No network element answers at " + ip, 1);
		} finally {
			if (session != null) {
				session.disconnect();
			}
		}
	}
}
