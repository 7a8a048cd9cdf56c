package no.dravivio.client.startup;

/**
 * What touching a network element gives: see {@link Node}.
 */
public class Finger {

	private Finger() {
	}

	/**
	 * A network element reached with a logon: its address, the logon used, its type and name.
	 */
	public static class Node {
		private String ip;
		private String user;
		private String password;
		private String type;
		private String nodeName;

		/**
		 * Creates the node.
		 */
		public Node(String ip, String user, String password, String type, String nodeName) {
			this.ip = ip;
			this.user = user;
			this.password = password;
			this.type = type;
			this.nodeName = nodeName;
		}

		/** The address. */
		public String getIp() {
			return ip;
		}

		/** The user logged on with. */
		public String getUser() {
			return user;
		}

		/** The password logged on with. */
		public String getPassword() {
			return password;
		}

		/** The node type text. */
		public String getType() {
			return type;
		}

		/** The node name. */
		public String getNodeName() {
			return nodeName;
		}
	}
}
