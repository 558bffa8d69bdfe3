/*
 * Holds an item code, a button type that starts at -1 and an array of Button objects. toString
 * joins them into one line of text, using separators from the strings table.
 */
package com.selsavia.pos.core.data;

import com.selsavia.arch.exception.RecoverableException;

public final class GrillLineData {

	private int buttonType = -1;
	private Button[] button;
	private String itemCode;

	private static String[] strings = { decodeMasked(toMaskChars("")),
			decodeMasked(toMaskChars("")), decodeMasked(toMaskChars("")),
			decodeMasked(toMaskChars("")), decodeMasked(toMaskChars("")) };

	public Button[] getButtonData() {
		return button;
	}

	public Button getButtonData(int index) {
		// Throws ArrayIndexOutOfBoundsException for an index outside the array, and
		// NullPointerException before setButtonData has been called.
		return button[index];
	}

	public void setButtonData(Button[] array) {
		button = array;
	}

	public int getButtonType() {
		return buttonType;
	}

	public void setButtonType(int i) {
		buttonType = i;
	}

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String string) {
		itemCode = string;
	}

	public String toString() {
		boolean breakM = Action.breakFlag != 0;
		StringBuffer buf = new StringBuffer();
		buf.append(strings[2]).append(itemCode).append(strings[1])
				.append(buttonType).append(strings[3]);

		// Each button adds its title and number, and strings[0] goes only between buttons, so
		// three buttons get two separators. An empty array yields only the header and strings[4];
		// a null array throws NullPointerException.
		for (int i = 0; i < button.length; ++i) {
			buf.append(button[i].getTitle());
			buf.append("");
			buf.append(button[i].getNumber());
			buf.append("");
			if (button.length - i > 1) {
				buf.append(strings[0]);
			}
			// When Action.breakFlag was nonzero on entry, only the first button is written and
			// RecoverableException.counter is incremented.
			if (breakM) {
				++RecoverableException.counter;
				break;
			}

		}
		buf.append(strings[4]);
		return buf.toString();
	}

	private static char[] toMaskChars(String value) {
		char[] chars = value.toCharArray();
		int len = chars.length;
		if (len == 1)
			chars[0] = (char) (chars[0] ^ 13);
		return chars;
	}

	private static String decodeMasked(char[] chars) {
		int len = chars.length;
		for (int i = 0; i < len; ++i) {
			int key;
			int r = i % 5;
			switch (r) {
			case 0:
				key = 64;
				break;
			case 1:
				key = 55;
				break;
			case 2:
				key = 116;
				break;
			case 3:
				key = 15;
				break;
			default:
				key = 13;
			}
			// The key cycles every five positions, so index 2 uses 116; running the pass twice
			// restores the input.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
