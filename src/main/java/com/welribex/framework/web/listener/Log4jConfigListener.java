/*
 * Ties log4j to the web application's lifecycle: context start runs
 * Log4jWebConfigurer.initLogging, and context shutdown runs shutdownLogging, which also removes
 * the log-path system property.
 */
package com.welribex.framework.web.listener;

import com.welribex.framework.web.Log4jWebConfigurer;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class Log4jConfigListener implements ServletContextListener {
	public void contextDestroyed(ServletContextEvent sce) {
		Log4jWebConfigurer.shutdownLogging(sce.getServletContext());
	}

	public void contextInitialized(ServletContextEvent sce) {
		Log4jWebConfigurer.initLogging(sce.getServletContext());
	}


}
