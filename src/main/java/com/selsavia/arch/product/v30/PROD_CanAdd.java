package com.selsavia.arch.product.v30;

public class PROD_CanAdd {

	private int           maxItem;
    private String        prodCode;
    private String        flags;
    

	public PROD_CanAdd() {
		super();
	}
	/**
	 * @return Returns the flags.
	 */
	public String getCADD_Flags() {
		return flags;
	}
	/**
	 * @return Returns the maxItem.
	 */
	public int getCADD_MaxItem() {
		return maxItem;
	}
	/**
	 * @return Returns the prodCode.
	 */
	public String getCADD_ProdCode() {
		return prodCode;
	}
	/**
	 * @param flags The flags to set.
	 */
	public void setCADD_Flags(String flags) {
		this.flags = flags;
	}
	/**
	 * @param maxItem The maxItem to set.
	 */
	public void setCADD_MaxItem(int maxItem) {
		this.maxItem = maxItem;
	}
	/**
	 * @param prodCode The prodCode to set.
	 */
	public void setCADD_ProdCode(String prodCode) {
		this.prodCode = prodCode;
	}

}
