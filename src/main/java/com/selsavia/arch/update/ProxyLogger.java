/*
 * Wraps an ILogger so that callers never need a null check. Each method passes its arguments
 * unchanged to the target given at construction, and does nothing when that target is null.
 */
package com.selsavia.arch.update;

/**
 * Forwards to the logger passed in; logs nothing when none was given.
 */
public class ProxyLogger implements ILogger {

	/**
	 * Fixed at construction. A null target turns every call into a no-op.
	 */
	private final ILogger target;

	public ProxyLogger(ILogger target) {
		this.target = target;
	}

	public void debug(Object message) {
		if (target != null) target.debug(message);
	}

	public void debug(Object message, Throwable t) {
		if (target != null) target.debug(message, t);
	}

	public void info(Object message) {
		if (target != null) target.info(message);
	}

	public void info(Object message, Throwable t) {
		if (target != null) target.info(message, t);
	}

	public void warn(Object message) {
		if (target != null) target.warn(message);
	}

	public void warn(Object message, Throwable t) {
		if (target != null) target.warn(message, t);
	}

	public void error(Object message) {
		if (target != null) target.error(message);
	}

	public void error(Object message, Throwable t) {
		if (target != null) target.error(message, t);
	}

	public void fatal(Object message) {
		if (target != null) target.fatal(message);
	}

	public void fatal(Object message, Throwable t) {
		if (target != null) target.fatal(message, t);
	}

	/**
	 * The level is passed through as given. Its range is not checked here.
	 */
	public void log(int messageLevel, Object message, Throwable t) {
		if (target != null) target.log(messageLevel, message, t);
	}

	public void log(int messageLevel, Object message) {
		if (target != null) target.log(messageLevel, message);
	}

	/**
	 * Also skipped without a target, so enabling or disabling a level changes nothing in that
	 * case.
	 */
	public void setLogEnabled(int messageLevel, boolean enable) {
		if (target != null) target.setLogEnabled(messageLevel, enable);
	}
}
