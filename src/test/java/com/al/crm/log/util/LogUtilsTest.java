/*
 * Checks that a service log begun and committed through LogUtils goes out as one svcLog through
 * the held DefaultLogSender. It also checks that disableSvcLog stops sending until enableSvcLog,
 * and that the reported binder is logback.
 */
package com.al.crm.log.util;

import static com.al.crm.log.BusCapture.assertHas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.al.crm.log.BusCapture;
import com.al.crm.log.sender.impl.DefaultLogSender;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;

public class LogUtilsTest {
	@Rule
	public BusCapture bus = new BusCapture();

	@Test
	public void beginThenCommitSendsOneSvcLog() {
		// LogUtils sends through the held sender, so it must be held before the service log
		// begins.
		new DefaultLogSender().holdThis();
		LogUtils.beginSvcLog("CRM", "T-1", "Cls", "m", new Object[] { "p" });
		LogUtils.commitSvcLog(false);
		List<String> msgs = bus.messages("logSendService");
		assertEquals(1, msgs.size());
		assertHas(msgs.get(0), "logType=svcLog", "transId=T-1", "className=Cls", "args=[p]", "success=N", "endTime=");

		LogUtils.disableSvcLog();
		LogUtils.beginSvcLog("CRM", "T-2", "Cls", "m", null);
		LogUtils.commitSvcLog(true);
		// The switch is set through static calls, so it is turned back on before the assertion,
		// which could otherwise fail and leave it off for later tests.
		LogUtils.enableSvcLog();
		assertTrue(!bus.text().contains("T-2"));
	}

	@Test
	public void binderIsLogback() {
		assertEquals("logback", LogUtils.getLogBinderStr());
	}
}
