package com.selsavia.arch.update;

/**
 * Used to indicate that an error has been detected while
 * parsing update package / descriptor.
 */
public final class PackageFormatException extends Exception {

	/**
	 * 
	 * @param msg Detailed message
	 */
	public PackageFormatException(String msg) {
		super(msg);
	}
	
	/**
	 * 
	 * @param msg Detailed message
	 * @param e Cause
	 */
	public PackageFormatException(String msg, Throwable e) {
		super(msg, e);
	}

}
