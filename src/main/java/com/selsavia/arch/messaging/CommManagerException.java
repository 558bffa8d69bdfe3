/*
 * An exception that records the name of the failing method, an integer condition code from the
 * constants below and a text detail, all read back through the getters.
 */
package com.selsavia.arch.messaging;

public class CommManagerException extends Exception
{
	private String method;
	private int condition;
	private String info = null;
	private Throwable t = null;

	/**
	 * Condition codes passed as the condition argument and returned by getCondition.
	 */
	public static int NULL_PARAMETER = 1;
	public static int COMMAND_NAME_ALREADY_REGISTERED = 2;
	public static int COMMAND_NAME_NOT_FOUND = 3;
	public static int DESTINATION_NOT_FOUND = 4;
	public static int CALLBACK_METHOD_NOT_FOUND = 5;
	public static int SOCKET_EXCEPTION = 6;
	public static int IO_EXCEPTION = 7;
	public static int CALLBACK_METHOD_TYPE_INVALID = 8;
	public static int CALLBACK_METHOD_NOT_PUBLIC = 9;
	public static int CALLBACK_INVOCATION_FAILED = 10;

	public CommManagerException(String method, int condition, String info)
	{
		this.method = method;
		this.condition = condition;
		this.info = info;
	}

	public CommManagerException(String method, int condition, Throwable t)
	{
		// Keeps t as the chained cause, and getInfo then returns its toString text, so t must not
		// be null.
		super(t);

		this.method = method;
		this.condition = condition;
		this.info = t.toString();
	}

	public int getCondition()
	{
		return(condition);
	}

	public String getMethod()
	{
	  return(method);
	}

	public String getInfo()
	{
		return(info);
	}
}
