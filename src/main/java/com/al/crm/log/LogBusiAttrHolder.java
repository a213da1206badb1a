/*
 * Keeps one LogBusiAttr per thread; getLogBusiAttr returns null on any thread that has not called
 * setLogBusiAttr.
 */
package com.al.crm.log;

public abstract class LogBusiAttrHolder {
	private static ThreadLocal<LogBusiAttr>	logBusiAttr 
		= new ThreadLocal<LogBusiAttr>();
	
	public static void setLogBusiAttr(LogBusiAttr busiAttr) {
		logBusiAttr.set(busiAttr);
	}
	
	public static LogBusiAttr getLogBusiAttr() {
		return logBusiAttr.get();
	}

}
