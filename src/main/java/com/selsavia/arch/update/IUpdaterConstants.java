package com.selsavia.arch.update;

/**
 * Contains various updater constants.
 */
public interface IUpdaterConstants {
	
	/**
	 * Folder for all updates
	 */
	public static final String BASE_UPDTS_FOLDER = "../updates/";

	/**
	 * Folder for active updates.
	 */
	public static final String ACTIVE_UPDTS_FOLDER = BASE_UPDTS_FOLDER + "active/";
	
	/**
	 * Folder for installed updates.
	 */
	public static final String INSTALLED_UPDTS_FOLDER = BASE_UPDTS_FOLDER + "installed/";
	
	/**
	 * Folder for failed update attempts.
	 */
	public static final String FAILED_UPDTS_FOLDER = BASE_UPDTS_FOLDER + "failed/";
	
	public static final String ROLLBACK_UPDTS_FOLDER = BASE_UPDTS_FOLDER + "rollback/";
	
	public static final String AFTER_UPDATE_FLAG_FILE = BASE_UPDTS_FOLDER + "afterupdate.flag";
	
	/**
	 * File flag for a running update (installation).
	 */
	public static final String RUNNING_FLAG_FILE = "update.running";

	/**
	 * Status of the last update. Please use one of the provided
	 * String constants.
	 */
	public static final String STATUS_FILE = "update.status";
	
	/**
	 * Name of the flag file which tells the updater to perform
	 * a rollback.
	 */
	public static final String ROLLBACK_FLAG_FILE = "update.rollback";
	
	public static final String ACTIVATION_FORMAT = "";
	
	public static final String STATUS_OK = "";
	
	public static final String STATUS_UNINSTALLED = "UNINSTALLED";

	public static final String STATUS_FAILED = "FAILED";

	public static final String STATUS_ERROR_IGNORED = "ERROR_IGNORED";
	
}
