/*
 * Contract for deciding whether a log object satisfies a given condition.
 */
package com.al.crm.log.filter;

public interface ILogFilter {
	public boolean passFilter(Object logObj, Object condition);
}
