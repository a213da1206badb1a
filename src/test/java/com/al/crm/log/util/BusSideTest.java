/*
 * Runs the receiving-side parts on messages built by hand. DefaultLogSendFilter writes a
 * sendEnabled head value that depends on whether the body map's logType is in the configured list.
 * ThreadLocalAtrrSetter copies the interaction id and the listed head attributes into the current
 * thread's attributes.
 */
package com.al.crm.log.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.al.crm.log.LogThreadLocalAttrHolder;
import com.al.crm.log.filter.impl.DefaultLogSendFilter;
import com.linkage.crm.csb.core.message.DefaultMessage;
import com.linkage.crm.csb.core.message.IMessage;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * What the bus side runs on the messages it receives.
 */
public class BusSideTest {

	private static IMessage message(Object body) {
		IMessage msg = new DefaultMessage();
		msg.setMsgBody(body);
		return msg;
	}

	@Test
	public void sendFlagByLogType() {
		DefaultLogSendFilter filter = new DefaultLogSendFilter();
		filter.setLogSendEnableds("appLog,svcLog");
		// The flag is the string "true" or "false", not a Boolean.
		assertEquals("true", filter.isSendEnabled(message(Collections.singletonMap("logType", "svcLog"))).getMsgHead().get("sendEnabled"));
		assertEquals("false", filter.isSendEnabled(message(Collections.singletonMap("logType", "dbReqLog"))).getMsgHead().get("sendEnabled"));
		// A map without logType counts as not listed, so the flag is "false".
		assertEquals("false", filter.isSendEnabled(message(Collections.emptyMap())).getMsgHead().get("sendEnabled"));
		// A body that is not a map leaves the head without the key at all.
		assertFalse(filter.isSendEnabled(message("not a map")).getMsgHead().containsKey("sendEnabled"));
	}

	@Test
	public void headAttributesCopiedToThread() {
		IMessage msg = message(null);
		msg.getMsgHead().put(LogThreadLocalAttrHolder.INTERACTION_ID_ATTR_NAME, "I-1");
		msg.getMsgHead().put("staffId", "S-9");
		// staffId is copied because it is listed; the interaction id is copied without being
		// listed.
		new ThreadLocalAtrrSetter(Arrays.asList("staffId")).setAttr(msg);
		assertEquals("I-1", LogThreadLocalAttrHolder.getAttr(LogThreadLocalAttrHolder.INTERACTION_ID_ATTR_NAME));
		assertEquals("S-9", LogThreadLocalAttrHolder.getAttr("staffId"));
	}
}
