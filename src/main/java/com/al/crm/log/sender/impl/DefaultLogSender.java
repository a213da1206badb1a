/*
 * Sends log records over the service bus by wrapping them in a message addressed to a named
 * service. sendLog targets logService. sendLog2DB validates map records, stamps them with an id
 * and creation time, and targets logService2DB. When a clob record is given, it goes out as a
 * second record under the type suffixed with "_CLOB".
 */
package com.al.crm.log.sender.impl;

import com.al.common.utils.DateUtil;
import com.al.crm.log.sender.ILogSender;
import com.linkage.crm.csb.core.helper.DataExchangeHelper;
import com.linkage.crm.csb.core.message.DefaultMessage;
import com.linkage.crm.csb.core.message.IMessage;
import com.linkage.crm.csb.util.AppServerUtil;
import com.linkage.crm.csb.util.BeanRepository;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class DefaultLogSender implements ILogSender {
	protected static Logger logger = LoggerFactory
			.getLogger(DefaultLogSender.class);

	private String logService = "logSendService";
	private String logService2DB = "logSendService2DB";

	public void sendLog(String logType, Object logObj) throws Exception {
		doSendLog(this.logService, logType, logObj);
	}

	/**
	 * The body is a new map holding logType and logObj. Delivery failures are logged and
	 * swallowed, so callers never see an exchange exception.
	 */
	public void doSendLog(String service, String logType, Object logObj)
			throws Exception {
		Map<String, Object> obj = new HashMap<String, Object>();
		obj.put("logType", logType);
		obj.put("logObj", logObj);

		IMessage msg = new DefaultMessage();
		msg.getMsgHead().put("SRC_SYS_ID", "LOG_SENDER");
		msg.setMsgBody(obj);
		try {
			DataExchangeHelper.exchange(service, msg);
		} catch (Exception e) {
			logger.error("Can't send log msg!", e);
		}
	}

	public void holdThis() {
		// Registers this instance in BeanRepository under the shared default sender id so other
		// code can look it up.
		BeanRepository.putBean(ILogSender.DEFAULT_LOG_SENDER_BEAN_ID, this);
	}

	public void sendLog2DB(String logType, Object logObj, Object logClobObj)
			throws Exception {
		// Spring's Assert throws IllegalArgumentException on null, like the checks below: at least
		// one record must be given, and each record given must be a Map.
		Assert.notNull(logType, "logType can not be null!");
		if ((logObj == null) && (logClobObj == null)) {
			throw new IllegalArgumentException(
					"logObj and logClobObj can not be null!");
		}
		if ((logObj != null && !(logObj instanceof Map)) || (logClobObj != null && !(logClobObj instanceof Map))) {
			throw new IllegalArgumentException(
					"logObj or logClobObj must be Map class!");
		}
		// Both records share one generated id unless the caller already set LOG_ID. The caller's
		// maps are modified in place.
		String logId = UUID.randomUUID().toString();
		if (logObj != null) {
			Map<String, Object> logObjMap = (Map<String, Object>) logObj;
			if (!logObjMap.containsKey("LOG_ID")) {
				logObjMap.put("LOG_ID", logId);
			}
			logObjMap.put("IP", AppServerUtil.getHostIPs());
			logObjMap.put("CREATE_TIME", DateUtil.getNowDefault());

			doSendLog(this.logService2DB, logType, logObj);
		}
		if (logClobObj != null) {
			Map<String, Object> logClobObjMap = (Map<String, Object>) logClobObj;
			if (!logClobObjMap.containsKey("LOG_ID")) {
				logClobObjMap.put("LOG_ID", logId);
			}

			logClobObjMap.put("CREATE_TIME", DateUtil.getNowDefault());

			// For logType "ORDER" the clob record is sent as "ORDER_CLOB". Unlike the main record,
			// it gets no IP entry.
			doSendLog(this.logService2DB, logType + "_CLOB",
					logClobObj);
		}
	}

	/**
	 * Sends logObj itself as the body, without the logType wrapper that doSendLog adds.
	 */
	public void sendLog2DB1(String logType, Object logObj) throws Exception {
		IMessage msg = new DefaultMessage();
		msg.getMsgHead().put("SRC_SYS_ID", "LOG_SENDER");
		msg.setMsgBody(logObj);
		try {
			DataExchangeHelper.exchange(this.logService2DB, msg);
		} catch (Exception e) {
			logger.error("Can't send log msg!", e);
		}
	}

	public void setLogService2DB(String logService2DB) {
		this.logService2DB = logService2DB;
	}

	public String getLogService2DB() {
		return this.logService2DB;
	}

	public String getLogService() {
		return this.logService;
	}

	public void setLogService(String logService) {
		this.logService = logService;
	}
}
