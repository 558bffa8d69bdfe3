/*
 * Lists the tender kinds as the int codes 0 to 5, and declares how one kind is read and set per
 * tender.
 */
package com.selsavia.arch.datatypes;

public interface ITransactionTenderType {
  	
	public static final int KIND_PAYMENT = 0;
   	public static final int KIND_ALLOWANCE = 1;
   	public static final int KIND_CREW_MEAL = 2;
   	public static final int KIND_MANAGER_MEAL = 3;
   	public static final int KIND_CHANGE = 4;
   	public static final int KIND_KEEP_CHANGE = 5;
   	
    public int getKind();
    public void setKind(int kind);
}
