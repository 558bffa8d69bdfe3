/*
 * Holds an update package: id, rollback flag, type flags, dates, failure policy, targets,
 * descriptions per language, dependencies, file entries and three action lists. The no-arg
 * constructor gives an empty object filled through setters. The File constructor opens the zip,
 * finds the descriptor entry and parses it with DescriptorHandler, which writes straight into
 * these fields. The zip stays open so getEntryInputStream can serve entry data until close is
 * called. cloneAsVo copies the parsed data into a new object that has no zip behind it.
 */
package com.selsavia.arch.update;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An update package: a zip holding one entry per file (named by the entry id) and a descriptor,
 * as {@link UpdatePackageGenerator} writes it. Built empty it is a value object the generator fills;
 * built from a file it reads the descriptor back and serves the entries' data.
 */
public class UpdatePackage {

	/** Package types; a package may have several (see {@link #getType()}). */
	public static final String[] TYPES = {"data", "config", "software", "images"};

	/** What the updater does when applying the package fails. */
	public static final String[] ONFAILURES = {"rollback", "ignore"};

	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_DEPENDENCIES = "dependencies";
	private static final String TAG_ENTRIES = "entries";
	private static final String[] TAG_ACTIONS = {"runBefore", "runOnSuccess", "runOnFailure"};
	private static final String SEPARATOR = ",";

	private int id;
	private boolean rollback;
	/**
	 * Flag i is true when TYPES[i] is one of the package's types.
	 */
	private final boolean[] type = new boolean[TYPES.length];
	private String effectiveDate;
	private String timestamp;
	/**
	 * Index into ONFAILURES, set from the descriptor's onFailure attribute.
	 */
	private int onFailure;
	private String[] targets;
	/**
	 * Keyed by the description's language attribute, in the order read. A description with no
	 * attribute goes under the empty-string key.
	 */
	private final Map descriptions = new LinkedHashMap();
	private final List dependencies = new ArrayList();
	private final List<Entry> entryList = new ArrayList<Entry>();
	private final List runBefore = new ArrayList();
	private final List runOnSuccess = new ArrayList();
	private final List runOnFailure = new ArrayList();

	/**
	 * Null for objects built empty or cloned, and after close. getEntryInputStream then returns
	 * null.
	 */
	private ZipFile zip;

	public UpdatePackage() {
	}

	/**
	 * Opens the package file and reads its descriptor: the one zip entry not named by an entry id.
	 */
	public UpdatePackage(File file) throws IOException, PackageFormatException {
		zip = new ZipFile(file);
		try {
			ZipEntry descriptor = null;
			for (Enumeration en = zip.entries(); en.hasMoreElements();) {
				ZipEntry ze = (ZipEntry) en.nextElement();
				// Entry data is stored under all-digit names, so the descriptor is any other
				// entry. If there are several, the last one enumerated wins. With entries "1", "2"
				// and "package.xml", the descriptor is "package.xml".
				if (!ze.getName().matches("[0-9]+")) {
					descriptor = ze;
				}
			}
			if (descriptor == null) {
				// A zip holding only digit-named entries has no descriptor and is rejected.
				throw new PackageFormatException(file.getName());
			}
			InputStream in = zip.getInputStream(descriptor);
			try {
				SAXParserFactory.newInstance().newSAXParser().parse(in, new DescriptorHandler());
			} finally {
				UpdaterUtil.close(in);
			}
		} catch (SAXException e) {
			// Every failure path closes the zip before throwing, so a rejected file is not left
			// open. Parser and runtime errors, such as a bad number or an unknown type name, are
			// wrapped with the file name.
			close();
			throw new PackageFormatException(file.getName(), e);
		} catch (RuntimeException e) {
			close();
			throw new PackageFormatException(file.getName(), e);
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			close();
			throw new PackageFormatException(file.getName(), e);
		} catch (PackageFormatException e) {
			close();
			throw e;
		} catch (IOException e) {
			close();
			throw e;
		}
	}

	/** Reads the descriptor: package attributes, descriptions, dependencies, entries, actions. */
	private final class DescriptorHandler extends DefaultHandler {
		/**
		 * Stack of open element names. Its size before a push is the depth of the element being
		 * started.
		 */
		private final List path = new ArrayList();
		private final StringBuffer text = new StringBuffer();
		private String lang;

