/*
 * Lets the update process log through Commons Logging by forwarding every ILogger call to a Log
 * obtained for a given class. Each level method passes its message and throwable unchanged. The
 * two log methods map a numeric level to the matching Log method.
 */
package com.selsavia.arch.util;

import com.selsavia.arch.update.ILogger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * NewPosLogger adaptor class.
 * Used for comunication between update process and NewPos application.
 */
public class NewPosLoggerAdaptor implements ILogger {
	/** external logger */
	private final Log log;
	
	/**
	 * The Log is looked up by class, so output is categorized under that class's name.
	 */
	public NewPosLoggerAdaptor(Class<?> clazz) {
		log = LogFactory.getLog(clazz);
	}
	
	public void debug(Object message) {
		log.debug(message);
	}

	public void debug(Object message, Throwable t) {
		log.debug(message, t);
	}
	
	public void info(Object message) {
		log.info(message);
	}

	public void info(Object message, Throwable t) {
		log.info(message, t);
	}
	
	public void warn(Object message) {
		log.warn(message);
	}

	public void warn(Object message, Throwable t) {
		log.warn(message, t);
	}
	
	public void error(Object message) {
		log.error(message);
	}

	public void error(Object message, Throwable t) {
		log.error(message, t);
	}
	
	public void fatal(Object message) {
		log.fatal(message);
	}

	public void fatal(Object message, Throwable t) {
		log.fatal(message, t);
	}

	public void log(int messageLevel, Object message, Throwable t) {
		// Level numbers map as 0 info, 1 warn, 2 debug, 3 error, 4 fatal; any other number, such
		// as 7 or -1, is logged at info.
		switch (messageLevel) {
			case 2:
				log.debug(message, t);
				break;
			case 0:
				log.info(message, t);
				break;
			case 1:
				log.warn(message, t);
				break;
			case 3:
				log.error(message, t);
				break;
			case 4:
				log.fatal(message, t);
				break;
			default:
				log.info(message, t);
		}
	}

	public void log(int messageLevel, Object message) {
		// Same level mapping as the overload with a throwable, with info as the fallback for
		// unknown numbers.
		switch (messageLevel) {
			case 2:
				log.debug(message);
				break;
			case 0:
				log.info(message);
				break;
			case 1:
				log.warn(message);
				break;
			case 3:
				log.error(message);
				break;
			case 4:
				log.fatal(message);
				break;
			default:
				log.info(message);
		}
	}

	/**
	 * Simple log class will log every level
	 */
	public void setLogEnabled(int messageLevel, boolean enable) {
		
	}
}
