/*
 * Defines index constants for order time events, from 0 to 23, together with a parallel array of
 * their names.
 */
package com.selsavia.newprod.core;

public interface ITimeEvents {
	//	Constantes
	int START_TIME=0;
	int SALE_TIME=1;
	int STORE_TIME=2;
	int RECALL_TIME=3;
	int TOTAL_TIME=4;
	int PAID_TIME=5;
	int DRAWER_CLOSED_TIME=6;
	int SERVED_TIME=7;
	int UNDO_TIME=8;
	int START_HELD_TIME=9;
	int END_HELD_TIME=10;
	int DUALBUMP_INIT_TIME=11;
	int DUALBUMP_INIT_UNDO_TIME=12;
	int DUALBUMP_PREP_TIME=13;
	int BACK_FROM_TOTAL_TIME=14;
	int PREPARED_TIME=15;
	int DELIVERED_TIME=16;
	int CLEAR_ORDER_TIME=17;
	int EXTERNAL_MERGE_TIME=18;
	int EXTERNAL_CASHIER_TIME=19;
	int EXTERNAL_EXPO_TIME=20;
	int CYT_START_TIME=21;
	int FULL_SERVED_TIME=22;
	int OAT_TIME = 23;

	/**
	 * Each entry matches the constant with its index, so TIME_EVENTS[TOTAL_TIME] is "TotalTime". A
	 * new constant needs a name at the same index. Some names differ from their constants:
	 * UNDO_TIME maps to "StartUndoTime" and DUALBUMP_INIT_TIME maps to "InitServeTime".
	 */
	String[] TIME_EVENTS = new String[] {
		"StartTime",
		"SaleTime",
		"StoreTime",
		"RecallTime",
		"TotalTime",
		"PaidTime",
		"DrawerClosedTime",
		"ServedTime",
		"StartUndoTime",
		"StartHeldTime",
		"EndHeldTime",
		"InitServeTime",
		"InitUndoTime",
		"DualBumpPrepTime",
		"BackFromTotalTime",
		"PreparedTime",
		"DeliveredTime",
		"ClearOrderTime",
		"ExternalMergeTime",
		"ExternalCashierTime",
		"ExternalExpoTime",
		"CYTStartTime",
		"FullServedTime",
		""
	};

}
