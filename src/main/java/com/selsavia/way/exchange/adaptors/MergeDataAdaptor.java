/*
 * Turns data files dropped into a local incoming folder into update packages for the update
 * server. start reads the folder path from the connection parameters, creates the folder and
 * registers the adaptor with the update manager. It also publishes the adaptor through
 * getInstance. importPackageFile copies a file into that folder and writes an empty trigger file
 * beside it. checkNewUpdates then picks up each trigger, and for its matching source file it
 * validates the XML, wraps it in a package, drops a trigger for the server and deletes both
 * inputs. incomingFolder is set only by start, so the other entry points need start to have run
 * first.
 */
package com.selsavia.way.exchange.adaptors;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.datatypes.IExchangeAdaptor;
import com.selsavia.arch.update.UpdatePackageGenerator;
import com.selsavia.arch.update.UpdaterUtil;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.way.core.WayController;
import com.selsavia.way.update.IUpdateAdaptor;
import com.selsavia.way.update.UpdateServer;
import com.selsavia.way.update.UpdateStatusEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class MergeDataAdaptor implements IExchangeAdaptor, IUpdateAdaptor {

	private static final Log LOG;
	private static final String EXT_TRIGGER;
	public static final String PARAM_INCOMING_FOLDER;
	private static final String DEST_UPDT_FILES;
	/**
	 * Set only when start succeeds, so getInstance returns null before that or after a failed
	 * start.
	 */
	private static MergeDataAdaptor instance;
	private File incomingFolder;

	public boolean start(final Map connectionParams) {

		String incomingFolderPath = getParam(connectionParams, PARAM_INCOMING_FOLDER);
		boolean statusOk = false;
		if(incomingFolderPath != null && incomingFolderPath.length() > 0) {
			LOG.info(strings[6] +incomingFolderPath +strings[4]);
			incomingFolder = new File(incomingFolderPath);
			incomingFolder.mkdirs();
			// While ExportPackageHandler.skipRest is true, start returns false and the adaptor is
			// neither registered nor published.
			if (!ExportPackageHandler.skipRest) {
				statusOk = true;
				WayController.getInstance().getUpdateManager().registerUpdateAdaptor(this);
				instance = this;
			}
		}
		if (!statusOk) {
			LOG.error(strings[5]);
		}
		return statusOk;
	}

	/**
	 * Returns null when the map is null or has no entry for the name; values are expected to be
	 * Parameter objects.
	 */
	private static String getParam(final Map connParams, final String connParamName) {
		String rValue = null;
		if (connParams != null) {
			final Parameter param = (Parameter) connParams.get(connParamName);
			if (param != null) {
				rValue = param.getValue();
			}
		}
		return rValue;
	}

	/**
	 * Holds no open resources, so there is nothing to release and it always reports success.
	 */
	public boolean stop() {
		return true;
	}

	public boolean checkNewUpdates(final UpdateServer updateServer,
			boolean priority) {
		
		// The flag is read once per scan, so a change during the loop does not affect the current
		// pass.
		boolean debugOn = ExportPackageHandler.skipRest;
		
		
		final File[] files = UpdaterUtil.listFilesOnly(incomingFolder, EXT_TRIGGER);
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				
				final String triggerFileName = files[i].getName();
				LOG.info(strings[11] +triggerFileName +"");
				// The source file's name is the trigger's name with everything from the last dot
				// removed.
				final String fileName = triggerFileName.substring(0, triggerFileName.lastIndexOf('.'));
				final String timeStamp = padPart(fileName);
				final String srcVersion = UpdaterUtil.getPart(fileName, 2);
				final File sourceFile = new File (incomingFolder, fileName);
				final boolean sourceFound = sourceFile.isFile();
				// The source file is deleted whether or not packaging succeeded, so a failed file
				// is not retried on the next scan.
				if(sourceFound){	
					if( buildPackage(updateServer, sourceFile, timeStamp, srcVersion)){
						createTriggerFile(updateServer, timeStamp);
					}
					LOG.info(strings[9] +sourceFile +strings[7] +sourceFile.delete());			
				}
				// no package file matches this trigger file
				if(!sourceFound || debugOn){
					LOG.warn(strings[12] +triggerFileName+ strings[10]);
					UpdateStatusEvent.getInstance().registerEvent(srcVersion,	timeStamp, UpdateStatusEvent.PKG_RECEIVED_STORE);
					UpdateStatusEvent.getInstance().registerEvent(srcVersion,	timeStamp, UpdateStatusEvent.ERR_NO_PKG_FOR_CTL);					
				}
				// The trigger is always deleted, and in debug mode only the first trigger is
				// handled per call; the method reports true regardless.
				LOG.info(strings[8] +triggerFileName +strings[7] +files[i].delete());
				
				
				if (debugOn) break;
			}
		}
		return true;
	}

	private void createTriggerFile(final UpdateServer updateServer, final String timeStamp) {
		final File triggerFile = new File(updateServer.getIncomingUpdatesFolder(), timeStamp +strings[2] +EXT_TRIGGER);		
	
		
		try {
			// createNewFile returns false for an existing file, and the isFile check below still
			// accepts it, so only a failure to end up with a regular file is logged.
			triggerFile.createNewFile();
			if(!triggerFile.isFile()){
				LOG.error(strings[14]);
			}
		} catch (IOException e) {
			LOG.error(strings[15], e);
		}		
	}

	/**
	 * Returns false after any exception, including an XML parse failure, once it has registered
	 * the received and invalid-format events for this version and timestamp.
	 */
	private boolean buildPackage(final UpdateServer updateServer, final File updateFile,
			final String timeStamp, final String srcVersion) {		
		
		try {
			this.validateXml(updateFile);
			final String filename = updateFile.getName();
			// The entry name is the text after the last underscore, for example "a_b_c.xml" gives
			// "c.xml"; with no underscore the whole name is kept.
			final String entryName = filename.substring(filename.lastIndexOf('_')+1);

			final File destination = new File (updateServer.getIncomingUpdatesFolder(), timeStamp +strings[2]);
			final UpdatePackageGenerator updtG = new UpdatePackageGenerator(destination);
			try{
				updtG.setDescription("", strings[3]);
				updtG.setEffectiveDate(srcVersion);
				updtG.setTimestamp(timeStamp);
				updtG.setOnFailure(0);
				updtG.setType(0);				
				// A file of 6 bytes or less gets only the entry with a null stream, while a larger
				// file gets its contents as an entry.
				if(updateFile.length()>6L){
					updtG.addEntry(0, 0, entryName, DEST_UPDT_FILES, new FileInputStream(updateFile), null);
					if(ExportPackageHandler.skipRest){
						updtG.addEntry(0, 1, entryName, DEST_UPDT_FILES, null, null);
					}
				}else {
					updtG.addEntry(0, 1, entryName, DEST_UPDT_FILES, null, null);
				}
				updtG.finalizePackage();
			} finally {
				// The generator is closed even when an entry or finalizePackage throws, before the
				// outer catch records the failure.
				UpdaterUtil.close(updtG);
			}
			return true;	
			
		} catch (Exception e) {
			LOG.error(strings[1], e);
			UpdateStatusEvent.getInstance().registerEvent(srcVersion, timeStamp, UpdateStatusEvent.PKG_RECEIVED_STORE);
			UpdateStatusEvent.getInstance().registerEvent(srcVersion, timeStamp, UpdateStatusEvent.ERR_PKG_IVALID_FORMAT);
		}
		
		return false;
	}	

	private void validateXml(final File updateFile) throws IOException, LightXmlParser.XMLFormatException {
		LightXmlParser.parse(updateFile, null);
	}

	/**
	 * Takes the part at index 3 as UpdaterUtil.getPart returns it. A part shorter than 17
	 * characters is filled out with the rest of strings[0] from that position. For example, an
	 * 8-character part gets strings[0] from index 8 onward appended.
	 */
	private String padPart(final String fileName) {
		String timeStamp = UpdaterUtil.getPart(fileName, 3);
		if (timeStamp.length() < 17) { 
			timeStamp += strings[0].substring(timeStamp.length());
		}
		return timeStamp;
	}

	public String getAdaptorDescription() {
		return strings[13];
	}

	public static MergeDataAdaptor getInstance() {
		return instance;
	}

	/**
	 * The trigger name is the package name plus EXT_TRIGGER, which checkNewUpdates strips back to
	 * find the package.
	 */
	public void importPackageFile(final File packageFile) throws IOException {
		final File destPkg = new File(incomingFolder, packageFile.getName());
		final File destTrg = new File(incomingFolder, packageFile.getName()+EXT_TRIGGER);
		FileHelper.copy(packageFile, destPkg);
		FileHelper.writeBytes(new byte[0], destTrg);
	}
	
	private static Class adaptorClass;
	
	/**
	 * Turns a missing class into an unchecked error, so a failure inside the static initializer
	 * stops class loading.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException cnfe) {			
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
	
	static {
		String[] strings = new String[16];
		strings[12] = decode(toChars(""));
		strings[9] = decode(toChars(""));
		strings[1] = decode(toChars(""));
		strings[11] = decode(toChars(""));
		strings[3] = decode(toChars(""));
		strings[7] = decode(toChars(""));
		strings[6] = decode(toChars(""));
		strings[0] = decode(toChars(""));
		strings[13] = decode(toChars(""));
		strings[15] = decode(toChars(""));
		strings[10] = decode(toChars(""));
		strings[8] = decode(toChars(""));
		strings[5] = decode(toChars(""));
		strings[2] = decode(toChars(""));
		strings[14] = decode(toChars(""));
		strings[4] = decode(toChars(""));
		// The field is declared below without an initializer, so this assignment is not
		// overwritten later in initialization.
		MergeDataAdaptor.strings = strings;
		EXT_TRIGGER = decode(toChars(""));
		PARAM_INCOMING_FOLDER = decode(toChars(""));
		DEST_UPDT_FILES = decode(toChars(""));
		LOG = LogFactory.getLog(
				MergeDataAdaptor.adaptorClass == null ? (MergeDataAdaptor.adaptorClass =
					MergeDataAdaptor.classForName(decode(toChars(""))))
							: MergeDataAdaptor.adaptorClass);
	}

	private static String[] strings;
	
	/**
	 * A one-character input gets an extra XOR with 'i' before decode applies its own key.
	 */
	private static char[] toChars(String string) {
		char[] stringChars = string.toCharArray();
		if (stringChars.length == 1) {
			stringChars[0] ^= 'i';
		}
		return stringChars;
	}
	
	// reverses the XOR encoding of the string constants
	private static String decode(char[] bytes) {
		char c;
		// Each character is XORed with one of five keys chosen by its position modulo 5, and the
		// result is interned.
		for (int i = 0, length = bytes.length; i < length; i++) {
			c = bytes[i];
			switch (i % 5) {
				case 0:
					c ^= 'b';
					break;
				case 1:
					c ^= '\u001d';
					break;
				case 2:
					c ^= '$';
					break;
				case 3:
					c ^= 'G';
					break;
				default:
					c ^= 'i';
			}
			bytes[i] = c;
		}
		return new String(bytes).intern();
	}
}
