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
 * Network information parsed from the output of 'ipconfig /all'.
 */
public class WindowsNetworkInfo extends NetworkInfo {

    /**
     * command line that returns the machines network configuration
     */
    public final static String IPCONFIG_COMMAND = "ipconfig /all";


    /**
     * ipconfig writes MAC bytes separated by hyphens, e.g. 00-1A-2B-3C-4D-5E.
     */
    protected static String MAC_SEPARATOR = "-";

    /**
     * Return the MAC-address for all network-cards.
     *
     * @return the MAC-address.
     * @throws ParseException if mac address could not be parsed
     */
    @Override
    public String[] parseMacAddresses() throws ParseException {
        return parseMacAddresses(false);
    }

    @Override
    public String parseMacAddress() throws ParseException {
        return parseMacAddresses(true)[0];
    }

    /**
     * Return the MAC-addresses of the network-cards.
     *
     * @param onlyFirst if true, stop after the first MAC-address found
     * @return the MAC-addresses.
     * @throws ParseException if mac address could not be parsed
     */
    private String[] parseMacAddresses(boolean onlyFirst) throws ParseException {
        String ipConfigResponse = null;
        ArrayList list = new ArrayList();
        try {
            ipConfigResponse = runConsoleCommand(IPCONFIG_COMMAND);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ParseException(e.getMessage(), 0);
        }
        StringTokenizer tokenizer = new StringTokenizer(ipConfigResponse, "\n");
        while (tokenizer.hasMoreTokens()) {
            String line = tokenizer.nextToken().trim();
            // Only the text after the first colon of a line is tested, and only when that colon is
            // not the first character.
            int macAddressPosition = line.indexOf(":");
            if (macAddressPosition > 0) {
                String macAddressCandidate = line.substring(macAddressPosition + 1).trim();
                if (isMacAddress(macAddressCandidate, MAC_SEPARATOR)) {
                    list.add(macAddressCandidate);
                    if (onlyFirst) {
                        break;
                    }
                }
            }
        }
        if (list.size() < 1) {
            throw new ParseException("Cannot read MAC address from [" + ipConfigResponse + "]", 0);
        }
        String[] rs = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            rs[i] = (String) list.get(i);
        }
        return rs;
    }

    /**
     * method that extracts the SubnetMask for specified IP from the configuration output.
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
        boolean foundIP = false;
        while (tokenizer.hasMoreTokens()) {
            String line = tokenizer.nextToken().trim();
            // Adding 1 turns a missing colon (-1) into 0, so pos > 0 means a colon was found.
            int pos = line.indexOf(":") + 1;
            if (pos > 0) {
                String candidate = vistaIpFix(line.substring(pos).trim());
                // This is an exact string comparison after vistaIpFix. After a match, the next
                // line whose value looks like IPv4 is returned as the mask.
                if (candidate.equals(ipAddress)) {
                    foundIP = true;
                } else if (foundIP && isIP4String(candidate)) {
                    return candidate;
                }

            }
        }
        throw new ParseException("Cannot read SubnetMask from [" + ipConfigResponse + "]", 0);
    }

    /**
     * some ipconfig responses return format such as "IPV4-Address: 192.168.0.02(not used)". We strip the junk part, so
     * that we return "192.168.0.02" only. Example encountered with Vista.
     *
     * @param ipCandidate the address text to clean up
     * @return the address text without a trailing parenthesized part
     */
    private String vistaIpFix(String ipCandidate) {
        if (ipCandidate.endsWith(")")) {
            int ix = ipCandidate.lastIndexOf("(");
            if (ix != -1) {
                ipCandidate = ipCandidate.substring(0, ix);
            }
        }
        return ipCandidate;

    }

    /**
     * method that extracts the SubnetMask from the configuration output.
     */
    @Override
    public java.util.Hashtable parseAllSubnetMasks() throws Exception {
        Hashtable returnTable = new Hashtable();
        String ipConfigResponse = null;
        InetAddress[] temp = InetAddress.getAllByName(Localhost.getLocalHostName());
        Vector addresses = new Vector();
        for (int i = 0; i < temp.length; i++) {
            addresses.add(temp[i].getHostAddress());
        }
        try {
            ipConfigResponse = runConsoleCommand(IPCONFIG_COMMAND);
        } catch (IOException e) {
            throw new ParseException(e.getMessage(), 0);
        }
        // Holds the last seen local address that is still waiting for its mask.
        String lastIP = null;
        StringTokenizer tokenizer = new StringTokenizer(ipConfigResponse, "\n");
        while (tokenizer.hasMoreTokens()) {
            String line = tokenizer.nextToken().trim();
            int pos = line.indexOf(":") + 1;
            if (pos > 0) {
                String candidate = vistaIpFix(line.substring(pos).trim());
                if (addresses.contains(candidate)) {
                    // A later address line replaces a pending one that never got a mask.
                    lastIP = candidate;
                } else if (lastIP != null && isIP4String(candidate)) {
                    returnTable.put(lastIP, candidate);
                    // Clearing this means each address takes only the first IPv4 value after it.
                    // Later values in the same block are not stored.
                    lastIP = null;
                }

            }
        }
        if (returnTable.size() < 1) {
            throw new ParseException("Cannot read SubnetMask from [" + ipConfigResponse + "]", 0);
        }
        return returnTable;
    }


    /**
     * Parse the ip-configuration response
     * that was obtained by provious call to IPCONFIG_COMMAND.
     *
     * @param ipAddress                  the ip address to find matching MAC address from the response.
     * @return the found MAC-address
     * @throws ParseException if ipAddress was not defined for any network-adapter
     */
    @Override
    public String parseMacAddress(String ipAddress) throws ParseException {
        String ipConfigResponse_ = null;
        try {
            ipConfigResponse_ = runConsoleCommand(IPCONFIG_COMMAND);
        } catch (IOException e) {
            throw new ParseException(e.getMessage(), 0);
        }
        String line = null;
        String[] ipConfigResponse = StringTool.createStringArray(ipConfigResponse_, "\n");

        for (int i = 0; i < ipConfigResponse.length; i++) {
            // The line is lowercased and cleaned like the other parsers, then matched by its
            // ending, because the address is the last value on the line.
            line = vistaIpFix(ipConfigResponse[i].trim().toLowerCase());
            /* go through output array and search for IP-address entry (via endsWith()) */
            if (line.endsWith(" " + ipAddress) == true) {
                /* Now we have position of IP-Address within ipconfig response.
                 * Proceed back to the recent MAC-address that was found and return this MAC-address. */
                String pLine, c;
                // Walking back from the address line, a blank line marks the start of the adapter
                // block. Reaching it without a MAC is an error.
                for (int j = i; j >= 0; j--) {
                    pLine = ipConfigResponse[j].toLowerCase().trim(); // get previous non-empty line
                    if (pLine.length() < 1) {
                        throw new ParseException("Unable to find mac address for ip-address: " + ipAddress, 0);
                    }
                    int x = pLine.indexOf(':');
                    if (x != -1) {
                        c = pLine.substring(x + 1).trim().toLowerCase();
                        if (isMacAddress(c, MAC_SEPARATOR)) {
                            return c;
                        }
                    }
                } // loop for mac-address
                // Reached only when the walk hits the first line of the output without finding a
                // blank line or a MAC.
                throw new ParseException("Unable to find matching 'flags' option at expected place: " + ipConfigResponse_, 0);
            } // ip-address found
        } // foreach line in response
        // no entry matching ip-address found!
        throw new ParseException("Unable to find ip address: " + ipConfigResponse_, 0);
    }

    /**
     * Parse the ip-configuration response that was obtained by provious call to IPCONFIG_COMMAND.
     *
     * @param ipAddress the ip address to find matching MAC address from the response.
     * @return true, if ipAddress is set for loopback adapter.
     * @throws ParseException if ipAddress was defined for no network adapter
     */
    @Override
    public boolean parseIsLoopbackAdapter(String ipAddress) throws ParseException {
        // Addresses starting with 127.0.0. return true without running the command. Other loopback
        // addresses still go through the MAC lookup.
        if (ipAddress.startsWith("127.0.0.")) return true;
        String macAddress = parseMacAddress(ipAddress).toLowerCase();
        // The four-byte hyphenated sequence may appear anywhere in the lowercased MAC.
        return (macAddress.indexOf("4c" + MAC_SEPARATOR + "4f" + MAC_SEPARATOR + "4f" + MAC_SEPARATOR + "50" ) >= 0);
    }

    /**
     * Returns true, if the adapter of the given ip address is a virtual adapter.
     *
     * @return true if mac-address belongs to a virtual adapter
     */
    @Override
    public boolean parseIsVirtualAdapter(String ipAddress) throws ParseException, IOException {
        return parseIsVirtualAdapter_(ipAddress, MAC_SEPARATOR);
    }

}
