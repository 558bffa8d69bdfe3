/*
 * Simulates a smart-card electronic coupon reader with a Swing window, where an operator types a
 * customer ID and a table of coupon rows and picks, with radio buttons, the response code for the
 * next read. init builds the window and starts an EventThread. readData stores the timeout and
 * hands the chosen code to that thread, which waits out the timeout and then passes the code to
 * dispatchEvent. The caller can then pull the customer ID, the row count and every row's two cells
 * as one string through accessLastDataRead. UI texts come from a static strings table built at
 * class load by XOR routines.
 */
package com.selsavia.drivers.legacy;

import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.drivers.SmartCardDriver;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.security.InvalidParameterException;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/**
 * 
 * A (very) simple fake electronic coupon device.
 *
 */
public class VirtualEcouponDriver extends SmartCardDriver implements ActionListener {
	
	private static final String DATA_READ = "";
	private static final String DATA_WRITTEN = "";
	private static final String READ_TIMEOUT = "";
	private static final String WRITE_TIMEOUT = "";
	private static final String CARD_REMOVED = "";
	private static final String WRITE_ERROR = "";
	private static final String READ_ERROR = "";

	/** The top level window. */
	private JFrame window;
	
	/** The customer ID label. */
	private JLabel customerLabel;
	
	/** The customer ID text field. */
	private JTextField customerId;
	
	/** The coupon quantities label. */
	private JLabel couponQtyLabel;
	
	/** The coupon quantities text field. */
	private JTextField couponQty;
	
	/** The error label. */
	private JLabel errorLabel;
	
	/** The error code text field. */
	private JTextField errorCode;
	
	/** The apply button. */
	private JButton applyButton;
	
	/** The main table. */
	private JTable table;
	
	/** The event firing thread. */
	private EventThread events = new EventThread(this);
	
	/** The timeout in seconds. */
	private long timeout = 2000;
	
	/** The response. */
	private int response = 1;
	
	public VirtualEcouponDriver() {}

	/**
	 * Builds the read result from the customer ID, the table's row count and then each row's two
	 * cells, with separator literals between the parts and none after the last row. For example,
	 * two rows give id, 2, row0col0, row0col1, row1col0, row1col1. It needs init to have run,
	 * since customerId and table are created there.
	 */
	public String accessLastDataRead() {
		StringBuffer buf = new StringBuffer();
		
		buf.append(customerId.getText()).append("");
		
		TableModel tableModel = table.getModel();			
		int rowQty = tableModel.getRowCount();
		buf.append(rowQty).append("");
			
		// Commits any cell still being edited into the model, so the loop below reads what the
		// operator typed rather than the cell's previous value.
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
		
		for(int i=0; i<rowQty; i++) {
			buf.append(tableModel.getValueAt(i, 0)).append("").append(tableModel.getValueAt(i, 1));
			if(i < rowQty-1)
				buf.append("");
		}
		
		return buf.toString();
	}

	public String accessLastDataWritten() {
		return null;
	}

	/**
	 * Replaces any pending code with 3 and wakes the event thread. If the thread is in its timeout
	 * wait, that wait ends at once and 3 is dispatched. If it is idle, 3 is dispatched only after
	 * a full timeout.
	 */
	public int cancelOperation() {
		events.addEvent(3);
		return 0;
	}
	
	/**
	 * Returns 0 at once. The result arrives later, on the event thread, as the response code
	 * selected by the radio buttons when this call was made.
	 */
	public int readData(int timeoutSeconds, int irrelevantFirst) {
		System.out.println(strings[7] + timeoutSeconds + strings[8] + irrelevantFirst);
		timeout = timeoutSeconds;
		
		events.addEvent(response);
		return 0;
	}

	public int writeData(int timeoutSeconds, String irrelevantFirst, int irrelevantSecond) {
		return 0;
	}

	public boolean claim(int timeout) {
		return false;
	}

	public boolean close() {
		return false;
	}

	/**
	 * The window and fields must exist before the thread runs and before any read, so initUI comes
	 * first.
	 */
	public boolean init(Map initializationData) throws InvalidParameterException {
		initUI(initializationData);
		events.start();
		return true;
	}

	public boolean release() {
		return false;
	}
	
