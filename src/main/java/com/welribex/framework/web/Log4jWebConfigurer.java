package com.welribex.framework.web;

import java.io.FileNotFoundException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContext;

import org.springframework.util.Assert;
import org.springframework.util.Log4jConfigurer;
import org.springframework.util.ResourceUtils;
import org.springframework.util.StringUtils;
import org.springframework.util.SystemPropertyUtils;
import org.springframework.web.util.WebUtils;

/**
 * 日志配置类
 * <h2>在web工程中，配置Ｌｏｇ4ｊ需要做以下几件事</h2>
 * 
 * <p>
 * 1. 在web.xml中配置com.welribex.framework.web.listener.Log4jConfigListener.
 * 
 * <pre>
 * 	&lt;listener&gt;
 *   &lt;listener-class&gt;com.welribex.framework.web.listener.Log4jConfigListener&lt;/listener-class&gt;
 *  &lt;/listener&gt;
 * </pre>
 * 
 * </p>
 * 
 * 2. 在tomcat服务器下的Catalina/Localhost目录里的XML文件来配置env-entry,配置指向环境里的log4j配置文件位置。
 * 
 * <p>
 * <pre>
 *   &lt;Context path="/" docBase="/path/to/webapp" debug="5" reloadable="true" crossContext="true"&gt;
 *   ...
 * 	&lt;Environment name="logger/level" value="debug" type="java.lang.String" override="false"&gt;&lt;/Environment&gt;
 * 	&lt;Environment name="logfile/path" value="/tmp/applogs/app" type="java.lang.String" override="false"&gt;&lt;/Environment&gt;
 * 
 * 	&lt;ResourceLink name="logfile/path" global="logfile/path" type="java.lang.String"&gt;&lt;/ResourceLink&gt;
 * 	&lt;ResourceLink name="logger/level" global="logger/level" type="java.lang.String"&gt;&lt;/ResourceLink&gt;
 *   ...
 * 	...
 *  &lt;/Context&gt;
 * </pre>
 * <h2>在Spring的框架里使用Log4j来记录日志</h2>
 * <p>
 * 在项目classpath中新建一个log4jconf.properties的文件作为项目里的Log4j配置文件。
 * 日志路径的JNDI名称可在web.xml里通过以下Servlet Context参数指定（默认为java:comp/env/logfile/path）：
 * <pre>
 * Servlet Context参数
 * log4j.logfile.path.jndi java:comp/env/logfile/path
 * </pre>
 * </p>
 */
public class Log4jWebConfigurer {
	/**
	 * Names of the servlet context parameters read below. Each one falls back to its matching
	 * DEFAULT_ constant when it is absent.
	 */
	public static final String CONFIG_LOCATION_PARAM = "log4jConfigLocation";
	public static final String REFRESH_INTERVAL_PARAM = "log4jRefreshInterval";
	public static final String LOG4J_LOGFILE_PATH_JNDI_PARAM = "log4j.logfile.path.jndi";
	public static final String WEB_APP_LOG_KEY_PARAM = "webAppLogKey";
	public static final String DEFAULT_WEB_LOG_ROOT_KEY = "webapp.log";
	public static final String DEFAULT_LOG4J_LOGFILE_PATH_JNDI = "java:comp/env/logfile/path";
	/**
	 * Looked up through JNDI when logging starts. A blank value becomes DEFAULT_LOGGER_LEVEL.
	 */
	public static final String LOGGER_LEVEL_JNDI = "java:comp/env/logger/level";
	public static final String DEFAULT_LOGGER_LEVEL = "info";
	public static final String LOGGER_LEVEL_KEY = "logger.level";
	public static final String DEFAULT_CONFIG_LOCATION = "classpath:log4jconf.properties";

