/*
 * Table model for the log console: a plain DefaultTableModel whose cells can never be edited,
 * keeping a reference to its handler.
 */
package com.selsavia.way.presentation.swing;

import javax.swing.table.DefaultTableModel;

class ConsoleLogTableModel extends DefaultTableModel{

  private final ConsoleLogHandler owner;

  ConsoleLogTableModel(ConsoleLogHandler owner,int rowCount,int columnCount) {
    super(rowCount, columnCount);
    this.owner=owner;
  }

  public boolean isCellEditable(int row, int column) {
    return false;
  }
}
