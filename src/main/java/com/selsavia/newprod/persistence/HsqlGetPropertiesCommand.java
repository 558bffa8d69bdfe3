/*
 * Defines a request command with two public property-name constants built at class load by the
 * private toKeyChars and decrypt helpers. Both constructors only forward to RequestCommand and
 * propagate its MessagingException.
 */
package com.selsavia.newprod.persistence;

import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.command.RequestCommand;

/**
 * This class defines a commandable class for the handling of requests to obtain the Hsql Nps's
 * properties.
 */
public class HsqlGetPropertiesCommand extends RequestCommand
{
    public static final String PROP_SERVER_IP = decrypt(toKeyChars(""));
    public static final String PROP_SERVER_PORT = decrypt(toKeyChars(""));
    
    public HsqlGetPropertiesCommand(String commandId, String source) throws MessagingException
    {
        super(commandId, source);
    }

    public HsqlGetPropertiesCommand(String commandId, String source, String[] parameters) throws MessagingException
    {
        super(commandId, source, parameters);
    }
    
    /**
     * Only a one-character input gets an extra XOR with 'S'. Longer or empty input is returned
     * unchanged.
     */
    private static char[] toKeyChars(String encoded) {
        char[] key = encoded.toCharArray();
        if(key.length == 1) {
            key[0] = (char)('S' ^ key[0]);
        }

        return key;
    }

    /**
     * XORs each character in place with a mask chosen by index % 5 (120, 107, 69, 57, then 83) and
     * interns the result. For example, index 4 uses 83.
     */
    private static String decrypt(char[] data) {
        int length = data.length;
        char[] chars = data;

        for(int index = 0; length > index; ++index) {
            char mask = 0;
            switch (index % 5) {
                case 0:
                    mask = 120;
                    break;
                case 1:
                    mask = 107;
                    break;
                case 2:
                    mask = 69;
                    break;
                case 3:
                    mask = 57;
                    break;
                default:
                    mask = 83;
            }

            chars[index] = (char)(chars[index] ^ mask);
        }

        return (new String(chars)).intern();
    }


}
