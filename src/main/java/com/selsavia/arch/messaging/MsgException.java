/*
 * Defines the checked exception used across the messaging package, plus a set of message constants
 * that callers can pass as its text. Each constant is built at class initialization by running a
 * char array through toXorChars and then decodeXor. Every constructor ends in one of the two that
 * store an args array next to the message and optional cause, and getArgs hands that array back.
 */
package com.selsavia.arch.messaging;

public class MsgException extends Exception {

	/**
	 * Every constant here except DESTINATION_NOT_FOUND is final and set in the static block below,
	 * and Java's definite-assignment rule requires each one to be assigned exactly once there.
	 */
	public static final String MESSAGING_MEMBER_NOT_FOUND;

	public static final String MESSAGING_DAEMON_NOT_FOUND;

	public static final String MESSAGING_INVALID_GROUP_NAME;

	public static final String MESSAGING_INVALID_HOST_NAME;

	public static final String MESSAGING_INVALID_COMMAND_MESSAGE;

	public static final String MESSAGING_INVALID_COMMAND_PARAMETER;

	public static final String MESSAGING_DUPLICATED_CLIENT_NAME;

	public static final String MESSAGING_CHANNEL_LIMIT;

	public static final String MESSAGING_INVALID_MESSAGE;

	public static final String MESSAGING_MEMBER_NOT_CONFIGURED;

	public static final String MESSAGING_INVALID_NETWORK_ADAPTOR_IP;

	public static final String MESSAGING_INVALID_UDP_MESSAGE_HEADER;

	public static final String MESSAGING_INVALID_PARAMETERS;

	public static final String MESSAGING_CMD_ALREADY_REGISTRED;

	public static final String MESSAGING_INVALID_SENDER_ID;

	public static final String MESSAGING_INVALID_DESTINATION_ID;

	public static final String MESSAGING_DESTINATION_ID_IS_NOT_A_NODE;

	public static final String MESSAGING_INVALID_CMD_ID;

	public static final String MESSAGING_INVALID_PARAM_AT_POSITION;

	public static final String MESSAGING_COMM_MESSAGE_AT_NULL_STATE;

	public static final String MESSAGING_LOCAL_RESOURCE_NOT_FOUND;

	public static final String MESSAGING_DESTINATION_GROUP_NOT_FOUND;

	public static final String MESSAGING_PARAMETERS_AT_NULL_STATE;

	public static final String MESSAGING_PAYLOAD_AT_NULL_STATE;

	public static final String MESSAGING_CLASS_METHOD_NOT_FOUND;

	public static final String MESSAGING_INVALID_CALL_BACK_METHOD_TYPE;

	public static final String MESSAGING_CALL_BACK_METHOD_NOT_PUBLIC;

	public static final String MESSAGING_USED_SERVICES_NOT_CONFIGURED;

	public static final String MESSAGING_INVALID_BIND_ADDRESS;

	public static final String MESSAGING_TODO;

	public static final String NULL_PARAMETER;

	public static final String COMMAND_NAME_ALREADY_REGISTERED;

	public static final String COMMAND_NAME_NOT_FOUND;

	/**
	 * Set inline rather than in the static block, but it goes through the same toXorChars and
	 * decodeXor path as the others.
	 */
	public static final String DESTINATION_NOT_FOUND = decodeXor(toXorChars(""));

	public static final String CALLBACK_METHOD_NOT_FOUND;

	public static final String CALLBACK_INVOCATION_FAILED;

	public static final String CALLBACK_METHOD_NOT_PUBLIC;

	public static final String CALLBACK_METHOD_TYPE_INVALID;

	public static final String SOCKET_EXCEPTION;

	public static final String IO_EXCEPTION;

	/**
	 * Extra values carried with the failure. The constructors without an args parameter store an
	 * empty array, so this is null only when a caller passes null explicitly.
	 */
	private final Object[] args;

	public MsgException(final String s) {
		this(s, new Object[] {});
	}

	public MsgException(final String s, final Object[] args) {
		super(s);
		this.args = args;
	}

	/**
	 * Wraps the single value in a one-element array, so getArgs returns { obj }. A null obj still
	 * gives a one-element array that holds null.
	 */
	public MsgException(final String s, final Object obj) {
		this(s, new Object[] { obj });
	}

	/**
	 * Keeps the cause for getCause and stack traces while still carrying args.
	 */
	public MsgException(final String s, final Throwable cause, final Object[] args) {
		super(s, cause);
		this.args = args;
	}

	public MsgException(final String s, final Throwable cause) {
		this(s, cause, new Object[] {});
	}

	/**
	 * Returns the stored array itself, so a caller's changes to its elements are seen by every
	 * later getArgs call.
	 */
	public Object[] getArgs() {
		return args;
	}

