/*
 * Logs through the logger "bus", where logback-test.xml attaches the appender. Each test reads the
 * single appLog line sent to logSendService. For a plain message it checks the fields taken from
 * the thread's interaction id, the call site and the event. For a BaseException it checks the
 * error id and a message joined with <br/>.
 */
package com.al.crm.log.appender;

import static com.al.crm.log.BusCapture.assertHas;
import static org.junit.Assert.assertEquals;

import com.al.common.exception.BaseException;
import com.al.crm.log.BusCapture;
import com.al.crm.log.LogThreadLocalAttrHolder;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The appender as logback-test.xml wires it on the logger "bus".
 */
public class UniLogLogbackAppenderTest {
	@Rule
	public BusCapture bus = new BusCapture();

	private final Logger log = LoggerFactory.getLogger("bus");

	@Test
	public void loggingCallBecomesOneAppLog() {
		LogThreadLocalAttrHolder.putAttr(LogThreadLocalAttrHolder.INTERACTION_ID_ATTR_NAME, "IA-1");
		// The expected line number comes from a Throwable made one line above the log call, so
		// these two lines must stay next to each other.
		int line = new Throwable().getStackTrace()[0].getLineNumber() + 1;
		log.info("hello {}", "bus");

		List<String> msgs = bus.messages("logSendService");
		assertEquals(1, msgs.size());
		assertHas(msgs.get(0), "logType=appLog", "interactionId=IA-1", "className=" + getClass().getName(),
				"methodName=loggingCallBecomesOneAppLog", "lineNumber=" + line, "level=INFO", "message=hello bus",
				"loggerName=bus");
	}

	@Test
	public void baseExceptionGivesErrorIdAndTrace() {
		log.error("failed", new BaseException("E-42", "boom"));

		List<String> msgs = bus.messages("logSendService");
		assertEquals(1, msgs.size());
		// The message is expected as text, then the exception class and its message joined by a
		// colon with no space, then its first frame, which lies in this test class.
		assertHas(msgs.get(0), "errorId=E-42", "level=ERROR",
				"message=failed<br/>com.al.common.exception.BaseException:boom<br/>at " + getClass().getName());
	}
}
