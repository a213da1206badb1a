/*
 * Starts each catcher on a real temporary file with a DefaultLogSender and checks the appSvrLog
 * lines it sends to logSendService. One scenario runs for all three file tailers. It checks that
 * only text written after start is read and only ERROR lines are sent. A line waits for its break,
 * and a file rewritten shorter is read from its start. stop ends tailing, and clearing running
 * ends the tail loop. Other tests cover a second catcher on a locked file, batches of 100 from the
 * tail -F catcher, and the polling catcher keeping trace lines with their record.
 */
package com.al.crm.log.appserverlog;

import static com.al.crm.log.BusCapture.assertHas;
import static com.al.crm.log.BusCapture.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.al.crm.log.BusCapture;
import com.al.crm.log.sender.impl.DefaultLogSender;
import com.al.crm.log.tail.AbstractFileTailer;
import com.al.crm.log.tail.AppLogHandler;
import com.al.crm.log.tail.DefaultFileTailer;
import com.al.crm.log.tail.DefaultFileTailer1;
import com.al.crm.log.tail.DefaultFileTailer2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The catchers on real files, as a user wires them with a DefaultLogSender.
 */
public class AppServerLogCatchersTest {
	@Rule
	public BusCapture bus = new BusCapture();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void write(File file, String text, boolean append) throws IOException {
		FileWriter out = new FileWriter(file, append);
		out.write(text);
		out.close();
	}

	private AppServerLogCatcher start(AbstractFileTailer tailer, File file) throws Exception {
		// The handler gets its sender and the ERROR pattern before it is added to the tailer, and
		// the tailer is set on the catcher before start.
		AppLogHandler handler = new AppLogHandler();
		handler.setLogSender(new DefaultLogSender());
		handler.setPassedRegx("ERROR");
		tailer.addFileDataHandler(handler);
		AppServerLogCatcher catcher = new AppServerLogCatcher();
		catcher.setLogFile(file.getPath());
		catcher.setFileTailer(tailer);
		catcher.start();
		// the tailer takes the file's length as its start
		Thread.sleep(500);
		return catcher;
	}

	private void tailsNewLinesUntilStopped(AbstractFileTailer tailer) throws Exception {
		File file = tmp.newFile();
		write(file, "ERROR written before start\n", false);
		AppServerLogCatcher catcher = start(tailer, file);

		// The three lines arrive as one message holding both ERROR lines, each followed by an
		// escaped line break, with the INFO line dropped.
		write(file, "ERROR one\nINFO two\nERROR three\n", true);
		assertTrue(bus.await("ERROR three"));
		List<String> msgs = bus.messages("logSendService");
		assertEquals(msgs.toString(), 1, msgs.size());
		assertHas(msgs.get(0), "logType=appSvrLog", "message=ERROR one\\nERROR three\\n");
		assertFalse(bus.text().contains("before start"));

		// a line is handled once its line break is written; multi-byte text is decoded whole
		String wide = new String(new char[100]).replace('\0', '\u5bbd');
		// The pause outlasts a 2 s poll, so the unfinished line is read alone first and must not
		// be sent until its break arrives.
		write(file, "ERROR half ", true);
		Thread.sleep(2500);
		// Each of the 100 wide characters takes three bytes in UTF-8, so a read that split one
		// would not match the expected text.
		write(file, wide + " line\n", true);
		assertTrue(bus.await("ERROR half " + wide + " line\\n"));

		// the rotated file is shorter in bytes than what was read, though longer in chars
		String filler = new String(new char[250]).replace('\0', 'x');
		// Worked numbers: before this write the file holds 375 bytes but only 175 chars, and the
		// new content is 272 bytes, or 288 after the next append. A tailer comparing bytes sees it
		// shrink and rereads from zero, while one counting chars would not.
		write(file, "ERROR rotated 1\nINFO " + filler + "\n", false);
		write(file, "ERROR rotated 2\n", true);
		assertTrue(bus.await("rotated 2"));
		assertTrue(bus.text().contains("rotated 1"));

		catcher.stop();
		write(file, "ERROR after stop\n", true);
		Thread.sleep(3000);
		// The 3 s wait outlasts a poll, so a tailer still running after stop would have sent the
		// line.
		assertFalse(bus.text().contains("after stop"));

		// cleared running ends the tailer though restart is still set
		tailer.setRestart(true);
		tailer.setRunning(true);
		// tail runs the loop directly on a new thread, outside the catcher, with both flags set.
		Thread thread = new Thread(tailer::tail);
		thread.start();
		Thread.sleep(500);
		tailer.setRunning(false);
		thread.join(5000);
		// The join timeout keeps a loop that ignores running from hanging the test, and the alive
		// check then fails it.
		assertFalse(thread.isAlive());
	}

