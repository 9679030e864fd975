package com.fenvonor.tools.net;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class LocalhostTest {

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
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int closedPort = closed.getLocalPort();
        closed.close();
        ProxySelector old = ProxySelector.getDefault();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        try {
            System.setProperty("proxySelectorFix.enabled", "false");
            Java15ProxySelectorFix.fixJava15ProxySelector();
            assertSame(old, ProxySelector.getDefault());
            System.setProperty("proxySelectorFix.enabled", "true");
            Java15ProxySelectorFix.fixJava15ProxySelector();
            assertTrue(ProxySelector.getDefault() instanceof NoProxyProxySelector);
            assertEquals(java.net.Proxy.NO_PROXY, ProxySelector.getDefault().select(new URI("http://example.org/")).get(0));

            ProxySelector.setDefault(old);
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/x");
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
