/*
 * Exception for failed printer requests. The first constructor uses one class-wide message key and
 * passes the printer type, as a string, as its only message parameter. The second passes a key and
 * parameters chosen by the caller straight to RecoverableException.
 */
package com.selsavia.arch.exception.recoverable;

import com.selsavia.arch.exception.RecoverableException;

/**
 * This exception class is related to printer requests.
 * 
 
 */
public class PrinterRequestException extends RecoverableException {
    public PrinterRequestException(int printerType, Throwable throwable) {
        super(messageKey, throwable, new String[] { String.valueOf(printerType) });
        if (MessagingException._1_2 != 0)
            RecoverableException.counter++;
    }

    public PrinterRequestException(String messageKey, Throwable t, Object[] params) {
        super(messageKey, t, params);
    }

    private static char[] toChars(String str) {
        char[] data = str.toCharArray();
        if (data.length == 1) {
            data[0] ^= 'A';
        }
        return data;
    }

    /** private static to decode **/
    private static String decode(char[] data) {
        for (int i = 0, length = data.length; i < length; i++) {
            // The key comes from a five-entry table at index i % 5, so character 6 uses 105.
            data[i] ^= new int[] { 18, 105, 125, 48, 65 }[i % 5];
        }
        return new String(data).intern();
    }

    /** decoded message key **/
    private static String messageKey = decode(toChars(""));
}
