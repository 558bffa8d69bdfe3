package com.selsavia.arch.product.v30;

public class PROD_Recipe {
    
    private String        prodCode;
    private String        unit;
    private int           quantity;
    private int           operation;

    /******************************************************************
    * Function:    getRECIP_Operation
    * Description: 
    * Parameters:  
    * Return:      int
    *******************************************************************/
    public int getRECIP_Operation() {
        return operation;
    }
    /******************************************************************
    * Function:    getRECIP_ProdCode
    * Description: 
    * Parameters:  
    * Return:      String
    *******************************************************************/
    public String getRECIP_ProdCode() {
        return prodCode;
    }
    /******************************************************************
    * Function:    getRECIP_Quantity
    * Description: 
    * Parameters:  
    * Return:      int
    *******************************************************************/
    public int getRECIP_Quantity() {
        return quantity;
    }
    /******************************************************************
    * Function:    getRECIP_Unit
    * Description: 
    * Parameters:  
    * Return:      String
    *******************************************************************/
    public String getRECIP_Unit() {
        return unit;
    }
    /******************************************************************
    * Function:    setRECIP_Operation
    * Description: 
    * Parameters:  int operation
    * Return:      void
    *******************************************************************/
    public void setRECIP_Operation(int operation) {
        this.operation = operation;
    }
    /******************************************************************
    * Function:    setRECIP_ProdCode
    * Description: 
    * Parameters:  String prodCode
    * Return:      void
    *******************************************************************/
    public void setRECIP_ProdCode(String prodCode) {
        this.prodCode = prodCode;
    }
    /******************************************************************
    * Function:    setRECIP_Quantity
    * Description: 
    * Parameters:  int quantity
    * Return:      void
    *******************************************************************/
    public void setRECIP_Quantity(int quantity) {
        this.quantity = quantity;
    }
    /******************************************************************
    * Function:    setRECIP_Unit
    * Description: 
    * Parameters:  String unit
    * Return:      void
    *******************************************************************/
    public void setRECIP_Unit(String unit) {
        this.unit = unit;
    }
}
