package com.selsavia.arch.product.v30;

public class PROD_Comment {

	private int           maxItem;
    private String        prodCode;
    private String        flags;
    

    /******************************************************************
    * Function:    getCOMM_Flags
    * Description: 
    * Parameters:  
    * Return:      String
    *******************************************************************/
    public String getCOMM_Flags() {
        return flags;
    }
    /******************************************************************
    * Function:    getCOMM_MaxItem
    * Description: 
    * Parameters:  
    * Return:      int
    *******************************************************************/
    public int getCOMM_MaxItem() {
        return maxItem;
    }
    /******************************************************************
    * Function:    getCOMM_ProdCode
    * Description: 
    * Parameters:  
    * Return:      String
    *******************************************************************/
    public String getCOMM_ProdCode() {
        return prodCode;
    }
    /******************************************************************
    * Function:    setCOMM_Flags
    * Description: 
    * Parameters:  String flags
    * Return:      void
    *******************************************************************/
    public void setCOMM_Flags(String flags) {
        this.flags = flags;
    }
    /******************************************************************
    * Function:    setCOMM_MaxItem
    * Description: 
    * Parameters:  int maxItem
    * Return:      void
    *******************************************************************/
    public void setCOMM_MaxItem(int maxItem) {
        this.maxItem = maxItem;
    }
    /******************************************************************
    * Function:    setCOMM_ProdCode
    * Description: 
    * Parameters:  String prodCode
    * Return:      void
    *******************************************************************/
    public void setCOMM_ProdCode(String prodCode) {
        this.prodCode = prodCode;
    }
}
