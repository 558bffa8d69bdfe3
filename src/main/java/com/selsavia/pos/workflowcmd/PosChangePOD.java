/*
 * Switches the register to another pod named by the single argument, and only when no operator is
 * logged in. The argument is matched against both the full names in IStoreType.POINT and the short
 * names in SHORT_POINT, and the array index is the pod ID. On a match other than the register's
 * current pod, a change-pod log entry is committed and the UI pod type is refreshed.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IStoreType;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.pos.core.CoreEntityHelper;

public class PosChangePOD implements IBusinessObject {

	private static final int PARAM_POD_NAME = 0;
	
	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#open()
	 */
	public boolean open() {
		return true;
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#execute(String[])
	 */
	public boolean execute(final String[] args) throws RecoverableException {
		
		ParameterAssertionHelper.validateTotalOfIncomingParameters(args, 1);
		// Returns false while an operator is logged in.
		if (BusinessObjectHelper.isOperatorLogged()) return false;

		String changePodParam = ParameterAssertionHelper.parseToString(args, PARAM_POD_NAME);
		int registerPodID = SystemHelper.getRegister().getPodId();
		
		// The param must match a pod name or short pod name other than the register's current pod
		for (int currentPodID = 0, podCount = IStoreType.POINT.length; currentPodID<podCount; ++currentPodID) {
			// Null entries are skipped rather than compared, and the register's own pod never
			// matches: on pod 0, an argument equal to POINT[0] falls through to false unless
			// another index matches.
			if (((IStoreType.POINT[currentPodID] != null && IStoreType.POINT[currentPodID].equals(changePodParam)) ||
			     (IStoreType.SHORT_POINT[currentPodID] != null && IStoreType.SHORT_POINT[currentPodID].equals(changePodParam))) && 
			     registerPodID != currentPodID) { 
		    	
				// The log entry carries the raw argument, which may be either a full or a short
				// name.
				CoreEntityHelper.commit(TELogHandler.createTlogChangePod(changePodParam));
				BusinessObjectHelper.refreshPodTypeOnUI();
				return true;
			}
			if (BusinessObjectHelper.debugFlag) break;
		}
		return false;
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#close()
	 */
	public void close() {
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#getProperties()
	 */
	public int getProperties() {
		return 1;
	}
	
	public String getAuthorization(String authCode) {
		return BusinessObjectHelper.getAuthorization(this, authCode);
	}

}
