/*
 * Encodes sale and production status as bit flags in one int, so several states can be set
 * together. It also builds combined masks from them for clearing production bits and for deciding
 * whether a sale may be recalled or paid in front.
 */
package com.selsavia.arch.datatypes;

/**
 * This interface describes the structure of the SaleStatus data type
 */

public interface ISaleStatus {
	/**
	 * Both this and PROD_STATUS_IN_PROGRESS are 0, so they can only be matched by comparing the
	 * whole value, never by an AND test.
	 */
	public static final int SALE_STATUS_START = 0x0000;
	public static final int SALE_STATUS_IN_PROGRESS = 0x0001;
	public static final int SALE_STATUS_ON_TOTAL = 0x0002;
	public static final int SALE_STATUS_TOTALIZED = 0x0004;
	public static final int SALE_STATUS_RECALLED = 0x0010;
	public static final int SALE_STATUS_TENDERED = 0x0020;
	public static final int SALE_STATUS_STORED = 0x0040;
	public static final int SALE_STATUS_PAID = 0x0080;
	public static final int SALE_STATUS_CLOSED = 0x0100;
	public static final int PROD_STATUS_HELD = 0x0200;
	public static final int PROD_STATUS_SERVED = 0x0400;
	public static final int SALE_STATUS_CURRENT_SALE_VOIDED = 0x0800;
	public static final int SALE_STATUS_LAST_SALE_VOIDED = 0x1000;
	public static final int SALE_STATUS_NON_ACCOUNTING = 0x2000;
	public static final int CRASH_POINTED = 0x4000;
	public static final int PROD_STATUS_PREPARED = 0x8000;
	public static final int PROD_STATUS_RUNNER_HELD = 0x10000;
	public static final int PROD_STATUS_UNDO = 0x20000;
	public static final int PROD_STATUS_INITIATED = 0x40000;
	public static final int PROD_STATUS_UNDO_INIT = 0x80000;
	public static final int PROD_STATUS_DELIVERED = 0x100000;
	public static final int PROD_STATUS_MERGED = 0x200000;
	public static final int PROD_STATUS_VOIDED = 0x400000;
	/**
	 * 0xFFFFFFFF sets all 32 bits, which as an int is -1.
	 */
	public static final int ALL_STATUS = 0xFFFFFFFF; // All possible states
	public static final int PROD_STATUS_IN_PROGRESS = 0x0000; // Without statuses
	// All production statuses
	public static final int CLEAR_SALE = (PROD_STATUS_HELD | PROD_STATUS_SERVED | PROD_STATUS_PREPARED | PROD_STATUS_RUNNER_HELD | PROD_STATUS_UNDO
			| PROD_STATUS_INITIATED | PROD_STATUS_UNDO_INIT | PROD_STATUS_DELIVERED | PROD_STATUS_MERGED | PROD_STATUS_VOIDED);
	/**
	 * ANDing a status with this keeps every bit outside CLEAR_SALE; for example 0x0201, in
	 * progress and held, becomes 0x0001.
	 */
	public static final int CLEAR_PRODUCTION = ~(CLEAR_SALE);
	public static final int PAID_IN_FRONT_DENIED = (SALE_STATUS_PAID | SALE_STATUS_CLOSED | SALE_STATUS_CURRENT_SALE_VOIDED | SALE_STATUS_LAST_SALE_VOIDED | SALE_STATUS_NON_ACCOUNTING);
	/**
	 * Holds the same bits as PAID_IN_FRONT_DENIED.
	 */
	public static final int FORCED_RECALL_DENIED = (SALE_STATUS_PAID | SALE_STATUS_CLOSED | SALE_STATUS_CURRENT_SALE_VOIDED | SALE_STATUS_LAST_SALE_VOIDED | SALE_STATUS_NON_ACCOUNTING);
	public static final int FORCED_RECALL_ALLOWED = (SALE_STATUS_IN_PROGRESS | SALE_STATUS_ON_TOTAL | SALE_STATUS_TOTALIZED | SALE_STATUS_STORED);
	/**
	 * Same as FORCED_RECALL_ALLOWED plus SALE_STATUS_TENDERED.
	 */
	public static final int BEFORE_RECALL = (SALE_STATUS_IN_PROGRESS | SALE_STATUS_ON_TOTAL | SALE_STATUS_TOTALIZED | SALE_STATUS_TENDERED | SALE_STATUS_STORED);

}
