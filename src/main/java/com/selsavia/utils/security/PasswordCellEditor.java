/*
 * Gives table cells one shared JTextField as their editor, and clicking that field while it is
 * editable opens SecurityConverter.virtualKeyboard. When the table's SecurityTableModel reports it
 * is loaded and the row is not dirty, editing column 5 starts from an empty field instead of the
 * stored value; every other case shows the cell's value. getCellEditorValue returns the field text
 * as the new cell value.
 */
package com.selsavia.utils.security;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor for a password column.
 * 
 */
public class PasswordCellEditor extends AbstractCellEditor implements TableCellEditor {

    /** Serializable UID. */
    private static final long serialVersionUID = 1L;

    /** The <code>JTextField</code> used as editor component. */
    JTextField editor;

    /**
     * Constructor.
     */
    public PasswordCellEditor() {
        this.editor = new JTextField();
        this.editor.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
        this.editor.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                if (editor.isEnabled() && editor.isEditable()) {
                    SecurityConverter.virtualKeyboard.launch(editor.getText());
                    editor.setText(SecurityConverter.virtualKeyboard.getText());
                }
            }
        });
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
        boolean isSelected, int row, int column) {
        // The table's model must be a SecurityTableModel; any other model makes this cast throw
        // ClassCastException.
        SecurityTableModel model = (SecurityTableModel) table.getModel();
        if (model.isLoaded() && !model.isDirty(row)) {
            // Blanking column 5 on clean rows means the stored value is not shown, and saving
            // replaces it with whatever is typed.
            if (column == 5) {
                editor.setText("");
            } else {
                editor.setText((String) value);
            }
        }else{
            // Rows that are dirty, or any row before the model is loaded, show the current value
            // so that pending edits stay visible.
            editor.setText((String)value);
        }
        return editor;
    }

    public Object getCellEditorValue() {
        return editor.getText();
    }

    public boolean isCellEditable(EventObject event) {
        if (event instanceof MouseEvent) {
            // A single click is enough to start editing; events that aren't mouse events, such as
            // key presses, also start it.
            if (((MouseEvent) event).getClickCount() >= 1) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
}
