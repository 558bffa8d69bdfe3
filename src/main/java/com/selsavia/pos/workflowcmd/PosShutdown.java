package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.loader.Loader;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.eventlog.TlogFiscal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Shutdown the POS and log it to hard copy printer and tlog.
 */
public class PosShutdown implements IBusinessObject {

    /** Static logger */
    private static final Log LOG = LogFactory.getLog(PosShutdown.class);

    /** Index of the shutdown type parameter. */
    private static final int SHUTDOWN_TYPE = 0;

    /** Index of the parameter that disables the confirm dialog. */
    private static final int DONT_CONFIRM = 1;

    /**
     * Default constructor.
     */
    public PosShutdown() {
        super();
    }

    /**
     * Shutdown the POS and close all resources. Asks for confirmation first, unless the second
     * parameter disables it.
     * 
     * @param args
     *            shutdown option
     */
    public boolean execute(String[] args) throws RecoverableException {

        //-------------------------------------------------------------------
        // Parameter Assertion - minimum parameters
        //-------------------------------------------------------------------
        ParameterAssertionHelper.validateMinimumIncomingParameters(args, 1);

        int shutdownTypeTemp = ParameterAssertionHelper.parseToInteger(args, SHUTDOWN_TYPE);
        
        // Note: the second parameter can disable the confirm dialog
        boolean shutdown = false;
        if (args.length > DONT_CONFIRM) {
            if (strings[8].equals(args[DONT_CONFIRM])) {
                shutdown = true;
            }
        }
       
        String shutdownQuestion = getShutdownQuestion(shutdownTypeTemp);
        if (shutdownQuestion == null || shutdown || BusinessObjectHelper.getSynchronousUi().showYesNoDialog(shutdownQuestion)) {
            return performShutdownByType(shutdownTypeTemp);
        }
        
        return false;
        
        
    }

    /**
     * Performs the shutdown specific to the user's choice
     * 
     * @param range
     *            requested shutdown code
     * @return always false
     */
    public static boolean performShutdownByType(int range) {
        
        // System.exit with shutdownType
        if ((range < 91) || (range > 94)) {
            //-------------------------------------------------------------------
            // Invalid parameter - Display except message to user
            //-------------------------------------------------------------------
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                            I18nMessage.getInstance().getTextMessage(strings[4],
                                            new String[] {Integer.toString(range)}));
        
        } else { 
            try {
    	        LOG.info(strings[5] + range+ strings[6]);
                CoreEntityHelper.write(TELogHandler.createTlogShutdown(range));
                performPrinterShutdown();
                performServicesShutdown();
            } finally {
                System.exit(range);
            }
        }    
        
        return false;
    }

    /**
     * Stops the Loader
     */
    private static void performServicesShutdown() {
        try {
            Loader.getInstance().stop();
        } catch (Throwable uncaught) {
            //An unexpected error ocurred... show the exception.
            LOG.fatal(strings[7], uncaught);
        }
    }

    /**
     * Performs shutdown procedures related to the printers.
     */
    private static void performPrinterShutdown() {
        try {
            if (BusinessObjectHelper.getRegister().isFiscalMode()) {
                boolean success = PrintingHelper.getInstance().printCommand(
                    20022, null, null, "");
                if (success){
                    TlogFiscal fiscalTlog = (TlogFiscal) TELogHandler.create(22);
                    fiscalTlog.setTlogPOS(BusinessObjectHelper.getRegister().getPosIdNumber());
                    CoreEntityHelper.write(fiscalTlog);                    
                }
            }
        }
        // DO NOT CHANGE THIS TO UI EXCEPTION. WE NEED TO CATCH ALL
        catch (Throwable uncaught) {
            //Log the error and go on with the shutdown
            LOG.fatal(strings[9], uncaught);
        }
    }

    /**
     * Builds question depending on what kind of shutdown is requested.
     * 
     * @param i
     *            shutdown type
     * @return String
     */
    private static String getShutdownQuestion(int i) {
        String question;
        switch (i) {
            case 91: {
                question = I18nMessage.getInstance().getTextMessage(strings[0]);
                break;
            }
            case 92: {
                question = I18nMessage.getInstance().getTextMessage(strings[1]);
                break;
            }
            case 93: {
                question = I18nMessage.getInstance().getTextMessage(strings[3]);
                break;
            }
            case 94: {
                question = I18nMessage.getInstance().getTextMessage(strings[2]);
                break;
            }
            default: {
                question = null;
            }
        }
        return question;
    }

    public int getProperties() {
        return 0;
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
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars(""))
    };

    private static char[] toXorChars(String srcString){
        char[] result = srcString.toCharArray();
        if (result.length==1){ 
            // Single chars get an extra XOR
            result[0] =(char)(result[0]^0x71);          
        }
        return result;
    }    
    
    /**
     * Decodes a string XORed with a repeating five-value key.
     */
    private static String xorToString(char[] srcChars){
        int len = srcChars.length;
        int mask;
        for (int i=0; i<len; i++){
            switch (i%5){
            case 0:{
                mask = 38;
                break;
            }
            case 1:{
                mask = 116;
                break;
            }
            case 2:{
                mask = 50;
                break;
            }
            case 3:{
                mask = 96;
                break;
            }
            default:{
                mask = 113;
            }
            }
            srcChars[i] = (char)(srcChars[i]^mask);
        }
        return new String(srcChars).intern();
    }
    
}
