/*
 * Launches an external application for a Finger.Node as a separate process. launch finds the
 * install directory and builds the executable path. It then builds an argument list of node
 * address, user, password (optionally encrypted to hex), launcher path, this process's PID and
 * extra configured arguments, and starts the process. Property names for the executable, launcher
 * and directory go through platformKey, and every failure surfaces as an AxxLaunchException.
 */
package no.dravivio.client.startup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.OSUtil;
import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.common.util.SystemUtils;
import no.dravivio.mgt.security.AxxLaunchException;
import no.dravivio.mgt.security.DefaultDynamicAEScryptoFactory;

import org.apache.commons.lang.StringUtils;

public class MLCraftLaunchService extends DefaultBaseService implements
		AppLauncher {

	private String getApplicationName() {
		return getProperties().getProperty(platformKey("craft"), "");
	}

	/**
	 * On Solaris and Linux, "craft", "launcher" and "dir" map to the same name plus 2, e.g. "dir"
	 * becomes "dir2"; any other name or OS returns the name unchanged.
	 */
	private String platformKey(String property) {
		String res = property;
		if (OSUtil.isSolaris() || OSUtil.isLinux()) {
			if (property == "craft") {
				res = "craft2";
			} else if (property == "launcher") {
				res = "launcher2";
			} else if (property == "dir") {
				res = "dir2";
			}
		}
		return res;
	}

	public void launch(Finger.Node node) throws AxxLaunchException {

		String installDir = findInstallDir();
		String separator = OSUtil.isWindows() ? "\\" : "/";
		StringBuilder cmd = new StringBuilder();
		Properties props = getProperties();
		// Default dir is the separator plus "bin", so installDir C:\App with no dir property gives
		// C:\App\bin\ followed by the craft property.
		cmd.append(installDir).append(
				props.getProperty(platformKey("dir"), separator + "bin")).append(
				separator).append(props.getProperty(platformKey("craft"), ""));
		String encrypt = props.getProperty("encrypt");
		List<String> command = new ArrayList<String>();
		command.add(cmd.toString());
		command.add("-ip " + node.getIp());
		command.add("-user " + node.getUser());
		command.add("-password");
		if (encrypt != null && encrypt.equals("true")) {
			byte[] encryptedBytes = DefaultDynamicAEScryptoFactory.Encrypter
					.encryt(node.getPassword().getBytes());
			command.add(DefaultDynamicAEScryptoFactory
					.bytesToHexString(encryptedBytes));
			command.add("-encrypt");
		} else
			command.add(node.getPassword());

		try {
			cmd = new StringBuilder();
			cmd.append(new File(".").getCanonicalPath()).append(separator)
					.append(props.getProperty(platformKey("launcher")));
			// Each whitespace character becomes *, e.g. C:\Program Files\l becomes
			// C:\Program*Files\l.
			command.add("-launcher " + cmd.toString().replaceAll("\\s", "*"));
		} catch (IOException e) {
			e.printStackTrace();
			Logger.getLogger().error("Positioning Application failed.", e);
			throw new AxxLaunchException(
					"Positioning the application failed.\nYou may have problem when trying reconnecting to other node.");
		}
		command.add("-PID " + SystemUtils.getPID());
		String args = props.getProperty("args");
		if (args != null) {
			String arg[] = args.split(",");
			resolveArgs(command, arg);
		}
		ProcessBuilder pb = new ProcessBuilder(command);
		pb.directory(new File(installDir
				+ props.getProperty(platformKey("dir"), separator + "bin")));
		try {
			pb.start();
		} catch (IOException e) {
			e.printStackTrace();
			Logger.getLogger().error("Launch Craft failed", e);
			// Reformats the IOException text: each " " boundary between quoted parts starts a new
			// line and the first " error=" moves onto its own line.
			String[] msgs = e.getMessage().split("\" \"");
			String msg = StringUtils.join(msgs, "\"\n\"");
			msg = msg.replaceFirst(" error=", "\n error=");
			throw new AxxLaunchException("Launching " + getApplicationName()
					+ " failed.\n\t- " + msg);
		}
	}

	private void resolveArgs(List<String> command, String... args) {
		for (String arg : args) {
			String argument = getProperties().getProperty(arg);
			// A value wrapped in percent signs names an Env string: foo=%BAR% adds -foo with Env's
			// value for BAR.
			if (argument.startsWith("%") && argument.endsWith("%")) {
				StringBuilder sb = new StringBuilder(argument);
				sb.deleteCharAt(sb.length() - 1);
				sb.deleteCharAt(0);
				argument = resolveArg(sb.toString());
			}
			StringBuilder sb = new StringBuilder();
			sb.append("-").append(arg).append(" ").append(argument);
			command.add(sb.toString());
		}
	}

	private String resolveArg(String arg) {
		return Env.getInstance().getString(arg);
	}

	/**
	 * On Solaris and Linux the parent of the working directory is returned with no checks.
	 */
	private String findInstallDir() throws AxxLaunchException {
		String result = "";
		String currentDir = System.getProperty("user.dir");
		if (OSUtil.isSolaris() || OSUtil.isLinux()) {
			File dirfile = new File(currentDir).getParentFile();
			return dirfile.getAbsolutePath();
		}
		// On other systems a file named after the application inside the working directory means
		// the parent of the working directory is the install dir.
		File startfile = new File(currentDir + "\\" + getApplicationName());
		if (startfile.exists()) { // ML Craft
			result = new File(currentDir).getParent().toString();
			return result;
		}
		// Two registry lookups: the first reads CurrentlyInstalled under a fixed uninstall key to
		// get a subkey name, the second reads InstallDir under that subkey; each value is the text
		// after REG_SZ, trimmed.
		String query = "reg query \"HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\%s\" /v %s";
		try {
			String value = SystemUtils.exec(String.format(query,
					"MINI-LINK Craft", "CurrentlyInstalled"));
			int p = value.indexOf("REG_SZ");
			if (p < 0) {
				StringBuilder sbr = new StringBuilder();
				sbr.append("Unable to launch ").append(startfile.getName())
						.append(" at ").append("\n").append(
								startfile.getParent()).append("\n");
				throw new AxxLaunchException(sbr.toString(), 4);
			} else {
				result = value.substring(p + "REG_SZ".length()).trim();
			}

			value = SystemUtils.exec(String.format(query, result, "InstallDir"));
			p = value.indexOf("REG_SZ");
			if (p < 0) {
				StringBuilder sbr = new StringBuilder();
				sbr.append("Unable to launch ").append(startfile.getName())
						.append(" at ").append("\n").append(
								startfile.getParent()).append("\n");
				throw new AxxLaunchException(sbr.toString(), 2);
			} else {
				result = new String(value.substring(p + "REG_SZ".length())
						.trim());
				// Accepts only a drive-letter path such as C:\Tools\App; a UNC path like
				// \\host\share or one containing * ? " < > | fails.
				if (!result.matches("[a-zA-Z]:\\\\[^/:*?\"<>|]*")) {
					Logger.getLogger().error(
							result + " is not a valid path on Windows.");
					throw new AxxLaunchException(result, 1);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Logger.getLogger().error("Query Registry failed.", e);
			throw new AxxLaunchException(
					"Querying Registry failed.\nTry running the application again latter.");
		}

		return result;
	}
}
