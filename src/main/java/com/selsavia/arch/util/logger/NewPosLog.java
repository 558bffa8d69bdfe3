/*
 * Implements the commons-logging Log interface on a java.util.logging Logger. Every level method
 * turns its message into text with String.valueOf, so a null message becomes "null", and passes it
 * with a level to the private log method. log drops records the logger would not accept, finds the
 * calling class and method from the current stack trace and hands them to logp. Trace, info, warn
 * and error map to FINEST, INFO, WARNING and SEVERE, while fatal and debug use levels resolved
 * once through PosLogLevelsConfigurator.
 */
package com.selsavia.arch.util.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.logging.Log;

/**
 * Commons logging {@link Log} implementation on top of java.util.logging.
 * 
 */
public class NewPosLog implements Log {

	/**
	 * Logger.getLogger returns the same shared logger for the same name, so instances built with
	 * one name share one logger and its settings.
	 */
	private Logger logger = null;
    /**
     * Resolved during class initialization; if parseLevel falls through to Level.parse with a name
     * it does not know, the IllegalArgumentException makes loading of this class fail.
     */
    private static final Level FATAL = PosLogLevelsConfigurator
            .parseLevel(decode(toChars(""))); 
    private static final Level DEBUG  = PosLogLevelsConfigurator
            .parseLevel(decode(toChars(""))); 

    /**
     * Used for both the class and the method name when no caller frame is found.
     */
    private static String fallbackName = decode(toChars(""));


    /**
     * Creates a log backed by the java.util.logging logger of the given name.
     * 
     * @param aName
     */
    public NewPosLog(final String aName) {
        logger = Logger.getLogger(aName);
    }
    
    private void log(final Level theLevel, final String theMessage,final Throwable theThrowable) {
        if (logger.isLoggable(theLevel)) {
            // Frame 0 is log, frame 1 the public level method that called it and frame 2 that
            // method's caller, so log must be called only directly from the level methods or the
            // wrong frame is reported.
            final StackTraceElement[] stackTraceElements = new Throwable()
                .getStackTrace();

            String className = fallbackName;
            String methodName = fallbackName;
            if ((stackTraceElements != null) && (stackTraceElements.length > 2)) {
                final StackTraceElement caller = stackTraceElements[2];
                final int lineNumber = caller.getLineNumber();
                className = caller.getClassName();
                methodName = caller.getMethodName();
                if (lineNumber > 0) {
                    methodName += "" + lineNumber;
                }
            }

            if (theThrowable == null) {
                logger.logp(theLevel, className, methodName, theMessage);
                // With LogFormatter.flag set, a message without a throwable falls through and is
                // logged a second time with a null throwable.
                if (!LogFormatter.flag) {
                    return;
                }
            }
            logger.logp(theLevel, className, methodName, theMessage,
                    theThrowable);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void debug(final Object theMessage) {
        log(DEBUG, String.valueOf(theMessage), null);
    }

    /**
     * {@inheritDoc}
     */
    public void debug(final Object theMessage, final Throwable theThrowable) {
        log(DEBUG, String.valueOf(theMessage), theThrowable);
    }

    /**
     * {@inheritDoc}
     */
    public void error(final Object theMessage) {
        log(Level.SEVERE, String.valueOf(theMessage), null);
    }

    /**
     * {@inheritDoc}
     */
    public void error(final Object theMessage, final Throwable theThrowable) {
        log(Level.SEVERE, String.valueOf(theMessage), theThrowable);
    }

    /**
     * {@inheritDoc}
     */
    public void fatal(final Object theMessage) {
        log(FATAL, String.valueOf(theMessage), null);
    }

    /**
     * {@inheritDoc}
     */
    public void fatal(final Object theMessage, final Throwable theThrowable) {
        log(FATAL, String.valueOf(theMessage), theThrowable);
    }

    /**
     * @return the underlying java.util.logging logger
     */
    public Logger getLogger() {
        return logger;
    }

    /**
     * {@inheritDoc}
     */
    public void info(final Object theMessage) {
        log(Level.INFO, String.valueOf(theMessage), null);
    }

    /**
     * {@inheritDoc}
     */
    public void info(final Object theMessage, final Throwable theThrowable) {
        log(Level.INFO, String.valueOf(theMessage), theThrowable);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isDebugEnabled() {
        // Uses the same DEBUG level as debug, so the check and the logging agree.
        return logger.isLoggable(DEBUG);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isErrorEnabled() {
        return logger.isLoggable(Level.SEVERE);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isFatalEnabled() {
        return logger.isLoggable(FATAL);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isInfoEnabled() {
        return logger.isLoggable(Level.INFO);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isTraceEnabled() {
        return logger.isLoggable(Level.FINEST);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isWarnEnabled() {
        return logger.isLoggable(Level.WARNING);
    }

    /**
     * {@inheritDoc}
     */
    public void trace(final Object theMessage) {
        log(Level.FINEST, String.valueOf(theMessage), null);
    }

    /**
     * {@inheritDoc}
     */
    public void trace(final Object theMessage, final Throwable theThrowable) {
        log(Level.FINEST, String.valueOf(theMessage), theThrowable);
    }

    /**
     * {@inheritDoc}
     */
    public void warn(final Object aMessage) {
        log(Level.WARNING, String.valueOf(aMessage), null);
    }
    
    /**
     * {@inheritDoc}
     */
    public void warn(final Object aMessage, final Throwable aThrowable) {
        log(Level.WARNING, String.valueOf(aMessage), aThrowable);
    }
    
    
    
    // Single characters are additionally XORed with the last key.
    private static char[] toChars(final String text) {
        char[] buf = text.toCharArray();
        if (buf.length == 1) {
            buf[0] = (char) (buf[0] ^ 0x55);
        }
        return buf;
    }


    // XOR-decodes the characters with a repeating five-key pattern.
    private static String decode(final char[] cyphertext) {
        // The array passed in is changed in place and its decoded text interned, so equal results
        // share one String instance.
        char[] decodedBuffer = cyphertext;
        int len = decodedBuffer.length;
        for (int i = 0; i < len; i++) {

            char c = decodedBuffer[i];
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ 0x30);
                    break;
                case 1:
                    c = (char) (c ^ 0x7D);
                    break;
                case 2:
                    c = (char) (c ^ 0x39);
                    break;
                case 3:
                    c = (char) (c ^ 0x5B);
                    break;
                default:
                    c = (char) (c ^ 0x55);
                    break;
            }

            decodedBuffer[i] = c;

        }
        return new String(decodedBuffer).intern();
    }

}
