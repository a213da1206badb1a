/*
 * Stand-in for the service bus client library (com.linkage.crm.csb), which no registry serves.
 * It stands for the bus itself: each message handed to a service is printed as one line on
 * standard output, "[bus] <service> head=<head> body=<body>".
 */
package com.linkage.crm.csb.core.helper;

import com.linkage.crm.csb.core.message.IMessage;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public class DataExchangeHelper {

	public static void exchange(String service, IMessage msg) {
		String line = "[bus] " + service + " head=" + format(msg.getMsgHead()) + " body=" + format(msg.getMsgBody());
		System.out.println(line.replace("\r", "").replace("\n", "\\n"));
	}

	/**
	 * Like toString, but arrays show their elements.
	 */
	private static String format(Object obj) {
		if (obj instanceof Object[]) {
			return Arrays.deepToString((Object[]) obj);
		}
		if (!(obj instanceof Map)) {
			return String.valueOf(obj);
		}
		StringBuilder buf = new StringBuilder("{");
		for (Iterator<?> it = ((Map<?, ?>) obj).entrySet().iterator(); it.hasNext();) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
			buf.append(entry.getKey()).append('=').append(format(entry.getValue()));
			buf.append(it.hasNext() ? ", " : "");
		}
		return buf.append('}').toString();
	}
}
