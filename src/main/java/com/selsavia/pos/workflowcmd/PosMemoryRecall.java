/*
 * Recalls one of the register's stored transactions. It requires sale mode and no arguments, then
 * fetches the stored transaction views and finds the position of the view held in the
 * SessionContext under strings[0]. That position is written to a memory-recall TLOG entry and then
 * passed to the register's transactionMemoryRecall, whose result becomes the command's result.
 * Outside sale mode a message is shown; the empty-list, missing-view and not-found cases return
 * false without a dialog.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;

import java.util.ArrayList;

public class PosMemoryRecall implements IBusinessObject {
    
    private static String[] strings = {
        decode(toChars("")),
        decode(toChars(""))
    };
    
    
    @Override
    public boolean execute(String[] args) throws RecoverableException {
        ParameterAssertionHelper.validateTotalOfIncomingParameters(args, 0);
        
        // Only sale mode is allowed; otherwise message strings[1] is shown.
        if(!BusinessObjectHelper.isPOSInSaleMode()) {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                    I18nMessage.getInstance().getTextMessage(strings[1]));
            return false;
        }
        
        // No stored transactions
        ArrayList viewsList = BusinessObjectHelper.getRegister().getStoredTransactionViews();
        // A null or empty list means there is nothing stored to recall.
        if(viewsList==null||viewsList.size()==0){
            return false;
        }

        // The raw ArrayList is copied into a typed IView array; an element that is not an IView
        // would throw ClassCastException.
        Object[] tmp = viewsList.toArray();
        IView[] views = new IView[tmp.length];
        for(int i = 0; i < views.length; i++) {
            views[i] = (IView)tmp[i];
        }
        
        String[] menu = new String[views.length];
        for(int i = 0; i < views.length; i++) {
            menu[i] = views[i].getOrderKey();
        }

        int posItem = -1;
        // The match below uses ==, so the session must hold the very object in the stored list,
        // not an equal copy.
        IView viewToRemove = (IView)SessionContext.getInstance().get(strings[0]);
        if(viewToRemove==null){
            return false;
        }
        for(int i = 0; i < views.length; i++) {
            if(views[i]==viewToRemove){
                posItem = i;
                break;
            }
        }
        
        if(posItem>-1){            
            // The TLOG entry is handled before the register recall, and both get the same index;
            // e.g. a match on the third stored view gives posItem 2 to each call.
            BusinessObjectHelper.handleMemoryRecall(TELogHandler.createTlogMemoryRecall(posItem));
            return BusinessObjectHelper.getRegister().transactionMemoryRecall(posItem);            
        } else {
            return false;
        }
    }
    
    
    @Override
    public void close() {
        // This method is intentionally left blank.
    }
    
    
    @Override
    public int getProperties() {
        return 1;
    }
    
    
    @Override
    public String getAuthorization(String serviceName) {
        return BusinessObjectHelper.getAuthorization(this, serviceName);
    }
    
    
    @Override
    public boolean open() {
        return true;
    }

    /**
     * A one-character input gets an extra XOR with the value decode uses at positions 4, 9, …;
     * other inputs are returned untouched.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 8;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] chars) {
        // Each char is XORed with the key for its index modulo 5, in place, and the result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
