package com.selsavia.utils.security;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer for a password column: shows one '*' for each character of the value.
 */
public class PasswordCellRenderer extends DefaultTableCellRenderer {

    /** Serializable UID. */
    private static final long serialVersionUID = 1L;

    protected void setValue(Object value) {
        int length = value == null ? 0 : value.toString().length();
        StringBuffer masked = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            masked.append('*');
        }
        setText(masked.toString());
    }
}
