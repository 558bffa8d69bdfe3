/*
 * Builds ZIP-based packages for the update mechanism. convertDataPackage walks a source archive
 * and feeds each entry to an UpdatePackageGenerator under a fixed data path, placing the store
 * config entry in a directory keyed by its STO number. generateImagesPackage zips the plain files
 * of a resources directory. getStoNumberFromXml parses the config with StoFinderHandler and
 * normalises the value through STO_NUMBER_FORMAT. The public static skipRest flag is shared with
 * FOEProductsAdaptor and cuts the loops short when set.
 */
package com.selsavia.way.exchange.adaptors;

import com.selsavia.arch.update.UpdatePackageGenerator;
import com.selsavia.arch.update.UpdaterUtil;
import com.selsavia.arch.util.NewPosLoggerAdaptor;
import com.selsavia.arch.util.compression.DuplicateEntryException;
import com.selsavia.arch.util.compression.ZipManipulator;
import com.selsavia.arch.util.xml.DefaultLightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ExportPackageHandler {
	// when set, loops here and in FOEProductsAdaptor stop early
	public static boolean skipRest;

	private static final String KEYWORD_DATA_PATH = decode(chars(""));

	private static final String STO_CONFIG_FILE_NAME = decode(chars(""));

	private static final DecimalFormat STO_NUMBER_FORMAT = new
		DecimalFormat(decode(chars("")));
	
	/**
	 * Copies the entries of a ZIP package into the update package generator;
	 * the store config entry is placed under a directory derived from its
	 * STO number, when one can be found.
	 */
	public static void convertDataPackage(File src,
		UpdatePackageGenerator generator) throws IOException {
		ZipFile zf = null;
		try {
			zf = new ZipFile(src);
			// A single 4096-byte buffer is reused as copy space by every addEntry call in the
			// loop.
			byte[] buffer = new byte[4096];
			
			for (Enumeration e = zf.entries(); e.hasMoreElements();) {
				ZipEntry ze = (ZipEntry) e.nextElement();
				if (ze.getName().endsWith(STO_CONFIG_FILE_NAME)) {
					// The config entry's stream is opened twice, once here for parsing and again
					// for addEntry, because parsing consumes the first stream.
					String sto = getStoNumberFromXml(
						zf.getInputStream(ze));
					String[] dirs;
					// Without an STO number the entry goes to a fallback directory instead of one
					// suffixed with the number.
					if (sto != null)
						dirs = new String[] {decode(chars("")) + sto};
					else
						dirs = new String[] {decode(chars(""))};
					generator.addEntry(0, 0, 
						STO_CONFIG_FILE_NAME,
						KEYWORD_DATA_PATH, dirs, zf.getInputStream(ze),
						buffer);
					// With skipRest unset, the config entry is handled only by the branch above;
					// with it set, control falls through to the general addEntry below.
					if (!skipRest)
						continue;
				}

				generator.addEntry(0, 0, ze.getName(), KEYWORD_DATA_PATH,
					zf.getInputStream(ze), buffer);
				// With skipRest set, the loop returns after the first entry added through this
				// general path.
				if (skipRest)
					return;
			} 
		} finally {
			// Runs even when parsing or addEntry throws, so the ZipFile is closed on every exit.
			UpdaterUtil.close(zf);
		}
	}
	
	/**
	 * The handler returns itself for every nested element, so start sees each element of the
	 * document, and end reports whatever STO value has been captured so far.
	 */
	private static final class StoFinderHandler extends
		DefaultLightXmlHandler {
		private String sto = null;
		private static String[] tags = {
			decode(chars("")), decode(chars("")), decode(chars("")), decode(chars("")), decode(chars(""))
		};
		
		public LightXmlHandler handlerFor(String qName) {
		    return this;
		}
		
		public void start(String qName, LightXmlParser.Attributes attrs) {
			// An element matches when its name equals tags[2], its tags[0] attribute equals
			// tags[1], and its tags[4] attribute reads as true, defaulting to false when absent. A
			// later match overwrites an earlier one.
			if (tags[2].equals(qName) &&
					tags[1].equals(attrs.getValue(tags[0])) &&
					(toBool(attrs, tags[4], false))) {
				sto = attrs.getValue(tags[3]);
			}
		}
		
		/**
		 * This stays null until some element has matched.
		 */
		public Object end(String qName) {
		    return sto;
		}
		
		private static char[] chars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1)
		chars[0] = (char) (chars[0] ^ 90);
		return chars;
		}
		
		/**
		 * Each char is XORed in place with a key chosen by its index modulo 5, and the resulting
		 * string is interned.
		 */
		private static String decode(char[] str) {
		int count = str.length;
		for (int i = 0; i < count; i++) {
		int key;
		switch (i % 5) {
		case 0: key = 69; break;
		case 1: key = 108; break;
		case 2: key = 92; break;
		case 3: key = 50; break;
		default: key = 90; break;
		}
		str[i] = (char) (str[i] ^ key);
		}
		return new String(str).intern();
		}
	}

	/**
	 * Determines sto number from sto number stored in config XML file.
	 */
	public static String getStoNumberFromXml(InputStream storeConfig)
		throws IOException {
		try {
			String sto = (String) LightXmlParser.parse(storeConfig,
				new StoFinderHandler());
			if (sto == null)
				// failed to find sto
				return null;

			// A non-numeric value makes Integer.parseInt throw NumberFormatException, which
			// propagates unwrapped, unlike XML errors.
			return STO_NUMBER_FORMAT.format(Integer.parseInt(sto));
		} catch (LightXmlParser.XMLFormatException e) {
			// XML format errors are rethrown as IOException carrying the parser exception's text,
			// so callers only deal with IOException.
			throw new IOException(decode(chars("")) + e);
		}
	}
	
	public static final String HOT_IMAGE_FILE_NAME = decode(chars(""));
	public static final String SYNLINK_EXT = decode(chars(""));
	public static final String IMAGE_FILE_NAME = decode(chars(""));

	/**
	 * Packs the plain files of the given directory into a ZIP package and
	 * returns it, or null if the given file is not a directory.
	 */
	public static File generateImagesPackage(File resourcesDir,
		String outputFileName) throws IOException {
		// A missing path or a plain file yields null rather than an exception.
		if (!resourcesDir.isDirectory())
			return null;
		
		// The archive is created inside resourcesDir itself, which is why the loop below skips a
		// file with the output name.
		File zipFile = new File(resourcesDir, decode(chars("")) + outputFileName);
		zipFile.getParentFile().mkdirs();
		
		ZipManipulator m = new ZipManipulator(zipFile,
			new NewPosLoggerAdaptor(ExportPackageHandler.class));
		try {
			m.clearEntries();
			File[] files = resourcesDir.listFiles();
			for (int i = 0; i < files.length; i++) {
				// Subdirectories are not descended into; only plain files at the top level are
				// packed.
				if (files[i].isFile()) {
					if (!files[i].getName().equals(outputFileName)) {
						// A DuplicateEntryException is swallowed, so the clashing file is left out
						// and packing continues.
						try {
							// always put these files under the root
							m.addEntry(files[i], "");
						} catch (DuplicateEntryException e) {}
					}
				}
				if (skipRest)
					break;
			}
			
			// commit runs only after every file is added, and close in the finally block runs even
			// if adding or committing throws.
			m.commit();
		} finally {
			m.close();
		}
		
		return zipFile;
	}
private static char[] chars(String str) {
char[] chars = str.toCharArray();
if (chars.length == 1)
chars[0] = (char) (chars[0] ^ 31);
return chars;
}

/**
 * Works the same way as the handler's copy, but with its own five-key cycle and its own extra key
 * for one-char input.
 */
private static String decode(char[] str) {
int count = str.length;
for (int i = 0; i < count; i++) {
int key;
switch (i % 5) {
case 0: key = 64; break;
case 1: key = 70; break;
case 2: key = 52; break;
case 3: key = 124; break;
default: key = 31; break;
}
str[i] = (char) (str[i] ^ key);
}
return new String(str).intern();
}

}
