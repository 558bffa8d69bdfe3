package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.pos.core.CoreEntityHelper;

/**
 * Command to remove a property from the session context
 */
public class PosRemoveSessionProperty implements IBusinessObject
{
	// All parameters for this command
	private static final int PROPERTY_KEY = 0;
	
	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#open()
	 */
	public boolean open()
	{
		return true;
	}
	
	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#execute(java.lang.String[])
	 */
	public boolean execute(String[] pParameters) throws RecoverableException
	{
		ParameterAssertionHelper.validateMinimumIncomingParameters(pParameters, 1);
		
		String sRemoveKey = ParameterAssertionHelper.parseToString(pParameters, PROPERTY_KEY, true);
		
		// Remove
		if (pParameters.length == 1)
		{
			SessionContext.getInstance().remove(sRemoveKey);
			
			if (!BusinessObjectHelper.debugFlag)
				return true;
		}
		
		{
			// Lets Register this command on the TLOG file
			CoreEntityHelper.commit(TELogHandler.createTlogSessionContextRemove(sRemoveKey));
		}
		
		return true;
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#close()
	 */
	public void close()
	{
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#getProperties()
	 */
	public int getProperties()
	{
		return 1;
	}
	
	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#getAuthorization(java.lang.String)
	 */
	public String getAuthorization(String pParameters)
	{
		return BusinessObjectHelper.getAuthorization(this, pParameters);
	}
	
}
