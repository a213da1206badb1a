/*
 * Turns a batch of tailed lines into one message and sends it. handle passes the batch to
 * buildLogData, which keeps the lines that pass isPassed and joins them with newlines. sendLog
 * then has buildLogObj wrap the text in a map with host, server, timestamp and optional sysCode,
 * and sends it through logSender under logType. A failing send, including one with no sender set,
 * is logged and not rethrown.
 */
package com.al.crm.log.tail;

import com.al.crm.log.sender.ILogSender;
import com.linkage.crm.csb.util.AppServerUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppLogHandler implements IFileDataHandler {
	private static final Logger logger = LoggerFactory
			.getLogger(AppLogHandler.class);
	private ILogSender logSender = null;
	private String passedRegx = null;
	private String sysCode = null;
	private String logType = "appSvrLog";

	/**
	 * Compiled from passedRegx on first use and kept; a later setPassedRegx does not recompile it.
	 */
	private Pattern passedPattern = null;

	public void handle(List<String> lines) {
		StringBuilder buffer = buildLogData(lines);
		sendLog(buffer);
	}

	private StringBuilder buildLogData(List<String> logData) {
		if (logData == null || logData.isEmpty()) {
			return null;
		}
		StringBuilder buffer = new StringBuilder();
		for (String line : logData) {
			if (isPassed(line)) {
				buffer.append(line);
				buffer.append("\n");
			}
		}

		return buffer;
	}

	private void sendLog(StringBuilder buffer) {
		// Nothing is sent for an empty batch or when no line passed the filter.
		if (buffer != null && buffer.length() > 0) {
			Map<String, Object> logObj = buildLogObj(buffer.toString());
			try {

				logSender.sendLog(logType, logObj);
			} catch (Exception e) {
				logger.error("Failed to send log!!!", e);
			}
		}
	}

	private Map<String, Object> buildLogObj(Object logData) {
		Map<String, Object> logObj = new HashMap<String, Object>();
		if (sysCode != null) {
			logObj.put("sysCode", sysCode);
		}
		logObj.put("host", AppServerUtil.getHostName());
		logObj.put("server", AppServerUtil.getAppServerInstanceName());
		logObj.put("timeStamp", System.currentTimeMillis());
		logObj.put("message", logData);

		return logObj;
	}

	private boolean isPassed(String logData) {
		// With no pattern set, every line passes.
		if (passedRegx == null) {
			return true;
		}
		if (passedPattern == null) {
			passedPattern = Pattern.compile(passedRegx);
		}
		Matcher m = passedPattern.matcher(logData);
		// find matches anywhere in the line, so the pattern ERROR passes "x ERROR y" without
		// matching the whole line.
		boolean isFind = m.find();
		logger.debug("logData={}, isPassed={}", logData, isFind);
		return isFind;
	}

	public String getSysCode() {
		return sysCode;
	}

	public void setSysCode(String sysCode) {
		this.sysCode = sysCode;
	}

	public ILogSender getLogSender() {
		return logSender;
	}

	public void setLogSender(ILogSender logSender) {
		this.logSender = logSender;
	}

	public String getPassedRegx() {
		return passedRegx;
	}

	public void setPassedRegx(String passedRegx) {
		this.passedRegx = passedRegx;
	}

	public String getLogType() {
		return logType;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}

}
