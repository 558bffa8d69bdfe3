package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.CashDrawerException;
import com.selsavia.arch.exception.recoverable.UiException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.wrappers.CashDrawer;

import java.util.List;

/**
 * Opens the given cash drawers or allows the user to select the cash drawers to open.
 *
 * When no names are given and several cash drawers exist, the user chooses among the
 * closed cash drawers; otherwise all cash drawers are opened.
 *
 */

public class PosOpenCashDrawer implements IBusinessObject {
    
    private static final int PARAM_LOGICAL_NAMES = 0;
    private static String[] strings = {decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))};
    
    /**
     * Opens the given cash drawers or allows the user to select the cash drawers to open.
     * When no names are given and several cash drawers exist, the user chooses among the
     * closed cash drawers; otherwise all cash drawers are opened.
     *
     * @param aLogicalNames One or more logical cash drawer names to open.
     * @exception com.selsavia.arch.exception.RecoverableException
     *
     */
    
    public boolean execute(String[] aLogicalNames) throws RecoverableException {	
        
        if (aLogicalNames == null || aLogicalNames.length == 0 || (aLogicalNames.length == 1 &&
                (aLogicalNames[0] == null || aLogicalNames[0].trim().length() == 0))) {
            // No names were given: let the user choose when several drawers exist, otherwise open all drawers.
            if (JposAdaptersHelper.getCashDrawerNames().size() > 1) {
                chooseAndOpenClosedDrawers();
                return true;
            }
            
            
            JposAdaptersHelper.openAllCashDrawers(false);
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[1]));
            return true;
            
        }
        ParameterAssertionHelper.validateTotalOfIncomingParameters(aLogicalNames, 1);			
        List logicalNames = ParameterAssertionHelper.parseToList(aLogicalNames, PARAM_LOGICAL_NAMES, "");
        
        if (allDrawersKnown(logicalNames)) {
            for (int i=0; i<logicalNames.size(); i++) {
                if (!openDrawer((String)logicalNames.get(i))) {
                    return false;
                }
            }
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[1]));
            return true;
        }
        
        // Unknown drawer names were given, so let the user choose among the closed drawers.
        chooseAndOpenClosedDrawers();
        
        return true;
    }
    
    /**
     * Checks if the given logical names belong to known cash drawers.
     * If yes, then returns true.
     * If no, then returns false and displays a message box indicating which cash drawer is unknown.
     */
    private boolean allDrawersKnown(List aLogicalNames) {
        
        List cashDrawerNames = JposAdaptersHelper.getCashDrawerNames();
        
        for (int i=0; i<aLogicalNames.size(); i++) {
            String logicalName = (String)aLogicalNames.get(i);
            boolean found = false;
            
            for (int j=0; j<cashDrawerNames.size(); j++) {
                if (JposAdaptersHelper.getCashDrawer((String)cashDrawerNames.get(j)).getLogicalName().equals(logicalName)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                System.out.println(strings[4] + logicalName);
                BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[2], new String[]{logicalName}));
                return false;
            }
        }
        System.out.println(strings[3] + aLogicalNames);
        return true;
    }
    
    private boolean openDrawer(String logicalName) throws CashDrawerException {
        CashDrawer cashDrawer = JposAdaptersHelper.getCashDrawer(JposAdaptersHelper.decodeCDLogicalNameToAdaptorName(logicalName));
        
        try {
            cashDrawer.openWithOutAuthorization();
            return true;
        } catch (Throwable t) {
            t.printStackTrace(System.out);
        }
        
        BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[0], new String[]{logicalName}));
        return false;
    }
    
    private void chooseAndOpenClosedDrawers() throws UiException, CashDrawerException {
        
        List closedCashDrawerNames = JposAdaptersHelper.getAllClosedCashDrawerLogicalNames();
        
        if (!closedCashDrawerNames.isEmpty()) {
            
            String drawerChoice = BusinessObjectHelper.getSynchronousUi().showElementChooser(I18nMessage.getInstance().getResourceMessage(strings[5]), (String[])closedCashDrawerNames.toArray(new String[0]));
            if (drawerChoice != null) {
                boolean opened = openDrawer(drawerChoice);
                if (opened) {
                    BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[1]));
                }
                chooseAndOpenClosedDrawers();
            }
            
        }
    }
    public void close(){
    }
    
    public String getAuthorization(String msg)
    {
        return BusinessObjectHelper.getAuthorization(this, msg);
    }
    
    /**
     * A quick and dirty way to indicate the behaviour of this bobj.
     *
     * @return int indicating the behaviour of this bobj.
     */
    public int getProperties(){
        return 1;
    }
    
    public boolean open(){
        return true;
    }
        
    
    /**
     * Encoding helper method.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1){
            chars[0] = (char)(((int)chars[0]) ^ 110);
        }
        return chars;
    }
    
    /**
     * Decoding helper method.
     */
    private static String decode(char[] data){
        for (int i=0; i<data.length; i++){
            int mod = i % 5;
            data[i] = (char)(((int)data[i]) ^
                    ((mod==0) ? 81 :
                        ((mod==1) ? 93 :
                            ((mod==2) ? 114 :
                                ((mod==3) ? 84 : 110)))));
        }
        return new String(data).intern();
    }
}
