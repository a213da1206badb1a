/*
 * Contract for passing a typed log object to a destination, either in general or for database
 * storage.
 */
package com.al.crm.log.sender;

public interface ILogSender {
	public static final String DEFAULT_LOG_SENDER_BEAN_ID = "defaultLogSender";

	public void sendLog(String logType, Object logObj)
			throws Exception;

	public void sendLog2DB(String logType,
			Object logObj, Object logClobObj) throws Exception;
}
