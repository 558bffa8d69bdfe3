package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;

/**
 * Selection of a size.<br>
 * The parameter passed to the command will indicate the position taken by the selected size in the
 * selection list. Selecting the current size again, or -1, resets the selection.<br>
 * 
 */

public class PosSizeSelection implements IBusinessObject {

    /** Index of the dimension parameter. */
    private static final int PARAM_DIMENSION = 0;

    /** Constructor. */
    public PosSizeSelection() {
        super();
    }

    /**
     * Size selection click
     * 
     * @param params
     *            A parameter list.
     */
    public boolean execute(String[] params) throws RecoverableException {

        if (!BusinessObjectHelper.isPOSInSaleMode()) {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().
                            getTextMessage(strings[3]));
            return false;
        }

        //-------------------------------------------------------------------
        // Parameter Assertion - total of incoming parameters
        //-------------------------------------------------------------------
        ParameterAssertionHelper.validateTotalOfIncomingParameters(params, 1);

        if (params[PARAM_DIMENSION] == null) {
            return true;
        }
        int dim = ParameterAssertionHelper.parseToInteger(params, PARAM_DIMENSION);

        if (dim == ((Integer) SessionContext.getInstance().get(strings[0])).intValue()
            || dim == -1) {
            BusinessObjectHelper.resetSizeSelection();
            return true;
        }
        SessionContext.getInstance().set(strings[0], new Integer(dim));

        // Get the size indicator
        String[] sizeIndicator = (String[]) SessionContext.getInstance().get(strings[2]);
        String indicatorLabel = "";
        if (dim < sizeIndicator.length - 1) {
            indicatorLabel = I18nMessage.getInstance().getTextMessage(sizeIndicator[dim]);
            BusinessObjectHelper.getAsynchronousUi().setSizeIndicator(indicatorLabel);
        } else {
            indicatorLabel = I18nMessage.getInstance().getTextMessage(strings[1] + dim);
            BusinessObjectHelper.getAsynchronousUi().setSizeIndicator(indicatorLabel);            
        }

        return true;
    }

    public int getProperties() {
        return 1;
    }

    public boolean open() {
        return true;
    }

    public void close() {
    }

    /**
     * Gets the authorization requirement for this command
     * 
     * @param arg
     *            Command parameter.
     * @return The authorization requirement for this command.
     */
    public String getAuthorization(String arg) {
        return BusinessObjectHelper.getAuthorization(this, arg);
    }
    
    private static String[] strings = {
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars(""))
    };

    /** 
     * Decodes a string XORed with a repeating five-value key.
     */
    private static String xorToString(char[] srcChars){
        int len = srcChars.length;
        int mask;
        for (int i=0; i<len; i++){
            switch (i%5){
            case 0:{
                mask = 42;
                break;
            }
            case 1:{
                mask = 57;
                break;
            }
            case 2:{
                mask = 25;
                break;
            }
            case 3:{
                mask = 4;
                break;
            }
            default:{
                mask = 93;
            }
            }
            srcChars[i] = (char)(srcChars[i]^mask);
        }
        return new String(srcChars).intern();
    }
    
    private static char[] toXorChars(String srcString){
        char[] result = srcString.toCharArray();
        if (result.length==1){ 
            // Single chars get an extra XOR
            result[0] =(char)(result[0]^0x5d);          
        }
        return result;
    }    
    
}
