package no.dravivio.client.gui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import no.dravivio.im.common.IPAddress;
import no.dravivio.im.common.IPv6Address;

/**
 * Extends IdentityHashMap, so keys match only by reference: the same name or address on two lines
 * gives two entries, because each line yields a new String.
 */
public class ImportDialogReader extends IdentityHashMap {
	/** Part of config for specify data input order */
	private static final String ipDashNe = "IP-Name";
	private static final String neDashIp = "Name-IP";
	/** Part of config for specify both IPv4 IPv6 prefix header */
	private static final String defIpV4Header = "IPv4" + "-";
	private static final String defIpV6Header = "IPv6" + "-";
	/** For storing invaild data type */
	private static final int invaildInput = 0;
	private static final int invaildSeparator = 1;
	private static final int invaildIpFormat = 2;
	/** Flag of whether containing invalid input source */
	private boolean isInvaild = false;
	/** Store the types of invalid input found in the file */
	public Set invaildInputSet = new HashSet();
	/** Store the network element names and ip addresses from file */
	private List neList = new ArrayList();
	private List ipList = new ArrayList();

	/**
	 * Load the file
	 * 
	 * @param file
	 *            the specified file want to input
	 * @exception java.io.IOException
	 */
	public synchronized void load(File file) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			String line = "";
			isr = new InputStreamReader(fis);
			br = new BufferedReader(isr);
			// Read each line input and send it to be checked
			while ((line = br.readLine()) != null) {
				checkInput(line);
			}
			// neList and ipList are filled in step, so index i pairs a name with its address.
			// Pairs are put only after the whole file is read, while single addresses are put
			// during reading.
			for (int i = 0; i < neList.size(); i++) {
				String ne = (String) neList.get(i);
				String ip = (String) ipList.get(i);
				put(ne, ip);
			}
		} catch (FileNotFoundException e) {
			throw new FileNotFoundException(
					"File is not found in ImportDialogReader.");
		} catch (IOException e) {
			throw new IOException("IO exception in ImportDialogReader.");
		} finally {
			try {
				br.close();
				isr.close();
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Check the each line
	 * 
	 * @param input
	 *            the string content read from file
	 */
	private void checkInput(String input) {
		// Split by " - " to separate two parts (network element name and IP
		// address)
		String[] parts = input.split(" - ");
		String ip = null;
		String neName = null;
		// A line with more than one " - ", such as "a - b - c", is rejected as invalid input.
		if (parts.length > 2) {
			isInvaild = true;
			setInvaildSource(invaildInput);
			return;
		} else if (parts.length == 2) {
			// Check which part is the network element name or ip
			ip = fetchValidIpPart(input, ipDashNe.equalsIgnoreCase(neDashIp)).trim();
			neName = fetchValidIpPart(input, ipDashNe.equalsIgnoreCase(ipDashNe)).trim();
			if (!ip.isEmpty() && !neName.isEmpty()) {
				inputSplit(ip, neName);
			}
		} else {
			// check only one ip address input
			if (input.trim().equals("")) {
				return;
			}
			input = input.trim();

			if (!IPAddress.validate(input) && !IPv6Address.validate(input)) {
				isInvaild = true;
				setInvaildSource(invaildIpFormat);
			} else {
				String ipKey = "";
				if (IPAddress.validate(input)) {
					ipKey = defIpV4Header + input;
				} else {
					ipKey = defIpV6Header + input;
				}
				put(ipKey, input);
			}
		}
	}

	/**
	 * Check whether the network element name and ip are vaild Name-IP pair or
	 * IP-Name
	 * 
	 * @param ip
	 *            the string content of ip
	 * @param neName
	 *            the string content of element name
	 */
	private void inputSplit(String ip, String neName) {
		String findNe = "";
		String findIp = "";
		// Either order is accepted. If both parts are valid addresses, the last part is taken as
		// the address; if neither is, the line counts as a separator error.
		if (IPAddress.validate(ip) || IPv6Address.validate(ip)) {
			findNe = neName;
			findIp = ip;
		} else if (IPAddress.validate(neName) || IPv6Address.validate(neName)) {
			findNe = ip;
			findIp = neName;
		}
		if (findNe.equals("") || findIp.equals("")) {
			isInvaild = true;
			setInvaildSource(invaildSeparator);
		} else {
			neList.add(findNe);
			ipList.add(findIp);
		}
	}

	/**
	 * Analyse whether Name-IP/IP-Name or not of order
	 * 
	 * @param ne
	 *            the string content of input read from file
	 * @param fromHead
	 *            return the head part or not
	 * @return the head or last part, or the whole input if it has no separator
	 */
	private String fetchValidIpPart(String ne, boolean fromHead) {
		// Splits only on the exact " - " with a space on each side, so "a-b" stays one part.
		String[] parts = ne.split(" - ");
		int size = parts.length;
		if (size <= 1) {
			return ne;
		}
		if (fromHead) {
			return parts[0];
		}
		return parts[size - 1];
	}

	/**
	 * Whether the checking is containing invalid data or not
	 * 
	 * @return flag value
	 */
	public boolean containInvaildSource() {
		return this.isInvaild;
	}

	/**
	 * Return the set containing invalid data from file
	 * 
	 * @return the set of invalid data types found
	 */
	public Set getInvaildSource() {
		return this.invaildInputSet;
	}

	/**
	 * Stores the codes 0, 1 or 2; a repeated type is kept once.
	 */
	private void setInvaildSource(int type) {
		invaildInputSet.add(type);
	}

	/**
	 * Resets only the lists, the flag and the error set. Map entries from earlier loads stay until
	 * clear() is called.
	 */
	public void readerCleanUp() {
		neList.clear();
		ipList.clear();
		invaildInputSet.clear();
		isInvaild = false;
	}
}
