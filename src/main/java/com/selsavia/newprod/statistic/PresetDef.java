/*
 * A mutable label and time pair; MultiPresetDef fills in the time as milliseconds converted from
 * configured seconds, and toString renders it as label=time.
 */
package com.selsavia.newprod.statistic;

public class PresetDef {

	private String label;
	private long time;
	
	public PresetDef(String label, long time) {
		this.label = label;
		this.time = time;
	}

	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
	
	public String toString() {
		return label + "=" + time;
	}
}
