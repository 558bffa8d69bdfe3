/*
 * Exercises SecurityTableModel's checks on edits and its tracking of changed rows across deletes.
 * It also tests Digest.generateLine, which turns a row's fields into a signed comma-separated
 * line. The static ENABLE_CONF_MODE flag is switched on only around the level edits.
 */
package com.selsavia.utils.security;

import com.selsavia.arch.util.Digest;

import junit.framework.TestCase;

/** The editing rules of the operator table, and the signed line a changed row is saved as. */
public class SecurityTableModelTest extends TestCase {

    /**
     * Builds a row in column order: a false flag, the id, the name, level "0", the default
     * expiration, "0" and an empty string.
     */
    private static Object[] row(String id, String name) {
        return new Object[] { Boolean.FALSE, id, name, "0", SecurityTableModel.DEFAULT_EXPIRATION, "0", "" };
    }

    public void testEditingRules() {
        SecurityTableModel model = SecurityTableModel.createNewData();
        assertTrue(model.addNewRow(row("123456", "Ana")));
        assertFalse("same id twice", model.addNewRow(row("123456", "Bruno")));

        model.setValueAt("Ana Maria", 0, SecurityTableModel.COLUMN_NAME);
        assertEquals("Ana Maria", model.getValueAt(0, SecurityTableModel.COLUMN_NAME));
        // The reset password is the id's last three digits: 123456 gives 456.
        assertEquals("a change resets the password from the id", "456",
                model.getValueAt(0, SecurityTableModel.COLUMN_PASSWORD));

        // Neither a non-digit id nor a seven-digit one replaces 123456.
        model.setValueAt("12a", 0, SecurityTableModel.COLUMN_ID);
        model.setValueAt("1234567", 0, SecurityTableModel.COLUMN_ID);
        assertEquals("an id must be 1 to 6 digits", "123456", model.getValueAt(0, SecurityTableModel.COLUMN_ID));

        // The flag is static, so it is turned off again in finally even when an assertion fails.
        SecurityTableModel.ENABLE_CONF_MODE = true;
        try {
            model.setValueAt("ninety", 0, SecurityTableModel.COLUMN_LEVEL);
            assertEquals("a level that is not a number is refused", "0",
                    model.getValueAt(0, SecurityTableModel.COLUMN_LEVEL));
            model.setValueAt("90", 0, SecurityTableModel.COLUMN_LEVEL);
        } finally {
            SecurityTableModel.ENABLE_CONF_MODE = false;
        }
        // 90 is at least 86, so the row becomes a manager, and its name cell turns read-only.
        assertTrue("level 86 or more makes a manager", model.isManager(0));
        assertFalse(model.isCellEditable(0, SecurityTableModel.COLUMN_NAME));
        assertEquals("managers are kept", 1, model.deleteRow(new int[] { 0 }));
    }

    public void testDeleteKeepsDirtyStateWithItsRow() {
        SecurityTableModel model = SecurityTableModel.createNewData();
        model.addRow(row("1001", "Ana"));
        model.addRow(row("1002", "Bruno"));
        model.addRow(row("1003", "Carla"));

        model.setValueAt("Carla Maria", 2, SecurityTableModel.COLUMN_NAME);
        // Deleting row 0 shifts Bruno to index 0 and the edited Carla from index 2 to 1; the dirty
        // mark must move with her.
        model.deleteRow(new int[] { 0 });
        assertFalse(model.isDirty(0));
        assertTrue("the changed row moved up and is still dirty", model.isDirty(1));
    }

    public void testSavedLineIsSigned() {
        String line = Digest.generateLine(new String[] { "1003", "Ana", "0", "99991231", "003" });
        String changed = Digest.generateLine(new String[] { "1003", "Ana Maria", "0", "99991231", "003" });
        String[] fields = line.split(",");
        assertEquals(6, fields.length);
        // The first four fields come back unchanged ahead of the fifth. The fifth no longer equals
        // the input 003, and an appended sixth field differs when only the name changes.
        assertEquals("1003,Ana,0,99991231", line.substring(0, line.indexOf(fields[4]) - 1));
        assertFalse("003".equals(fields[4]));
        assertFalse(fields[5].equals(changed.split(",")[5]));
    }
}
