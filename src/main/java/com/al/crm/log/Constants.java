/*
 * Shared string constants: the log type keys passed to a log sender, the default system code
 * "CRM", the HTML line break used to join message lines, and control command names.
 */
package com.al.crm.log;

public abstract class Constants {
	
	public static final String HTML_SEP_LINE = "<br/>";
	public static final String DEFAULT_SYS_CODE = "CRM";
	
	public static final String APP_LOG_TYPE = "appLog";
	public static final String SVC_LOG_TYPE = "svcLog";
	public static final String DB_LOG_TYPE = "dbReqLog";
	public static final String ASYN_LOG_TYPE = "asynLog";
	
	public static final String CONTROL_CMD_ON_OFF = "onOff";
	public static final String CONTROL_CMD_ON = "on";
	public static final String CONTROL_CMD_OFF = "off";
	public static final String CONTROL_CMD_LOG_LEVEL_MOD = "modLogLevel";
	
}
