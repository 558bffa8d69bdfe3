package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.loader.VersionInfo;

public class PosShowVersion implements IBusinessObject {

    private static String[] strings = {
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars(""))
    };

    /**
     * Default constructor.
     */
    public PosShowVersion() {
        super();
    }

    /**
     * Display the version and platform information in a message dialog, as a list of
     * label and value lines.
     * 
     * @param args
     *            Not used
     */
    public boolean execute(String[] args) throws RecoverableException {
        BusinessObjectHelper.getSynchronousUi()
                .showMessageDialog(I18nMessage.getInstance().getResourceMessage(strings[12]), buildVersionText());
        return true;
    }

    /**
     * Construct string for version information
     * 
     * @return a <code>String</code> for version information
     */
    private String buildVersionText() {
        StringBuffer text = new StringBuffer(200);
        text.append(translate(strings[10]));
        text.append(strings[3]);
        appendLine(text, strings[5], VersionInfo.getVersionNumber());
        appendLine(text, strings[2], VersionInfo.getBuildDate());
        appendLine(text, strings[4], System.getProperty(strings[0]));
        appendLine(text, strings[9], System.getProperty(strings[1]));
        appendLine(text, strings[7], System.getProperty(strings[8]));
        text.append("\n");
        appendLine(text, strings[11], "");
        appendLine(text, strings[4], VersionInfo.getOSName());
        appendLine(text, strings[6], VersionInfo.getOSVersion());
        appendLine(text, strings[9], VersionInfo.getJVMVendor());
        appendLine(text, strings[7], VersionInfo.getJVMVersion());
        return text.toString();
    }

    /**
     * Append line information.
     * 
     * @param buffer
     *            the buffer to append to
     * @param label
     *            the resource key of the label
     * @param value
     *            the value shown after the label
     */
    private void appendLine(StringBuffer buffer, String label, String value) {
        buffer.append(translate(label));
        buffer.append(" ");
        buffer.append(value);
        buffer.append('\n');
    }

    /**
     * Translate the string to locale specific
     * 
     * @param text
     *            text
     * @return locale specific string
     */
    private String translate(String text) {
        return I18nMessage.getInstance().getResourceMessage(text);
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

    /**
     * Decodes a string XORed with a repeating five-value key.
     */
    private static String xorToString(char[] srcChars){
        int len = srcChars.length;
        int mask;
        for (int i=0; i<len; i++){
            switch (i%5){
            case 0:{
                mask = 124;
                break;
            }
            case 1:{
                mask = 127;
                break;
            }
            case 2:{
                mask = 26;
                break;
            }
            case 3:{
                mask = 40;
                break;
            }
            default:{
                mask = 15;
            }
            }
            srcChars[i] = (char)(srcChars[i]^mask);
        }
        return new String(srcChars).intern();
    }
    private static char[] toXorChars(String srcString){
        char[] result = srcString.toCharArray();
        if (result.length==1){ // single chars get an extra XOR
            result[0] =(char)(result[0]^0xf);
        }    
        return result;
    }    
}
