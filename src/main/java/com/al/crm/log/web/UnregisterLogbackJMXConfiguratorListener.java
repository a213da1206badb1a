/*
 * When the web application is destroyed, stops the Logback LoggerContext; startup does nothing.
 */
package com.al.crm.log.web;

import ch.qos.logback.classic.LoggerContext;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.LoggerFactory;

/**
 * 在Web应用销毁时停止Logback的LoggerContext
 *
 */

public class UnregisterLogbackJMXConfiguratorListener implements ServletContextListener {

    public void contextDestroyed(ServletContextEvent sce) {
        // The cast requires SLF4J to be bound to Logback; any other binding throws
        // ClassCastException.
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        lc.stop();
    }

    public void contextInitialized(ServletContextEvent sce) {

    }
}