	@Test
	public void defaultFileTailer() throws Exception {
		tailsNewLinesUntilStopped(new DefaultFileTailer());
	}

	@Test
	public void defaultFileTailer1() throws Exception {
		tailsNewLinesUntilStopped(new DefaultFileTailer1(null));
	}

	@Test
	public void defaultFileTailer2() throws Exception {
		tailsNewLinesUntilStopped(new DefaultFileTailer2());
	}

	@Test
	public void secondCatcherOnLockedFileDoesNotStart() throws Exception {
		File file = tmp.newFile();
		AppServerLogCatcher first = start(new DefaultFileTailer2(), file);
		// The second catcher is never stopped; only one message may arrive, so it must not read
		// the file as well.
		start(new DefaultFileTailer2(), file);
		write(file, "ERROR once\n", true);
		Thread.sleep(3000);
		assertEquals(1, bus.messages("logSendService").size());
		first.stop();
	}

	@Test
	public void tailCatcherSendsBatchesOf100() throws Exception {
		File file = tmp.newFile();
		AppServerLogCatcher1 catcher = new AppServerLogCatcher1();
		catcher.setLogFile(file.getPath());
		catcher.setRestart(false);
		catcher.start();
		Thread.sleep(1000);
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < 150; i++) {
			lines.append("line ").append(i).append('\n');
		}
		write(file, lines.toString(), true);
		assertTrue(bus.await("line 99"));
		// 150 lines are 100 plus 50: the first 100 go as one message while the last 50 wait.
		assertEquals(1, bus.messages("logSendService").size());
		// the rest goes when tail's output ends
		new ProcessBuilder("pkill", "-f", "tail -F " + file.getPath()).start().waitFor();
		assertTrue(bus.await("line 149"));
		List<String> msgs = bus.messages("logSendService");
		assertHas(msgs.get(0), "logType=appSvrLog", "message=[line 0, line 1, ", "line 99]");
		assertHas(msgs.get(1), "message=[line 100, ");
	}

	@Test
	public void pollingCatcherKeepsTraceWithItsRecord() throws Exception {
		File file = tmp.newFile();
		AppServerLogCatcher2 catcher = new AppServerLogCatcher2();
		catcher.setLogFile(file.getPath());
		catcher.setLogSender(new DefaultLogSender());
		catcher.setPassedRegx("ERROR");
		catcher.start();
		Thread.sleep(500);
		// The trace line after INFO belongs to the skipped record and must be dropped with it, not
		// attached to the ERROR record before.
		write(file, "ERROR failed\n\tat a.B.c(B.java:1)\nINFO skipped\n\tat x.Y.z(Y.java:3)\nERROR last\n", true);
		assertTrue(bus.await("ERROR last"));

		List<String> msgs = bus.messages("logSendService");
		assertEquals(1, msgs.size());
		assertHas(msgs.get(0), "message=ERROR failed\\n\tat a.B.c(B.java:1)\\nERROR last\\n");
		assertFalse(msgs.get(0).contains("x.Y.z"));
		// timeStamp must be within a minute of the current clock.
		assertTrue(Math.abs(number(msgs.get(0), "timeStamp") - System.currentTimeMillis()) < 60000);

		// a truncated file is read again from its start
		write(file, "ERROR truncated\n", false);
		assertTrue(bus.await("ERROR truncated"));

		catcher.stop();
		// Waits up to 3 s, in 30 steps of 100 ms, for the catcher's thread to end after stop.
		for (int i = 0; i < 30 && catcherThreadAlive(); i++) {
			Thread.sleep(100);
		}
		assertFalse(catcherThreadAlive());
	}

	/**
	 * A thread counts as the catcher's when any live stack has a frame whose class name starts
	 * with AppServerLogCatcher2, which also covers its nested classes.
	 */
	private static boolean catcherThreadAlive() {
		for (StackTraceElement[] trace : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : trace) {
				if (frame.getClassName().startsWith(AppServerLogCatcher2.class.getName())) {
					return true;
				}
			}
		}
		return false;
	}
}
