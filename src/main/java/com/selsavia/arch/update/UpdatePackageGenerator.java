/*
 * Builds an update package as a ZIP stream: every entry added with content becomes a ZIP entry
 * named by its sequential id, while header data, descriptions, dependencies, entry metadata and
 * the run-before, on-success and on-failure actions build up in an in-memory UpdatePackage.
 * finalizePackage then appends one descriptor entry, rendered from that model through a
 * PrintStream over the same ZIP stream, and closes everything. close instead ends an unfinished
 * package and deletes the output file when one was given. The finalized flag makes either call act
 * only once, and entries must be added before finalizing because the stream is closed afterwards.
 */
package com.selsavia.arch.update;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

/**
 * Generator of update packages. The process is such:
 * <ul>
 * <li>Instantiate it with OutputStream or File.
 * <li>Set necessary data like effective date, ID, etc.
 * <li>If you want to add a file entry, call addEntry with an InputStream.
 * <li>Call finalizePackage, which writes the descriptor and closes the stream.
 * <li>Calling close on an unfinished package discards it; when constructed with a File, the file is deleted.
 * </ul>
 */
public final class UpdatePackageGenerator {
	
	/**
	 * Encoded strings, decoded at class load.
	 */
	private static final String[] STRINGS = {decrypt(prepare("")),
			decrypt(prepare("")), decrypt(prepare("")),
			decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")),
			decrypt(prepare("")), decrypt(prepare("")),
			decrypt(prepare("")), decrypt(prepare("")),
			decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")),
			decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")),
			decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")),
			decrypt(prepare("")), decrypt(prepare("")),
			decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")),
			decrypt(prepare("")), decrypt(prepare("")),
			decrypt(prepare("")), decrypt(prepare("")),
			decrypt(prepare("")), decrypt(prepare("")),
			decrypt(prepare("")), decrypt(prepare("")),
			decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")),
			decrypt(prepare("")),
			decrypt(prepare(""))};
	
	/**
	 * The two arrays are parallel: escapeValue applies pattern i with replacement i and indexes
	 * the patterns by the replacement count, so both arrays must keep the same length.
	 */
	private static final Pattern[] REPLACEMENT_PATTERNS = {Pattern.compile(""),Pattern.compile(""), Pattern.compile(""), Pattern.compile("")};
	private static final String[] REPLACEMENTS = {decrypt(prepare("")),decrypt(prepare("")),decrypt(prepare("")),decrypt(prepare("")) };
	
	/**
	 * Shared by the entry copying in addEntry and the descriptor PrintStream; closed by
	 * finalizePackage or close.
	 */
	private final ZipOutputStream zipOut;
	
	/**
	 * Null when constructed with a stream; used only by close to delete a discarded package.
	 */
	private final File outFile;
	
	/**
	 * Set at the start of finalizePackage and close, so a second call of either does nothing, even
	 * if the first call threw.
	 */
	private boolean finalized = false;
	
	/**
	 * The model that the descriptor is written from; copyDataFrom replaces it with a clone of
	 * another package.
	 */
	private UpdatePackage updatePackage = new UpdatePackage();
	
	/**
	 * Construct with an OutputStream, which the data will be written to.
	 */
	public UpdatePackageGenerator(OutputStream out) {
		// The caller's stream is wrapped without extra buffering, and closing the ZipOutputStream
		// closes it as well.
		this.zipOut = new ZipOutputStream(out);
		this.outFile = null;
	}
	
