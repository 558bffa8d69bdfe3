/*
 * Computes the pixel bounds of a button from a layout type code, a slot position and a span of w
 * columns by h rows. getButtonBounds dispatches on the type to one method per layout. That method
 * turns the position into a column by modulo and a row by division, scales both by cell size plus
 * gap, and returns an empty rectangle for slots the layout leaves unused. Cell sizes and the gap
 * are static fields that changeResolution rescales from an 800x600 base. Results share one reused
 * Rectangle. Kiosk layouts place their bottom row from an offset that is set only when their last
 * large button is computed, so positions should be requested in ascending order.
 */
package com.selsavia.arch.util.ui;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Holds only static state and static methods, so every caller shares the current scale, the gap
 * and the returned Rectangle.
 */
public class ButtonUtils {
	/**
	 * Screen size the layouts are scaled for; the base sizes below are pixel values at its initial
	 * 800x600, and changeResolution stores the caller's Dimension object here.
	 */
	private static Dimension resolution = new Dimension(800, 600);

	/*
	 * Type1000 buttons are laid out in rows of 10 positions.
	 */
	public static final int CALCULATOR_TYPE = 1002;
	/**
	 * Spacing in pixels between neighbouring cells at 800 pixels wide; gap starts from it and
	 * changeResolution scales it by width only, e.g. 1024 wide gives 5 * 1024 / 800 = 6.
	 */
	private static final int DEFAULT_GAP = 5;
	/**
	 * Besides its own case, getButtonBounds falls back to the Type1000 layout for any type code it
	 * does not list.
	 */
	public static final int ST_NP6_NORMAL_SALE = 1000;
	public static final int TYPE_1000_WIDTH = 50;
	public static final int TYPE_1000_HEIGHT = 50;

	/**
	 * Current Type1000 cell size, equal to the base until changeResolution rescales it; the first
	 * row of the Type1001 layout also takes its width from here.
	 */
	private static int widthType1000 = TYPE_1000_WIDTH;
	private static int heightType1000 = TYPE_1000_HEIGHT;

	/*
	 * Type1001 buttons: positions 0-9 form a first row of Type1000 wide
	 * buttons, positions 10-58 follow in rows of 7.
	 */
	public static final int ST_NP6_1001 = 1001;
	/**
	 * Has the same value as CALCULATOR_TYPE, so it reaches the same switch case and is laid out as
	 * Type1001.
	 */
	public static final int ST_NP6_1002 = 1002;
	public static final int TYPE_1001_WIDTH = 73;
	public static final int TYPE_1001_HEIGHT = 57;

	private static int widthType1001 = TYPE_1001_WIDTH;
	private static int heightType1001 = TYPE_1001_HEIGHT;

	/*
	 * Type1007 buttons: positions 0-35 in 6 rows of 6, positions 36-42 in a
	 * bottom row of 7 narrower buttons.
	 */
	public static final int ST_NP6_KIOSK_1007 = 1007;
	public static final int TYPE_1007_WIDTH = 87;
	public static final int TYPE_1007_WIDTH_BOTTOM = 74;
	public static final int TYPE_1007_HEIGHT = 67;
	private static int widthType1007 = TYPE_1007_WIDTH;
	private static int widthType1007Bottom = TYPE_1007_WIDTH_BOTTOM;
	private static int heightType1007 = TYPE_1007_HEIGHT;

	/*
	 * Type1008 (grill) buttons: positions 10-12 are header buttons, positions
	 * 20-27 are small buttons next to the first header, the rest is a grid of
	 * 10 columns.
	 */
	public static final int ST_NP6_GRILL = 1008;
	public static final int TYPE_1008_WIDTH = 28;
	public static final int TYPE_1008_HEIGHT = 25;
	/**
	 * Header widths at 800 wide; positions 11 and 12 of the grill layout take their x from these
	 * constants, so header 2 starts at 168 and header 3 at 168 + 224 = 392.
	 */
	public static final int TYPE_1008_WIDTH_HEADER1 = 168, TYPE_1008_WIDTH_HEADER2 = 224, TYPE_1008_WIDTH_HEADER3 = 153;
	public static final int TYPE_GRILL_WIDTH = 50;
	public static final int TYPE_GRILL_HEIGHT_BOTTOM = 50;
	private static int widthType1008 = TYPE_1008_WIDTH;
	private static int heightType1008 = TYPE_1008_HEIGHT;
	private static int widthTypeGrillHeader1 = TYPE_1008_WIDTH_HEADER1;
	private static int widthTypeGrillHeader2 = TYPE_1008_WIDTH_HEADER2;
	private static int widthTypeGrillHeader3 = TYPE_1008_WIDTH_HEADER3;
	private static int widthTypeGrill = TYPE_GRILL_WIDTH;
	private static int heightTypeGrillBottom = TYPE_GRILL_HEIGHT_BOTTOM;

	/*
	 * Type1512 buttons: rows of 7 where columns 4-6 stay empty in the first 5
	 * rows.
	 */
	public static final int ST_NP6_HOT_NORMAL_SALE = 1512;
	public static final int TYPE_1512_WIDTH = 48;
	public static final int TYPE_1512_HEIGHT = 40;

	private static int widthType1512 = TYPE_1512_WIDTH;
	private static int heightType1512 = TYPE_1512_HEIGHT;

