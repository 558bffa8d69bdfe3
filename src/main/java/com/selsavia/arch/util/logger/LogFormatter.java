package com.selsavia.arch.util.logger;

import com.selsavia.arch.loader.PathFinder;
import com.selsavia.arch.util.script.ReportFormatter;
import com.selsavia.arch.util.types.StringHelper;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

/**
 * Used to generate a log file in a configured format.
 */
public class LogFormatter extends Formatter {




	/** System property that names the logger configuration file. */
	private static final String LOGGER_ATTRIBUTE = "java.util.logging.config.file";

	/** Specifies from witch properties file the log config must be read. */
	private static final String LOGGER_CONFIGURATION_FILE_NAME = "pos-log.properties";

	/** Used to format the date to be written in the log files. */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss:SSS");

	public static boolean flag = false; // default value

	/**
	 * Produces "date;LEVEL(threadId);message;[class.method] Thread: name". Any stack trace follows
	 * on a new line, and each record ends with the separator from ReportFormatter.
	 */
	public String format(LogRecord logRecord) {
		StringBuffer buff = new StringBuffer(150);

		synchronized (DATE_FORMAT) {
			buff.append(DATE_FORMAT.format(new Date(logRecord.getMillis())));
		}
		buff.append(';');
		buff.append(logRecord.getLevel().getName());
		buff.append('(');
		buff.append(logRecord.getThreadID());
		buff.append(')');
		buff.append(';');
		// The raw message is used, so parameters in the record are not substituted.
		buff.append(logRecord.getMessage());		
	    buff.append(";[");
	    buff.append(logRecord.getSourceClassName());
	    buff.append(".");
	    buff.append(logRecord.getSourceMethodName());
	    buff.append("] Thread: ");
	    // The name belongs to the thread calling format, while the id above comes from the record.
	    // The two can refer to different threads.
	    buff.append(Thread.currentThread().getName());
		if (logRecord.getThrown() != null) {
			
			buff.append('\n');
			buff.append(getFormattedException(logRecord));
		}
		buff.append(ReportFormatter.getCRLF());
		return buff.toString();
	}

	private String getFormattedException(LogRecord pRecord) {
		return StringHelper.getStackTrace(pRecord.getThrown());
	}

	/**
	 * Register the properties file of the java logger system. The param
	 * <i>pDirectory</i> unless be null must end with the file separator,
	 * since the "pos-log.properties" file name is appended to it. When null,
	 * the resource location is used.
	 * 
	 * @param pDirectory
	 *            A path that indicates where the file is located. Can be null.
	 */
	public static void setLoggerPropertiesFile(String pDirectory) {
		if (pDirectory != null) {
			// Plain concatenation: pDirectory must already end with a separator, or the file name
			// is glued onto the last directory.
			String localString = new StringBuffer().append(pDirectory).append(
					LOGGER_CONFIGURATION_FILE_NAME).toString();
			bindToLogManager(localString);
		} else {
			String localString = new StringBuffer().append(
					PathFinder.getResourceLocation()).append(
					LOGGER_CONFIGURATION_FILE_NAME).toString();
			bindToLogManager(localString);
		}
	}

	private static void bindToLogManager(String pFullFileName) {
		try {
			// The property is set before reading, so it names the file even when loading fails.
			System.setProperty(LOGGER_ATTRIBUTE, pFullFileName);
			FileInputStream inputStream = new FileInputStream(pFullFileName);
			try {
				BufferedInputStream buffStream = new BufferedInputStream(inputStream);
				// readConfiguration resets the LogManager and replaces its whole configuration.
				// Failures are only reported on stderr and never reach the caller.
				LogManager.getLogManager().readConfiguration(buffStream);
			} finally {
				inputStream.close();
			}
		} catch (Throwable e) {
			System.err.println(new StringBuffer().append("Log manager configuration at '")
							.append(pFullFileName).append("' could not be loaded !")
							.toString());
			e.printStackTrace(System.err);
		}
	}
}
