/*
 * Table cell renderer that returns one shared opaque label for every cell, with light gray text on
 * dark gray and no border, and ignores selection and focus.
 */
package com.selsavia.way.presentation.swing;

import java.awt.Component;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TableCellRendererLabel extends JLabel 
						implements TableCellRenderer, Serializable {

	/**
	 * Constructor
	 */
	public TableCellRendererLabel() {
		
		setOpaque(true);
		setBorder(BorderFactory.createEmptyBorder());
		setForeground(UiColors.LIGHT_GRAY);
		setBackground(UiColors.DARK_GRAY);
		
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
			// Prefixes one space to the value's text; the same colors apply whatever the row,
			// column or selection.
			this.setText(" " + value.toString()); 
		
		return this;
	}

}
