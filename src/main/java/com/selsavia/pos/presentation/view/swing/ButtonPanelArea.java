/*
 * Holds 90 NPButton slots on a panel with no layout manager and fills them from the model's
 * current screen. updateView reads hint bits from the model. Bits 1 or 8 reload the screen, and
 * bit 8 also resets every slot's font and UI. On type 1002 screens in keypad mode it enlarges and
 * shifts the display button, and it rewrites that button's text when bit 0x20 is set. A reload
 * clears the slots, loads buttons by their 1-based number, adds the keypad buttons, and then lays
 * the panel out with ButtonPanelUtilities.makeGrid.
 */
package com.selsavia.pos.presentation.view.swing;

import com.selsavia.arch.util.ui.ButtonUtils;
import com.selsavia.arch.util.ui.KeyPadButtons;
import com.selsavia.arch.util.ui.MultiLineLabelUI;
import com.selsavia.pos.core.data.Button;
import com.selsavia.pos.core.data.Screen;
import com.selsavia.pos.presentation.view.shared.ButtonPanelUtilities;
import com.selsavia.pos.presentation.view.shared.PosUiConfiguration;

import java.awt.Font;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JPanel;

final class ButtonPanelArea extends JPanel {

	private static String logPrefix = decrypt(toChars(""));

	/**
	 * Slot i holds the Button whose number is i+1, so a number outside 1..90 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private final NPButton[] buttons = new NPButton[90];
	private final PosUiConfiguration config;

	/**
	 * This field is static and shared by every instance. It records the display button's bounds
	 * the first time the keypad is shown, so each later update shifts from the same original
	 * bounds rather than stacking offsets.
	 */
	private static Rectangle calcDisplayBounds = null;

	ButtonPanelArea(PosUiConfiguration config) {
		super();
		this.config = config;
		// With no layout manager, the buttons stay where makeGrid places them.
		this.setLayout(null);
		this.setOpaque(false);

		Font defaultFont = this.config.getDefaultFont();

		for (int i = 0; i < this.buttons.length; i++) {
			this.buttons[i] = new NPButton(i);
			this.buttons[i].setFont(defaultFont);
			this.add(this.buttons[i]);

		}

		// Resetting here makes a new panel capture its own display bounds on the first keypad
		// update.
		calcDisplayBounds = null;

	}

	void updateView() {
		Screen screen = this.config.getModel().getCurrentScreen();

		if (screen == null) {
			return;
		}

		int hints = this.config.getModel().getHints();

		// Mask 9 tests bit 1 and bit 8 together.
		if ((hints & 9) != 0) {
			this.loadScreen(screen);

		}

		if ((hints & 8) != 0) {
			Font defaultFont = this.config.getDefaultFont();
			for (int i = 0; i < this.buttons.length; i++) {
				this.buttons[i].setFont(defaultFont);
				this.buttons[i].setUI(new MultiLineLabelUI());
			}
		}

		// 1002 is the keypad screen type
		if (screen.getType() == 1002 && this.config.getModel().isKeyPadMode()) {
			String[] kpdv = this.config.getModel().getKeyPadValue();

			int pos = ButtonUtils.getDisplayButtonIndex();

			double fontRatio = 0.80;
			int altura = 30;

			// Both dimensions must differ from 800x600 for scaling to apply. At 1024x768 the ratio
			// is (768+1024)/1400 = 1.28, so altura becomes 38 and fontRatio about 1.024.
			if (this.config.getFrameDimension().height != 600 && this.config.getFrameDimension().width != 800) {
				double ratio = ((double) this.config.getFrameDimension().height + (double) this.config.getFrameDimension().width) / (800 + 600);
				System.out.println(logPrefix + ratio);

				altura = (int) (altura * ratio);
				fontRatio = fontRatio * ratio;
			}

			if (calcDisplayBounds == null) {
				// Bounds are captured before the shift, and the font is enlarged only here, once.
				// A size-12 font with fontRatio 0.8 becomes 21 (12*1.8 = 21.6, truncated).
				calcDisplayBounds = this.buttons[pos - 1].getBounds();

				int fontSize = (int) ((this.buttons[pos - 1].getFont().getSize()) * (1 + fontRatio));
				this.buttons[pos - 1].setFont(new Font(this.buttons[pos - 1].getFont().getName(), Font.BOLD, fontSize));

			}

			// Moves the top edge down by altura and shrinks the height by the same amount, so the
			// bottom edge stays fixed.
			this.buttons[pos - 1].setBounds(calcDisplayBounds.x, calcDisplayBounds.y + altura, calcDisplayBounds.width, calcDisplayBounds.height - altura);

			if (((hints & 0x20) != 0)) {

				// kpdv must have at least four entries; element 3 is passed first.
				this.buttons[pos - 1].setText(KeyPadButtons.createKeyPadDisplay(kpdv[3], kpdv[0], kpdv[1], kpdv[2], calcDisplayBounds.getWidth(), calcDisplayBounds.getHeight()));
			}

			this.buttons[pos - 1].repaint();
		}
	}

	private void loadScreen(Screen screen) {
		// Clearing comes first so slots not on the new screen go blank. Keypad buttons are loaded
		// after the screen's own buttons, so they overwrite any matching numbers. The grid is
		// built last, once the slot contents are final.
		this.clearScreen(screen);

		this.loadButtons(screen.getButton());

		this.handleKeypadButtons(screen);

		this.recalculateSizes(screen.getType());
	}

	private void handleKeypadButtons(Screen screen) {
		if (screen.getType() == 1002) {
			this.loadButtons(KeyPadButtons.getButtons());

		}

	}

	private void clearScreen(Screen screen) {

		// The display index is 1-based, so pos is the zero-based slot that clearing skips on
		// keypad screens.
		final int pos = ButtonUtils.getDisplayButtonIndex() - 1;

		// the keypad display button keeps its content
		for (int i = 0; i < this.buttons.length; i++)
			if (screen.getType() != 1002 || pos != i)
				this.buttons[i].clearButton();
	}

	private void loadButtons(ArrayList buttons) {

		// Invisible buttons are skipped, so their slots keep their cleared state; if two buttons
		// share a number, the later one wins.
		for (int i = 0; i < buttons.size(); i++) {
			Button button = (Button) buttons.get(i);
			if (button.isVisible()) {
				this.buttons[button.getNumber() - 1].loadData(button);
			}
		}
	}

	private void recalculateSizes(int screenType) {
		// Type 1007 uses the makeGrid overload with the extra arguments 0 and 36; all other types
		// use the default grid.
		if (screenType == 1007) {
			ButtonPanelUtilities.makeGrid(this, screenType, 0, 36, this.config);
		} else {
			ButtonPanelUtilities.makeGrid(this, screenType, this.config);
		}

	}

	private static final char[] toChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0x2B);
		}
		return chars;
	}

	/**
	 * XORs each char with a key picked by index modulo 5 and returns the interned string; the key
	 * cycle differs from the other classes' copies.
	 */
	private static final String decrypt(char[] chars) {
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			switch (i % 5) {
			case (0): {
				chars[i] = (char) ((int) chars[i] ^ 0x5E);
				break;
			}

			case (1): {
				chars[i] = (char) ((int) chars[i] ^ 0x18);
				break;
			}

			case (2): {
				chars[i] = (char) ((int) chars[i] ^ 0x52);
				break;
			}

			case (3): {
				chars[i] = (char) ((int) chars[i] ^ 0x7D);
				break;
			}

			default: {
				chars[i] = (char) ((int) chars[i] ^ 0x2B);
			}
			}
		}

		return new String(chars).intern();
	}

}
