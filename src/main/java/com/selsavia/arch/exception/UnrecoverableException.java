package com.selsavia.arch.exception;

/**
 * This <code>UnrecoverableException</code> is the super class of unrecoverable
 * exception class. This exception contains an
 * <code>InternationalizedExceptionEvent</code>. <b>all fatal error exceptions
 * are internationalizable using this class</b>.
 * 
 * <p>
 * Title: Selsavia
 * </p>
 * 
 */

public abstract class UnrecoverableException extends java.lang.Error {
    /**
     * represents <code>InternationalizedExceptionEvent</code>
     */
    private InternationalizedExceptionEvent event = null;

    /**
     * stores cause of exception
     */
    private Throwable cause;

    /**
     * represents exception message
     */
    private String message;
    
    public static int _0_2;
    
    /**
     * <p>
     * Constructs an instance from the supplied message key.
     * </p>
     * 
     * @param messageKey
     *            the message Key , use to get message from resource bundle eg.
     *            <code> "log.debug" </code>
     */
    public UnrecoverableException(String messageKey) {
        messageKey = normalizeMessageKey(messageKey);
        event = InternationalizedExceptionEvent.create(messageKey);

        StringBuffer sb = new StringBuffer();
        sb.append("[").append(messageKey).append(decodedConstant).append(event.getMessage());
        message = sb.toString();
    }

    /**
     * <p>
     * Constructs an instance from the supplied message key and cause, which is
     * wrapped by this exception.
     * </p>
     * 
     * @param messageKey
     *            the message Key , use to get message from resource bundle eg.
     *            <code> "log.debug" </code>
     * @param cause
     *            the Throwable, which is the root cause of unexpected exception
     */
    public UnrecoverableException(String messageKey, Throwable cause) {
        this(messageKey);
        this.cause = cause;
    }

    /**
     * <p>
     * Constructs an instance from the supplied message key and message
     * parameters.
     * </p>
     * 
     * @param messageKey
     *            the message Key , use to get message from resource bundle eg.
     *            <code> "log.debug" </code>
     * @param params
     *            array store parameters of resource bundle eg. ''1'' / "{0}"
     */
    public UnrecoverableException(String messageKey, Object[] params) {
        messageKey = normalizeMessageKey(messageKey);
        event = InternationalizedExceptionEvent.create(messageKey);

        StringBuffer sb = new StringBuffer();
        sb.append("[").append(messageKey).append(decodedConstant).append(event.getMessage(params));
        message = sb.toString();
    }

    /**
     * <p>
     * Constructs an instance from the supplied message key and message
     * parameter.
     * </p>
     * 
     * @param messageKey
     *            the message Key , use to get message from resource bundle eg.
     *            <code> "log.debug" </code>
     * @param params
     *            parameter of resource bundle eg. ''1'' / "{0}"
     */
    public UnrecoverableException(String messageKey, Object params) {
        messageKey = normalizeMessageKey(messageKey);
        event = InternationalizedExceptionEvent.create(messageKey);

        StringBuffer sb = new StringBuffer();
        sb.append("[").append(messageKey).append(decodedConstant).append(event.getMessage(params));
        message = sb.toString();
    }

    /**
     * <p>
     * Constructs an instance from the supplied message key, message parameters
     * and cause, which is wrapped by this exception.
     * </p>
     * 
     * @param messageKey
     *            the message Key , use to get message from resource bundle eg.
     *            <code> "log.debug" </code>
     * @param cause
     *            the Throwable, which is the root cause of unexpected exception
     * 
     * @param params
     *            array store parameters of resource bundle eg. ''1'' / "{0}"
     */

    public UnrecoverableException(String messageKey, Throwable cause, Object[] params) {
        this(messageKey, params);
        this.cause = cause;
    }

    /**
     * <p>
     * Constructs an instance from the supplied message key, message parameters
     * and cause, which is wrapped by this exception.
     * </p>
     * 
     * @param messageKey
     *            the message Key , use to get message from resource bundle eg.
     *            <code> "log.debug" </code>
     * @param params
     *            array store parameters of resource bundle eg. ''1'' / "{0}"
     * @param cause
     *            the Throwable, which is the root cause of unexpected exception
     */

    public UnrecoverableException(String messageKey, Object[] params, Throwable cause) {
        this(messageKey, params);
        this.cause = cause;
    }

    /**
     * Returns <code>event</code> parameter
     * 
     * @return created <code>InternationalizedExceptionEvent</code>.
     */
    public InternationalizedExceptionEvent getEvent() {
        return event;
    }

    /**
     * Returns <code>cause</code> parameter
     * 
     * @return Throwable, which is root cause of unexpected exception.
     */
    public Throwable getCause() {
        return cause;
    }

    /**
     * Returns <code>message</code> parameter
     * 
     * @return exception message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns <code>message</code> parameter
     * 
     * @return exception message
     */

    public String getLocalizedMessage() {
        return message;
    }

    /**
     * Cuts the key at its first space, so that only the message id remains.
     * 
     * @param key
     *            messages in message Key code
     * @return normalize message key
     */
    private String normalizeMessageKey(String key) {
        if (key == null) {
            return key;
        }
        if (key.indexOf(' ') != -1) {
            return key.substring(0, key.indexOf(' '));
        } else {
            return key;
        }
    }
    
    private static char[] toChars(String str) {
        char[] data = str.toCharArray();
        if (data.length == 1) {
            data[0] ^= 0xc;
        }
        return data;
    }

    private static String decode(char[] data) {
        for (int i = 0, length = data.length; i < length; i++) {
            data[i] ^= new int[] { 29, 28, 120, 10, 12 }[i % 5];
        }
        return new String(data).intern();
    }
    
    private static String decodedConstant = decode(toChars(""));
}