	/*
	 * Type1513 buttons: rows of 7 where only column 3 is used in the first 5
	 * rows.
	 */
	public static final int ST_NP6_HOT_ITEMS_LIST = 1513;
	public static final int TYPE_1513_WIDTH = 48;
	public static final int TYPE_1513_HEIGHT = 40;

	private static int widthType1513 = TYPE_1513_WIDTH;
	private static int heightType1513 = TYPE_1513_HEIGHT;

	/*
	 * Type1100 buttons: 7 rows of 5 positions.
	 */
	public static final int ST_NP6_WAY_1100 = 1100;
	public static final int TYPE_1100_WIDTH = 73;
	public static final int TYPE_1100_HEIGHT = 57;

	private static int widthType1100 = TYPE_1100_WIDTH;
	private static int heightType1100 = TYPE_1100_HEIGHT;

	/*
	 * Type000 buttons: 7 rows of 7 positions where columns 0-2 stay empty from
	 * the third row on.
	 */
	public static final int ST_NP3_TITLE_AND_CALC = 0;
	public static final int TYPE_NP3_000_WIDTH = 53;
	public static final int TYPE_NP3_000_HEIGHT = 43;

	private static int widthType000 = TYPE_NP3_000_WIDTH;
	private static int heightType000 = TYPE_NP3_000_HEIGHT;

	/*
	 * Type001 buttons: 7 rows of 7 positions.
	 */
	public static final int ST_NP3_NORMAL_SALE = 1;
	public static final int TYPE_NP3_001_WIDTH = 53;
	public static final int TYPE_NP3_001_HEIGHT = 43;

	private static int widthType001 = TYPE_NP3_001_WIDTH;
	private static int heightType001 = TYPE_NP3_001_HEIGHT;

	/*
	 * These use the same layout as Type001.
	 */
	public static final int ST_NP3_WITHOUT_QTY = 2;
	public static final int ST_NP3_WITH_PANE = 3;

	/*
	 * Type004 buttons: 2x2 large buttons at positions 0, 1, 7, 8 and a bottom
	 * row at positions 42-48.
	 */
	public static final int ST_NP3_KIOSK_2X2 = 4;
	public static final int TYPE_NP3_004_WIDTH = 215;
	public static final int TYPE_NP3_004_HEIGHT = 160;

	/**
	 * Bottom row cell size shared by all four kiosk layouts before any rescaling.
	 */
	public static final int TYPE_NP3_KIOSK_BOTTOM_WIDTH = 64;
	public static final int TYPE_NP3_KIOSK_BOTTOM_HEIGHT = 35;

	private static int widthType004 = TYPE_NP3_004_WIDTH;
	private static int heightType004 = TYPE_NP3_004_HEIGHT;

	/* Used by Kiosk */
	private static int widthTypeKioskBottom004 = TYPE_NP3_KIOSK_BOTTOM_WIDTH;
	private static int heightTypeKioskBottom004 = TYPE_NP3_KIOSK_BOTTOM_HEIGHT;
	/**
	 * Top of the kiosk bottom row, shared by the Type004 to Type007 layouts. It is written when
	 * the last large button of one of them is computed and read for positions 42 to 48, so it
	 * holds 0 or the value left by an earlier layout until that button has been requested.
	 */
	private static int heightTypeKioskBottomTop = 0;

	/*
	 * Type005 buttons: 3x3 large buttons at positions 0-2, 7-9, 14-16 and a
	 * bottom row at positions 42-48.
	 */
	public static final int ST_NP3_KIOSK_3X3 = 5;
	public static final int TYPE_NP3_005_WIDTH = 155;
	public static final int TYPE_NP3_005_HEIGHT = 123;

	private static int widthType005 = TYPE_NP3_005_WIDTH;
	private static int heightType005 = TYPE_NP3_005_HEIGHT;

	/* Used by Kiosk */
	private static int widthTypeKioskBottom005 = TYPE_NP3_KIOSK_BOTTOM_WIDTH;
	private static int heightTypeKioskBottom005 = TYPE_NP3_KIOSK_BOTTOM_HEIGHT;

	/*
	 * Type006 buttons: 4x4 large buttons at positions 0-3, 7-10, 14-17, 21-24
	 * and a bottom row at positions 42-48.
	 */
	public static final int ST_NP3_KIOSK_4X4 = 6;
	public static final int TYPE_NP3_006_WIDTH = 107;
	public static final int TYPE_NP3_006_HEIGHT = 82;

	private static int widthType006 = TYPE_NP3_006_WIDTH;
	private static int heightType006 = TYPE_NP3_006_HEIGHT;

	/* Used by Kiosk */
	private static int widthTypeKioskBottom006 = TYPE_NP3_KIOSK_BOTTOM_WIDTH;
	private static int heightTypeKioskBottom006 = TYPE_NP3_KIOSK_BOTTOM_HEIGHT;

	/*
	 * Type007 buttons: 5x5 large buttons at positions 0-4, 7-11, 14-18, 21-25,
	 * 28-32 and a bottom row at positions 42-48.
	 */
	public static final int ST_NP3_KIOSK_5X5 = 7;
	public static final int TYPE_NP3_007_WIDTH = 84;
	public static final int TYPE_NP3_007_HEIGHT = 61;

	private static int widthType007 = TYPE_NP3_007_WIDTH;
	private static int heightType007 = TYPE_NP3_007_HEIGHT;

