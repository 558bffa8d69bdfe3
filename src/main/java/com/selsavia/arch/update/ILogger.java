package com.selsavia.arch.update;

/**
 * Logger used by the update process, so it can log both inside NewPos and in the stand-alone starter.
 * Levels: 0 info, 1 warn, 2 debug, 3 error, 4 fatal.
 */
public interface ILogger {

	void debug(Object message);

	void debug(Object message, Throwable t);

	void info(Object message);

	void info(Object message, Throwable t);

	void warn(Object message);

	void warn(Object message, Throwable t);

	void error(Object message);

	void error(Object message, Throwable t);

	void fatal(Object message);

	void fatal(Object message, Throwable t);

	void log(int messageLevel, Object message, Throwable t);

	void log(int messageLevel, Object message);

	void setLogEnabled(int messageLevel, boolean enable);
}
