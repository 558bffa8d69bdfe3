/*
 * Formats java.util.logging records as one line of timestamp, level, thread id, message and source
 * class and method, ending in the platform line separator. When a record carries a throwable, its
 * stack trace follows on tab-indented lines.
 */
package com.selsavia.utils.security;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class SecurityLogFormatter extends Formatter {

	public SecurityLogFormatter() {
		super();
	}

	/**
	 * 
	 * @see Formatter#format(java.util.logging.LogRecord)
	 */
	public String format(LogRecord record) {

		/*
		 * LOG SCHEME
		 * 
		 * [DATE];[LEVEL]([THREAD_NUMBER]):[MESSAGE] [[CLASS_NAME].[METHOD_NAME]]
		 */
		StringBuffer formattedLog = new StringBuffer();
		// A new format is made for each record, and the pattern puts the milliseconds after a
		// colon rather than a dot.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		formattedLog.append(format.format(new Date(record.getMillis())));
		// This produces lines like ";INFO(1):Starting
		// [com.selsavia.utils.security.SecurityConverter.<init>]" after the timestamp.
		formattedLog.append(new StringBuffer(";").append(record.getLevel().getName()).append("(")
				.append(record.getThreadID()).append(")").toString());

		// getMessage returns the raw message, so placeholders such as {0} are not filled in from
		// the record's parameters.
		formattedLog.append(new StringBuffer(":").append(record.getMessage()).toString());
		formattedLog.append(new StringBuffer(" [").append(record.getSourceClassName()).toString());
		formattedLog.append(new StringBuffer(".").append(record.getSourceMethodName()).append("]").toString());

		if (record.getThrown() != null) {
			formattedLog.append(getFormattedException(record));
		}

		return new StringBuffer(formattedLog.toString()).append(System
				.getProperty("line.separator")).toString();
	}

	/**
	 * Starts with a newline and a tab, drops every '\r' and adds a tab after each '\n', so each
	 * stack line is indented. For example, the trace "A\r\nB\r\n" becomes "\n\tA\n\tB\n\t". The
	 * final tab sits before the line separator that format appends.
	 */
	private String getFormattedException(LogRecord record) {
		StringBuffer formattedException = new StringBuffer();
		formattedException.append("\n\t");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(bos);

		record.getThrown().printStackTrace(pw);
		pw.flush();

		char[] stack = bos.toString().toCharArray();

		for (int i = 0; i < stack.length; i++) {
			if (stack[i] != '\r') {
				formattedException.append((char) stack[i]);
			}

			if (stack[i] == '\n') {
				formattedException.append("\t");
			}
		}

		return formattedException.toString();
	}
}
