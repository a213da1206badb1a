/*
 * Around advice that times a join point and sends one service log record per call through the
 * configured ILogSender. invokeMethodWithLog runs the target and records begin and end times,
 * keeping the stack trace of any throwable. In finally it builds a map with host, server, the
 * thread's shared attributes, a sequence number, call details and a success flag. The target's
 * result or throwable passes through unchanged, and any Exception from sending is printed and
 * swallowed.
 */
package com.al.crm.log.aop;

import com.al.crm.log.Constants;
import com.al.crm.log.LogThreadLocalAttrHolder;
import com.al.crm.log.sender.ILogSender;
import com.linkage.crm.csb.util.AppServerUtil;
import com.linkage.crm.csb.util.BeanRepository;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通过AOP统一打印BEAN的方法调用参数、调用时间、运行时间
 * 
 * 统计某个bean的某个方法的运行时间的配置方式：
 * <aop:config proxy-target-class="true">
 *	<aop:pointcut id="methodInvokeLogAspectPointCut" expression="execution(public String com.al.crm.log.aop.SampleService.testMethod(String,Integer))" />
 *	<aop:aspect ref="beanMethodInvokeLogAspect">
 *	  <aop:around pointcut-ref="methodInvokeLogAspectPointCut" method="invokeMethodWithLog" />
 *	</aop:aspect>
 *	</aop:config>
 *	
 */

@Aspect
public class BeanMethodInvokeLogAspect {

	protected static Logger	 log = LoggerFactory.getLogger(BeanMethodInvokeLogAspect.class);
	public static final String BEAN_ID="beanMethodInvokeLogAspect";
	
	/**
	 * If this stays null, sendLog throws a NullPointerException, which is caught and printed like
	 * any other send failure.
	 */
	private ILogSender logSender = null;
	private String sysCode = Constants.DEFAULT_SYS_CODE;
	private boolean enableSvcLog = true;
	

	public Object invokeMethodWithLog(ProceedingJoinPoint pjp) throws Throwable {

		// When disabled, the call proceeds with no timing and no record, and it uses no sequence
		// number.
		if( enableSvcLog==false )  {
			return pjp.proceed();
		}
		
		long beginTime = System.currentTimeMillis();
		// Set when the call ends, whether it returns or throws.
		long endTime=-1;
		// Stays null on success; buildLogObj turns null into success "Y".
		String exception = null;
		
		try {
			Object retVal = pjp.proceed();
			endTime = System.currentTimeMillis();
			return retVal;
        } 
		catch (Throwable t) {
			endTime = System.currentTimeMillis();
            // A maxLength of -1 keeps the whole stack trace without truncation.
            exception = getExceptionDetail(t, -1);
            // Rethrows the same throwable so the caller sees the original failure.
            throw t;
        } finally {
        	//记录队列需要的日志
            Map<String, Object> logObj = buildLogObj(pjp, beginTime, endTime, exception);
            try{
            	logSender.sendLog(Constants.SVC_LOG_TYPE, logObj);
            } 
            catch(Exception e){
            	//压制发送日志的异常
            	
            	//一般情况下该bean不应该有异常，还是打印一下
            	
            	e.printStackTrace();
            }
        }
		
	}
	
	
	
	/**
	 * Order matters. Thread attributes are copied after sysCode, host and server, so a same-named
	 * attribute replaces them. logSeq and the call fields are written afterwards and replace any
	 * thread attribute with the same name.
	 */
	private Map<String, Object> buildLogObj(JoinPoint jp, long beginTime, long endTime, String exception){
		Map<String, Object> logObj = new HashMap<String, Object>();
		logObj.put("sysCode", sysCode );
		logObj.put("host", AppServerUtil.getHostName() );
		logObj.put("server",  AppServerUtil.getAppServerInstanceName() );
		
		//使用线程变量的日志记录规律
		if( LogThreadLocalAttrHolder.getAttrNames()!=null ){
			for(String attrName : LogThreadLocalAttrHolder.getAttrNames()){
				logObj.put(attrName, LogThreadLocalAttrHolder.getAttr(attrName));
			}
		}
		
		//本次交互的指令序号，用于确定日志的先后关系（有的时候时间精度不够）
		logObj.put("logSeq", LogThreadLocalAttrHolder.getNexeSeq() );
		
		logObj.put("className", jp.getTarget().getClass().getName() );
		logObj.put("methodName", jp.getSignature().getName() );
		logObj.put("args", jp.getArgs() );
		logObj.put("beginTime", beginTime );
		logObj.put("endTime", endTime);
		// The "exception" key is present only for failed calls.
		if( exception==null ) {
			logObj.put("success", "Y" );
		}
		else {
			logObj.put("success", "N" );	
			logObj.put("exception", exception );	
		}
		
		return logObj;
	}
	
	
	
	
	/**
	 * @param e
	 * @return String 异常的详细信息
	 */
	protected String getExceptionDetail(Throwable e, int maxLength) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		String exDetail = sw.toString();
		if( maxLength>0 && exDetail.length() > maxLength ) {
			exDetail = exDetail.substring(0, maxLength);
		}
		
		return exDetail;
	}
	
	
	/**
	 * Registers this instance in BeanRepository under BEAN_ID.
	 */
	public void holdThis() {
		BeanRepository.putBean(BEAN_ID, this);
	}
	
	
	public void setSysCode(String sysCode) {
		this.sysCode = sysCode;
	}
	public String getSysCode() {
		return sysCode;
	}



	public void setLogSender(ILogSender logSender) {
		this.logSender = logSender;
	}



	public ILogSender getLogSender() {
		return logSender;
	}
	
	/**
	 * Read at the start of every advised call, so a change takes effect on the next call.
	 */
	public void setEnableSvcLog(boolean enableSvcLog) {
		this.enableSvcLog = enableSvcLog;
	}
	
	public boolean isEnableSvcLog() {
		return enableSvcLog;
	}
	
	
}
