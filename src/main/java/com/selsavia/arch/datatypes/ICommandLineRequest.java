package com.selsavia.arch.datatypes;

public interface ICommandLineRequest 
{
	/**
     * String constants for command-line options 
     */
	static final String CMD_HELP = "-help";
	/**
	 * Keys for getCommand. Each one includes its leading dash, for example -localfile.
	 */
	static final String CMD_LOCAL_FILE_DB = "-localfile";
	static final String CMD_STORE_DB_PATH = "-storedbpath";
	static final String CMD_ACCOUNTING_AUDITOR = "-accountingaudit";
	static final String CMD_DISABLE_SERIALIZATION = "-disableSerialization";
	
	/**
     * Validates the options provided in the constructor. Must be executed BEFORE get* methods.
     *
     * @return true for success
     */
	boolean isValid();

    /**
     * Displays the available options in some user-readable way
     */
	void showHelp();
	
	 /**
     * Get value of a command-line option
     * @param i_key, one of the CMD_* constants
     */
	String getCommand(String i_key);
}
