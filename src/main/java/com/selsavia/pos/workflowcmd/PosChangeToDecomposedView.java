/*
 * Builds an exploded order view either from the current transaction or from the register's last
 * transaction. It can show that view on screen or store its XML in the session. Up to four boolean
 * arguments choose the source, the UI refresh, the XML output and whether to keep the new view
 * mode. While it runs, the session view mode under strings[4] is set to strings[2], and the
 * previous mode is written back only when the fourth argument is false.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IOrderSummary;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.view.ViewConverter;

public class PosChangeToDecomposedView implements IBusinessObject {    
	
	//Static Strings Block
	private static String[] strings;
    static {
        String[] cyphered = {"","","","",""};
    	strings = new String[cyphered.length];
		for (int i=0; i<strings.length; i++) {
			strings[i] = fromXorChars(toXorChars(cyphered[i]));
		}
    }
    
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
		// A closed POS is refused before any argument is read.
		if (!BusinessObjectHelper.isPOSOpen()) {
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[3]));
			return false;
		}
		// These defaults apply to missing arguments: with none given, the current transaction's
		// view is refreshed on screen, no XML is stored and the view mode stays at strings[2].
		boolean secondParameter 	= false;
		boolean thirdParameter		= true;
		boolean outputXML 			= false;
        boolean restoreViewMode     = true;

		if (args.length > 0) {
			secondParameter = ParameterAssertionHelper.parseToBoolean(args,0); // Retrieve last OR current
		}
		if (args.length > 1) {
			thirdParameter = ParameterAssertionHelper.parseToBoolean(args,1); // Update view?
		}
		if (args.length > 2) {
			outputXML = ParameterAssertionHelper.parseToBoolean(args, 2); // Store XML in session context
		}
        if (args.length > 3) {
            restoreViewMode = ParameterAssertionHelper.parseToBoolean(args, 3); // Keep the new view mode?
        }
		
		IOrderSummary saleSummary = null;
		
		if (!secondParameter) {
			saleSummary = BusinessObjectHelper.getCurrentTransaction();
			// The current transaction is used only when its sale status is 2; otherwise a message
			// naming this class is shown.
			if (saleSummary.getSaleStatus() != 2) {
				BusinessObjectHelper.getSynchronousUi().showMessageDialog(
						I18nMessage.getInstance().getTextMessage(strings[1],new Object[]{getClass().getName()}));
				return false;
			}
		}
		else {
			// The last transaction is taken without a status check.
			saleSummary = BusinessObjectHelper.getRegister().getLastTransaction();
		}
		
        // The previous view mode is saved before being overwritten, so the fourth argument can put
        // it back further down.
        String currentViewMode = (String)SessionContext.getInstance().get(strings[4]);
        SessionContext.getInstance().set(strings[4],strings[2]);

        IView newDecomposedView = ViewConverter.convertToExplodedView(
				saleSummary.createConsolidatedView(), 1);

		if (thirdParameter) {
			BusinessObjectHelper.getAsynchronousUi().refreshOrderView(newDecomposedView);
		}

		// XML is stored only when the UI refresh is off: the arguments "false,false,true" store
		// the current transaction's view under strings[0], while "false,true,true" store nothing.
		if (!thirdParameter && outputXML) {
			SessionContext.getInstance().set(strings[0], newDecomposedView.toXML().toString());
		}
		
        // False restores the saved mode; true, the default, leaves the session at strings[2].
        if (!restoreViewMode) {
            SessionContext.getInstance().set(strings[4],currentViewMode);
        }
        
		return true;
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

    /**
     * Only a one-character string is changed, by XOR with a fixed character, before the
     * five-character key loop in fromXorChars.
     */
    private static char[] toXorChars(String s) {
        char data[] = s.toCharArray();
        if (data.length == 1) data[0] ^= 'y';
        return data;
    }

    private static String fromXorChars(char[] data) {
        char key[] = { '~', '?', '*', '\r', 'y' };
        for (int i = 0, size = data.length; i<size; ++i) 
            data[i] ^= key[i%5];
        return new String(data).intern();
    }

}
