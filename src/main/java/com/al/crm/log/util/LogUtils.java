/*
 * Records one service-call log per thread. beginSvcLog stores the call details and a start time in
 * a thread-local map, and commitSvcLog later adds the end time and outcome, removes the map and
 * hands it to the sender. The static enable flag gates only the begin step. The sender is either
 * set directly or looked up lazily from the bean repository. The class also reports which logging
 * backend SLF4J is bound to.
 */
package com.al.crm.log.util;

import com.al.crm.log.Constants;
import com.al.crm.log.sender.ILogSender;
import com.linkage.crm.csb.util.BeanRepository;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.impl.StaticLoggerBinder;

/**
 * 日志工具类<br>
 * 提供服务日志的记录与发送等工具方法
 *
 */
public class LogUtils {
    protected static Logger logger = LoggerFactory.getLogger(LogUtils.class);
    /**
     * Holds the open log between begin and commit on the same thread; a second begin without a
     * commit replaces the earlier map.
     */
    private static ThreadLocal<Map<String, Object>> threadLocalLogObj = new ThreadLocal<Map<String, Object>>();
    /**
     * Static and shared by every thread, so toggling it affects all later begins at once.
     */
    private static boolean enableSvcLog = true;
    private static ILogSender logSender = null;


    /**
     * The params array is stored by reference under "args"; beginTime is in epoch milliseconds, so
     * endTime minus beginTime gives the call duration.
     */
    public static void beginSvcLog(String sysCode, String transId, String className, String methodName, Object[] params) {
        if (isSvcLogEnable()) {
            Map<String, Object> logObj = new HashMap<String, Object>();
            logObj.put("sysCode", sysCode);
            logObj.put("transId", transId);
            logObj.put("className", className);
            logObj.put("methodName", methodName);
            logObj.put("args", params);
            logObj.put("beginTime", System.currentTimeMillis());
            threadLocalLogObj.set(logObj);
        }
    }

    public static boolean isSvcLogEnable() {
        return enableSvcLog;
    }

    public static void enableSvcLog() {
        enableSvcLog = true;
    }

    public static void disableSvcLog() {
        enableSvcLog = false;
    }

    public static void commitSvcLog(boolean success) {
        // Sends only if beginSvcLog stored a map on this thread, once: the map is removed. The
        // enable flag is not checked again, so a log begun before disabling is still sent.
        Map<String, Object> logObj = threadLocalLogObj.get();
        if (logObj != null) {
            threadLocalLogObj.remove();
            logObj.put("endTime", System.currentTimeMillis());
            if (success) {
                logObj.put("success", "Y");
            } else {
                logObj.put("success", "N");
            }
            ILogSender _logSender = getLogSender();
            // Any exception from sending, including a NullPointerException when no sender was
            // found, is swallowed so a logging failure never reaches the calling service.
            try {
                _logSender.sendLog(Constants.SVC_LOG_TYPE, logObj);
            } catch (Exception e) {
            }
        }
    }

    public static void setLogSender(ILogSender logSender) {
        LogUtils.logSender = logSender;
    }

    public static ILogSender getLogSender() {
        // The first non-null lookup result is cached; if the repository returns null, the lookup
        // is retried on the next call.
        if (logSender == null) {
            logSender = (ILogSender) BeanRepository.getBean(ILogSender.DEFAULT_LOG_SENDER_BEAN_ID);
        }
        return logSender;
    }

    /**
     * 获取使用的日志框架，目前仅支持logback和log4j，无法识别时默认为logback
     *
     * @return "logback" 或 "log4j"
     */
    public static String getLogBinderStr() {
        String classStr = StaticLoggerBinder.getSingleton().getLoggerFactoryClassStr();
        // The search is case-sensitive and checks "logback" before "log4j", so a string containing
        // both returns "logback". A match found only at index 0 is not counted here.
        if (classStr.indexOf("logback") > 0) {
            return "logback";
        }
        if (classStr.indexOf("log4j") > 0) {
            return "log4j";
        }
        return "logback";
    }


}
