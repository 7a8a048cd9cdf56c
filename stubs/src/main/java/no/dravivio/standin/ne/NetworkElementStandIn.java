package no.dravivio.standin.ne;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.sshd.common.AttributeRepository;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.password.PasswordAuthenticator;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.command.CommandFactory;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.server.shell.ShellFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import no.dravivio.standin.StandInIO;

/**
 * Stand-in for a network element reached over SSH (a device): its system-processor CLI with the
 * access units inside it, and the identity it gives to a launcher that touches it. An SSH server
 * on 127.0.0.1 serving the node of {@code ne-standin-data.xml} whose ip is 127.0.0.1 (its type,
 * name, users and access units).
 * <ul>
 * <li>Shell: asks {@code login:}/{@code password:} and checks them against the node's users, then
 * gives the prompt {@code SP#}; {@code config au <n>} enters an access unit of the node
 * ({@code SP(config-au)#}), {@code config} enters its CLI ({@code PT_<n>#}), {@code show} lists
 * the unit, {@code exit} goes back one level. Typed characters are echoed. The SSH logon itself
 * takes a user of the node with its password or with an empty one (the CLI then asks).</li>
 * <li>Command {@code show node}: prints {@code type=} and {@code name=} of the node, only for a
 * session that gave the user's password.</li>
 * </ul>
 * Start for a try: {@code java -cp ... no.dravivio.standin.ne.NetworkElementStandIn <port>}.
 */
public class NetworkElementStandIn
{
	private static final AttributeRepository.AttributeKey<Boolean> CHECKED = new AttributeRepository.AttributeKey<Boolean>();

	private final Element node;
	private SshServer server;

	/**
	 * Reads the node of this machine from the data file.
	 *
	 * @throws Exception when the data can't be read
	 */
	public NetworkElementStandIn() throws Exception
	{
		Document doc = StandInIO.readData("/ne-standin-data.xml");
		Element found = null;
		NodeList nodes = doc.getElementsByTagName("node");
		for (int i = 0; i < nodes.getLength(); i++)
		{
			if ("127.0.0.1".equals(((Element) nodes.item(i)).getAttribute("ip")))
				found = (Element) nodes.item(i);
		}
		node = found;
	}

