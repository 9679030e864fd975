package com.fenvonor.tools.net.networkInfo;

import com.fenvonor.tools.control.license.platform.linux.HWID;
import com.fenvonor.tools.lang.StringTool;
import com.fenvonor.tools.net.Localhost;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Runs ifconfig by absolute path when one is found. Otherwise it runs the bare command name and
 * relies on the system path.
 */
public class LinuxNetworkInfo extends NetworkInfo
{

    private static final String[] ifconfigPaths = new String[]{"/sbin/ifconfig", "/usr/sbin/ifconfig"};
    private File ifconfig = null;

    public static final String IPCONFIG_COMMAND = "ifconfig";

    protected static String MAC_SEPARATOR = ":";

    public LinuxNetworkInfo() {
        // The fixed locations take priority over the whereis lookup. ifconfig stays null if
        // neither finds the file.
        ifconfig = HWID.checkFileLocations(ifconfigPaths);
        if(ifconfig == null) { // if no file was found we try to use system path...
            ifconfig = HWID.whereis(IPCONFIG_COMMAND);
        }
    }

    protected String _runConsoleCommand(String command) throws IOException {
        // The command argument is used only when no ifconfig file was found.
        return runConsoleCommand(ifconfig != null ? ifconfig.getAbsolutePath() : command);
    }

    /* (non-Javadoc)
    * @see com.fenvonor.tools.net.networkInfo.NetworkInfo#parseMacAddress(java.lang.String)
    */

    public String parseMacAddress(String ipAddress) throws ParseException
    {
        String ipConfigOutput = null;

        try
        {
            ipConfigOutput = _runConsoleCommand(IPCONFIG_COMMAND);
        }
        catch (IOException e)
        {
            throw new ParseException(e.getMessage(), 0);
        }

        String line = null;
        String[] ipConfigResponse = StringTool.createStringArray(ipConfigOutput, "\n");
        for (int i = 0; i < ipConfigResponse.length; i++) {
            // The line is lowercased, so the MAC returned by this method is lowercase. The address
            // itself is not lowercased, which has no effect for dotted IPv4.
            line = ipConfigResponse[i].trim().toLowerCase();
            if (line.indexOf(ipAddress + " ") != -1)
            {
                // Scans this adapter's block, from its header (the last line before the address
                // line that is not indented) to the next header. The older ifconfig prints the MAC
                // as "HWaddr" on the header, the newer one as "ether" after the address line. A
                // blank line ends the block with an error rather than taking another adapter's MAC.
                int start = i;
                while (start > 0 && Character.isWhitespace(ipConfigResponse[start].charAt(0))) start--;
                for (int j = start; j < ipConfigResponse.length
                        && (j == start || Character.isWhitespace(ipConfigResponse[j].charAt(0))); j++) {
                    String pLine = ipConfigResponse[j].toLowerCase().trim();
                    if (pLine.length() < 1)
                    {
                        throw new ParseException("Unable to find mac address for ip-address: " + ipAddress, 0);
                    }
                    String macAddressCandidate = _extractMacAddress(pLine);
                    if (macAddressCandidate != null && isMacAddress(macAddressCandidate, MAC_SEPARATOR))
                    {
                        return macAddressCandidate;
                    }
                }
                throw new ParseException("Unable to find matching 'hwaddr' option at expected place: " + ipConfigOutput, 0);
            }
        }

        throw new ParseException("Unable to find ip address: " + ipConfigOutput, 0);
    }

    private String _extractMacAddress(String line) {
        // Requires a space before the six pairs, so a MAC at the very start of a line is not
        // found. \w also admits non-hex letters and "_", so callers still check the result with
        // isMacAddress. Case is left as the caller passed it. For example, "eth0 Link
        // encap:Ethernet HWaddr 00:1A:2B:3C:4D:5E" yields "00:1A:2B:3C:4D:5E".
        if (line.toLowerCase().matches(".* \\w\\w:\\w\\w:\\w\\w:\\w\\w:\\w\\w:\\w\\w.*")) {
            String[] values = StringTool.createStringArray(line, " ");
            for (int i = 0; i < values.length; i++) {
                if (values[i].matches("\\w\\w:\\w\\w:\\w\\w:\\w\\w:\\w\\w:\\w\\w")) {
                    return values[i];
                }
            }
        }
        return null;
    }

