/*
 * Loads aspect-test.xml fresh for each test and reads the lines sent to logSendService. It checks
 * that an advised call sends one svcLog with success Y. A method that throws is checked to give N
 * with the stack trace and an end time. It also checks that turning off the aspect registered in
 * BeanRepository stops sending, and that the post-processor's first line for sampleService comes
 * before its second.
 */
package com.al.crm.log.aop;

import static com.al.crm.log.BusCapture.assertHas;
import static com.al.crm.log.BusCapture.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.al.crm.log.BusCapture;
import com.linkage.crm.csb.util.BeanRepository;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The aspect and the post-processor in a Spring context wired as the aspect's javadoc shows.
 */
public class BeanMethodInvokeLogAspectTest {
	@Rule
	public BusCapture bus = new BusCapture();

	private ClassPathXmlApplicationContext ctx;

	/**
	 * getBean finds this class by type, so aspect-test.xml has to declare it as a bean for the
	 * failing call to be advised.
	 */
	public static class FailingService {
		public String fail(String why) {
			throw new IllegalStateException(why);
		}
	}

	@Before
	public void load() {
		// JUnit rules wrap @Before, so the lines the post-processor prints while the context loads
		// land in the captured output.
		ctx = new ClassPathXmlApplicationContext("aspect-test.xml");
	}

	@After
	public void close() {
		ctx.close();
	}

	@Test
	public void callSendsOneSvcLog() {
		assertEquals("a5", ctx.getBean(SampleService.class).testMethod("a", 5));

		List<String> msgs = bus.messages("logSendService");
		assertEquals(1, msgs.size());
		assertHas(msgs.get(0), "logType=svcLog", "className=com.al.crm.log.aop.SampleService",
				"methodName=testMethod", "args=[a, 5]", "success=Y");
	}

	@Test
	public void failedCallSendsTraceAndEndTime() {
		long before = System.currentTimeMillis();
		try {
			// The exception reaches the caller unchanged, with its message intact, after passing
			// through the aspect.
			ctx.getBean(FailingService.class).fail("boom");
			fail();
		} catch (IllegalStateException e) {
			assertEquals("boom", e.getMessage());
		}

		List<String> msgs = bus.messages("logSendService");
		assertEquals(1, msgs.size());
		// The "\\n" in the literal matches the backslash and n the bus line holds where a real
		// line break was, since line breaks are escaped before printing; the tab stays as it is.
		assertHas(msgs.get(0), "success=N", "exception=java.lang.IllegalStateException: boom\\n\tat ");
		// endTime is read as a number and must not be earlier than the clock reading taken before
		// the call.
		assertTrue(number(msgs.get(0), "endTime") >= before);
	}

	@Test
	public void registeredAspectTurnedOffSendsNothing() {
		((BeanMethodInvokeLogAspect) BeanRepository.getBean(BeanMethodInvokeLogAspect.BEAN_ID)).setEnableSvcLog(false);
		assertEquals("a5", ctx.getBean(SampleService.class).testMethod("a", 5));
		assertTrue(bus.messages("logSendService").isEmpty());
	}

	@Test
	public void postProcessorPrintsBeginBeforeDone() {
		String out = bus.text();
		int begin = out.indexOf("对象sampleService开始实例化");
		// Both printed lines must be present, the first before the second; indexOf returns -1 for
		// a missing second line, which fails the comparison.
		assertTrue(out, begin >= 0 && begin < out.indexOf("对象sampleService实例化完成"));
	}
}
