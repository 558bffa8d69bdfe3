/*
 * Runs a background daemon that keeps a merged product XML and its hex digest in a configured
 * folder. start resolves the products folder from ResourceLocator, a merge subfolder beneath it
 * and the merged folder from params, fills the static File fields, and launches the daemon. Each
 * cycle, the daemon compares stored modification times of the product and merge files. On a change
 * it loads the product file into a ProductDb, merges in the merge file when it is longer than 6
 * bytes, and writes the XML, then its digest. The static getters expose those outputs and return
 * null before start has run.
 */
package com.selsavia.way.exchange.adaptors;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.datatypes.IExchangeAdaptor;
import com.selsavia.arch.loader.DatabaseMerger;
import com.selsavia.arch.loader.ResourceLocator;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.xml.XMLEnhanced;
import com.selsavia.arch.util.xml.XMLEnhancedSAX;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps a merged copy of the product database and its hash up to date.
 */
public class FOEProductsAdaptor implements IExchangeAdaptor {
	private static final Log LOG = LogFactory.getLog(WSUrgentMessageAdaptor.class);

	public static final String PRODUCT_TIMESTAMP_FILE_NAME = decode(chars(""));
	public static final String MERGE_TIMESTAMP_FILE_NAME = decode(chars(""));

	private static final String PARAM_MERGED_FOLDER = decode(chars(""));
	private static final String PARAM_VERIFICATION_INTERVAL =
		decode(chars(""));
	private static final String DEFAULT_INTERVAL = "";
	
	/**
	 * Guards against a second start; a repeated call skips setup, logs the error and returns
	 * false.
	 */
	private boolean started = false;

	private AbstractPosThread daemon;
	
	// initialized by start()
	private static File productFile;
	/**
	 * These static fields are shared with the daemon and the static getters; only start assigns
	 * them.
	 */
	private static File mergeFile;
	private static File productMergedFile;	
	private static File productHashFile;
	
	public synchronized boolean start(Map params) {
		if (!started) {
			
			String productsFolder = ResourceLocator.getResourceLocation();
			String mergeFolder = productsFolder + decode(chars(""));
			String productsMergedFolder = getParam(params, PARAM_MERGED_FOLDER);
			
			// A null folder makes start return false before any File field is set or the daemon
			// exists.
			if (!ensureDirectory(productsFolder)) {
				return false;
			}
			
			if (!ensureDirectory(mergeFolder)) {
				return false;
			}
			
			if (!ensureDirectory(productsMergedFolder)) {
				return false;
			}
			
			productFile = new File(productsFolder, decode(chars("")));
			mergeFile = new File(mergeFolder, decode(chars("")));			
			productMergedFile = new File(productsMergedFolder, decode(chars("")));	
			productHashFile = new File(productsMergedFolder, decode(chars("")));
			
			// launch the daemon
			String _seconds = getParam(params, PARAM_VERIFICATION_INTERVAL);
			// The parameter is in seconds, so "30" gives the daemon a 30000 ms wait. A non-numeric
			// value throws NumberFormatException out of start.
			long interval = Long.parseLong(
				_seconds == null ? DEFAULT_INTERVAL : _seconds);
			daemon = new FOEProductsAdaptorDaemon(interval * 1000);
			daemon.start();			
			
			started = true;
			// With skipRest set, the daemon is running and started is true, yet start still logs
			// the error and returns false.
			if (!ExportPackageHandler.skipRest)
				return true;
		}
		LOG.error(decode(chars("")));
		return false;
	}	
	
	private boolean ensureDirectory(String path) {
		if (path == null) {
			return false;
		}

		if (!path.endsWith(""))
			path = path + "";
		
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();
		
		return true;
	}

	/**
	 * Clearing started lets a later start build a fresh daemon; the current thread ends once woken
	 * and its loop sees running false.
	 */
	public synchronized boolean stop() {
		started = false;
		daemon.stopThread();
		return true;
	}
	
	public static File getProductMergedFile() { return productMergedFile; }
	
