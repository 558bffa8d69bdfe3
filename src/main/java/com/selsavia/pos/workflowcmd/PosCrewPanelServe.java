/*
 * Serves one order from the crew panel, given its order key. It requires a logged-in operator,
 * then has the asynchronous UI serve the order on the panel. If the register knows the transaction
 * and its sale status passes a bit-mask check, it commits a sale-served telog record. When the
 * system asks for double crew serves on production, it also sends a KVS serve command. That
 * command's failures are only logged. The messages and the logger are built once, in static
 * initializers.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IOrderSummary;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.pos.NewPOS;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.command.KvsServePressedCommand;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @see com.selsavia.arch.datatypes.IBusinessObject
 */
public class PosCrewPanelServe implements IBusinessObject {
    private static final Log LOG;

    /**
     * @return <code>true</code>
     */
    public boolean open() {
        return true;
    }

	/**
	 * Notify KVS that an order has been served througth transaction Telog.
	 * 
	 * @param param          orderID $ key
	 * @return               true/false
	 */
	public boolean execute(String[] param) throws RecoverableException {
        // Exactly one parameter, the order key, is accepted; any other count is rejected by the
        // helper before the operator check or any UI call runs.
        ParameterAssertionHelper.validateTotalOfIncomingParameters(param, 1);

		if (!BusinessObjectHelper.isOperatorLogged()) {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[3]) );
            return false;
        }
		
		String orderKey = param[0];
		IOrderSummary orderSumm =
			BusinessObjectHelper.getRegister().getTransaction(orderKey);
		
		// The panel is told to serve the order before the lookup result is checked, so the UI
		// updates even when execute then returns false for an unknown order or an unmatched
		// status.
		BusinessObjectHelper.getAsynchronousUi().serveOrderCrewPanel(orderKey);
		
		if (orderSumm == null) {
			return false;
		}
		/* validate the sale status of the transaction */
		if ((orderSumm.getSaleStatus() & 0x1980) == 0) {
			return false;
		}
		
		CoreEntityHelper.commit(
				TransactionTelogHelper.createTELogSaleServed(orderSumm));
		
		// The KVS serve is reached only after the telog commit returned without throwing.
		if (SystemHelper.doubleCrewServesOnProduction()) {
			sendKvsServe(orderSumm);
		}
		return true;
	}

	/**
	 * Both a false result from process and any exception are only logged here, so execute still
	 * returns true once the telog has been committed.
	 */
	private void sendKvsServe(IOrderSummary orderSumm) {
		// With no associated members for this key, no command is sent and nothing is logged.
		if (NewPOS.getInstance().getAssociatedMembers(strings[0]) != null) {
			try {
				KvsServePressedCommand cmd =
					new KvsServePressedCommand(orderSumm.getOrderKey());
				if (!cmd.process()) {
					LOG.error(
						new StringBuffer()
							.append(strings[2])								
							.append(orderSumm.getOrderKey())
							.append(strings[1])
							.toString());
				}

			} catch (Exception ex) {
				LOG.error(
					new StringBuffer()
						.append(strings[2])
						.append(orderSumm.getOrderKey())
						.append(strings[1])
						.toString(),
					ex);
			}
		}
	}	
	
	public void close() {
	}

	public int getProperties() {
		return 1;
	}


    /**
     * Retrieve the authorization for this command
     *
     * @param op_no operator's op_no
     *
     * @return <code>String</code> containing the authorization structure for
     * 			this command and the specific operator
     */
    public String getAuthorization(String op_no) {
        return BusinessObjectHelper.getAuthorization(this, op_no);
    }

    private static String[] strings = new String[]{
    		decode(prepare("")),
			decode(prepare("")),
    		decode(prepare("")),
    		decode(prepare("")),
    		};
    
    static Class posCrewPanelServeClass;

    static {
        // The class is resolved by name once and cached in the static field, so later reads reuse
        // the cached value.
        LOG = LogFactory.getLog(posCrewPanelServeClass == null
                ? (posCrewPanelServeClass = classForName(decode(prepare(""))))
                : posCrewPanelServeClass);
    }

    static Class classForName(String str) {
        try {
            return Class.forName(str);
        }
        catch (ClassNotFoundException localClassNotFoundException) {
            throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
        }
    }
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'c';
        }
        return chars;
    }
    /**
     * Each character is XORed with the key character at index i mod 5, and the result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= "\u0015BLhc".charAt(i % 5);
        }
        return new String(chars).intern();
    }
}
