/*
 * Stand-in for the service bus client library (com.linkage.crm.csb), which no registry serves:
 * common attributes are read from the system properties of their names.
 */
package com.linkage.crm.csb.util;

public class CommonAttrs {

	public static Object getAttrValue(String attrName) {
		return System.getProperty(attrName);
	}
}
