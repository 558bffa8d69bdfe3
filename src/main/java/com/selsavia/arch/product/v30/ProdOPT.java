package com.selsavia.arch.product.v30;

public class ProdOPT {
   
    private long          optClass;
    private long          type;
    private long          storeEditorLevel;
    private String        version;
    private String        date;

    /******************************************************************
    * Function:    getPOPT_Class
    * Description: 
    * Parameters:  
    * Return:      long
    *******************************************************************/
    public long getPOPT_Class() {
        return optClass;
    }
    /******************************************************************
    * Function:    getPOPT_Date
    * Description: 
    * Parameters:  
    * Return:      String
    *******************************************************************/
    public String getPOPT_Date() {
        return date;
    }
    /******************************************************************
    * Function:    getPOPT_StoreEditorLevel
    * Description: 
    * Parameters:  
    * Return:      long
    *******************************************************************/
    public long getPOPT_StoreEditorLevel() {
        return storeEditorLevel;
    }
    /******************************************************************
    * Function:    getPOPT_Type
    * Description: 
    * Parameters:  
    * Return:      long
    *******************************************************************/
    public long getPOPT_Type() {
        return type;
    }
    /******************************************************************
    * Function:    getPOPT_Version
    * Description: 
    * Parameters:  
    * Return:      String
    *******************************************************************/
    public String getPOPT_Version() {
        return version;
    }
    /******************************************************************
    * Function:    setPOPT_Class
    * Description: 
    * Parameters:  long optClass
    * Return:      void
    *******************************************************************/
    public void setPOPT_Class(long optClass) {
        this.optClass = optClass;
    }
    /******************************************************************
    * Function:    setPOPT_Date
    * Description: 
    * Parameters:  String date
    * Return:      void
    *******************************************************************/
    public void setPOPT_Date(String date) {
        this.date = date;
    }
    /******************************************************************
    * Function:    setPOPT_StoreEditorLevel
    * Description: 
    * Parameters:  long storeEditorLevel
    * Return:      void
    *******************************************************************/
    public void setPOPT_StoreEditorLevel(long storeEditorLevel) {
        this.storeEditorLevel = storeEditorLevel;
    }
    /******************************************************************
    * Function:    setPOPT_Type
    * Description: 
    * Parameters:  long type
    * Return:      void
    *******************************************************************/
    public void setPOPT_Type(long type) {
        this.type = type;
    }
    /******************************************************************
    * Function:    setPOPT_Version
    * Description: 
    * Parameters:  String version
    * Return:      void
    *******************************************************************/
    public void setPOPT_Version(String version) {
        this.version = version;
    }
}
