/*
 * Sends one SOAP call over HTTP and returns the text values found in the reply. doSoapRequest
 * builds the request text from fixed fragments, the action and XML-escaped parameters. It hands
 * that text to a SoapRequestor thread, which does the HTTP exchange, and waits on that thread for
 * up to a timeout. The reply is parsed by SoapResponseHandler, which gathers the contents of one
 * tag into a list. The static stopRequested flag is shared by all callers and is polled while
 * parameters are appended and reply lines are read.
 */
package com.selsavia.arch.centralServerConnector;

import com.selsavia.arch.util.xml.DefaultLightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * Reliable SOAP request executor.
 */
public final class SoapHelper {
	/**
	 * <p>
	 * Request termination flag. When set, building of the request and reading of the
	 * response stop at the nearest possible moment.
	 */
	public static boolean stopRequested = false;

	/**
	 * <p>
	 * Executes reliable SOAP-request to specified endpoint with specified parameters.
	 * 
	 * @param endpoint
	 *            Endpoint (service url).
	 * 
	 * @param soapAction
	 *            SOAP action.
	 * 
	 * @param requestParameters
	 *            Request parameters string list.
	 * 
	 * @return List of response parameter string values.
	 * 
	 * @throws SoapException
	 *             on request execution exceptions.
	 * 
	 * @throws NullPointerException
	 *             if <code>requestParameters</code> is <code>null</code>.
	 */
	public static List doSoapRequest(URL endpoint, String soapAction, String[] requestParameters) throws SoapException {
		// A timeout of 0 makes Object.wait(0) wait with no limit until the requestor thread
		// notifies.
		return doSoapRequest(endpoint, soapAction, requestParameters, 0L);
	}

	/**
	 * <p>
	 * Executes reliable SOAP-request to specified endpoint with specified parameters.
	 * 
	 * @param endpoint
	 *            Endpoint (service url).
	 * 
	 * @param soapAction
	 *            SOAP action.
	 * 
	 * @param requestParameters
	 *            Request parameters string list.
	 * 
	 * @param transportTimeout
	 *            Timeout to be used for transport level request execution.
	 * 
	 * @return List of response parameter string values.
	 * 
	 * @throws SoapException
	 *             on request execution exceptions.
	 * 
	 * @throws NullPointerException
	 *             if <code>requestParameters</code> is <code>null</code>.
	 */
	public static List doSoapRequest(URL endpoint, String soapAction, String[] requestParameters, long transportTimeout) throws SoapException {
		final String response = lowLevelRequest(endpoint, soapAction, requestParameters, transportTimeout);
		return parseResponse(response);
	}

	private static String lowLevelRequest(URL endpoint, String soapAction, String[] requestParameters, long transportTimeout) throws SoapException {
		final String request = createSoapRfmRequest(soapAction, requestParameters);
		final SoapRequestor requestor = new SoapRequestor(endpoint, request);
		// The thread is started while its monitor is held, and setResponse is synchronized on the
		// same object, so its notifyAll cannot run until wait has released the lock and a fast
		// reply is not missed.
		synchronized (requestor) {
			requestor.start();
			try {
				// Returns on notify, on timeout, or on interrupt, which is ignored; the fields
				// checked below decide the outcome.
				requestor.wait(transportTimeout);
			} catch (final InterruptedException ie) {
			}
		}

		// An error takes precedence over a missing reply, because run records the Throwable before
		// its final setResponse(null).
		if (requestor.error != null) {
			throw new SoapException(fragments[16], requestor.error);
		} else if (requestor.response == null) {
			// No reply arrived within the timeout: clearing running makes the thread skip its
			// remaining stages and discard any buffered text.
			requestor.running = false;
			requestor.interrupt();
			throw new SoapException(fragments[15]);
		}
		return requestor.response;
	}

	/**
	 * <p>
	 * SOAP response handler that collects the values of the value tags into a list of
	 * strings.
	 */
	private static final class SoapResponseHandler extends DefaultLightXmlHandler {
		/**
		 * One list serves the whole parse; end returns it for every tag, so the parser's result is
		 * this list.
		 */
		private List results = new LinkedList();

		/**
		 * Returning itself for every child tag lets value tags be collected at any nesting depth.
		 */
		public LightXmlHandler handlerFor(String tag) {
			return this;
		}

