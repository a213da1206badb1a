/*
 * Unchecked exception for a failed log send, so callers need not declare it; each constructor
 * hands its arguments straight to RuntimeException.
 */
package com.al.crm.log;

/**
 * 日志发送失败异常
 */
public class LogSendFailureException extends RuntimeException {
	
	private static final long serialVersionUID = 2602242045225151864L;

	public LogSendFailureException(String message) {
		super(message);
	}

	public LogSendFailureException(Throwable e) {
		super(e);
	}

	public LogSendFailureException(String message, Throwable cause) {
		super(message, cause);
	}

}
