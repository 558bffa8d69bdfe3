package com.selsavia.arch.util.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.logging.Log;

/**
 * This class, wrap the java.util.logging.Logger allowing
 * the abstraction of the Apache Commons Logging Framework to
 * java.util.logging.Logger.
 */

public class NewPosLog implements Log
{
	/** java.util.logging.Logger */
	private Logger logger = null;
	
	/**
	 * FATAL and DEBUG are whatever parseLevel returns, not standard java.util.logging levels, and
	 * isLoggable decides visibility against them. The mapping is: debug→DEBUG, error→SEVERE,
	 * fatal→FATAL, info→INFO, trace→FINEST, warn→WARNING.
	 */
	private static final Level FATAL = PosLogLevelsConfigurator.parseLevel("FATAL");
	private static final Level DEBUG = PosLogLevelsConfigurator.parseLevel("DEBUG");
	
	/**
	 * Default constructor used to initialize a new instance
	 * of this class
	 * @param name the logger's name
	 */
	public NewPosLog(String name)
	{
		this.logger = null;
		this.logger = Logger.getLogger(name);
	}
	
	/**
	 * Logger a message using the java.util.Logging.Logger, with the
	 * caller's class and method (and line number) as source.
	 * @param level
	 * @param message
	 * @param t
	 */
	private void log(Level level, String message, Throwable t)
	{
		// The level is checked first, so the costly stack capture only happens for records that
		// will be logged.
		if(logger.isLoggable(level)) {
		  
		  StackTraceElement[] steArray = (new Throwable()).getStackTrace();
		  StackTraceElement steThisFrame = null;
		  int iLineNumber = -1;

		  String sourceClassName = "unknown";
		  String sourceMethodName = "unknown";
		  if (steArray != null && steArray.length > 2 ){
		    // Frame 0 is this method, frame 1 the public Log method, and frame 2 its caller. This
		    // holds only while log is called directly from those public methods. Any extra wrapper
		    // level shifts the reported source.
		    steThisFrame = steArray[2];
		    iLineNumber = steThisFrame.getLineNumber();
		    sourceClassName = steThisFrame.getClassName();
		    sourceMethodName = steThisFrame.getMethodName();
		    // Non-positive line numbers (unknown or native) are omitted. Otherwise the source
		    // method reads, e.g., "process:42".
		    if (iLineNumber > 0){
		      sourceMethodName = sourceMethodName + ":" + iLineNumber; 
		    }
		  }
		  String className = sourceClassName;
		  String method = sourceMethodName;
		  
		  // logp passes an explicit source, so java.util.logging does not infer the caller itself,
		  // which would otherwise be this class.
		  if(t == null) logger.logp(level, className, method, message);
		  else logger.logp(level, className, method, message, t);
		  
		}
	}
	
	/* (non-Javadoc)
	 * @see org.apache.commons.logging.Log#debug(java.lang.Object)
	 */
	public void debug(Object message) {
		// String.valueOf turns a null message into "null".
		log(DEBUG, String.valueOf(message), null);
	}
	
	/* (non-Javadoc)
	 * @see org.apache.commons.logging.Log#debug(java.lang.Object, java.lang.Throwable)
	 */
	public void debug(Object message, Throwable t) {
		log(DEBUG, String.valueOf(message), t);
	}

	/* (non-Javadoc)
	 * @see org.apache.commons.logging.Log#error(java.lang.Object)
	 */
	public void error(Object message) {
		log(Level.SEVERE, String.valueOf(message), null);
	}
	
	/* (non-Javadoc)
	 * @see org.apache.commons.logging.Log#error(java.lang.Object, java.lang.Throwable)
	 */
	public void error(Object message, Throwable t) {
		log(Level.SEVERE, String.valueOf(message), t);
	}

	/* (non-Javadoc)
	 * @see org.apache.commons.logging.Log#fatal(java.lang.Object)
	 */
	public void fatal(Object message) {
		log(FATAL, String.valueOf(message), null);
	}
	
	/* (non-Javadoc)
	 * @see org.apache.commons.logging.Log#fatal(java.lang.Object, java.lang.Throwable)
	 */
	public void fatal(Object message, Throwable t) {
		log(FATAL, String.valueOf(message), t);
	}
	
	/**
	 * Return the Logger instance wrapped by this class
	 * @return
	 */
	public Logger getLogger()
	{
		return this.logger;
	}

	/* (non-Javadoc)
	 * @see org.apache.commons.logging.Log#info(java.lang.Object)
	 */
	public void info(Object message) {
		log(Level.INFO, String.valueOf(message), null);
	}
	

	/* (non-Javadoc)
	 * @see org.apache.commons.logging.Log#info(java.lang.Object, java.lang.Throwable)
	 */
	public void info(Object message, Throwable t) {
		log(Level.INFO, String.valueOf(message), t);		
	}
	
	/* (non-Javadoc)
	 * @see org.apache.commons.logging.Log#isDebugEnabled()
	 */
	public boolean isDebugEnabled() {
		return logger.isLoggable(DEBUG);
	}
	

	/* (non-Javadoc)
	 * @see org.apache.commons.logging.Log#isErrorEnabled()
	 */
	public boolean isErrorEnabled() {
		return logger.isLoggable(Level.SEVERE);
	}

	/* (non-Javadoc)
	 * @see org.apache.commons.logging.Log#isFatalEnabled()
	 */
	public boolean isFatalEnabled() {
		return logger.isLoggable(FATAL);
	}
	
	/* (non-Javadoc)
	 * @see org.apache.commons.logging.Log#isInfoEnabled()
	 */
	public boolean isInfoEnabled() {
		return logger.isLoggable(Level.INFO);		
	}
	
	/* (non-Javadoc)
	 * @see org.apache.commons.logging.Log#isTraceEnabled()
	 */
	public boolean isTraceEnabled() {
		// Trace and isTraceEnabled both use FINEST, so they stay consistent.
		return logger.isLoggable(Level.FINEST);
	}
	
	/* (non-Javadoc)
	 * @see org.apache.commons.logging.Log#isWarnEnabled()
	 */
	public boolean isWarnEnabled() {
		return logger.isLoggable(Level.WARNING);
	}
	
	/* (non-Javadoc)
	 * @see org.apache.commons.logging.Log#trace(java.lang.Object)
	 */
	public void trace(Object message)
	{
		log(Level.FINEST, String.valueOf(message), null);
	}
	
	/* (non-Javadoc)
	 * @see org.apache.commons.logging.Log#trace(java.lang.Object, java.lang.Throwable)
	 */
	public void trace(Object message, Throwable t)
	{
		log(Level.FINEST, String.valueOf(message), t);
	}
	
	/* (non-Javadoc)
	 * @see org.apache.commons.logging.Log#warn(java.lang.Object)
	 */
	public void warn(Object message)
	{
		log(Level.WARNING, String.valueOf(message), null);
	}
	
	/* (non-Javadoc)
	 * @see org.apache.commons.logging.Log#warn(java.lang.Object, java.lang.Throwable)
	 */
	public void warn(Object message, Throwable t)
	{
		log(Level.WARNING, String.valueOf(message), t);		
	}
}