		public void value(String tag, LightXmlParser.Attributes attributes, char[] chars, int start, int length) {
			// Other tags are ignored, and repeated value tags each add an entry in document order.
			if (valueTag.equals(tag)) {
				results.add(valueOrNull(chars, start, length));
			}
		}

		public Object end(String tag) {
			return results;
		}

		/**
		 * Decoded once when the nested class loads and compared with equals in value.
		 */
		private static String valueTag = decode(toChars(""));

		/**
		 * A one-character input gets an extra XOR of its only char here; empty and longer inputs
		 * pass to decode unchanged.
		 */
		private static char[] toChars(final String s) {
			char[] chars = s.toCharArray();
			if (chars.length == 1) { // to avoid inlining
				chars[0] ^= 71;
			}
			return chars;
		}

		/**
		 * XORs each char in place with one of five keys picked by index mod 5, so index 7 gives 7
		 * % 5 = 2 and key 9, then interns the result.
		 */
		private static String decode(char[] chars) {
			char[] cap = chars;
			for (int N = chars.length, n = 0; n < N; n++) {
				switch (n % 5) {
				case 0:
					cap[n] ^= 77;
					break;
				case 1:
					cap[n] ^= 70;
					break;
				case 2:
					cap[n] ^= 9;
					break;
				case 3:
					cap[n] ^= 69;
					break;
				default:
					cap[n] ^= 71;
					break;
				}
			}
			return new String(cap).intern();
		}
	}

	/**
	 * Any parser failure, including malformed XML, is rethrown as a SoapException carrying
	 * fragments[17] and the cause.
	 */
	private static List parseResponse(String response) throws SoapException {
		try {
			return (List) LightXmlParser.parse(response, new SoapResponseHandler());
		} catch (final Exception e) {
			throw new SoapException(fragments[17], e);
		}
	}

	/**
	 * Writes the envelope head with soapAction twice, then the parameter count, then each escaped
	 * parameter between fragments[1] and fragments[3], then the closing fragments; the count is
	 * written before the loop, so if stopRequested ends it early, fewer parameters follow than the
	 * count states.
	 */
	private static String createSoapRfmRequest(String soapAction, String[] requestParameters) {
		final StringBuffer buffer = new StringBuffer(1024);
		buffer.append(fragments[12]).append(fragments[11]).append(fragments[0]).append(fragments[2]).append(soapAction).append(fragments[6]).append(fragments[10]).append(
				fragments[14]).append(soapAction).append(fragments[13]).append(fragments[8]).append(requestParameters.length).append(fragments[9]);
		for (int index = 0; index < requestParameters.length; index++) {
			final String parameter = escapeXml(requestParameters[index]);
			buffer.append(fragments[1]).append(parameter).append(fragments[3]);
			if (stopRequested) {
				break;
			}
		}
		buffer.append(fragments[7]).append(fragments[4]).append(fragments[5]);
		return buffer.toString();
	}

	// Escapes XML markup characters so that parameter values cannot alter the request structure.
	private static String escapeXml(String value) {
		// A null parameter stays null, and the caller's StringBuffer.append writes it as the text
		// null.
		if (value == null) {
			return null;
		}
		// Capacity starts at the input length and grows as entities expand, for example a&b of 3
		// chars becomes a&amp;b of 7.
		final StringBuffer escaped = new StringBuffer(value.length());
		for (int index = 0; index < value.length(); index++) {
			final char c = value.charAt(index);
			switch (c) {
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			case '\'':
				escaped.append("&apos;");
				break;
			default:
				escaped.append(c);
				break;
			}
		}
		return escaped.toString();
	}

