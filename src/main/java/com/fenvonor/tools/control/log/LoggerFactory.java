/*
 * Hands out one shared Logger per name: a Log4JLogger when log4j classes load, a BasicLogger
 * otherwise. It also sets their levels from properties files and, optionally, from system
 * properties. Class initialization probes for log4j, loads level settings, then creates its own
 * jx.util.log logger and reports the configuration through it; a true jx.log4j.disabled system
 * property skips all of that. Configuration calls getInstance too, so a level set there stays on
 * the instance that later callers get.
 */
package com.fenvonor.tools.control.log;

import com.fenvonor.tools.net.Java15ProxySelectorFix;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public abstract class LoggerFactory {

	/**
	 * Read by getInstance when it creates a logger, so the probe must run before any logger is
	 * made.
	 */
	private static boolean log4jAvailable = false;
	private static Logger logger = null;
	private static final Map<String, Logger> instances = new HashMap<String, Logger>();
	/* level management */
	private static final String[] levelNames = { "DEFAULT", "DEBUG", "INFO", "WARN", "ERROR", "FATAL", "OFF" };

	/**
	 * System property naming the level configuration; its value is tried as a classpath resource
	 * name, then as a file path, then as a URL.
	 */
	public static final String PROP_LOGGERLEVEL_CONFIG = "loggerlevel.configuration";

	static {
		if (!Boolean.getBoolean("jx.log4j.disabled")) {
			initLog4jAvailable();
			try {
				// A failure here is only printed, so the jx.util.log logger is still created with
				// whatever levels were set before the error.
				initLoggerLevelConfig();
			} catch (Exception e) {
				System.err.println("FAILED to initialize logging framework:" + e);
				e.printStackTrace();
			}
			try {
				/* initialize logger */
				logger = getInstance("jx.util.log");
				dumpConfig();
			} catch (Exception e) {
				System.err.println("dumpConfig failed:" + e);
				e.printStackTrace();
			}
		}
	}

	private static void initLog4jAvailable() {
		try {
			log4jAvailable = false;
			// forName also runs the class's static initializer, hence the initializer and linkage
			// errors caught below; a missing class leaves log4j unavailable without any message.
			Class.forName("org.apache.log4j.Category");
			log4jAvailable = true;
		} catch (ClassNotFoundException e) {
		} catch (Exception e) {
			System.err.println("Failed to initialize log4j:" + e);
			e.printStackTrace();
		} catch (ExceptionInInitializerError e) {
			System.err.println("Failed to initialize log4j:" + e);
			e.printStackTrace();
		} catch (LinkageError e) {
			System.err.println("Failed to initialize log4j:" + e);
			e.printStackTrace();
		}
	}

	private static void initLoggerLevelConfig() throws IOException {
		/* configure loggerLevel */
		String resourceName = getProperty(PROP_LOGGERLEVEL_CONFIG, "loggerlevel.properties");
		// Every matching classpath resource is loaded in turn, so a logger named in several ends
		// with the last one's level; the file and URL fallbacks run only when none was found.
		Enumeration resources = LoggerFactory.class.getClassLoader().getResources(resourceName);
		boolean configured = false;
		while (resources.hasMoreElements()) {
			URL url = (URL) resources.nextElement();
			InputStream in = Java15ProxySelectorFix.openStream(url);
			try {
				configure(in);
				configured = true;
			} finally {
				in.close();
			}
		}
		if (!configured) {
			File file = new File(resourceName);
			if (file.exists() && file.isFile()) {
				InputStream in = new FileInputStream(file);
				try {
					configure(in);
					configured = true;
				} finally {
					in.close();
				}
			}

		}
		if (!configured) {
			try {
				// A string that is not a URL throws MalformedURLException, which is an
				// IOException, and is ignored like a failed read.
				URL url = new URL(resourceName);
				InputStream in = Java15ProxySelectorFix.openStream(url);
				try {
					configure(in);
					configured = true;
				} finally {
					in.close();
				}
			} catch (IOException e) {
			}
		}

		// Runs last, so levels from system properties override file levels for the same logger.
		configureLevelFromSystemProperties();
	}

	/*
	 * reads all system properties and configures loggerLevel settings
	 */
	private static void configureLevelFromSystemProperties() {
		if (!Boolean.getBoolean("LOGPROP")) {
			return;
		}
		configureLevel(System.getProperties());
	}

	private static String getProperty(String key, String defaultValue) {
		try {
			return System.getProperty(key, defaultValue);
		} catch (SecurityException e) {
			return defaultValue;
		}
	}

	private static void configure(InputStream ins) throws IOException {
		BufferedInputStream in = new BufferedInputStream(ins);
		Properties properties = new Properties();
		properties.load(in);
		/* configure loggerLevels in order of their key */
		configureLevel(properties);
	}

	private static void configureLevel(Properties properties) {
		List list = new ArrayList(properties.keySet());
		// Sorting fixes the order in which loggers are set, independent of the Properties hash
		// order.
		Collections.sort(list);
		ListIterator iterator = list.listIterator();
		while (iterator.hasNext()) {
			String key = null;
			try {
				key = (String) iterator.next();
				if (!key.toLowerCase().endsWith(".level") || key.endsWith("os.patch.level")) {
					// not a loggerlevel config property
					continue;
				}
				String logLevel = properties.getProperty(key, null);
				if (logLevel == null) {
					throw new Exception("failed to read property value for key=" + key);
				}
				// Cuts the six characters of .level, so key jx.util.log.level with value debug
				// sets jx.util.log to Logger.DEBUG. An unknown value throws in getLevel; the catch
				// prints it and the loop goes on, leaving that logger unchanged.
				String instanceName = key.substring(0, key.length() - 6);
				Logger instance = getInstance(instanceName);
				instance.setLevel(getLevel(logLevel));
			} catch (Exception e) {
				System.err.println("error configuring logger " + key + ": " + e);
				e.printStackTrace();
			}
		}
	}

	/* level values are the indices into levelNames */
	private static int getLevel(String levelName) {
		if (levelName == null || levelName.trim().length() == 0) {
			// Matching ignores case and surrounding spaces, so " warn " gives WARN.
			return Logger.DEFAULT;
		}
		levelName = levelName.trim().toUpperCase();
		if ("DEFAULT".equals(levelName)) {
			return Logger.DEFAULT;
		} else if ("DEBUG".equals(levelName)) {
			return Logger.DEBUG;
		} else if ("INFO".equals(levelName)) {
			return Logger.INFO;
		} else if ("WARN".equals(levelName)) {
			return Logger.WARN;
		} else if ("ERROR".equals(levelName)) {
			return Logger.ERROR;
		} else if ("FATAL".equals(levelName)) {
			return Logger.FATAL;
		} else if ("OFF".equals(levelName)) {
			return Logger.OFF;
		} else {
			throw new IllegalArgumentException("Unknown logging level:" + levelName);
		}
	}

	private static String getLevelName(int level) {
		if (level < levelNames.length) {
			return levelNames[level];
		}
		return "UnknownLevelName(" + level + ")";
	}

	private static boolean isLog4JAvailable() {
		return log4jAvailable;
	}

	private static void dumpConfig() {
		// Needs logger to be set, which the static block does just before calling this.
		if (logger.infoIsEnabled()) {
			StringBuilder sb = new StringBuilder(1024);
			sb.append("LoggerFactory\n");
			/* dump loggerLevels */
			sb.append("\n\tconfigured Logger instances:");
			List<String> list = new ArrayList<String>(instances.keySet());
			Collections.sort(list);
			ListIterator<String> iterator = list.listIterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				Logger myLogger = getInstance(key);
				if (key.length() == 0) {
					key = "<Root>";
				}
				sb.append("\n\t\t").append(key).append("=").append(getLevelName(myLogger.getLevel()));
			}
			sb.append("\n\tisLog4jAvailable:").append(isLog4JAvailable()).append("\n");
			logger.info(sb);
		}
	}

	public static Set<String> getRegisteredLoggerNames() {
		Set<String> set;
		synchronized (instances) {
			set = new HashSet<String>();
			// Adds each name and every prefix that ends before a dot, so a.b.c yields a.b.c, a.b
			// and a. The set is built fresh under the lock, so later registrations don't change
			// it.
			for (String loggerName : instances.keySet()) {
				do {
					set.add(loggerName);
					int ix = loggerName.lastIndexOf('.');
					if (ix == -1) {
						loggerName = null;
					} else {
						loggerName = loggerName.substring(0, ix);
					}
				} while (loggerName != null);

			}

		}
		return set;
	}

	public static Logger getInstance(String name) {
		Logger resultLogger = null;
		synchronized (instances) {
			resultLogger = instances.get(name);
			// The logger type is fixed at creation from the log4j flag at that moment; later calls
			// for the same name return the same object.
			if (resultLogger == null) {
				if (log4jAvailable) {
					resultLogger = new Log4JLogger(name);
				} else {
					resultLogger = new BasicLogger(name);
				}
				instances.put(name, resultLogger);
			}
		}
		return resultLogger;
	}

}
