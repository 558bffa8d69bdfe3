package com.selsavia.way.presentation.swing;

import javax.swing.JButton;

public class DialogButton extends JButton {
	/** The dialog prefix button. */
	private static final String BUTTON_PREFIX = decode(toChars(""));

	/**
	 * The dialog where the button belongs.
	 */
	private DialogPanel dialog;

	/**
	 * The index of the button. (0, 1, 2, ...).
	 */
	private int index;

	/**
	 * Constructor.
	 * 
	 * @param dialog
	 *            the dialog.
	 * @param label
	 *            the label.
	 * @param index
	 *            the index number.
	 */
	public DialogButton(DialogPanel dialog, String label, int index) {
		this.dialog = dialog;
		this.index = index;
		setText(label);
		setName(BUTTON_PREFIX + label);
	}

	/**
	 * Returns the dialog.
	 * 
	 * @return the dialog.
	 */
	public DialogPanel getDialog() {
		return dialog;
	}

	/**
	 * Returns the button index.
	 * 
	 * @return the index.
	 */
	public int getIndex() {
		return index;
	}

	private static char[] toChars(String str) {
		char[] content = str.toCharArray();
		if (content.length == 1) {
			content[0] ^= 'k';
		}
		return content;
	}

	private static String decode(char[] array) {
		int length = array.length;
		for (int i = 0; length > i; i++) {
			int key = 0;
			char cur = array[i];
			switch (i % 5) {
			case 0:
				key = 'Q';
				break;
			case 1:
				key = '3';
				break;
			case 2:
				key = '\n';
				break;
			case 3:
				key = 'u';
				break;
			default:
				key = 'k';
				break;
			}
			cur ^= key;
			array[i] = cur;
		}
		return new String(array).intern();
	}
}
