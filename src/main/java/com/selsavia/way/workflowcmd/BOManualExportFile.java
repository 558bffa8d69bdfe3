/*
 * Runs a manual export: execute resolves a destination directory and an output directory from
 * configuration, reads service keys from the session context and asks the user for a date.
 * exportTo then writes a one-line request file into the output directory, blocks until a flag file
 * appears there, deletes the flag, and copies matching result files to the destination. The
 * exported field, shared by both methods, records whether every listed file was copied, and
 * execute uses it to choose the final message. A static block fills the string table and the
 * logger before any instance method runs.
 */
package com.selsavia.way.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.way.core.WayController;
import com.selsavia.way.presentation.UiConnector;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BOManualExportFile implements IBusinessObject {

	/**
	 * Fallback passed to the configuration lookup when the destination parameter has no value.
	 */
	private final static String DEFAULT_DESTINATION;
	private static Log log;
	private File destinationDir;
	private String outputPath;
	/**
	 * Set to true at the start of each exportTo call and cleared there when any listed file has an
	 * extension other than the one that is copied.
	 */
	private boolean exported = false;
	static Class bomExportFileClass;

	/**
	 * Needs no setup, so it reports success straight away.
	 */
	public boolean open() {
		return true;
	}

	public boolean execute(String[] arg0) throws RecoverableException {
		// Resolved again on every call, so a configuration change applies to the next export.
		destinationDir = new File(WayController
				.getInstance().getConfiguration().getParameter(strings[0],
						strings[6], DEFAULT_DESTINATION));
		// Tomamos las claves del contexto de sesión
		String[] keys = (String[]) SessionContext.getInstance().get(
				strings[14]);
		StringBuffer sb = new StringBuffer();
		// Only null is checked here; an empty array goes on to read keys[0].
		if (keys == null) {
			UiConnector.showMessageDialog(strings[7], true);
			return false;
		} else {
			// The id numbers are joined with an empty separator, so ids 12 and 345 give "12345".
			long numID = ServiceKey.getIdNumber(keys[0]);
			sb.append(String.valueOf(numID));
			for (int i = 1; i < keys.length; i++) {
				numID = ServiceKey.getIdNumber(keys[i]);
				sb.append(new StringBuffer().append("").append(String.valueOf(numID)).toString());
			}
		}

		// Pedimos la fecha
		String dateFormat = DateWrapper.removeMaskSeparators(StoreDB.getInstance()
				.getStoreProfile().getLocalization().getDateFormat());
		// The suggested value is today's date in the store's date format with its separators
		// removed.
		String saleDate = UiConnector.askUserInput("", I18nMessage
				.getInstance().getTextMessage(strings[15]),
				DateWrapper.formatDate(dateFormat, new Date()));
		if (saleDate == "") {
			return false;
		}
		// The date is converted from the store format to the format in strings[8] before it goes
		// into the request line.
		saleDate = DateWrapper.format(saleDate, dateFormat, strings[8]);

		outputPath = WayController.getInstance().getConfiguration().getParameter(strings[4],
						strings[5]);
		if (outputPath == null) {
			UiConnector.showMessageDialog(strings[9], true);
			return false;
		}

		// Creamos el directorio de destino
		if (!destinationDir.exists()) {
			// A destination whose path starts with strings[12] is never created here; the user is
			// shown the path and the export stops.
			if (destinationDir.getPath().startsWith(strings[12])) {
				UiConnector.showMessageDialog(new StringBuffer().append(strings[13]).append(destinationDir.getPath()).append(strings[11]).toString(),
						true);
				return false;
			} else {
				destinationDir.mkdirs();
			}
		}

		// Creamos el archivo para la solicitud
		UiConnector.showMessage(strings[10]);
		// The result of mkdirs is not checked, so a failure shows up only later, when the request
		// file is written.
		File outputDir = new File(outputPath);
		if (!outputDir.exists()) {
			outputDir.mkdirs();
		}
		try {
			// Both calls write the same request, and each one resets exported first, so the
			// message reflects only the second call.
			exportTo("", sb.toString(), saleDate, outputDir);
			exportTo("", sb.toString(), saleDate, outputDir);
		} catch (IOException e) {
			UiConnector.showMessageDialog(strings[2], true);
			log.error(new StringBuffer().append(strings[3]).append(destinationDir).append("").toString(), e);
			return false;
		}
		String message = null;
		// exported decides between strings[1] and strings[2] for the final message.
		if (exported) {
			message = strings[1];
		} else {
			message = strings[2];
		}
		UiConnector.showMessage(message);
		UiConnector.showMessageDialog(message, true);
		return true;
	}

	/**
	 * amount picks the request type label (empty gives strings[23]); radona is the reformatted
	 * date and partnersString the joined ids.
	 */
	private void exportTo(String amount, String partnersString, String radona, File outputDir)
			throws IOException {
		exported = true;
		String typeString = (amount.equals("")) ? strings[23] : strings[16];
		UiConnector.showMessage(new StringBuffer().append(strings[18]).append(typeString).append(strings[25]).toString());
		File input = new File(outputDir, strings[21]);
		try {
			// Write errors are printed and not rethrown, so the method still goes on to wait for
			// the flag.
			FileWriter out = new FileWriter(input);
			out.write(new StringBuffer().append(amount).append("").append(radona).append("").append(partnersString)
					.append(System.getProperty(strings[19])).toString());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Esperamos a que aparezca el flag
		File flag = new File(outputDir, strings[24]);
		// Polls every 500 ms with no timeout and ignores interrupts, so the calling thread stays
		// blocked until the flag file exists.
		while (!flag.exists()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// Seguimos esperando
			}
		}
		// Borro el flag
		flag.delete();
		// Buscar el archivo en destino
		File[] files = outputDir.listFiles(new FilenameFilter() {
			private String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars(""))};
			public boolean accept(File dir, String name) {
				// The extension is taken from the first dot, so "a.b.dbf" gives ".b.dbf"; a name
				// that starts with a dot (dot == 0) is rejected.
				int dot = name.indexOf('.');
				boolean match = false;
				if (dot > 0) {
					String extension = name.substring(dot);
					match = extension.equalsIgnoreCase(strings[2])
							|| extension.equalsIgnoreCase(strings[1])
							|| extension.equalsIgnoreCase(strings[0]);
				}
				return match;
			}

			// A one-character string gets an extra XOR with 0x2b before decode.
			private char[] toChars(String s) {
				char[] chars = s.toCharArray();
				if (chars.length == 1) {
					chars[0] ^= 0x2b;
				}
				return chars;
			}

			// Decodifica los textos con la clave de este filtro
			private String decode(char[] chars) {
				// Each character is XORed with a key picked by its index modulo 5, so index 5 uses
				// the same key as index 0.
				for (int i = 0; i < chars.length; i++) {
					int key;
					switch (i % 5) {
					case 0:
						key = 127;
						break;
					case 1:
						key = 11;
						break;
					case 2:
						key = 78;
						break;
					case 3:
						key = 29;
						break;
					default:
						key = 43;
						break;
					}
					chars[i] = (char) (chars[i] ^ key);
				}
				return new String(chars).intern();
			}
		});
		// Each accepted file with the strings[17] extension is copied; any other accepted
		// extension clears exported.
		for (int i = 0; i < files.length; i++) {
			File dbf = files[i];
			String filename = dbf.getName();
			String extension = filename.substring(filename.indexOf('.'));
			if (extension.equalsIgnoreCase(strings[17])) {
				// The file name is appended straight after the directory path, with no separator
				// added between them.
				String destino = new StringBuffer().append(destinationDir.getPath()).append("").append(dbf.getName()).toString();
				log.info(new StringBuffer().append(strings[20]).append(filename).append(strings[22]).append(destino).append("").toString());
				FileHelper.copy(dbf.getPath(), destino);
			} else {
				exported = false;
			}
		}
	}

	public void close() {
	}

	/**
	 *
	 * @see com.selsavia.arch.datatypes.IBusinessObject#getProperties()
	 */
	public int getProperties() {
		return 0;
	}

	public String getAuthorization(String arg0) {
		return null;
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
	 * static block needs no try.
	 */
	static Class classForName(String s) {

		try {

			return Class.forName(s);

		} catch (ClassNotFoundException x) {

			throw new NoClassDefFoundError(x.getMessage());

		}

	}

	/**
	 * A one-character string gets an extra XOR with 0x5e before decode.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x5e;
		}
		return chars;
	}

	// Decodifica los textos de la clase
	private static String decode(char[] chars) {
		// Same index-modulo-5 XOR scheme as the filter's decode, but with this class's own keys.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 33;
				break;
			case 1:
				key = 116;
				break;
			case 2:
				key = 59;
				break;
			case 3:
				key = 3;
				break;
			default:
				key = 94;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Filled once by the static block with 26 entries, indices 0 to 25, which both execute and
	 * exportTo read.
	 */
	private static String[] strings;

	static   {
		String[] asString = new String[26];
		DEFAULT_DESTINATION = decode(toChars(""));
		asString[0] = decode(toChars(""));
		asString[1] = decode(toChars(""));
		asString[2] = decode(toChars(""));
		asString[3] = decode(toChars(""));
		asString[4] = decode(toChars(""));
		asString[5] = decode(toChars(""));
		asString[6] = decode(toChars(""));
		asString[7] = decode(toChars(""));
		asString[8] = decode(toChars(""));
		asString[9] = decode(toChars(""));
		asString[10] = decode(toChars(""));
		asString[11] = decode(toChars(""));
		asString[12] = decode(toChars(""));
		asString[13] = decode(toChars(""));
		asString[14] = decode(toChars(""));
		asString[15] = decode(toChars(""));
		asString[16] = decode(toChars(""));
		asString[17] = decode(toChars(""));
		asString[18] = decode(toChars(""));
		asString[19] = decode(toChars(""));
		asString[20] = decode(toChars(""));
		asString[21] = decode(toChars(""));
		asString[22] = decode(toChars(""));
		asString[23] = decode(toChars(""));
		asString[24] = decode(toChars(""));
		asString[25] = decode(toChars(""));
		strings = asString;
		// The class object is cached in bomExportFileClass, so the name lookup runs at most once.
		log = LogFactory.getLog(bomExportFileClass==null?(bomExportFileClass=classForName(decode(toChars("")))):bomExportFileClass);
	}
}