    /**
     * returns a string array with the MAC-addresses of this system. The order is
     * the same as found in the ifconfig output. If more then one address is
     * readable one can only depend to get a good value for the first element
     * (index = 0) as long as no new adapter is added after a call of this function.
     *
     * @param onlyFirst boolean
     *
     * @throws ParseException
     * @return String[]
     */
    private String[] parseMacAddresses(boolean onlyFirst) throws ParseException
    {
        String ipConfigResponse = null;

        try
        {
            ipConfigResponse = _runConsoleCommand(IPCONFIG_COMMAND);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new ParseException(e.getMessage(), 0);
        }

        ArrayList list = new ArrayList();
        StringTokenizer tokenizer = new StringTokenizer(ipConfigResponse, "\n");
        while (tokenizer.hasMoreTokens())
        {
            String line = tokenizer.nextToken().trim();

            // This line is not lowercased, so MACs keep the case printed by ifconfig.
            // parseMacAddress(String) returns lowercase instead.
            String macAddressCandidate = _extractMacAddress(line);

            if (macAddressCandidate == null || !isMacAddress(macAddressCandidate, MAC_SEPARATOR))
            {
                continue;
            }

            list.add(macAddressCandidate);
            if (onlyFirst)
            {
                break;
            }
        }

        // An empty result is an error, which guarantees at least one element for
        // parseMacAddress().
        if (list.size() > 0)
        {
            String[] rs = new String[list.size()];
            for (int i = 0; i < list.size(); i++)
            {
                rs[i] = (String) list.get(i);
            }
            return rs;
        }
        else
        {
            throw new ParseException("cannot read MAC address from [" + ipConfigResponse + "]", 0);
        }

    }

    /**
     * returns a string array with the MAC-addresses of this system. The order is
     * the same as found in the ipconfig output. If more then one address is
     * readable one can only depend to get a good value for the first element
     * (index = 0) as long as no new adapter is added after a call of this function.
     *
     * @throws ParseException
     * @return String[]
     */
    public String[] parseMacAddresses() throws ParseException
    {
        return parseMacAddresses(false);
    }

    /**
     * returns th first MAC-address of this system from all entries read from the
     * ipconfig-output.
     *
     * @throws ParseException
     * @return String
     */
    public String parseMacAddress() throws ParseException
    {
        return parseMacAddresses(true)[0];
    }

    /* (non-Javadoc)
     * @see com.fenvonor.tools.net.networkInfo.NetworkInfo#parseSubnetMask(java.lang.String)
     */

    public String parseSubnetMask(String ipAddress) throws ParseException
    {
        String ipConfigResponse = null;

        try
        {
            ipConfigResponse = _runConsoleCommand(IPCONFIG_COMMAND);
        }
        catch (IOException e)
        {
            throw new ParseException(e.getMessage(), 0);
        }


        StringTokenizer tokenizer = new StringTokenizer(ipConfigResponse, "\n");

        while (tokenizer.hasMoreTokens())
        {
            String line = tokenizer.nextToken().trim();
            if (line.indexOf(ipAddress + " ") != -1)
            {
                String candidate = _extractSubnetMask(line);
                if (NetworkInfo.isIP4String(candidate))
                {
                    return candidate;
                }
            }
        }

        throw new ParseException("Cannot read SubnetMask for ip-address (" + ipAddress + ") from [" + ipConfigResponse + "]", 0);
    }

    private String _extractSubnetMask(String line) {
        // The newer ifconfig prints "netmask M", the older one "Mask:M" as the last colon-separated
        // field of the address line.
        int n = line.toLowerCase().indexOf("netmask ");
        if (n != -1) {
            return StringTool.createStringArray(line.substring(n + 8), " ")[0];
        }
        return line.substring(line.toLowerCase().lastIndexOf(":") + 1).trim();
    }

