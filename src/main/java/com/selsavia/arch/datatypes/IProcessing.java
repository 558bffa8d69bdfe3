/*
 * Holds the constants for requests that run synchronously or asynchronously: single-letter type
 * codes, string status codes, a default interval and try count, and integer job states.
 */
package com.selsavia.arch.datatypes;

/**
 * This interface keeps the constants values for async requests
 */
public interface IProcessing {

	public static final String TYPE_SYNCHRONOUS = "S";
	public static final String TYPE_ASYNCHRONOUS = "A";
	public static final String STATUS_OK = "0";
	public static final String STATUS_ERROR = "1";
	public static final String STATUS_RUNNING = "2";
	
	public static final int DEFAULT_INTERVAL = 5000;
	public static final int DEFAULT_TRIES = 3;
	
	/**
	 * JOB_UNKNOWN sits below the zero-based job states.
	 */
	public static final int JOB_UNKNOWN = -1;
	public static final int JOB_WAITING = 0;
	public static final int JOB_RUNNING = 1;
	public static final int JOB_ERROR = 2;
	public static final int JOB_DONE = 3;
}
