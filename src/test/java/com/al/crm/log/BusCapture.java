package com.al.crm.log;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.rules.ExternalResource;

/**
 * Captures standard output, where the bus stand-in prints each message it is handed as one line.
 */
public class BusCapture extends ExternalResource {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream old;

	@Override
	protected void before() throws Exception {
		old = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
	}

	@Override
	protected void after() {
		System.setOut(old);
	}

	public String text() {
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** The messages handed to service so far. */
	public List<String> messages(String service) {
		List<String> found = new ArrayList<>();
		for (String line : text().split("\n")) {
			if (line.startsWith("[bus] " + service + " ")) {
				found.add(line);
			}
		}
		return found;
	}

	/** Waits up to 10 s until the output holds part. */
	public boolean await(String part) throws InterruptedException {
		for (int i = 0; i < 100 && !text().contains(part); i++) {
			Thread.sleep(100);
		}
		return text().contains(part);
	}

	public static void assertHas(String msg, String... parts) {
		for (String part : parts) {
			assertTrue(msg, msg.contains(part));
		}
	}

	public static long number(String msg, String key) {
		Matcher m = Pattern.compile(key + "=(-?\\d+)").matcher(msg);
		assertTrue(msg, m.find());
		return Long.parseLong(m.group(1));
	}
}
