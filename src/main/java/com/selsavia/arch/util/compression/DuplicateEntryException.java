package com.selsavia.arch.util.compression;

/**
 * The Class DuplicateEntryException.
 * 
 */
public class DuplicateEntryException extends Exception {

	private String entryName;

	/**
	 * Instantiates a new duplicate entry exception.
	 * 
	 * @param entryName the entry name
	 */
	public DuplicateEntryException(String entryName) {
		this.entryName = entryName;
	}
	/* (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	public String getMessage() {
		return entryName;
	}

}
