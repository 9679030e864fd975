package com.fenvonor.tools.net.networkInfo;

import com.fenvonor.tools.lang.StringTool;
import com.fenvonor.tools.net.Localhost;

import java.io.IOException;
import java.net.InetAddress;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Network information parsed from the output of 'ifconfig -a'.
 */
public class SolarisNetworkInfo extends NetworkInfo {

	/**
	 * command line that returns the machines network configuration
	 */
	public final static String IPCONFIG_COMMAND = "ifconfig -a";

	/**
	 * Separator handed to isMacAddress and parseIsVirtualAdapter_. Candidates written with any
	 * other separator are rejected.
	 */
	protected static String MAC_SEPARATOR = ":";

	private final static String EMPTY = "";

	private final static String SPACE = " ";

	/** Text defining the start of the MAC-address segment within parse text. */
	private final static String MAC_ADDRESS_ENTRY = "ether ";

	/**
	 * Marks the first line of each interface block in the command output. parseMacAddress_ uses it
	 * to close the previous block.
	 */
	private final static String INET_DEVICE_ENTRY = "flags=";

	/**
	 * Return the MAC-addresses of the network-cards.
	 *
	 * @param onlyFirst
	 *            if true, stop after the first MAC-address found
	 * @return the MAC-addresses.
	 * @throws ParseException
	 *             if mac address could not be parsed
	 */
	private String[] parseMacAddresses(
			boolean onlyFirst) throws ParseException {

		// Each call runs the command again. Nothing is kept between calls.
		String ipConfigResponse = null;
		try {
			ipConfigResponse = runConsoleCommand(IPCONFIG_COMMAND);
		} catch (IOException e) {
			e.printStackTrace();
			// The IOException is rethrown as a ParseException at offset 0, so callers deal with
			// one exception type.
			throw new ParseException(e.getMessage(), 0);
		}

		ArrayList list = new ArrayList();
		StringTokenizer tokenizer = new StringTokenizer(ipConfigResponse, "\n");
		while (tokenizer.hasMoreTokens()) {
			// Lowercased so the "ether" match does not depend on case.
			String line = tokenizer.nextToken().trim().toLowerCase();
			int macAddressPosition = line.indexOf("ether");
			// Solaris prints "ether" at the start of its own line, so position 0 is taken too.
			if (macAddressPosition >= 0) {
				String macAddressCandidate = line.substring(
						macAddressPosition + MAC_ADDRESS_ENTRY.length())
						.trim();

				// The candidate is the whole rest of the line, and isMacAddress alone decides
				// whether it is kept.
				if (isMacAddress(macAddressCandidate, MAC_SEPARATOR)) {
					list.add(macAddressCandidate);
					if (onlyFirst) {
						break;
					}
				}
			}
		} // loop
		// An empty result throws instead of returning an empty array. That guarantees index 0
		// exists for parseMacAddress().
		if (list.size() > 0) {
			String[] rs = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				rs[i] = (String) list.get(i);
			}
			return rs;
		} else {
			throw new ParseException("cannot read MAC address from ["
					+ ipConfigResponse + "]", 0);
		}
	}

	/**
	 * method that extracts the Mac-adresses from the configuration output.
	 *
	 * @return the MAC addresses of this machine
	 */
	@Override
	public String[] parseMacAddresses() throws ParseException {
		return parseMacAddresses(false);
	}

	@Override
	public String parseMacAddress() throws ParseException {
		// onlyFirst stops the scan at the first valid address, so the array has exactly one entry.
		return parseMacAddresses(true)[0];
	}

	/**
	 * method that extracts the SubnetMask for specified IP from the configuration
	 * output.
	 */
	@Override
	public String parseSubnetMask(String ipAddress) throws ParseException {
		String ipConfigResponse = null;
		try {
			ipConfigResponse = runConsoleCommand(IPCONFIG_COMMAND);
		} catch (IOException e) {
			throw new ParseException(e.getMessage(), 0);
		}
		StringTokenizer tokenizer = new StringTokenizer(ipConfigResponse, "\n");
		while (tokenizer.hasMoreTokens()) {
			String line = tokenizer.nextToken().trim().toLowerCase();
			if (line.indexOf(ipAddress + SPACE) != -1) {
				// Adding 8 skips "netmask" (7 characters) plus the space after it.
				String candidate = line.substring(line.indexOf("netmask") + 8)
						.trim();
				// 32 is the space character. Cutting there turns "ffffff00 broadcast ..." into
				// "ffffff00".
				if (candidate.indexOf(32) != -1) {
					candidate = candidate.substring(0, candidate.indexOf(32));
				}
				// If the converted text fails isIP4String, the scan moves on to later lines
				// instead of failing.
				if (isIP4String(convertAddressString(candidate))) {
					return convertAddressString(candidate);
				}
			}
		}

		throw new ParseException("Cannot read SubnetMask from ["
				+ ipConfigResponse + "]", 0);
	}

	/**
	 * method that extracts the SubnetMask from the configuration output.
	 */
	@Override
	public java.util.Hashtable parseAllSubnetMasks() throws Exception {
		Hashtable returnTable = new Hashtable();
		String ipConfigResponse = null;
		// Only addresses that the local host name resolves to are looked up. Other interfaces
		// never appear in the table.
		InetAddress[] temp = InetAddress.getAllByName(Localhost
				.getLocalHostName());
		Vector addresses = new Vector();
		for (int i = 0; i < temp.length; i++) {
			addresses.add(temp[i].getHostAddress());
		}
		try {
			ipConfigResponse = runConsoleCommand(IPCONFIG_COMMAND);
		} catch (IOException e) {
			throw new ParseException(e.getMessage(), 0);
		}
		StringTokenizer tokenizer = new StringTokenizer(ipConfigResponse, "\n");
		while (tokenizer.hasMoreTokens()) {
			String line = tokenizer.nextToken().trim().toLowerCase();
			// The first matching line wins for each address.
			for (int j = 0; j < addresses.size(); j++) {
				if (line.indexOf(((String) addresses.get(j)) + SPACE) != -1) {
					String candidate = line.substring(
							line.indexOf("netmask") + 8).trim();
					if (candidate.indexOf(32) != -1) {
						candidate = candidate.substring(0, candidate
								.indexOf(32));
					}
					if (isIP4String(convertAddressString(candidate))) {
						returnTable.put(addresses.get(j), convertAddressString(
								candidate));
					}
					// The address is removed even if its mask failed isIP4String, so a later line
					// cannot supply it. The break is needed because the removal shifts the indexes
					// of the vector.
					addresses.remove(j);

					break;
				}
			}
		}
		// A single parsed mask is enough for success. Addresses that got no mask are simply absent
		// from the table.
		if (returnTable.size() < 1) {
			throw new ParseException("Cannot read SubnetMask from ["
					+ ipConfigResponse + "]", 0);
		}
		return returnTable;
	}

	/**
	 * Parse the ip-configuration response that was obtained by provious call to
	 * IPCONFIG_COMMAND.
	 *
	 * @param ipAddress
	 *            the ip address to find matching MAC address from the response.
	 * @return true, if ipAddress is set for loopback adapter.
	 * @throws ParseException
	 *             if ipAddress was defined for no network adapter
	 */
	@Override
	public boolean parseIsLoopbackAdapter(String ipAddress)
			throws ParseException {
		String ipConfigResponse = null;
		try {
			ipConfigResponse = runConsoleCommand(IPCONFIG_COMMAND);
		} catch (IOException e) {
			throw new ParseException(e.getMessage(), 0);
		}
		return parseIsLoopbackAdapter_(StringTool.createStringArray(
				ipConfigResponse,
				"\n"), ipAddress);
	}

	protected boolean parseIsLoopbackAdapter_(
			String[] ipConfigResponse,
			String ipAddress) throws ParseException {
		String line = null;
		for (int i = 0; i < ipConfigResponse.length; i++) {
			line = ipConfigResponse[i].trim().toLowerCase();
			logger.debug("line='" + line + "'");
			if (line.indexOf(ipAddress + SPACE) != -1) {
				// we found the matching instance
				logger.debug(" *MATCHED IP* '" + line + "'");
				// The search starts at the matching line itself, then walks back to the nearest
				// "flags" line, which heads that interface block.
				for (int j = i; j >= 0; j--) {
					String pLine = ipConfigResponse[j].trim().toLowerCase();
					if (pLine != null && pLine.indexOf("flags") != -1) {
						// we found the previous entry, where the Loopback-option is defined
						logger.debug("  *MATCHED LINE* '" + pLine + "'");
						return pLine.indexOf("loopback") != -1;
					}
				}
				// no, we don't expect this entry!
				throw new ParseException(
						"Unable to find matching 'flags' option at expected place: "
								+ ipConfigResponse,
						0);
			}// entry found
		}
		// matching ip-address for adapter was not found.
		throw new ParseException("Unable to find ip address: "
				+ ipConfigResponse, 0);
	}

	/**
	 * Parse the ip-configuration response that was obtained by provious call to
	 * IPCONFIG_COMMAND.
	 *
	 * @param ipAddress
	 *            the ip address to find matching MAC address from the response.
	 * @return the found MAC-address
	 * @throws ParseException
	 *             if ipAddress was not defined for any network-adapter
	 */
	@Override
	public String parseMacAddress(String ipAddress) throws ParseException {
		String ipConfigResponse = null;
		try {
			ipConfigResponse = runConsoleCommand(IPCONFIG_COMMAND);
		} catch (IOException e) {
			throw new ParseException(e.getMessage(), 0);
		}
		return parseMacAddress_(StringTool.createStringArray(
				ipConfigResponse,
				"\n"), ipAddress);
	}

	/**
	 * Returns true, if the adapter of the given ip address is a virtual
	 * adapter.
	 *
	 * @return true if mac-address belongs to a virtual adapter
	 */
	@Override
	public boolean parseIsVirtualAdapter(String ipAddress)
			throws ParseException,
			IOException {
		return parseIsVirtualAdapter_(ipAddress, MAC_SEPARATOR);
	}

	/**
	 * The parse state lives in instance fields, so parseMacAddress_ is synchronized.
	 */
	private String line = EMPTY;

	private boolean isFoundMAC, isFoundIP;

	private String macAddress, lookupIPcopy;

	int startMAC;

	/**
	 * will parse the 'ifconfig -a' output and returns the MAC-address that
	 * corresponds to the <strong>first</strong> occurance of the provided
	 * network address (IP).
	 */
	public synchronized String parseMacAddress_(
			String[] shellIfconfigOutputLines,
			String lookupIP) throws ParseException {
		// Resetting first keeps a result from an earlier call from leaking into this one.
		resetMACNetworkAttributes();
		checkForNullObject(shellIfconfigOutputLines, "cli ifconfig statement");
		checkForNullObject(lookupIP, "IP to look up for");
		lookupIPcopy = lookupIP;
		if (null != lookupIPcopy) {
			lookupIPcopy = lookupIPcopy.trim();
		}

		for (int i = 0; i < shellIfconfigOutputLines.length; i++) {

			line = shellIfconfigOutputLines[i].trim();
			if (isMatchingText(line, MAC_ADDRESS_ENTRY)) {
				macAddress = getMACaddress(line);
				isFoundMAC = true;
			} else if (isMatchingText(line, lookupIPcopy + SPACE)) {
				isFoundIP = true;
			}

			// a new device section (or the end of output) closes the current section
			if (isMatchingText(line, INET_DEVICE_ENTRY)
					|| i == shellIfconfigOutputLines.length - 1) {
				// This runs after the current line has been processed. A "flags=" line therefore
				// still counts toward the block it ends, and the final line counts toward the last
				// block.
				if (isMatchingMACandIP()) {
					return macAddress;
				} else {
					resetMACNetworkAttributes();
				}
			}
		}

		throw new ParseException("can't find MAC for IP address " + lookupIPcopy, 0);
	}

	/**
	 * @return true if both MAC address and network address have been provided
	 *         within current RAW-MAC section of stdout.
	 */
	private boolean isMatchingMACandIP() {
		return isFoundMAC && isFoundIP;
	}

	/**
	 * reset all MAC-related attributes to their initial state, so that a new
	 * potential MAC-candidate is ready to be checked.
	 */
	private void resetMACNetworkAttributes() {
		isFoundMAC = false;
		isFoundIP = false;
		macAddress = EMPTY;
	}

	/**
	 * The string will be parsed to extract a real MAC address. Parsing starts
	 * after the token defined by MAC_ADDRESS_ENTRY and takes the trimmed rest
	 * of the text.
	 *
	 * @param containingText
	 *            the line containing the MAC-address
	 * @return the MAC-address extracted from specified text.
	 */
	private String getMACaddress(String containingText) {
		// Callers only pass lines that matched MAC_ADDRESS_ENTRY, so indexOf never returns -1
		// here.
		startMAC = containingText.indexOf(MAC_ADDRESS_ENTRY)
				+ MAC_ADDRESS_ENTRY.length();
		macAddress = containingText.substring(startMAC).trim();
		return macAddress;
	}

	/**
	 * @param lineText
	 *            the text to search in
	 * @param matchText
	 *            the text to search for
	 * @return true if lineText contains matchText
	 */
	private boolean isMatchingText(String lineText, String matchText) {
		return lineText.indexOf(matchText) != -1;
	}

	private void checkForNullObject(Object obj, String message) {
		if (null == obj) {
			// Null input fails fast with a message naming the argument.
			throw new NullPointerException(message + " is NULL");
		}
	}

}
