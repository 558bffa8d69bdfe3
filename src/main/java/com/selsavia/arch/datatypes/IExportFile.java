package com.selsavia.arch.datatypes;

/**
 * Defines constants for the exported file names
 *
 */
public interface IExportFile
{
	/**
	 * Read from the running platform, so exported files use that system's line endings.
	 */
	static final String NEW_LINE = System.getProperty("line.separator");
	
  /**
   * Separator string
   */
	static final String SEPARATOR = "@";

  /**
   * NewPos version on the benchmark
   */
	static final String NEWPOS_VERSION = "NewPOS 6, 0, 0, 0";

  /**
   * Path for the files related to export
   */
	static final String EXPORT_DIR = "_export";

  /**
   * Defines to export all files
   */
	static final String FILE_ALL = "0";

  /**
   * Defines to export PMX files
   */
	static final String FILE_PMIX = "1";

  /**
   * Defines to export cash files
   */
	static final String FILE_CASH = "2";

  /**
   * Defines the day close flag
   */
	static final String DAY_CLOSE = "1";

  /**
   * Extension for cash report files
   */
	static final String CASH_EXTENSION = ".tpc";

  /**
   * Extension for pmix files on the HQ system
   */
	static final String PMIX_EXTENSION = ".trc";

	/**
	 * Header text. POD_NAMES has eight entries, indexes 0 to 7, and the warning below fixes their
	 * order.
	 */
	static final String POD_HEADER = "POS == ";

  // WARNING: the order and meaning of the collection should NOT change
	static final String[] POD_NAMES = {"Balcao", "DT", "WT", "Delivery", "Quiosque", "McCafe", "Express", "N/D"};
}
