/*
 * Base sender that forwards a log only when its type is in a list configured as a comma-separated
 * string. Subclasses supply the actual delivery in doSendLog. Until setLogSendEnableds receives a
 * non-null string, the list stays null and sendLog drops everything.
 */
package com.al.crm.log.sender.impl;

import com.al.crm.log.sender.ILogSender;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractLogSender implements ILogSender {
	protected static Logger logger = LoggerFactory
			.getLogger(AbstractLogSender.class);

	private List<String> logSendEnabledList = null;

	private String logSendEnableds = null;

	public void sendLog(String logType, Object logObj) throws Exception {
		if ((logSendEnabledList != null) && (logSendEnabledList.contains(logType)))
			doSendLog(logType, logObj);
	}

	protected abstract void doSendLog(String logType, Object logObj)
			throws Exception;

	public void setLogSendEnableds(String logSendEnableds) {
		this.logSendEnableds = logSendEnableds;
		if (logSendEnableds != null) {
			if (logSendEnabledList == null) {
				logSendEnabledList = new LinkedList<String>();
			}

			// Each call adds its entries to whatever the list already holds, and entries are not
			// trimmed.
			String[] logSendEnabledAttr = logSendEnableds.split(",");
			for (String logType : logSendEnabledAttr) {
				logSendEnabledList.add(logType);
			}
		}
	}

	public String getLogSendEnableds() {
		return logSendEnableds;
	}
}
