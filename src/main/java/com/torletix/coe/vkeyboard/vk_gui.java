/*
 * Builds a keyboard dialog from numbered settings and key definitions that defaultConf writes into
 * myConf and myKeyboard. buildPanel places the text field, sixty key buttons and the orientation,
 * Caps, Space, Clear and Enter buttons at absolute positions read by name through conf. Key
 * presses append the button's current label, which capsLock switches between the key's lower- and
 * upper-case forms. Enter and the window's close button both go through enter.
 */
package com.torletix.coe.vkeyboard;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * The on-screen keyboard window: a text line and the key buttons, laid out from the settings of
 * defaultConf. It is modal, so setVisible(true) returns once Enter closes it. Standalone, Enter
 * prints the text and ends the program.
 */
public class vk_gui extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Filled in place by defaultConf.setDefault, then searched by name in confValue.
	 */
	private final confWin[] myConf = new confWin[40];
	/**
	 * Entry i defines keyButtons[i]: twelve keys per line over five lines.
	 */
	private final confPair[] myKeyboard = new confPair[60];
	private final JButton[] keyButtons = new JButton[60];
	private final JTextField text = new JTextField();
	private boolean capsLock = false;
	private boolean standalone = false;

	public vk_gui() {
		super((java.awt.Frame) null, true);
		for (int i = 0; i < myConf.length; i++) {
			myConf[i] = new confWin();
		}
		for (int i = 0; i < myKeyboard.length; i++) {
			myKeyboard[i] = new confPair();
			myKeyboard[i].key = new keys();
		}
		// Both tables must be filled before buildPanel, which reads every setting and key.
		defaultConf.setDefault(myConf);
		defaultConf.setKeyboard(myKeyboard);
		// The close button runs enter instead of disposing, so closing acts exactly like Enter,
		// including the exit in standalone mode.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				enter();
			}
		});
		setContentPane(buildPanel());
		pack();
		setLocationRelativeTo(null);
	}

	private JPanel buildPanel() {
		JPanel panel = new JPanel(null);
		// Every y position is a configured line plus ButtonLineOffset.
		int offset = conf("ButtonLineOffset");
		int sizeX = conf("ButtonSizeX");
		int sizeY = conf("ButtonSizeY");
		int lineTO = conf("ButtonLineTO") + offset;
		int start = conf("Button01Start");
		// The field runs from Button01Start to 5 pixels short of the orientation button; start 10
		// and TOButtonStart 500 give width 485.
		text.setBounds(start, lineTO, conf("TOButtonStart") - start - 5, conf("TOButtonSizeY"));
		text.setComponentOrientation(orientation(confValue("DefaultTextOrientation")));
		panel.add(text);
		add(panel, "TO", conf("TOButtonStart"), lineTO, conf("TOButtonSizeX"), conf("TOButtonSizeY"),
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// applyComponentOrientation flips left-to-right and right-to-left on each
						// press.
						text.applyComponentOrientation(text.getComponentOrientation().isLeftToRight()
								? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);
					}
				});
		for (int i = 0; i < myKeyboard.length; i++) {
			final int index = i;
			// Key i sits on line i/12+1 and column i%12+1; i=25 gives ButtonLine3 and
			// Button02Start, since one-digit columns get a leading zero.
			int line = conf("ButtonLine" + (i / 12 + 1)) + offset;
			String column = String.valueOf(i % 12 + 1);
			int x = conf("Button" + (column.length() < 2 ? "0" + column : column) + "Start");
			keyButtons[i] = add(panel, null, x, line, sizeX, sizeY, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					press(index);
				}
			});
			keyButtons[i].setName(myKeyboard[i].name);
			// The fifth line holds reserved keys that type nothing.
			keyButtons[i].setVisible(!myKeyboard[i].key.getLowerCase().startsWith("res"));
		}
		// The four control buttons share ButtonLine6, below the five key lines.
		int lastLine = conf("ButtonLine6") + offset;
		add(panel, "Caps", conf("CapsLockButtonStart"), lastLine, conf("CapsLockButtonSizeX"),
				conf("CapsLockButtonSizeY"), new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						capsLock = !capsLock;
						showLabels();
					}
				});
		add(panel, " ", conf("SpaceButtonStart"), lastLine, conf("SpaceButtonSizeX"),
				conf("SpaceButtonSizeY"), new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						text.setText(text.getText() + " ");
					}
				});
		add(panel, "Clear", conf("ClearButtonStart"), lastLine, conf("ClearButtonSizeX"),
				conf("ClearButtonSizeY"), new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						text.setText("");
					}
				});
		add(panel, "Enter", conf("EnterButtonStart"), lastLine, conf("EnterButtonSizeX"),
				conf("EnterButtonSizeY"), new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						enter();
					}
				});
		// Runs only after every key button exists, because showLabels walks the whole keyButtons
		// array.
		showLabels();
		// The window is at least as large as its settings and always holds the last line.
		panel.setPreferredSize(new Dimension(conf("WindowSizeX"),
				Math.max(conf("WindowSizeY"), lastLine + conf("EnterButtonSizeY") + lineTO)));
		return panel;
	}

	private JButton add(JPanel panel, String label, int x, int y, int width, int height,
			ActionListener listener) {
		JButton button = new JButton(label);
		button.setName(label);
		button.setMargin(new java.awt.Insets(0, 0, 0, 0));
		// A click does not take focus from the text field.
		button.setFocusable(false);
		button.setBounds(x, y, width, height);
		button.addActionListener(listener);
		panel.add(button);
		return button;
	}

	private void showLabels() {
		for (int i = 0; i < keyButtons.length; i++) {
			keys key = myKeyboard[i].key;
			// press types this label back, so the typed case follows capsLock.
			keyButtons[i].setText(capsLock ? key.getUpperCase() : key.getLowerCase());
		}
	}

	private void press(int index) {
		// The shown label decides the action: DEL drops the last character and does nothing on
		// empty text; any other label is appended.
		String label = keyButtons[index].getText();
		String current = text.getText();
		if ("DEL".equals(label)) {
			if (current.length() > 0) {
				text.setText(current.substring(0, current.length() - 1));
			}
		} else {
			text.setText(current + label);
		}
	}

	private void enter() {
		if (standalone) {
			System.out.println(getText());
			// System.exit ends the program, so setVisible(false) is reached only when not
			// standalone.
			System.exit(0);
		}
		setVisible(false);
	}

	private String confValue(String name) {
		for (int i = 0; i < myConf.length; i++) {
			// The first match wins; calling equals on the argument means slots with a null name
			// never match.
			if (name.equals(myConf[i].name)) {
				return myConf[i].value;
			}
		}
		return null;
	}

	private int conf(String name) {
		// A missing setting gives null from confValue, and parseInt then throws
		// NumberFormatException.
		return Integer.parseInt(confValue(name));
	}

	private static ComponentOrientation orientation(String name) {
		// Any other value, null included, gives left-to-right.
		return "RIGHT_TO_LEFT".equals(name) ? ComponentOrientation.RIGHT_TO_LEFT
				: ComponentOrientation.LEFT_TO_RIGHT;
	}

	public void setText(String value) {
		// null becomes empty text.
		text.setText(value == null ? "" : value);
	}

	public String getText() {
		return text.getText();
	}

	public void setStandalone(boolean standalone) {
		this.standalone = standalone;
	}
}
