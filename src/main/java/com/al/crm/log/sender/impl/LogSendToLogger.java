/*
 * Writes log records to this class's SLF4J logger at info level instead of sending them. The
 * database methods do nothing.
 */
package com.al.crm.log.sender.impl;

import com.al.crm.log.sender.ILogSender;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogSendToLogger implements ILogSender {
	private static Logger log = LoggerFactory.getLogger(LogSendToLogger.class);

	public void sendLog(String logType, Object logObj) throws Exception {
		// Type and object go on two separate lines. logObj is joined by string concatenation, so
		// null prints as "null".
		log.info("logType:" + logType);
		log.info("logObj:" + logObj);
	}

	public void sendLog2DB(String logType, Object logObj) throws Exception {
	}

	public void sendLog2DB(String logType, Object logObj, Object logClobObj)
			throws Exception {
	}
}