	/**
	 * Construct with a file, which the data will be written to.
	 * @throws FileNotFoundException 
	 */
	public UpdatePackageGenerator(File out) throws FileNotFoundException {
		this.outFile = out;
		// FileOutputStream creates or truncates the file right away, so a missing directory fails
		// here rather than at the first write.
		this.zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(out)));
	}
	
	public void setEffectiveDate(String date) {
		updatePackage.setEffectiveDate(date);
	}
	
	public void setEffectiveDate(Date date) {
		// Formats with a pattern taken from STRINGS in the default time zone and stores only the
		// resulting text.
		setEffectiveDate(new SimpleDateFormat(STRINGS[29]).format(date));
	}
	
	public void setId(int id) {
		updatePackage.setId(id);
	}
	
	public void setIsRollback(boolean isRollback) {
		updatePackage.setIsRollback(isRollback);
	}
	
	public void setOnFailure(int onFailure) {
		updatePackage.setOnFailure(onFailure);
	}
	public void setTimestamp(String s) {
		updatePackage.setTimestamp(s);
	}
	
	public void setTimestamp(Date d) {
		// Same as setEffectiveDate(Date), but with its own pattern from STRINGS.
		setTimestamp(new SimpleDateFormat(STRINGS[28]).format(d));
	}
	
	/**
	 * 
	 * @param type
	 * @see UpdatePackage#setType(int)
	 */
	public void setType(int type) {
		updatePackage.setType(type);;
	}
	
	/**
	 * 
	 * @param typeArrays
	 * @see UpdatePackage#setType(int)
	 */
	public void setType(boolean[] typeArrays) {
		// Index i of the array maps to type i: true sets it and false unsets it, so types 0 to
		// length-1 are all rewritten while higher types keep their state.
		for(int i = 0; i < typeArrays.length; i++) {
			if(typeArrays[i])  {
				updatePackage.setType(i);
			} else {
				updatePackage.unsetType(i);
			}	
		}
	}

	/**
	 * 
	 * @param type
	 * @see UpdatePackage#unsetType(int)
	 */
	public void unsetType(int type) {
		updatePackage.unsetType(type);
	}
	
	/**
	 * @param type
	 * @param description
	 * @see UpdatePackage#getDescriptions()
	 */
	public void setDescription(String type, String description) {
		updatePackage.getDescriptions().put(type, description);
	}
	
	/**
	 * @param targets
	 * @see UpdatePackage#setTargets(String[])
	 */
	public void setTargets(String[] targets) {
		updatePackage.setTargets(targets);
	}
	
	/**
	 * @param id
	 * @param version
	 * @see UpdatePackage#getDependencies()
	 */
	public void addDependency(String id, String version) {
		updatePackage.getDependencies().add(new UpdatePackage.Dependency(id, version));
	}
	
	/**
	 * 
	 * @param type
	 * @param operation
	 * @param name
	 * @param path
	 * @param targets
	 * @param in
	 * @param buffers
	 * @return the id of the new entry
	 * @throws IOException
	 * @see UpdatePackage.Entry
	 */
	public int addEntry(int type, int operation, String name, String path,
			String[] targets, InputStream in, byte[] buffers) throws IOException {
		try {
			final List<UpdatePackage.Entry> entryList = updatePackage.getEntryList();
			// Ids are 1-based and follow the list size: the third entry added gets id 3, and its
			// content is stored under the ZIP entry name "3".
			int id = entryList.size() + 1;
			// The metadata is recorded even when in is null, so an entry can appear in the
			// descriptor without any ZIP content.
			entryList.add(new UpdatePackage.Entry(id, type, operation, name, path, targets));
			if(in != null) {
				ZipEntry entry = new ZipEntry(id + "");
				zipOut.putNextEntry(entry);
				int l;
				if(buffers == null) {
					// A 2048-byte buffer is allocated only when none is passed; copyDataFrom
					// passes one so a single buffer serves all copied entries.
					buffers = new byte[2048];
				}
				// On a stream that supports marks, reset rewinds to the last mark so bytes already
				// read by the caller are still copied; with no mark set the IOException is
				// ignored.
				if(in.markSupported()) {
					try {
						in.reset();
					} catch(IOException e) {
						// No mark was set: the stream is read from where it stands.
					}
				}
				// Copies until read returns -1; a read of 0 bytes writes nothing and loops again.
				while(true) {
					l = in.read(buffers);
					if(l == -1) {
						break;
					} else {
						zipOut.write(buffers, 0, l);
					}
				}
				zipOut.closeEntry();
			}
			return id;
		} finally {
			// The input stream is closed whether the copy succeeds or throws, so the caller hands
			// ownership of it to this method.
			UpdaterUtil.close(in);
		}
	}
	
	/**
	 * Leaves the entry's targets null, so writeEntries omits the targets attribute for it.
	 */
	public int addEntry(int type, int operation, String name, String path, InputStream in, byte[] buffers) throws IOException {
		return addEntry(type, operation, name, path, null, in, buffers);
	}
	
	public void addRunBefore(String action, Map atts) throws PackageFormatException {
		// createNew returns null for an action it does not accept; that becomes a
		// PackageFormatException carrying the action name. The two following methods behave the
		// same way for their own lists.
		final UpdatePackage.RunnableAction act = UpdatePackage.RunnableAction.createNew(action, atts);
		if(act == null) {
			throw new PackageFormatException(STRINGS[30] + action);
		}
		updatePackage.getRunBefore().add(act);
	}

	public void addRunOnSuccess(String action, Map atts) throws PackageFormatException {
		final UpdatePackage.RunnableAction act = UpdatePackage.RunnableAction.createNew(action, atts);
		if(act == null) {
			throw new PackageFormatException(STRINGS[30] + action);
		}
		updatePackage.getRunOnSuccess().add(act);
	}

	public void addRunOnFailure(String action, Map atts) throws PackageFormatException {
		final UpdatePackage.RunnableAction act = UpdatePackage.RunnableAction.createNew(action, atts);
		if(act == null) {
			throw new PackageFormatException(STRINGS[30] + action);
		}
		updatePackage.getRunOnFailure().add(act);
	}
	
	/**
	 * Copies the header data of the source package and, if copyEntries is set, its entries.
	 * @param source
	 * @throws IOException if entries have already been added
	 */
	public void copyDataFrom(UpdatePackage source, boolean copyEntries) throws IOException {
		// Copying is refused once entries exist, because their content is already written under
		// ids that the replaced model would not list.
		if(updatePackage.getEntryList().size() != 0) {
			throw new IOException(STRINGS[38]);
		}
		// The clone replaces every header value set earlier; its entry list is emptied so addEntry
		// can renumber the copied entries from 1 and write their content.
		updatePackage = source.cloneAsVo();
		updatePackage.getEntryList().clear();
		// Entries are re-added in source order; with copyEntries false the package takes the
		// source's header data but has no entries.
		if(copyEntries) {
			final byte[] buffers = new byte[2048];
			final Iterator it = source.getEntryList().iterator();
			while(it.hasNext()) {
				final UpdatePackage.Entry srcEntry = (UpdatePackage.Entry) it.next();
				addEntry(srcEntry.getType(), srcEntry.getOperation(), srcEntry.getName(),
						srcEntry.getPath(), srcEntry.getTargets(), source.getEntryInputStream(srcEntry), buffers);
			}
		}
	}
	
	public void copyDataFrom(UpdatePackage source) throws IOException {
		copyDataFrom(source, true);
	}
	
	public void finalizePackage() throws IOException {
		if(!finalized) {
			finalized = true;
			
			PrintStream out = null;
			
			try {
				// No autoflush, and the charset is named by STRINGS; an unsupported name throws
				// UnsupportedEncodingException, an IOException, before the descriptor entry is
				// opened.
				out = new PrintStream(zipOut, false, STRINGS[32]);
				// The descriptor is always the last ZIP entry, after all content entries.
				final ZipEntry descEntry = new ZipEntry(STRINGS[33]);
				zipOut.putNextEntry(descEntry);
				
				out.println(STRINGS[31]);
				writeHeader(out);
			} finally {
				// The print stream is closed first so its buffered text reaches the descriptor
				// entry before the ZIP stream is finished.
				UpdaterUtil.close(out);
				UpdaterUtil.close(zipOut);
			}
		}
	}

	public void close() throws IOException {
		if(!finalized) {
			finalized = true;
			try {
				zipOut.close();
			} catch(ZipException e) {
				// Failed to close just because there was no content.
				zipOut.putNextEntry(new ZipEntry(STRINGS[14]));
				zipOut.write(new byte[1]);
				zipOut.close();
			}
			// The file is deleted only after the stream is closed, and the result of delete is
			// ignored; with a caller's stream the written bytes stay in it.
			if(outFile != null) {
				outFile.delete();
			}
		}
	}
	
	/**
	 * Header attributes go out in a fixed order, with null values skipped by outputAttribute,
	 * followed by descriptions, dependencies, entries, the three action blocks and a closing line.
	 */
	private void writeHeader(PrintStream out) {
		out.print(STRINGS[11]);
		outputAttribute(out, STRINGS[12], updatePackage.getId());
		outputAttribute(out, STRINGS[3], updatePackage.isRollback());
		outputAttribute(out, STRINGS[10], updatePackage.getTypeStr());
		outputAttribute(out, STRINGS[9], updatePackage.getEffectiveDate());
		outputAttribute(out, STRINGS[5], updatePackage.getTimestamp());
		// getOnFailure is used as an index into ONFAILURES, so an out-of-range value throws
		// ArrayIndexOutOfBoundsException only now, during finalizePackage.
		outputAttribute(out, STRINGS[7], UpdatePackage.ONFAILURES[updatePackage.getOnFailure()]);
		// The targets attribute is written only when at least one target exists.
		if(updatePackage.getTargets() != null && updatePackage.getTargets().length > 0) {
			outputAttribute(out, STRINGS[13], UpdaterUtil.join(updatePackage.getTargets(), ""));
		}
		outputAttribute(out, STRINGS[8], STRINGS[4]);
		out.println("");
		writeDescriptions(out);
		writeDependencies(out);
		writeEntries(out);
		writeRunnableActions(out, STRINGS[2], updatePackage.getRunBefore());
		writeRunnableActions(out, STRINGS[1], updatePackage.getRunOnSuccess());
		writeRunnableActions(out, STRINGS[0], updatePackage.getRunOnFailure());
		out.println(STRINGS[6]);
	}
	
	/**
	 * An empty list writes the block's opening line ended by STRINGS[16] and no closing line;
	 * otherwise each action takes one line with its name and attributes, and a closing line
	 * repeats the block name.
	 */
	private void writeRunnableActions(PrintStream out, String block, List runActions) {
		out.print(STRINGS[15]);
		out.print(block);
		if(runActions.size() == 0) {
			out.println(STRINGS[16]);
			return;
		} else {
			out.println("");
		}
		final Iterator it = runActions.iterator();
		while(it.hasNext()) {
			final UpdatePackage.RunnableAction action = (UpdatePackage.RunnableAction) it.next();
			out.print(STRINGS[18]);
			out.print(action.getName());
			// Attributes come out in the iteration order of the action's map.
			for(Iterator jt = action.getAttributes().entrySet().iterator(); jt.hasNext(); ) {
				final Map.Entry entry = (java.util.Map.Entry) jt.next();
				outputAttribute(out, entry.getKey().toString(), entry.getValue());
			}
			out.println(STRINGS[16]);
		}
		out.print(STRINGS[17]);
		out.print(block);
		out.println("");
	}
	
	private void writeEntries(PrintStream out) {
		out.println(STRINGS[25]);
		final Iterator it = updatePackage.getEntryList().iterator();
		while(it.hasNext()) {
			final UpdatePackage.Entry entry = (UpdatePackage.Entry) it.next();
			out.print(STRINGS[27]);
			outputAttribute(out, STRINGS[12], entry.getId());
			// Type and operation are array indexes into TYPES and OPERATIONS, so bad values passed
			// to addEntry only fail here, at finalization.
			outputAttribute(out, STRINGS[10], UpdatePackage.Entry.TYPES[entry.getType()]);
			outputAttribute(out, STRINGS[24], UpdatePackage.Entry.OPERATIONS[entry.getOperation()]);
			outputAttribute(out, STRINGS[26], entry.getName());
			outputAttribute(out, STRINGS[22], entry.getPath());
			if(entry.getTargets() != null && entry.getTargets().length > 0) {
				outputAttribute(out, STRINGS[13], UpdaterUtil.join(entry.getTargets(), ""));
			}
			out.println(STRINGS[16]);
		}
		out.println(STRINGS[23]);
	}
	
	private void writeDependencies(PrintStream out) {
		// With no dependencies a single line is written; otherwise an opening line, one line per
		// dependency and a closing line.
		if(updatePackage.getDependencies().size() == 0) {
			out.println(STRINGS[36]);
			return;
		} else {
			out.println(STRINGS[35]);
		}
		final Iterator it = updatePackage.getDependencies().iterator();
		while(it.hasNext()) {
			final UpdatePackage.Dependency dep = (UpdatePackage.Dependency) it.next();
			out.print(STRINGS[18]);
			out.print(dep.getName());
			out.print("");
			out.print(dep.getValue());
			out.print(STRINGS[37]);
			out.print(dep.getName());
			out.println("");
		}
		out.println(STRINGS[34]);
	}
	
	private void writeDescriptions(PrintStream out) {
		// One line per description, in map iteration order; an empty key writes the text without
		// the type attribute.
		final Iterator it = updatePackage.getDescriptions().entrySet().iterator();
		while(it.hasNext()) {
			final Map.Entry entry = (java.util.Map.Entry) it.next();
			out.print(STRINGS[19]);
			if(entry.getKey().toString().length() > 0) {
				outputAttribute(out, STRINGS[20], entry.getKey());
			}
			out.print("");
			out.print(entry.getValue());
			out.println(STRINGS[21]);
		}
	}
	
	private static void outputAttribute(PrintStream out, String att, int i) {
		outputAttribute(out, att, String.valueOf(i));
	}
	
	private static void outputAttribute(PrintStream out, String att, boolean b) {
		outputAttribute(out, att, String.valueOf(b));
	}

	/**
	 * A null value writes nothing at all, so optional fields disappear from the descriptor;
	 * otherwise a space, the name, a separator, the escaped value and a closing double quote.
	 */
	private static void outputAttribute(PrintStream out, String att, Object o) {
		if(o != null) {
			out.print(' ');
			out.print(att);
			out.print(STRINGS[39]);
			out.print(escapeValue(o));
			out.print('"');
		}
	}
	
	/**
	 * The replacements run in array order, each on the result of the one before it.
	 */
	private static String escapeValue(Object o) {
		String s = String.valueOf(o);
		for(int i = 0; i < REPLACEMENTS.length; i++) {
			s = REPLACEMENT_PATTERNS[i].matcher(s).replaceAll(REPLACEMENTS[i]);
		}
		return s;
	}
	
    /**
     * Changes only a one-character input, XORing it with a fixed constant; inputs of any other
     * length pass through unchanged.
     */
    private static char[] prepare(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) c[0] ^= 0x5e;
        return c;
    }

    /**
     * XORs each character in place with a key that repeats every five positions, so applying it
     * twice gives back the input; the result is interned so equal strings share one instance.
     */
    private static String decrypt(char[] c) {
        for (int i = 0, l = c.length; i < l; i++) {
             c[i] ^= (char) ((i % 5) == 0 ? 110 :
                             (i % 5) == 1 ? 100 :
                             (i % 5) == 2 ? 20 : 
                             (i % 5) == 3 ? 87 : 94);
        }
        return new String(c).intern();
    }

}
