package com.selsavia.arch.product.v30;

/**
 * Product Database which has objects for Products, ProdOPT, VMeals
 */
public class ProdDB {

	private static ProdDB instance = new ProdDB();

    private Products products;
    private Vmeals vmeals;
    private ProdOPT prodOPT;

	public static ProdDB getInstance() {
		return instance;
	}

    /******************************************************************
    * Function:    getProdOPT
    * Description: 
    * Parameters:  
    * Return:      ProdOPT
    *******************************************************************/
    public ProdOPT getProdOPT() {
        return prodOPT;
    }
    /******************************************************************
    * Function:    getProducts
    * Description: 
    * Parameters:  
    * Return:      Products
    *******************************************************************/
    public Products getProducts() {
        return products;
    }
    /******************************************************************
    * Function:    getVmeals
    * Description: 
    * Parameters:  
    * Return:      Vmeals
    *******************************************************************/
    public Vmeals getVmeals() {
        return vmeals;
    }
    /******************************************************************
    * Function:    setProdOPT
    * Description: 
    * Parameters:  ProdOPT prodOPT
    * Return:      void
    *******************************************************************/
    public void setProdOPT(ProdOPT prodOPT) {
        this.prodOPT = prodOPT;
    }
    /******************************************************************
    * Function:    setProducts
    * Description: 
    * Parameters:  Products products
    * Return:      void
    *******************************************************************/
    public void setProducts(Products products) {
        this.products = products;
    }
    /******************************************************************
    * Function:    setVmeals
    * Description: 
    * Parameters:  Vmeals vmeals
    * Return:      void
    *******************************************************************/
    public void setVmeals(Vmeals vmeals) {
        this.vmeals = vmeals;
    }
}