	/**
	 * Starts listening on 127.0.0.1.
	 *
	 * @param port the port, 0 for any free one
	 * @return the port listened on
	 * @throws IOException when it can't listen
	 */
	public int start(int port) throws IOException
	{
		server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(port);
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(Paths.get("hostkey.ser")));
		server.setPasswordAuthenticator(new PasswordAuthenticator()
		{
			public boolean authenticate(String user, String password, ServerSession session)
			{
				String known = password(user);
				boolean checked = known != null && known.equals(password);
				session.setAttribute(CHECKED, Boolean.valueOf(checked));
				return checked || (known != null && password.length() == 0);
			}
		});
		server.setShellFactory(new ShellFactory()
		{
			public Command createShell(ChannelSession channel)
			{
				return new Cli();
			}
		});
		server.setCommandFactory(new CommandFactory()
		{
			public Command createCommand(ChannelSession channel, String command)
			{
				return new ShowNode(command);
			}
		});
		server.start();
		return ((InetSocketAddress) server.getBoundAddresses().iterator().next()).getPort();
	}

	/**
	 * Stops listening.
	 *
	 * @throws IOException when closing fails
	 */
	public void stop() throws IOException
	{
		server.stop(true);
	}

	private String password(String user)
	{
		for (Element e : children("user"))
		{
			if (e.getAttribute("name").equals(user))
				return e.getAttribute("password");
		}
		return null;
	}

	private Element unit(String index)
	{
		for (Element e : children("unit"))
		{
			if (e.getAttribute("index").equals(index))
				return e;
		}
		return null;
	}

	private List<Element> children(String tag)
	{
		List<Element> list = new ArrayList<Element>();
		NodeList l = node == null ? null : node.getElementsByTagName(tag);
		for (int i = 0; l != null && i < l.getLength(); i++)
			list.add((Element) l.item(i));
		return list;
	}

	/** Base of the two commands: streams and the end. */
	private abstract class Base implements Command, Runnable
	{
		protected InputStream in;
		protected OutputStream out;
		protected ExitCallback exit;
		protected ChannelSession channel;

		public void setInputStream(InputStream in)
		{
			this.in = in;
		}

		public void setOutputStream(OutputStream out)
		{
			this.out = out;
		}

		public void setErrorStream(OutputStream err)
		{
		}

		public void setExitCallback(ExitCallback exit)
		{
			this.exit = exit;
		}

		public void start(ChannelSession channel, Environment env)
		{
			this.channel = channel;
			new Thread(this, "NE stand-in session").start();
		}

		public void destroy(ChannelSession channel)
		{
		}

		protected void print(String s) throws IOException
		{
			out.write(s.getBytes("ISO-8859-1"));
			out.flush();
		}
	}

	/** The command that tells what the node is. */
	private class ShowNode extends Base
	{
		private final String command;

		ShowNode(String command)
		{
			this.command = command;
		}

		public void run()
		{
			int code = 0;
			try
			{
				if (!Boolean.TRUE.equals(channel.getSession().getAttribute(CHECKED)))
				{
					print("Permission denied\n");
					code = 1;
				}
				else if (command.trim().equals("show node"))
					print("type=" + node.getAttribute("type") + "\nname=" + node.getAttribute("name") + "\n");
				else
				{
					print("Unknown command: " + command + "\n");
					code = 1;
				}
			}
			catch (IOException e)
			{
				code = 1;
			}
			exit.onExit(code);
		}
	}

	/** The system-processor CLI with its access units. */
	private class Cli extends Base
	{
		private String user;
		private boolean loggedIn;
		private Element unit;
		private boolean inPT;

		public void run()
		{
			try
			{
				print("\r\nlogin: ");
				StringBuilder line = new StringBuilder();
				int c;
				while ((c = in.read()) >= 0)
				{
					if (c == '\r' || c == '\n')
					{
						if (!user().equals("password") || loggedIn)
							print("\r\n");
						if (!answer(line.toString().trim()))
							break;
						line.setLength(0);
					}
					else if (c == 8 || c == 127)
					{
						if (line.length() > 0)
						{
							line.setLength(line.length() - 1);
							print("\b \b");
						}
					}
					else
					{
						line.append((char) c);
						if (!user().equals("password") || loggedIn)
							print(String.valueOf((char) c));
					}
				}
			}
			catch (IOException e)
			{
				// the client went away
			}
			exit.onExit(0);
		}

		/** What the session waits for: "user", "password" or "command". */
		private String user()
		{
			if (loggedIn)
				return "command";
			return user == null ? "user" : "password";
		}

		/** Answers one line; false ends the session. */
		private boolean answer(String line) throws IOException
		{
			if (!loggedIn)
			{
				if (user == null)
				{
					if (line.length() == 0)
					{
						print("login: ");
						return true;
					}
					user = line;
					print("password: ");
					return true;
				}
				String known = password(user);
				user = null;
				if (known == null || !known.equals(line))
				{
					print("\r\nLogin incorrect\r\nlogin: ");
					return true;
				}
				loggedIn = true;
				print("\r\n");
			}
			else if (inPT)
			{
				if (line.equals("exit"))
					inPT = false;
				else if (line.equals("show"))
					print("Access unit " + unit.getAttribute("index") + ", type " + unit.getAttribute("type") + "\r\n");
				else if (line.length() > 0)
					print("% Unknown command: " + line + "\r\n");
			}
			else if (unit != null)
			{
				if (line.equals("config"))
					inPT = true;
				else if (line.equals("exit"))
					unit = null;
				else if (line.length() > 0)
					print("% Unknown command: " + line + "\r\n");
			}
			else if (line.startsWith("config au "))
			{
				unit = unit(line.substring("config au ".length()).trim());
				if (unit == null)
					print("% No such access unit\r\n");
			}
			else if (line.equals("exit"))
				return false;
			else if (line.length() > 0)
				print("% Unknown command: " + line + "\r\n");
			print(inPT ? "PT_" + unit.getAttribute("index") + "#" : unit != null ? "SP(config-au)#" : "SP#");
			return true;
		}
	}

	/**
	 * Runs the stand-in until the process ends.
	 *
	 * @param args the port (default 10022)
	 * @throws Exception when it can't start
	 */
	public static void main(String[] args) throws Exception
	{
		int port = new NetworkElementStandIn().start(args.length > 0 ? Integer.parseInt(args[0]) : 10022);
		System.out.println("Network element stand-in listening on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}
}
