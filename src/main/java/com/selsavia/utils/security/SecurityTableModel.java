/*
 * Holds the user table of the security editor as a Swing table model, one seven-slot Object array
 * per row, with the first six slots shown and the last holding a signature. A model comes from one
 * of three factories: an empty one, an import of fixed-width id/name lines, or a load of
 * comma-separated lines. The factory fixes the type reported by isImported, isNewFile and
 * isLoaded. Cell edits pass through setValueAt, which validates values, keeps the manager flag in
 * step with the level and regenerates the password. A bit set marks changed rows and is kept
 * aligned with row indexes as rows are added and removed.
 */
package com.selsavia.utils.security;

import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.utf.CharsetToolkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.Charset;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Table data model for the security editor program.
 */
public class SecurityTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	
	private static Log log = LogFactory.getLog(SecurityTableModel.class);
	/**
	 * Chosen once by the factory and stored in the final type field.
	 */
	private static final int TYPE_NEW = 0;
	private static final int TYPE_IMPORTED = 1;
	private static final int TYPE_LOADED = 2;

	private static final String[] COLUMN_NAMES = new String[] { "Manager", "Id", "Name", "Level",
			"Expiration", "Pass" };

	public static final String DEFAULT_EXPIRATION = "99991231";
	public static final String PASSWORD_MASK = "-encrypted-";

	/**
	 * Rows have seven slots, but the signature slot at index 6 lies outside VISIBLE_COLUMNS, so
	 * the table never shows it.
	 */
	public static final int COLUMNS = 7;
	public static final int VISIBLE_COLUMNS = COLUMNS - 1;
	public static final int COLUMN_MANAGER = 0;
	public static final int COLUMN_ID = 1;
	public static final int COLUMN_NAME = 2;
	public static final int COLUMN_LEVEL = 3;
	public static final int COLUMN_EXPIRATION = 4;
	public static final int COLUMN_PASSWORD = 5;

	public static final int COLUMN_SIGNATURE = 6;

	public static final String SEPARATOR = ",";

	/**
	 * When true, every cell except expiration is editable, and level values are also checked
	 * against the name pattern in canUpdate.
	 */
	public static boolean ENABLE_CONF_MODE = false;

	/**
	 * Bit i marks row i as changed. Rows added by addLine stay clear, while imported, newly added
	 * and edited rows are set.
	 */
	private BitSet dirty = new BitSet();

	private Vector data = new Vector();

	private File dataFile;
	private final int type;

	private SecurityTableModel(int type) {
		this.type = type;
	}

	private SecurityTableModel(int type, File dataFile) {
		this.type = type;
		this.dataFile = dataFile;
	}

	public static SecurityTableModel createNewData() {
		SecurityTableModel model = new SecurityTableModel(TYPE_NEW);
		log.info("Data created with no operator");
		return model;
	}

	public static SecurityTableModel importData(String filename) throws IOException {
		File dataFile = new File(filename);
		if (!dataFile.exists()) {
			throw new FileNotFoundException("File '" + filename + "' doesn't exist");
		}
		SecurityTableModel model = new SecurityTableModel(TYPE_IMPORTED, dataFile);
		log.info("Importing data from '" + dataFile.getAbsolutePath() + "'");
		List operators = FileHelper.readAsList(dataFile);
		Set idsCollection = new HashSet();
		Iterator iter = operators.iterator();
		int lineNumber = 0;
		while (iter.hasNext()) {
			String operator = (String) iter.next();

			// Each line needs at least eight characters, or substring throws. The first eight are
			// the id, checked for duplicates in this raw form, and the trimmed rest is the name.
			String id = operator.substring(0, 8);
			if (idsCollection.contains(id)) {
				log.info("User '" + id + "' duplicated, going to next operator");
				continue;
			}
			idsCollection.add(id);

			String userName = operator.substring(8).trim();
			// createRow parses the id as an int, so "00001234" becomes "1234" and non-digits throw
			// NumberFormatException.
			Object[] row = model.createRow(id, userName);
			model.addRow(row);
			// lineNumber advances only for kept rows, so it always equals the index of the row
			// just added, even after skipped duplicates.
			model.setDirty(lineNumber);
			lineNumber++;
			log.info("Added operator: " + id + " - " + userName);
		}
		log.info("Added " + idsCollection.size() + " user(s)");
		return model;
	}

	public static SecurityTableModel loadData(String filename) throws IOException {

		File securityFile = new File(filename);
		if (!securityFile.exists()) {
			throw new FileNotFoundException("File '" + filename + "' doesn't exist");
		}

		SecurityTableModel model = new SecurityTableModel(TYPE_LOADED, securityFile);

		LineNumberReader reader = null;
		// The reader decodes with the charset CharsetToolkit picks for the file, given ISO-8859-1
		// as its default.
		Charset encoding = CharsetToolkit.guessEncoding(securityFile, 4096, Charset
				.forName("ISO-8859-1"));
		reader = new LineNumberReader(new InputStreamReader(new FileInputStream(securityFile),
				encoding));

		String line = null;
		int lineNumber = 0;
		int ok = 0;
		int invalid = 0;

		try {
			while ((line = reader.readLine()) != null) {
				try {
					// A line with fewer than six fields makes the tokenizer throw
					// NoSuchElementException, which is logged and skipped. A non-numeric level
					// raises NumberFormatException, which is not caught here and ends the load
					// after the reader closes.
					model.addLine(line);
					ok++;
				} catch (NoSuchElementException e) {
					log.warn("Line number " + lineNumber + " is invalid");
					invalid++;
				}
				lineNumber++;
			}
		} finally {
			reader.close();
		}
		log.info("Finished reading file with " + lineNumber + " lines: " + ok + " added and "
				+ invalid + " invalid");
		return model;
	}

	/**
	 * Matches the id in slot 1 against every row by exact string, so "0123" and "123" count as
	 * different users.
	 */
	private boolean checkDataExistedByRow(Object[] aData) {
		int cnt = this.getRowCount();
		String userId = (String) aData[1];
		for (int i = 0; i < cnt; i++) {
			Object[] rowData = (Object[]) this.data.get(i);
			String tempId = (String) rowData[1];
			if (tempId.compareTo(userId) == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Used by setValueAt to refuse an id already present in any row, including the row being
	 * edited.
	 */
	private boolean checkDataExistedByColumn(Object value) {
		int cnt = this.getRowCount();
		String userId = value.toString();
		for (int i = 0; i < cnt; i++) {
			Object[] rowData = (Object[]) this.data.get(i);
			String tempId = (String) rowData[1];
			if (tempId.compareTo(userId) == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The new row goes last, so its index is the row count minus one. It is marked dirty before
	 * listeners are told.
	 */
	public boolean addNewRow(Object[] aData) {
		if (checkDataExistedByRow(aData)) {
			log.info("Existed user with id " + aData[1]);
			return false;
		}

		this.addRow(aData);
		int line = this.getRowCount() - 1;
		this.setDirty(line);
		this.fireTableDataChanged();
		log.info("Added user with id " + aData[1] + " at row " + line);
		return true;
	}

	/**
	 * Replaces the whole row array and silently ignores out-of-range rows. Other methods index all
	 * seven slots, so the new array needs them all.
	 */
	public void updateRow(Object[] aData, int row) {
		if (row < 0 || row >= getRowCount()) {
			return;
		}
		Vector dataVector = this.getDataVector();
		dataVector.set(row, aData);

		setDirty(row);
		this.fireTableDataChanged();

		log.info("Updated user at row " + row);
	}

	/**
	 * Returns how many manager rows were kept. Walking backwards keeps later indexes valid when
	 * rows is ascending, since each removal only shifts rows after it.
	 */
	public int deleteRow(int[] rows) {
		int count = 0;
		if (this.getDataVector() == null || rows.length == 0) {
			return 0;
		}
		
		for (int i = (rows.length - 1); i >= 0; i--) {
			int currentRow = rows[i];
			if (!isManager(currentRow)) {
				this.getDataVector().remove(currentRow);
				int size = this.getDataVector().size();
				// Dirty bits shift down with the rows. For example, removing row 2 of 5 copies
				// bits 3 and 4 into 2 and 3, then clears bit 4.
				for (int j = currentRow; j < size; j++) {
					this.dirty.set(j, this.dirty.get(j + 1));
				}
				this.dirty.clear(size);
			} else {
				count++;
			}
		}

		
		// The event spans the first to the last requested index, kept manager rows included.
		fireTableRowsDeleted(rows[0], rows[rows.length - 1]);
		log.info("Deleted users from row " + rows[0] + " to " + rows[rows.length - 1] + "; "
				+ count + " manager(s) NOT deleted!");
		return count;
	}

	/**
	 * Fields come in the order id, name, level, expiration, password, signature, and tokens past
	 * the sixth are ignored. StringTokenizer merges adjacent commas, so an empty field shifts
	 * later fields left.
	 */
	private void addLine(String line) {
		Object[] member = new Object[COLUMNS];

		StringTokenizer userTokenizer = new StringTokenizer(line, SecurityTableModel.SEPARATOR);
		member[COLUMN_ID] = userTokenizer.nextToken();
		member[COLUMN_NAME] = userTokenizer.nextToken();
		member[COLUMN_LEVEL] = userTokenizer.nextToken();
		member[COLUMN_EXPIRATION] = userTokenizer.nextToken();
		member[COLUMN_PASSWORD] = userTokenizer.nextToken();
		member[COLUMN_SIGNATURE] = userTokenizer.nextToken();

		int level = Integer.parseInt((String) member[COLUMN_LEVEL]);
		// Level 86 or higher marks a manager: "85" gives false and "86" gives true.
		member[COLUMN_MANAGER] = (level < 86) ? Boolean.FALSE : Boolean.TRUE;

		addRow(member);
		log.info("Added operator: " + member[COLUMN_ID] + " " + member[COLUMN_NAME]);
	}

	private Object[] createRow(String userId, String name) {
		Object[] row = new Object[COLUMNS];

		row[COLUMN_MANAGER] = Boolean.FALSE;
		String id = String.valueOf(Integer.parseInt(userId));
		row[COLUMN_ID] = id;
		row[COLUMN_NAME] = name;
		row[COLUMN_LEVEL] = "0";
		row[COLUMN_EXPIRATION] = DEFAULT_EXPIRATION;
		row[COLUMN_PASSWORD] = "0";
		row[COLUMN_SIGNATURE] = "";
		return row;
	}

	/**
	 * Expiration is never editable, and conf mode opens every other cell. Otherwise manager rows
	 * are locked.
	 */
	public boolean isCellEditable(int row, int col) {
		if (col == COLUMN_EXPIRATION) {
			return false;
		}

		if (ENABLE_CONF_MODE) {
			return true;
		}

		Object[] rowData = (Object[]) this.data.get(row);
		boolean manager = ((Boolean) rowData[0]).booleanValue();
		if (manager) {
			return false;
		}

		// For a non-manager row the last clause holds only when col is not the manager column, so
		// in normal mode only id and name are editable.
		if (col != COLUMN_PASSWORD && col != COLUMN_LEVEL && (col != COLUMN_MANAGER || manager)) {
			return true;
		}

		return false;
	}

	/**
	 * Column 0 reports Boolean so a JTable can draw the manager flag as a check box.
	 */
	public Class getColumnClass(int columnIndex) {
		Class clazz = null;
		try {
			clazz = Class.forName("java.lang.String");
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		if (columnIndex == 0) {
			try {
				clazz = Class.forName("java.lang.Boolean");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		return clazz;
	}

	public int getColumnCount() {
		return VISIBLE_COLUMNS;
	}

	public int getRowCount() {
		return this.data.size();
	}

	/**
	 * The hidden signature slot counts as out of range here and yields null.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (rowIndex < 0 || rowIndex >= this.data.size() || columnIndex < 0
				|| columnIndex >= VISIBLE_COLUMNS) {
			return null;
		}
		Object[] rowData = (Object[]) this.data.get(rowIndex);
		return rowData[columnIndex];
	}

	/**
	 * Checks run in order: range, unique id, unchanged value, format, then level parse. Only then
	 * is the value stored and events fired.
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (rowIndex < 0 || rowIndex > this.data.size() || columnIndex < 0
				|| columnIndex > COLUMN_SIGNATURE) {
			return;
		}
		if(columnIndex == COLUMN_ID) {
			boolean existed = checkDataExistedByColumn(aValue);
			if(existed) {
				return;
			}
		}
		Object[] rowData = (Object[]) this.data.get(rowIndex);
		// Writing the same value again leaves the row clean and fires nothing.
		if (rowData[columnIndex].equals(aValue)) {
			return;
		}

		if (!canUpdate(rowData, aValue, columnIndex)) {
			return;
		}

		if (columnIndex == COLUMN_LEVEL) {
			try {
				// Level must parse as an int here, because canUpdate pattern-checks level only in
				// conf mode.
				Integer.parseInt((String) aValue);
			} catch (NumberFormatException e) {
				return;
			}
		}

		rowData[columnIndex] = aValue;
		if (columnIndex == COLUMN_LEVEL) {
			int level = Integer.parseInt((String) rowData[columnIndex]);
			rowData[COLUMN_MANAGER] = (level < 86) ? Boolean.FALSE : Boolean.TRUE;
		}

		setDirty(rowIndex);

		fireTableCellUpdated(rowIndex, columnIndex);

		// Any change other than to the password regenerates it from the id, so editing a name also
		// replaces a stored password.
		if (columnIndex != COLUMN_PASSWORD) {
			resetPassword(rowData);
			fireTableCellUpdated(rowIndex, COLUMN_PASSWORD);
		}

		// Toggling the manager flag then overwrites level and password through setManager.
		if (columnIndex == COLUMN_MANAGER) {
			setManager(rowIndex);
		}
	}

	/**
	 * An id must be one to six digits and a password one to ten digits. Names match the pattern
	 * below, and all other columns pass unchecked.
	 */
	private boolean canUpdate(Object[] rowData, Object aValue, int columnIndex) {
		if (columnIndex == COLUMN_ID) {
			String id = (String) aValue;
			Pattern pat = Pattern.compile("\\D");
			Matcher matcher = pat.matcher(id);
			if (aValue.equals("") || id.length() > 6 || matcher.find()) {
				return false;
			}
		} else if (columnIndex == COLUMN_NAME
				|| (columnIndex == COLUMN_LEVEL && ENABLE_CONF_MODE)) {
			String name = (String) aValue;
			// Allows letters, digits, underscore, apostrophe, hyphen and whitespace, with at least
			// one character.
			Pattern pat = Pattern.compile("^[\\w\\'\\-\\s]+$");
			Matcher matcher = pat.matcher(name);
			if (!matcher.find()) {
				return false;
			}
		} else if (columnIndex == COLUMN_PASSWORD) {
			String pwd = (String) aValue;
			Pattern pat = Pattern.compile("\\D");
			Matcher matcher = pat.matcher(pwd);
			if (aValue.equals("") || pwd.length() > 10 || matcher.find()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Indexes outside the six visible columns get AbstractTableModel's default letter names.
	 */
	public String getColumnName(int column) {
		if (column < 0 || column >= VISIBLE_COLUMNS) {
			return super.getColumnName(column);
		}
		return COLUMN_NAMES[column];
	}

	public void addRow(Object[] data) {
		this.data.add(data);
	}

	protected Vector getDataVector() {
		return this.data;
	}

	public File getDataFile() {
		return dataFile;
	}

	public boolean isManager(int rowIndex) {
		Object[] rowData = (Object[]) this.data.elementAt(rowIndex);
		return ((Boolean) rowData[0]).booleanValue();
	}

	/**
	 * Promotion takes the level from the "level.default" editor property and derives the password
	 * from the id. Demotion sets both to "0".
	 */
	public void setManager(int rowIndex) {
		Object[] rowData = (Object[]) this.data.elementAt(rowIndex);
		boolean manager = ((Boolean) rowData[COLUMN_MANAGER]).booleanValue();
		if (manager) {
			rowData[COLUMN_LEVEL] = EditorProperties.getProperty("level.default");
			resetPassword(rowData);
			log.info("User in row " + rowIndex + " promoted to manager");
		} else {
			rowData[COLUMN_LEVEL] = "0";
			rowData[COLUMN_PASSWORD] = "0";
			log.info("User in row " + rowIndex + " set to operator");
		}
		fireTableDataChanged();
	}

	/**
	 * The password becomes the last three characters of the id: "12345" gives "345", and "7" stays
	 * "7".
	 */
	private void resetPassword(Object[] rowData) {
		String pass = (String) rowData[COLUMN_ID];
		pass = pass.length() >= 3 ? pass.substring(pass.length() - 3) : pass;
		rowData[COLUMN_PASSWORD] = pass;
	}

	/**
	 * Indexes beyond the current rows are ignored, so a row must be added before it is marked.
	 */
	public void setDirty(int line) {
		if (line < 0 || line >= this.data.size()) {
			return;
		}
		this.dirty.set(line);
	}

	public boolean isDirty(int line) {
		if (line < 0 || line >= this.data.size()) {
			return false;
		}
		return this.dirty.get(line);
	}

	public boolean isImported() {
		if (this.type == TYPE_IMPORTED) {
			return true;
		}
		return false;
	}

	public boolean isNewFile() {
		if (type == TYPE_NEW) {
			return true;
		}

		return false;
	}

	public boolean isLoaded() {
		if (type == TYPE_LOADED) {
			return true;
		}

		return false;
	}
}
