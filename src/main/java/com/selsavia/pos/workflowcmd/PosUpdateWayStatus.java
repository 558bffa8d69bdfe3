/*
 * Records which way station the current register is connected to and logs each transition. Exactly
 * one parameter is required. An empty string clears the station name, sets network status 0 and
 * clears the UI indicator. A non-empty name is stored, sets network status 1, is shown in the UI
 * and starts the event recorder's tlog sync unless the POS status is 5. A null name changes
 * nothing and still returns true.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.pos.core.SessionFinder;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.core.eventlog.ITlogSync;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosUpdateWayStatus implements IBusinessObject
{

	private static final int PARAM_WAY_NAME = 0;


	public boolean execute(String[] paramValues) throws RecoverableException
	{
		// Checks that exactly one parameter was passed before index 0 is read.
		ParameterAssertionHelper.validateTotalOfIncomingParameters(paramValues, 1);

		String wayStationName = paramValues[PARAM_WAY_NAME];

		IRegister register = SessionFinder.getInstance().getCurrent().getRegister();

		//First check if there is/was an existing wayName 
		String existingWayName = register.getWayStationName();

		// First connection: there was no previous name and the new one is non-empty.
		if((existingWayName == null) && (wayStationName != null) && (!"".equals(wayStationName)))
			LOG.info(strings[0] + wayStationName + strings[2] + register.getPosId());
		// Logs a change only when both names are present and they differ, so re-sending the same
		// name logs nothing.
		if((existingWayName != null) && (wayStationName != null && !"".equals(wayStationName)) && (!existingWayName.equals(wayStationName)))
			LOG.info(strings[3] + register.getPosId() + strings[4] + wayStationName);
		// Logs a disconnect only if a name was set before. Clearing a register that had no name
		// still resets its state below but logs nothing.
		if((existingWayName != null) && ("".equals(wayStationName)))
			LOG.info(strings[1] + register.getPosId());

		// The empty string means disconnect, and it returns here before the null check below.
		if("".equals(wayStationName))
		{
			register.setWayStationName(null);
			register.setNetworkStatus(0);
			BusinessObjectHelper.getAsynchronousUi().setWayStatus(null);
			return true;
		}

		if(wayStationName != null)
		{
			register.setWayStationName(wayStationName);
			register.setNetworkStatus(1);
			BusinessObjectHelper.getAsynchronousUi().setWayStatus(wayStationName);
			// When the POS status is 5 the station is still recorded, but no sync is started.
			if (register.getPosStatus() != 5 )
			{
				// The cast requires the event recorder to implement ITlogSync, or a
				// ClassCastException is thrown.
				ITlogSync sync = (ITlogSync) PosDB.getInstance().getEventRecorder();
				sync.start();
			}
		}

		return true;
	}

	public boolean open()
	{
		return true;
	}


	public void close() {}


	/**
	 * Returns the property flags of this business object.
	 *
	 * @return the property flags.
	 */
	public int getProperties()
	{
		return 0;
	}


	public String getAuthorization(String authorizationMask)
	{
		return BusinessObjectHelper.getAuthorization(this, authorizationMask);
	}


	private static final Log LOG = LogFactory.getLog(PosUpdateWayStatus.class);
	/**
	 * Message fragments joined with the POS id and station name. They are used in pairs that do
	 * not follow array order, such as 3 with 4 and 0 with 2.
	 */
	private static String[] strings = { decrypt(prepare("")),
		decrypt(prepare("")),
		decrypt(prepare("")),
		decrypt(prepare("")),
		decrypt(prepare("")) }; 

	private static char[] prepare(String value){
		char[] valueArray = value.toCharArray();
		if (valueArray.length == 1) valueArray[0] ^= 126;
		return valueArray;
	}
	private static String decrypt(char[] valueArray){
		char[] workArray = valueArray;
		char[] resultArray = new char[workArray.length];

		for (int i = 0, l = workArray.length; i < l; i++)
		{
			switch (i % 5)
			{
			case 0: resultArray[i] = ((char)(workArray[i] ^ 125)); break;
			case 1: resultArray[i] = ((char)(workArray[i] ^ 45)); break;
			case 2: resultArray[i] = ((char)(workArray[i] ^ 59)); break;
			case 3: resultArray[i] = ((char)(workArray[i] ^ 69)); break;
			default:resultArray[i] = ((char)(workArray[i] ^ 126));
			} 
		}	
		return (new String(resultArray)).intern();
	}
}
