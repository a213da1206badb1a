/*
 * Calls LogAttrFilter twice with null request and response, reading the interaction id inside the
 * chain, to check that each request gets a new id. It also checks that the listener's
 * contextDestroyed stops the logback context, which detaches the BUS appender from the logger
 * "bus".
 */
package com.al.crm.log.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.LoggerContext;

import com.al.crm.log.LogThreadLocalAttrHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.slf4j.LoggerFactory;

public class WebPartsTest {

	@Test
	public void eachRequestGetsNewInteractionId() throws Exception {
		final List<Object> seen = new ArrayList<>();
		LogAttrFilter filter = new LogAttrFilter();
		for (int i = 0; i < 2; i++) {
			// Request and response are null, so the filter must not read them; only the chain
			// lambda runs, and it ignores them.
			filter.doFilter(null, null, (request, response) -> seen.add(
					LogThreadLocalAttrHolder.getAttr(LogThreadLocalAttrHolder.INTERACTION_ID_ATTR_NAME)));
		}
		assertEquals(2, seen.size());
		assertNotNull(seen.get(0));
		assertNotEquals(seen.get(0), seen.get(1));
	}

	@Test
	public void destroyedWebAppStopsLogback() {
		LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
		// The appender is running beforehand, so its absence afterwards comes from the listener.
		assertTrue(lc.getLogger("bus").getAppender("BUS").isStarted());
		new UnregisterLogbackJMXConfiguratorListener().contextDestroyed(null);
		// stopping the context detaches its appenders
		assertNull(lc.getLogger("bus").getAppender("BUS"));
	}
}
