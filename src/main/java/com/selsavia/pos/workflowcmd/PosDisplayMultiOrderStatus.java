/*
 * Updates one UI button's bitmap and the operator message line to reflect a mode value held in the
 * session context. `execute` takes three parameters (button position, active image name and
 * inactive image name) and reads the mode from the session. When the mode matches a table entry
 * case-insensitively, it shows a resource message and the active image. Otherwise it shows empty
 * text and the inactive image. The edited properties are pushed to the asynchronous UI in a single
 * `changeButtonProperties` call, and the method returns true whenever parameter handling
 * completes.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IButtonProperties;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;

public class PosDisplayMultiOrderStatus implements IBusinessObject {

    /**
     * Indexes into the parameter array given to `execute`, together with the two constants below.
     */
    public static final int PARAM_BUTTON_POSITION = 0;

    public static final int PARAM_MULTI_ACTIVE_IMAGE_NAME = 1;

    public static final int PARAM_MULTI_INACTIVE_IMAGE_NAME = 2;

    /**
     * Decoded once at class load. Entry 0 is the session key for the mode, entry 1 is the mode
     * value compared against, and entry 2 is the resource message key.
     */
    private static String[] strings = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    public boolean open() {
        return true;
    }

    public boolean execute(String[] incomingParameters) throws RecoverableException {
        String mode = null;
        int position = 0;
        String imageActive = null;
        String imageInactive = null;
        // The parameter count is checked against 3 before any value is parsed by index.
        ParameterAssertionHelper.validateTotalOfIncomingParameters(incomingParameters, 3);
        // The mode may be absent from the session; a null value takes the inactive branch below.
        mode = (String)SessionContext.getInstance().get(strings[0]);
        position = ParameterAssertionHelper.parseToInteger(incomingParameters, PARAM_BUTTON_POSITION);
        imageActive = ParameterAssertionHelper.parseToString(incomingParameters, PARAM_MULTI_ACTIVE_IMAGE_NAME);
        imageInactive = ParameterAssertionHelper.parseToString(incomingParameters, PARAM_MULTI_INACTIVE_IMAGE_NAME);        

        IButtonProperties buttonProperties = null;
        try {
            // A fresh properties object is aimed at the button at `position`. Its bitmap is set in
            // either branch before `changeButtonProperties` applies it.
            buttonProperties = BusinessObjectHelper.getAsynchronousUi().createButtonProperties();
            buttonProperties.setNumber(position);
            // The null check keeps `equalsIgnoreCase` from being called on a missing mode, and the
            // comparison ignores case.
            if (mode != null && mode.equalsIgnoreCase(strings[1])) {
                BusinessObjectHelper.getAsynchronousUi().showMessageText(
                    I18nMessage.getInstance().getResourceMessage(strings[2]));
                buttonProperties.setBitmap(imageActive);
                if (BusinessObjectHelper.debugFlag) {
                    BusinessObjectHelper.getAsynchronousUi().showMessageText("");
                    buttonProperties.setBitmap(imageInactive);
                }
            } else {
                // Empty text is shown in place of the message, and the inactive image is used.
                BusinessObjectHelper.getAsynchronousUi().showMessageText("");
                buttonProperties.setBitmap(imageInactive);
            }
            BusinessObjectHelper.getAsynchronousUi().changeButtonProperties(buttonProperties);
        } catch (Exception e) {
        }
        return true;
    }

    public String getAuthorization(String objectName) {
        return BusinessObjectHelper.getAuthorization(this, objectName);
    }

    public void close() {
    }

    public int getProperties() {
        return 1;
    }

    /**
     * Copies the string into a new char array. A one-character string also has its char XORed with
     * 70 before `decode` runs.
     */
    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 70;
        return chars;
    }

    // decodes an entry of the string table with a repeating five-value XOR key
    private static String decode(char[] string) {
        // Works in place on the array from `toChars` and interns the result, so equal entries
        // share one `String`.
        char[] chars = string;
        int l = chars.length;
        for (int i = 0; i < l; ++i) {
            int key;
            // The key cycles by index mod 5; for example, index 3 gives key 75 and index 8 gives 8
            // % 5 = 3, which is also 75.
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