	/* Used by Kiosk */
	private static int widthTypeKioskBottom007 = TYPE_NP3_KIOSK_BOTTOM_WIDTH;
	private static int heightTypeKioskBottom007 = TYPE_NP3_KIOSK_BOTTOM_HEIGHT;

	/*
	 * Type512 buttons: same layout as Type1512.
	 */
	public static final int ST_NP3_HOT_NORMAL_SALE = 512;
	public static final int TYPE_NP3_512_WIDTH = 48;
	public static final int TYPE_NP3_512_HEIGHT = 40;

	private static int widthType512 = TYPE_NP3_512_WIDTH;
	private static int heightType512 = TYPE_NP3_512_HEIGHT;

	/*
	 * Type513 buttons: same layout as Type1513.
	 */
	public static final int ST_NP3_HOT_ITEMS_LIST = 513;
	public static final int TYPE_NP3_513_WIDTH = 48;
	public static final int TYPE_NP3_513_HEIGHT = 40;

	private static int widthType513 = TYPE_NP3_513_WIDTH;
	private static int heightType513 = TYPE_NP3_513_HEIGHT;

	/**
	 * Current gap between cells in pixels; every layout method adds it to the cell pitch and
	 * inserts w - 1 or h - 1 of it inside spanning buttons.
	 */
	private static int gap = DEFAULT_GAP;

	/**
	 * Single instance handed back by every bounds call; it is overwritten on the next call, so a
	 * caller must read or copy its values first.
	 */
	private static final Rectangle RECTANGLE = new Rectangle();

	/**
	 * Sets the shared RECTANGLE in place and returns it instead of allocating, which is why
	 * results from two calls can't be held at once.
	 */
	private static Rectangle getRectangle(final int x, final int y, final int width, final int height) {
		RECTANGLE.setBounds(x, y, width, height);
		return RECTANGLE;
	}

	/**
	 * w and h are the button's span in cells, and the returned width is w cells plus the w - 1
	 * gaps between them, the height likewise. Layouts with a bounded slot count return a 0x0
	 * rectangle at the origin for slots they leave empty.
	 */
	public static Rectangle getButtonBounds(final int type, final int position, final int w, final int h) {
		Rectangle rect = null;
		switch (type) {
		case ST_NP6_NORMAL_SALE:
			rect = getButtonBoundsType1000(position, w, h);
			break;
		case ST_NP6_1001:
		case CALCULATOR_TYPE:
			rect = getButtonBoundsType1001(position, w, h);
			break;
		case ST_NP6_KIOSK_1007:
			rect = getButtonBoundsType1007(position, w, h);
			break;
		case ST_NP6_GRILL:
			rect = getButtonBoundsType1008(position, w, h);
			break;
		case ST_NP6_HOT_NORMAL_SALE:
			rect = getButtonBoundsType1512(position, w, h);
			break;
		case ST_NP6_HOT_ITEMS_LIST:
			rect = getButtonBoundsType1513(position, w, h);
			break;
		case ST_NP6_WAY_1100:
			rect = getButtonBoundsType1100(position, w, h);
			break;
		case ST_NP3_TITLE_AND_CALC:
			rect = getButtonBoundsType000(position, w, h);
			break;
		case ST_NP3_NORMAL_SALE:
		case ST_NP3_WITH_PANE:
		case ST_NP3_WITHOUT_QTY:
			rect = getButtonBoundsType001(position, w, h);
			break;
		case ST_NP3_KIOSK_2X2:
			rect = getButtonBoundsType004(position, w, h);
			break;
		case ST_NP3_KIOSK_3X3:
			rect = getButtonBoundsType005(position, w, h);
			break;
		case ST_NP3_KIOSK_4X4:
			rect = getButtonBoundsType006(position, w, h);
			break;
		case ST_NP3_KIOSK_5X5:
			rect = getButtonBoundsType007(position, w, h);
			break;
		case ST_NP3_HOT_NORMAL_SALE:
			rect = getButtonBoundsType512(position, w, h);
			break;
		case ST_NP3_HOT_ITEMS_LIST:
			rect = getButtonBoundsType513(position, w, h);
			break;
		// Any type code without its own case gets the unbounded Type1000 grid.
		default:
			rect = getButtonBoundsType1000(position, w, h);
		}
		return rect;
	}

	/**
	 * Grid of 10 columns with no upper bound on the row, so every position yields a sized
	 * rectangle. At the default size position 23 is column 3, row 2, giving x = 3 * 55 = 165 and y
	 * = 2 * 55 = 110; w = 2 gives a width of 2 * 50 + 5 = 105.
	 */
	private static Rectangle getButtonBoundsType1000(final int position, final int w, final int h) {
		return getRectangle(position % 10 * (widthType1000 + gap), position / 10 * (heightType1000 + gap), w
			* widthType1000 + (w - 1) * gap, h * heightType1000 + (h - 1) * gap);
	}

