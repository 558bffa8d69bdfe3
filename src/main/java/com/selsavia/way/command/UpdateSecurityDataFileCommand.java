/*
 * Reads a security data file and sends its bytes, with the file name as the parameter, to all
 * members of the way. It then files each responder's sender id under either updated or not
 * updated. The file name comes from the store configuration, with a fallback default, and a test
 * version inserts an extra subdirectory into the base path. process() reports success only when no
 * responder failed. Both sets are instance fields that keep growing across repeated process()
 * calls on the same object.
 */
package com.selsavia.way.command;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.loader.ResourceLocator;
import com.selsavia.arch.messaging.ActionCommandInterface;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.types.FileHelper;

import java.io.File;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdateSecurityDataFileCommand implements ActionCommandInterface  {

	private Log log = LogFactory.getLog(UpdateSecurityDataFileCommand.class);

	public static final String USER_SECURITY_FILE_PARAMETER;
	public static final String USER_SECURITY_FILE_DEFAULT;

	private String wayName;
	
	/**
	 * TreeSet keeps sender ids sorted and drops duplicates within each set.
	 */
	private TreeSet posesUpdated = new TreeSet();
	private TreeSet posesNotUpdated = new TreeSet();

	// Encoded message texts, decoded at class load
	private static String[] texts;

	static {
		String[] decoded = new String[5];
		USER_SECURITY_FILE_DEFAULT = decode(toChars(""));
		USER_SECURITY_FILE_PARAMETER = decode(toChars(""));
		decoded[0] = decode(toChars(""));
		decoded[1] = decode(toChars(""));
		decoded[2] = decode(toChars(""));
		decoded[3] = decode(toChars(""));
		decoded[4] = decode(toChars(""));
		texts = decoded;
	}
	
	public UpdateSecurityDataFileCommand(String wayName) {
		super();
		this.wayName = wayName;
	}

	public boolean process() {
		
		try {
			
			// base path of the data file
			String updatesPath = "";
			if (Loader.isTestVersion()) {
				// The file name is later appended directly to this path, so only the test branch
				// adds a separator here.
				updatesPath += ResourceLocator.getResourceLocation().concat(texts[2].concat(File.separator));
			} else {
				updatesPath += ResourceLocator.getResourceLocation();
			}

			String filename = StoreDB.getInstance().getConfig().getParameter(texts[3], USER_SECURITY_FILE_PARAMETER, USER_SECURITY_FILE_DEFAULT);
			
			File file = new File(updatesPath + filename);
			byte[] bytes =FileHelper.readBytes(file);
			
			// notify all members about the data file, sending its content along
			CommMessage commMessageWay = CommManager.createMessage(this.wayName, texts[1], 19004, new String[] { filename }, bytes);
			// One response per answering member is expected. Each one is classified by its own
			// success flag, not by the overall send.
			CommMessage[] commMessageResp = CommManager.sendToAllMembers(commMessageWay);
			for (int i = 0; i < commMessageResp.length; i++) {
				String sender = commMessageResp[i].getSenderId();
				if (commMessageResp[i].hasSucceeded()) {
					posesUpdated.add(sender);
				} else {
					posesNotUpdated.add(sender);
				}
			}
		} catch (Throwable t) {
			// Read or send failures are only logged. If the failure happens before any response is
			// classified, posesNotUpdated stays empty and process() returns true.
			log.error(texts[4], t);
		}

		// Succeeded only if no member failed to accept the file
		boolean hasBeenUpdated = posesNotUpdated.size() == 0;
		return hasBeenUpdated;
	}
	
	public TreeSet getPosesNotUpdated() {
		return posesNotUpdated;
	}

	public TreeSet getPosesUpdated() {
		return posesUpdated;
	}
	
	/**
	 * Setters replace the sets wholesale, and the getters return the live sets rather than copies.
	 */
	public void setPosesNotUpdated(TreeSet posesNotUpdated) {
		this.posesNotUpdated = posesNotUpdated;
	}
	
	public void setPosesUpdated(TreeSet posesUpdated) {
		this.posesUpdated = posesUpdated;
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x6a;
		}
		return chars;
	}

	/**
	 * XORs each char in place with a key chosen by index mod 5 and returns the interned string;
	 * for example, index 2 uses key 73 and index 5 wraps back to 13.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 13;
				break;
			case 1:
				key = 122;
				break;
			case 2:
				key = 73;
				break;
			case 3:
				key = 19;
				break;
			default:
				key = 106;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
