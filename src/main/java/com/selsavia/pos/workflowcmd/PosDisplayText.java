/*
 * Shows a text on the operator message line, on the customer displays, or on both. The target is
 * chosen by bit flags in the second parameter: 1 means operator and 2 means customer, so 3 sends
 * to both. On the customer side, an empty text clears the customer displays.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;

public class PosDisplayText implements IBusinessObject {

    private static final int OPERATOR = 1;

    private static final int CUSTOMER = 2;

    private static final int PARAM_MSG_TEXT = 0;

    private static final int PARAM_DESTINATION_TYPE = 1;

    public boolean execute(String[] incomingParameters)  throws RecoverableException {
        // Two parameters are expected: the text at index 0 and the destination flags at index 1.
        ParameterAssertionHelper.validateTotalOfIncomingParameters(incomingParameters, 2);
        String str = ParameterAssertionHelper.parseToString(incomingParameters, PARAM_MSG_TEXT);
        int destinationType = ParameterAssertionHelper.parseToInteger(incomingParameters, PARAM_DESTINATION_TYPE);
        // Each flag is tested on its own. For example, with 2, 2 & 1 = 0 skips the operator, and 2
        // & 2 = 2 reaches the customer branch.
        if ((destinationType & OPERATOR) == OPERATOR) {
            BusinessObjectHelper.getAsynchronousUi().showMessageText(str);
        }
        if ((destinationType & CUSTOMER) == CUSTOMER) {
            if (str.equals("")) {
                JposAdaptersHelper.clearCustomerDisplays();
                if (!BusinessObjectHelper.debugFlag) {
                    return true;
                }
            }
            JposAdaptersHelper.displayTextAtCustomerDisplays(str);
        }
        return true;
    }

    public boolean open() {
        return true;
    }

    public void close() {
    }

    public String getAuthorization(String objectName) {
        return BusinessObjectHelper.getAuthorization(this, objectName);
    }

    public int getProperties() {
        return 1;
    }

}
