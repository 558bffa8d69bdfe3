/*
 * Writes each printNormal payload to a file instead of a device. open reads the encoding and
 * control-character settings configured for the logical name. printNormal encodes the text with
 * them, replaces control characters and hands the bytes to writeFile. The output folder and file
 * name are static, shared by every instance and set through setFilePath and setFileName, with
 * defaults from the messages table.
 */
package com.selsavia.drivers.virtual;

import com.selsavia.arch.jpos.core.JposEntryRegistryHelper;
import com.selsavia.arch.jpos.core.services.AbstractPOSPrinter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import jpos.JposException;
import jpos.services.EventCallbacks;

public class FilePrinterDriver extends AbstractPOSPrinter {

	public void open(String name) throws JposException {
		
	}

	public void claim(int timeout) throws JposException {
		
	}

	public void close() throws JposException {
		
	}

	@Override
	public void printNormal(int station, String data)
			throws JposException {
		try {
			// Any Throwable is printed to System.out and swallowed, so callers never see a print
			// failure.
			writeFile(replaceControlChar(getEncodedBuffer(data)));
		} catch (Throwable e) {
			e.printStackTrace(System.out);
		}		
	}

	private boolean writeFile(byte[] data) {
		try {
			// The default path is stored into the static field, so it also applies to later calls.
			if(filePath == null) {
				filePath = messages[1];
			}
			File folder = new File(filePath);
			if(!folder.exists()) {
				folder.mkdirs();
			}
			// With a set fileName, each print overwrites that file; otherwise the name is prefix,
			// millis plus a counter, then suffix, retried until unused, so millis 5000 first tries
			// 5000, then a fresh reading plus 1.
			String fName = fileName;
			if(fName == null) {
				File file;
				int x = 0;
				do {
					fName = messages[0] + (System.currentTimeMillis() + x++) + messages[2];
					file = new File(filePath, fName );
				} while (file.exists());
			}			

			File file = new File(filePath, fName);
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(data);
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	@SuppressWarnings("nls")
	public void open(String busyName, EventCallbacks busyCallbacks)
			throws JposException {
		 Map<String, com.selsavia.arch.config.wrappers.services.Parameter> initialConfiguration = JposEntryRegistryHelper.getInitialConfiguration(busyName);
		 super.setEncoding(getParameterValueAsString(initialConfiguration, messages[3], null)); 
	     super.loadPrinterControlChar(getParameterValueAsString(initialConfiguration, messages[4], null));
	}

	
	private static String fileName = null;
	private static String filePath = null;	
	
	@SuppressWarnings("nls")
	private static String[] messages = {
			decodeString(decodeChars("")),   //$NON-NLS-1$
			decodeString(decodeChars("")), //$NON-NLS-1$   
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars(""))}; 	 //$NON-NLS-1$  
	
	public static void setFileName(String fName) {
		fileName = fName;
	}
	
	public static void setFilePath(String fName) {
		filePath = fName;
	}
	
	private static char[] decodeChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x5d;
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		int size = chars.length;
		for (int i = 0; i < size; i++) {
			char c = chars[i];
			int key;
			switch (i % 5) {
			case 0:
				key = 0x2a;
				break;
			case 1:
				key = 0x64;
				break;
			case 2:
				key = 0x68;
				break;
			case 3:
				key = 0x47;
				break;
			default:
				key = 0x5d;
			}
			chars[i] = (char) (c ^ key);
		}
		return new String(chars).intern();
	}
}
