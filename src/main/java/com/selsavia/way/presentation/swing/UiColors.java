package com.selsavia.way.presentation.swing;

import java.awt.Color;

/**Ui color definitions*/
public interface UiColors {
	/** Color light gray */
	public final static Color LIGHT_GRAY = new Color(0xD4, 0xD0, 0xC8);
	/** Color dark gray*/
	public final static Color DARK_GRAY = new Color(0x80, 0x80, 0x80);
}
