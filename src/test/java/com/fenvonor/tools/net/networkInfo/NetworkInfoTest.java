/*
 * Checks what NetworkInfo reports about adapters, MACs, subnet masks and IPv4 strings, along three
 * routes. The Linux parser gets fixed ifconfig text in an older and a newer layout through a
 * subclass whose command hook returns that text, so no process runs. The Solaris route runs in a
 * child JVM whose PATH starts with a script named ifconfig that prints SOLARIS, and this class's
 * main prints what NetworkInfo read there. The static facade is compared with the JDK's
 * NetworkInterface view of this machine's first non-loopback IPv4 address.
 */
package com.fenvonor.tools.net.networkInfo;

import static org.junit.Assert.*;

import com.fenvonor.testutil.Jvm;
import com.fenvonor.tools.net.Localhost;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NetworkInfoTest {

    /**
     * Solaris "ifconfig -a" text: tab-indented detail lines, hex netmasks, and MACs written
     * without leading zeros in each octet; lo0 has no ether line, so only hme0 and eri0 carry a
     * MAC.
     */
    static final String SOLARIS = "lo0: flags=2001000849<UP,LOOPBACK,RUNNING,MULTICAST,IPv4,VIRTUAL> mtu 8232 index 1\n"
            + "\tinet 127.0.0.1 netmask ff000000 \n"
            + "hme0: flags=1000843<UP,BROADCAST,RUNNING,MULTICAST,IPv4> mtu 1500 index 2\n"
            + "\tinet 10.0.0.5 netmask ffffff00 broadcast 10.0.0.255\n"
            + "\tether 0:50:56:a1:b2:c3 \n"
            + "eri0: flags=1000843<UP,BROADCAST,RUNNING,MULTICAST,IPv4> mtu 1500 index 3\n"
            + "\tinet 10.0.1.7 netmask ffff0000 broadcast 10.0.1.255\n"
            + "\tether 0:3:ba:1d:2e:3f \n";

    /** Probe: prints the MACs that NetworkInfo reads on Solaris and which adapters are virtual. */
    public static void main(String[] args) throws Exception {
        // the JDK starts processes only under its own os.name, so it is changed once that is set up
        Runtime.getRuntime().exec("true").waitFor();
        // Runs inside the child JVM started by solarisIfconfigGivesEveryMac, whose PATH makes the
        // fake ifconfig the one that is found.
        System.setProperty("os.name", "SunOS");
        System.out.println(Arrays.asList(NetworkInfo.getMacAddresses()) + " " + NetworkInfo.getMacAddress() + " "
                + NetworkInfo.isVirtualAdapter("10.0.0.5") + " " + NetworkInfo.isVirtualAdapter("10.0.1.7"));
    }

    /**
     * Older layout: the MAC follows "HWaddr" in upper case, and the address and mask follow "inet
     * addr:" and "Mask:" on the next line; the loopback has no HWaddr.
     */
    static final String OLD_LAYOUT = "eth0      Link encap:Ethernet  HWaddr 00:50:56:AA:BB:CC  \n"
            + "          inet addr:10.0.0.5  Bcast:10.0.0.255  Mask:255.255.255.0\n"
            + "          UP BROADCAST RUNNING MULTICAST  MTU:1500  Metric:1\n"
            + "\n"
            + "eth1      Link encap:Ethernet  HWaddr 00:1B:2C:3D:4E:5F  \n"
            + "          inet addr:10.0.1.7  Bcast:10.0.1.255  Mask:255.255.0.0\n"
            + "          UP BROADCAST RUNNING MULTICAST  MTU:1500  Metric:1\n"
            + "\n"
            + "lo        Link encap:Local Loopback  \n"
            + "          inet addr:127.0.0.1  Mask:255.0.0.0\n"
            + "          UP LOOPBACK RUNNING  MTU:16436  Metric:1\n";

    /**
     * Newer layout with the same three adapters, addresses and masks as OLD_LAYOUT but the words
     * "inet", "netmask" and a lower-case "ether" line, plus an inet6 line on eth1; the shared test
     * expects identical answers from both.
     */
    static final String NEW_LAYOUT = "eth0: flags=4163<UP,BROADCAST,RUNNING,MULTICAST>  mtu 1500\n"
            + "        inet 10.0.0.5  netmask 255.255.255.0  broadcast 10.0.0.255\n"
            + "        ether 00:50:56:aa:bb:cc  txqueuelen 1000  (Ethernet)\n"
            + "\n"
            + "eth1: flags=4163<UP,BROADCAST,RUNNING,MULTICAST>  mtu 1500\n"
            + "        inet 10.0.1.7  netmask 255.255.0.0  broadcast 10.0.1.255\n"
            + "        inet6 fe80::21b:2cff:fe3d:4e5f  prefixlen 64  scopeid 0x20<link>\n"
            + "        ether 00:1b:2c:3d:4e:5f  txqueuelen 1000  (Ethernet)\n"
            + "\n"
            + "lo: flags=73<UP,LOOPBACK,RUNNING>  mtu 65536\n"
            + "        inet 127.0.0.1  netmask 255.0.0.0\n"
            + "        loop  txqueuelen 1000  (Local Loopback)\n";

    /**
     * Holds the fake ifconfig script; JUnit creates a fresh folder for each test and deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The Linux parser on a given ifconfig output. */
    static class CannedLinuxNetworkInfo extends LinuxNetworkInfo {
        /**
         * Returned for every console command, so every parse call in one instance reads the same
         * text.
         */
        private final String output;

        CannedLinuxNetworkInfo(String output) {
            this.output = output;
        }

        /**
         * The command string is ignored, so whatever command the parser builds, it parses the
         * canned output.
         */
        protected String _runConsoleCommand(String command) {
            return output;
        }
    }

    @Test
    public void ifconfigParsingGivesTheSameAnswersForBothLayouts() throws Exception {
        // Runs the whole set of assertions once per layout, so both parsers must agree on every
        // answer.
        for (String layout : new String[] {OLD_LAYOUT, NEW_LAYOUT}) {
            LinuxNetworkInfo info = new CannedLinuxNetworkInfo(layout);
            // The lookup by address is expected to give lower case even from the upper-case HWaddr
            // of OLD_LAYOUT.
            assertEquals("00:1b:2c:3d:4e:5f", info.parseMacAddress("10.0.1.7"));
            assertEquals("00:50:56:aa:bb:cc", info.parseMacAddress("10.0.0.5"));
            // Without an address the first adapter, eth0, is used; this answer keeps the case of
            // the text, so it is lowered before comparing.
            assertEquals("00:50:56:aa:bb:cc", info.parseMacAddress().toLowerCase());
            // Two, not three: lo has no hardware address line in either layout.
            assertEquals(2, info.parseMacAddresses().length);
            assertEquals("255.255.0.0", info.parseSubnetMask("10.0.1.7"));
            assertEquals("255.0.0.0", info.parseSubnetMask("127.0.0.1"));
            assertTrue(info.parseIsLoopbackAdapter("127.0.0.1"));
            assertFalse(info.parseIsLoopbackAdapter("10.0.1.7"));
            try {
                // Asking for the MAC of the loopback must throw, not return null or an empty
                // string.
                info.parseMacAddress("127.0.0.1");
                fail("loopback has no MAC");
            } catch (ParseException e) {
                // expected
            }
            try {
                // An address that appears in no adapter block throws ParseException as well.
                info.parseSubnetMask("10.9.9.9");
                fail();
            } catch (ParseException e) {
                // expected
            }
        }
    }

    @Test
    public void solarisIfconfigGivesEveryMac() throws Exception {
        // a made-up Solaris "ifconfig -a" first on the PATH
        File bin = tmp.newFolder("bin");
        File ifconfig = new File(bin, "ifconfig");
        // The script is one printf call inside single quotes, so tabs and newlines in SOLARIS are
        // written as \t and \n escapes for printf to expand; SOLARIS holds no single quote, which
        // this quoting depends on.
        Files.write(ifconfig.toPath(), ("#!/bin/sh\nprintf '" + SOLARIS.replace("\t", "\\t").replace("\n", "\\n") + "'\n").getBytes("UTF-8"));
        // Without the execute bit the shell lookup through PATH would not run the script.
        ifconfig.setExecutable(true);
        // The bin folder goes before the inherited PATH, so this ifconfig is found first; the
        // child runs this class's main.
        Jvm r = Jvm.run(null, Collections.singletonMap("PATH", bin + ":" + System.getenv("PATH")), Arrays.<String>asList(),
                NetworkInfoTest.class);
        // Child stderr is the failure message; the expected MACs keep Solaris's short octets such
        // as "0:3:ba", so no padding to two digits is applied.
        assertEquals(r.err, "[0:50:56:a1:b2:c3, 0:3:ba:1d:2e:3f] 0:50:56:a1:b2:c3 true false\n", r.out);
    }

    @Test
    public void thisMachinesAdapterAnswersThroughTheFacade() throws Exception {
        // Ties the facade to the real adapter that carries this address, so the test depends on
        // the machine having a non-loopback IPv4 address.
        String ip = Localhost.getFirstNonLoopbackIP4();
        NetworkInterface nic = NetworkInterface.getByInetAddress(InetAddress.getByName(ip));
        byte[] hw = nic.getHardwareAddress();
        StringBuilder mac = new StringBuilder();
        for (byte b : hw) {
            // Each byte becomes two lower-case hex digits, with a colon before every byte but the
            // first; %x on a negative Byte adds 256, so 0xFB gives "fb", not a minus sign.
            mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02x", b));
        }
        assertEquals(mac.toString(), NetworkInfo.getMacAddress(ip).toLowerCase());
        assertTrue(Arrays.asList(NetworkInfo.getMacAddresses()).contains(NetworkInfo.getMacAddress(ip)));
        // Takes the prefix length of the adapter's first IPv4 entry, skipping IPv6 entries.
        int prefix = nic.getInterfaceAddresses().stream().filter(a -> a.getAddress() instanceof Inet4Address)
                .findFirst().get().getNetworkPrefixLength();
        int mask = prefix == 0 ? 0 : -1 << (32 - prefix);
        // Unsigned shifts and & 255 split the mask into four octets, e.g. 0xFFFFFF00 gives
        // 255.255.255.0.
        assertEquals(((mask >>> 24) & 255) + "." + ((mask >>> 16) & 255) + "." + ((mask >>> 8) & 255) + "." + (mask & 255),
                NetworkInfo.getSubnetMask(ip));
        assertEquals("255.0.0.0", NetworkInfo.getSubnetMask("127.0.0.1"));
        assertFalse(NetworkInfo.getSubnetMaskTable().isEmpty());
        assertTrue(NetworkInfo.isLoopbackAdapter("127.0.0.1"));
        assertFalse(NetworkInfo.isLoopbackAdapter(ip));
        // The facade must call the adapter virtual exactly when its MAC starts with 00:50:56.
        assertEquals(NetworkInfo.getMacAddress(ip).toLowerCase().startsWith("00:50:56"), NetworkInfo.isVirtualAdapter(ip));
    }

    @Test
    public void addressStringRules() throws Exception {
        // A valid string needs four decimal parts, each at most 255; null is rejected without
        // throwing.
        assertTrue(NetworkInfo.isIP4String("192.168.0.255"));
        for (String bad : Arrays.asList("1.2.3", "1.2.3.256", "a.b.c.d", null)) {
            assertFalse(bad, NetworkInfo.isIP4String(bad));
        }
        // Conversion goes both ways: dotted decimal becomes eight hex digits without a prefix, and
        // "0x" hex becomes dotted decimal, so applying it twice gives back the input.
        assertEquals("ffffff00", NetworkInfo.convertAddressString("255.255.255.0"));
        assertEquals("255.255.255.0", NetworkInfo.convertAddressString("0xffffff00"));
        assertEquals("10.0.1.7", NetworkInfo.convertAddressString(NetworkInfo.convertAddressString("10.0.1.7")));
        // Four hex digits and a three-part dotted string are both malformed and must throw
        // ParseException.
        for (String bad : Arrays.asList("ffff", "1.2.3")) {
            try {
                NetworkInfo.convertAddressString(bad);
                fail(bad);
            } catch (ParseException e) {
                // expected
            }
        }
    }
}