		public void startElement(String uri, String local, String qName, Attributes atts) throws SAXException {
			int depth = path.size();
			String parent = depth > 0 ? (String) path.get(depth - 1) : null;
			path.add(qName);
			// Cleared at every start tag, so at an end tag the buffer holds only the text read
			// since the last start tag. That is the full text for leaf elements.
			text.setLength(0);
			if (depth == 0) {
				// A missing or non-numeric id makes parseInt throw, and the constructor reports it
				// as a PackageFormatException.
				id = Integer.parseInt(atts.getValue("id"));
				// A missing rollback attribute reads as false.
				rollback = Boolean.valueOf(atts.getValue("rollback")).booleanValue();
				String types = atts.getValue("type");
				if (types != null && types.length() > 0) {
					String[] t = types.split(SEPARATOR);
					for (int i = 0; i < t.length; i++) {
						// For example, "data,images" sets flags 0 and 3. An unknown name makes
						// indexOf throw.
						setType(indexOf(TYPES, t[i]));
					}
				}
				effectiveDate = atts.getValue("effectiveDate");
				timestamp = atts.getValue("timestamp");
				// onFailure is required: a null or unknown value makes indexOf throw.
				onFailure = indexOf(ONFAILURES, atts.getValue("onFailure"));
				targets = split(atts.getValue("targets"));
			} else if (depth == 1 && TAG_DESCRIPTION.equals(qName)) {
				// Takes the first attribute, whatever its name.
				lang = atts.getLength() > 0 ? atts.getValue(0) : null;
			} else if (depth == 2 && TAG_ENTRIES.equals(parent)) {
				entryList.add(new Entry(Integer.parseInt(atts.getValue("id")),
						indexOf(Entry.TYPES, atts.getValue("type")),
						indexOf(Entry.OPERATIONS, atts.getValue("operation")),
						atts.getValue("name"), atts.getValue("path"), split(atts.getValue("targets"))));
			} else if (depth == 2 && indexOf(TAG_ACTIONS, parent) >= 0) {
				Map map = new LinkedHashMap();
				for (int i = 0; i < atts.getLength(); i++) {
					map.put(atts.getQName(i), atts.getValue(i));
				}
				// Each action keeps a copy of its element's attributes, in document order.
				RunnableAction action = RunnableAction.createNew(qName, map);
				if (action == null) {
					throw new SAXException(qName);
				}
				// The parent tag picks the list: runBefore, runOnSuccess or runOnFailure.
				getActions(indexOf(TAG_ACTIONS, parent)).add(action);
			}
		}

		public void characters(char[] ch, int start, int length) {
			// SAX may deliver one text node in several chunks, so they are appended.
			text.append(ch, start, length);
		}

		public void endElement(String uri, String local, String qName) {
			// The index of the element being closed, one less than the stack size.
			int depth = path.size() - 1;
			String parent = depth > 0 ? (String) path.get(depth - 1) : null;
			if (depth == 1 && TAG_DESCRIPTION.equals(qName)) {
				descriptions.put(lang == null ? "" : lang, text.toString());
			} else if (depth == 2 && TAG_DEPENDENCIES.equals(parent)) {
				// One dependency per child of dependencies: the element name and its text.
				dependencies.add(new Dependency(qName, text.toString()));
			}
			// Pops the closed element so the depths of later elements stay right.
			path.remove(depth);
		}
	}

	private List getActions(int block) {
		// Block 0 maps to runBefore, 1 to runOnSuccess, and any other value to runOnFailure.
		return block == 0 ? runBefore : block == 1 ? runOnSuccess : runOnFailure;
	}

