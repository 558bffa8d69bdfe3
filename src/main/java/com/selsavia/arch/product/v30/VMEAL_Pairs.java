/*
 * Holds a product code, a quantity and a sepSold number through plain get and set accessors that
 * store values unchecked; fields never set read as null or 0.
 */
package com.selsavia.arch.product.v30;

public class VMEAL_Pairs {

	private String prodCode;
	private int quantity;
	private int sepSold;
	
	public String getVMEAL_ProdCode() { return this.prodCode; }
	public int getVMEAL_Quantity() 	{ return this.quantity; }
	public int getVMEAL_SepSold()   { return this.sepSold; }
	
	public void setVMEAL_ProdCode(String prodCode) { this.prodCode = prodCode; }
	public void setVMEAL_Quantity(int quantity)    { this.quantity = quantity; }
	public void setVMEAL_SepSold(int sepSold)      { this.sepSold = sepSold; }
	
	
}
