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
 * Reads interface data from ifconfig output. Loopback and per-address MAC lookups reuse the line
 * parsers of SolarisNetworkInfo, so they depend on that class's view of the output layout.
 */
public class AppleNetworkInfo extends NetworkInfo
{

    private static final String IPCONFIG_COMMAND = "ifconfig";

    protected static String MAC_SEPARATOR = ":";


    // ------------------------------------------------------------------------
    /**
     * returns a string array with the MAC-addresses of this system. The order is
     * the same as found in the ipconfig output. If more then one address is
     * readable one can only depend to get a good value for the first element
     * (index = 0) as long as no new adapter is added after a call of this function.
     *
     * @param onlyFirst boolean
     * @throws ParseException
     * @return String[]
     */
    private String[] parseMacAddresses(boolean onlyFirst) throws ParseException
    {
        String ipConfigResponse = null;

        try
        {
            ipConfigResponse = runConsoleCommand(IPCONFIG_COMMAND);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new ParseException(e.getMessage(), 0);
        }


        ArrayList list = new ArrayList();
        StringTokenizer tokenizer = new StringTokenizer(ipConfigResponse, "\n");
        int macAddressPosition = -1;
        while (tokenizer.hasMoreTokens())
        {
            String line = tokenizer.nextToken().trim();

            // The word "ether" may appear anywhere in the line. The offset of 6 skips "ether" plus
            // one separator. For example, "ether 00:1a:2b:3c:4d:5e" yields "00:1a:2b:3c:4d:5e".
            macAddressPosition = line.indexOf("ether");
            if (macAddressPosition == -1)
            {
                continue;
            }


            String macAddressCandidate = line.substring(macAddressPosition + 6).trim();

            // isMacAddress must match the whole string. Any text left after the MAC on the same
            // line therefore rejects the line.
            if (!isMacAddress(macAddressCandidate, MAC_SEPARATOR))
            {
                continue;
            }

            list.add(macAddressCandidate);
            if (onlyFirst)
            {
                break;
            }
        }

        // An empty result is an error, not an empty array. Callers can index [0] without a length
        // check.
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

    // ------------------------------------------------------------------------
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

    // ------------------------------------------------------------------------
    /**
     * returns th first MAC-address of this system from all entries read from the
     * ipconfig-output.
     *
     * @throws ParseException
     * @return String
     */
    public String parseMacAddress() throws ParseException
    {
        // Reaching this index means parseMacAddresses returned at least one element, because it
        // throws otherwise.
        return (parseMacAddresses(true) [0]);
    }

    // ========================================================================

    /* (non-Javadoc)
     * @see com.fenvonor.tools.net.networkInfo.NetworkInfo#parseSubnetMask(java.lang.String)
     */

    public String parseSubnetMask(String ipAddress) throws ParseException
    {
        String ipConfigResponse = null;

        try
        {
            ipConfigResponse = runConsoleCommand(IPCONFIG_COMMAND);
        }
        catch (IOException e)
        {
            throw new ParseException(e.getMessage(), 0);
        }


        StringTokenizer tokenizer = new StringTokenizer(ipConfigResponse, "\n");
        while (tokenizer.hasMoreTokens())
        {
            String line = tokenizer.nextToken().trim();
            if (line.indexOf(" " + ipAddress + " ") != -1)
            {
                // The offset of 8 skips "netmask" and one separator. Only the first token after it
                // is kept.
                String candidate = line.substring(line.indexOf("netmask") + 8).trim();
                if (candidate.indexOf(' ') != -1)
                {
                    candidate = candidate.substring(0, candidate.indexOf(' '));
                }

                // The mask is expected as 8 hex digits, optionally with "0x". For example,
                // 0xffffff00 becomes 255.255.255.0. A dotted value converts to hex, fails
                // isIP4String, and the line is passed over. Any other length throws ParseException
                // out of the whole method.
                if (NetworkInfo.isIP4String(NetworkInfo.convertAddressString(candidate)))
                {
                    return NetworkInfo.convertAddressString(candidate);
                }


            }
        }

        throw new ParseException("Cannot read SubnetMask from [" + ipConfigResponse + "]", 0);
    }
    
    
    /* (non-Javadoc)
     * @see com.fenvonor.tools.net.networkInfo.NetworkInfo#parseAllSubnetMasks()
     */
    
    public Hashtable parseAllSubnetMasks() throws Exception
    {
    	Hashtable returnTable = new Hashtable();
        String ipConfigResponse = null;
        
        // Only addresses that resolve from the local host name get a mask. Interfaces not listed
        // for that name are never reported.
        InetAddress[] temp = (InetAddress[]) InetAddress.getAllByName(Localhost.getLocalHostName());
        Vector addresses = new Vector();
        for (int i = 0; i < temp.length; i++)
        {
        	addresses.add(temp[i].getHostAddress());
        }
        
        try
        {
            ipConfigResponse = runConsoleCommand(IPCONFIG_COMMAND);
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
        		if (line.indexOf(" " + ((String)(addresses.get(j))) + " ") != -1)
        		{
        			String candidate = line.substring(line.indexOf("netmask") + 8).trim();
        			if (candidate.indexOf(' ') != -1)
        			{
        				candidate = candidate.substring(0, candidate.indexOf(' '));
        			}
        			
        			if (NetworkInfo.isIP4String(NetworkInfo.convertAddressString(candidate)))
        			{
        				returnTable.put(addresses.get(j), NetworkInfo.convertAddressString(candidate));
        			}
        			// The address is dropped even when its mask was rejected, so a later line
        			// can't fill it in. The break is needed because remove(j) shifts the remaining
        			// indexes.
        			addresses.remove(j);
        			break;
        		}
        	}
        }
        
        // Partial results are returned. Only a completely empty table is an error.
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
        ipConfigResponse = runConsoleCommand(IPCONFIG_COMMAND);
      }
      catch (IOException e)
      {
        throw new ParseException(e.getMessage(), 0);
      }

      return new SolarisNetworkInfo().parseIsLoopbackAdapter_(StringTool.createStringArray(ipConfigResponse, "\n"), ipAddress);
    }

    /* (non-Javadoc)
    * @see com.fenvonor.tools.net.networkInfo.NetworkInfo#parseMacAddress(java.lang.String)
    */

    public String parseMacAddress(String ipAddress) throws ParseException
    {
      String ipConfigResponse = null;

      try
      {
        ipConfigResponse = runConsoleCommand(IPCONFIG_COMMAND);
      }
      catch (IOException e)
      {
        throw new ParseException(e.getMessage(), 0);
      }

      return new SolarisNetworkInfo().parseMacAddress_(StringTool.createStringArray(ipConfigResponse, "\n"), ipAddress);

    }

    public boolean parseIsVirtualAdapter(String ipAddress) throws ParseException, IOException {
      // The check looks at the MAC prefix only, with ":" as the separator.
      return parseIsVirtualAdapter_(ipAddress, MAC_SEPARATOR);
    }

}
