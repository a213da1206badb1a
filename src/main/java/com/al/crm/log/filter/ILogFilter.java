package com.al.crm.log.filter;

/**
 * Implementations decide what form condition takes and what passing means.
 */
public abstract interface ILogFilter {
	public abstract boolean passFilter(Object logObj, Object condition);
}
