package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.wrappers.StoreType;
import com.selsavia.arch.datatypes.ITransaction;
import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.SessionFinder;
import com.selsavia.pos.core.command.ProcessStoreCommand;
import com.selsavia.pos.core.eventlog.TLogNewSale;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionItem;
import com.selsavia.pos.core.newtransaction.TransactionRebuilder;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;

import java.util.Iterator;
import java.util.List;

/**
 * Utility class to support the Void workflow commands
 */
public class VoidHelper
{
    private static String [] strings = { decode(toChars("")),decode(toChars("")),decode(toChars("")), 
        decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),
        decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars(""))
    };

    /**
     * Method to cancel the last order
     * 
     * @param theSale     sale 
     * @exception         RecoverableException 
     * @return            boolean 
     */    
    static public boolean cancelLastOrder(ITransaction theSale) throws RecoverableException
    {
        //Only cancel last order if it can be voided
        if (theSale.canVoid())
        {
            boolean cancelSucceeded = true;
            IView cancelCouponView = null;
            
            if (theSale.getKind() != 1 && PrintingHelper.getInstance().isFiscalMode())
            {
                //Makes sure cancelCoupon() is sent the consolidated view
                BusinessObjectHelper.getAsynchronousUi().showMessageText(I18nMessage.getInstance().getTextMessage(strings[0]));
                cancelCouponView = theSale.createConsolidatedView();
                cancelCouponView.setSaleStatus(4096);

                //Cancels the latest coupon on the fiscal printer.
                cancelSucceeded = PrintingHelper.getInstance().cancelCoupon(cancelCouponView, false);

                if (PrintingHelper.getInstance().isFiscalMode() && !cancelSucceeded)
                {
                    String s = I18nMessage.getInstance().getTextMessage(strings[1]);
                    
                    BusinessObjectHelper.getSynchronousUi().showMessageDialog(s);
                }
            }

            //Clears the progress message
            BusinessObjectHelper.getAsynchronousUi().clearMessageText();
        
            if (cancelSucceeded)
            {
                CoreEntityHelper.commit(TransactionTelogHelper.createTELogVoidLastSale(theSale, SystemHelper.getRegister().getManager().getId()));
                
                //Creates the consolidated view if it was not created for the fiscal printer
                if (cancelCouponView == null)
                    cancelCouponView = theSale.createConsolidatedView();
                
                new ProcessStoreCommand(theSale, cancelCouponView).process();
                
                BusinessObjectHelper.handleSaleTaxInfo(theSale.createTaxString());
                BusinessObjectHelper.transactionUpdated(18, theSale, cancelCouponView);
                BusinessObjectHelper.getAsynchronousUi().clearMessageText();
                return true;
            }
        }
        return false;
    }
    
    /**
     * Method to cancel the current order
     * 
     * @param theSale     sale 
     * @exception         RecoverableException 
     * @return            boolean 
     */    
    static public boolean cancelCurrentOrder(Transaction theSale) throws RecoverableException
    {
        //Checks the type of the current POD
        String shortName = StoreType.getPodShortName(SessionFinder.getInstance().getCurrent().getRegister().getPodId());

        if (shortName.equals(strings[10]))
        {
            //Records the void without a manager ID for this POD type
            CoreEntityHelper.commit(TransactionTelogHelper.createTELogVoidThisSale(theSale, ""));

            if (BusinessObjectHelper.debugFlag)
            {       
                CoreEntityHelper.commit(TransactionTelogHelper.createTELogVoidThisSale(theSale, SystemHelper.getRegister().getManager().getId()));
            }
        }
        else
        {
            CoreEntityHelper.commit(TransactionTelogHelper.createTELogVoidThisSale(theSale, SystemHelper.getRegister().getManager().getId()));
        }
        
        // Get the consolidated view 
        IView cancelView = theSale.createConsolidatedView();
        
        // Updates the production environment
        BusinessObjectHelper.updateProductionEnvironment(theSale ,cancelView);

        // Resets the UI timer
        BusinessObjectHelper.resetUITimer();

        //Updates the tax total fields
        BusinessObjectHelper.handleSaleTaxInfo(theSale.createTaxString());
            
        //Updates the fiscal printer information if it is supported
        PrintingHelper.getInstance().recordTlogFPCurrentValuesIdentifier(false);

        //Signal the rest of the system that the transaction has been cancelled
        BusinessObjectHelper.transactionUpdated(8,theSale, cancelView);
        
        if (theSale.getKind() != 1 && PrintingHelper.getInstance().isFiscalMode())
        {
            BusinessObjectHelper.getAsynchronousUi().showMessageText(I18nMessage.getInstance().getTextMessage(strings[0]));
            try
            {
                PrintingHelper.getInstance().cancelCoupon(cancelView, false);
            }
            finally
            {
                BusinessObjectHelper.getAsynchronousUi().clearMessageText();
            }
        }
        return true;
    }

    /**
     * Method to check if a reduction was authorized
     * 
     * @param theSale      sale 
     * @param theItems     items
     * @exception          RecoverableException 
     * @return             boolean 
     */    
    public static boolean checkReductionAuthorization(Transaction theSale, TLogNewSale [] theItems) throws RecoverableException
    {
        boolean stop = BusinessObjectHelper.debugFlag;
        // Checks whether the manager authorization was already given
        boolean authorized = (strings[3].equalsIgnoreCase((String)SessionContext.getInstance().remove(strings[2])));
        String authorizationMessage = (String)SessionContext.getInstance().remove(strings[5]);
        
        boolean[] bAuthorization = null; 
        
        // Asks for manager authorization where the transaction security requires it
        if (authorized)
        {
            // Authorization was already given
        }
        else
        {
            bAuthorization = theSale.getSecurity().needTredManagerAuthorization(theItems);
            
            int i = 0;
            do
            {
                if (i >= bAuthorization.length)
                    break;
                if (bAuthorization[i])
                {
                    String popupTitle = VoidHelper.findAuthorizationMessage(i);
                    boolean bChk = BusinessObjectHelper.getManagerAuthorization(popupTitle, strings[4]);
                    if (!bChk)
                        return false;
                    int type = translateReductionAuthorizationType(i);
                    if (type != -1)
                    {
                        theSale.getSecurity().setManagerAuthorization(type);
                        if (stop)
                            return false;
                    }
                }
                i++;
            }
            while (!stop);
        }
        
        if (authorizationMessage != null)
        {
            boolean bChck = BusinessObjectHelper.getManagerAuthorization(authorizationMessage, strings[4]);
            if (!bChck)
                return false;
        }
        
        return true;
    }

    private static int translateReductionAuthorizationType(int nIndex)
    {
        int type = -1;

        switch (nIndex)
        {
            case 1:
                type = 3;
                break;
            case 2:
                type = 4;
                break;
            case 3:
                type = 5;
                break;
        }

        return type;
    }

    private static String findAuthorizationMessage(int nIndex)
    {
        String authType = "";

        switch (nIndex)
        {
            case 0:
                authType = I18nMessage.getInstance().getResourceMessage(strings[9]);
            break;
            case 1:
                authType = I18nMessage.getInstance().getTextMessage(strings[6]);
            break;
            case 2:
                authType = I18nMessage.getInstance().getTextMessage(strings[8]);
            break;
            case 3:
                authType = I18nMessage.getInstance().getTextMessage(strings[7]);
            break;
            default:
                authType = I18nMessage.getInstance().getResourceMessage(strings[9]);
            break;
        }

        return authType;
    }

    /**
     * Method to do the fiscal reduction
     * 
     * @param theItemsToCancel     item to cancel
     * @param theSale              sale 
     * @exception                  RecoverableException 
     */ 
    static public boolean doFiscalReduction(List theItemsToCancel, Transaction theSale) throws RecoverableException
    {
        //Creates the reduction fiscal view in order to issue the fiscal reduction
        Iterator theIt = theItemsToCancel.iterator();
        boolean succeeded = false;
        
        while(theIt.hasNext())
        {
            //Issues the fiscal reduction for each item
            TransactionItem theItem = (TransactionItem) theIt.next();
            IView viewToCancel = theSale.createFiscalView(theItem);
            
            //Cancels the item on the fiscal printer.
            IView cancelledItems = PrintingHelper.getInstance().cancelItem(viewToCancel);
            succeeded = cancelledItems != null;
            
            if (succeeded)
            {
                //Filters out the items with a negative quantity
                filterView(cancelledItems);

                //Applies the changes to the database sale
                TransactionRebuilder.rebuildFiscalTransaction(theSale, cancelledItems);
            }
            else
                return succeeded;
            if (BusinessObjectHelper.debugFlag)
                break;
        }
        
        return true;
    }

    /**
     * Method to do the fiscal reduction
     * 
     * @param theReductionView     view to cancel
     * @param theSale              sale 
     * @exception                  RecoverableException 
     */ 
    static public boolean doFiscalReduction(IView theReductionView, Transaction theSale) throws RecoverableException
    {
        //Cancels the item on the fiscal printer.
        IView cancelledItems = PrintingHelper.getInstance().cancelItem(theReductionView);
        boolean succeeded = cancelledItems != null;
        
        if (succeeded)
        {
            //Filters out the items with a negative quantity
            filterView(cancelledItems);
            
            //Applies the changes to the database sale
            TransactionRebuilder.rebuildFiscalTransaction(theSale, cancelledItems);
        }
        
        return succeeded;
    }

    /**
     * Method to remove the item views with a negative quantity
     * 
     * @param theView     view to filter
     */ 
    private static void filterView(IView theView)
    {
        Iterator theIt = theView.getItemView().iterator();
        
        while(theIt.hasNext())
        {
            IItemView ivw = (IItemView) theIt.next();
            if (ivw.getQuantity() >= 0)
                continue;
            theIt.remove();
            
            if (BusinessObjectHelper.debugFlag)
                break;
        }
    }  
    
       private static char [] toChars(String str) { char [] tmp = str.toCharArray();if(tmp.length == 1) tmp[0] ^= 0x3D; return tmp; }
   private static String decode(char [] chars) { for(int i = 0, n = chars.length;i < n;i++) { switch(i % 5) { case 0 : chars[i] ^= 0x31; break; case 1 : chars[i] ^= 0x03; break; case 2: chars[i] ^= 0x32; break; case 3: chars[i] ^= 0x40; break; default: chars[i] ^= 0x3D; } } return (new String(chars)).intern(); }
}
