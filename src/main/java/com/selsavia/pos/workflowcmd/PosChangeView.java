package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IOrderSummary;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.view.ViewConverter;
import com.selsavia.pos.core.newtransaction.Transaction;

/**
 * This class is a command which has as the main objective changing the current view inside a 
 * running flow.
 */
public class PosChangeView implements IBusinessObject {
    private static String[] strings = {
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare(""))};

    /**
     * @see IBusinessObject#open()
     */
    public boolean open() {
        return true;
    }

    /**
     * This is the main method which is used in the Flow Engine.
     * 
     * @param parameters An array that will be used in a specific way. Each posicion of the array has an especific meaning.
     * @return A boolean representing the transitionId. It is used to identify the path in the running flow.
     * @throws RecoverableException This exception signal that probably the operation can be retried.
     */
    public boolean execute(String[] parameters) throws RecoverableException {
        int param1 = 0;
        boolean param2 = true;
        boolean param3 = false;
        boolean param4 = true;
        String param5 = strings[3];
        
        if (parameters.length > 0) {
            param1 = ParameterAssertionHelper.parseToInteger(parameters, 0);
        }

        if (parameters.length > 1) {
            param2 = ParameterAssertionHelper.parseToBoolean(parameters, 1);
        }

        if (parameters.length > 2) {
            param3 = ParameterAssertionHelper.parseToBoolean(parameters, 2);
        }

        if (parameters.length > 3) {
            param4 = ParameterAssertionHelper.parseToBoolean(parameters, 3);
        }

        if (parameters.length > 4) {
            param5 = ParameterAssertionHelper.parseToString(parameters, 4);
        }

        IView viewToModify = null;

        if (param1 == 0) {
            Transaction transaction = BusinessObjectHelper.getCurrentTransaction();

            if (transaction == null) {
                BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[4]));

                return false;
            }

            if (transaction.getSaleStatus() != 2) {
                BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[2], new Object[] {getClass().getName()}));

                return false;
            }

            viewToModify = transaction.createConsolidatedView();
        }

        if (param1 == 1) {
            IOrderSummary lastTransaction = BusinessObjectHelper.getRegister().getLastTransaction();

            if (lastTransaction != null) {
            	viewToModify = lastTransaction.createConsolidatedView();
            }
        }

        if (param1 == 2) {
            viewToModify = (IView) SessionContext.getInstance().get(strings[5]);

            if (viewToModify != null) {
                viewToModify = viewToModify.clone(true);
            }
        }

        if (viewToModify == null) {
            return false;
        }
        
        String previousformat = (String) SessionContext.getInstance().get(strings[0]);
        SessionContext.getInstance().set(strings[0], strings[6]);
        
        IView refreshedView = ViewConverter.retrievesChangedView(viewToModify, param5);
        if (param2) {
            BusinessObjectHelper.getAsynchronousUi().refreshOrderView(refreshedView);
        }

        if (!param2 && param3) {
            SessionContext.getInstance().set(strings[1], refreshedView.toXML());
        }
        
        if(!param4){
            SessionContext.getInstance().set(strings[0], previousformat);
        }

        return true;
    }

    /**
     * @see com.selsavia.arch.datatypes.IBusinessObject#close()
     */
    public void close() {
    }

	/**
	 * (non-Javadoc)
	 * @see IBusinessObject.java#getAuthorization(java.lang.String)
	 */
	public String getAuthorization(String command) {
		return BusinessObjectHelper.getAuthorization(this, command);
	}
    
	
	/**
	 * (non-Javadoc)
	 * @see IBusinessObject.java#getProperties()
	 */
	public int getProperties(){
		return 1;
	}
    
    private static char[] prepare(String s) {
       char[] chars = s.toCharArray();
       if (chars.length==1) chars[0]=(char)((int)chars[0] ^ 16);
       return chars;
    }
    
    // Reverses the XOR encoding of a string literal with a five-value key.
    private static String decode(char[] a) {
       for (int i=0, l=a.length; i<l; i++) {
         switch (i%5) {
           case 0: a[i] = (char)((int)a[i] ^ 49); break;
           case 1: a[i] = (char)((int)a[i] ^ 1); break;
           case 2: a[i] = (char)((int)a[i] ^ 43); break;
           case 3: a[i] = (char)((int)a[i] ^ 99); break;
           default: a[i] = (char)((int)a[i] ^ 16); break;
         }
       }
       return new String(a).intern();
     }
}
