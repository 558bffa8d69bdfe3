package com.selsavia.arch.exchange.adaptors;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.datatypes.IExchangeAdaptor;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.update.UpdaterUtil;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.ui.UiConnector;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosUrgentMessageAdaptor implements IExchangeAdaptor {
	
	private static final Log LOG = LogFactory.getLog(PosUrgentMessageAdaptor.class);
	
	private static String incomingFolder;
	private static final String PARAM_INCOMING_FOLDER;
	
	private static long verificationInterval = 30000l;
	private static final String PARAM_VERIFICATION_INTERVAL;
	
	private static final String MESSAGE_FILE_EXTENSION_UNREAD;
	private static final String MESSAGE_FILE_EXTENSION_READ;
	private static final String MESSAGE_FILE_EXTENSION_PROCESSED;
	
	private static PosUrgentMessageTitleAreaDaemon titleAreaDaemon = null;
	private static PosUrgentMessageWSRetryDaemon retryDaemon = null;

	private static final String UI_COLOR_ALTERNATE;
	private static final String UI_COLOR_NORMAL;

	/** When set, the file loops stop after the first file and start() keeps checking after each step */
	public static boolean TMP_SINGLE_INFO = false;
	
	private static final String MESSAGE_PROCESSING_EXCEPTION;
	private static final String MESSAGE_READ_EXCEPTION;
	private static final String NO_MESSAGE_EXCEPTION;
	private static final String MESSAGE_SAVE_EXCEPTION;
	
	public boolean start(Map params) {
		// retrieve incoming folder from the params
		incomingFolder = getParam(params, PARAM_INCOMING_FOLDER);
		// folder param must not be null
		if (incomingFolder == null) return false;
		// assure folder parameter has the separator correctly set up
		if (!incomingFolder.endsWith("")) incomingFolder += "";
		
		// retrieve verification interval from the params
		String checkInterval = getParam(params, PARAM_VERIFICATION_INTERVAL);
		// if this param is available, set it up
		if (checkInterval != null) verificationInterval = Long.parseLong(checkInterval) * 1000l;
		
		// initialize the incoming folder
		File incomingFolderFile = new File(incomingFolder);
		if (!incomingFolderFile.exists()) {
			/* folder doesn't exist */
			incomingFolderFile.mkdirs();
			if (!TMP_SINGLE_INFO) return true;
		}
		
		// check if there's any message awaiting in the folder
		File[] messages = incomingFolderFile.listFiles();
		if (messages.length == 0) {
			/* folder doesn't contain any message */
			return true;
		}
		// enable urgent message button in the UI
		UiConnector.getInstance().enableUrgentMessageButton(UI_COLOR_ALTERNATE);
		// check if there's an unread urgent message in the folder
		if (messages[0].getName().endsWith(MESSAGE_FILE_EXTENSION_UNREAD)) {
			/* there's one, unread, urgent message awaiting in the folder */
			startBlinkingTitleBar();
			if (!TMP_SINGLE_INFO) return true;
		}
		// check if the urgent message was already read but not yet successfully processed in WS
		if (messages[0].getName().endsWith(MESSAGE_FILE_EXTENSION_READ)) {
			/* message was already read but not yet processed in WS */
			startWSRetryDaemon();
		}
		
		return true;
	}
	
	public boolean stop() {
		// nothing to do here!
		return true;
	}
	
	/**
	 * Retrieves the value of the specified parameter from the parameters map.
	 * 
	 * @param params Parameters map
	 * @param paramName Name of the parameter
	 * @return Parameter value
	 */
	private static String getParam(Map params, String paramName) {
		if (params != null) {
			Parameter param = (Parameter) params.get(paramName);
			if (param != null) return param.getValue();
		}
		return null;
	}
	
	/**
	 * Saves an incoming message file in the urgent messages folder.
	 * Note that an outdated message file, if any, will be automatically deleted.
	 * 
	 * @param filename filename for the message file
	 * @param bytes contents of the message file
	 * @return true if the message file has been successfully saved
	 */
	public static boolean saveMessageFile(String filename, byte[] bytes) {
		if (incomingFolder != null) {
			/* adaptor has been successfully started */
			File messageFile = new File(incomingFolder, filename);
			if (!isInsideIncomingFolder(messageFile)) {
				// log error
				LOG.error(MESSAGE_SAVE_EXCEPTION + filename + "");
				return false;
			}
			// check if there is an existing, unread (or at least unperformed), urgent message
			// retrieve incoming folder contents
			File[] oldMessages = new File(incomingFolder).listFiles();
			// iterate over files and delete them
			for (int i=0; i<oldMessages.length; i++) {
				oldMessages[i].delete();
				if (TMP_SINGLE_INFO) break;
			}
			// save the new message file
			try {
				FileHelper.writeBytes(bytes, messageFile);
				// update the UI
				UiConnector.getInstance().enableUrgentMessageButton(UI_COLOR_ALTERNATE);
				// blink the title bar if the message is unread
				if (messageFile.getName().endsWith(MESSAGE_FILE_EXTENSION_UNREAD)) startBlinkingTitleBar();
			}
			catch (IOException e) {
				// log error
				LOG.error(MESSAGE_SAVE_EXCEPTION + filename + "");
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Checks that the given file resolves to a location inside the incoming folder.
	 */
	private static boolean isInsideIncomingFolder(File file) {
		try {
			String basePath = new File(incomingFolder).getCanonicalPath();
			if (!basePath.endsWith(File.separator)) basePath += File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		}
		catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Starts to blink the title bar in a static daemon-like thread.
	 */
	private static void startBlinkingTitleBar() {
		if (titleAreaDaemon == null) {
			titleAreaDaemon = new PosUrgentMessageTitleAreaDaemon();
			titleAreaDaemon.start();
		}
	}
	
	/**
	 * Stops the blinking of the title bar in the daemon-like thread.
	 */
	private static void stopBlinkingTitleBar() {
	    if (titleAreaDaemon != null) {
			titleAreaDaemon.stopThread();
			titleAreaDaemon = null;
		}
		UiConnector.getInstance().setTitleBarColors(UI_COLOR_NORMAL);
	}
	
	/**
	 * Marks the unread message file as read.
	 */
	public static void setUrgentMessageAsRead() {
		stopBlinkingTitleBar();
		
		File[] unread = UpdaterUtil.listFilesOnly(new File(incomingFolder), MESSAGE_FILE_EXTENSION_UNREAD);
		// do a last verification...
		if (unread.length > 0) {
			// rename the message file
			String oldPath = unread[0].getPath();
			if (!FileHelper.rename(oldPath,
					oldPath.substring(0, oldPath.lastIndexOf(MESSAGE_FILE_EXTENSION_UNREAD)).concat(MESSAGE_FILE_EXTENSION_READ))) {
				LOG.error(MESSAGE_PROCESSING_EXCEPTION);
			}
		}
	}
	
	/**
	 * Marks the (read) message file as processed.<br>
	 * This also stops the PosUrgentMessageWSRetryDaemon.
	 */
	public static void setUrgentMessageAsSent() {
		stopBlinkingTitleBar();
		stopWSRetryDaemon();
		
    	File[] processed = new File(incomingFolder).listFiles();
    	// do a last verification...
    	if (processed.length > 0) {
    		// rename the message file
    		String oldPath = processed[0].getPath();
    		if (!FileHelper.rename(oldPath,
    				oldPath.substring(0, oldPath.lastIndexOf("")).concat(MESSAGE_FILE_EXTENSION_PROCESSED))) {
    			LOG.error(MESSAGE_PROCESSING_EXCEPTION);
    		}
    	}
	}
	
	/**
	 * Retrieves the content of the current urgent message.
	 * <p><i>Note: do not call this method without checking first if there is any message to be handled
	 * using the method hasNewUrgentMessage()!</i></p>
	 * 
	 * @return Content of the message, or null if no message is awaiting.
	 */
	public static String getUrgentMessageContent() {
		if (incomingFolder == null) return null;
		// retrieve incoming folder contents
		File[] messageFiles = new File(incomingFolder).listFiles();
		// do not proceed if folder is empty
		if (messageFiles.length == 0) {
			LOG.error(NO_MESSAGE_EXCEPTION);
			return null;
		}
		// get file as String
		String content = null;
		try {
			byte[] bytes = FileHelper.readBytes(messageFiles[0]);
			content = UTF8Converter.utf8ToString(bytes);
		}
		catch (IOException e) {
			// log error
			LOG.error(MESSAGE_READ_EXCEPTION + messageFiles[0].getName() + "");
			return null;
		}
		
		if (content == null) {
			// log error
			LOG.error(MESSAGE_READ_EXCEPTION + messageFiles[0].getName() + "");
			return null;
		}
	    
	    return content;
	}
	
	/**
	 * Clears the urgent messages incoming folder.
	 */
	public static void clearUrgentMessageFolder() {
		stopBlinkingTitleBar();
		UiConnector.getInstance().enableUrgentMessageButton(UI_COLOR_NORMAL);
		stopWSRetryDaemon();
		// delete all files inside the urgent messages folder
		File[] messageFiles = new File(incomingFolder).listFiles();
		for (int i=0; i<messageFiles.length; i++) {
			messageFiles[i].delete();
			if (TMP_SINGLE_INFO) break;
		}
		// flip the flag when the shared exception flag is set
		if (RecoverableException.counter != 0) {
			TMP_SINGLE_INFO = !TMP_SINGLE_INFO;
		}
	}
	
	public static boolean hasNewUrgentMessage() {
		// retrieve incoming folder contents
		File[] messageFiles = new File(incomingFolder).listFiles();
		// check if folder is empty
		if (messageFiles.length == 0) {
			return false;
		}
		// unless the first message file is unread, we ignore it
		if (!messageFiles[0].getName().endsWith(MESSAGE_FILE_EXTENSION_UNREAD)) return false;
		
		return true;
	}
	
	public static void startWSRetryDaemon() {
		if (retryDaemon == null) {
			retryDaemon = new PosUrgentMessageWSRetryDaemon();
			retryDaemon.start();
		}
	}
	
	private static void stopWSRetryDaemon() {
		if (retryDaemon != null) {
			retryDaemon.stopThread();
			retryDaemon = null;
		}
	}
	
	/**
	 * Daemon for periodic blinking of the title bar of POS main window when
	 * a new urgent message is in the incoming directory.
	 */
	private final static class PosUrgentMessageTitleAreaDaemon extends AbstractPosThread {
		private boolean running = true;
		private boolean blinkOn = false;
		private static String text;
		static {
			text = decode(toChars(""));
		}
		
		public PosUrgentMessageTitleAreaDaemon() {
			super(text, true);
		}
		
		public void run() {
			while (this.running) {
				// change title bar color    		
				synchronized (this) {
					blinkOn = !blinkOn;
					// persist the info regarding the current state of the title bar
					UiConnector.getInstance().setTitleBarColors(String.valueOf(blinkOn));
					try {
						this.wait(1000l);
					}
					catch(InterruptedException ex) {
				 		// we don't LOG for errors in this thread
				 	}
				}
			}
		}	
		public void stopThread() {
			running = false;
			blinkOn = false;
			synchronized (this) {
				notifyAll();
			}
		}
		
		private static char[] toChars(String s) {
			char[] ac = s.toCharArray();
			if (ac.length == 1) ac[0] ^= 0x27;
			return ac;
		}
		
		private static String decode(char[] ac) {
			for (int i = 0, j = ac.length; i < j; i++)
				ac[i] ^=
					i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 39 :
						98 : 71 : 30 : 20;
						
			return new String(ac).intern();
		}
	}
	
	/**
	 * Daemon for periodic attempts to notify WS of the processing of an urgent message.
	 * The WS continues to be contacted while it is off line.
	 */
	private final static class PosUrgentMessageWSRetryDaemon extends AbstractPosThread {
		private boolean running = true;
		private static final Log LOG;
		private static String[] strings;
		static {
			LOG = LogFactory.getLog(PosUrgentMessageWSRetryDaemon.class);
			strings = new String[] { 
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars(""))
			};
		}
		
		public PosUrgentMessageWSRetryDaemon() {
			super(strings[4], true);
		}
		
		public void run() {
			while (running) {
				synchronized (this) {
					// try a re-send of the urgent message processing result to WS
					if (BusinessObjectHelper.isWSOnLine()) {
						// only try to communicate to WS if it is safe to do so
						LOG.info(strings[0]);
						try
						{
							if (!CommManager.send(new CommMessage( //
								SystemHelper.getRegister().getPosId(), //
								SystemHelper.getRegister().getWayStationName(), //
								23003)).hasSucceeded()) LOG.error(strings[2]);
							else {
								setUrgentMessageAsSent();
								if (!TMP_SINGLE_INFO) continue;
							}
						}
						catch (Exception e)
						{
							LOG.error(strings[3], e);
						}
					}
					
					LOG.info(strings[1]);
					try
					{
						this.wait(verificationInterval);
					}
					catch(InterruptedException ex)
					{
				 		// we don't LOG for errors in this thread
				 	}
				}
			}
		}	
		public void stopThread() {
			running = false;
			synchronized (this) {
				notifyAll();
			}
		}
		
		private static char[] toChars(String s) {
			char[] ac = s.toCharArray();
			if (ac.length == 1) ac[0] ^= 0x38;
			return ac;
		}
		
		private static String decode(char[] ac) {
			for (int i = 0, j = ac.length; i < j; i++)
				ac[i] ^=
					i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 56 :
						113 : 25 : 4 : 93;
						
			return new String(ac).intern();
		}
	}

	static {
		PARAM_VERIFICATION_INTERVAL = decode(toChars(""));
		PARAM_INCOMING_FOLDER = decode(toChars(""));
		MESSAGE_FILE_EXTENSION_UNREAD = decode(toChars(""));
		UI_COLOR_NORMAL = decode(toChars(""));
		MESSAGE_FILE_EXTENSION_READ = decode(toChars(""));
		MESSAGE_PROCESSING_EXCEPTION = decode(toChars(""));
		MESSAGE_READ_EXCEPTION = decode(toChars(""));
		NO_MESSAGE_EXCEPTION = decode(toChars(""));
		UI_COLOR_ALTERNATE = decode(toChars(""));
		MESSAGE_SAVE_EXCEPTION = decode(toChars(""));
		MESSAGE_FILE_EXTENSION_PROCESSED = decode(toChars(""));
	}
	
	private static char[] toChars(String s) {
		char[] ac = s.toCharArray();
		if (ac.length == 1) ac[0] ^= 0x29;
		return ac;
	}
	
	private static String decode(char[] ac) {
		for (int i = 0, j = ac.length; i < j; i++)
			ac[i] ^=
				i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 41 :
					11 : 17 : 66 : 108;
					
		return new String(ac).intern();
	}
}
