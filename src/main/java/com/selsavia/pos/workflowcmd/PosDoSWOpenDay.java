/*
 * Opens the store's business day from a workflow step. execute checks its parameters and requires
 * isWSOnLine. It then asks the user for a business day, checks that day against the future-day
 * limit and asks for confirmation, and sends a WaySWOpenCommand. When the send succeeds, it shows
 * a waiting text and blocks in PosAction until the open/close reply comes or the timeout passes.
 * It returns true only when no timeout was reached. Message keys and log texts come from the
 * static strings table, which is built once when the class loads.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.licenseRegister.PosLicenseHandler;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.ui.UiSyncConnector;
import com.selsavia.pos.core.action.PosAction;
import com.selsavia.pos.core.command.WaySWOpenCommand;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 * Special Workflow command used to open the business day.
 * It sends a WaySWOpenCommand and then waits for the open/close reply.
 */
public class PosDoSWOpenDay implements IBusinessObject {
    private static final Log LOG = LogFactory.getLog(PosDoSWOpenDay.class);
    
    
    /**
     * Positions in the execute parameter array. The first two are required and the third is
     * optional.
     */
    private static final int PARAM_UI_UNLOCK_TIMEOUT = 0; 
    private static final int PARAM_IS_FORCED = 1; 
    private static final int PARAM_WF_NAME = 2; 
    
    /**
     * Each entry is built at class initialisation by toChars and then unmask. execute reads
     * entries by fixed index, so reordering this table changes which text each message and log
     * line uses.
     */
    private static String[] strings = {
    	unmask(toChars("")),
    	unmask(toChars("")),
    	unmask(toChars("")),
    	unmask(toChars("")),
    	unmask(toChars("")),
    	unmask(toChars("")),
    	unmask(toChars("")),
    	unmask(toChars("")),
    	unmask(toChars("")),
    	unmask(toChars("")),
    	unmask(toChars("")),
    	unmask(toChars(""))
	};
        
    public PosDoSWOpenDay() {
        super();
    }
    
    public boolean execute(String[] parameters) throws RecoverableException {
        // Fewer than two parameters fails here, before any dialog is shown.
        ParameterAssertionHelper.validateMinimumIncomingParameters(parameters, 2);
        int timeout = ParameterAssertionHelper.parseToInteger(parameters, PARAM_UI_UNLOCK_TIMEOUT);
        boolean isForced = ParameterAssertionHelper.parseToBoolean(parameters, PARAM_IS_FORCED);
        // Without a third parameter, the workflow name defaults to a single space.
        String workflowName = parameters.length>2?ParameterAssertionHelper.parseToString(parameters, PARAM_WF_NAME):" ";
        
        if (!BusinessObjectHelper.isWSOnLine()) {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                    I18nMessage.getInstance().getTextMessage(strings[1]));
            return false;
        }
        //Before starting the command, ask for businessDay
        String dateStr = BusinessObjectHelper.askBusinessDay();
        // An empty answer ends the command with false before the date is parsed or anything is
        // sent.
        if (dateStr.equals("")) {
            return false;
        }

        Date businessDay = DateWrapper.createDate(dateStr);
    	
        if (!PosDayOpen.checkFutureLimit(businessDay)){
           //Future day check.
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                    I18nMessage.getInstance().getTextMessage(strings[7],
                    new String[]{StoreDB.getInstance().getStoreProfile().getBusinessLimits().getFutureDayOpenLimit()+""}));
            return false;
        }
        
        if (!PosDayOpen.confirmFutureOpening(businessDay)) {
            return false;
        }
        
        // A failed expiry check with the value 10 only shows a message. The day opening still goes
        // ahead.
        if (!PosLicenseHandler.getInstance().assertExpirationDate(PosLicenseHandler.getInstance().getCurrentRegistry(), 10)) {
            UiSyncConnector.getInstance().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[8]));
        }
        
        LOG.info(strings[9]+dateStr+strings[2]+
            BusinessObjectHelper.getRegister().getManager().getId()+strings[5]);
               
        WaySWOpenCommand cmd = new WaySWOpenCommand(dateStr, isForced, workflowName);
        if (cmd.process()) {
            LOG.info(strings[10] + timeout+ "");
            
            BusinessObjectHelper.getAsynchronousUi().showMessageText(I18nMessage.getInstance().getTextMessage(strings[6]));   
            
            //After execution, wait for WS reply.
            PosAction.waitForOpenCloseWSReply(timeout);
            
            // The waiting text is cleared after the wait, whether the reply arrived or not.
            BusinessObjectHelper.getAsynchronousUi().clearMessageText();
            
            // The timeout flag, read after the wait, decides the result: a timeout shows a dialog,
            // logs a warning and returns false even though the command was sent.
            if (PosAction.hasOpenCloseReachedTimeout()) {
                BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                          I18nMessage.getInstance().getTextMessage(strings[4]));
                
                LOG.warn(strings[0]);
                return false;
            }
            
            LOG.info(strings[3]);
            return true;
            
        } else {            
            // When the send fails, the command's error text is shown and logged, and no reply is
            // awaited.
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(cmd.getWSMsgError());
            LOG.warn(strings[11]+cmd.getWSMsgError());
            return false;
        }
    }
    
    /**
     * open always reports success and close does nothing.
     */
    public boolean open(){
        return true;
    }

    public void close(){
    }
    
    public int getProperties() {
        return 0;
    }
    
    public String getAuthorization(String actionId) {
        return BusinessObjectHelper.getAuthorization(this, actionId);
    }
	
	/**
	 * Returns the input's characters. Only when the input has exactly one character is that
	 * character XORed with 20.
	 */
	private static char[] toChars(String in) {
		char[] b = in.toCharArray();
		if (b.length== 1)
			b[0] ^= 20;
		return b;
	}
	
	/**
	 * XORs each character in place with a key chosen by its index modulo 5: 6, 110, 28, 18, then
	 * 20 for remainder 4. For example, index 7 gives remainder 2 and uses 28. The result is
	 * returned as an interned string.
	 */
	private static String unmask(char[] b) {
		for (int i = 0, j=b.length; i < j; i++) {
			switch (i % 5) {
				case 0:
					b[i] ^= 6;
					break;
				case 1:
					b[i] ^= 110;
					break;
				case 2:
					b[i] ^= 28;
					break;
				case 3:
					b[i] ^= 18;
					break;
				default:
					b[i] ^= 20;
			}
		}		
		return new String(b).intern();
	}
}
