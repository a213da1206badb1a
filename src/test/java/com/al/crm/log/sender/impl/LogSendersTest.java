/*
 * Drives the senders. sendLog wraps type and object under a fixed head, and sendLog2DB sends a
 * main and a clob message sharing one LOG_ID. sendLog2DB refuses null or non-map objects. holdThis
 * makes a sender the one the appender and LogUtils find. The enabled settings of DefaultLogSender1
 * and of an anonymous AbstractLogSender decide which types get through.
 */
package com.al.crm.log.sender.impl;

import static com.al.crm.log.BusCapture.assertHas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.al.crm.log.BusCapture;
import com.al.crm.log.appender.UniLogLogbackAppender;
import com.al.crm.log.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;

public class LogSendersTest {
	@Rule
	public BusCapture bus = new BusCapture();

	private final DefaultLogSender sender = new DefaultLogSender();

	/**
	 * A mutable map, because sendLog2DB writes LOG_ID into the main map and the test reads it back
	 * afterwards.
	 */
	private static Map<String, Object> map(String key, Object value) {
		Map<String, Object> map = new HashMap<>();
		map.put(key, value);
		return map;
	}

	@Test
	public void sendLogWrapsTypeAndObject() throws Exception {
		sender.sendLog("appLog", map("k", "v"));
		List<String> msgs = bus.messages("logSendService");
		assertEquals(1, msgs.size());
		assertHas(msgs.get(0), "head={SRC_SYS_ID=LOG_SENDER}", "logType=appLog", "logObj={k=v}");
	}

	@Test
	public void sendLog2DBSharesOneLogId() throws Exception {
		Map<String, Object> main = map("A", 1);
		Map<String, Object> clob = map("C", 2);
		sender.sendLog2DB("ORDER", main, clob);
		List<String> msgs = bus.messages("logSendService2DB");
		assertEquals(2, msgs.size());
		// "logType=ORDER," ends with a comma so it cannot match the clob message's ORDER_CLOB.
		assertHas(msgs.get(0), "logType=ORDER,", "IP=", "LOG_ID=" + main.get("LOG_ID"));
		assertHas(msgs.get(1), "logType=ORDER_CLOB", "LOG_ID=" + main.get("LOG_ID"));
		// Only the main message carries the IP field.
		assertFalse(msgs.get(1).contains("IP="));

		// A LOG_ID already in the map is kept. A null clob sends only the main message, so this is
		// the third line and the next call gives the fourth.
		sender.sendLog2DB("ORDER", map("LOG_ID", "mine"), null);
		assertHas(bus.messages("logSendService2DB").get(2), "LOG_ID=mine");

		// sendLog2DB1 sends the object as the body unchanged.
		sender.sendLog2DB1("ORDER", "as is");
		assertHas(bus.messages("logSendService2DB").get(3), "body=as is");
	}

	@Test(expected = IllegalArgumentException.class)
	public void sendLog2DBRefusesNoObjects() throws Exception {
		sender.sendLog2DB("ORDER", null, null);
	}

	@Test(expected = IllegalArgumentException.class)
	public void sendLog2DBRefusesNonMap() throws Exception {
		sender.sendLog2DB("ORDER", map("A", 1), "clob");
	}

	@Test
	public void heldSenderFoundByAppenderAndLogUtils() {
		// After holdThis, a new appender and LogUtils both return this very instance.
		sender.holdThis();
		assertSame(sender, new UniLogLogbackAppender<Object>().getLogSender());
		assertSame(sender, LogUtils.getLogSender());
	}

	@Test
	public void sender1SendsTypesMappedTrue() throws Exception {
		DefaultLogSender1 sender1 = new DefaultLogSender1();
		// With no map set, any type is sent. Once the map is set, only types mapped to TRUE go: of
		// the four calls here, two are sent.
		sender1.sendLog("svcLog", "any type");
		Map<String, Boolean> enabled = new HashMap<>();
		enabled.put("appLog", Boolean.TRUE);
		enabled.put("svcLog", Boolean.FALSE);
		sender1.setLogSendEnabledMap(enabled);
		sender1.sendLog("appLog", "on");
		sender1.sendLog("svcLog", "off");
		sender1.sendLog("dbReqLog", "unmapped");
		List<String> msgs = bus.messages("logSendService");
		assertEquals(2, msgs.size());
		assertHas(msgs.get(0), "logObj=any type");
		assertHas(msgs.get(1), "logObj=on");
	}

	@Test
	public void abstractSenderPassesListedTypesOnly() throws Exception {
		final List<String> sent = new ArrayList<>();
		AbstractLogSender listed = new AbstractLogSender() {
			protected void doSendLog(String logType, Object logObj) {
				sent.add(logType);
			}

			public void sendLog2DB(String logType, Object logObj, Object logClobObj) {
			}
		};
		// Before any list is set, nothing passes. Of the four calls, only the two listed types are
		// recorded.
		listed.sendLog("appLog", "x");
		listed.setLogSendEnableds("appLog,svcLog");
		listed.sendLog("appLog", "x");
		listed.sendLog("svcLog", "x");
		listed.sendLog("dbReqLog", "x");
		assertEquals("[appLog, svcLog]", sent.toString());
	}
}
