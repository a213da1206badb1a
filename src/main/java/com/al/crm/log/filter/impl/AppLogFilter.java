/*
 * Filter that rejects every log object, whatever condition is passed.
 */
package com.al.crm.log.filter.impl;

import com.al.crm.log.filter.ILogFilter;

public class AppLogFilter implements ILogFilter {
	public boolean passFilter(Object logObj, Object condition) {
		return false;
	}
}
