/*
 * Opens an SSH shell session to the host described by a HostInfo and connects it to the inherited
 * terminal window. The constructor shows the window, registers it with MgtUtil under its index and
 * then logs in; a failure ends in quit with a message shown in an error dialog. Typed keys are
 * written to the channel's Connection, and when the connection drops, connectionLost picks an
 * explanation from the screen text and closes the terminal. quit unregisters the terminal, logs
 * out, disconnects the session and disposes the frame.
 */
package no.dravivio.client.gui.terminal;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JOptionPane;

import no.dravivio.client.gui.terminal.util.HostInfo;
import no.dravivio.client.gui.terminal.util.PassAuthUserInfo;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;

public class TerminalImpl extends TerminalBase implements ActionListener,
		ICleanUp {
	private static Logger log = Logger.getLogger();

	public static int DEFAULT_SSH_PORT = 22;

	public static int SSH_PORT = 22399;

	public static final int SUCCESS = 0;

	public static final int FAILURE = -1;

	private static final String DEFAULT_PASSWORD = "";

	private JSch jsch = new JSch();

	/**
	 * Once-only marker: connectionLost changes it from "false" to "true" the first time it reports
	 * that the remote host closed the connection.
	 */
	private String mutex = "false";

	private final Object lock = new Object();

	private Session session;

	private HostInfo hostInfo;

	private String auIndex;

	/**
	 * This field hides TerminalBase.conn, so code in the base class that reads conn sees a
	 * separate field from this one.
	 */
	private Connection conn;

	public TerminalImpl(HostInfo hInfo, String auIndex) {
		super();
		setTitle("Radio Link " + auIndex);

		hostInfo = hInfo;
		this.auIndex = auIndex;

		frame = this;
		pack();
		// The window is shown before login, so it is already visible while the blocking SSH
		// connect runs.
		show();

		MgtUtil.getInstance().addTerminal(auIndex, this);

		sshLogin();
	}

	private void sshLogin() {
		if (hostInfo.getRemoteHost() == null || hostInfo.getUserId() == null) {
			log.warn("No host IP or user ID.");

			quit("Failed to login PT.\r\n"
					+ "Please try to restart the terminal or Craft.");
		} else {
			Channel channel = createSSHChannel();
			// Covers both a JSchException, after which channel can still be null, and a channel
			// that never reached the connected state.
			if (channel == null || !channel.isConnected()) {
				log.warn("Failed to create the SSH channel to connect to "
						+ hostInfo.getRemoteHost());
				quit("Failed to login PT.\r\n"
						+ "Please try to restart the terminal.");
			}
		}
	}

	private Channel createSSHChannel() {
		Channel channel = null;
		try {
			jsch.setKnownHosts("~/.ssh/known_hosts");
			session = jsch.getSession(hostInfo.getUserId(), hostInfo
					.getRemoteHost(), Env.getInstance().getInt("Terminal.sshport", DEFAULT_SSH_PORT));
			UserInfo ui = new PassAuthUserInfo(DEFAULT_PASSWORD);
			session.setUserInfo(ui);
			// Connect timeout in milliseconds.
			session.connect(3000);

			channel = session.openChannel("shell");
			InputStream in = null;
			OutputStream out = null;
			try {
				in = channel.getInputStream();
				out = channel.getOutputStream();
			} catch (IOException e) {
				log.error("Connection failed for host: "
						+ hostInfo.getRemoteHost() + " with userId: "
						+ hostInfo.getUserId());
				log.error(e.getMessage());
			}

			// If either stream could not be obtained, the channel is never connected, and sshLogin
			// reports that as a failure.
			if (in != null && out != null) {
				Connection connection = new Connection(in, out, emulator, this);
				conn = connection;
				conn.setLocalEcho(false);
				conn.start();
				channel.connect();
			}
		} catch (JSchException je) {
			String err = je.toString();
			// Any exception text containing "Auth" is logged as an authentication failure;
			// everything else is logged as a connection failure.
			if (err.indexOf("Auth") >= 0) {
				err = "Authentication failed";
			} else {
				err = "Connection failed";
			}
			log.error("Host: " + hostInfo.getRemoteHost() + " with userId: "
					+ hostInfo.getUserId() + " : " + err);
			log.error(je.getMessage());
		}

		return channel;
	}

	@Override
	public void connectionLost() {
		String errMsg = null;
		synchronized (lock) {
			// Text on the screen that contains "connection refused" selects a hint about SSH
			// support.
			String snapShot = screen.getSnapShot();
			if (snapShot != null) {
				snapShot = snapShot.toLowerCase();
				if (snapShot.indexOf("connection refused") >= 0) {
					log.warn("connection refused returned.");
					errMsg = "Please confirm the remote host supports SSH protocol.\r\n";
				}
			}

			// Only when a session was established, and only once, the message becomes the
			// closed-by-remote notice, replacing any earlier hint.
			if (connected && "false".equals(mutex)) {
				mutex = "true";
				log.warn("Remote Host closed connection....");
				errMsg = "Please close this window to logout.\r\n";
			}

			super.connectionLost();
			quit(errMsg);
		}
	}

	@Override
	public Screen getScreen() {
		return screen;
	}

	public void error(String msg) {
		JOptionPane.showMessageDialog(getFrame(), msg, "Error",
				JOptionPane.ERROR_MESSAGE);
	}

	public void warn(String msg) {
		JOptionPane.showMessageDialog(getFrame(), msg, "Warning",
				JOptionPane.WARNING_MESSAGE);
	}

	@Override
	public void keyTyped(KeyEvent e) {
		if (!enableTyping)
			return;
		setKeyTyped(true);
		screen.clearSelection();
		if (conn != null) {
			if (e.getKeyChar() == '\r' || e.getKeyChar() == '\n') {
				// Enter is sent as "\n" for the "cli" connection type and as "\r" for all others.
				if ("cli".equals(hostInfo.getConnectionType())) {
					conn.write("\n");
				} else {
					conn.write("\r");
				}
			} else {
				conn.write("" + e.getKeyChar());
			}
		}
	}

	@Override
	public void quit() {
		MgtUtil.getInstance().removeTerminal(auIndex);
		// Teardown order: unregister, log out of the connection, disconnect the SSH session, then
		// release references and dispose the frame.
		if (conn != null) {
			conn.logout();
		}
		if (session != null) {
			session.disconnect();
		}
		clean();
	}

	/**
	 * A non-null message is logged and shown in a modal error dialog before the terminal closes;
	 * null closes the terminal silently.
	 */
	public void quit(String errMsg) {
		if (errMsg != null) {
			log.warn(errMsg);
			error(errMsg);
		}
		quit();
	}

	private void clean() {
		if (conn != null)
			conn = null;
		if (emulator != null)
			emulator = null;
		if (screen != null)
			screen = null;

		// Disposing the frame releases its native resources; after this, requestScreenFocus does
		// nothing because screen is null.
		dispose();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
	}

	public String getAuIndex() {
		return auIndex;
	}

	public HostInfo getHostInfo() {
		return hostInfo;
	}

	public EmulatorVT100 getEmulator() {
		return emulator;
	}

	public void cleanUp() {
		// Teardown requested from outside runs the same path as closing the window.
		quit();
	}
}
