/*
 * Prints a day-open report. `execute` first requires the register's POS status to be 1. It then
 * builds an XML context holding the cash flow's current GT value and the next coupon number,
 * renders it through an NPS template and hands the text to a `PrintCommand`. The template defaults
 * to an entry of the static string table unless the first parameter supplies one. Tag names, the
 * message key and the print argument all come from that table, which is built once at class load
 * by `toChars` and `decode`.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.ScriptException;
import com.selsavia.arch.exception.recoverable.UiException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.script.NPSProcessor;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.pos.core.command.PrintCommand;

public class PosDayOpenReport implements IBusinessObject {
    
    /**
     * Filled during class initialisation. Each entry goes through `toChars` and then `decode`, so
     * the table is complete before any instance method reads it by index.
     */
    private static String[] strings = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    public boolean open() {
        return true;
    }

    public boolean execute(String[] incomingParameteres) throws RecoverableException {
        // stop when the pos status does not allow the report
        if (!checkPosStatus())  {
            return false;
        }
        String templateUrl = strings[4];
        // A non-null first parameter overrides the default template. A null array, an empty array
        // or a null first element keeps the table entry.
        if (incomingParameteres != null && incomingParameteres.length > 0 && incomingParameteres[0] != null) {
            templateUrl = incomingParameteres[0]; 
        }
        // The context is built in order: a tag from entry 1 with no value, then the GT and the
        // coupon number as tagged values. The template receives this XML as its input.
        XMLString context = new XMLString(false);
        context.addTag(strings[1]);
        context.addTag(strings[3], BusinessObjectHelper.getCashFlow().getCurrentGT().toString());
        // `createNextCouponNumber` is called before the report is rendered or printed, so it runs
        // even when rendering or printing later fails.
        context.addTag(strings[2], "" + BusinessObjectHelper.getRegister().createNextCouponNumber());
        StringBuffer output = createReport(templateUrl, context);
        PrintCommand printCommand = new PrintCommand("", output, strings[5]);
        // Whatever the print command reports becomes the result of `execute`.
        return printCommand.process();        
    }

    /**
     * Check the pos status.
     * @return true if the pos status is 1, false otherwise.
     * @throws UiException
     */
    private boolean checkPosStatus() throws UiException {
        // Any status other than 1 shows a blocking dialog with the text for entry 0 and stops the
        // report before any context is built.
        if (!(BusinessObjectHelper.getRegister().getPosStatus() == 1)) {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                I18nMessage.getInstance().getTextMessage(strings[0]));
            return false;
        }
        return true;
    }

    /**
     * Create the report.
     * @param templateUrl The URL of the template. 
     * @param context The context to be used to generate the report.
     * @return the report.
     * @throws ScriptException
     */
    protected StringBuffer createReport(String templateUrl, XMLString context) throws ScriptException {
        // The context is serialised to a string and passed to the NPS processor along with the
        // template URL. Because the method is protected, a subclass can override how the report is
        // rendered.
        return NPSProcessor.execute(templateUrl, false, new StringBuffer(context.toString()));
    }

    public void close() {        
    }

    public int getProperties() {
        return 0;
    }

    public String getAuthorization(String objectName) {
        return BusinessObjectHelper.getAuthorization(this, objectName);
    }

    /**
     * Copies the string into a new char array. A one-character string also has its only char XORed
     * with 32 before `decode` sees it.
     */
    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 32;
        return chars;
    }

    // decodes an entry of the string table with a repeating five-value XOR key
    private static String decode(char[] string) {
        // Works in place on the array `toChars` returned, then interns the result so equal entries
        // share one `String` instance.
        char[] chars = string;
        int l = chars.length;
        for (int i = 0; i < l; ++i) {
            int key;
            // The key cycles by index mod 5; for example, index 7 gives 7 % 5 = 2 and so key 92.
            switch (i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