    /* (non-Javadoc)
     * @see com.fenvonor.tools.net.networkInfo.NetworkInfo#parseAllSubnetMasks()
     */

    public Hashtable parseAllSubnetMasks() throws Exception
    {
        Hashtable returnTable = new Hashtable();
        String ipConfigResponse = null;

        InetAddress[] temp = InetAddress.getAllByName(Localhost.getLocalHostName());
        Vector addresses = new Vector();
        for (int i = 0; i < temp.length; i++)
        {
            addresses.add(temp[i].getHostAddress());
        }

        try
        {
            ipConfigResponse = _runConsoleCommand(IPCONFIG_COMMAND);
        }
        catch (IOException e)
        {
            throw new ParseException(e.getMessage(), 0);
        }


        StringTokenizer tokenizer = new StringTokenizer(ipConfigResponse, "\n");
        String line;
        while (tokenizer.hasMoreTokens())
        {
            line = tokenizer.nextToken().trim();
            for (int j = 0; j < addresses.size(); j++)
            {
                if (line.indexOf(((String) (addresses.get(j))) + " ") != -1)
                {
                    // Same rule as parseSubnetMask.
                    String candidate = _extractSubnetMask(line);

                    if (NetworkInfo.isIP4String(candidate))
                    {
                        returnTable.put(addresses.get(j), candidate);
                    }
                    // The address is dropped even if its mask was rejected. The break is needed
                    // because remove(j) shifts the remaining indexes.
                    addresses.remove(j);
                    break;
                }
            }
        }

        if (returnTable.size() < 1)
        {
            throw new ParseException("Cannot read SubnetMask from [" + ipConfigResponse + "]", 0);
        }
        return returnTable;
    }

    public boolean parseIsLoopbackAdapter(String ipAddress) throws ParseException
    {
        String ipConfigResponse = null;

        try
        {
            ipConfigResponse = _runConsoleCommand(IPCONFIG_COMMAND);
        }
        catch (IOException e)
        {
            throw new ParseException(e.getMessage(), 0);
        }

        boolean foundIP = false;
        String flagsLine = null;
        StringTokenizer tokenizer = new StringTokenizer(ipConfigResponse, "\n");
        while (tokenizer.hasMoreTokens())
        {
            String line = tokenizer.nextToken().trim().toLowerCase();

            // Two phases. First find the address line, then scan the following lines of the same
            // block for the one with "mtu:". That line holds the flags, e.g. "up loopback running
            // mtu:16436 metric:1", and the flags are lowercased before the "loopback" test. The
            // newer ifconfig prints the flags with "mtu 65536" on the adapter's first line, before
            // the address line.
            if (!foundIP)
            {
                if (line.indexOf(" mtu ") != -1)
                {
                    flagsLine = line;
                }
                // try to find ip-address entry...
                if (line.indexOf(ipAddress + " ") != -1)
                {
                    if (flagsLine != null)
                    {
                        return flagsLine.indexOf("loopback") != -1;
                    }
                    foundIP = true;
                }
            }
            else // we found ip-address...
            {
                // A blank line ends the adapter block. Lines from the next adapter are never read.
                if (line.length() < 1)
                { // check for end of ip-configuration
                    break;
                }
                if (line.indexOf("mtu:") != -1) // searching the line of this adapter
                {
                    return line.indexOf("loopback") != -1;
                }
            }
        }

        // The two messages tell apart an address that was never found and an adapter block with no
        // "mtu:" line.
        if (!foundIP)
        {
            throw new ParseException("Unable to find ip address (" + ipAddress + "): " + ipConfigResponse, 0);
        }
        else
        {
            throw new ParseException("Unable to find network adapter's configuration string: " + ipConfigResponse, 0);
        }
    }

    public boolean parseIsVirtualAdapter(String ipAddress) throws ParseException, IOException
    {
        return parseIsVirtualAdapter_(ipAddress, MAC_SEPARATOR);
    }

}
