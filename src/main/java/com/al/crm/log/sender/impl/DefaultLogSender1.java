/*
 * Sends log records over the service bus to the service named by logService, with sending allowed
 * per log type through logSendEnabledMap. Each record is wrapped in a map holding logType and
 * logObj, and delivery failures are logged rather than thrown. Both sendLog2DB methods do nothing
 * here.
 */
package com.al.crm.log.sender.impl;

import com.al.crm.log.sender.ILogSender;
import com.linkage.crm.csb.core.helper.DataExchangeHelper;
import com.linkage.crm.csb.core.message.DefaultMessage;
import com.linkage.crm.csb.core.message.IMessage;
import com.linkage.crm.csb.util.BeanRepository;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultLogSender1 implements ILogSender {
	protected static Logger logger = LoggerFactory
			.getLogger(DefaultLogSender1.class);

	private String logService = "logSendService";

	/**
	 * Null means every log type is sent; otherwise only types mapped to Boolean.TRUE are sent.
	 */
	private Map<String, Boolean> logSendEnabledMap = null;

	private String logSendEnableds = null;

	private String logSendEnabledPropPrefix = "logSendEnabled.";

	public void sendLog(String logType, Object logObj) throws Exception {
		// A type missing from the map, or mapped to false or null, is skipped silently.
		if ((logSendEnabledMap == null)
				|| (Boolean.TRUE.equals(logSendEnabledMap.get(logType)))) {
			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("logType", logType);
			obj.put("logObj", logObj);

			IMessage msg = new DefaultMessage();
			msg.getMsgHead().put("SRC_SYS_ID", "LOG_SENDER");
			msg.setMsgBody(obj);
			try {
				DataExchangeHelper.exchange(this.logService, msg);
			} catch (Exception e) {
				logger.error("Can't send log msg!", e);
			}
		}
	}

	public void setLogService(String logService) {
		this.logService = logService;
	}

	public String getLogService() {
		return this.logService;
	}

	/**
	 * Registers this instance in BeanRepository under the same default sender id that
	 * DefaultLogSender uses.
	 */
	public void holdThis() {
		BeanRepository.putBean(ILogSender.DEFAULT_LOG_SENDER_BEAN_ID, this);
	}

	public void setLogSendEnableds(String logSendEnableds) {
		this.logSendEnableds = logSendEnableds;
	}

	public String getLogSendEnableds() {
		return this.logSendEnableds;
	}

	public Map<String, Boolean> getLogSendEnabledMap() {
		return this.logSendEnabledMap;
	}

	public void setLogSendEnabledMap(Map<String, Boolean> logSendEnabledMap) {
		this.logSendEnabledMap = logSendEnabledMap;
	}

	public void setLogSendEnabledPropPrefix(String logSendEnabledPropPrefix) {
		this.logSendEnabledPropPrefix = logSendEnabledPropPrefix;
	}

	public String getLogSendEnabledPropPrefix() {
		return this.logSendEnabledPropPrefix;
	}

	/**
	 * Not part of ILogSender, and does nothing.
	 */
	public void sendLog2DB(String logType, Object logObj) throws Exception {
	}

	public void sendLog2DB(String logType, Object logObj, Object logClobObj)
			throws Exception {
	}
}
