/*
 * Stores per-label transaction counts in a grid of lists indexed by preset type and multi type,
 * sized from ProductionStatistic.MULTI_PRESET and MULTI_TYPES. Each cell is created on its first
 * write, and set and update keep labels unique within a cell. set overwrites a label's count, and
 * update adds to it. update and subtract with another MultiPreset fold in every entry with a
 * factor of +1 or -1. The data is read through get, written as XML attributes, printed by toString
 * or copied by clone.
 */
package com.selsavia.newprod.statistic;

import com.selsavia.arch.util.xml.XMLString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MultiPreset implements Serializable {

	private static final long serialVersionUID = 2437126543936494307L;
	
	/**
	 * A null cell means nothing has been written there yet, and get returns null for it.
	 */
	private List multi[][] = new List[ProductionStatistic.MULTI_PRESET.length][ProductionStatistic.MULTI_TYPES.length];
	
	private static String[] strings = new String[] {
		decode(chars("")),
        decode(chars("")),
        decode(chars(""))};
	
	public MultiPreset() {
	}
	
	public void set(int type, int multiType, String label, long time, int tc) {
		set(type, multiType, label, time, tc, false);
	}
	public void update(int type, int multiType, String label, long time, int tc) {
		set(type, multiType, label, time, tc, true);
	}
	
	public void update(MultiPreset multiPresets) {
		update(multiPresets, 1);
	}
	
	public void subtract(MultiPreset multiPresets) {
		update(multiPresets, -1);
	}
	
	/**
	 * Walks every cell of the other instance and adds each preset's tc multiplied by ratio;
	 * subtracting 4 from a count of 4 leaves the entry in place with tc 0.
	 */
	private void update(MultiPreset multiPresets, int ratio) {
		for (int type = 0; type < ProductionStatistic.MULTI_PRESET.length; ++ type)
			for (int multiType = 0; multiType < ProductionStatistic.MULTI_TYPES.length; ++ multiType) {
				List prestInType = multiPresets.get(type, multiType);
				if (prestInType != null) {
					for (Iterator iter = prestInType.iterator(); iter.hasNext();) {
						Preset preset = (Preset) iter.next();
						update(type, multiType, preset.getLabel(), preset.getTime(), preset.getTc() * ratio);
					}
				}
			}
	}
	
	/**
	 * With add set, a matching label gets tc added (5 plus 3 gives 8); without it, the count
	 * becomes 3. In both cases the time is replaced by the new time. Only the first match is
	 * updated, and a label that is not found is appended as a new Preset.
	 */
	private void set(int type, int multiType, String label, long time, int tc, boolean add) {

		if (multi[type][multiType] != null) {
			List presets = multi[type][multiType];
			boolean found = false;
			for (Iterator iter = presets.iterator(); iter.hasNext() && ! found;) {
				Preset preset = (Preset) iter.next();
				if (preset.getLabel().equals(label)) {
					preset.setTc(add ? preset.getTc() + tc : tc);
					if (preset.getTime() != time)
						preset.setTime(time);
					found = true;
				}
			}
			if (! found) {
				Preset preset = new Preset(label, time, tc);
				multi[type][multiType].add(preset);
			}
		}
		else {
			multi[type][multiType] = new ArrayList();
			Preset preset = new Preset(label, time, tc);
			multi[type][multiType].add(preset);			
		}
	}
	
	/**
	 * Returns 0 both when the label is absent and when its count is 0.
	 */
	public int get(int type, int multiType, String label) {
		int r = 0;
		List presets = get(type, multiType);
		if (presets != null) {
			for (Iterator iter = presets.iterator(); iter.hasNext();) {
				Preset preset = (Preset) iter.next();
				if (preset.getLabel().equals(label)) {
					r = preset.getTc();
					break;
				}
			}
		}
		return r;
	}
	
	/**
	 * Only type is checked against the array length; a multiType outside the grid throws. The
	 * returned list is the live one, so changes made through it alter this instance.
	 */
	public List get(int type, int multiType) {
		if (type < multi.length && multi[type][multiType] != null)
			return multi[type][multiType];
		else
			return null;
	}
	
	public void addXml(XMLString xml) {
		addXml(xml, null);
	}
	/**
	 * Each name is the prefix plus strings[1] (or strings[2] when prefix is null), then the multi
	 * type name, the preset type name, strings[0] and the label.
	 */
	public void addXml(XMLString xml, String prefix) {
		for (int type = 0; type < ProductionStatistic.MULTI_PRESET.length; ++ type)
			for (int multiType = 0; multiType < ProductionStatistic.MULTI_TYPES.length; ++ multiType) {
				List prestInType = get(type, multiType);
				if (prestInType != null) {
					for (Iterator iter = prestInType.iterator(); iter.hasNext();) {
						Preset preset = (Preset) iter.next();
						xml.addNonZeroAttribute(new StringBuffer(prefix != null ? 
							new StringBuffer().append(prefix).append(strings[1]).toString() : strings[2])
							.append(ProductionStatistic.MULTI_TYPES[multiType])
							.append(ProductionStatistic.MULTI_PRESET[type])
							.append(strings[0]).append(preset.getLabel()).toString(), preset.getTc());
					}
				}
			}
	}

	/**
	 * Writes one line per non-empty cell: the multi type and preset type names, then the text of
	 * each Preset.
	 */
	public String toString() {
		StringBuffer r = new StringBuffer("");
		for (int type = 0; type < ProductionStatistic.MULTI_PRESET.length; ++ type)
			for (int multiType = 0; multiType < ProductionStatistic.MULTI_TYPES.length; ++ multiType) {
				List prestInType = get(type, multiType);
				if (prestInType != null) {
					r.append(ProductionStatistic.MULTI_TYPES[multiType])
					.append(ProductionStatistic.MULTI_PRESET[type]).append(" ");
					for (Iterator iter = prestInType.iterator(); iter.hasNext();) {
						r.append(((Preset) iter.next()).toString());
						if (iter.hasNext())
							r.append("");
					}
					r.append("\n");
				}
			}
		return r.toString();
	}

	/**
	 * Builds new lists filled with preset.clone() results, so adding or removing entries on the
	 * copy leaves this instance's lists unchanged.
	 */
	public Object clone() {
		MultiPreset r = new MultiPreset();
		for (int type = 0; type < ProductionStatistic.MULTI_PRESET.length; ++ type)
			for (int multiType = 0; multiType < ProductionStatistic.MULTI_TYPES.length; ++ multiType) {
				List presets = get(type, multiType);
				if (presets != null) {
					r.multi[type][multiType] = new ArrayList();
					for (Iterator iter = presets.iterator(); iter.hasNext();) {
						Preset preset = (Preset) iter.next();
						r.multi[type][multiType].add(preset.clone());
					}
				}
			}
		return r;
	}
	
	/**
	 * A one-character input is XORed with 29 before decode runs.
	 */
	private static char[] chars(String strings) {
		char[] a = strings.toCharArray();
		if (a.length == 1)
			a[0] = (char) (a[0] ^ 29);
		return a;
	}
	
	/**
	 * XORs each character in place with a key chosen by its index modulo 5 (52, 127, 70, 109 or
	 * 29) and interns the result.
	 */
	private static String decode(char[] ca) {
		for (int i = 0, j = ca.length; j > i; i++) {
			ca[i] = (char) (ca[i] ^ (i % 5 != 0
					? (i % 5 != 1
							? (i % 5 != 2 ? (i % 5 != 3 ? 29 : 109) : 70) : 127)
					: 52));
		}
		return new String(ca).intern();
	}

}