	private static Rectangle getButtonBoundsType1001(final int position, final int w, final int h) {
		Rectangle rect = null;
		int width = 0;
		int height = 0;
		int x = 0;
		int y = 0;
		// Positions from 59 on lie past the last row and get an empty rectangle.
		if (position < 59) {
			if (position > 9) {
				width = widthType1001;
				height = heightType1001;
				// Subtracting 3 puts position 10 on column 0 of the second row: (10 - 3) % 7 = 0
				// and (10 - 3) / 7 = 1, so x = 0 and y = 62 at default size. Position 58 gives 55
				// % 7 = 6 and 55 / 7 = 7, so x = 6 * 78 = 468 and y = 7 * 62 = 434.
				x = (position - 3) % 7 * (widthType1001 + gap);
				y = (position - 3) / 7 * (heightType1001 + gap);
			} else {
				// Positions 0 to 9 use the narrower Type1000 width with the Type1001 height;
				// position / 10 is 0 for them, so they all sit at y = 0.
				width = widthType1000;
				height = heightType1001;
				x = position % 10 * (widthType1000 + gap);
				y = position / 10 * (heightType1001 + gap);
			}
			// Width spans w cells plus w - 1 gaps; w = 2 gives 2 * 50 + 5 = 105 in the first row
			// and 2 * 73 + 5 = 151 elsewhere at default size.
			rect = getRectangle(x, y, w * width + (w - 1) * gap, h * height + (h - 1) * gap);
		} else {
			rect = getRectangle(0, 0, 0, 0);
		}
		return rect;
	}

	private static Rectangle getButtonBoundsType1007(final int position, final int w, final int h) {
		Rectangle rect = null;
		int width = 0;
		int height = 0;
		int x = 0;
		int y = 0;
		// Positions from 43 on are outside the layout and get an empty rectangle.
		if (position < 43) {
			if (position <= 35) {
				width = widthType1007;
				height = heightType1007;
				// Six columns with a pitch of 87 + 5 = 92 and rows of 67 + 5 = 72 at default size,
				// so position 35 sits at x = 5 * 92 = 460, y = 5 * 72 = 360.
				x = lazyModul(position, 6, width + gap);
				y = nazelostDivide(position, 6, height + gap);
			} else {
				width = widthType1007Bottom;
				height = heightType1007;
				// The bottom row counts from 36, so position 36 is column 0 and 42 is column 6 at
				// x = 6 * (74 + 5) = 474; the row index is fixed at 6, putting y at 6 * 72 = 432,
				// right under the six-row block.
				x = lazyModul((position - 36), 7, width + gap);
				y = 6 * (height + gap);
			}
			rect = getRectangle(x, y, w * width + (w - 1) * gap, h * height + (h - 1) * gap);
		} else {
			rect = getRectangle(0, 0, 0, 0);
		}
		return rect;
	}

	/**
	 * Row offset: the integer division happens first and is then multiplied by j, so (position /
	 * i) * j; with i = 7 and j = 48, position 20 gives 2 * 48 = 96.
	 */
	private static int nazelostDivide(int position, int i, int j) {
		return position / i * j;
	}

	/**
	 * Column offset: position % i gives the column, multiplied by the pitch j; with i = 7 and j =
	 * 53, position 10 gives 3 * 53 = 159.
	 */
	private static int lazyModul(int position, int i, int j) {
		return position % i * j;
	}

	private static Rectangle getButtonBoundsType1512(final int position, final int w, final int h) {
		int width = 0;
		int height = 0;
		Rectangle rect = null;
		// Allowed slots are positions below 39 whose column, position % 7, is 0 to 3 in rows 0 to
		// 4, plus 35 to 38 in row 5. At default size position 9 is column 2, row 1, at x = 2 * 53
		// = 106, y = 45.
		if ((position < 39) && !((position >= 4) && (position <= 6)) && !((position >= 11) && (position <= 13))
			&& !((position >= 18) && (position <= 20)) && !((position >= 25) && (position <= 27))
			&& !((position >= 32) && (position <= 34))) {
			rect = getRectangle(lazyModul(position, 7, widthType1512 + gap), position / 7 * (heightType1512 + gap), w
				* widthType1512 + (w - 1) * gap, h * heightType1512 + (h - 1) * gap);
		} else {
			rect = getRectangle(0, 0, 0, 0);
		}
		return rect;

	}

	private static Rectangle getButtonBoundsType1513(final int position, final int w, final int h) {
		int width = 0;
		int height = 0;
		Rectangle rect = null;
		// Allows only column 3 in rows 0 to 4 (positions 3, 10, 17, 24, 31) and the four slots 35
		// to 38 of row 5; every other position gets an empty rectangle. Position 17 lands at x = 3
		// * 53 = 159, y = 2 * 45 = 90 at default size.
		if ((position < 39) && !((position >= 0) && (position <= 2)) && !((position >= 4) && (position <= 6))
			&& !((position >= 7) && (position <= 9)) && !((position >= 11) && (position <= 13))
			&& !((position >= 14) && (position <= 16)) && !((position >= 18) && (position <= 20))
			&& !((position >= 21) && (position <= 23)) && !((position >= 25) && (position <= 27))
			&& !((position >= 28) && (position <= 30)) && !((position >= 32) && (position <= 34))) {
			rect = getRectangle(lazyModul(position, 7, widthType513 + gap), position / 7 * (heightType513 + gap), w
				* widthType513 + (w - 1) * gap, h * heightType513 + (h - 1) * gap);
		} else {
			rect = getRectangle(0, 0, 0, 0);
		}
		return rect;
	}

	private static Rectangle getButtonBoundsType1100(final int position, final int w, final int h) {
		int width = 0;
		int height = 0;
		Rectangle rect = null;
		// Five columns and seven rows give 35 slots; position 34 is column 4, row 6, at x = 4 * 78
		// = 312, y = 6 * 62 = 372 at default size.
		if (position < 35) {
			rect = getRectangle(lazyModul(position, 5, widthType1100 + gap), nazelostDivide(position, 5, (heightType1100 + gap)),
				w * widthType1100 + (w - 1) * gap, h * heightType1100 + (h - 1) * gap);
		} else {
			rect = getRectangle(0, 0, 0, 0);
		}
		return rect;
	}

