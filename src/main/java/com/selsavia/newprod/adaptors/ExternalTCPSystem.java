package com.selsavia.newprod.adaptors;

import com.selsavia.arch.datatypes.IDriverEventAdapter;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.ExternalTCPSystemException;
import com.selsavia.arch.jpos.core.AbstractDriverService;
import com.selsavia.newprod.core.IProductionArea;
import com.selsavia.newprod.core.KVSDisplay;
import com.selsavia.newprod.core.ProductionCmd;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExternalTCPSystem extends KVSDisplay implements IDriverEventAdapter{

	private static final Log LOG = LogFactory.getLog(ExternalTCPSystem.class);

	private COCDriver driver = null;
	private String endpoint = null;

	public ExternalTCPSystem(final String prodId, final String endpoint, final String orderType, final String dualDisplayPref,
							 final IProductionArea.ProductionFilter prodFilter, final boolean productionsSSI) {
		super(prodId, orderType, dualDisplayPref, prodFilter, productionsSSI);
		this.endpoint = endpoint;
	}

	@Override
	public void onInitialize(Map parameters) throws RecoverableException {
		final boolean flag = COCDriver._10_2;
		final String type = AbstractDriverService.getParameterValueAsString(parameters, strings[2], null);

		if (strings[5].equals(type)) {
			driver = new COCDriver(this.getProdID(), endpoint);
			driver.loadConfiguration(parameters);
			if (!flag) {
				return;
			}
		}

		if (strings[4].equals(type)) {
			driver = new CODDriver(this.getProdID(), endpoint);
			driver.loadConfiguration(parameters);
			if (!flag) {
				return;
			}
		}
		throw new ExternalTCPSystemException(strings[3], new String[] { strings[2] });
	}

	@Override
	protected String createKvsXML(ProductionCmd cmd) {
		if (this.driver == null) {
			return "";
		}

		return this.driver.generateXML(cmd);
	}

	@Override
	public boolean isInitiator() {
		return false;
	}

	@Override
	public void onFinalize() throws RecoverableException {
		this.driver = null;
	}

	@Override
	protected boolean canSendOrder(final ProductionCmd cmd) {
		return this.driver.canSendXML(cmd);
	}

	@Override
	protected boolean changeDualBumpStatus(KVSWorkerData data) {
		return true;
	}

	@Override
	protected boolean changeDualDisplayStatus(KVSWorkerData data) {
		return true;
	}

	@Override
	protected boolean changeRunnerStatus(KVSWorkerData data) {
		return true;
	}

	@Override
	protected boolean displayProductionSides(KVSWorkerData data) {
		return true;
	}

	@Override
	protected boolean refreshKVS(KVSWorkerData productionData) {
		return true;
	}

	@Override
	protected boolean refreshOrder(KVSWorkerData data) {
		LOG.debug(strings[0] + data.getId() + strings[1] + this.getProdID());
		return this.driver.sendData(data.getData());
	}

	@Override
	protected boolean requestControl(boolean hasTiedSiteID) {
		return true;
	}

	@Override
	protected boolean sendBumpCommand(KVSWorkerData data) {
		return true;
	}

	@Override
	protected boolean sendBumpNextCommand(KVSWorkerData data) {
		return true;
	}

	@Override
	protected boolean sendBumpPreviousCommand(KVSWorkerData data) {
		return true;
	}

	@Override
	protected boolean sendCleanupOrders(KVSWorkerData data) {
		return true;
	}

	@Override
	protected boolean setKvsOrders(KVSWorkerData data) {
		return true;
	}

	private static String[] strings = new String[] {
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")) };

    private static char[] toChars(final String s) {
        char[] temp = s.toCharArray();
        if (temp.length == 1) {
            temp[0] ^= '\u0007';
            return temp;
        } else {
            return temp;
        }
    }

    private static String decrypt(char[] encrypted) {
        final int N = encrypted.length;
        for (int i = 0; i < N; i++) {
            switch (i % 5) {
                case 0:
                    encrypted[i] ^= '>'; //>
                    break;
                case 1:
                    encrypted[i] ^= '*'; // *
                    break;
                case 2:
                    encrypted[i] ^= 'F'; //F
                    break;
                case 3:
                    encrypted[i] ^= '\"'; // "
                    break;
                default:
                    encrypted[i] ^= '\u0007';
                }
        }
        return new String(encrypted).intern();
    }    
}
