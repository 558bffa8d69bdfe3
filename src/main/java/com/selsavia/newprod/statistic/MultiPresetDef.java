/*
 * Reads lists of labelled times for each preset and type pair from one configuration section, and
 * later writes them as XML attributes merged with labels collected from segment data. The
 * constructor keeps only the section parameters whose upper-cased key starts with strings[5], and
 * putDefs matches each of those keys against every MULTI_TYPES and MULTI_PRESET pair. parseDefs
 * turns a value of the form "label:seconds|label:seconds" into PresetDef objects holding
 * milliseconds. addPresetTable walks the same grid, writing configured entries first and then the
 * grouped global entries whose labels were not configured.
 */
package com.selsavia.newprod.statistic;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.config.wrappers.services.Section;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.xml.XMLString;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

	public class MultiPresetDef {
	
		/**
		 * Indexed [preset][type]. A cell stays null until a matching key parses at least one valid
		 * entry, and a null cell is what hasMultiPreset reports as "no multi-preset".
		 */
		private PresetDef[][][] defs = 
				new PresetDef[ProductionStatistic.MULTI_PRESET.length][ProductionStatistic.MULTI_TYPES.length][];
		/**
		 * Looked up by index: 7 is the section key, 5 and 6 are the key prefix and suffix, 2/0 and
		 * 3/1 surround the log messages, and 4 joins an attribute name to a label.
		 */
		private static String[] strings = {decode(toChars("")), //0
				                decode(toChars("")), //1
				                decode(toChars("")), //2
				                decode(toChars("")), //3
				                decode(toChars("")), //4
				                decode(toChars("")), //5
				                decode(toChars("")), //6
				                decode(toChars("")) //7
				                };

		/**
		 * With a null table or no section, every cell of defs stays null.
		 */
		public MultiPresetDef(Hashtable params) {
			//no params at all
			if ((params == null) || (!params.containsKey(strings[7])))
				return;
			Section section = (Section) params.get(strings[7]);
			Map table = section.getParameter();
			for (String key : (Set<String>) table.keySet()) {
				// The key is upper-cased but strings[5] is used unchanged, so only an upper-case
				// prefix can ever match.
				if (key.toUpperCase().startsWith(strings[5])) {
					putDefs(key, ((Parameter) table.get(key)).getValue());
					if (ProductionStatistic._14_2 != 0)
						return;
				}
			}
		}
		
		/**
		 * A key selects cell [i][j] only when it equals strings[5] + TYPE + PRESET + strings[6]
		 * with each part upper-cased. Two keys that differ only in case map to the same cell, and
		 * the one iterated last overwrites the other.
		 */
		private void putDefs(String name, String value) {
			int flag = ProductionStatistic._14_2;
			int i, j;
			name = name.toUpperCase();
			String dim2 = strings[6].toUpperCase();
			for (i = 0; i < ProductionStatistic.MULTI_PRESET.length; i++) {
				for (j = 0; j < ProductionStatistic.MULTI_TYPES.length; j++) {
					if (name.equals(strings[5] + ProductionStatistic.MULTI_TYPES[j].toUpperCase() + 
							ProductionStatistic.MULTI_PRESET[i].toUpperCase() +
							dim2)) {
						defs[i][j] = parseDefs(value);
					}
					if (flag != 0)
						break;
				}
				if (flag != 0)
					return;
			}
		}
		
		/**
		 * Each '|' part is split on ':' and the number after the colon is multiplied by 1000, so
		 * "A:30|B:45" gives A=30000 and B=45000. A repeated label is logged and skipped, so
		 * "A:30|A:60" keeps only A=30000. A non-numeric time logs an error and drops that part.
		 * When no part survives the result is null, which leaves the cell empty.
		 */
		private PresetDef[] parseDefs(String value) {
			int flag = ProductionStatistic._14_2;
			int i;
			// Keeps the input order, which is the order addPresetTable writes the attributes in.
			List list = new ArrayList();
			String[] parts = StringHelper.split(value, '|');
			for (i = 0; i < parts.length; i++) {
				String[] suffix = StringHelper.split(parts[i], ':');
				if (containsLabel(list, suffix[0])) {
					ProductionStatistic.LOG.warn(strings[2] + parts[i] + strings[0]);
					if (flag == 0)
						continue;
				}
				try {
					list.add(new PresetDef(suffix[0], Integer.parseInt(suffix[1]) * 1000));
				}
				catch (NumberFormatException e) {
					ProductionStatistic.LOG.error(strings[3] + parts[i] + strings[1]);
				}
				if (flag != 0)
					break;
			}
			if (list.size() == 0)
				return null;
			PresetDef[] result = new PresetDef[list.size()];
			for (i = 0; i < list.size(); i++) {
				result[i] = (PresetDef) list.get(i);
				if (flag != 0)
					break;
			}
			return result;
		}
		
		/**
		 * Linear, case-sensitive scan. A null or empty list gives false, so the first entry is
		 * always accepted.
		 */
		private boolean containsLabel(List list, String label) {
			boolean in_list = false;
			if ((list == null) || (list.size() <= 0))
				return in_list;
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				PresetDef def = (PresetDef) iter.next();
				if (def.getLabel().equals(label)) {
					in_list = true;
					break;
				}
			}
			return in_list;
		}
		
		/**
		 * A null array means nothing is configured for the cell, so every global label counts as
		 * new.
		 */
		private boolean hasLabel(PresetDef[] defs, String label) {
			if (defs != null) {
				for (int i = 0; i < defs.length; i++) {
					if (defs[i].getLabel().equals(label))
						return true;
					if (ProductionStatistic._14_2 != 0)
						break;
				}
			}
			return false;
		}
		
		/**
		 * Both indexes must lie within MULTI_PRESET and MULTI_TYPES, or the array access throws.
		 */
		boolean hasMultiPreset(int preset, int type) {
			return defs[preset][type] != null;
		}
		
		/**
		 * Returns the stored array itself, so changes the caller makes show up in later calls.
		 */
		PresetDef[] getPresetDef(int preset, int type) {
			return defs[preset][type];
		}
		
		/**
		 * For each cell the configured entries come first. Global entries follow only when their
		 * label is not configured, so a configured time takes precedence over a global time with
		 * the same label. Global entries that share a label are not filtered against each other,
		 * so each of them is written.
		 */
		void addPresetTable(XMLString xml, List global_list, int pos) {
			int flag = ProductionStatistic._14_2;
			int i, j, k;
			for (i = 0; i < ProductionStatistic.MULTI_PRESET.length; i++) {
				for (j = 0; j < ProductionStatistic.MULTI_TYPES.length; j++){ 
					PresetDef[] src = null;
					if (defs[i][j] != null) {
						src = defs[i][j];
						for (k = 0; k < src.length; k++) {
							addPresetAttribute(xml, i, j, src[k].getLabel(), src[k].getTime());
							if (flag != 0)
								break;
						}
					}
					if (global_list != null) {
						List[][] groups = groupByPreset(global_list, pos);
						Iterator iter = groups[i][j].iterator();
						while (iter.hasNext()) {
							PresetDef def = (PresetDef) iter.next();
							if (!hasLabel(src, def.getLabel())) {
								addPresetAttribute(xml, i, j, def.getLabel(), def.getTime());
								if (flag != 0)
									break;
							}
						}
					}
					if (flag != 0)
						break;
				}
				if (flag != 0)
					return;
			}
		}
		
		//all times are in millis: conversion from seconds is made in 'parseDefs'
		private void addPresetAttribute(XMLString xml, int i, int j, String label, long time) {
			// The attribute name is the lower-cased type, then the preset as stored, then
			// strings[4], then the label. The value is in milliseconds.
			xml.addAttribute(ProductionStatistic.MULTI_TYPES[j].toLowerCase() + 
					ProductionStatistic.MULTI_PRESET[i] + strings[4] + label, time);
		}
		
		/**
		 * Skips a global entry whose segment at pos has a tc count of zero or less. Otherwise
		 * checkDefinition on its ALL segment adds entries into groups.
		 */
		private List[][] groupByPreset(List list, int pos) {
			List[][] groups = newGroups();
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				GlobalSegment global = (GlobalSegment) iter.next();
				if (global.getSegment(pos).getTcCount() <= 0)
					continue;
				Segment segment = global.getSegment(GlobalSegment.ALL);
				segment.checkDefinition(groups);
				if (ProductionStatistic._14_2 != 0)
					break;
			}
			return groups;
		}
		
		/**
		 * Every cell gets its own empty ArrayList, so addPresetTable can iterate groups[i][j]
		 * without a null check.
		 */
		private List[][] newGroups() {
			int flag = ProductionStatistic._14_2;
			int i, j;
			List[][] groups = new ArrayList[ProductionStatistic.MULTI_PRESET.length][ProductionStatistic.MULTI_TYPES.length];
			for (i = 0; i < ProductionStatistic.MULTI_PRESET.length; i++) {
				for (j = 0; j < ProductionStatistic.MULTI_TYPES.length; j++) {
					groups[i][j] = new ArrayList();
					if (flag != 0)
						break;
				}
				if (flag != 0)
					return groups;
			}
			return groups;
		}
		
		/**
		 * Writes one line per non-null cell: the type and preset, then each entry in PresetDef's
		 * label=time form.
		 */
		public String toString() {
			int flag = ProductionStatistic._14_2;
			int i, j;
			StringBuffer buffer = new StringBuffer();
			for (i = 0; i < ProductionStatistic.MULTI_PRESET.length; i++) {
				for (j = 0; j < ProductionStatistic.MULTI_TYPES.length; j++) {
					if (defs[i][j] != null) {
						buffer.append(ProductionStatistic.MULTI_TYPES[j] + "" + 
							ProductionStatistic.MULTI_PRESET[i] + "");
						PresetDef[] def = defs[i][j];
						for (int k = 0; k < def.length; k++) {
							if (k > 0)
								buffer.append("");
							buffer.append(def[k].toString());
							if (flag != 0)
								break;
						}
						buffer.append("\n");
					}
					if (flag != 0)
						break;
				}
				if (flag != 0)
					break;
			}
			return buffer.toString();	
	}
		private static char[] toChars(String string) {
			char[] result = string.toCharArray();
			if (result.length == 1) result[0] ^= 1;
			return result;
		}
	
		/**
		 * XORs each character with a key chosen by its position modulo 5, then interns the result
		 * to build the entries of strings.
		 */
		private static String decode(char[] chars) {int length = chars.length;
			for (int i = 0; i < length; i++) {
				chars[i] ^= (i % 5) == 0 ? 25 : ((i % 5) == 1 ? 31 : (i % 5) == 2 ? 48 : (i % 5) == 3 ? 3 : 1);
			}
			return new String(chars).intern();
		}
	}
	
	//all times are in millis: conversion from seconds is made in 'MultiPresetDef.parseDefs'
