/*
 * Voids a sale from the POS workflow. It requires sale mode and closed cash drawers, and it
 * requires the WS link to be online when the first parameter parses to true. It then tries to
 * cancel the register's current transaction and, if that is not voidable, the register's last
 * transaction. canVoidSummary gates both attempts, showing a dialog on each refusal; the 0x180
 * track-status bits pick the path, since a current transaction must have none of them set and a
 * last transaction at least one. A rejected current transaction still shows its dialog before the
 * last transaction is tried, so two dialogs can appear in one call.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IOrderSummary;
import com.selsavia.arch.datatypes.ITransaction;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.ui.UiSyncConnector;
import com.selsavia.pos.core.newtransaction.Transaction;

public class PosDoVoidSale implements IBusinessObject
{
	/**
	 * Index into parms of the flag that demands WS synchronization.
	 */
	private static final int PARAM_REQUIRE_WS_SYNC = 0;
	/**
	 * Kept on the instance and overwritten only when parms[0] is non-null, so a true value from an
	 * earlier call remains in effect for a later call that passes no parameter.
	 */
	private boolean requireWsSync = false;
	
    public PosDoVoidSale()
    {
    }

    public boolean execute(String [] parms) throws RecoverableException
    {
    	if (BusinessObjectHelper.isPOSInSaleMode() == false)
    	{
    		BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(messages[1]));
    		// With debugFlag set, being outside sale mode only shows the dialog and the void goes
    		// on.
    		if (!BusinessObjectHelper.debugFlag) return false;
    	}
    	if (JposAdaptersHelper.isThereAnyCashDrawerOpened() == false)
    	{
        	//If has incoming parameter, and parameter requires WS synchronization, then, if there is no WS line, return
        	if (parms.length > 0 && parms[0] != null)
        	{
        		this.requireWsSync = ParameterAssertionHelper.parseToBoolean(parms, PARAM_REQUIRE_WS_SYNC);
        		
        		if (this.requireWsSync)
        		{
        			if (! BusinessObjectHelper.isWSOnLine())
        			{
        				// Only a parameter that parses to true can block on the WS link; with no
        				// parameter the check is skipped entirely.
        				BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(messages[0]));
        				return false;
        			}
        		}
        	}
        	
    	    Transaction currTrn = BusinessObjectHelper.getRegister().getCurrentTransaction();   
    	    // Check if transaction in progress
    	    if (currTrn != null && this.canVoidSummary(currTrn, false))
    	    {
    	        // The current transaction has priority; the last transaction is examined only when
    	        // there is no current one or it fails canVoidSummary.
    	        return VoidHelper.cancelCurrentOrder(currTrn);
    	    }
    	    // Check if void last transaction
    	    ITransaction transaction = BusinessObjectHelper.getRegister().getLastTransaction();
    	    if (transaction != null && this.canVoidSummary(transaction, true))
    	    {
    	        return VoidHelper.cancelLastOrder(transaction);
    	    }
    	}
    	else
    	{
    		// Any open cash drawer blocks every void path.
    		BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(messages[2]));
    	}
		return false;
    }
    
    /**
     * Verifica se há pelo menos um dos bits 0x180 de TRACK_SALE_STATUS ligado.
     */
    private boolean hasTrackStatusFlags(IOrderSummary orderSummary)
    {
    	int status = orderSummary.getTrackSaleStatus();
        // Example: status 0x100 gives 0x100 & 0x180 = 0x100, so true; status 0x040 gives 0, so
        // false.
        return (status & 0x180) != 0;
    }
    
    /**
     * Checks run in order null, already voided, canVoid, then the track-bit rule for the chosen
     * path; the first failing check shows its message and returns false, and true means the caller
     * may cancel this summary.
     */
    private boolean canVoidSummary(IOrderSummary trn, boolean lastOrder)
    {
    	if (trn == null) 
		{
			UiSyncConnector.getInstance().showMessageDialog(I18nMessage.getInstance()
					  .getTextMessage(messages[4]));
			return false;
		}
		else if (trn.isVoided()) 
		{
			UiSyncConnector.getInstance().showMessageDialog(
				I18nMessage.getInstance().getTextMessage(
									messages[3]));
			return false;
		}
		else if (! trn.canVoid())
		{
			UiSyncConnector.getInstance().showMessageDialog(
					I18nMessage.getInstance().getTextMessage(
										messages[4]));
			return false;
		}
		else if (lastOrder && (! hasTrackStatusFlags(trn)))
		{
	    	UiSyncConnector.getInstance().showMessageDialog(I18nMessage.getInstance()
			.getTextMessage(messages[4]));
	        return false;
		}
		else if (!lastOrder && (hasTrackStatusFlags(trn)))
		{
			UiSyncConnector.getInstance().showMessageDialog(I18nMessage.getInstance()
			.getTextMessage(messages[4]));
			return false;
		}
		return true;
    }
    
    public boolean open()
    {
        return true;
    }

    public void close()
    {
    }

    public String getAuthorization(String password)
    {
        return BusinessObjectHelper.getAuthorization(this, password);
    }

    public int getProperties()
    {
        return 1;
    }
	    private static char[] toChars(String str) {
        char[] carray = str.toCharArray();
        // Only a one-character input is changed here, by XOR with 0x53; longer inputs pass through
        // untouched.
        if(carray.length == 1)
            carray[0] ^= 0x53;
        return carray;
    }

    private static String toText(char carray[]) {
        int i = 0;
        // Each character is XORed in place with the key character at position i % 5, so the passed
        // array is modified, and the result is interned.
        for(int j = carray.length; i < j; i++)
            carray[i] ^= "GYz&S"
                           .toCharArray()[i % 5];

        return new String(carray).intern();
    }

    /**
     * Built once at class load; indices used are 0 for WS offline, 1 for not in sale mode, 2 for
     * an open drawer, 3 for already voided and 4 for every other refusal.
     */
    private static String messages[] = {
        toText(toChars("")), toText(toChars("")), toText(toChars("")), toText(toChars("")), toText(toChars(""))
    };
}
