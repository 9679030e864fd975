/*
 * Checks the local-host address helpers both in this JVM and through main, run as a probe in other
 * settings. One setting is a private network namespace whose host name resolves to loopback. The
 * other is a JVM that claims to be Windows and has a hosts file that cannot resolve the host name.
 * The namespace test needs the ip tool and root rights. The proxy test changes proxy settings for
 * the whole JVM and restores every one of them in finally.
 */
package com.fenvonor.tools.net;

import static org.junit.Assert.*;

import com.fenvonor.testutil.Jvm;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class LocalhostTest {

    /** Probe: prints the local host IP and the first non-loopback IPv4, or for an address the local tests. */
    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            // Both answers go on one line, so the caller can check the end of the output.
            System.out.println(Localhost.isLocalHost(args[0]) + " " + Localhost.hasMoreThanOneNIC());
            return;
        }
        System.out.println(Localhost.getLocalHostIP() + " " + Localhost.getFirstNonLoopbackIP4());
    }

    private static void sh(String command) throws Exception {
        // inheritIO shows the command's output in the test log, and the command text is the
        // failure message.
        assertEquals(command, 0, new ProcessBuilder("sh", "-c", command).inheritIO().start().waitFor());
    }

    @Test
    public void localHostIpIsTheFirstAdapterAddressWhenTheNameIsLoopback() throws Exception {
        // a network namespace of its own with two adapters; its host name resolves to loopback
        String ns = "jxlocalhost" + System.currentTimeMillis() % 100000;
        sh("ip netns add " + ns + " && mkdir -p /etc/netns/" + ns
                + " && echo \"127.0.0.1 localhost $(hostname)\" > /etc/netns/" + ns + "/hosts"
                + " && ip netns exec " + ns + " sh -c 'ip link set lo up && ip link add v0 type veth peer name v1"
                + " && ip addr add 10.10.0.1/24 dev v0 && ip addr add 10.20.0.1/24 dev v1 && ip link set v0 up && ip link set v1 up'");
        try {
            Process p = new ProcessBuilder("ip", "netns", "exec", ns, System.getProperty("java.home") + "/bin/java", "-cp",
                    System.getProperty("java.class.path"), LocalhostTest.class.getName()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            String[] ips = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8")).readLine().split(" ");
            assertEquals(0, p.waitFor());
            // The first non-loopback IPv4 must be one of the 10.x addresses, and the local host IP
            // must equal it rather than 127.0.0.1.
            assertTrue(ips[1], ips[1].startsWith("10."));
            assertEquals(ips[1], ips[0]);
        } finally {
            // Runs even on failure, removing the namespace and its hosts folder.
            sh("ip netns del " + ns + "; rm -rf /etc/netns/" + ns);
        }
    }

    @Test
    public void onWindowsAHostNameThatDoesNotResolveGivesNoAddresses() throws Exception {
        Path hosts = Files.createTempFile("hosts", "");
        try {
            Files.write(hosts, "127.0.0.1 localhost\n".getBytes("UTF-8"));
            // The os.name value pretends to be Windows, and jdk.net.hosts.file makes name lookup
            // use the one-line file, so the machine's own host name does not resolve. The
            // documentation-range address must then come out as not local, and the NIC check as
            // false.
            Jvm r = Jvm.run(null, Arrays.asList("-Dos.name=Windows 10", "-Djdk.net.hosts.file=" + hosts), LocalhostTest.class,
                    "198.51.100.7");
            assertEquals(r.err, 0, r.exitCode);
            assertTrue(r.out, r.out.endsWith("\nfalse false\n"));
        } finally {
            Files.delete(hosts);
        }
    }

    @Test
    public void localhostNamesAndAddresses() throws Exception {
        assertEquals(InetAddress.getLocalHost().getHostName(), Localhost.getLocalHostName());
        String ip = Localhost.getFirstNonLoopbackIP4();
        InetAddress address = InetAddress.getByName(ip);
        assertTrue(address instanceof Inet4Address);
        assertFalse(address.isLoopbackAddress());
        assertNotNull(NetworkInterface.getByInetAddress(address));
        List<InetAddress> all = Arrays.asList(Localhost.getHostAddresses());
        assertTrue(all.contains(address));
        assertTrue(all.contains(InetAddress.getByName("127.0.0.1")));
        assertTrue(InetAddress.getByName(Localhost.getLocalHostIP()) != null);
        assertTrue(Localhost.isLocalHost("localhost"));
        assertTrue(Localhost.isLocalHost(ip));
        assertTrue(Localhost.isLocalHost(Localhost.getLocalHostName()));
        assertFalse(Localhost.isLocalHost("198.51.100.7"));
        assertTrue(Localhost.isLocalOnly("LocalHost"));
        assertTrue(Localhost.isLocalOnly("127.0.0.1"));
        assertFalse(Localhost.isLocalOnly("127.0.0.10.1"));
        assertFalse(Localhost.isLocalOnly(ip));
        int nonLoopback = 0;
        for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress a : Collections.list(nic.getInetAddresses())) {
                if (!a.isLoopbackAddress()) {
                    nonLoopback++;
                }
            }
        }
        // The expected value counts non-loopback addresses over all interfaces, not the interfaces
        // themselves, and checks for more than one.
        assertEquals(nonLoopback > 1, Localhost.hasMoreThanOneNIC());
    }

    @Test
    public void proxySelectorFixMakesHttpGoDirect() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "direct".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Binding to port 0 and closing at once gives a port with nothing listening, so any
        // request sent through this proxy would fail.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int closedPort = closed.getLocalPort();
        closed.close();
        ProxySelector old = ProxySelector.getDefault();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        try {
            System.setProperty("proxySelectorFix.enabled", "false");
            Java15ProxySelectorFix.fixJava15ProxySelector();
            // With the feature turned off, the default selector is left as it was.
            assertSame(old, ProxySelector.getDefault());
            System.setProperty("proxySelectorFix.enabled", "true");
            Java15ProxySelectorFix.fixJava15ProxySelector();
            assertTrue(ProxySelector.getDefault() instanceof NoProxyProxySelector);
            // Once the feature is enabled, the installed selector answers NO_PROXY even for an
            // outside URL.
            assertEquals(java.net.Proxy.NO_PROXY, ProxySelector.getDefault().select(new URI("http://example.org/")).get(0));

            ProxySelector.setDefault(old);
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/x");
            // The old selector, which uses the dead proxy settings, is back in place, so reading
            // "direct" shows that openStream connects without going through it.
            InputStream in = Java15ProxySelectorFix.openStream(url);
            byte[] b = new byte[6];
            assertEquals(6, in.read(b));
            in.close();
            assertEquals("direct", new String(b, "UTF-8"));
        } finally {
            ProxySelector.setDefault(old);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("proxySelectorFix.enabled");
            server.stop(0);
        }
    }
}
