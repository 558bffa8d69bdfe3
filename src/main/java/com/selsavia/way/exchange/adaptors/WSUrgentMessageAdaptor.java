/*
 * Watches an incoming folder for urgent message files, keeps one current message and pushes its
 * bytes to every controlled POS. It also tracks nodes that still need the message, nodes that need
 * a reset after it was read, and nodes that need a delete after everything was cleared. start
 * reads the folder and polling interval, launches the background daemon and subscribes to register
 * insert and remove events; on each tick the daemon works through the three pending lists and then
 * the folder. The static fields messageFile, incomingFolder and the three lists are shared by the
 * static entry points, the listener callbacks and the daemon, so start must run before
 * confirmUrgentMessageRead or clearAllUrgentMessageFolders, which build a File from
 * incomingFolder.
 */
package com.selsavia.way.exchange.adaptors;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.datatypes.IExchangeAdaptor;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.update.UpdaterUtil;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.way.core.IRegisterInsertListener;
import com.selsavia.way.core.NodeInformation;
import com.selsavia.way.core.WayController;
import com.selsavia.way.update.UpdateStatusEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WSUrgentMessageAdaptor implements IExchangeAdaptor, IRegisterInsertListener {

	/** A standard Jakarta Commons Log object. */
	private static final Log LOG = LogFactory.getLog(WSUrgentMessageAdaptor.class);
	
	private static final String EXT_TRIGGER = decode(toCharArray(""));
	public static final String EXT_MSG_FILE = decode(toCharArray(""));
	public static final String EXT_READ_MSG_FILE = decode(toCharArray(""));
	private static final String PARAM_INCOMING_FOLDER = decode(toCharArray(""));
	private static final String PARAM_VERIFICATION_INTERVAL = decode(toCharArray(""));
	private static final String DEFAULT_INTERVAL = decode(toCharArray(""));
	public static final String EXT_SENT_MSG_FILE = decode(toCharArray(""));

	private boolean started = false;
	private AbstractPosThread daemon;
	
	/**
	 * Pending POS lists: nodesToReceive holds nodes still owed the current message, nodesToConfirm
	 * holds nodes whose reset send failed, and nodesToDelete holds nodes whose delete send failed;
	 * the daemon retries each list on every pass and drops an entry once its send succeeds.
	 */
	private static ArrayList nodesToReceive = new ArrayList();
	private static ArrayList nodesToConfirm = new ArrayList();
	private static ArrayList nodesToDelete = new ArrayList();
	/**
	 * The message currently being distributed; null means there is none, which stops delivery
	 * retries and makes registerInserted ignore new nodes.
	 */
	private static File messageFile;
	private static String incomingFolder;

	/**
	 * When already started it only logs and returns false; it also returns false without starting
	 * when no incoming folder is configured. The interval parameter is in seconds and is scaled to
	 * milliseconds for the daemon's wait, so a value of 30 gives a 30000 ms pause between passes.
	 */
	public synchronized boolean start(Map parameters) {
		if (!started) {
			incomingFolder = getParam(parameters, PARAM_INCOMING_FOLDER);
			if (incomingFolder == null)
				return false;
			if (!incomingFolder.endsWith(""))
				incomingFolder += "";
			File incomingFolderFile = new File(incomingFolder);
			// The folder is created along with any missing parents, so the daemon's listing has a
			// directory to read.
			if (!incomingFolderFile.exists())
				incomingFolderFile.mkdirs();
			String intervalStr = getParam(parameters, PARAM_VERIFICATION_INTERVAL);
			long interval = (intervalStr == null) ? Long.parseLong(DEFAULT_INTERVAL) : Long.parseLong(intervalStr);
			daemon = new WSUrgentMessageAdaptorDaemon(incomingFolder, interval * 1000);
			daemon.start();

			started = true;
			// Registering as a listener lets newly inserted nodes be queued for the current
			// message.
			WayController.getInstance().addRegisterInsertListener(this);
			return true;
		}
		LOG.error(strings[1]);
		return false;
	}

	/**
	 * Clears the flag and asks the daemon to leave its loop; the result is always true.
	 */
	public synchronized boolean stop() {
		started = false;
		daemon.stopThread();
		return true;
	}

	/**
	 * Marks the current urgent message as read by reader. If no message is current, the first file
	 * in the folder with the message extension is adopted; if there is none, it logs and returns.
	 * The file is renamed to the sent extension by replacing everything from the last occurrence
	 * of the message extension onward; if the rename fails, the old name is kept and used below.
	 */
	public static void confirmUrgentMessageRead(String reader) {
LOG.info(strings[5]);
		if (messageFile == null) {
			File folder = new File(incomingFolder);
			File[] messages = UpdaterUtil.listFilesOnly(folder, EXT_MSG_FILE);
			
			if (messages.length == 0) {
				LOG.error(strings[4]);
				return;
			}
			messageFile = messages[0];
		}
		String filePath = messageFile.getPath();
		String newFilePath = filePath.substring(0, filePath.lastIndexOf(EXT_MSG_FILE)) + EXT_SENT_MSG_FILE;
		if (FileHelper.rename(filePath, newFilePath)) {
			messageFile = new File(newFilePath);
		} else
			LOG.error(strings[6]);
		
		// Version and timestamp come from the second and third parts of the file name, so the
		// confirmed event refers to the same message that was renamed.
		String fileName = messageFile.getName();
		String version = UpdaterUtil.getPart(fileName, 2);
		String timestamp = validateTimestamp(UpdaterUtil.getPart(fileName, 3));
		UpdateStatusEvent.getInstance().registerEvent(version, timestamp, 
						UpdateStatusEvent.URGENT_MESSAGE_CONFIRMED);
		
		// send a reset to every other POS; failed ones are retried by the daemon
		Iterator controlled = WayController.getInstance().getAllControlledPOS();
		while (controlled.hasNext()) {
			NodeInformation pos = (NodeInformation)controlled.next();
			if (pos.getNodeName().equals(reader))
				continue;
			if (sendResetCommandToPos(pos))
				continue;
			// The contains check keeps a node from being queued twice when this is called again
			// before the daemon succeeds.
			if (!nodesToConfirm.contains(pos))
				nodesToConfirm.add(pos);
		}
	}
	
	
	/**
	 * Sends command 23003 from the current way to pos and waits for the reply; a failed reply or
	 * any exception is logged and yields false, so callers can queue the node for retry.
	 */
	private static boolean sendResetCommandToPos(NodeInformation pos) {
		try {
			CommMessage outMessage = new CommMessage(WayController.
					getCurrentWayName(), pos.getNodeName(), 23003);
			CommMessage inMessage = CommManager.send(outMessage);
			if (inMessage.hasSucceeded())
				return true;
			LOG.error(new StringBuffer().append(strings[3]).append(pos.getNodeName()).append("").toString());
		} catch (Exception e) {
			LOG.error(new StringBuffer().append(strings[3]).append(pos.getNodeName()).append("").toString());
		}
		return false;
	}

	/**
	 * Same flow as the reset sender but with command 23004, and failures are logged as warnings
	 * instead of errors.
	 */
	private static boolean sendDeleteCommandToPos(NodeInformation pos) {
		try {
			CommMessage outMessage = new CommMessage(WayController.
					getCurrentWayName(), pos.getNodeName(), 23004);
			CommMessage inMessage = CommManager.send(outMessage);
			if (inMessage.hasSucceeded())
				return true;
			LOG.warn(new StringBuffer().append(strings[2]).append(pos.getNodeName()).append("").toString());
		} catch (Exception e) {
			LOG.warn(new StringBuffer().append(strings[2]).append(pos.getNodeName()).append("").toString());
		}
		return false;
	}
	
	/**
	 * The pending lists are emptied first so the daemon stops retrying old work. Every entry in
	 * the incoming folder is then deleted, and each controlled POS gets a delete command, with
	 * failures queued for the daemon.
	 */
	public static void clearAllUrgentMessageFolders() {
		nodesToReceive.clear();
		nodesToConfirm.clear();
		nodesToDelete.clear();
		File folder = new File(incomingFolder);
		
		File[] allFiles = folder.listFiles();
		for (int i = 0; i < allFiles.length; i++) {
			allFiles[i].delete();
		}
		Iterator controlled = WayController.getInstance().getAllControlledPOS();
		while (controlled.hasNext()) {
			NodeInformation pos = (NodeInformation)controlled.next();
			if (!sendDeleteCommandToPos(pos))
				nodesToDelete.add(pos);
		}
		// Clearing the current message last means later passes and register inserts see no message
		// to deliver.
		messageFile = null;
	}
	
	/**
	 * A timestamp that is not exactly 15 characters long is extended with the tail of strings[0]
	 * starting at its own length; for a 12-character value that is strings[0] from index 12 on.
	 */
	private static String validateTimestamp(String timestamp) {
		if (timestamp.length() != 15)
			timestamp += strings[0].substring(timestamp.length());
		return timestamp;
	}

	/**
	 * Returns the string value of the Parameter stored under name, or null when the map or the
	 * entry is absent.
	 */
	private static String getParam(Map parameters, String name) {
		if (parameters != null) {
			Parameter param = (Parameter) parameters.get(name);
			if (param != null)
				return param.getValue();
		}
		return null;
	}

	/**
	 * Background thread that runs the retry and folder-scan pass while holding its own monitor,
	 * then waits on that monitor for the interval.
	 */
	private static final class WSUrgentMessageAdaptorDaemon extends AbstractPosThread {

		private final long interval;
		private final String incomingFolder;
		private boolean running = true;
		
		/**
		 * Log and name fragments for the daemon: s[15] names the thread, s[5] is the suffix
		 * matched when listing the folder, and s[7] replaces it to form each companion file name.
		 */
		private static String[] s = {
			decode(toCharArray("")),
			decode(toCharArray("")),
			decode(toCharArray("")),
			decode(toCharArray("")),
			decode(toCharArray("")),
			decode(toCharArray("")),
			decode(toCharArray("")),
			decode(toCharArray("")),
			decode(toCharArray("")),
			decode(toCharArray("")),
			decode(toCharArray("")),
			decode(toCharArray("")),
			decode(toCharArray("")),
			decode(toCharArray("")),
			decode(toCharArray("")),
			decode(toCharArray("")),
		};

		public WSUrgentMessageAdaptorDaemon(String incomingFolder, long interval) {
			super(s[15], true);
			this.incomingFolder = incomingFolder;
			this.interval = interval;
		}
		
		/**
		 * Each pass retries delivery, resets and deletes in that order, then scans the folder.
		 * wait releases the monitor and returns early when stopThread notifies, and an interrupt
		 * just starts the next pass while running holds.
		 */
		public void run() {
			
			while (running) 
				synchronized (this) {
					if (messageFile != null && !nodesToReceive.isEmpty()) 
						deliverMessage(messageFile);
					if (!nodesToConfirm.isEmpty()) {
						Iterator toConfirm = nodesToConfirm.iterator();
						while (toConfirm.hasNext()) {
							NodeInformation pos = (NodeInformation)toConfirm.next();
							// Removing through the iterator drops only nodes whose send succeeded,
							// leaving the rest for the next pass.
							if (sendResetCommandToPos(pos))
								toConfirm.remove();
						}
					}
					if (!nodesToDelete.isEmpty()) {
						Iterator toDelete = nodesToDelete.iterator();
						while (toDelete.hasNext()) {
							NodeInformation pos = (NodeInformation)toDelete.next();
							if (sendDeleteCommandToPos(pos))
								toDelete.remove();
						}
					}
					processIncomingFiles();
					try {
						wait(interval);
					} catch (InterruptedException e) {}
				}
		}

		/**
		 * Each listed file is deleted, and its companion file is validated and announced with a
		 * received event. Only the companion of the first file after sorting is kept; the other
		 * companions are deleted.
		 */
		private void processIncomingFiles() {
			File folder = new File(incomingFolder);
			File[] messages = UpdaterUtil.listFilesOnly(folder, s[5]);
			if (messages.length > 0) {
				File oldestTriggerFile = null;
				sortFilesByTimestamp(messages);
				for (int i = 0; i < messages.length; i++) {
					String message = messages[i].getName();
					LOG.info(new StringBuffer().append(s[8]).append(message).append("").toString());
					
					String triggerFileName = message.substring(0, message.lastIndexOf(s[5])) + s[7];
					File triggerFile = new File(incomingFolder, triggerFileName);
					LOG.info(new StringBuffer().append(s[3]).append(message).append(s[2]).append(messages[i].delete()).toString());
					if (triggerFile.isFile()) {
						// validate file name
						String version = UpdaterUtil.getPart(triggerFileName, 2);
						// A version part that is not exactly 8 characters long makes the companion
						// invalid, so it is removed and no event is raised.
						if (version.length() != 8) {
							LOG.warn(new StringBuffer().append(s[1]).append(version).append(s[0]).append(triggerFileName).append(s[4]).toString());
							triggerFile.delete();
							continue;
						}
						String timestamp = validateTimestamp(UpdaterUtil.getPart(triggerFileName, 3));
						UpdateStatusEvent.getInstance().registerEvent(version, timestamp, UpdateStatusEvent.URGENT_MESSAGE_RECEIVED);
						
						// After sorting, index 0 holds the largest timestamp part, so that file is
						// the candidate kept.
						if (i == 0)
							oldestTriggerFile = triggerFile;
						else
							triggerFile.delete();
					} else 
						LOG.warn(new StringBuffer().append(s[6]).append(triggerFileName).append("").toString());
				}
				// keep only one message file in the folder
				if (oldestTriggerFile != null) {
					// The kept file is compared by timestamp part against every other file left in
					// the folder. Files with a smaller part are removed; a file with an equal or
					// larger part removes the kept file and records its index, and the last such
					// index is used.
					int newestIndex = -1;
					File[] allFiles = (new File(incomingFolder)).listFiles();
					String oldest = UpdaterUtil.getPart(oldestTriggerFile.getName(), 3);
					for (int j = 0; j < allFiles.length; j++) {
						String current = UpdaterUtil.getPart(allFiles[j].getName(), 3);
						if (!oldestTriggerFile.getName().equals(allFiles[j].getName())) {
							if (oldest.compareTo(current) > 0) {
								// the other file is older -- discard it
								allFiles[j].delete();
							} else {
								// the other file is not older -- discard ours and keep it
								oldestTriggerFile.delete();
								newestIndex = j;
							}
						}
					}
					// When another file won, it becomes the current message without being sent
					// now, and pending receivers are left as they are.
					if (newestIndex > -1) {
						messageFile = allFiles[newestIndex];
						return;
					}
					// Otherwise the kept file becomes current; clearing nodesToReceive first makes
					// deliverMessage target every controlled POS.
					if (oldestTriggerFile.isFile()) {
						messageFile = oldestTriggerFile;
						nodesToReceive.clear();
						deliverMessage(messageFile);
					}
				}
			}
		}
		
		/**
		 * Sorts in descending order of the third name part, compared as strings, so parts 002 and
		 * 001 put the 002 file first.
		 */
		private static void sortFilesByTimestamp(File[] messages) {
			Arrays.sort(messages, new Comparator() {
				public int compare(Object o1, Object o2) {
					File file1 = (File)o1;
					File file2 = (File)o2;
					String fileTimestamp2 = UpdaterUtil.getPart(file2.getName(), 3);
					String fileTimestamp1 = UpdaterUtil.getPart(file1.getName(), 3);
					return fileTimestamp2.compareTo(fileTimestamp1);
				}
			});
		}

		/**
		 * Reads the whole file and sends it with command 19026, using the file name as argument.
		 * It targets every controlled POS when no node is pending, and only the pending nodes
		 * otherwise; a read failure logs and sends nothing.
		 */
		private void deliverMessage(File messageFile) {
			String messageFileName = messageFile.getName();
			byte[] content;
			try {
				content = FileHelper.readBytes(messageFile);
			} catch (IOException e) {
				LOG.error(s[12]);
				return;
			}
			Iterator controlled;
			if (nodesToReceive.isEmpty())
				controlled = WayController.getInstance().getAllControlledPOS();
			else
				controlled = ((ArrayList)nodesToReceive.clone()).iterator();
			while (controlled.hasNext()) {
				NodeInformation pod = (NodeInformation)controlled.next();
				try {
					LOG.info(new StringBuffer().append(s[13]).append(messageFileName).append(s[10]).append(pod.getNodeName()).append("").toString());
					CommMessage msg = 
						CommManager.createMessage(WayController.getCurrentWayName(), pod.getNodeName(), 19026, new String[] {messageFileName}, content);
					CommMessage resp = CommManager.send(msg);
					// delivered, so it is no longer pending
					if (resp.hasSucceeded() && nodesToReceive.contains(pod)) {
						nodesToReceive.remove(pod);
						continue;
					}
					// Failed replies and messaging errors add the node to nodesToReceive once, so
					// the daemon retries it while a message is current.
					if (!resp.hasSucceeded()) {
						LOG.error(UTF8Converter.utf8ToString(resp.getPayload()));
						LOG.error(new StringBuffer().append(s[14]).append(pod.getNodeName()).append(s[11]).append(UTF8Converter.utf8ToString(resp.getPayload())).toString());
						if (!nodesToReceive.contains(pod))
							nodesToReceive.add(pod);
					}
				} catch (MessagingException e) {
					LOG.error(new StringBuffer().append(s[14]).append(pod.getNodeName()).append(s[9]).toString(), e);
					if (!nodesToReceive.contains(pod))
						nodesToReceive.add(pod);
				}
			}
		}

		/**
		 * Setting running before notifying means the woken loop sees the flag and exits instead of
		 * starting another pass.
		 */
		public void stopThread() {
			running = false;
			synchronized (this) {
				notifyAll();
			}
		}

		/**
		 * Turns stored char arrays into strings: a single-character array first gets one extra
		 * XOR, then every char is XORed with a five-entry key cycled by index, and the result is
		 * interned.
		 */
		private static char[] toCharArray(String s) {char[] c = s.toCharArray(); if (c.length == 1) { c[0] ^= (char)43; } return c;}
		private static String decode(char[] chars) {
			for (int i = 0, length = chars.length; i < length; i++) {
				chars[i] ^= ((char)new int[]{110, 7, 105, 5, 43}[i % 5]);
			}
			return new String(chars).intern();
		}
	}
	
	/**
	 * Queues a newly registered node for the current message so the daemon's next pass delivers
	 * it; with no current message nothing is queued.
	 */
	public void registerInserted(String podName, String wayName) {
		if (messageFile != null) {
			NodeInformation pod = WayController.getInstance().findNodeInformation(podName);
			nodesToReceive.add(pod);
		}
	}

	/**
	 * Drops the first pending receiver with the given name; the confirm and delete lists are not
	 * touched.
	 */
	public void registerRemoved(String podName, String wayName) {
		Iterator pending = nodesToReceive.iterator();
		while (pending.hasNext()) {
			if (((NodeInformation)pending.next()).getNodeName().equals(podName)) {
				pending.remove();
				break;
			}
		}
	}
	
	/**
	 * Same scheme as the daemon's helpers, with a different key and extra XOR value.
	 */
	private static char[] toCharArray(String s) {char[] c = s.toCharArray(); if (c.length == 1) { c[0] ^= (char)13; } return c;}
	private static String decode(char[] chars) {
		for (int i = 0, length = chars.length; i < length; i++) {
			chars[i] ^= ((char)new int[]{18, 38, 86, 38, 13}[i % 5]);
		}
		return new String(chars).intern();
	}
	/**
	 * Log texts used by the outer class, filled by the static block below; strings[0] also
	 * supplies the timestamp padding.
	 */
	private static final String[] strings = new String[7];
	
	static {
		strings[0] = decode(toCharArray(""));
		strings[1] = decode(toCharArray(""));
		strings[2] = decode(toCharArray(""));
		strings[3] = decode(toCharArray(""));
		strings[4] = decode(toCharArray(""));
		strings[5] = decode(toCharArray(""));
		strings[6] = decode(toCharArray(""));
	}
}