	/**
	 * A one-character input is XORed with 61 here before decodeXor runs, so that character gets
	 * two XORs: first 61, then the key value for index 0. Longer inputs pass through unchanged.
	 * The array is changed in place and returned.
	 */
	private static char[] toXorChars(final String s) {
		char[] cArr = s.toCharArray();
		if (cArr.length == 1) {
			cArr[0] = (char)(cArr[0] ^ 61);
		}
		
		return cArr;
	}

	// Decodes an encoded string constant with a repeating five-value XOR key
	private static String decodeXor(final char[] cArr) {
		// The key repeats every five positions: index i uses '*', '2', 27, 2 or 61 for i % 5 equal
		// to 0 through 4. For example, index 7 gives 7 % 5 = 2 and uses 27. XOR is its own
		// inverse, so applying the same key twice restores the input.
		for (int i = 0, l = cArr.length; l > i; i++) {
			cArr[i] = (char) (cArr[i] ^ ((i % 5) == 0 ? '*' : ((i % 5) == 1 ? '2' : ((i % 5) == 2 ? 27 : ((i % 5) == 3 ? 2 : 61)))));
		}
		// Interning makes equal decoded values share one String instance.
		return new String(cArr).intern();
	}
	
	static {
		// Runs once during class initialization. decodeXor and toXorChars read no static state, so
		// the order of these assignments does not change any value.
		MESSAGING_INVALID_COMMAND_PARAMETER = decodeXor(toXorChars(""));
		MESSAGING_INVALID_NETWORK_ADAPTOR_IP = decodeXor(toXorChars(""));
		MESSAGING_INVALID_SENDER_ID = decodeXor(toXorChars(""));
		MESSAGING_COMM_MESSAGE_AT_NULL_STATE = decodeXor(toXorChars(""));
		MESSAGING_INVALID_BIND_ADDRESS = decodeXor(toXorChars(""));
		MESSAGING_CALL_BACK_METHOD_NOT_PUBLIC = decodeXor(toXorChars(""));
		MESSAGING_CMD_ALREADY_REGISTRED = decodeXor(toXorChars(""));
		MESSAGING_CHANNEL_LIMIT = decodeXor(toXorChars(""));
		MESSAGING_INVALID_CMD_ID = decodeXor(toXorChars(""));
		CALLBACK_METHOD_NOT_FOUND = decodeXor(toXorChars(""));
		MESSAGING_LOCAL_RESOURCE_NOT_FOUND = decodeXor(toXorChars(""));
		MESSAGING_INVALID_PARAM_AT_POSITION = decodeXor(toXorChars(""));
		SOCKET_EXCEPTION = decodeXor(toXorChars(""));
		MESSAGING_DESTINATION_GROUP_NOT_FOUND = decodeXor(toXorChars(""));
		MESSAGING_MEMBER_NOT_FOUND = decodeXor(toXorChars(""));
		CALLBACK_METHOD_NOT_PUBLIC = decodeXor(toXorChars(""));
		COMMAND_NAME_NOT_FOUND = decodeXor(toXorChars(""));
		MESSAGING_DUPLICATED_CLIENT_NAME = decodeXor(toXorChars(""));
		CALLBACK_INVOCATION_FAILED = decodeXor(toXorChars(""));
		MESSAGING_PAYLOAD_AT_NULL_STATE = decodeXor(toXorChars(""));
		MESSAGING_PARAMETERS_AT_NULL_STATE = decodeXor(toXorChars(""));
		CALLBACK_METHOD_TYPE_INVALID = decodeXor(toXorChars(""));
		MESSAGING_INVALID_DESTINATION_ID = decodeXor(toXorChars(""));
		MESSAGING_INVALID_PARAMETERS = decodeXor(toXorChars(""));
		NULL_PARAMETER = decodeXor(toXorChars(""));
		MESSAGING_INVALID_COMMAND_MESSAGE = decodeXor(toXorChars(""));
		MESSAGING_INVALID_CALL_BACK_METHOD_TYPE = decodeXor(toXorChars(""));
		IO_EXCEPTION = decodeXor(toXorChars(""));
		MESSAGING_INVALID_MESSAGE = decodeXor(toXorChars(""));
		MESSAGING_USED_SERVICES_NOT_CONFIGURED = decodeXor(toXorChars(""));
		MESSAGING_DESTINATION_ID_IS_NOT_A_NODE = decodeXor(toXorChars(""));
		MESSAGING_INVALID_GROUP_NAME = decodeXor(toXorChars(""));
		COMMAND_NAME_ALREADY_REGISTERED = decodeXor(toXorChars(""));
		MESSAGING_DAEMON_NOT_FOUND = decodeXor(toXorChars(""));
		MESSAGING_INVALID_UDP_MESSAGE_HEADER = decodeXor(toXorChars(""));
		MESSAGING_TODO = decodeXor(toXorChars(""));
		MESSAGING_INVALID_HOST_NAME = decodeXor(toXorChars(""));
		MESSAGING_CLASS_METHOD_NOT_FOUND = decodeXor(toXorChars(""));
		MESSAGING_MEMBER_NOT_CONFIGURED = decodeXor(toXorChars(""));
	}
}