	/* 1x1 */
	private static Rectangle getButtonBoundsType000(final int position, final int w, final int h) {
		int width = 0;
		int height = 0;
		Rectangle rect = null;
		// Rows 0 and 1 use all seven columns; from row 2 on, positions whose column is 0 to 2 are
		// excluded. Position 17 is column 3 of row 2, at x = 3 * 58 = 174, y = 2 * 48 = 96 at
		// default size.
		if ((position < 49) && !((position >= 14) && (position <= 16)) && !((position >= 21) && (position <= 23))
			&& !((position >= 28) && (position <= 30)) && !((position >= 35) && (position <= 37))
			&& !((position >= 42) && (position <= 44))) {
			rect = getRectangle(lazyModul(position, 7, widthType000 + gap), nazelostDivide(position, 7, heightType000 + gap), w * widthType000 + (w - 1) * gap, h * heightType000
				+ (h - 1) * gap);
		} else {
			rect = getRectangle(0, 0, 0, 0);
		}
		return rect;
	}

	/* 1x1 */
	private static Rectangle getButtonBoundsType001(final int position, final int w, final int h) {
		int width = 0;
		int height = 0;
		Rectangle rect = null;
		// Full 7 by 7 grid; position 48 is the last slot, at x = 6 * 58 = 348, y = 6 * 48 = 288 at
		// default size.
		if (position < 49) {
			rect = getRectangle(lazyModul(position, 7, (widthType001 + gap)), nazelostDivide(position, 7, (heightType001 + gap)), (w * widthType001 + (w - 1) * gap),
				(h * heightType001 + (h - 1) * gap));
		} else {
			rect = getRectangle(0, 0, 0, 0);
		}
		return rect;
	}

	/**
	 * Returns a fixed slot index that depends on neither the layout type nor changeResolution;
	 * getDisplayButtonH and getDisplayButtonV return fixed spans the same way.
	 */
	public static int getDisplayButtonIndex() {
		return 18;
	}

	public static int getDisplayButtonH() {
		return 4;
	}

	public static int getDisplayButtonV() {
		return 2;
	}

	/* 2x2 */
	private static Rectangle getButtonBoundsType004(final int position, final int w, final int h) {
		int width = 0;
		int height = 0;
		Rectangle rect = null;
		// Accepted slots are exactly 0, 1, 7, 8 and 42 to 48; the first four form the 2x2 block
		// and the rest the bottom row.
		if ((position < 49) && !((position >= 2) && (position <= 6)) && !((position >= 9) && (position <= 41))) {
			if (((position >= 0) && (position <= 1)) || ((position >= 7) && (position <= 8))) {
				// Adds 4 gaps, 20 pixels at default size, as a left margin, so position 1 sits at
				// x = 220 + 20 = 240, and position 8 at x = 240, y = 165.
				int x = lazyModul(position, 7, (widthType004 + gap)) + gap * 4;
				int y = nazelostDivide(position, 7, (heightType004 + gap));
				rect = getRectangle(x, y, w * widthType004 + (w - 1) * gap, h * heightType004 + (h - 1) * gap);
				// Position 8 is the last block button; the stored top is y plus w cells of width,
				// their gaps and one more gap, so with w = 1 it is 165 + 215 + 5 = 385.
				if (position == 8) {
					heightTypeKioskBottomTop = y + w * widthType004 + (w - 1) * gap + gap;
				}
			} else if ((position >= 42) && (position <= 48)) {
				// The bottom row uses position % 7 as its column, so 42 sits at x = 0 and 48 at x
				// = 6 * 69 = 414, at the y left in heightTypeKioskBottomTop.
				int x = lazyModul(position, 7, (widthTypeKioskBottom004 + gap));
				int y = heightTypeKioskBottomTop;
				rect = getRectangle(x, y, w * widthTypeKioskBottom004 + (w - 1) * gap, h * heightTypeKioskBottom004 + (h - 1) * gap);
			}
		} else {
			rect = getRectangle(0, 0, 0, 0);
		}
		return rect;
	}

	/* 3x3 */
	private static Rectangle getButtonBoundsType005(final int position, final int w, final int h) {
		int width = 0;
		int height = 0;
		Rectangle rect = null;
		// Slots are 0 to 2, 7 to 9 and 14 to 16 for the 3x3 block, plus 42 to 48. With no left
		// margin, position 16 sits at x = 2 * 160 = 320, y = 2 * 128 = 256 at default size.
		if ((position < 49) && !((position >= 3) && (position <= 6)) && !((position >= 10) && (position <= 13))
			&& !((position >= 17) && (position <= 41))) {
			if (((position >= 0) && (position <= 2)) || ((position >= 7) && (position <= 9)) || ((position >= 14) && (position <= 16))) {
				int x = lazyModul(position, 7, (widthType005 + gap));
				int y = nazelostDivide(position, 7, (heightType005 + gap));
				rect = getRectangle(x, y, w * widthType005 + (w - 1) * gap, h * heightType005 + (h - 1) * gap);
				// With w = 1, position 16 sets the bottom row top to 256 + 155 + 5 = 416.
				if (position == 16) {
					heightTypeKioskBottomTop = y + w * widthType005 + (w - 1) * gap + gap;
				}
			} else if ((position >= 42) && (position <= 48)) {
				int x = lazyModul(position, 7, (widthTypeKioskBottom005 + gap));
				int y = heightTypeKioskBottomTop;
				rect = getRectangle(x, y, w * widthTypeKioskBottom005 + (w - 1) * gap, h * heightTypeKioskBottom005 + (h - 1) * gap);
			}
		} else {
			rect = getRectangle(0, 0, 0, 0);
		}
		return rect;
	}

