/*
 * Derives layout sizes from one stored frame size. Panel sizes are fixed fractions of the width or
 * height, and the gap size scales with the frame's area relative to 800x600. Text bounds are
 * measured with fonts taken from the configuration, using a graphics context drawn on a 1x1
 * offscreen image. changeDimension overwrites the stored size, so every later calculation uses the
 * new frame size.
 */
package com.selsavia.pos.presentation.view.shared;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public final class UiSizes {

	private static final Dimension DEFAULT_DIMENSION = new Dimension(800, 600);

	private static String sampleText = decrypt(toChars(""));

	private final Dimension frameDimension = new Dimension();

	private final PosUiConfiguration config;

	private final Graphics graphics;

	public UiSizes(PosUiConfiguration config, Dimension dimension) {
		// The 1x1 image only supplies a Graphics for font metrics, so text can be measured before
		// any component is shown.
		this.graphics = GraphicsEnvironment.getLocalGraphicsEnvironment().createGraphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));

		// setSize copies the width and height into the owned Dimension, so later changes to the
		// caller's object do not reach this one.
		this.frameDimension.setSize(dimension);
		this.config = config;

	}

	public int calculateSaleAreaWidth() {
		// Thirty percent of the width, truncated: a width of 1024 gives 307.
		return (int) (frameDimension.width * 0.3);
	}

	public int calculateUtilPanelAreaHeight() {
		// Integer division, so a height of 600 gives 60 and 605 also gives 60.
		return (int) (frameDimension.height / 10);
	}

	public int calculateTitleBarHeight() {
		// A height of 600 gives 24; GrillScreen uses this to offset its dialog.
		return (int) (frameDimension.height / 25);
	}

	public Rectangle2D getSaleLineDimension() {
		return graphics.getFontMetrics(config.getSalePanelFont()).getStringBounds(sampleText, graphics);
	}

	public Rectangle2D getDoubleCrewLineDimension() {
		return graphics.getFontMetrics(config.getDoubleCrewFont()).getStringBounds(sampleText, graphics);
	}

	public void changeDimension(Dimension dimension) {
		this.frameDimension.setSize(dimension);

	}

	public int getDefaultGapSize() {// default to 800x600
		// The gap scales with area: 800x600 gives 5, and 1024x768 gives 5*786432/480000, which is
		// 8 after integer truncation.
		return (5 * frameDimension.height * frameDimension.width) / (DEFAULT_DIMENSION.height * DEFAULT_DIMENSION.width);
	}

	public int width() {
		return frameDimension.width;
	}

	public int height() {
		return frameDimension.height;
	}

	public int calculateGrillButtonsPanelHeight() {
		int height = this.height();
		return height / 6;
	}

	public int calculateGrillScreenLineHeight() {
		int height = this.height();
		return height / 20;
	}

	public int calculateSecondaryPanelHeight() {
		int height = this.height();
		// Forty percent of the height, truncated: 600 gives 240.
		return (int) ((double) height * (double) 0.4);
	}

	private static char[] toChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0x4B);
		}
		return chars;
	}

	/**
	 * XORs each char in place with a key chosen by its index modulo 5, so the keys repeat every
	 * five chars, then returns the interned result.
	 */
	private static String decrypt(char[] chars) {
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			switch (i % 5) {
			case (0): {
				chars[i] = (char) ((int) chars[i] ^ 0x4F);
				break;
			}

			case (1): {
				chars[i] = (char) ((int) chars[i] ^ 0x4D);
				break;
			}

			case (2): {
				chars[i] = (char) ((int) chars[i] ^ 0x10);
				break;
			}

			case (3): {
				chars[i] = (char) ((int) chars[i] ^ 0x5);
				break;
			}

			default: {
				chars[i] = (char) ((int) chars[i] ^ 0x4B);
			}
			}
		}

		return new String(chars).intern();
	}

}
