/*
 * Selects a product by its code for the current sale. It saves the code in SessionContext under
 * strings[0], looks the product up in ProductDb and shows its long name in a message built from
 * the strings[2] template. Outside sale mode it shows a dialog from strings[1] and returns false.
 * In that case it does this before checking arguments, so nothing is stored.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.util.SessionContext;

/**
 * POS_SelectProduct ( ProductCode )
 * ProductCode = Product to be selected
 */
public class PosSelectProduct implements IBusinessObject {

    // constants
    private static final int PARAM_PRODUCT = 0;
    
    private static String[] strings = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    /** {@inheritDoc} */
    public boolean open() {
        return true;
    }

    /** {@inheritDoc} */
    public boolean execute(final String[] parameters) throws RecoverableException {
        
        // The sale-mode test comes before argument validation, so a call outside sale mode fails
        // even with valid arguments.
        if (!BusinessObjectHelper.isPOSInSaleMode()) {
            String msg = I18nMessage.getInstance().getTextMessage(PosSelectProduct.strings[1]);
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(msg);
            return false;
        }
        
        // check parameters
        ParameterAssertionHelper.validateMinimumIncomingParameters(parameters, 1);
        
        String pluCode = ParameterAssertionHelper.parseToString(parameters, PARAM_PRODUCT);
        // The code is stored before the product lookup, so the session holds it even if the lookup
        // below does not succeed.
        SessionContext.getInstance().set(PosSelectProduct.strings[0], pluCode); 
        
        IProduct currentProduct = ProductDb.getInstance().getProduct(pluCode);
        
        String msg = currentProduct.getProductName().getLongName();
        
        String[] extParam = { msg  };
        // The product's long name is the single substitution argument of the strings[2] message.
        msg = I18nMessage.getInstance().getTextMessage(PosSelectProduct.strings[2], extParam);
        // The asynchronous UI shows the text without waiting, unlike the dialog used for the
        // sale-mode failure.
        BusinessObjectHelper.getAsynchronousUi().showMessageText((String)msg);
        return true;
    }

    /** {@inheritDoc} */
    public void close() {
    }

    /** {@inheritDoc} */
    public int getProperties() {
        return 1;
    }

    /** {@inheritDoc} */
    public String getAuthorization(final String actionName) {
        return BusinessObjectHelper.getAuthorization(this, actionName);
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        // Only a one-character input receives this extra XOR before decode.
        if (cs.length == 1) {
            cs[0] ^= 5;
        }
        return cs;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] cs) {
        // Each character is XORed with the key picked by its index modulo 5, and the result is
        // interned.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 5;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