	private static int indexOf(String[] names, String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return i;
			}
		}
		// Compared by identity: only TAG_ACTIONS gets -1 for a miss. For every other table, an
		// unknown or null name throws IllegalArgumentException.
		if (names == TAG_ACTIONS) {
			return -1;
		}
		throw new IllegalArgumentException(name);
	}

	private static String[] split(String s) {
		// Null or empty gives null rather than an empty array. "a,b" gives {"a", "b"}.
		return s == null || s.length() == 0 ? null : s.split(SEPARATOR);
	}

	/** The data of the entry, or null when the entry carries none (a delete). */
	public InputStream getEntryInputStream(Entry entry) throws IOException {
		// Entry data sits under the decimal id as its zip name, so entry 7 is read from "7".
		ZipEntry ze = zip == null ? null : zip.getEntry(String.valueOf(entry.getId()));
		return ze == null ? null : zip.getInputStream(ze);
	}

	/** A copy of the package data without the zip behind it. */
	public UpdatePackage cloneAsVo() {
		// Only the lists and the targets array are copied. Entry, Dependency and RunnableAction
		// objects are shared with this package.
		UpdatePackage vo = new UpdatePackage();
		vo.id = id;
		vo.rollback = rollback;
		System.arraycopy(type, 0, vo.type, 0, type.length);
		vo.effectiveDate = effectiveDate;
		vo.timestamp = timestamp;
		vo.onFailure = onFailure;
		vo.targets = targets == null ? null : (String[]) targets.clone();
		vo.descriptions.putAll(descriptions);
		vo.dependencies.addAll(dependencies);
		vo.entryList.addAll(entryList);
		vo.runBefore.addAll(runBefore);
		vo.runOnSuccess.addAll(runOnSuccess);
		vo.runOnFailure.addAll(runOnFailure);
		return vo;
	}

	public void close() throws IOException {
		// Safe to call more than once. After the first call, the zip is null and nothing happens.
		if (zip != null) {
			zip.close();
			zip = null;
		}
	}

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public boolean isRollback() { return rollback; }
	public void setIsRollback(boolean rollback) { this.rollback = rollback; }
	public String getEffectiveDate() { return effectiveDate; }
	public void setEffectiveDate(String effectiveDate) { this.effectiveDate = effectiveDate; }
	public String getTimestamp() { return timestamp; }
	public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
	public int getOnFailure() { return onFailure; }
	public void setOnFailure(int onFailure) { this.onFailure = onFailure; }
	public String[] getTargets() { return targets; }
	public void setTargets(String[] targets) { this.targets = targets; }
	public Map getDescriptions() { return descriptions; }
	public List getDependencies() { return dependencies; }
	public List<Entry> getEntryList() { return entryList; }
	public List getRunBefore() { return runBefore; }
	public List getRunOnSuccess() { return runOnSuccess; }
	public List getRunOnFailure() { return runOnFailure; }

	/** The description without a type, else the first one. */
	public String getDescription() {
		// Prefers the description with no language attribute. Otherwise it returns the first one
		// read, and null when there are none.
		Object d = descriptions.get("");
		if (d == null && !descriptions.isEmpty()) {
			d = descriptions.values().iterator().next();
		}
		return (String) d;
	}

	/** Flags by index of {@link #TYPES}. */
	public boolean[] getType() { return type; }
	/**
	 * i must be a valid index into TYPES; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public void setType(int i) { type[i] = true; }
	public void unsetType(int i) { type[i] = false; }

	public String getTypeStr() {
		List names = new ArrayList();
		for (int i = 0; i < type.length; i++) {
			if (type[i]) {
				names.add(TYPES[i]);
			}
		}
		// Names follow TYPES order. Flags 0 and 2 give "data" and "software", joined with the
		// comma separator.
		return UpdaterUtil.join(names.toArray(), SEPARATOR);
	}

	/** A file of the package: added/replaced or deleted at path on the targets. */
	public static class Entry {
		public static final String[] TYPES = {"file", "jar", "native", "resource"};
		public static final String[] OPERATIONS = {"add", "delete"};

		private final int id;
		private final int type;
		private final int operation;
		private final String name;
		private final String path;
		/**
		 * Null when the entry's targets attribute is absent or empty.
		 */
		private final String[] targets;

		public Entry(int id, int type, int operation, String name, String path, String[] targets) {
			this.id = id;
			this.type = type;
			this.operation = operation;
			this.name = name;
			this.path = path;
			this.targets = targets;
		}

		public int getId() { return id; }
		public int getType() { return type; }
		public int getOperation() { return operation; }
		public String getName() { return name; }
		public String getPath() { return path; }
		public String[] getTargets() { return targets; }
	}

	/** A package this one needs, by id and version. */
	public static class Dependency {
		private final String name;
		private final String value;

		public Dependency(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() { return name; }
		public String getValue() { return value; }
	}

	/** An action run before, on success or on failure of the update, with its attributes. */
	public static class RunnableAction {
		private final String name;
		private final Map attributes;

		private RunnableAction(String name, Map attributes) {
			this.name = name;
			this.attributes = attributes;
		}

		/** @return the action, or null when the name is no action name */
		public static RunnableAction createNew(String name, Map atts) {
			if (name == null || name.length() == 0) {
				return null;
			}
			// The attributes are copied, so later changes to the caller's map do not reach the
			// action. A null map gives an empty one.
			return new RunnableAction(name, atts == null ? new LinkedHashMap() : new LinkedHashMap(atts));
		}

		public String getName() { return name; }
		public Map getAttributes() { return attributes; }
	}
}
