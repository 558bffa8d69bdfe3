package com.selsavia.way.presentation.swing;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.HeadlessException;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.plaf.OptionPaneUI;

/**
 * Option pane whose input dialog uses a caller supplied UI.
 */
public class InputDialog extends JOptionPane {
	
	/**
	 * Shows a modal input dialog with the given UI.
	 * @param parentComponent
	 * @param message
	 * @param title
	 * @param messageType
	 * @param icon
	 * @param selectionValues
	 * @param initialSelectionValue
	 * @param ui
	 * @return the entered value, or null if none was entered
	 * @throws HeadlessException
	 */
	public static Object showInputDialog(Component parentComponent,
	        Object message, String title, int messageType, Icon icon,
	        Object[] selectionValues, Object initialSelectionValue, OptionPaneUI ui)
	        throws HeadlessException {
	    JOptionPane pane = new JOptionPane(message, messageType,
	        OK_CANCEL_OPTION, icon, null, null);
	    
	    pane.setUI(ui);

	    pane.setWantsInput(true);
	    pane.setComponentOrientation(((parentComponent == null) ? getRootFrame() :
	        parentComponent).getComponentOrientation());
	    
	    pane.setSelectionValues(selectionValues);
	    pane.setInitialSelectionValue(initialSelectionValue);
	    
	    pane.selectInitialValue();

	    Dialog dialog = pane.createDialog(parentComponent, title);
	    
	    dialog.show(); /* blocks until user brings dialog down... */
	    
	    dialog.dispose();
	    
	    Object value = pane.getInputValue();

	    if (value == UNINITIALIZED_VALUE) {
	        return null;
	    }

	    return value;
	}
}