	/**
	 * Private constructor to prevent instantiation.
	 */
	private Log4jWebConfigurer() {
	}
	/**
	 * 初始化LOG4J
	 * @param servletContext
	 */
	public static void initLogging(ServletContext servletContext) {
		String jndiname = obtainJndiName(servletContext);
		if (jndiname != null) {
			// The system properties are set before log4j reads its configuration, so placeholders
			// such as ${webapp.log} or ${logger.level} in that file resolve to this application's
			// values.
			setWebAppLogSystemProperty(servletContext);
			String location = obtainConfigLocation(servletContext);
			if (location != null) {
				try {
					// Perform actual log4j initialization; else rely on log4j's default configuration.
					if (!ResourceUtils.isUrl(location)) {
						// Resolve system property placeholders before resolving real path.
						location = SystemPropertyUtils.resolvePlaceholders(location);
						// Only plain paths reach this point, because "classpath:" and URL
						// locations count as URLs and go to log4j unchanged. A path such as
						// "/WEB-INF/log4j.properties" becomes its file-system location inside the
						// deployed webapp.
						location = WebUtils.getRealPath(servletContext, location);
					}
					servletContext.log("Initializing log4j from [" + location + "]");
					// An absent or non-numeric interval yields 0. Any value not above 0 loads the
					// file once and does not watch it for changes.
					long refreshInterval = obtainRefreshInterval(servletContext);
					if (refreshInterval > 0) {
						// The interval is in milliseconds, so 60000 rechecks the file every
						// minute.
						Log4jConfigurer.initLogging(location, refreshInterval);
					}
					else {
						Log4jConfigurer.initLogging(location);
					}
				}
				catch (FileNotFoundException ex) {
					// Rethrown unchecked, so a missing configuration file propagates out of the
					// listener instead of passing silently.
					throw new IllegalArgumentException("Invalid 'log4jConfigLocation' parameter: " + ex.getMessage());
				}
			}
		} else {
			servletContext.log("please config log4j.logfile.path.jndi in contextParam");
		}
	}
	/**
	 * Shut down log4j, properly releasing all file locks
	 * and removing the web app log system property.
	 * To be called on application shutdown.
	 * @see #removeWebAppLogSystemProperty
	 * @see Log4jConfigurer#shutdownLogging()
	 */
	public static void shutdownLogging(ServletContext servletContext) {
		// Logged through the servlet context because log4j is about to shut down.
		servletContext.log("Shutting down log4j");
		try {
			Log4jConfigurer.shutdownLogging();
		}
		finally {
			// In finally so the system property is removed even when the log4j shutdown throws.
			removeWebAppLogSystemProperty(servletContext);
		}
	}
	/**
	 * Set a system property to the application's log file path.
	 * The system property will be named according to the
	 * "webAppLogKey" context-param in the web.xml, or "webapp.log" if
	 * not specified. If this system property is already set to a different
	 * value, an exception will be thrown (to be caught by the caller).
	 * Also sets the "logger.level" system property.
	 * @param servletContext the servlet context of the web application
	 * @throws IllegalStateException if the system property is already set
	 * to a different value, or if no log file path is found in JNDI.
	 * @see #DEFAULT_WEB_LOG_ROOT_KEY
	 */
	public static void setWebAppLogSystemProperty(ServletContext servletContext) throws IllegalStateException {
		Assert.notNull(servletContext, "ServletContext must not be null");
		String key = obtainWebAppLogKey(servletContext);
		// System properties are shared by every webapp in the JVM. Two applications using the same
		// key must point at the same path. If both use "webapp.log" with /tmp/a and /tmp/b, the
		// second one fails here.
		String oldValue = System.getProperty(key);
		String logfilePath = obtainLogfilePath(servletContext);
		if (logfilePath == null) {
			throw new IllegalStateException("Log file path not found in JNDI: " + obtainJndiName(servletContext));
		}
		// pathEquals compares cleaned paths, so "/tmp/./app" and "/tmp/app" count as equal.
		if (oldValue != null && !StringUtils.pathEquals(oldValue, logfilePath)) {
			throw new IllegalStateException(
					"Web app root system property already set to different value: '" + key +
							"' = [" + oldValue + "] instead of [" + logfilePath + "] - " +
							"Choose unique values for the 'webAppLogKey' context-param in your web.xml files!");
		}
		System.setProperty(key, logfilePath);
		// logger.level is set for the whole JVM without the clash check used for the log path key.
		System.setProperty(LOGGER_LEVEL_KEY,obtainLoggerLevel(servletContext));
		servletContext.log("Set web app log system property: '" + key + "' = [" + logfilePath + "]");
	}
	/**
	 * 取得LOGGER LEVEL
	 * @param servletContext
	 * @return loggerLevel
	 */
	protected static String obtainLoggerLevel(ServletContext servletContext) {
		try {
			InitialContext ctx = new InitialContext();
			// A lookup failure is logged and yields the default level.
			String loggerLevel = (String) ctx.lookup(LOGGER_LEVEL_JNDI);
			if (!StringUtils.hasText(loggerLevel)) {
				loggerLevel = DEFAULT_LOGGER_LEVEL;
			}
			return loggerLevel;
		}
		catch (NamingException ex) {
			ex.printStackTrace();
			servletContext.log("not found jndi:" + LOGGER_LEVEL_JNDI, ex);
		}
		return DEFAULT_LOGGER_LEVEL;
	}
	/**
	 * 取得Log文件路径
	 * @param servletContext
	 * @return logfilePath
	 */
	protected static String obtainLogfilePath(ServletContext servletContext) {
		try {
			InitialContext ctx = new InitialContext();
			// The JNDI name comes from the log4j.logfile.path.jndi context param or its default. A
			// failed lookup returns null.
			return (String) ctx.lookup(obtainJndiName(servletContext));
		}
		catch (NamingException ex) {
			ex.printStackTrace();
			servletContext.log("not found jndi:" + LOG4J_LOGFILE_PATH_JNDI_PARAM, ex);
		}
		return null;
	}
	/**
	 * 取得JNDI名称
	 * @param servletContext
	 * @return jndiName
	 */
	protected static String obtainJndiName(ServletContext servletContext) {
		String jndiName = servletContext.getInitParameter(LOG4J_LOGFILE_PATH_JNDI_PARAM);
		 return (jndiName != null)?jndiName:DEFAULT_LOG4J_LOGFILE_PATH_JNDI;
	}
	/**
	 * Return the log4j configuration location String
	 * from the servlet context.
	 * @param servletContext the servlet context
	 * @return the log4j configuration location String
	 */
	protected static String obtainConfigLocation(ServletContext servletContext) {
		String location = servletContext.getInitParameter(CONFIG_LOCATION_PARAM);
		return (location != null ? location : DEFAULT_CONFIG_LOCATION);
	}
	/**
	 * Return the log4j refresh interval from the servlet context.
	 * @param servletContext the servlet context
	 * @return the refresh interval, or 0 if not specified
	 */
	protected static long obtainRefreshInterval(ServletContext servletContext) {
		String intervalString = servletContext.getInitParameter(REFRESH_INTERVAL_PARAM);
		if (intervalString != null) {
			try {
				// Parsed as a long. Values such as "abc" or "1.5" fall back to 0 below.
				return Long.parseLong(intervalString);
			}
			catch (NumberFormatException ex) {
				return 0;
			}
		}
		else {
			return 0;
		}
	}
	/**
	 * Return the context-param for the application's log root key,
	 * or "webapp.log" if not specified.
	 * @see #WEB_APP_LOG_KEY_PARAM
	 * @see #DEFAULT_WEB_LOG_ROOT_KEY
	 */
	protected static String obtainWebAppLogKey(ServletContext servletContext) {
		String key = servletContext.getInitParameter(WEB_APP_LOG_KEY_PARAM);
		return (key != null ? key : DEFAULT_WEB_LOG_ROOT_KEY);
	}
	/**
	 * Remove the system property that points to the application's log file path.
	 * The system property is named according to the
	 * "webAppLogKey" context-param in the web.xml file, or "webapp.log"
	 * if not specified.
	 * @param servletContext the servlet context of the web application
	 */
	public static void removeWebAppLogSystemProperty(ServletContext servletContext) {
		Assert.notNull(servletContext, "ServletContext must not be null");
		String key = obtainWebAppLogKey(servletContext);
		// Only the log path property is removed here, and logger.level stays set.
		System.getProperties().remove(key);
	}
}