	/**
	 * Eighteen request and error-message fragments, decoded at class load in array order and
	 * addressed by index in createSoapRfmRequest and lowLevelRequest.
	 */
	static private String[] fragments = { decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")) };

	/**
	 * Worker thread that performs the HTTP exchange so the caller can stop waiting after a
	 * timeout; results come back through the response, error and running fields.
	 */
	private static final class SoapRequestor extends Thread {
		private SoapRequestor(URL endpoint, String request) {
			super(constants[8]);
			this.endPoint = endpoint;
			this.request = request;
		}

		/**
		 * running is checked before writing, before reading, on each line and before storing, so a
		 * caller that has timed out halts further work; on every path the closing setResponse
		 * wakes the waiting caller.
		 */
		public void run() {
			HttpURLConnection connection = null;
			try {
				connection = openConnection();
				if (running) {
					// The same charset, constants[0], is used for writing, for reading and for the
					// Content-Length byte count.
					Writer osw = new OutputStreamWriter(new BufferedOutputStream(connection.getOutputStream()), constants[0]);
					osw.write(request);
					osw.flush();
					if (running) {
						BufferedReader br = null;
						final StringBuffer buffer = new StringBuffer(4096);
						br = new BufferedReader(new InputStreamReader(connection.getInputStream(), constants[0]));
						String inputLine = null;
						// Lines are rejoined with '\n', so the original line endings are not kept;
						// stopRequested ends reading early, and the partial text is still stored
						// while running is set.
						while (running && (inputLine = br.readLine()) != null) {
							buffer.append(inputLine).append('\n');
							if (stopRequested) {
								break;
							}
						}
						if (running) {
							setResponse(buffer.toString());
						}
					}
				}
			} catch (final Throwable t) {
				error = t;
			}
			// Errors and skipped stages leave response null, and this call still notifies the
			// waiting caller.
			if (response == null) {
				setResponse(null);
			}
			if (connection != null) {
				try {
					// Disconnect failures are ignored so that they cannot replace the stored
					// result.
					connection.disconnect();
				} catch (final Exception e) {
				}
			}
		}

		private HttpURLConnection openConnection() throws IOException, ProtocolException {
			final HttpURLConnection connection = (HttpURLConnection) endPoint.openConnection();
			connection.setRequestMethod(constants[4]);
			// Redirects are not followed, caching is off, and both the request body and the reply
			// are enabled before the headers are set.
			connection.setInstanceFollowRedirects(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty(constants[7], constants[6]);
			connection.setRequestProperty(constants[2], constants[3]);
			connection.setRequestProperty(constants[1], "");
			// Content-Length counts encoded bytes, not chars: a 3-char request containing one
			// two-byte char gives 4.
			connection.setRequestProperty(constants[5], request.getBytes(constants[0]).length + "");
			connection.connect();
			return connection;
		}

		/**
		 * The method is synchronized because notifyAll must hold the monitor that lowLevelRequest
		 * waits on.
		 */
		private synchronized void setResponse(String response) {
			this.response = response;
			notifyAll();
		}

		private final URL endPoint;
		private final String request;
		private String response = null;
		private Throwable error = null;
		/**
		 * Cleared by lowLevelRequest on timeout and read by run at each stage.
		 */
		private boolean running = true;

		/**
		 * Nine values for charset, request method, headers and thread name, decoded once when this
		 * class loads.
		 */
		private static final String[] constants = { decode(toChars("")),
				decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")) };

		/**
		 * Same scheme as the outer toChars and decode, but with this class's own keys; used only
		 * for constants.
		 */
		private static char[] toChars(final String s) {
			char[] chars = s.toCharArray();
			if (chars.length == 1) { // to avoid inlining
				chars[0] ^= 88;
			}
			return chars;
		}

		private static String decode(char[] chars) {
			char[] cap = chars;
			for (int N = chars.length, n = 0; n < N; n++) {
				switch (n % 5) {
				case 0:
					cap[n] ^= 48;
					break;
				case 1:
					cap[n] ^= 121;
					break;
				case 2:
					cap[n] ^= 61;
					break;
				case 3:
					cap[n] ^= 90;
					break;
				default:
					cap[n] ^= 88;
					break;
				}
			}
			return new String(cap).intern();
		}
	}

	private static char[] toChars(final String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) { // to avoid inlining
			chars[0] ^= 71;
		}
		return chars;
	}

	/**
	 * Five-key XOR with keys 82, 103, 94, 110 and 71; index 5 wraps back to key 82, and fragments
	 * are decoded through this pair.
	 */
	private static String decode(char[] chars) {
		char[] cap = chars;
		for (int N = chars.length, n = 0; n < N; n++) {
			switch (n % 5) {
			case 0:
				cap[n] ^= 82;
				break;
			case 1:
				cap[n] ^= 103;
				break;
			case 2:
				cap[n] ^= 94;
				break;
			case 3:
				cap[n] ^= 110;
				break;
			default:
				cap[n] ^= 71;
				break;
			}
		}
		return new String(cap).intern();
	}

}// SoapHelper
