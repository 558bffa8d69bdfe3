package com.selsavia.newprod.statistic;

import java.io.Serializable;

/**
 * A preset of a MultiPreset: its label and time limit (as in PresetDef) with the count of
 * transactions (tc) over it.
 */
public class Preset extends PresetDef implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private int tc;

	public Preset(String label, long time, int tc) {
		super(label, time);
		this.tc = tc;
	}

	public int getTc() {
		return tc;
	}

	public void setTc(int tc) {
		this.tc = tc;
	}

	public Object clone() {
		return new Preset(getLabel(), getTime(), tc);
	}

	public String toString() {
		return super.toString() + ":" + tc;
	}
}
