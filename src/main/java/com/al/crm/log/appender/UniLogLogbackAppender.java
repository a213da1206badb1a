/*
 * Logback appender that turns each logging event into a map and hands it to an ILogSender under
 * the application log type. buildLogObj gathers the system code, host IPs, server name, the
 * thread's shared attributes, a per-thread sequence number and the caller location. It also builds
 * a message that joins the formatted text to the exception class, its message and its stack frames
 * with HTML line breaks. The sender is found lazily: a set one first, then the bean under the
 * default id, then a new DefaultLogSender. Send failures are swallowed and printed at most once
 * per configured interval.
 */
package com.al.crm.log.appender;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.StackTraceElementProxy;
import ch.qos.logback.classic.spi.ThrowableProxy;
import ch.qos.logback.core.AppenderBase;

import com.al.common.exception.BaseException;
import com.al.crm.log.Constants;
import com.al.crm.log.LogThreadLocalAttrHolder;
import com.al.crm.log.sender.ILogSender;
import com.al.crm.log.sender.impl.DefaultLogSender;
import com.linkage.crm.csb.util.AppServerUtil;
import com.linkage.crm.csb.util.BeanRepository;
import com.linkage.crm.csb.util.CommonAttrs;

import java.util.HashMap;
import java.util.Map;

/**
 * 统一日志的代理类 
 * 
 * 记录应用日志的Appender类
 */
public class UniLogLogbackAppender<E> extends AppenderBase<E>{
	/**
	 * Null until it is set or until the first getSysCode call resolves and caches it.
	 */
	private String sysCode=null;
	
	private ILogSender logSender=null;
	
	/**
	 * Time in milliseconds of the last printed send failure; starting at 0 means the first failure
	 * is printed.
	 */
	private long lastPrintExTime = 0;
	/**
	 * Interval in seconds, multiplied by 1000 in append; 20 means 20000 ms.
	 */
	private int timeStepOfPrintExWhenError = 20;
	
	/**
	 * Looked up once on first use and then reused for every event.
	 */
	private String thisHostIP = null;
	
	@Override
		protected void append(E event) {
			// The cast assumes a logback-classic event whatever E is declared as.
			ILoggingEvent logEvent = (ILoggingEvent)event;

			// The map is built before the try, so only failures while sending are suppressed here.
			Map<String, Object> logObj = buildLogObj(logEvent);
			try{
				getLogSender().sendLog(Constants.APP_LOG_TYPE, logObj);
			} 
			catch(Exception e){
				//一般情况下该bean不应该有异常，还是打印一下
				
				//日志发送异常采用采样值进行打印
				if( System.currentTimeMillis()-lastPrintExTime>timeStepOfPrintExWhenError*1000 ){
					e.printStackTrace();
					lastPrintExTime = System.currentTimeMillis();
				}
					
			}
		}
	
	
	private Map<String, Object> buildLogObj(ILoggingEvent event){
		Map<String, Object> logObj = new HashMap<String, Object>();
		logObj.put("sysCode", getSysCode() );
		if( thisHostIP==null )
			thisHostIP = AppServerUtil.getHostIPs();
		logObj.put("host", thisHostIP );
		logObj.put("server",  AppServerUtil.getAppServerInstanceName() );
		
		//使用线程变量的日志记录规律
		if( LogThreadLocalAttrHolder.getAttrNames()!=null ){
			for(String attrName : LogThreadLocalAttrHolder.getAttrNames()){
				logObj.put(attrName, LogThreadLocalAttrHolder.getAttr(attrName));
			}
		}
		
		//当前线程的于Userinteraction中记录的指令序号，用于描述日志发生的先后顺序
		logObj.put("logSeq", LogThreadLocalAttrHolder.getNexeSeq() );
		
		logObj.put("threadName", event.getThreadName()  );
		logObj.put("loggerName", event.getLoggerName()  );
	    logObj.put("level", event.getLevel().toString()  );
	    logObj.put("timeStamp", event.getTimeStamp()  );
	    // Caller data element 0 is the frame that issued the log call; it supplies class, method
	    // and line.
	    logObj.put("className", event.getCallerData()[0].getClassName()  );
	    logObj.put("methodName", event.getCallerData()[0].getMethodName()  );
	    logObj.put("lineNumber", event.getCallerData()[0].getLineNumber()  );
	    
	    StringBuffer msgBuf = new StringBuffer(128);
	    msgBuf.append(event.getFormattedMessage() );
		if( event.getThrowableProxy() != null ) {
			
			// Only a ThrowableProxy exposes the Throwable itself; other proxy types contribute no
			// errorId.
			if( event.getThrowableProxy() instanceof ThrowableProxy ) {
				Throwable throwable = ((ThrowableProxy)event.getThrowableProxy()).getThrowable();
				
				if( throwable instanceof BaseException ) {
					logObj.put("errorId", ((BaseException)throwable).getId() );
				}
			}
			
			
			// The result has the shape "text<br/>ExceptionClass:message<br/>at frame..."; only the
			// top throwable's frames are added, not its causes.
			msgBuf.append(Constants.HTML_SEP_LINE);
			
			msgBuf.append(event.getThrowableProxy().getClassName());
			msgBuf.append(":");
			msgBuf.append(event.getThrowableProxy().getMessage() );
			
			for( StackTraceElementProxy track : event.getThrowableProxy().getStackTraceElementProxyArray() ){
				msgBuf.append(Constants.HTML_SEP_LINE);
				msgBuf.append( track.getSTEAsString() );
			}
		}
	    logObj.put("message", msgBuf.toString()  );

		return logObj;
	}
		
	
	
	
	public void setSysCode(String sysCode) {
		this.sysCode = sysCode;
	}
	/**
	 * Resolution order is an explicit value, then the "DEFAULT_SYS_ID" common attribute, then
	 * "CRM". The result is cached in the field, so later changes to the common attribute are not
	 * seen.
	 */
	public String getSysCode() {
		if( sysCode==null ){
			sysCode = (String)CommonAttrs.getAttrValue("DEFAULT_SYS_ID");
		}
		if( sysCode==null ){
			sysCode = Constants.DEFAULT_SYS_CODE;
		}
		return sysCode;
	}
	
	/**
	 * While no sender is held, each call queries BeanRepository again before falling back to a new
	 * default sender.
	 */
	public ILogSender getLogSender() {
		if( logSender!=null ){
			return logSender;
		}
		
		logSender = (ILogSender)BeanRepository.getBean(ILogSender.DEFAULT_LOG_SENDER_BEAN_ID);
		if( logSender==null ){
			getOneNewLogSender();
		}
		
		return logSender;
	}
	
	
	
	/**
	 * Rechecks the field while holding the instance lock before creating a DefaultLogSender.
	 */
	private synchronized void getOneNewLogSender(){
		if( logSender!=null ){
			return;
		}
		
		logSender = new DefaultLogSender();
	}
	
	
	
	public void setLogSender(ILogSender logSender) {
		this.logSender = logSender;
	}


	/**
	 * @return timeStepOfPrintExWhenError
	 */
	public int getTimeStepOfPrintExWhenError() {
		return timeStepOfPrintExWhenError;
	}


	/**
	 * @param timeStepOfPrintExWhenError 要设置的 timeStepOfPrintExWhenError
	 */
	public void setTimeStepOfPrintExWhenError(int timeStepOfPrintExWhenError) {
		this.timeStepOfPrintExWhenError = timeStepOfPrintExWhenError;
	}


	
}
