/*
 * Extends node information with a business day so that one node can be tracked per day. The key is
 * the node name followed directly by the business day. That key and the node name look up a
 * session, whose register supplies pos id, pod id, status and operator on every call. Construction
 * builds a telog path for the day and initializes a rebuilder, which then receives entries through
 * rebuildTElogEntry and reports failure through hasErrors. release() closes the rebuilder, resets
 * the register and releases the session.
 */
package com.selsavia.way.core;

import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.ConstantTranslator;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.pos.core.SessionFinder;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The HistoricalNodeInformation class resumes all current information for a
 * given node
 */
public class HistoricalNodeInformation extends NodeInformation {

	private static final Log LOG = LogFactory.getLog(HistoricalNodeInformation.class);

	private final WayStationRebuilder wsRebuilder;
	private Date lastUpdate = new Date();
	private String versionNumber 		= null;
	private String packageNumber 		= null;

	// Encoded message texts, decoded at class load
	private static String[] texts = { decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")) };

	public HistoricalNodeInformation(String id, String businessDay, String logFileSuffix) throws RecoverableException {
		super(id, logFileSuffix);
		// The business day must be set first, because getKey(), the telog path and the rebuilder's
		// initialize all read it.
		super.setBusinessDay(businessDay);
		
		LOG.debug(texts[4]);
		String telogFilePath = buildTelogPath(this.getBusinessDay());
		// The rebuilder suffix is built from the register's pos id, so the session for this key
		// must already exist during construction.
		String rebuilderSuffix = this.getRegister().getPosId() + texts[2];
		this.wsRebuilder = new WayStationRebuilder(telogFilePath, rebuilderSuffix, this.getKey());
		this.wsRebuilder.initialize(this.getBusinessDay());
		LOG.debug(texts[3]);
	}
	
	public IRegister getRegister() {
		// The register is looked up on every call rather than cached, so each register-backed
		// getter goes through the session finder.
		return SessionFinder.getInstance().get(this.getKey(), this.getNodeName()).getRegister();
	}
	
	public String getKey() {
		// Plain concatenation with no separator between name and day.
		return this.getNodeName() + this.getBusinessDay();
	}

	public void setVersionNumber(String versionNumber) {
		super.setVersionNumber(versionNumber);
		// The value is also stored locally, so getVersionNumber returns this copy.
		this.versionNumber= versionNumber;
	}
	
	public String getVersionNumber() {
		return this.versionNumber;
	}
	
	public void setPackageNumber(String packageNumber) {
		this.packageNumber= packageNumber;
	}
	
	public String getPackageNumber() {
		return this.packageNumber;
	}
	
	public void setNetworkStatus(int networkStatus) {
		super.setNetworkStatus(networkStatus);
		// The network status is mirrored to the register so both views agree.
		getRegister().setNetworkStatus(networkStatus);
	}

	public void release() {
		if (this.wsRebuilder != null) {
			try {
				// A close failure is logged and does not stop the register reset and session
				// release that follow.
				this.wsRebuilder.close();
			} catch (RecoverableException e) {
				LOG.warn(texts[0]+this.getKey()+texts[1], e);
			}
		}
		this.getRegister().resetAll();
		SessionFinder.getInstance().release(getKey());
	}
	
	public int getPodId() {
		return this.getRegister().getPodId();
	}
	
	public String getPosStatus() {
		// The raw register status is turned into text through translation category 6.
		// getPosCurrentStatus returns the raw int instead.
		return ConstantTranslator.getTranslation(6, this.getRegister().getPosStatus());
	}
	
	public String getOperatorName() {
		if (this.getRegister().getOperator() == null) {
			return "";
		} else {
			return this.getRegister().getOperator().getName();
		}
	}

	public String getLastUpdate() {
		return DateWrapper.formatDate(texts[5], this.lastUpdate);
	}
	
	public String getLastUpdate(String format) {
		return DateWrapper.formatDate(format, this.lastUpdate);
	}

	public boolean hasElapsedOneSecond() {
		Date now = new Date();
		long diff = now.getTime() - this.lastUpdate.getTime();
		// Each call moves lastUpdate to now, so the check measures time since the previous call or
		// since construction. Two calls 1500 ms apart give true, and a third call 200 ms later
		// gives false.
		this.lastUpdate= now;
		return diff >= 1000;
	}
	
	private String buildTelogPath(String businessDay) {
		String basePath = this.getTelogBasePath();
		if (!basePath.endsWith("") && !basePath.endsWith(""))
			basePath += "";
		basePath += businessDay;
		basePath += "";
		return basePath;
	}
	
	public String getTelogFilePath() {
		String basePath = this.buildTelogPath(this.getBusinessDay());
		basePath += this.getNodeName()+texts[2];
		return basePath;
	}
	
	/**
	 * Rebuild a new telog entry for this node.
	 * 
	 * @param entry
	 *            Entry to add
	 */
	public synchronized long rebuildTElogEntry(byte[] entry, long seqnum) {
		// Synchronized so that concurrent entries reach the rebuilder one at a time. It returns
		// whatever the rebuilder reports for this sequence number.
		return this.wsRebuilder.rebuildNewEntry(entry, seqnum);
	}
	
	public int getPosCurrentStatus() {
		return this.getRegister().getPosStatus();
	}

	public boolean hasErrors() {
		// True when the rebuilder reports that it did not rebuild successfully.
		return (!this.wsRebuilder.hasSuccefullyRebuilt());
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x2d;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		// XORs each char in place with a key chosen by index mod 5, for example index 3 with key
		// 71, and returns the interned result.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 32;
				break;
			case 1:
				key = 125;
				break;
			case 2:
				key = 3;
				break;
			case 3:
				key = 71;
				break;
			default:
				key = 45;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