	/* 4x4 */
	private static Rectangle getButtonBoundsType006(final int position, final int w, final int h) {
		int width = 0;
		int height = 0;
		Rectangle rect = null;
		// Allowed: columns 0 to 3 of rows 0 to 3 and the bottom row 42 to 48.
		if ((position < 49) && !((position >= 4) && (position <= 6)) && !((position >= 11) && (position <= 13))
			&& !((position >= 18) && (position <= 20)) && !((position >= 25) && (position <= 41))) {
			if (((position >= 0) && (position <= 3)) || ((position >= 7) && (position <= 10)) || ((position >= 14) && (position <= 17))
				|| ((position >= 21) && (position <= 24))) {
				// Shifted right by 3 gaps; position 24, column 3 of row 3, lands at x = 3 * 112 +
				// 15 = 351, y = 3 * 87 = 261 at default size.
				int x = lazyModul(position, 7, (widthType006 + gap)) + gap * 3;
				int y = nazelostDivide(position, 7, (heightType006 + gap));
				rect = getRectangle(x, y, w * widthType006 + (w - 1) * gap, h * heightType006 + (h - 1) * gap);
				// With w = 1 this sets the bottom row top to 261 + 107 + 5 = 373.
				if (position == 24) {
					heightTypeKioskBottomTop = y + w * widthType006 + (w - 1) * gap + gap;
				}
			} else if ((position >= 42) && (position <= 48)) {
				int x = lazyModul(position, 7, (widthTypeKioskBottom006 + gap));
				int y = heightTypeKioskBottomTop;
				rect = getRectangle(x, y, w * widthTypeKioskBottom006 + (w - 1) * gap, h * heightTypeKioskBottom006 + (h - 1) * gap);
			}
		} else {
			rect = getRectangle(0, 0, 0, 0);
		}
		return rect;
	}

	/* 5x5 */
	private static Rectangle getButtonBoundsType007(final int position, final int w, final int h) {
		int width = 0;
		int height = 0;
		Rectangle rect = null;
		// Allowed: columns 0 to 4 of rows 0 to 4 and the bottom row 42 to 48.
		if ((position < 49) && !((position >= 5) && (position <= 6)) && !((position >= 12) && (position <= 13))
			&& !((position >= 19) && (position <= 20)) && !((position >= 26) && (position <= 27))
			&& !((position >= 33) && (position <= 41))) {
			if (((position >= 0) && (position <= 4)) || ((position >= 7) && (position <= 11)) || ((position >= 14) && (position <= 18))
				|| ((position >= 21) && (position <= 25)) || ((position >= 28) && (position <= 32))) {
				// Position 32, column 4 of row 4, lands at x = 4 * 89 + 15 = 371, y = 4 * 66 = 264
				// at default size.
				int x = lazyModul(position, 7, (widthType007 + gap)) + gap * 3;
				int y = nazelostDivide(position, 7, (heightType007 + gap));
				rect = getRectangle(x, y, w * widthType007 + (w - 1) * gap, h * heightType007 + (h - 1) * gap);
				// With w = 1 the bottom row top becomes 264 + 84 + 5 = 353.
				if (position == 32) {
					heightTypeKioskBottomTop = y + w * widthType007 + (w - 1) * gap + gap;
				}
			} else if ((position >= 42) && (position <= 48)) {
				int x = lazyModul(position, 7, (widthTypeKioskBottom007 + gap));
				int y = heightTypeKioskBottomTop;
				rect = getRectangle(x, y, w * widthTypeKioskBottom007 + (w - 1) * gap, h * heightTypeKioskBottom007 + (h - 1) * gap);
			}
		} else {
			rect = getRectangle(0, 0, 0, 0);
		}
		return rect;
	}

	private static Rectangle getButtonBoundsType512(final int position, final int w, final int h) {
		int width = 0;
		int height = 0;
		Rectangle rect = null;
		// Same slot rule as getButtonBoundsType1512, sized from the Type512 fields.
		if ((position < 39) && !((position >= 4) && (position <= 6)) && !((position >= 11) && (position <= 13))
			&& !((position >= 18) && (position <= 20)) && !((position >= 25) && (position <= 27))
			&& !((position >= 32) && (position <= 34))) {
			rect = getRectangle(lazyModul(position, 7, widthType512 + gap), nazelostDivide(position, 7, (heightType512 + gap)), w
				* widthType512 + (w - 1) * gap, h * heightType512 + (h - 1) * gap);
		} else {
			rect = getRectangle(0, 0, 0, 0);
		}
		return rect;
	}

