package com.selsavia.arch.messaging;

import com.selsavia.arch.exception.recoverable.MessagingException;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class represents a Hook. A Hook is a method within a class that is called when a messaging event
 * (incoming request or outgoing response) occurs. The class method defined by this Hook takes a CommMessage
 * object as a parameter and returns a CommMessage object.
 */
class Hook {

	// Log object
	private static final Log LOG = LogFactory.getLog(Hook.hookClass == null ? (Hook.hookClass = classForName("com.selsavia.arch.messaging.Hook")) : Hook.hookClass);
	
	// The command to be caught
	private final int command;

	// The object where the method defined by the methodName parameter is executed
	private final Object handler;

	// The method used when the messaging event is captured
	private final Object methodName;
	
	// This object is used to call the method defined by the methodName object.
	private final Method method;
	
	
	/**
	 * Constructor. 
     * @param command   the OutMessage code to catch.
     * @param handler   the object containing the method.
     * @param methodName the name of the method to call on the object.
	 */
	public Hook(final int command, final Object handler, final String methodName)
		throws MessagingException {
		
		// handler must not be null, because getClass throws NullPointerException first.
		final Class clazz = handler.getClass();
		try {
			// getMethod finds only public methods, including inherited ones, that take exactly one
			// CommMessage. Any lookup failure is logged and reported as 10124 with "class.method".
			method = clazz.getMethod(methodName, new Class[] { commMessageClass == null ? 
				(commMessageClass = classForName("com.selsavia.arch.messaging.CommMessage")) : 
					commMessageClass });
		}
		catch (Throwable e) 
		{
			LOG.fatal("Class/method not found '" + clazz.getName() + "' - '" + methodName + "'", e);
			throw new MessagingException("10124", new String[] { clazz.getName() + '.' + methodName });
		}
		// The return type must be CommMessage or a subtype, so the cast in invoke cannot fail.
		if (! (commMessageClass == null ? (commMessageClass = classForName("com.selsavia.arch.messaging.CommMessage")) : commMessageClass).isAssignableFrom(method.getReturnType()))
		{
			throw new MessagingException("10125", new String[] { method.toString() });
		}
		if (! Modifier.isPublic(method.getModifiers()))
		{
			throw new MessagingException("10126", new String[] { method.toString() });
		}
		this.command    = command;
		this.handler    = handler;
		// methodName is kept only for getDebugInfo; calls go through method.
		this.methodName = methodName;
	}

	
	/**
	 * Lazily filled class caches. A concurrent first use only resolves the same class twice.
	 */
	static Class commMessageClass;// com.selsavia.arch.messaging.CommMessage
	static Class hookClass;// com.selsavia.arch.messaging.Hook
	
	public Object getHandler()
	{
		return handler;
	}	// getHandler

	
    /**
     * Causes this Hook to invoke the messaging handler.
     *
     * @param    message the message passed to the handler method.
     */
    public CommMessage invoke(final CommMessage message)
    {
    	try 
    	{
        	// Anything thrown by the call becomes an unsuccessful reply to this message.
        	// Exceptions thrown inside the handler arrive wrapped in InvocationTargetException.
        	return (CommMessage) method.invoke(handler, new Object[] { message });
        }
    	catch (Throwable e)
    	{
            return message.replyUnsuccessfully("Couldn't invoke method '" + method.getName() + "' on class '" + handler.getClass().getName() + "'", e);
    	}
    }	// invoke


	/**
	 * Returns a String that contains a description of the information in this Hook.
	 *
	 * @return Returns a String with debug information about this Hook.
	 */
	public String getDebugInfo()
    {
        return "Hook: command='" + command + "' handler='" + handler + "' methodName='" + methodName + "'";
    }

	
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
