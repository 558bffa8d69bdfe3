package com.selsavia.pos.tests.phyton.core;

//--------------------------------

/**
 * Business object interface.
 */

public interface IBusinessObject
{
	/**
	 * Executes the implementation of the object.
	 * @param pArgs input arguments
	 * @return the result
	 * @exception BusinessObjectException if the execution fails
	 */
	public boolean execute( String[] pArgs ) throws BusinessObjectException;
}
