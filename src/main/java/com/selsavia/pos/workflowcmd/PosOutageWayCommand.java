/*
 * Runs one of two outage commands, chosen by the first argument. When the first argument matches
 * the stored keyword (ignoring case), the second argument is handed as bytes to SaveOutageCommand;
 * otherwise the second argument is taken as a directory path for GetOutageCommand. Either way
 * execute returns the command's process() result. A false result or a null or empty argument array
 * is reported through the class-level warning log.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.pos.core.command.GetOutageCommand;
import com.selsavia.pos.core.command.SaveOutageCommand;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosOutageWayCommand implements IBusinessObject {
    static Class outageWayCommandClass;
    /**
     * The logger's category is the Class loaded by name through loadClass and cached in
     * outageWayCommandClass; a failed lookup surfaces as NoClassDefFoundError while this class
     * initializes.
     */
    private static final Log LOG = LogFactory.getLog(outageWayCommandClass == null ? (outageWayCommandClass = loadClass(decode(toChars("")))) : outageWayCommandClass);
    private static final int PARAM_IS_SAVE = 0;
    private static final int PARAM_OUTAGE_DATA = 1;
    
    private static String[] strings = {decode(toChars("")),
        decode(toChars(""))};
    /**
     * execute
     *
     * @param aStrings save flag and outage data
     * @return boolean
     * @exception RecoverableException
     */
    public boolean execute(String[] aStrings) throws RecoverableException {
        boolean result = false;
        
        
        if (aStrings != null && aStrings.length >= 1) {
            if (aStrings[PARAM_IS_SAVE].equalsIgnoreCase(strings[1])) {
                ParameterAssertionHelper.validateTotalOfIncomingParameters(aStrings, 2);
                // getBytes() encodes the text with the platform default charset.
                result = new SaveOutageCommand(aStrings[PARAM_OUTAGE_DATA].getBytes()).process();
                if (!result) {
                    LOG.warn(strings[0]);
                } else {
                    result = true;
                }
            } else {
                ParameterAssertionHelper.validateTotalOfIncomingParameters(aStrings, 2 );
                File outageDir = new File(aStrings[PARAM_OUTAGE_DATA]);
                // Only the path goes to GetOutageCommand; whether the directory exists is not
                // checked here.
                result = new GetOutageCommand(outageDir).process();
                if (!result) {
                    LOG.warn(strings[0]);
                } else
                    result = true;
            }
        } else {
            // A null or empty argument array leaves result false, so the caller sees failure after
            // this warning.
            LOG.warn(strings[0]);
        }
        
        
        return result;
        
    }
    
    /**
     * open
     *
     * @return boolean
     */
    public boolean open() {
        return true;
    }
    
    /**
     * close
     */
    public void close() {
    }
    
    /**
     * getProperties
     *
     * @return int
     */
    public int getProperties() {
        return 0;
    }
    
    /**
     * getAuthorization
     *
     * @param authTypeKey String
     * @return String
     */
    public String getAuthorization(String authTypeKey) {
        return BusinessObjectHelper.getAuthorization(this, authTypeKey);
    }
    
    
    /**
     * Loading helper method.
     */
    
    static Class loadClass(String className){
        try {
            // The checked ClassNotFoundException is rethrown as an Error carrying the same
            // message, which lets the static field initializer above call this without a try
            // block.
            return Class.forName(className);
        } catch (ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Encoding helper method.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1){
            // A one-char string is XORed here first, so decode's index-0 step lands on top of this
            // change; longer strings pass through as the fresh copy that toCharArray returns.
            chars[0] = (char)(((int)chars[0]) ^ 62);
        }
        return chars;
    }

    /**
     * Decoding helper method.
     */
    private static String decode(char[] data){
        for (int i=0; i<data.length; i++){
            int mod = i % 5;
            // Each char is XORed in place with one of five constants chosen by its index modulo 5,
            // and the resulting String is interned.
            data[i] = (char)(((int)data[i]) ^
                    ((mod==0) ? 67 :
                        ((mod==1) ? 99 :
                            ((mod==2) ? 47 :
                                ((mod==3) ? 10 : 62)))));
        }
        return new String(data).intern();
    }
}
