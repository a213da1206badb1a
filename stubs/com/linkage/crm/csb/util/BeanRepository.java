/*
 * Stand-in for the service bus client library (com.linkage.crm.csb), which no registry serves:
 * one bean registry for the process.
 */
package com.linkage.crm.csb.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BeanRepository {
	private static final Map<String, Object> beans = Collections.synchronizedMap(new HashMap<String, Object>());

	public static void putBean(String id, Object bean) {
		beans.put(id, bean);
	}

	/**
	 * Null when no bean is registered under id.
	 */
	public static Object getBean(String id) {
		return beans.get(id);
	}
}
