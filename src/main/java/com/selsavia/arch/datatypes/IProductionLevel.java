package com.selsavia.arch.datatypes;

/**
 * This interface describes the structure of the ProductionLevel data type
 */
public interface IProductionLevel {

	// Display Type
	public static String[] DISPLAY_TYPE = {
		"DO_NOT_SHOW_ON_PLS",
		"SHOW_ON_PRODUCTION_BIN",
		"SHOW_ON_UHC"
	};
	
	// Display Type Defaults
	public static final String DO_NOT_SHOW_ON_PLS = "DO_NOT_SHOW_ON_PLS";
	}
