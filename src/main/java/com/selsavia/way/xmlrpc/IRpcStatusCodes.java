/*
 * Status codes returned in RPC replies: the 200-range codes report failures while submitting data,
 * and the codes below 101 report job or request state.
 */
package com.selsavia.way.xmlrpc;

/**
 * All possible status codes 
 */
interface IRpcStatusCodes {

	public static final int STATUS_INVALID_DATA_TYPE = 200;

	public static final int STATUS_NO_DATA_AVAILABLE = 201;

	public static final int STATUS_INVALID_POD_TYPE = 203;

	public static final int STATUS_UNEXPECTED_ERROR = 204;

	public static final int STATUS_UNKOWN_JOB_ID = 100;

	/**
	 * Used when a job is valid and not yet delivered but has no result yet.
	 */
	public static final int STATUS_IN_PROGRESS = 99;

	public static final int STATUS_DELIVERED = 98;

	public static final int STATUS_UNSUPPORTED_REQUEST_NAME = 97;

}
