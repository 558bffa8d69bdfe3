/*
 * Binds an integer command to a handler's public one-argument method and calls it by reflection.
 * The constructor resolves and checks the method, throwing MsgException on failure, and invoke
 * turns any error into an unsuccessful reply.
 */
package com.selsavia.arch.messaging;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class Hook {

	private static final Log LOG;

	private final int command;

	private final Object handler;

	private final Object methodName;

	private final Method method;

	/**
	 * Filled once by the static block before any constructor can run; entry 4 names the parameter
	 * class.
	 */
	private static String[] strings;

	static Class hookClass;

	/**
	 * Cached on first use, so classForName runs at most once per successful load.
	 */
	static Class commMessageClass;

	public Hook(final int command, final Object handler, final String methodName) throws MsgException {

		final Class c = handler.getClass();
		try {
			// getMethod matches only public methods with exactly this one parameter type; a
			// missing method or class is logged and rethrown as MsgException.
			method = c.getMethod(methodName, commMessageClass == null ? (commMessageClass = classForName(strings[4])) : commMessageClass);
		} catch (Throwable t) {
			LOG.fatal(new StringBuffer().append(strings[5]).append(c.getName()).append(strings[3]).append(methodName).append("")
					.toString(), t);
			throw new MsgException(strings[7], new String[] { new StringBuffer().append(c.getName()).append("").append(methodName)
					.toString() });
		}

		// Requiring an assignable return type keeps the cast in invoke valid.
		if (!(commMessageClass == null ? (commMessageClass = classForName(strings[4])) : commMessageClass).isAssignableFrom(method.getReturnType())) {
			throw new MsgException(strings[6], new String[] { method.toString() });
		}

		if (!Modifier.isPublic(method.getModifiers())) {
			throw new MsgException(strings[2], new String[] { method.toString() });
		}
		this.command = command;
		this.handler = handler;
		this.methodName = methodName;
	}

	public Object getHandler() {
		return handler;
	}

	public CommMessage invoke(final CommMessage in) {
		try {
			// A handler's own exception arrives wrapped in InvocationTargetException and, like any
			// other Throwable, becomes an unsuccessful reply to in.
			return (CommMessage) method.invoke(handler, in);
		} catch (Throwable e) {
			return in.replyUnsuccessfully(new StringBuffer().append(strings[1]).append(method.getName()).append(
							strings[0])
					.append(handler.getClass().getName()).append("")
					.toString(), e);
		}
	}

	public String getDebugInfo() {
		return new StringBuffer().append(strings[10]).append(command).append(strings[9]).append(handler).append(strings[8])
				.append(methodName).append("").toString();
	}

	/**
	 * Converting the checked exception to an Error lets this be called inside field initializers
	 * and conditional expressions.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException x) {
			throw new NoClassDefFoundError(x.getMessage());
		}
	}

	private static char[] toXorChars(final String s) {
		char[] cArr = s.toCharArray();
		// Only single-character input is changed here; longer input passes through.
		if (cArr.length == 1) {
			cArr[0] = (char)(cArr[0] ^ 1);
		}
		
		return cArr;
	}

	// Decodes an encoded string constant with a repeating five-value XOR key
	private static String decodeXor(final char[] cArr) {
		for (int i = 0, l = cArr.length; l > i; i++) {
			cArr[i] = (char) (cArr[i] ^ ((i % 5) == 0 ? 'q' : ((i % 5) == 1 ? 'N' : ((i % 5) == 2 ? '=' : ((i % 5) == 3 ? 'E' : 1)))));
		}
		// Interning makes equal decoded texts share one instance.
		return new String(cArr).intern();
	}

	static {

		strings = new String[] {
				decodeXor(toXorChars("")),
				decodeXor(toXorChars("")),
				decodeXor(toXorChars("")),
				decodeXor(toXorChars("")),
				decodeXor(toXorChars("")),
				decodeXor(toXorChars("")),
				decodeXor(toXorChars("")),
				decodeXor(toXorChars("")),
				decodeXor(toXorChars("")),
				decodeXor(toXorChars("")),
				decodeXor(toXorChars(""))
		};

		// Must follow the table setup because the logger category class is loaded by decoded name.
		LOG = LogFactory.getLog(hookClass == null ? (hookClass = classForName(decodeXor(toXorChars("")))) : hookClass);
	}
}
