/*
 * Resets logback and loads example/logback.xml, empties target/example-app-server.log, and starts
 * the Spring context from example/applicationContext.xml. It then sets an interaction id on the
 * main thread and makes three calls through the SampleService bean. Next it makes ordinary log
 * calls, including a warning repeated four times and an error carrying a BaseException with an
 * error id. Finally it appends an ERROR line with a stack frame to the server log file and waits
 * longer than one poll before closing the context.
 */
package com.al.crm.log.example;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;

import com.al.common.exception.BaseException;
import com.al.crm.log.LogThreadLocalAttrHolder;
import com.al.crm.log.aop.SampleService;

import java.io.File;
import java.io.FileWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * An application using the library, wired by example/logback.xml and example/applicationContext.xml.
 * Run from the project folder: mvn -q test-compile exec:java
 */
public class LogExample {
	private static final Logger log = LoggerFactory.getLogger(LogExample.class);

	public static void main(String[] args) throws Exception {
		LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
		// reset drops whatever configuration logback set up for itself on first use, so only
		// example/logback.xml applies.
		loggerContext.reset();
		JoranConfigurator configurator = new JoranConfigurator();
		configurator.setContext(loggerContext);
		configurator.doConfigure("example/logback.xml");

		// the application server's log file, empty at start
		File appServerLog = new File("target/example-app-server.log");
		appServerLog.getParentFile().mkdirs();
		// Opening without append and closing at once truncates the file to zero length, so lines
		// from an earlier run are not read again.
		new FileWriter(appServerLog).close();

		FileSystemXmlApplicationContext context = new FileSystemXmlApplicationContext("example/applicationContext.xml");
		// The interaction id goes into this thread's attributes before the service calls and log
		// calls that follow on the same thread.
		LogThreadLocalAttrHolder.putAttr(LogThreadLocalAttrHolder.INTERACTION_ID_ATTR_NAME, "example-1");

		SampleService service = context.getBean(SampleService.class);
		for (int i = 1; i <= 3; i++) {
			service.testMethod("call", i);
		}

		log.info("order {} accepted", "O-1");
		for (int i = 0; i < 4; i++) {
			log.warn("stock low");
		}
		log.error("order failed", new BaseException("E-1001", "no stock"));

		FileWriter out = new FileWriter(appServerLog, true);
		out.write("ERROR order service down\n\tat com.example.OrderService.submit(OrderService.java:42)\n");
		out.close();
		// the tailer polls the file every 2 s
		Thread.sleep(3000);
		context.close();
	}
}
