/*
 * Exposes a native AutoChoice engine to Java through static methods only. Callers feed free items,
 * value meals and choices, each group through repeated next calls ended by a close call, then run
 * autoChoice with an optimization mode, walk the results with advance calls and the code, quantity
 * and stamp getters, and finalize. The state constants name these phases in the same order.
 * Overloads without a stamp forward 0.
 */
package com.selsavia.pos.core;

/**
 * This class AutoChoiceJni wraps JNI
 */


public class AutoChoiceJni {

	private AutoChoiceJni() {
		// Not to be instantiated
	}

	// Optimization mode parameters
	public static final int ORIGINAL_CHOICES_PRESERVED = 0;
	public static final int ORIGINAL_CHOICES_PREFERRED = 1;
	public static final int ORIGINAL_CHOICES_NOT_PRESERVED = 2;

	// AutoChoice state
	public static final int NOT_INITIALIZED = 0;
	public static final int INITIALIZING_FREE_ITEMS = 1;
	public static final int INITIALIZING_VALUE_MEALS = 2;
	public static final int INITIALIZING_CHOICES = 3;
	public static final int INITIALIZED = 4;
	public static final int DONE = 5;
	public static final int TRAVERSING_FREE_LIST = 6;
	public static final int TRAVERSING_VALUE_MEALS = 7;
	public static final int TRAVERSING_CHOICES = 8;

	/**
	 * Calling any native method before its library is loaded into the JVM throws
	 * UnsatisfiedLinkError.
	 */
	public static native void achSetDebugFile(String fileName)
			throws AutoChoiceException;

	public static native void achSetDebug(boolean is_debug)
			throws AutoChoiceException;

	public static native void achSetException(String ex_name);

	public static native void achInitialize() throws AutoChoiceException;

	public static native void achNextFreeItem(String item_name, long code,
			int qty, int stamp) throws AutoChoiceException;

	/**
	 * Forwards with stamp 0, so achNextFreeItem(name, 12L, 2) equals achNextFreeItem(name, 12L, 2,
	 * 0); the value meal and choice overloads below do the same.
	 */
	public static void achNextFreeItem(String item_name, long code, int qty)
			throws AutoChoiceException {
		achNextFreeItem(item_name, code, qty, 0);
	}

	public static native void achCloseFreeItems() throws AutoChoiceException;

	public static native void achNextValueMeal(String vm_name, long code,
			int qty, int stamp) throws AutoChoiceException;

	public static void achNextValueMeal(String vm_name, long code, int qty)
			throws AutoChoiceException {
		achNextValueMeal(vm_name, code, qty, 0);
	}

	public static native void achCloseValueMeals() throws AutoChoiceException;

	public static native void achNextChoice(String choice_name, long code,
			int qty, int choice_number, boolean has_comment, int stamp)
			throws AutoChoiceException;

	public static void achNextChoice(String choice_name, long code, int qty,
			int choice_number, boolean has_comment) throws AutoChoiceException {
		achNextChoice(choice_name, code, qty, choice_number, has_comment, 0);
	}

	public static native void achCloseChoices() throws AutoChoiceException;

	/**
	 * opt_mode takes one of the three ORIGINAL_CHOICES_* values, 0 to 2.
	 */
	public static native void autoChoice(int opt_mode) throws AutoChoiceException;

	/**
	 * Defaults to ORIGINAL_CHOICES_PREFERRED, value 1.
	 */
	public static void autoChoice() throws AutoChoiceException {
		autoChoice(ORIGINAL_CHOICES_PREFERRED);
	}

	public static native int achNumberFreeItems() throws AutoChoiceException;

	/**
	 * The free item getters below take no index, so each reads whichever entry the advance calls
	 * have reached; value meals and choices follow the same pattern.
	 */
	public static native boolean achAdvanceFreeItem() throws AutoChoiceException;

	public static native long achGetFreeItemCode() throws AutoChoiceException;

	public static native int achGetFreeItemQuantity()
			throws AutoChoiceException;

	public static native int achGetFreeItemStamp() throws AutoChoiceException;

	public static native boolean achAdvanceValueMeal()
			throws AutoChoiceException;

	public static native long achGetValueMealCode() throws AutoChoiceException;

	public static native int achGetValueMealQuantity()
			throws AutoChoiceException;

	public static native int achGetValueMealStamp() throws AutoChoiceException;

	public static native boolean achAdvanceChoice() throws AutoChoiceException;

	public static native long achGetChoiceCode() throws AutoChoiceException;

	public static native int achGetChoiceQuantity() throws AutoChoiceException;

	public static native int achGetChoiceStamp() throws AutoChoiceException;

	public static native boolean achGetChoiceHasComponents()
			throws AutoChoiceException;

	public static native void achFinalize() throws AutoChoiceException;

	/**
	 * Unlike most methods here it declares no checked exception; its int result can be compared
	 * with the state constants.
	 */
	public static native int achStatus();
}
