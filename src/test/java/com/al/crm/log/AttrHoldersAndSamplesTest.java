/*
 * Checks that the per-thread holders keep values apart between threads, and that the sample store
 * and sender write through their own class loggers. The BusCapture rule swaps standard output for
 * each test, so what the holder's main prints can be compared as text.
 */
package com.al.crm.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.al.crm.log.filter.impl.AppLogFilter;
import com.al.crm.log.sender.impl.LogSendToLogger;
import com.al.crm.log.store.impl.LogStoreSample;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.slf4j.LoggerFactory;

public class AttrHoldersAndSamplesTest {
	@Rule
	public BusCapture out = new BusCapture();

	@Test
	public void attributesAndSequenceArePerThread() throws Exception {
		LogThreadLocalAttrHolder.main(null);
		// Exactly the two lines main prints, "null" and then "1", with nothing else written to
		// standard output before them.
		assertEquals("null\n1\n", out.text());

		// The sequence rises by one per call on the same thread, but the new thread below gets 1
		// on its first call even though this thread has already drawn numbers.
		int first = LogThreadLocalAttrHolder.getNexeSeq();
		assertEquals(first + 1, LogThreadLocalAttrHolder.getNexeSeq());
		LogBusiAttr busiAttr = new LogBusiAttr();
		LogBusiAttrHolder.setLogBusiAttr(busiAttr);
		final Object[] other = new Object[3];
		// The array carries the other thread's results out, and join makes its writes visible here
		// before the asserts.
		Thread thread = new Thread(() -> {
			other[0] = LogThreadLocalAttrHolder.getNexeSeq();
			other[1] = LogThreadLocalAttrHolder.getAttr("aa");
			other[2] = LogBusiAttrHolder.getLogBusiAttr();
		});
		thread.start();
		thread.join();
		assertEquals(1, other[0]);
		assertNull(other[1]);
		assertNull(other[2]);
		// Only the other thread saw null; the value set on this thread is still the same instance.
		assertSame(busiAttr, LogBusiAttrHolder.getLogBusiAttr());
	}

	@Test
	public void samplesWriteToTheirLoggers() throws Exception {
		ListAppender<ILoggingEvent> events = new ListAppender<>();
		events.start();
		for (Class<?> sample : new Class<?>[] { LogStoreSample.class, LogSendToLogger.class }) {
			Logger logger = (Logger) LoggerFactory.getLogger(sample);
			// INFO on each sample's logger lets their info calls reach the list appender whatever
			// level the test configuration gives those loggers.
			logger.setLevel(Level.INFO);
			logger.addAppender(events);
		}
		new LogStoreSample().store("obj-1");
		new LogSendToLogger().sendLog("appLog", "obj-2");
		List<String> messages = new ArrayList<>();
		for (ILoggingEvent event : events.list) {
			messages.add(event.getFormattedMessage());
		}
		// The order follows the calls: the store's message first, then the sender's.
		assertEquals("[In LogStoreSample, Recv obj:obj-1, logType:appLog, logObj:obj-2]", messages.toString());
		assertFalse(new AppLogFilter().passFilter("any", null));
	}
}
