package com.selsavia.arch.centralServerConnector;

import com.selsavia.arch.exception.UnexpectedException;

import java.net.URL;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * This class is to call the Central Server API method via the SOAP specification.
 * 
 */
public class WebClient {

	static Class webClientClass;

	private static final Log LOG = LogFactory.getLog((webClientClass == null ? (webClientClass = loadClass(decode(toChars("")))) : webClientClass));

	private static final String GATEWAY_METHOD_INVOKE = decode(toChars(""));

	/**
	 * Default timeout is 60 seconds.
	 */
	private static final long DEFAULT_TRANSPORT_TIMEOUT = 60 * 1000L;

	/**
	 * Attempt to invoke <code>method</code> with specified parameter on the end point
	 * which located at <code>endPoint</code> URL.
	 * 
	 * @param method
	 *            Remote method name.
	 * 
	 * @param params
	 *            Remote method parameters.
	 * 
	 * @param endPoint
	 *            URL.
	 * 
	 * @return List of response parameter string values.
	 * 
	 * @throws UnexpectedException
	 *             On invokation exceptions.
	 * 
	 * @throws NullPointerException
	 *             if <code>params</code> is <code>null</code>.
	 */
	public static List invoke(String method, String[] params, String endPoint) throws UnexpectedException {
		String[] p = new String[params.length + 1];
		p[0] = method;
		for (int i = 0; i < params.length; i++) {
			p[i + 1] = params[i];
			if (SoapHelper.stopRequested) {
				break;
			}
		} // for
		try {
			return SoapHelper.doSoapRequest(new URL(endPoint), GATEWAY_METHOD_INVOKE, p, DEFAULT_TRANSPORT_TIMEOUT);
		} catch (Throwable e) {
			LOG.error(errorMessage, e);
			throw new UnexpectedException(e);
		}
	}

	/**
	 * Attempt to invoke <code>method</code> with specified parameter on the end point
	 * which located at <code>endPoint</code> URL and with <code>timeout</code> parameter
	 * represents longest possible timeout period in milliseconds before interrupting the
	 * associated request.
	 * 
	 * @param method
	 *            Remote method name.
	 * 
	 * @param params
	 *            Remote method parameters.
	 * 
	 * @param endPoint
	 *            URL.
	 * 
	 * @param timeout
	 *            represents longest possible timeout period in milliseconds before
	 *            interrupting the associated transport request.
	 * 
	 * @return List of response parameter string values.
	 * 
	 * @throws UnexpectedException
	 *             On invokation exceptions.
	 * 
	 * @throws NullPointerException
	 *             if <code>params</code> is <code>null</code>.
	 */
	public static List invoke(String method, String[] params, String endPoint, int timeout) throws UnexpectedException {

		String[] p = new String[params.length + 1];
		p[0] = method;
		for (int i = 0; i < params.length; i++) {
			p[i + 1] = params[i];
			if (SoapHelper.stopRequested) {
				break;
			}
		} // for
		try {
			return SoapHelper.doSoapRequest(new URL(endPoint), GATEWAY_METHOD_INVOKE, p, (long) timeout);
		} catch (Exception e) {
			throw new UnexpectedException(e);
		}
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	static private String errorMessage = decode(toChars(""));

	private static char[] toChars(final String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) { // to avoid inlining
			chars[0] ^= 79;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		char[] cap = chars;
		for (int N = chars.length, n = 0; n < N; n++) {
			switch (n % 5) {
			case 0:
				cap[n] ^= 78;
				break;
			case 1:
				cap[n] ^= 23;
				break;
			case 2:
				cap[n] ^= 111;
				break;
			case 3:
				cap[n] ^= 16;
				break;
			default:
				cap[n] ^= 79;
				break;
			}
		}
		return new String(cap).intern();
	}
}
