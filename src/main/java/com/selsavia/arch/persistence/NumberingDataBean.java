package com.selsavia.arch.persistence;

import java.io.Serializable;

/**
 * Last numbering of a queue's orders: major (order number), minor (version of the order)
 * and the tandem sequence, as read back from the order persistence.
 */
public class NumberingDataBean implements Serializable {
	private int major;
	private int minor;
	private int sequence;
	private boolean persisted;

	public int getMajor() {
		return major;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public int getMinor() {
		return minor;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	public int getSequence() {
		return sequence;
	}

	void setPersisted(boolean persisted) {
		this.persisted = persisted;
	}
}
