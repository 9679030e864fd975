/*
 * Holds the shared base for the per-OS network info readers and a static facade in front of them.
 * Each static getter creates the platform's subclass on first use, stores it in theInstance,
 * forwards the call and turns a ParseException into an IOException. The subclasses get ifconfig
 * text through runConsoleCommand, check their findings with isMacAddress and isIP4String, and use
 * convertAddressString to turn hex netmasks into dotted form. parseIsVirtualAdapter_ calls back
 * into the facade, so the instance it reads from is always the cached one.
 */
package com.fenvonor.tools.net.networkInfo;

import com.fenvonor.tools.control.log.Logger;
import com.fenvonor.tools.control.log.LoggerFactory;
import com.fenvonor.tools.lang.StringTool;
import com.fenvonor.tools.system.OSVersion;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class NetworkInfo
{
    protected final static Logger logger = LoggerFactory.getInstance("jx.net.networkInfo");
    public static final String NSLOOKUP_CMD = "nslookup";
    /**
     * Nothing here sets this field. The subclasses shown declare their own field of the same name,
     * which hides this one, and pass it in explicitly.
     */
    protected static String MAC_SEPARATOR;

    /**
     * Lazily set by every static getter and reset by clear(). Later calls reuse whichever subclass
     * getNetworkInfo chose the first time.
     */
    private static NetworkInfo theInstance = null;

    /**
     * Matches exactly four dot-separated labels of word characters or hyphens. For example
     * "host.dept.example.com" matches, but "host.example.com" does not.
     */
    private static final Pattern DOMAIN_PATTERN = Pattern.compile("[\\w-]+\\.[\\w-]+\\.[\\w-]+\\.[\\w-]+");

    public abstract String parseMacAddress(String ipAddress) throws ParseException;

    public abstract String parseMacAddress() throws ParseException;

    public abstract String[] parseMacAddresses() throws ParseException;

    public abstract String parseSubnetMask(String ipAddress) throws ParseException;

    public abstract Hashtable<String, String> parseAllSubnetMasks() throws Exception;

    public abstract boolean parseIsLoopbackAdapter(String ipAddress) throws ParseException;

    public abstract boolean parseIsVirtualAdapter(String ipAddress) throws ParseException, IOException;

    @Deprecated
    public static void clear()
    {
        // The next static getter after this runs getNetworkInfo again and picks a fresh subclass.
        theInstance = null;
    }

    public static final String getMacAddress(String ipAddress) throws IOException
    {
        try
        {
            if (theInstance == null)
            {
                theInstance = getNetworkInfo();
            }

            return theInstance.parseMacAddress(ipAddress);
        }
        catch (ParseException ex)
        {
            ex.printStackTrace();
            // Only the message is carried over. The original stack trace appears just in the
            // printout on the line above.
            throw new IOException(ex.getMessage());
        }
    }

    public static final String[] getMacAddresses() throws IOException
    {
        try
        {
            if (theInstance == null)
            {
                theInstance = getNetworkInfo();
            }

            return theInstance.parseMacAddresses();
        }
        catch (ParseException ex)
        {
            ex.printStackTrace();
            throw new IOException(ex.getMessage());
        }
    }

    public static final String getMacAddress() throws IOException
    {
        try
        {
            if (theInstance == null)
            {
                theInstance = getNetworkInfo();
            }

            return theInstance.parseMacAddress();
        }
        catch (ParseException ex)
        {
            throw new IOException(ex.getMessage());
        }
    }

    public static final String getSubnetMask(String ipAddress) throws IOException
    {
        try
        {
            if (theInstance == null)
            {
                theInstance = getNetworkInfo();
            }

            return theInstance.parseSubnetMask(ipAddress);
        }
        catch (ParseException ex)
        {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Unlike the other getters, this one does not wrap exceptions, so a ParseException from the
     * subclass reaches the caller as it is.
     */
    public static final Hashtable getSubnetMaskTable() throws Exception
    {
        if (theInstance == null)
        {
            theInstance = getNetworkInfo();
        }

        return theInstance.parseAllSubnetMasks();
    }

    public static final boolean isLoopbackAdapter(String ipAddress) throws IOException
    {
        try
        {
            if (theInstance == null)
            {
                theInstance = getNetworkInfo();
            }
            return theInstance.parseIsLoopbackAdapter(ipAddress);
        }
        catch (ParseException ex)
        {
            // Logs the address before rethrowing, because the wrapped IOException carries only the
            // parse message.
            logger.error("Error in checking if IP Address is Loopback Address, IP Address was: " + ipAddress);
            throw new IOException(ex.getMessage());
        }
    }

    public static final boolean isVirtualAdapter(String ipAddress) throws IOException
    {
        try
        {
            if (theInstance == null)
            {
                theInstance = getNetworkInfo();
            }
            return theInstance.parseIsVirtualAdapter(ipAddress);
        }
        catch(ParseException ex)
        {
            throw new IOException(ex.getMessage());
        }
    }

    public boolean parseIsVirtualAdapter_(String ipAddress, String macSeparator) throws IOException {
        // Goes through the static facade, so the MAC comes from the shared instance, not
        // necessarily this one. Lowercasing lets "00:1C:42" match the prefix test, and a leading
        // zero is added to a first group printed without it, as in "0:50:56".
        String macAddress = getMacAddress(ipAddress).toLowerCase();
        if (macAddress.startsWith("0" + macSeparator)) {
            macAddress = "0" + macAddress;
        }

        // Only the first three groups are tested. With ":" as separator, "0:50:56:c0:0:1" is first
        // padded to "00:50:56:c0:0:1" and then counts as virtual, while any other prefix yields
        // false.
        boolean isVMWareAdapter = macAddress.startsWith("00" + macSeparator + "50" + macSeparator + "56");
        boolean isParallelsAdapter = macAddress.startsWith("00" + macSeparator + "1c" + macSeparator + "42");

        return isVMWareAdapter || isParallelsAdapter;
    }

    protected static boolean isMacAddress(String macAddressCandidate, String separator)
    {
        // Requires six groups of one or two hex digits, and matches() demands that they cover the
        // whole string. The separator goes into the regex unescaped, so it is read as regex
        // syntax. For example "0:1c:42:a:bb:ff" passes, but "00:1c:42:aa:bb" with five groups
        // fails.
        Pattern macPattern = Pattern.compile("[0-9a-fA-F]{1,2}" + separator + "[0-9a-fA-F]{1,2}" + separator + "[0-9a-fA-F]{1,2}" +
                separator + "[0-9a-fA-F]{1,2}" + separator + "[0-9a-fA-F]{1,2}" + separator + "[0-9a-fA-F]{1,2}");

        Matcher m = macPattern.matcher(macAddressCandidate);

        return m.matches();
    }

    protected static boolean isDomain(String domainCandidate, String hostname)
    {
        Matcher m = DOMAIN_PATTERN.matcher(domainCandidate);

        // The hostname is a plain prefix test, so hostname "host" also accepts "hostx.a.b.c".
        return m.matches() && domainCandidate.startsWith(hostname);
    }

    protected static String runConsoleCommand(String command) throws IOException
    {
        // Runtime.exec with a single string splits the command on whitespace. The process's exit
        // status is never awaited or checked.
        Process p = Runtime.getRuntime().exec(command);


        InputStream stdoutStream = new BufferedInputStream(p.getInputStream());

        StringBuilder buffer = new StringBuilder();
        try
        {
            for (;;)
            {
                // Reads stdout a byte at a time until end of stream. Each byte becomes one char,
                // so multi-byte characters are not decoded.
                int c = stdoutStream.read();
                if (c == -1)
                {
                    break;
                }

                buffer.append((char) c);
            }
        }
        finally
        {
            // Runs even when reading fails. stderr is closed unread.
            stdoutStream.close();
            p.getErrorStream().close();
            p.getOutputStream().close();
        }

        String outputText = buffer.toString();


        return outputText;

    }

    // ------------------------------------------------------------------------
    /**
     * returns a Factory-object for gettig the network-information depending on
     * the current operating system.
     *
     * @return NetworkInfo
     */
    private static NetworkInfo getNetworkInfo()
    {
        // Checks Windows, Linux, Apple and Solaris in that order. Any other system falls back to
        // the Linux reader with a warning.
        if (OSVersion.isWindows())
        {
            return new WindowsNetworkInfo();
        }
        else if(OSVersion.isLinux())
        {
            return new LinuxNetworkInfo();
        }
        else if(OSVersion.isApple())
        {
            return new AppleNetworkInfo();
        }
        else if(OSVersion.isSolaris())
        {
            return new SolarisNetworkInfo();
        }
        else // default
        {
            logger.warn("Unknown operating system: " + System.getProperty("os.name") + "\n" +
                    "Using LinuxNetworkInfo....");
            return new LinuxNetworkInfo();
        }
    }

    // ------------------------------------------------------------------------
    /**
     * checks, if the parameter is a ip-address.
     *
     * @param ipString
     * String
     * @return boolean
     */
    public static boolean isIP4String(String ipString)
    {
        if (ipString == null)
        {
            return false;
        }

        String[] items = StringTool.createStringArray(ipString, ".");

        // A null string or any part count other than four returns false, so "1.2.3" fails.
        if (items.length != 4)
        {
            return false;
        }

        for (int i = 0; i < items.length; i++)
        {
            try
            {
                int value = Integer.parseInt(items[i]);
                if (value < 0 || value > 255)
                {
                    return false;
                }
            }
            catch (NumberFormatException nfe)
            {
                return false;
            }
        }

        return true;
    }

    // ========================================================================

    // ------------------------------------------------------------------------
    /**
     * converts a hex address string (optionally prefixed with "0x") to dotted
     * notation, or a dotted address to concatenated hex values.
     *
     * @param address
     * String
     * @throws ParseException
     * @return String
     */
    public static String convertAddressString(String address) throws ParseException
    {
        StringBuilder returnValue = new StringBuilder();

        if (address.indexOf('.') == -1)
        {
            if (address.startsWith("0x"))
            {
                address = address.substring(2);
            }
            if (address.length() != 8)
            {
                throw new ParseException("Illegal address-string: " + address, 0);
            }

            returnValue.append(Integer.parseInt(address.substring(0, 2), 16));
            returnValue.append('.');
            returnValue.append(Integer.parseInt(address.substring(2, 4), 16));
            returnValue.append('.');
            returnValue.append(Integer.parseInt(address.substring(4, 6), 16));
            returnValue.append('.');
            returnValue.append(Integer.parseInt(address.substring(6), 16));
        }
        else
        {
            StringTokenizer sTok = new StringTokenizer(address, ".");
            if (sTok.countTokens() != 4)
            {
                throw new ParseException("Illegal address-string: " + address, 0);
            }

            returnValue.append(Integer.toHexString(0x100 | Integer.parseInt(sTok.nextToken())).substring(1));
            returnValue.append(Integer.toHexString(0x100 | Integer.parseInt(sTok.nextToken())).substring(1));
            returnValue.append(Integer.toHexString(0x100 | Integer.parseInt(sTok.nextToken())).substring(1));
            returnValue.append(Integer.toHexString(0x100 | Integer.parseInt(sTok.nextToken())).substring(1));
        }

        return returnValue.toString();
    }

    // ========================================================================
}
