/*
 * Builds a text listing of every JVM system property and hands it to the report previewer, along
 * with a print command that wraps the same buffer. Each entry is the key, the separator
 * strings[2], the value and the terminator strings[1]. The strings table is filled once at class
 * load by passing each literal through toChars and then decode.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.pos.core.command.PrintCommand;

import java.util.Enumeration;
import java.util.Properties;

public class PosListSystemProperties implements IBusinessObject {

    private static String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")) };
    
    @Override
    public boolean execute(String[] args) throws RecoverableException {
        // 300 is only the starting capacity; StringBuffer grows as more properties are appended.
        StringBuffer buffer = new StringBuffer(300);
        Properties p = System.getProperties();
        Enumeration e = p.keys();
        while(e.hasMoreElements()) {
            // Keys are cast to String, so a non-String key in the system properties would throw
            // ClassCastException here.
            String key = (String)e.nextElement();
            buffer.append(key);
            buffer.append(strings[2]);
            buffer.append(p.get(key));
            buffer.append(strings[1]);
        }
        // toString copies the text for the previewer, and the PrintCommand gets the buffer object
        // itself.
        BusinessObjectHelper.performReportPreviewer(buffer.toString(), 
                new PrintCommand("", buffer, strings[0]));
        return true;
    }

    @Override
    public void close() {
        // Nothing to do
    }

    @Override
    public String getAuthorization(String serviceName) {
        return BusinessObjectHelper.getAuthorization(this, serviceName);
    }

    @Override
    public int getProperties() {
        return 1;
    }

    @Override
    public boolean open() {
        return true;
    }

    /**
     * A one-character input is first XORed with the value decode uses for positions 4, 9, …, so it
     * ends up XORed with both that value and the position-0 key. Empty and longer inputs pass
     * through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x57;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] chars) {
        // Each char is XORed with a key chosen by its index modulo 5, so indices 0 and 5 share a
        // key. The array is rewritten in place, and the interned result lets equal constants share
        // one String instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