	private static Rectangle getButtonBoundsType513(final int position, final int w, final int h) {
		int width = 0;
		int height = 0;
		Rectangle rect = null;
		// Same slot rule as getButtonBoundsType1513, with Type513 sizes.
		if ((position < 39) && !((position >= 0) && (position <= 2)) && !((position >= 4) && (position <= 6))
			&& !((position >= 7) && (position <= 9)) && !((position >= 11) && (position <= 13))
			&& !((position >= 14) && (position <= 16)) && !((position >= 18) && (position <= 20))
			&& !((position >= 21) && (position <= 23)) && !((position >= 25) && (position <= 27))
			&& !((position >= 28) && (position <= 30)) && !((position >= 32) && (position <= 34))) {
			rect = getRectangle(lazyModul(position, 7, (widthType513 + gap)), nazelostDivide(position, 7, (heightType513 + gap)), w
				* widthType513 + (w - 1) * gap, h * heightType513 + (h - 1) * gap);
		} else {
			rect = getRectangle(0, 0, 0, 0);
		}
		return rect;
	}

	private static Rectangle getButtonBoundsType1008(final int position, final int w, final int h) {
		int width = 0;
		int height = 0;
		Rectangle rect = null;
		// Rejects 13 to 19, 28, 29 and 30 to 79, leaving 0 to 12, 20 to 27 and positions from 80
		// on; 0 to 9 and 80 upward fall through to the general 10-column grid.
		if (!(position == 13) && !(position == 14) && !(position == 15) && !(position == 16) && !(position == 17)
			&& !(position == 18) && !(position == 19) && !(position == 28) && !(position == 29)
			&& !((position >= 30) && (position <= 39)) && !((position >= 40) && (position <= 49))
			&& !((position >= 50) && (position <= 59)) && !((position >= 60) && (position <= 69))
			&& !((position >= 70) && (position <= 79))) {
			if (position == 10) {
				// Position 10 starts the header row at x = 0, y = 1 * (50 + 5) = 55, with the
				// width of header 1 and a height of h small cells with no gaps.
				rect = getRectangle(lazyModul(position, 10, widthTypeGrill), nazelostDivide(position, 10, (heightTypeGrillBottom + gap)), widthTypeGrillHeader1, h * heightType1008);
			} else if (position == 11) {
				// Header 2 starts where header 1 ends, at x = 168, on the same row.
				rect = getRectangle(TYPE_1008_WIDTH_HEADER1, nazelostDivide(position, 10, (heightTypeGrillBottom + gap)), widthTypeGrillHeader2, h * heightType1008);
			} else if (position == 12) {
				rect = getRectangle(TYPE_1008_WIDTH_HEADER1 + TYPE_1008_WIDTH_HEADER2, nazelostDivide(position, 10, (heightTypeGrillBottom + gap)), widthTypeGrillHeader3, h
					* heightType1008);
			} else if ((position >= 20) && (position <= 27)) {
				// Positions 20 to 27 sit in a strip right of header 1 and are packed with no gaps:
				// position 23 gets x = 168 + 3 * 28 = 252, and each of them gets y = 50 + 25 + 2 *
				// 5 = 85 at default size.
				rect = getRectangle((widthTypeGrillHeader1 + lazyModul(position, 10, widthType1008)),
					(heightTypeGrillBottom + heightType1008 + nazelostDivide(position, 10, gap)), w * widthType1008, h * heightType1008);
			} else {
				// General grid of 10 columns at the grill pitch; position 85 lands at x = 5 * 55 =
				// 275, y = 8 * 55 = 440 at default size.
				rect = getRectangle(lazyModul(position, 10, (widthTypeGrill + gap)), nazelostDivide(position, 10, (heightTypeGrillBottom + gap)), w * widthTypeGrill + (w - 1) * gap, h
					* heightTypeGrillBottom + (h - 1) * gap);
			}
		} else {
			rect = getRectangle(0, 0, 0, 0);
		}
		return rect;
	}

