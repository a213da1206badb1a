/*
 * Marks each message whose body is a Map with a sendEnabled header of "true" or "false", depending
 * on whether the body's logType is in a list configured as a comma-separated string.
 * setLogSendEnableds fills the list and isSendEnabled reads it, so until the list is configured
 * every such message is marked "false".
 */
package com.al.crm.log.filter.impl;

import com.al.crm.log.filter.ILogSendFilter;
import com.al.crm.log.sender.impl.AbstractLogSender;
import com.linkage.crm.csb.core.message.IMessage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 根据logType匹配表过滤器，用于控制日志是否发送
 */
public class DefaultLogSendFilter implements ILogSendFilter {
	protected static Logger logger = LoggerFactory
			.getLogger(AbstractLogSender.class);

	private List<String> logSendEnabledList = new CopyOnWriteArrayList<String>();

	private String logSendEnableds = null;

	/**
	 * 1、获取logType; 2、把是否发送的标记sendEnabled放在消息头中；
	 */
	@SuppressWarnings("unchecked")
	public IMessage isSendEnabled(IMessage msg) {
		// Messages whose body is not a Map pass through untouched and get no sendEnabled header at
		// all.
		if (msg.getMsgBody() != null && msg.getMsgBody() instanceof Map) {
			Map<String, Object> logMsg = (Map<String, Object>) msg.getMsgBody();
			String logType = (String) logMsg.get("logType");
			String sendEnabled = "false";
			if (logSendEnabledList.contains(logType)) {
				sendEnabled = "true";
			}
			msg.getMsgHead().put("sendEnabled", sendEnabled);
			logger.debug("logType={}, sendEnabled={}", logType, sendEnabled);
		}
		return msg;
	}

	public void setLogSendEnableds(String logSendEnableds) {
		this.logSendEnableds = logSendEnableds;
		if (logSendEnableds != null) {
			logSendEnabledList.clear();
			// Entries are not trimmed, so "a, b" enables "a" and " b" but not "b".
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
