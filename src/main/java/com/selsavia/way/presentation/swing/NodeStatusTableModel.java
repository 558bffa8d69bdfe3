/*
 * A DefaultTableModel that reports every cell as non-editable, so JTable never opens an editor,
 * while setValueAt calls from code still change the data.
 */
package com.selsavia.way.presentation.swing;

import javax.swing.table.DefaultTableModel;

class NodeStatusTableModel extends DefaultTableModel {
    private final  NodeStatusTable owner;

    NodeStatusTableModel( NodeStatusTable owner,
                          int rowCount,
                          int colmunCount) {
        super(rowCount, colmunCount);
        this.owner = owner;
    }

    public boolean isCellEditable(int row, int column) { return false; }
}