	/**
	 * Rescales each size field it sets: base times the new width over 800, or base times the new
	 * height over 600, multiplied before dividing so the fraction is cut only at the end. For
	 * 1024x768, widthType1000 becomes 50 * 1024 / 800 = 64 and heightType1000 becomes 50 * 768 /
	 * 600 = 64. A null argument throws NullPointerException when width is read, after the field is
	 * already assigned.
	 */
	public static void changeResolution(final Dimension dimension) {
		resolution = dimension;
		widthType1000 = TYPE_1000_WIDTH * resolution.width / 800;
		heightType1000 = TYPE_1000_HEIGHT * resolution.height / 600;
		widthType1001 = TYPE_1001_WIDTH * resolution.width / 800;
		heightType1001 = TYPE_1001_HEIGHT * resolution.height / 600;
		widthType1007 = TYPE_1007_WIDTH * resolution.width / 800;
		heightType1007 = TYPE_1007_HEIGHT * resolution.height / 600;
		widthType1007Bottom = TYPE_1007_WIDTH_BOTTOM * resolution.width / 800;
		widthType1008 = TYPE_1008_WIDTH * resolution.width / 800;
		heightType1008 = TYPE_1008_HEIGHT * resolution.height / 600;
		widthTypeGrillHeader1 = TYPE_1008_WIDTH_HEADER1 * resolution.width / 800;
		widthTypeGrillHeader2 = TYPE_1008_WIDTH_HEADER2 * resolution.width / 800;
		widthTypeGrillHeader3 = TYPE_1008_WIDTH_HEADER3 * resolution.width / 800;
		widthTypeGrill = TYPE_GRILL_WIDTH * resolution.width / 800;
		heightTypeGrillBottom = TYPE_GRILL_HEIGHT_BOTTOM * resolution.height / 600;
		widthType1512 = TYPE_1512_WIDTH * resolution.width / 800;
		heightType1512 = TYPE_1512_HEIGHT * resolution.height / 600;
		widthType1513 = TYPE_1513_WIDTH * resolution.width / 800;
		heightType1513 = TYPE_1513_HEIGHT * resolution.height / 600;
		widthType1100 = TYPE_1100_WIDTH * resolution.width / 800;
		heightType1100 = TYPE_1100_HEIGHT * resolution.height / 600;
		widthType000 = TYPE_NP3_000_WIDTH * resolution.width / 800;
		heightType000 = TYPE_NP3_000_HEIGHT * resolution.height / 600;
		widthType001 = TYPE_NP3_001_WIDTH * resolution.width / 800;
		heightType001 = TYPE_NP3_001_HEIGHT * resolution.height / 600;
		widthType005 = TYPE_NP3_005_WIDTH * resolution.width / 800;
		heightType005 = TYPE_NP3_005_HEIGHT * resolution.height / 600;
		widthTypeKioskBottom005 = TYPE_NP3_KIOSK_BOTTOM_WIDTH * resolution.width / 800;
		heightTypeKioskBottom005 = TYPE_NP3_KIOSK_BOTTOM_HEIGHT * resolution.height / 600;
		widthType006 = TYPE_NP3_006_WIDTH * resolution.width / 800;
		heightType006 = TYPE_NP3_006_HEIGHT * resolution.height / 600;
		widthTypeKioskBottom006 = TYPE_NP3_KIOSK_BOTTOM_WIDTH * resolution.width / 800;
		heightTypeKioskBottom006 = TYPE_NP3_KIOSK_BOTTOM_HEIGHT * resolution.height / 600;
		widthType007 = TYPE_NP3_007_WIDTH * resolution.width / 800;
		heightType007 = TYPE_NP3_007_HEIGHT * resolution.height / 600;
		widthTypeKioskBottom007 = TYPE_NP3_KIOSK_BOTTOM_WIDTH * resolution.width / 800;
		heightTypeKioskBottom007 = TYPE_NP3_KIOSK_BOTTOM_HEIGHT * resolution.height / 600;
		widthType512 = TYPE_NP3_512_WIDTH * resolution.width / 800;
		heightType512 = TYPE_NP3_512_HEIGHT * resolution.height / 600;
		widthType513 = TYPE_NP3_513_WIDTH * resolution.width / 800;
		heightType513 = TYPE_NP3_513_HEIGHT * resolution.height / 600;
		// The gap follows the width only; below 160 pixels wide, 5 * width / 800 truncates to 0
		// and cells touch.
		gap = DEFAULT_GAP * resolution.width / 800;
	}

	/**
	 * Returns the gap as last scaled by changeResolution, the same value the layout methods use.
	 */
	public static int getGap() {
		return gap;
	}

	/**
	 * Returns the current Type1000 height; the getters below return the current Type1000 width and
	 * Type1001 sizes the same way.
	 */
	public static int getHeightType0() {
		return heightType1000;
	}

	public static int getWidthType0() {
		return widthType1000;
	}

	public static int getWidthType1() {
		return widthType1001;
	}

	public static int getHeightType1() {
		return heightType1001;
	}

	/**
	 * Builds a window of 90 buttons numbered 0 to 89 and places each with getButtonBounds at a
	 * span of 1 by 1, so one layout can be inspected on screen.
	 */
	public static void main(final String[] args) {
		// Despite its name, this is the layout type passed to getButtonBounds, selecting the
		// Type1512 layout.
		final int position = 1512;
		final JFrame frame = new JFrame(frameTitle);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		final JPanel panel = new JPanel();
		// Null layout, so the bounds set on each button are kept as given rather than recomputed
		// by a layout manager.
		panel.setLayout(null);
		final JButton[] jButtons = new JButton[90];
		for (int i = 0; i < jButtons.length; i++) {
			jButtons[i] = new JButton(i + "");
			// setBounds copies the rectangle's values into the button, so reusing the shared
			// RECTANGLE on the next iteration leaves this button unchanged; slots the layout
			// rejects get a 0x0 size and do not show.
			jButtons[i].setBounds(getButtonBounds(position, i, 1, 1));
			panel.add(jButtons[i]);
		}
		frame.setContentPane(panel);
		frame.setSize(800, 600);
		frame.show();
	}

	/**
	 * Returns the string's characters; only a one-character string has its single char XORed with
	 * a fixed mask, and other lengths pass through unchanged.
	 */
	private static char[] stringToChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x4f;
		}
		return chars;
	}

	/**
	 * XORs each char in place with a key picked by i % 5, so the key repeats every five
	 * characters, then builds an interned String; the array passed in is itself changed.
	 */
	private static String decode(char[] chars) {
		int length;
		length = chars.length;
		for (int i = 0, j = length; j > i; i++) {
			char rep = 0;
			switch (i % 5) {
			case 0:
				rep = 45;
				break;
			case 1:
				rep = 69;
				break;
			case 2:
				rep = 65;
				break;
			case 3:
				rep = 94;
				break;
			default:
				rep = 79;
				break;
			}
			chars[i] ^= rep;
			length = chars.length;
		}
		return new String(chars).intern();
	}

	/**
	 * Computed during class initialisation through stringToChars and then decode, before main uses
	 * it as the window title.
	 */
	private static String frameTitle = decode(stringToChars(""));
}