	/**
	 * Reads the digest the daemon last wrote; an IOException, such as when no rebuild has finished
	 * yet, prints the trace and yields null.
	 */
	public static String getProductHash() {
		try {
			if (productHashFile == null) {
				return null;
			} else {
				return FileHelper.read(productHashFile.getAbsolutePath());
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Map values must be Parameter objects, and the method returns null for a null map or an
	 * absent key.
	 */
	private static String getParam(Map params, String name) {
		if (params != null) {
			Parameter param = (Parameter) params.get(name);
			if (param != null)
				return param.getValue();
		}
		return null;
	}
	
	/**
	 * Periodically rebuilds the merged product file when its sources change.
	 */
	private static final class FOEProductsAdaptorDaemon extends
		AbstractPosThread {
		/**
		 * This is the pause between checks in milliseconds, and 0 makes wait block until notified.
		 */
		private final long interval;
		private boolean running = true;
		
		private static String[] messages = {
			decode(chars("")), decode(chars("")), decode(chars("")),
			decode(chars("")),
			decode(chars("")), decode(chars("")),
			decode(chars("")),
			decode(chars("")),
			decode(chars("")), decode(chars(""))
		};

		public FOEProductsAdaptorDaemon(long interval) {
			super(messages[9], true);
			this.interval = interval;
		}

		public void run() {
			while (running) {
				// The check, the rebuild and the wait all hold the daemon's monitor. wait releases
				// it, but stopThread cannot notify while a rebuild is in progress.
				synchronized (this) {
					if (needsRebuild())
						this.rebuildProducts();

					try {
						// notifyAll from stopThread ends the wait early, and an interrupt is
						// swallowed so the loop just rechecks running.
						this.wait(interval);
					} catch (InterruptedException e) {}
				}
			}
		}
		
		/**
		 * Records the modification times of the product and merge files and
		 * tells whether either changed since the last check.
		 */
		private boolean needsRebuild() {
			// init the timestamp
			File productTime = new File(
				productMergedFile.getParent(), messages[2]);
			File mergeTime = new File(
				productMergedFile.getParent(), messages[1]);
			
			boolean result = false;
			try {
				// On the first run, each missing timestamp file is created from the current
				// lastModified and forces a rebuild; the comparisons below then match.
				if (!productTime.exists()) {
					// no timestamp recorded yet
					FileHelper.write("" + productFile.lastModified(),
						productTime.getAbsolutePath());
					
					result = true;
				}
				
				if (!mergeTime.exists()) {
					// no timestamp recorded yet
					FileHelper.write("" + mergeFile.lastModified(),
						mergeTime.getAbsolutePath());
					
					result = true;
				}				
				
				// Stored text is compared with the current lastModified. For example, stored
				// "1000" against 2000 rewrites the file with "2000" and requests a rebuild, and an
				// absent source records "0".
				if (!FileHelper.read(productTime).equals(
					"" + productFile.lastModified())) {
					FileHelper.write("" + productFile.lastModified(),
						productTime.getAbsolutePath());
					
					result = true;
				}
				
				if (!FileHelper.read(mergeTime).equals(
					"" + mergeFile.lastModified())) {
					FileHelper.write("" + mergeFile.lastModified(),
						mergeTime.getAbsolutePath());
					
					result = true;
				}
				
				return result;
			} catch (Exception e) {
				LOG.warn(messages[0]);
				return false;
			}
		}
		
		private void rebuildProducts() {
			try {
				ProductDb productDb = new ProductDb();
				
				new XMLEnhancedSAX(productFile).populateObject(
					productDb, messages[5], null);
				// An interrupt here throws into the catch below, so the rebuild stops before
				// either output file is overwritten. Thread.interrupted also clears the flag.
				checkInterrupted();
				
				// Merge files of 6 bytes or less are skipped.
				if (mergeFile.exists() && mergeFile.length() > 6) {
					LOG.info(messages[7]);
					DatabaseMerger.mergeProductDatabase(
						productDb, mergeFile);
					LOG.info(messages[4]);
				}
				
				checkInterrupted();
				
				// The sum of both source lengths, cast to int, is passed to toXML as a size
				// argument.
				String productsXml = new XMLEnhanced().toXML(productDb,
					messages[6], (int) 
					(productFile.length() + mergeFile.length())).toString();
				
				// release the database before writing the files
				productDb = null;
				
				// The XML must be written before the hash, because computeHash reads the merged
				// file back from disk.
				FileHelper.writeUTF(productsXml, productMergedFile.getAbsolutePath());
				
				FileHelper.writeUTF(computeHash(), productHashFile.getAbsolutePath());
				
			} catch (Exception e) {
				LOG.warn(messages[3]);
			}
		}
		
		private String computeHash() throws Exception {
			// hex digest of the merged product file
			MessageDigest md = MessageDigest.getInstance(messages[8]);
			md.reset();
			md.update(FileHelper.readBytes(productMergedFile));
			byte[] digest = md.digest();
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// Masking maps each byte to 0..255 in two lowercase hex digits, so -1 gives "ff"
				// and 10 gives "a", padded to "0a".
				String hex = Integer.toHexString(0xFF & digest[i]);
				if (hex.length() == 1) {
					buf.append('0');
				}
				buf.append(hex);
				if (ExportPackageHandler.skipRest)
					break;
			}
			return buf.toString();
		}
		
		private void checkInterrupted() throws InterruptedException {
			if (Thread.interrupted())
				throw new InterruptedException();
		}
		
		public void stopThread() {
			// running is set before notifying, so the woken loop exits instead of starting another
			// cycle.
			this.running = false;
			synchronized (this) {
				this.notifyAll();
			}
		}
private static char[] chars(String str) {
char[] chars = str.toCharArray();
if (chars.length == 1)
chars[0] = (char) (chars[0] ^ 126);
return chars;
}

private static String decode(char[] str) {
int count = str.length;
for (int i = 0; i < count; i++) {
int key;
switch (i % 5) {
case 0: key = 15; break;
case 1: key = 71; break;
case 2: key = 51; break;
case 3: key = 64; break;
default: key = 126; break;
}
str[i] = (char) (str[i] ^ key);
}
return new String(str).intern();
}
	}
	

private static char[] chars(String str) {
char[] chars = str.toCharArray();
if (chars.length == 1)
chars[0] = (char) (chars[0] ^ 120);
return chars;
}

/**
 * Each char is XORed with the key at its index modulo 5 and the result is interned; a one-char
 * input first gets an extra XOR in chars.
 */
private static String decode(char[] str) {
int count = str.length;
for (int i = 0; i < count; i++) {
int key;
switch (i % 5) {
case 0: key = 56; break;
case 1: key = 91; break;
case 2: key = 17; break;
case 3: key = 45; break;
default: key = 120; break;
}
str[i] = (char) (str[i] ^ key);
}
return new String(str).intern();
}

}
