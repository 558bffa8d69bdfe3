package com.selsavia.arch.datatypes;

import com.selsavia.arch.exception.RecoverableException;

import java.util.List;

/**
 * Interface to request data
 *
 */
public interface IDataRequestor 
{
	/**
	 * Gets data from the user
	 *
	 * @param entryType    The type of data expected
	 * @param entryValues  The possible values (in case of a selectable list)
	 * @param entryLimits  Maximum number of size characters in the field
	 * @param title        The title for the software keyboard
	 * @param prompt       The prompt for the software keyboard
	 *
	 * @return Returns the StringBuffer with the information
	 */
	public StringBuffer requestData(int entryType, String[] entryValues, Integer[] entryLimits, String title, String prompt) throws RecoverableException;

	/**
	 * Gets data from the user
	 *
	 * @param entryType    The type of data expected
	 * @param entryValues  The possible values (in case of a selectable list)
	 * @param entryLimits  Maximum number of size characters in the field
	 * @param title        The title for the software keyboard
	 * @param prompt       The prompt for the software keyboard
	 *
	 * @return Returns the List with each field as a StringBuffer
	 */
	public List requestMultipleData(int entryType, String[] entryValues, Integer[] entryLimits, String title, String prompt) throws RecoverableException;

}
