package com.selsavia.pos.core;

/**
 * This file wraps all native JNI methods for AVM to this Java layer.  
 */

public class AvmJni {

	private AvmJni() {
		// Not to be instantiated
	}

	public static final int PRODUCT_TYPE_BASIC = 0;
	public static final int PRODUCT_TYPE_OR = 1;
	public static final int PRODUCT_TYPE_AND = 2;

	public static final int SALE_TYPE_EAT_IN = 0;
	public static final int SALE_TYPE_TAKE_OUT = 1;
	public static final int SALE_TYPE_OTHER = 2;

	public static native void avmSetDebug(boolean is_debug, String file_name);

	public static native void avmSetDebug(boolean is_debug);

	public static native void avmSetException(String ex_name);

	// AVM States
	public static final int NOT_INITIALIZED = 0;
	public static final int INITIALIZING = 1;
	public static final int INITIALIZING_COMPONENTS = 2;
	public static final int INITIALIZED = 3;
	public static final int BUILDING_SALE = 4;
	public static final int READY_TO_OPTIMIZE = 5;
	public static final int OPTIMIZED = 6;
	public static final int TRAVERSING_OPTIMIZED = 7;

	// Uses AvmException
	public static native void avmInitialize() throws AvmException;

	// Uses AvmException
	public static native void avmNextProductItem(String product_name,
			long product_code, long cost, long min_price, long max_price,
			boolean vm_not_show_components, int product_type,
			boolean not_stock999) throws AvmException;

	// Uses AvmException
	public static native void avmCloseProductList() throws AvmException;

	// parent code, product code, not choice
	// Uses AvmException
	public static native void avmNextProductComponent(int parent_index,
			long prod_code, boolean is_choice) throws AvmException;

	// parent code, product code, choice price
	// Uses AvmException
	public static native void avmNextProductComponentPriced(int parent_index,
			long prod_code, long min_additional_price, long nominal_price,
			long max_additional_price) throws AvmException;

	// Uses AvmException
	public static native void avmCloseProductComponentList()
			throws AvmException;

	// Uses AvmException
	public static native void avmFinalize() throws AvmException;

	/////////////////////////////////////////////////////////////////////////////
	// Sale Building routines
	// Uses AvmException
	public static native void avmNextSaleItem(int item_type,
			String product_name, long product_code, long price, long cost,
			long quantity, boolean skip) throws AvmException;

	// Uses AvmException
	public static native void avmCloseSale(boolean allow_optimal_sale)
			throws AvmException;

	// Uses AvmException
	public static native void avmOptimizeSale(boolean only_new_products,
			int type_of_sale) throws AvmException;

	// Uses AvmException
	public static native long avmGetExplodedCost() throws AvmException;

	// Uses AvmException
	public static native long avmGetOptimalCost() throws AvmException;

	// Uses AvmException
	public static native void avmDestroySale() throws AvmException;

	// Call this before getting optimal list
	// Uses AvmException
	public static native void avmStartOptimalSaleTraversal()
			throws AvmException;

	// Call this to get an item from the new list
	// Uses AvmException
	public static native void avmGetOptimalSaleItem() throws AvmException;

	// Uses AvmException
	public static native int avmGetOptimalSaleItemQty() throws AvmException;

	// Uses AvmException
	public static native long avmGetOptimalSaleItemCode() throws AvmException;

	// Uses AvmException
	public static native boolean avmGetOptimalSaleItemSeparately()
			throws AvmException;

	// Check this to see if the item is the last item in a list.
	// Uses AvmException
	public static native boolean avmGetOptimalSaleItemLast()
			throws AvmException;

	// Uses AvmException
	public static native boolean avmGetOptimalSaleItemHasSublist()
			throws AvmException;

	// Allows display of product DB
	// Uses AvmException
	public static native void avmPrintProductDb() throws AvmException;

	// Allows display of exploded sale
	// Uses AvmException
	public static native void avmPrintExplodedSale() throws AvmException;

	// Allows display of optimal sale
	// Uses AvmException
	public static native void avmPrintOptimalSale() throws AvmException;

	public static native int avmStatus();
}
