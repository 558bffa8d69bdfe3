/*
 * Opens and connects an HttpURLConnection with the given method, with redirects not followed,
 * caches off and input on. If the method equals one entry of a string table built when the class
 * loads, output is also enabled and two request headers are set from the auth value and the size.
 * The table entries pass through toChars and then fromChars.
 */
package com.selsavia.newprod.core;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public final class HttpHelper {
	/**
	 * Index 2 selects the method that needs a body, index 3 and index 1 are header names, and
	 * index 0 is appended to the auth value.
	 */
	private static String[] strings = //
	{ fromChars(toChars( "" )), //
			fromChars(toChars( "" )), //
			fromChars(toChars( "" )), //
			fromChars(toChars( ""))};

	/**
	 * Method openConnection.
	 * 
	 * @param url
	 * @param sMethod
	 * @param basicAuth
	 * @param size
	 * @throws IOException
	 * @throws ProtocolException
	 */
	public static HttpURLConnection openConnection(final URL url, final String sMethod, final String basicAuth,
			final int size) throws IOException, ProtocolException {
		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		connection.setRequestMethod(sMethod);
		// A redirect comes back to the caller as its own response.
		connection.setInstanceFollowRedirects( false );
		connection.setDoInput( true );
		connection.setUseCaches( false );
		String nostrevall = sMethod;
		if (nostrevall.equals( strings[ 2 ] )) //$NON-NLS-1$
		{
			connection.setDoOutput( true );
			connection.setRequestProperty( strings[ 3 ], basicAuth + strings[ 0 ] ); //$NON-NLS-1$
			// The size is sent as decimal text, so 512 becomes "512".
			connection.setRequestProperty( strings[ 1 ], size + "" );
		}
		connection.connect();
		return connection;
	}

	private static char[] toChars(String string_val) {
		final char ac[] = string_val.toCharArray();
		if (ac.length == 1)
			ac[0] ^= 100;
		return ac;
	}

	/**
	 * Each char is XORed with a key chosen by position mod 5, so position 7 uses the third key.
	 * The passed array is changed in place.
	 */
	private static String fromChars(char ac[]) {
		char[] chars = ac;
		final int j = chars.length;
		for (int k = 0; k < j; k++)
			switch (k % 5) {
			case 0:
				chars[k] ^= 'm';
				break;
			case 1:
				chars[k] ^= '\025';
				break;
			case 2:
				chars[k] ^= 'E';
				break;
			case 3:
				chars[k] ^= '\003';
				break;
			default:
				chars[k] ^= 'd';
			}

		return (new String(ac)).intern();
	}

}
