package com.fenvonor.tools.control.license.platform;

import com.fenvonor.tools.control.license.util.StringMagic;
import com.fenvonor.tools.lang.StringTool;
import com.fenvonor.tools.net.Localhost;
import com.fenvonor.tools.net.networkInfo.NetworkInfo;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;

public class MACAddress {
	/**
	 * Return the MAC address of the first IPv4 adapter that is neither a loopback nor a virtual
	 * adapter.
	 * 
	 * @return adapters MAC address; null if no such adapter was found or the lookup failed.
	 */
	private static String getMACAddress() {
		String MAC = null;

		try {
			InetAddress[] ipAddresses = Localhost.getHostAddresses();

			if (ipAddresses != null) {
				String ip;

				for (int i = 0; i < ipAddresses.length; i++) {
					ip = ipAddresses[i].getHostAddress();
					// Only the first IPv4 address that is neither loopback nor virtual is used, so
					// the address order decides which adapter counts.
					if ((ipAddresses[i] instanceof Inet4Address) && (!NetworkInfo.isLoopbackAdapter(ip)) && (!NetworkInfo.isVirtualAdapter(ip))) {
						MAC = NetworkInfo.getMacAddress(ip);
						break;
					}
				}
			}
		} catch (IOException ioe) {
			MAC = null;
		}

		return MAC;
	}

	public static String getMACAddressHWID() {
		String MAC = getMACAddress();

		if (MAC != null) {
			// Dashes are removed and the text is upper-cased first, so "00-1a-2b-3c-4d-5e" and
			// "001A2B3C4D5E" give the same input.
			MAC = StringTool.replaceString(MAC, "-", "").toUpperCase();
			MAC = StringMagic.doMagic(MAC);
		} else {
			// Without a MAC the fixed zero string goes through the same transform, so the network
			// adapter group is always produced.
			MAC = StringMagic.doMagic("000000000000");
		}
		
		return MAC;

	}
}
