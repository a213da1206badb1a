/*
 * Stand-in for the maker's common library (com.al.common), which no registry serves.
 */
package com.al.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * Now, as yyyy-MM-dd HH:mm:ss.
	 */
	public static String getNowDefault() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
