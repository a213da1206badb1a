package com.al.crm.log.filter.impl;

import static org.junit.Assert.assertEquals;

import com.al.crm.log.BusCapture;

import org.junit.Rule;
import org.junit.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The filter as logback-test.xml wires it: allowedRepetitions 2, allowedInterval 1 s, cacheSize 2.
 */
public class DuplicateMessageFilterTest {
	@Rule
	public BusCapture bus = new BusCapture();

	private final Logger log = LoggerFactory.getLogger("bus.dedup");

	private int sent() {
		return bus.messages("logSendService").size();
	}

	@Test
	public void repeatsDeniedInsideIntervalOnly() throws Exception {
		for (int i = 0; i < 4; i++) {
			log.info("repeat");
		}
		assertEquals(2, sent());
		Thread.sleep(1100);
		for (int i = 0; i < 3; i++) {
			log.info("repeat");
		}
		assertEquals(4, sent());
	}

	@Test
	public void leastRecentlyUsedMessageForgotten() {
		// a is used after b, so c pushes out b; then a is denied and b starts again
		String[] msgs = { "a", "b", "a", "c", "a", "b", "b" };
		for (String msg : msgs) {
			log.info(msg);
		}
		assertEquals(6, sent());
	}
}
