/*
 * Shows the single passed text in the report previewer and returns the previewer's result; the
 * parameter count is validated as exactly one before the text is read.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;

public class PosPrintPreview implements IBusinessObject {
	
	private static final int PARAM_TEXT = 0;
	
    public PosPrintPreview(){
    }

    public boolean execute(String[] aParams) throws RecoverableException {    
            ParameterAssertionHelper.validateTotalOfIncomingParameters(aParams, 1);
            String invoiceText = aParams[PARAM_TEXT];
            
            // The previewer is called with null as its second argument.
            return BusinessObjectHelper.performReportPreviewer(invoiceText, null);            		
    }

    public void close() {}

    public String getAuthorization(String msg){
    	return BusinessObjectHelper.getAuthorization(this, msg);
    }

    public int getProperties(){return 1;}
    
    public boolean open(){return true;}
}
