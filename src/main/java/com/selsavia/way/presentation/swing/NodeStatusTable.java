/*
 * Builds a read-only JTable of node status with ten fixed columns and turns a row selection into a
 * workflow action. setRows and updateRow write the same ten values in the same column order, keyed
 * by the node's short name in column 0. When the user selects rows, the listener joins their
 * column-0 ids with '|' into one shared Parameter, attaches it to one shared Action and runs it
 * through UiControl by way of NodeStatusTableAction, which returns that Action. The Action,
 * Parameter and parameter list are created once in initActions and reused for every selection.
 */
package com.selsavia.way.presentation.swing;

import com.selsavia.arch.config.wrappers.StoreType;
import com.selsavia.arch.datatypes.IAction;
import com.selsavia.arch.datatypes.IActionParameter;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.ConstantTranslator;
import com.selsavia.pos.core.data.Action;
import com.selsavia.pos.core.data.Parameter;
import com.selsavia.way.core.dataTypes.INodeStatus;
import com.selsavia.way.presentation.UiControl;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class NodeStatusTable {
    private static final int ROW_HEIGHT = 18;

    private JTable table;
    private DefaultTableModel model;
    private ButtonLabel buttonAction;
    /**
     * Package-private so NodeStatusTableAction can return it; assigned only in initActions.
     */
    IAction action;
    /**
     * A single object changed on every selection; its value is the pipe-joined id list.
     */
    private IActionParameter parameter;
    /**
     * A one-element list wrapping parameter, attached to action again on each selection.
     */
    private  ArrayList parameters;

    /**
     * Entries 3 to 12 are column headers; entries 0 to 2 give the action type, the parameter name
     * and the workflow.
     */
    private static String[] strings = {
            decode(encode("")), //0
            decode(encode("")), //1
            decode(encode("")), //2
            decode(encode("")), //3
            decode(encode("")), //4
            decode(encode("")), //5
            decode(encode("")), //6
            decode(encode("")), //7
            decode(encode("")), //8
            decode(encode("")), //9
            decode(encode("")), //10
            decode(encode("")), //11
            decode(encode("")), //12
    };

    /**
     * Each TableColumn's model index ties it to a position in the row arrays built by setRows,
     * from 0 for the node id to 9 for the IP. If the column order changes here, setRows and
     * updateRow must change with it. All headers share one renderer.
     */
    public NodeStatusTable() {
        boolean flag = MainFrame.stopLoops;
        DefaultTableColumnModel cm = new DefaultTableColumnModel();

        // Create a new renderer for all headers.
        TableCellRendererLabel headerCellRenderer = new TableCellRendererLabel();

        // Configure POS column.
        TableColumn  column = new TableColumn ();
        column.setHeaderRenderer(headerCellRenderer);
        column.setHeaderValue(strings[8]);
        column.setPreferredWidth(40);
        // Model index 0 holds the node short name, which updateRow and the selection listener read
        // back as the row key.
        column.setModelIndex(0);
        column.setResizable(false);

        // Configure POD column.
        TableColumn  pod = new TableColumn ();
        pod.setHeaderRenderer(headerCellRenderer);
        pod.setHeaderValue(strings[11]);
        pod.setPreferredWidth(60);
        pod.setModelIndex(1);

        // Configure Status column.
        TableColumn  status = new TableColumn ();
        status.setHeaderRenderer(headerCellRenderer);
        status.setHeaderValue(strings[4]);
        status.setPreferredWidth(70);
        status.setModelIndex(2);

        // Configure net column.
        TableColumn  net = new TableColumn ();
        net.setHeaderRenderer(headerCellRenderer);
        net.setHeaderValue(strings[6]);
        net.setPreferredWidth(34);
        net.setModelIndex(3);

        // Configure last-update column.
        TableColumn  update = new TableColumn ();
        update.setHeaderRenderer(headerCellRenderer);
        update.setHeaderValue(strings[10]);
        update.setPreferredWidth(90);
        update.setModelIndex(4);

        // Configure operator column.
        TableColumn  operator = new TableColumn ();
        operator.setHeaderRenderer(headerCellRenderer);
        operator.setHeaderValue(strings[3]);
        operator.setPreferredWidth(130);
        operator.setModelIndex(5);

        TableColumn businessDayColumn = new TableColumn();
        businessDayColumn.setHeaderRenderer(headerCellRenderer);
        businessDayColumn.setHeaderValue(strings[12]);
        businessDayColumn.setPreferredWidth(94);
        businessDayColumn.setModelIndex(6);

        // Configure version column.
        TableColumn  version = new TableColumn ();
        version.setHeaderRenderer(headerCellRenderer);
        version.setHeaderValue(strings[7]);
        version.setPreferredWidth(130);
        version.setModelIndex(7);

        // Configure package column.
        TableColumn  packag = new TableColumn ();
        packag.setHeaderRenderer(headerCellRenderer);
        packag.setHeaderValue(strings[9]);
        packag.setPreferredWidth(50);
        packag.setModelIndex(8);

        // Configure ip column.
        TableColumn  ip = new TableColumn ();
        ip.setHeaderRenderer(headerCellRenderer);
        ip.setHeaderValue(strings[5]);
        ip.setPreferredWidth(90);
        ip.setModelIndex(9);

        // The columns are added in model-index order, so the initial view order matches the row
        // arrays.
        cm.setColumnMargin(2);
        cm.addColumn(column);
        cm.addColumn(pod);
        cm.addColumn(status);
        cm.addColumn(net);
        cm.addColumn(update);
        cm.addColumn(operator);
        cm.addColumn(businessDayColumn);
        cm.addColumn(version);
        cm.addColumn(packag);
        cm.addColumn(ip);
        // Create a new table model in order to block editing.
        model = new NodeStatusTableModel(this, 0, cm.getColumnCount());
        // Assign the column model and the table model to the table.
        table = new JTable(model, cm);
        table.setRowHeight(ROW_HEIGHT);

        // The table must exist before the listener attaches to its selection model, and
        // initActions fills the action, parameter and buttonAction that the listener uses.
        initActions();
        addSelectionListener();

        if(flag) {
            int b = RecoverableException.counter;
            b++;
            RecoverableException.counter = b;
        }
    }


    /**
     * The type and workflow are fixed here. buttonAction wraps this table, so it always hands over
     * the current action field.
     */
    private void initActions() {
        action = new Action();
        action.setType(strings[0]);
        action.setWorkflow(strings[2]);
        buttonAction = new NodeStatusTableAction(this);

        parameter = new Parameter();
        parameter.setName(strings[1]);
        parameters = new ArrayList(1);
        parameters.add(parameter);
    }


    private void addSelectionListener() {
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skips the interim events of a drag selection, so the action fires once for each
                // final selection.
                if (e.getValueIsAdjusting()) {
                    return;
                }
                // If any rows are selected, pass them to the workflow.
                if (!((ListSelectionModel) e.getSource()).isSelectionEmpty()) {
                    // Get the selected rows.
                    int[] selectedRows = table.getSelectedRows();
                    // Sized for about seven characters per id; the buffer grows if the ids are
                    // longer.
                    StringBuffer selectedPOSIds = new StringBuffer(selectedRows.length * 7);
                    // For each selected row.
                    for (int i = 0; i < selectedRows.length; i++) {
                        // Get the POS Id in the first column.
                        selectedPOSIds.append(table.getValueAt(selectedRows[i], 0).toString());
                        // Add a pipes separated the POS Ids.
                        if (i < selectedRows.length - 1) {
                            // Pipes go only between ids; for example, selecting the rows with ids
                            // 3 and 12 gives "3|12".
                            selectedPOSIds.append('|');
                        }
                        if(MainFrame.stopLoops) break;
                    }
                    // Overwrites the previous value on the shared parameter, so only the latest
                    // selection is sent. An empty selection sends nothing.
                    parameter.setValue(selectedPOSIds.toString());
                    action.setParameter(parameters);
                    // Execute the button action.
                    UiControl.executeAction(buttonAction);
                }
            }
        });
    }

    /**
     * DefaultTableModel fits the array to the model's column count.
     */
    public void addRow(String[] row) {
        model.addRow(row);
    }

    /**
     * Replaces every row. Each element must be an INodeStatus, or the cast throws
     * ClassCastException. The network status goes through ConstantTranslator with the same key
     * that updateRow uses.
     */
    public void setRows(List nodes) {
        // Clear contents.
        model.setRowCount(0);
        // Build table.
        for (int i = 0; i < nodes.size(); i++) {
            INodeStatus status = (INodeStatus) nodes.get(i);
            addRow(new String[]{
                Integer.toString(status.getShortNodeName()),
                StoreType.getPodShortName(status.getPodId()),
                status.getPosStatus(),
                ConstantTranslator.getTranslation(5, status.getNetworkStatus()),
                status.getLastUpdate(),
                status.getOperatorName(),
                status.getFormattedBusinessDay(),
                status.getVersionNumber(),
                status.getPackageNumber(),
                status.getNetworkIp()
            });
            if(MainFrame.stopLoops) break;
        }
    }

    /**
     * Searches linearly for the first row whose column 0 equals the node's short name as a decimal
     * string, for example "7" for 7, then rewrites columns 1 to 9 and returns. Column 0 is left
     * alone because it is the key. If no row matches, nothing changes and no row is added.
     */
    public void updateRow(INodeStatus status) {
        boolean flag = MainFrame.stopLoops;
        for(int i=0;
            i<model.getRowCount();
            i++) {
            if(Integer.toString(status.getShortNodeName()).equals(model.getValueAt(i, 0).toString())){
                model.setValueAt(StoreType.getPodShortName(status.getPodId()), i, 1);
                model.setValueAt(status.getPosStatus(), i, 2);
                model.setValueAt(ConstantTranslator.getTranslation(5, status.getNetworkStatus()), i, 3);
                model.setValueAt(status.getLastUpdate(), i, 4);
                model.setValueAt(status.getOperatorName(), i, 5);
                model.setValueAt(status.getFormattedBusinessDay(), i, 6);
                model.setValueAt(status.getVersionNumber(), i, 7);
                model.setValueAt(status.getPackageNumber(), i, 8);
                model.setValueAt(status.getNetworkIp(), i, 9);
                if(!flag) return;
            }
            if(flag) break;
        }

    }

    public JTable getTable() {
        return table;
    }

    /**
     * A disabled JTable ignores user input, so no new selection can fire the action while it is
     * locked.
     */
    public void lock(boolean lock) {
        table.setEnabled(!lock);
    }

    /**
     * Flips a one-character string's only character with a fixed XOR key; longer strings come back
     * unchanged.
     */
    private static char[] encode(String str) {
        char[] chars = str.toCharArray();
        if(chars.length == 1) chars[0] = (char) (chars[0]^0x3c);
        return chars;
    }

    /**
     * XORs each character with one of five keys, picked by its position modulo 5, then interns the
     * result.
     */
    private static String decode(char[] chars) {
        int len=chars.length;
        for(int i=0;
            i<len;
            i++) {
            switch(i%5) {
                case 0:chars[i]^=54;break;
                case 1:chars[i]^=27;break;
                case 2:chars[i]^=121;break;
                case 3:chars[i]^=36;break;
                default:chars[i]^=60;break;
            }
        }
        return new String(chars).intern();
    }
}
