/*
 * Restarts the POS only when update data exists and reports an applied update; otherwise it does
 * nothing.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.services.update.UpdatePosData;

public class PosRestartAfterUpdate implements IBusinessObject {

	public boolean execute(String[] parameters)	throws RecoverableException {
		// Always true, whether or not a restart was started, so callers cannot tell the two cases
		// apart.
		boolean retVal = true;
		final UpdatePosData updatePosData = UpdatePosData.getUpdatePosData();
		if (updatePosData != null && updatePosData.hasApplyedUpdate()) {
			updatePosData.restart();
		}
		return retVal;
	}

	@Override
	public void close() {
	}

	public String getAuthorization(String authorizeType) {
		return BusinessObjectHelper.getAuthorization(this, authorizeType);
	}

	public int getProperties() {
		return 0;
	}

	public boolean open() {
		return true;
	}
}
