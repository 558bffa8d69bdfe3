/*
 * Fills simulator configuration templates with values read from an instance folder's configuration
 * files. Both public entry points, transform and transformByPosdbs, read lines from a file under
 * instancePath and pull values out by marker text and fixed character offsets. They then split the
 * template into lines, substitute placeholder keys one line at a time, rejoin the lines, and
 * replace the port key with a suffix taken from the local network address. transformByPosdbs also
 * gathers sections from the matching files in the folder, drops some of them, and puts the rest in
 * place of a placeholder. All marker text comes from a string table decoded once at class
 * initialization, and getInstace serves a single instance created eagerly.
 */
package com.selsavia.arch.jpos.wrappers;

import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.types.StringHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SimulatorDbCreator {

	private static final Log LOG;

	/**
	 * Placeholder keys searched for in template text; they are passed to String.replaceAll, so
	 * each one is read as a regular expression.
	 */
	private static final String TEMPLATE_ADD_QUE;

	private static final String TEMPLATE_KEY_FC_QUE;

	private static final String TEMPLATE_KEY_KVS_MFY;

	private static final String TEMPLATE_KEY_KVS_SEC;

	private static final String TEMPLATE_KEY_KVS_FCE;

	private static final String TEMPLATE_KEY_KVS_DK;

	private static final String TEMPLATE_KEY_PORT;

	private static final String TEMPLATE_KEY_QUE_ROUTER;

	private static final String TEMPLATE_KEY_ALL_ROUTES;

	private static final String TEMPLATE_KEY_QUE_FCE;

	private static final String TEMPLATE_KEY_QUE_DK;

	private static final String TEMPLATE_KEY_QUE_FC;

	private static final String TEMPLATE_KEY_QUE_MFY;

	private static final String TEMPLATE_KEY_QUE_SEC;

	private static final SimulatorDbCreator INSTANCE;

	/**
	 * Cached Class used only to name the logger; it is filled on first use in the static
	 * initializer.
	 */
	static Class simulatorDbCreatorClass;

	// string table, decoded once at class load
	private static String[] strings;

	static {
		// The table is filled completely and published to strings before LOG and INSTANCE are set.
		// Methods index it by fixed position, so reordering entries changes which marker each
		// method searches for.
		String[] table = new String[52];
		TEMPLATE_KEY_QUE_SEC = unmask(prepare(""));
		TEMPLATE_KEY_KVS_FCE = unmask(prepare(""));
		TEMPLATE_KEY_QUE_ROUTER = unmask(prepare(""));
		TEMPLATE_KEY_ALL_ROUTES = unmask(prepare(""));
		TEMPLATE_ADD_QUE = unmask(prepare(""));
		TEMPLATE_KEY_QUE_FCE = unmask(prepare(""));
		TEMPLATE_KEY_PORT = unmask(prepare(""));
		TEMPLATE_KEY_KVS_SEC = unmask(prepare(""));
		TEMPLATE_KEY_FC_QUE = unmask(prepare(""));
		TEMPLATE_KEY_QUE_FC = unmask(prepare(""));
		TEMPLATE_KEY_KVS_DK = unmask(prepare(""));
		TEMPLATE_KEY_KVS_MFY = unmask(prepare(""));
		TEMPLATE_KEY_QUE_DK = unmask(prepare(""));
		TEMPLATE_KEY_QUE_MFY = unmask(prepare(""));
		table[0] = unmask(prepare(""));
		table[1] = unmask(prepare(""));
		table[2] = unmask(prepare(""));
		table[3] = unmask(prepare(""));
		table[4] = unmask(prepare(""));
		table[5] = unmask(prepare(""));
		table[6] = unmask(prepare(""));
		table[7] = unmask(prepare(""));
		table[8] = unmask(prepare(""));
		table[9] = unmask(prepare(""));
		table[10] = unmask(prepare(""));
		table[11] = unmask(prepare(""));
		table[12] = unmask(prepare(""));
		table[13] = unmask(prepare(""));
		table[14] = unmask(prepare(""));
		table[15] = unmask(prepare(""));
		table[16] = unmask(prepare(""));
		table[17] = unmask(prepare(""));
		table[18] = unmask(prepare(""));
		table[19] = unmask(prepare(""));
		table[20] = unmask(prepare(""));
		table[21] = unmask(prepare(""));
		table[22] = unmask(prepare(""));
		table[23] = unmask(prepare(""));
		table[24] = unmask(prepare(""));
		table[25] = unmask(prepare(""));
		table[26] = unmask(prepare(""));
		table[27] = unmask(prepare(""));
		table[28] = unmask(prepare(""));
		table[29] = unmask(prepare(""));
		table[30] = unmask(prepare(""));
		table[31] = unmask(prepare(""));
		table[32] = unmask(prepare(""));
		table[33] = unmask(prepare(""));
		table[34] = unmask(prepare(""));
		table[35] = unmask(prepare(""));
		table[36] = unmask(prepare(""));
		table[37] = unmask(prepare(""));
		table[38] = unmask(prepare(""));
		table[39] = unmask(prepare(""));
		table[40] = unmask(prepare(""));
		table[41] = unmask(prepare(""));
		table[42] = unmask(prepare(""));
		table[43] = unmask(prepare(""));
		table[44] = unmask(prepare(""));
		table[45] = unmask(prepare(""));
		table[46] = unmask(prepare(""));
		table[47] = unmask(prepare(""));
		table[48] = unmask(prepare(""));
		table[49] = unmask(prepare(""));
		table[50] = unmask(prepare(""));
		table[51] = unmask(prepare(""));
		strings = table;
		// classForName turns a missing class into NoClassDefFoundError, so a failure here aborts
		// class initialization instead of leaving LOG null.
		LOG = LogFactory.getLog(simulatorDbCreatorClass == null
				? (simulatorDbCreatorClass = classForName(unmask(prepare(""))))
				: simulatorDbCreatorClass);
		// Built last, after every constant it reads has been assigned.
		INSTANCE = new SimulatorDbCreator();
	}

	private SimulatorDbCreator() {

	}

	/**
	 * Returns the one instance made at class load; the private constructor prevents any others.
	 */
	public static SimulatorDbCreator getInstace() {
		return INSTANCE;
	}

	// Suffix taken from the local address; padded with trailing date digits
	// when shorter than four characters.
	private String buildHostSuffix() {

		String hostSuffix = "";

		try {
			// Only the first address of the interface is used; its string form is tokenized and
			// the last token becomes the suffix.
			Enumeration ee = CommManager.getNetworkInterface().getInetAddresses();
			if (ee.hasMoreElements()) {
				StringTokenizer st = new StringTokenizer(ee.nextElement() + "", "");
				while (st.hasMoreElements()) {
					String s = (String) st.nextElement();
					hostSuffix = s;
				}
			}
		} catch (Throwable t) {
			// no address available, the date padding below fills the suffix
		}

		// For example, the suffix "12" and a formatted date ending in "0425" give "12" + "5" + "2"
		// = "1252". A suffix of four or more characters is returned unchanged and is not
		// truncated.
		while (hostSuffix.length() < 4) {
			String dateStr = DateWrapper.formatDate("", new Date());
			for (int i = dateStr.length() - 1; i >= 0 && hostSuffix.length() < 4; i--) {
				hostSuffix += dateStr.charAt(i);
			}
		}

		return hostSuffix;
	}

	/**
	 * Returns, concatenated in file order, the quoted values from lines containing strings[51]
	 * that come after the first line containing strings[50]. The flag is tested before it is set,
	 * so the opening marker line itself is not scanned, and once set the flag stays set to the end
	 * of the file.
	 */
	private String collectRoutes(String instancePath) {
		StringBuffer ret = new StringBuffer();

		List defAll = new ArrayList();

		try {
			boolean ok = false;
			String routerCfg = instancePath + "" + strings[5];

			List allLines = FileHelper.readAsList(new File(routerCfg));
			for (int i = 0; i < allLines.size(); i++) {
				String line = (String) allLines.get(i);
				if (ok) {
					int idx = line.indexOf(strings[51]);
					if (idx >= 0) {
						// The +1 steps one character past the marker before reading up to the next
						// double quote.
						String val = readQuotedValue(line, idx + strings[51].length() + 1);
						defAll.add(val);
						continue;
					}
				}
				if (line.indexOf(strings[50]) >= 0) {
					ok = true;
				}
			}
		} catch (Throwable t) {
			// After a read failure, the values gathered so far are still joined and returned.
			LOG.error(strings[16], t);
		}

		for (int i = 0; i < defAll.size(); i++) {
			String routeDef = (String) defAll.get(i);
			ret.append(routeDef + (i + 1 == defAll.size() ? "" : ""));
		}

		return ret.toString();
	}

	/**
	 * Returns the first token of the quoted value that follows strings[17] on a line containing
	 * strings[15]. Lines that yield no value are passed over, and strings[14] is returned when no
	 * line yields one or reading fails.
	 */
	private String readFirstValue(String instancePath) {
		String routerCfg = instancePath + "" + strings[5];

		try {
			List allLines = FileHelper.readAsList(new File(routerCfg));
			for (int i = 0; i < allLines.size(); i++) {
				String line = (String) allLines.get(i);
				if (line.indexOf(strings[15]) >= 0) {
					String allQues = readQuotedValue(
							line,
							line.indexOf(strings[17]) + strings[17].length() + 1);
					if (allQues != null) {
						StringTokenizer st = new StringTokenizer(allQues, "");
						while (st.hasMoreElements()) {
							return (String) st.nextElement();
						}
					}
				}
			}
		} catch (Throwable t) {
			LOG.error(strings[16], t);
		}

		return strings[14];
	}

	/**
	 * Builds the search text from strings[38], the element name and strings[39], then returns four
	 * characters from the first matching line, or null when no line matches.
	 */
	private String extractFieldValue(List allLines, String elemName) {
		String searched = strings[38] + elemName + strings[39];
		for (int i = 0; i < allLines.size(); i++) {
			String line = (String) allLines.get(i);
			if (line.indexOf(searched) >= 0) {
				// The offsets are fixed. With strings[37] at index 10, queIdx is 15 and the value
				// is substring(18, 22), so the line must be at least 22 characters long. If
				// strings[37] is absent, indexOf gives -1 and the value is read from index 7 to
				// 11.
				int queIdx = line.indexOf(strings[37]) + 5;
				int retIdx = queIdx;
				String val = line.substring(retIdx + 3, 7 + retIdx);

				return val;
			}
		}
		return null;
	}

	/**
	 * Replaces the routes key only in the first line containing strings[43] that follows a line
	 * containing strings[42]. dstString is a replaceAll replacement, so any $ or backslash in the
	 * route text is interpreted.
	 */
	private void replaceAllRoutes(String[] ds, String dstString) {
		boolean ok = false;

		for (int i = 0; i < ds.length; i++) {
			String line = ds[i];

			if (ok) {
				if (line.indexOf(strings[43]) >= 0) {
					ds[i] = ds[i].replaceAll(TEMPLATE_KEY_ALL_ROUTES, dstString);
					return;
				}
			}

			if (line.indexOf(strings[42]) >= 0) {
				ok = true;
			}
		}
	}

	/**
	 * Returns null after logging when the template is empty or the path is null or missing. Any
	 * Throwable raised while filling is logged and also yields null, so callers see null rather
	 * than the cause.
	 */
	public String transform(String template, String instancePath) throws IOException {
		try {
			if ((template == null) || (template.length() <= 0)
					|| ((instancePath == null) || (!FileHelper.exists(instancePath)))) {
				LOG.info(strings[20]);
				return null;
			}

			List allLines = readConfigLines(instancePath);
			String routerQname = readFirstValue(instancePath);

			String mfyname = extractFieldValue(allLines, strings[44]);
			String secname = extractFieldValue(allLines, strings[47]);
			String fcname = extractFieldValue(allLines, strings[48]);
			String fcename = extractFieldValue(allLines, strings[45]);
			String dkname = extractFieldValue(allLines, strings[46]);

			String allRoutes = collectRoutes(instancePath);

			String[] ds = StringHelper.split(template, '\n');

			// The routes are placed by section position before the per-element keys are replaced
			// line by line.
			replaceAllRoutes(ds, allRoutes);

			// Each replaceInLine call changes only the first line that carries both the
			// strings[19] element tag and the key. A null value, meaning the field was not found,
			// leaves the key in the template.
			replaceInLine(ds, strings[19], TEMPLATE_KEY_QUE_ROUTER, routerQname);

			replaceInLine(ds, strings[19], TEMPLATE_KEY_QUE_FCE, fcename);
			replaceInLine(ds, strings[19], TEMPLATE_KEY_QUE_DK, dkname);

			replaceInLine(ds, strings[19], TEMPLATE_KEY_QUE_FC, fcname);

			replaceInLine(ds, strings[19], TEMPLATE_KEY_QUE_MFY, mfyname);
			replaceInLine(ds, strings[19], TEMPLATE_KEY_QUE_SEC, secname);

			replaceFirstMatch(ds, TEMPLATE_KEY_FC_QUE, fcname);

			// joinLines adds '\n' after every line, so the result ends with a newline even if the
			// template did not.
			template = joinLines(ds);

			// The port key is replaced across the whole text, not just in one line.
			template = template.replaceAll(TEMPLATE_KEY_PORT, buildHostSuffix());

			return template;
		} catch (Throwable t) {
			LOG.info(strings[49], t);
		}

		return null;
	}

	/**
	 * Unlike transform, there is no catch-all: an IOException from loadSections or an index error
	 * from the offset-based reads reaches the caller.
	 */
	public String transformByPosdbs(String template, String instancePath) throws IOException {
		if ((template == null) || (template.length() <= 0)
				|| ((instancePath == null) || (!FileHelper.exists(instancePath)))) {
			LOG.info(strings[20]);
			return null;
		}

		List allLines = readConfigLines(instancePath);
		List operators = collectValues(allLines, strings[23]);
		List che = collectValues(allLines, strings[35]);
		List auth = collectValues(allLines, strings[31]);

		List skipCodes = new ArrayList();
		Map sections = loadSections(instancePath, strings[19]);
		// With two or more strings[35] values only the last one is skipped; with one or none,
		// nothing is skipped.
		if (che.size() > 1) {
			skipCodes.add(che.get(che.size() - 1));
		}

		// Each operator or skip code removes at most one section: the first key, in map order,
		// whose text contains it.
		removeMatchingKeys(sections, operators);
		removeMatchingKeys(sections, skipCodes);

		String son5 = auth.isEmpty() ? null : (String) auth.get(0);
		String kvsmfy = findValueForKey(allLines, sections, strings[33]);
		String kvssec = findValueForKey(allLines, sections, strings[28]);
		String kvsfce = findValueForKey(allLines, sections, strings[26]);
		String kvsdk = findValueForKey(allLines, sections, strings[21]);

		// Values are logged before the null check below, so a failed run still shows what was
		// found.
		LOG.info(strings[25]);
		LOG.info(strings[24] + son5);
		LOG.info(strings[18] + kvsmfy);
		LOG.info(strings[29] + kvssec);
		LOG.info(strings[30] + kvsfce);
		LOG.info(strings[22] + kvsdk);
		LOG.info(strings[27]);
		for (Iterator i = sections.keySet().iterator(); i.hasNext();) {
			LOG.info((String) i.next());
		}

		// The first strings[31] value is required; without it the template is left untouched.
		if (son5 == null) {
			LOG.error(strings[32]);
			return null;
		}

		String[] ds = StringHelper.split(template, '\n');

		replaceFirstMatch(ds, TEMPLATE_KEY_FC_QUE, son5);

		replaceInLine(ds, strings[34], TEMPLATE_KEY_KVS_MFY, kvsmfy);

		replaceInLine(ds, strings[34], TEMPLATE_KEY_KVS_SEC, kvssec);

		replaceInLine(ds, strings[34], TEMPLATE_KEY_KVS_FCE, kvsfce);

		replaceInLine(ds, strings[34], TEMPLATE_KEY_KVS_DK, kvsdk);

		template = joinLines(ds);

		// The remaining section bodies are concatenated in HashMap order, which is unspecified, so
		// their order in the output may differ between runs.
		template = template.replaceAll(TEMPLATE_ADD_QUE, "\n" + joinValues(sections));

		template = template.replaceAll(TEMPLATE_KEY_PORT, buildHostSuffix());

		return template;
	}

	/**
	 * True when any line contains strings[36]; loadSections uses this to skip whole files.
	 */
	private boolean containsMarker(List allLines) {
		for (int i = 0; i < allLines.size(); i++) {
			if (((String) allLines.get(i)).indexOf(strings[36]) >= 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Works like extractFieldValue but matches attr alone and collects the four-character value
	 * from every matching line in order, keeping duplicates.
	 */
	private List collectValues(List allLines, String attr) {
		List ret = new ArrayList();

		for (int i = 0; i < allLines.size(); i++) {
			String line = (String) allLines.get(i);
			if (line.indexOf(attr) >= 0) {
				int queIdx = line.indexOf(strings[37]) + 5;
				int retIdx = queIdx;
				String val = line.substring(retIdx + 3, queIdx + 7);
				ret.add(val);
			}
		}

		return ret;
	}

	private void removeMatchingKeys(Map sections, List spec) {
		for (int i = 0; i < spec.size(); i++) {
			String operator = (String) spec.get(i);

			// Iterator.remove deletes during the key walk without a
			// ConcurrentModificationException; the break then moves on to the next spec entry.
			for (Iterator ii = sections.keySet().iterator(); ii.hasNext();) {
				String key = (String) ii.next();

				if (key.indexOf(operator) >= 0) {
					ii.remove();
					break;
				}
			}
		}
	}

	private String joinValues(Map sections) {
		StringBuffer sb = new StringBuffer();

		for (Iterator i = sections.values().iterator(); i.hasNext();) {
			String val = (String) i.next();
			sb.append(val);
		}

		return sb.toString();
	}

	/**
	 * Copies characters from idx up to, but not including, the next double quote. For the line
	 * x="AB" c with idx 3 it returns "AB". It returns null when no quote follows or idx is at or
	 * past the end.
	 */
	private String readQuotedValue(String line, int idx) {
		StringBuffer sb = new StringBuffer();
		char ch = 0;
		for (int i = idx; i < line.length(); i++) {
			ch = line.charAt(i);
			if (ch == '"') {
				return sb.toString();
			}
			sb.append(ch);
		}

		return null;
	}

	/**
	 * For each value collected for field, it searches the sections whose key contains that value.
	 * In the first such section with a line containing strings[40], the line right after it
	 * supplies the result; otherwise the result is null.
	 */
	private String findValueForKey(List allLines, Map sections, String field) {
		List operators = collectValues(allLines, field);

		for (int i = 0; i < operators.size(); i++) {
			String operator = (String) operators.get(i);
			for (Iterator ii = sections.keySet().iterator(); ii.hasNext();) {
				String key = (String) ii.next();
				if (key.indexOf(operator) >= 0) {
					String section = (String) sections.get(key);
					String[] lines = StringHelper.split(section, '\n');
					boolean comment = false;
					for (int j = 0; j < lines.length; j++) {
						String line = lines[j];

						if (line.indexOf(strings[40]) >= 0) {
							comment = true;
							continue;
						}

						if (comment) {
							int idx = line.indexOf(strings[41]);
							// Reading starts six characters after strings[41]; found at index 4,
							// it begins at index 10.
							return readQuotedValue(line, idx + 6);
						}
					}
				}
			}
		}

		return null;
	}

	private String joinLines(String[] ds) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ds.length; i++) {
			sb.append(ds[i]);
			sb.append('\n');
		}
		return sb.toString();
	}

	/**
	 * Changes at most one line: the first that contains strings[0] followed by elem and also
	 * contains item. On that same line, strings[2] is then replaced by strings[1].
	 */
	private void replaceInLine(String[] ds, String elem, String item, String replacement) {
		if (replacement == null) {
			return;
		}

		for (int i = 0; i < ds.length; i++) {
			if ((ds[i].indexOf(strings[0] + elem + "") < 0) || (ds[i].indexOf(item) < 0)) {
				continue;
			}
			ds[i] = ds[i].replaceAll(item, replacement);
			ds[i] = ds[i].replaceAll(strings[2], strings[1]);
			return;
		}
	}

	/**
	 * Changes at most one line, the first containing item; replaceAll replaces every occurrence
	 * within that line.
	 */
	private void replaceFirstMatch(String[] ds, String item, String replacement) {
		for (int i = 0; i < ds.length; i++) {
			if (ds[i].indexOf(item) >= 0) {
				ds[i] = ds[i].replaceAll(item, replacement);
				return;
			}
		}
	}

	/**
	 * Returns the lines strictly between the first line containing strings[4] and the next line
	 * containing strings[3]. The end test also runs before the start marker is seen, so a
	 * strings[3] line above the start gives an empty list. After a read error, the lines gathered
	 * so far are returned.
	 */
	private List readConfigLines(String instancePath) {
		boolean ok = false;
		List ret = new ArrayList();
		String routerCfg = instancePath + "" + strings[5];

		try {
			List allLines = FileHelper.readAsList(new File(routerCfg));
			for (int i = 0; i < allLines.size(); i++) {
				String line = (String) allLines.get(i);

				if (line.indexOf(strings[4]) >= 0) {
					ok = true;
					continue;
				}

				if (line.indexOf(strings[3]) >= 0) {
					break;
				}

				if (ok) {
					ret.add(line);
				}
			}
		} catch (Throwable t) {
			LOG.error("");
		}
		return ret;
	}

	/**
	 * Maps each section's start line to the section's text, taken from regular files whose names
	 * end with strings[6], do not start with strings[7], and contain no strings[36] line. Keys are
	 * whole lines, so identical start lines in different files share one entry.
	 */
	private Map loadSections(String instancePath, String marker) throws IOException {

		LOG.info(strings[13] + instancePath + strings[9] + marker + strings[12]);

		File posDbFolder = new File(instancePath);
		File[] cfgFiles = posDbFolder.listFiles();

		Map ret = new HashMap();

		for (int i = 0; i < cfgFiles.length; i++) {
			StringBuffer sb = new StringBuffer();
			boolean ok = false;

			String name = cfgFiles[i].getName();

			if (!cfgFiles[i].isFile() || !name.endsWith(strings[6]) || name.startsWith(strings[7])) {
				continue;
			}

			List allLines = FileHelper.readAsList(cfgFiles[i]);

			if (containsMarker(allLines)) {
				continue;
			}

			String orig = null;

			for (int j = 0; j < allLines.size(); j++) {
				String line = (String) allLines.get(j);

				// A start line opens a fresh buffer and is itself included, because control falls
				// through to the append below.
				if ((line.indexOf(strings[0] + marker + "") >= 0)
						&& (line.indexOf(strings[1]) >= 0)) {
					ok = true;
					orig = line;
					sb = new StringBuffer();
					// A start line that also contains strings[8] is a one-line section. It is
					// stored at once and replaces any earlier entry with the same key without a
					// conflict check.
					if (line.indexOf(strings[8]) >= 0) {
						ok = false;
						sb.append(line + "\n");
						ret.put(orig, sb.toString());
						continue;
					}
				} else if (ok && (line.indexOf(strings[11]) >= 0)) {
					ok = false;
					sb.append(line + "\n");

					String detected = (String) ret.get(orig);
					// A repeated key is accepted only with identical text; a differing body logs
					// both versions and keeps the first.
					if ((detected == null) || (detected.equals(sb.toString()))) {
						ret.put(orig, sb.toString());
					} else {
						LOG.error(strings[10]);
						LOG.error(detected);
						LOG.error(sb.toString());
					}
				}

				if (ok) {
					sb.append(line + "\n");
				}
			}
		}
		return ret;
	}

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError, an unchecked error that can be thrown
	 * from the static initializer.
	 */
	static Class classForName(String string) {
		try {
			return Class.forName(string);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * A one-character input gets an extra XOR with 0x11; empty or longer input passes through
	 * unchanged. unmask then modifies the returned array in place.
	 */
	private static char[] prepare(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 0x11;
		}
		return cs;
	}

	/**
	 * Each character is XORed with a key chosen by its position modulo 5 from a cycle of five
	 * values; position 7 gives 7 % 5 = 2, which selects key 20. The result is interned, so equal
	 * entries share one String instance.
	 */
	private static String unmask(char[] cs) {
		int length = cs.length;
		for (int i = 0; i < length; i++) {
			char c = cs[i];
			int key;
			switch (i % 5) {
				case 0:
					key = 8;
					break;
				case 1:
					key = 53;
					break;
				case 2:
					key = 20;
					break;
				case 3:
					key = 72;
					break;
				default:
					key = 17;
					break;
			}
			cs[i] = (char) (c ^ key);
		}
		return new String(cs).intern();
	}

}
