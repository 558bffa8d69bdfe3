/*
 * Maps a 1-based id to fixed transaction-kind and telog-type codes held by one shared static
 * instance.
 */
package com.selsavia.pos.workflowcmd;

public class DiscountHelper {
	private int[] transactionKinds = new int[3];
	private int[] telogTypes;
	private static final DiscountHelper INSTANCE = new DiscountHelper();
	public DiscountHelper() {
		transactionKinds[0]= 5;
		transactionKinds[1]= 4;
		transactionKinds[2]=3;
		telogTypes = new int[3];
		telogTypes[0] = 30;
		telogTypes[1] = 73;
		telogTypes[2] = 73;
	}

	public static int getTransactionKind(int id){
		// Id 1 reads index 0 and gives 5; only ids 1 to 3 are in range, and others throw
		// ArrayIndexOutOfBoundsException.
		return INSTANCE.transactionKinds[id-1];
	}
	
	public static int getTelogType(int id){
		return INSTANCE.telogTypes[id-1];
	}
}