	/**
	 * Initializes the internal user interface.
	 */
	private void initUI(Map properties) {
		window = new JFrame(getLogicalName());
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBackground(new Color(212, 208, 200));
		window.setContentPane(mainPanel);
		
		JPanel panel = new JPanel(new BorderLayout());
		// Ordering inside this method matters only for layout.
		panel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0)); //a little padding on top
		
		JPanel panelUp = new JPanel(new BorderLayout());
		JPanel panelL = new JPanel(new BorderLayout());
		panelL.setBorder(BorderFactory.createEmptyBorder(5, 0, 10, 0));
		panelL.add(createRadioPanel());
		JPanel panelL2 = new JPanel(new GridLayout(1, 2));
		errorLabel = new JLabel(strings[14]);
		panelL2.add(errorLabel);
		errorCode = new JTextField(strings[16]);
		panelL2.add(errorCode);
		// strings[18] and strings[19] are used as BorderLayout constraint names throughout, so
		// their positions in the strings table must not change.
		panelL.add(panelL2, strings[19]);
		
		JPanel panelC = new JPanel(new GridLayout(0, 2, 0, 5));
		customerLabel = new JLabel(strings[11]);
		panelC.add(customerLabel);	
		customerId = new JTextField(strings[15]);
		panelC.add(customerId);
		couponQtyLabel = new JLabel(strings[12]);
		panelC.add(couponQtyLabel);
		couponQty = new JTextField("");
		panelC.add(couponQty);
		panel.add(panelC, strings[18]);
		
		applyButton = new JButton(strings[17]);
		applyButton.setHorizontalAlignment(SwingConstants.CENTER);
		JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 5));
		panel2.add(applyButton);
		panel.add(panel2, strings[19]);
		
		
		panelUp.add(panelL, strings[18]);
		panelUp.add(panel, strings[19]);
		
		//the main "table" data
		DefaultTableModel tableModel = new DefaultTableModel(); 
		
		// Column identifiers strings[20] and strings[13] are looked up again by getColumn below,
		// so both places must use the same entries.
		tableModel.setColumnIdentifiers(new String[]{strings[20], strings[13]});
		tableModel.addRow(new String[]{strings[21], ""});
		// Keeps exactly one row after the addRow, which is the starting state the apply button's
		// row arithmetic adjusts from.
		tableModel.setRowCount(1);
		table = new JTable(tableModel);
		table.getColumn(strings[20]).setCellEditor(new TextEditor(this));
		table.getColumn(strings[13]).setCellEditor(new TextEditor(this));
		
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setBorder(BorderFactory.createTitledBorder(strings[10]));
		
		mainPanel.add(panelUp, strings[18]);
		mainPanel.add(scrollPane);
		
		mainPanel.setPreferredSize(new Dimension(420, 350));
		
		// Together with the empty windowClosing handler, this leaves the user no way to close the
		// window, so the driver's UI stays up for the life of the process.
		window.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		addListeners();
		
		window.pack();
		
		window.setVisible(true);
	}
	
	/**
	 * Creates the panel of radio buttons that choose the response
	 * dispatched on the next read.
	 */
	private JPanel createRadioPanel() {
		// Each button's action command is parsed as an int in actionPerformed and becomes the
		// response code queued by readData, so each command must be a valid integer.
		JRadioButton radio = new JRadioButton(strings[3]);
		radio.setMnemonic(KeyEvent.VK_R);
		radio.setActionCommand("");
		radio.setSelected(true);
		
		JRadioButton radio2 = new JRadioButton(strings[6]);
		radio2.setMnemonic(KeyEvent.VK_W);
		radio2.setActionCommand("");
		
		JRadioButton radio3 = new JRadioButton(strings[4]);
		radio3.setMnemonic(KeyEvent.VK_T);
		radio3.setActionCommand("");
		
		JRadioButton radio4 = new JRadioButton(strings[1]);
		radio4.setMnemonic(KeyEvent.VK_I);
		radio4.setActionCommand("");
		
		JRadioButton radio5 = new JRadioButton(strings[5]);
		radio5.setMnemonic(KeyEvent.VK_C);
		radio5.setActionCommand("");
		
		JRadioButton radio6 = new JRadioButton(strings[0]);
		radio6.setMnemonic(KeyEvent.VK_E);
		radio6.setActionCommand("");
		
		JRadioButton radio7 = new JRadioButton(strings[2]);
		radio7.setMnemonic(KeyEvent.VK_O);
		radio7.setActionCommand("");
		
		ButtonGroup group = new ButtonGroup();
		group.add(radio);
		group.add(radio2);
		group.add(radio3);
		group.add(radio4);
		group.add(radio5);
		group.add(radio6);
		group.add(radio7);
		
		radio.addActionListener(this);
		radio2.addActionListener(this);
		radio3.addActionListener(this);
		radio4.addActionListener(this);
		radio5.addActionListener(this);
		radio6.addActionListener(this);
		radio7.addActionListener(this);
		
		JPanel panel = new JPanel(new GridLayout(0, 3));
		panel.setOpaque(false);
		panel.add(radio);
		panel.add(radio2);
		panel.add(radio3);
		panel.add(radio4);
		panel.add(radio5);
		panel.add(radio6);
		panel.add(radio7);
		return panel;
	}
	
	//adds listeners to the various buttons and actions
	private void addListeners() {
		window.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				//closing the window is ignored
			}
		});

		applyButton.addActionListener(
				new ActionListener() {
					// Computed once per listener, and used as the leading text of every row label
					// that this listener adds.
					private static final String prefix = decodeString(decodeChars(""));
					public void actionPerformed(ActionEvent evt) {
						// Target row count from the quantity field, with any non-numeric text
						// treated as 1. The loop turns it into target minus current rows.
						int change = 0;
						try {
							change = Integer.parseInt(couponQty.getText());
						} catch(NumberFormatException exc) {
							change = 1;
						}
						
						DefaultTableModel tableModel = (DefaultTableModel)table.getModel();
						int initialSize = tableModel.getRowCount();
						for(int i=0; i<initialSize; i++) {
							change--;
						}
						if(change == 0) return;
						
						if(change > 0) {
							for(int i=0; i<change; i++) {
								tableModel.addRow(new String[]{prefix + tableModel.getRowCount(), ""});
							}
						} else {
							// Removes the first |change| rows, from the highest index down to 0,
							// so indexes stay valid while rows are removed. For example, with 3
							// rows and a quantity of 1, change is -2, which becomes 1: row 1 is
							// removed and then row 0, leaving the old row 2.
							change = change*(-1) - 1;
							for(int i=change; i>=0; i--) {
								tableModel.removeRow(i);
							}
						}
						tableModel.fireTableDataChanged();
					}

					// A one-character input has its char XORed with 0x6B before decodeString runs.
					// Longer inputs pass through unchanged.
					private static char[] decodeChars(String str) {
						char[] c = str.toCharArray();
						if(c.length == 1) {
							c[0] ^= 0x6B;
						}
						return c;
					}

					private static String decodeString(char[] chars) {
						char [] cha = chars;
						int len, i;
						for(len = cha.length, i = 0; i < len; i++) {
							// The XOR key cycles through five values by index mod 5. For example,
							// index 7 gives 7 % 5 = 2 and so uses 0x6A. The result is interned.
							cha[i] ^= (i%5==0 ? 0x1A : i%5==1 ? 4 : i%5==2 ? 0x6A : i%5==3 ? 0x60 : 0x6B );
						}
						return new String(cha).intern();
					}
				}
		);
		
	}
	
	
	/**
	 * Runs the simulator on its own with an empty map, which simply shows the window and starts
	 * the event thread.
	 */
	public static void main(String[] args) {
		new VirtualEcouponDriver().init(new HashMap());
	}
	
	/**
	 * The editor used in the main table.
	 */
	static class TextEditor extends AbstractCellEditor
		 implements TableCellEditor {
		
		private static final long serialVersionUID = 1;
		
		JTextField editor;
		private final VirtualEcouponDriver owner;
		
		public TextEditor(VirtualEcouponDriver ownerOfTable) {
			owner = ownerOfTable;
			
			editor = new JTextField();
			editor.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
			
			editor.addFocusListener(new FocusListener() {
				public void focusLost(FocusEvent e) {
				}

				public void focusGained(FocusEvent e) {
					editor.selectAll();
				}			
			});
		}

//		Called when the user starts editing a cell.
		public Component getTableCellEditorComponent(JTable table,
						Object value, boolean isSelected, int row, int column) {
			
			// Cells only hold Strings here, because rows are added as String arrays and
			// getCellEditorValue returns text, so the cast holds.
			String val = (String)value;
			
			editor.setText(val);
			editor.selectAll();
			editor.requestFocus();
			return editor;
		}

		
//		This method is called when editing is completed.
//		It must return the new value to be stored in the cell.
		public Object getCellEditorValue() {
			return editor.getText();
		}
		
		/**
		 * Any mouse click, even a single one, starts editing, and so does every non-mouse event
		 * such as a keystroke.
		 */
		public boolean isCellEditable(EventObject e) {
			if (e instanceof MouseEvent) {
				if(((MouseEvent)e).getClickCount() >= 1) {
					return true;
				}
				return false;
			}
			return true;
		}
	}
	
	
	/**
	 * Separate thread that eventually triggers the various events.
	 */
	private static class EventThread extends AbstractPosThread {
		private boolean running;
		private int pendingEvent;
		private final VirtualEcouponDriver owner;

		
		/**
		 * messages[0] is printed when a wait is interrupted, and messages[1] goes to the
		 * superclass constructor. Both are built at class load, before any constructor runs.
		 */
		private static String[] messages = {decodeString(decodeChars("")), decodeString(decodeChars(""))};
		
		public EventThread(VirtualEcouponDriver owner) {
			super(messages[1], true);
			this.owner = owner;
			this.running = true;
			pendingEvent = -1;
		}
		
		/**
		 * Each cycle first waits for a notify from addEvent or stopThread. It then waits up to
		 * timeout * 1000 milliseconds, which a further notify can cut short, and dispatches
		 * whatever code is pending at that moment.
		 */
		public void run() {
			//waits for a request, then for the timeout, before dispatching the pending event
			while(running) {
				try {
					synchronized (this) {
						this.wait();
					}
					if(!running) {
						break;
					}
					
					synchronized (this) {
						this.wait(owner.timeout * 1000);
					}
					// pendingEvent is -1 only until the first addEvent and is not reset after a
					// dispatch, so later cycles dispatch the latest code that was set.
					if(pendingEvent != -1) {
						owner.dispatchEvent(pendingEvent);
					}
				} catch (InterruptedException ie) {
					System.out.println(messages[0]);
					ie.printStackTrace();
				}
			}
		}
		
		/**
		 * Adds an event for triggering.
		 * Once the thread is finished waiting it dispatches the event.
		 * @param code the event code.
		 */
		public void addEvent(int code) {
			// A later call overwrites an earlier code that has not yet been dispatched, so only
			// the newest code reaches dispatchEvent.
			this.pendingEvent = code;
			synchronized(this) {
				this.notifyAll();
			}
		}
		
		/** Stops the thread. */
		public void stopThread() {
			// Waking the thread with running false makes it leave at the check after its first
			// wait. If it is in the timeout wait instead, it dispatches the pending code once more
			// before the loop ends.
			running = false;
			synchronized(this) {
				this.notifyAll();
			}
		}

		/**
		 * Same scheme as the outer helper, but with 0x3B for a one-character input and its own
		 * five-value key below. Each class's literals go through its own pair of routines.
		 */
		private static char[] decodeChars(String str) {
			char[] c = str.toCharArray();
			if(c.length == 1) {
				c[0] ^= 0x3B;
			}
			return c;
		}

		private static String decodeString(char[] chars) {
			char [] cha = chars;
			int len, i;
			for(len = cha.length, i = 0; i < len; i++) {
				cha[i] ^= (i%5==0 ? 0x5A : i%5==1 ? 0x27 : i%5==2 ? 0x6B : i%5==3 ? 0x05 : 0x3B );
			}
			return new String(cha).intern();
		}
	}
	
	
	/**
	 * Returns the last error code registered by the driver. 
	 */
	public int getLastError() {
		// Returns the number typed in the error field, or -1 after printing strings[9] when the
		// text is not an integer.
		String code = errorCode.getText();
		try {
			return Integer.parseInt(code);
		} catch(NumberFormatException nfe) {
			System.out.println(strings[9]);
		}
		return -1;
	}


	public void actionPerformed(ActionEvent evt) {
		// Runs for every radio button click and stores the clicked button's code, which the next
		// readData queues.
		response = Integer.parseInt(evt.getActionCommand());
	}
	
	
	/**
	 * Built at class initialization. UI code reads it only by position, so the order of entries
	 * must be kept.
	 */
	private static String []strings = {
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};
	/**
	 * Inner static method. Returns <code>char[]</code> from <code>String</code>.
	 * 
	 * @param str  string to convert
	 * @return     array of characters
	 */
	private static char[] decodeChars(String str) {
		// Only a one-character string is changed here, by XOR with 0x12. Any other length is
		// returned as is.
		char[] c = str.toCharArray();
		if(c.length == 1) {
			c[0] ^= 0x12;
		}
		return c;
	}
	
	/**
	 * Inner static method. Returns <code>String</code> decoded from <code>char[]</code>
	 * 
	 * @param chars  array of encoded characters
	 * @return       decoded <code>String</code> 
	 */
	private static String decodeString(char[] chars) {
		char [] cha = chars;
		int len, i;
		for(len = cha.length, i = 0; i < len; i++) {
			// Each character is XORed with a key chosen by index mod 5. For example, index 3 uses
			// 0x3D and index 9 (9 % 5 = 4) uses 0x12. Interning means equal results share one
			// String instance.
			cha[i] ^= (i%5==0 ? 0x4A : i%5==1 ? 0x4A : i%5==2 ? 0x4A : i%5==3 ? 0x3D : 0x12 );
		}
		return new String(cha).intern();
	}
	
}
