package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.UiException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.messaging.command.PayloadCommand;
import com.selsavia.arch.util.script.NPSProcessor;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.pos.core.command.PrintCommand;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Shows the speed of service report. Asks for the date and shows the report produced by an NPS
 * script in the report previewer.
 */
public class PosSpeedOfServiceReport implements IBusinessObject {

    /** Logger */
    private Log log = LogFactory.getLog(PosSpeedOfServiceReport.class);

    /** Parameter representing the product name. */
    private static final int PARAM_PROD_NAME = 0;

    /** Parameter representing the type of report. */
    private static final int PARAM_REPORT_TYPE = 1;

    /** Parameter representing the name of the NPS Report script. */
    private static final int PARAM_SCRIPT_NAME = 2;

    /** Constructor. */
    public PosSpeedOfServiceReport() {
        super();
    }

    /**
     * Shows the Speed of Service report.
     * 
     * @param args
     *            product name, report type and NPS script name
     */
    public boolean execute(String[] args) throws RecoverableException {
        //-------------------------------------------------------------------
        // Parameter Assertion - total of incoming parameters
        //-------------------------------------------------------------------
        ParameterAssertionHelper.validateTotalOfIncomingParameters(args, 3);
        if (!BusinessObjectHelper.isPOSOpen()) {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().
                            getTextMessage(strings[0]));
            return false;
        }
        String prodName = ParameterAssertionHelper.parseToString(args, PARAM_PROD_NAME);
        int reportType = ParameterAssertionHelper.parseToInteger(args, PARAM_REPORT_TYPE);
        String scriptName = ParameterAssertionHelper.parseToString(args, PARAM_SCRIPT_NAME);

        //Get the date format local to the presentation layer
        String presentationDate = DateWrapper.removeMaskSeparators(StoreDB.getInstance().getStoreProfile().
                        getLocalization().getDateFormat());
        String tlogDateFormat = strings[3]; 

        // format default date using the presentation format.
        String calendarDefaultValue = DateWrapper.formatDate(presentationDate, new Date());

        //-------------------------------------------------------------------
        // Ask for the report date
        //-------------------------------------------------------------------
        String localizedMessage = I18nMessage.getInstance().getTextMessage(strings[4],
                        new String[] {presentationDate});

        String selectedValue = BusinessObjectHelper.getSynchronousUi().showCalculator(
                        0, localizedMessage,
                        calendarDefaultValue, false, 8);

        if (selectedValue.equals("")) {
            return false;
        }

        // Transform from presentation format to business logic format (taken from tlog format)
        selectedValue = DateWrapper.format(selectedValue, presentationDate, tlogDateFormat);
        if (!DateWrapper.isValidDate(selectedValue, tlogDateFormat)) {
            return false;
        }

        StringBuffer tlogContents = buildReportData(prodName, reportType, selectedValue);
        if (tlogContents == null) {
            return false;
        }

        // Process the NPS script
        StringBuffer speedOfServiceContents = null;
        try {
            speedOfServiceContents = NPSProcessor.execute(scriptName, false, tlogContents);
        } catch (Exception e) {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                            I18nMessage.getInstance().getTextMessage(strings[2]));
            return false;
        }

        String cleanContent = 
                NPSProcessor.cleanPrinterControlChar(speedOfServiceContents.toString());
        
        PrintCommand printCommand = new PrintCommand("", speedOfServiceContents, strings[1]);
        
        BusinessObjectHelper.performReportPreviewer(cleanContent, printCommand);
        
        return true;
    }

    /**
     * Builds an in-memory Tlog containing the data to be resumed by the NPS speed of service
     * script.
     * 
     * @param prodName
     *            the product name
     * @param reportType
     *            the report type.
     * @param selectedValue
     *            the transaction date
     * @return a String buffer containing a tlog with the speed of service data for the specified
     *         report type, or null if it could not be built
     * @throws UiException
     *             if the error message cannot be shown
     */
    private StringBuffer buildReportData(String prodName, int reportType, String selectedValue) throws UiException {
        try {
            String posId = BusinessObjectHelper.getRegister().getPosId();
            Date opendateUs = BusinessObjectHelper.getRegister().getOpenedDate();
            String opendate= DateWrapper.formatDate(strings[7], opendateUs);

            PayloadCommand command = 
                            new PayloadCommand(posId, prodName, reportType, selectedValue, opendate, false);
                            
            if (command.process()) {
                return command.getPayload();
            }
        } catch (Exception e) {
            log.error(
                            strings[6] + prodName
                                            + "", e);
        }
        // Show error message and return
        BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                        I18nMessage.getInstance().getTextMessage(strings[8]));
        return null;
    }

    public void close() {
    }

    public int getProperties() {
        return 1;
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

    /**
     * Method to open the command.
     */
    public boolean open() {
        return true;
    }
    
    private static String[] strings = {
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars(""))
    };
    
    private static char[] toXorChars(String srcString){
        char[] result = srcString.toCharArray();
        if (result.length==1){ 
            // Single chars get an extra XOR
            result[0] =(char)(result[0]^0x67);          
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
                mask = 77;
                break;
            }
            case 1:{
                mask = 25;
                break;
            }
            case 2:{
                mask = 48;
                break;
            }
            case 3:{
                mask = 81;
                break;
            }
            default:{
                mask = 103;
            }
            }
            srcChars[i] = (char)(srcChars[i]^mask);
        }
        return new String(srcChars).intern();
    }
}
