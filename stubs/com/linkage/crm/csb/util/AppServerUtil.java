/*
 * Stand-in for the service bus client library (com.linkage.crm.csb), which no registry serves:
 * only the members this library calls.
 */
package com.linkage.crm.csb.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

public class AppServerUtil {

	public static String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}

	public static String getHostIP() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return "127.0.0.1";
		}
	}

	/**
	 * This machine's non-loopback addresses, comma-separated.
	 */
	public static String getHostIPs() {
		StringBuilder ips = new StringBuilder();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress()) {
						ips.append(ips.length() > 0 ? "," : "").append(addr.getHostAddress());
					}
				}
			}
		} catch (SocketException e) {
			return getHostIP();
		}
		return ips.length() > 0 ? ips.toString() : getHostIP();
	}

	/**
	 * The system property APP_SERVER_NAME, else the host name.
	 */
	public static String getAppServerInstanceName() {
		return System.getProperty("APP_SERVER_NAME", getHostName());
	}
}
