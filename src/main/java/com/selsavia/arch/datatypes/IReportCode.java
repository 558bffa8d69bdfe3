package com.selsavia.arch.datatypes;

/**
 * Report Type Codes.
 * 
 */
public interface IReportCode {
    /** PMix report code */
    public static final String REPORT_PMIX = "pmix";

    /** PMix by operator report code */
    public final static String REPORT_PMIX_BY_OPERATOR = "pmixbyoperator";

    /** Cash report code */
    public final static String REPORT_CASH = "cash";

    /** UPT report code */
    public final static String REPORT_UPT = "upt";

    /** Hourly sales report code */
    public final static String REPORT_HOURLY_SALES = "hourlysales";

    /** Hourly sales by operator report code */
    public final static String REPORT_HOURLY_SALES_BY_OPERATOR = "hourlysalesbyoperator";

    /** Drawer change report code */
    public final static String REPORT_DRAWER_CHANGE = "drawerchange";

    /** Drawer contents report code */
    public final static String REPORT_DRAWER_CONTENTS = "drawercontents";

	/** Skim report code */
	public final static String REPORT_SKIM = "skim";
    
    /** Product itens report code */
    public final static String REPORT_PRODUCT_ITENS = "productitens";
    
    /** Load balance report code */
    public final static String REPORT_LOAD_BALANCE = "loadbalance";
    
    /** Day analysis report code */
    public final static String REPORT_DAY_ANALYSIS = "dayAnalysis";

    // Script Parameters

    /** Script password tag */
    public final static String SCRIPT_PASSWORD = "password";

    /** Script POS id tag */
    public final static String TAG_POS_ID = "posID";

    /** Script sale date tag */
    public final static String TAG_SALE_DATE = "startDate";

    /** Script sale time tag */
    public final static String TAG_SALE_TIME = "time";

    /** Pos type: manager or register. */
    public final static String TAG_POS_TYPE = "posType";

}
