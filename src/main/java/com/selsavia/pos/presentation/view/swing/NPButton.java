/*
 * A label-based grid button that shows one Button record either as an image icon or as coloured
 * multi-line text, and switches between an "up" and a "down" look through setSelected. loadData is
 * the entry point: it stores the record and decides whether an image can be shown, then refreshes
 * colours, bounds, selection, border and enabled state in that order. reload reruns it on the same
 * record, while clearButton hides the button and drops the record. The down image is made on first
 * selection by assertInvertedImage and cached in ImagesRepository, and getAction picks the first
 * attached action of one fixed type.
 */
package com.selsavia.pos.presentation.view.swing;

import com.selsavia.arch.datatypes.IAction;
import com.selsavia.arch.product.ColorDB;
import com.selsavia.arch.util.ImageUtils;
import com.selsavia.arch.util.ui.ButtonUtils;
import com.selsavia.arch.util.ui.MultiLineLabelUI;
import com.selsavia.pos.core.data.Button;
import com.selsavia.pos.presentation.view.shared.IExecutableViewComponent;
import com.selsavia.pos.presentation.view.shared.IGridComponent;
import com.selsavia.pos.presentation.view.shared.ImagesRepository;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.border.Border;

final class NPButton extends JLabel implements IExecutableViewComponent, IGridComponent {
	/**
	 * Prefix joined to the record number to form the component name in loadData.
	 */
	final static private String BUTTON_PREFIX;
	/**
	 * strings[0] is the action type that getAction matches, and strings[1] is the suffix added to
	 * a bitmap name to name its derived down image.
	 */
	private static String[] strings;

	static {
		String[] decoded = new String[2];
		BUTTON_PREFIX = decodeString(charsOf(""));
		decoded[0] = decodeString(charsOf(""));
		decoded[1] = decodeString(charsOf(""));
		strings = decoded;
	}

	/**
	 * True only when the record's bitmap resolved in ImagesRepository during the last loadData;
	 * setSelected uses it to choose between the icon path and the colour path.
	 */
	private boolean hasImage;
	private Button buttonData;
	/**
	 * Zero-based slot in the grid; getNumber reports it one-based and recalculateSize passes it to
	 * ButtonUtils.getButtonBounds.
	 */
	private final int position;
	/**
	 * Colour cache filled by resetColorsAndText for text buttons only; image buttons leave these
	 * values as they were.
	 */
	private Color upBckColor;
	private Color dnBckColor;
	private Color upTxtColor;
	private Color dnTxtColor;
	final static private int BCK_UP_COLOR = 0;
	final static private int BCK_DN_COLOR = 1;
	final static private int TXT_UP_COLOR = 2;
	final static private int TXT_DN_COLOR = 3;
	final static private Border BORDER = BorderFactory
			.createRaisedBevelBorder();

	public NPButton(int position) {
		setUI(new MultiLineLabelUI().setIgnoreClip(true));
		setHorizontalAlignment(JLabel.CENTER);
		this.position = position;
	}

	public void loadData(Button buttonData) {
		// Text is cleared only on a switch into display mode, when the new record is a display
		// button and the previous one was absent or was not. resetColorsAndText never sets a title
		// for display buttons, so without this the old title would stay visible; a display button
		// replacing a display button keeps its current text.
		if (buttonData.isDisplayButton()
				&& (this.buttonData == null || !this.buttonData
						.isDisplayButton())) {
			setText("");
		}
		this.buttonData = buttonData;
		setName(BUTTON_PREFIX + this.buttonData.getNumber());
		// Reset first so an image flag from the previously loaded record does not carry over.
		hasImage = false;
		setVisible(true);
		if (buttonData.getBitmap() != null){
			if (ImagesRepository.getInstance().getImage(buttonData.getBitmap()) != null){
				hasImage = true;
				setText("");
				// Non-opaque so the icon is drawn over the parent's background instead of a filled
				// rectangle.
				setOpaque(false);
				// When SalePanel.loopGuard is set, the bitmap names are cleared on the Button
				// itself, so later loads of that record skip this image branch.
				if (SalePanel.loopGuard) {
					buttonData.setBitmap(null);
					buttonData.setBitmapdn(null);
				}
			} else {
				// A bitmap name that ImagesRepository cannot resolve is cleared, and the button
				// falls back to title and colours.
				buttonData.setBitmap(null);
				buttonData.setBitmapdn(null);
			}
		}
		// Colours must be computed before setSelected(false) applies them below.
		resetColorsAndText();
		recalculateSize();
		setSelected(false);
		assertBorder();
		setEnabled(buttonData.isEnabled());
	}

	private void resetColorsAndText() {
		if (buttonData != null) {
			if (!hasImage) {
				setIcon(null);
				hasImage = false;
				setOpaque(true);
				if (!buttonData.isDisplayButton())
					setText(buttonData.getTitle());

				upBckColor = getColor(BCK_UP_COLOR);
				dnBckColor = getColor(BCK_DN_COLOR);
				upTxtColor = getColor(TXT_UP_COLOR);
				dnTxtColor = getColor(TXT_DN_COLOR);
			}
		}
	}

	private void assertBorder() {
		if (buttonData != null && buttonData.hasBorder()) {
			setBorder(BORDER);
		} else {
			setBorder(null);
		}
	}

	public void clearButton() {
		setVisible(false);
		hasImage = false;
		buttonData = null;
	}

