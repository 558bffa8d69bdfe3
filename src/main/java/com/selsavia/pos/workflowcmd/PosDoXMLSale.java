/*
 * Applies order entries given as XML in parms[0] to the transaction in progress. After checking
 * sale mode, closed drawers and a transaction in progress whose kind is neither 1 nor 2, it takes
 * a restore point, wraps the XML parse in an event-recorder transaction, then builds a
 * consolidated view, updates the production environment and publishes the change. An exception
 * anywhere in that sequence restores the transaction from the clone and rolls the recorder back; a
 * TransactionException is only logged at debug level, while any other Throwable is logged with the
 * XML and shown to the user. The anonymous OrderEntryEvent handed to the XML handler decides, line
 * by line, whether items may be sold or voided.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.unrecoverable.TransactionException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.core.eventlog.TLogNewSale;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionOrderEntryXmlHandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Esta Feature realiza tratamentos sobre um objeto do tipo <code>transaction</code>. Os valores para a 
 * transação são entrados através de um <code>XML</code> e depois
 * são processados e validados. Em seguida o <code>UI</code>
 * da venda corrente é atualizado.
 *
 */
public class PosDoXMLSale implements IBusinessObject
{
    private static final Log LOG = LogFactory.getLog(PosDoXMLSale.class);
    
    public boolean execute(String [] parms) throws RecoverableException
    {
    	// parms[0] carries the XML, so at least one parameter is demanded before any other check.
    	ParameterAssertionHelper.validateMinimumIncomingParameters(parms, 1);
    	if (BusinessObjectHelper.isPOSInSaleMode() == false)
    	{
    		BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(messages[4]));
    		return false;
    	}
    	if (JposAdaptersHelper.isThereAnyCashDrawerOpened())
    	{
    		BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(messages[1]));
    		return false;
    	}
        // Verifica se tem uma transação em andamento.
        if (! BusinessObjectHelper.isCurrentTransactionInProgress())
        {
        	BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(messages[2]));
        	return false;
        }
        // Obtem a Transação corrente (Em andamento)
        Transaction trans =(Transaction)BusinessObjectHelper.getRegister().getCurrentTransaction();
        // Kinds 1 and 2 are refused with the same message as having no transaction in progress.
        if(trans.getKind() == 1 || trans.getKind() == 2)
        {
        	BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(messages[2]));
        	return false;
        }
        // The restore point is taken before the recorder transaction begins, so both the in-memory
        // state and the recorded events can be undone together.
        Transaction transClone = trans.createRestorePoint();
        try
        {
        	PosDB.getInstance().getEventRecorder().beginTransaction();
            parseOrderEntries(trans, parms[0]);
            // Reached only when parsing succeeds; on failure the recorder transaction stays open
            // until rollBackTransaction below.
            PosDB.getInstance().getEventRecorder().endTransaction();
            
            IView view = trans.createConsolidatedView();
            BusinessObjectHelper.updateProductionEnvironment(trans, view);
            // Notifica a alteração e atualização no Contexto de execução.
            BusinessObjectHelper.transactionUpdated(1, 
            		trans, view, view.toXML().toString(), trans.getSelectedItem(), null);
            return true;
        }
        catch(TransactionException exc)
        {
           // No dialog here; this failure is handled silently apart from the debug log and the
           // rollback below.
           LOG.debug(messages[3], exc);
        }
        catch (Throwable exc)
        {
        	LOG.warn(messages[0] + parms[0], exc);
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(exc.getLocalizedMessage());
        }
        // Exception, roll back transaction
        trans.restoreFromPoint(transClone);
        PosDB.getInstance().getEventRecorder().rollBackTransaction();
        return false;
    }

    private boolean parseOrderEntries(final Transaction trans, String xml) throws Exception
    {
    	// Callbacks the XML handler consults per order line; each returns false to refuse the
    	// line.
    	TransactionOrderEntryXmlHandler.OrderEntryEvent orderEntryEvent = new TransactionOrderEntryXmlHandler.OrderEntryEvent() {
    		// Built per handler instance with this inner class's own key, separate from the outer
    		// messages array.
    		private final String notEnoughQuantityText = toText(toChars(""));

    		public  boolean canSellThisItem(Transaction trans, TLogNewSale linhaOrder)
    		{
    			/*
    			 * Verifica se precisa de autorização do gerente (hilo/halo) para vender o item.
    			 */
    			boolean [] result = trans.getSecurity().needHiloHaloManagerAuthorization(linhaOrder);
    			try 
    			{
    				// Returns the authorization outcome; a RecoverableException is printed to
    				// standard output and counts as a refusal.
    				return BusinessObjectHelper.askHiloHaloAuthorization(result, trans);
    			} 
    			catch (RecoverableException e) 
    			{
    				e.printStackTrace(System.out);
    			}
    			return false;
    		}

    		public boolean canVoidTheseItems(Transaction trans, TLogNewSale [] voideds)
    		{
    			// Quantity is checked first, so no reduction authorization is requested for a void
    			// that cannot be satisfied.
    			if(!trans.isThereEnoughQuantityToVoid(voideds))
    			{
    				BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(notEnoughQuantityText));
    				return false;
    			}
    			else
    			{
    				/*
    				 * Verifica se precisa de autorização para redução de itens.
    				 */
    				try
					{
						// A RecoverableException from the authorization check is printed and
						// treated as a refusal.
						return VoidHelper.checkReductionAuthorization(trans, voideds);
					}
					catch (RecoverableException e)
					{
						e.printStackTrace(System.out);
					}
    			}
    			return false;
    		}

    		// Shadows the outer static helper with a different XOR character, used only for this
    		// handler's text.
    		private char[] toChars(String str)
    		{
    			char[] carray = str.toCharArray();
    			if (carray.length == 1) carray[0] ^= 'F';
    			return carray;
    		}

    		private String toText(char[] carray)
    		{
    			// Same in-place XOR as the outer helper, with its own five-character key.
    			for (int i = 0, j = carray.length; i < j; i++)
    			{
    				carray[i] ^= "-D6`F"
    						.toCharArray()[i % 5];
    			}
    			return new String(carray).intern();
    		}
    	};
        TransactionOrderEntryXmlHandler.parse(trans, xml, orderEntryEvent);
        // The sale view is refreshed only after the whole XML has been parsed.
        BusinessObjectHelper.refreshSaleView(trans);
        // Always true; failures reach execute as exceptions instead.
        return true;
    }

    public void close()
    {
    }

    public boolean open()
    {
        return true;
    }

    public String getAuthorization(String password)
    {
         return BusinessObjectHelper.getAuthorization(this, password);
    }

    public int getProperties()
    {
        return 1;
    }

	private static char[] toChars(String str)
	{
		char[] carray = str.toCharArray();
		if (carray.length == 1) carray[0] ^= 'A';
		return carray;
	}
	
	private static String toText(char[] carray)
	{
		for (int i = 0, j = carray.length; i < j; i++)
		{
			carray[i] ^= "Px(UA"
					.toCharArray()[i % 5];
		}
		return new String(carray).intern();
	}
	
	/**
	 * Indices used are 0 as a log prefix followed by the XML, 1 for an open drawer, 2 for no
	 * suitable transaction, 3 for the debug log of a TransactionException and 4 for not in sale
	 * mode.
	 */
	private static final String[] messages = new String[] {
		toText(
			toChars(
				""
			)
		), 
		toText(
			toChars(
				""
			)
		), 
		toText(
			toChars(
				""
			)
		), 
		toText(
			toChars(
				""
			)
		), 
		toText(
			toChars(
				""
			)
		)
	};
}