	public void recalculateSize() {
		// With no record the button is sized as 1 by 1; the first bounds argument is always 0.
		int h = 1, v = 1, i = 0;
		if (buttonData != null) {
			h = buttonData.getH();
			v = buttonData.getV();
		}
		setBounds(ButtonUtils.getButtonBounds(i, position, h, v));
	}

	public int getNumber() {
		return position + 1;
	}

	/**
	 * Needs a loaded record, since loadData dereferences it at once; after clearButton there is
	 * none.
	 */
	public void reload() {
		loadData(buttonData);
	}

	/**
	 * Maps a selector constant to the record's colour name via ColorDB. Any exception during the
	 * lookup, including a missing record, yields white, and an unknown selector yields null.
	 */
	private Color getColor(int colorInt) {
		try {
			Color c = null;
			switch (colorInt) {
			case BCK_UP_COLOR:
				c = ColorDB.getInstance().getDecodedColorFromName(
						this.buttonData.getBgup());
				break;
			case BCK_DN_COLOR:
				c = ColorDB.getInstance().getDecodedColorFromName(
						this.buttonData.getBgdn());
				break;
			case TXT_UP_COLOR:
				c = ColorDB.getInstance().getDecodedColorFromName(
						this.buttonData.getTextup());
				break;
			case TXT_DN_COLOR:
				c = ColorDB.getInstance().getDecodedColorFromName(
						this.buttonData.getTextdn());
				break;
			default:
				c = null;
			}
			return c;
		} catch (Exception e) {
			return Color.WHITE;
		}
	}

	/**
	 * Linear scan of the record's action list: the first entry whose type equals strings[0] wins.
	 * Returns null when there is no record, no list, or no match; each entry is cast to IAction.
	 */
	public IAction getAction() {
		if (buttonData == null || buttonData.getAction() == null) {
			return null;
		}
		IAction action = null;
		for (int i = 0; i < buttonData.getAction().size(); i++) {
			IAction actionTmp = (IAction) buttonData.getAction().get(i);
			if (strings[0].equals(actionTmp.getType())) {
				action = actionTmp;
				break;
			}
		}
		return action;
	}

	public boolean hasAction() {
		return getAction() != null;
	}

	public void setSelected(boolean b) {
		if (b) {
			// For image buttons the down image is derived before it is looked up, so the first
			// selection already finds it.
			if (hasImage) {
				assertInvertedImage();
				setIcon(ImagesRepository.getInstance().getImage(
						this.buttonData.getBitmapdn()));
			} else {
				setBackground(dnBckColor);
				setForeground(dnTxtColor);

			}
		} else {
			if (hasImage) {
				setIcon(ImagesRepository.getInstance().getImage(
						this.buttonData.getBitmap()));
			} else {
				setBackground(upBckColor);
				setForeground(upTxtColor);
			}
		}
	}

	/**
	 * Runs only when the down bitmap name is null or empty: it sets that name to the up name plus
	 * strings[1]. If nothing is cached under it yet and the up image exists, a colour-inverted
	 * copy is stored there, so later selections and other buttons using the same bitmap reuse it.
	 * Requires a loaded record.
	 */
	public void assertInvertedImage() {
		if ((buttonData.getBitmapdn() == null)
				|| buttonData.getBitmapdn().equals("")) {
			String bitmapdn = buttonData.getBitmap() + strings[1];
			buttonData.setBitmapdn(bitmapdn);
			if (ImagesRepository.getInstance().getImage(bitmapdn) == null) {
				ImageIcon image = ImagesRepository.getInstance().getImage(
						buttonData.getBitmap());
				if (image != null) {
					ImageIcon imgdn = ImageUtils.invertColors(image);
					ImagesRepository.getInstance().putImage(bitmapdn,
							imgdn);
				}
			}
		}
	}

	/**
	 * Hidden (cleared) or disabled buttons cannot be selected.
	 */
	public boolean canBeSelected() {
		return isVisible() && isEnabled();
	}

	public int getH() {
		return (buttonData != null) ? buttonData.getH() : 1;
	}

	public int getV() {
		return (buttonData != null) ? buttonData.getV() : 1;
	}

	/**
	 * Override this method and add rendering hints if we want to keep
	 * everything with IAntialiasing hints.
	 */
	public void paint(Graphics g) {
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		super.paint(g);
	}

	// Restores the strings stored in encoded form.
	private final static char[] charsOf(final String s) {
		// Only a string of exactly one char gets this extra XOR; longer and empty strings pass
		// through unchanged.
		final char[] buffer = s.toCharArray();
		if (buffer.length != 1) {
			return buffer;
		}
		buffer[0] ^= 0xa;
		return buffer;
	}

	private final static String decodeString(final char[] chars) {
		char[] buffer = chars;
		// Each char is XORed with one of five constants chosen by index modulo 5, for example
		// index 7 gives mask 2 and the constant 19. The passed array is overwritten in place and
		// the result is interned, so equal strings share one instance.
		for (int index = 0; index < buffer.length; index++) {
			int mask = index % 5;
			buffer[index] = (char) (buffer[index] ^ (mask != 0 ?
					mask != 1 ?
					mask != 2 ?
					mask != 3 ?
					10 : 62 : 19 : 91 : 5));
		}
		return new String(buffer).intern();
	}
}
