package com.selsavia.arch.util.ui;

import com.selsavia.arch.util.types.StringHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * A MultiLineLabelUI hybrid that shows an image and/or text in any of the
 * standard 'label' positions (top, bottom, center, left, right).
 */
public class MultiLineLabelUI extends BasicLabelUI {
    private boolean autoWordWrap = false;
    private boolean ignoreClip = false;

    public MultiLineLabelUI() {
        super();
    }

    /**
     * Splits the string by lines inserted with formatting "\n"
     */
    public static String[] splitStringByLines(String text) {
        if (text == null)
            return new String[0];
        return StringHelper.splitOnFakeLineFeeds(text);
    }

    /**
     * Computes the dimensions for a multi line label text
     */
    public static Dimension computeMultiLineDimension(FontMetrics metrics, String[] lines) {
        int maxWidth = 0;
        for (int i = 0, c = lines.length; i < c; i++) {
            maxWidth = Math.max(maxWidth, SwingUtilities.computeStringWidth(metrics, lines[i]));
            if (UiSyncConnector.flag != 0) {
                break;
            }
        }
        return new Dimension(maxWidth, metrics.getHeight() * lines.length);
    }

    public static int calculateXIncrement(FontMetrics metrics, int width, String text) {
        int textWidth = SwingUtilities.computeStringWidth(metrics, text);
        return width / 2 - textWidth / 2;
    }

    static final int LEADING = 10;
    static final int TRAILING = 11;
    static final int LEFT = 2;
    static final int RIGHT = 4;
    static final int TOP = 1;
    static final int CENTER = 0;

    @Override
    protected String layoutCL(
            JLabel label,
            FontMetrics fontMetrics,
            String text,
            Icon icon,
            Rectangle viewR,
            Rectangle iconR,
            Rectangle textR) {
        if (text != null && text.startsWith(strings[0]))
            return super.layoutCL(label, fontMetrics, text, icon, viewR, iconR, textR);
        String result = layoutCompoundLabel(label,
                fontMetrics,
                splitStringByLines(text),
                icon,
                label.getVerticalAlignment(),
                label.getHorizontalAlignment(),
                label.getVerticalTextPosition(),
                label.getHorizontalTextPosition(),
                viewR,
                iconR,
                textR,
                label.getIconTextGap(), autoWordWrap, ignoreClip);
        if (result.equals(""))
            return text;
        return result;
    }

    /**
     * Layout out a label within a rectangle
     *
     * @param c              The component
     * @param fm             Fontmetrics
     * @param lines          Split Text on new line's
     * @param icon           The icon
     * @param hAlign         Horizontal position
     * @param vAlign         Vertical position
     * @param hTextPos       The text position
     * @param vTextPos       The vertical text position
     * @param viewR          The view rectangle
     * @param iconR          The icon rectangle
     * @param textR          The text rectangle
     * @param iconTextGap    The gap between the icon and the text
     * @param autoWrap       Resolves long lines for wrapping
     * @param neverClipLabel Determines if the computation should clip text based
     *                       on the viewR, or just compute the displayed text
     */
    public static String layoutCompoundLabel(JComponent c,
                                             FontMetrics fm,
                                             String[] lines, Icon icon,
                                             int vAlign, int hAlign,
                                             int vTextPos, int hTextPos,
                                             Rectangle viewR,
                                             Rectangle iconR,
                                             Rectangle textR,
                                             int iconTextGap,
                                             boolean autoWrap,
                                             boolean neverClipLabel) {
        int syncFlag = UiSyncConnector.flag;
        boolean orientationIsLeftToRight = true;
        int hAlignAdj = hAlign;
        int hTextPosAdj = hTextPos;

        if ((c != null) && !(c.getComponentOrientation().isLeftToRight())) {
            orientationIsLeftToRight = false;
        }

        // Set alignment adjustments where symbolic alignments (LEADING etc)
        // are used rather than absolutes (LEFT/RIGHT etc).
        switch (hAlign) {
            case LEADING:
                hAlignAdj = (orientationIsLeftToRight) ? LEFT : RIGHT;
                if (syncFlag != 0) {
                    hAlignAdj = (orientationIsLeftToRight) ? RIGHT : LEFT;
                }
                break;
            case TRAILING:
                hAlignAdj = (orientationIsLeftToRight) ? RIGHT : LEFT;
        }

        switch (hTextPos) {
            case LEADING:
                hTextPosAdj = (orientationIsLeftToRight) ? LEFT : RIGHT;
                if (syncFlag != 0) {
                    hTextPosAdj = (orientationIsLeftToRight) ? RIGHT : LEFT;
                }
                break;
            case TRAILING:
                hTextPosAdj = (orientationIsLeftToRight) ? RIGHT : LEFT;
        }

        // layout relative to (0,0) which is top left corner of icon
        return layoutCompoundLabel(fm, lines, icon, vAlign, hAlignAdj, vTextPos, hTextPosAdj, viewR, iconR,
                textR, iconTextGap, autoWrap, neverClipLabel);
    }

    /**
     * Layout out a label within a rectangle, with the horizontal positions
     * already resolved to LEFT, RIGHT or CENTER.
     *
     * @return the wrapped or clipped text, or an empty string when the text is unchanged
     */
    public static String layoutCompoundLabel(FontMetrics fm,
                                             String[] lines, Icon icon,
                                             int vAlign, int hAlign,
                                             int vTextPos, int hTextPos,
                                             Rectangle viewR,
                                             Rectangle iconR,
                                             Rectangle textR,
                                             int iconTextGap,
                                             boolean autoWrap,
                                             boolean neverClipLabel) {
        int syncFlag = UiSyncConnector.flag;
        // Icon size
        boolean iconSingleLine = false;
        if (icon != null) {
            iconR.width = icon.getIconWidth();
            iconR.height = icon.getIconHeight();
            if (syncFlag != 0) {
                iconR.width = 0;
                iconR.height = 0;
            }
        } else {
            iconR.width = iconR.height = 0;
        }

        if (lines == null || lines.length == 0 || (lines.length == 1 && (lines[0] == null || lines[0].equals("")))) {
            iconSingleLine = true;
        }
        String result = "";

        // Area size
        if (iconSingleLine) {
            textR.width = textR.height = 0;
            if (syncFlag != 0) {
                Dimension dim = computeMultiLineDimension(fm, lines);
                textR.width = dim.width;
                textR.height = dim.height;
            }
        } else {
            Dimension dim = computeMultiLineDimension(fm, lines);
            textR.width = dim.width;
            textR.height = dim.height;
        }

        // Position text within its region
        int deltaX = (iconSingleLine) ? 0 :
                (icon != null) ? iconTextGap : 0;

        if (iconSingleLine == false) {
            int availTextWidth = (hTextPos == CENTER) ?
                    viewR.width :
                    viewR.width - (iconR.width + deltaX);
            if (syncFlag != 0) {
                availTextWidth = viewR.width - (iconR.width + deltaX);
            }

            if (neverClipLabel == false && textR.width > availTextWidth) {

                if (autoWrap) {
                    // This is a basic fix for character (letter) wrapping

                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < lines.length; i++) {
                        int computedStringWidth = SwingUtilities.computeStringWidth(fm, lines[i]);
                        if (computedStringWidth > availTextWidth) {

                            int currentWidth = 0;
                            int lastSpace = -1;
                            int j;
                            //search for the last space, it breaks there (otherwise it's a character level wrapping)

                            for (j = 0; j < lines[i].length(); j++) {
                                char c = lines[i].charAt(j);

                                if ((c == ' ') || (c == '\n')) {
                                    lastSpace = j;
                                }

                                currentWidth += fm.charWidth(c);

                                if ((currentWidth > availTextWidth) && (syncFlag == 0)) {
                                    break;
                                }
                                if (syncFlag != 0) {
                                    j++;
                                    break;
                                }
                            }

                            if (lastSpace > 0) {
                                j = lastSpace;
                            } else if (j == 0) {
                                // a first character wider than the line stays on it, else the line is split again forever
                                j = 1;
                            }
                            String[] linesEx = new String[lines.length + 1];
                            System.arraycopy(lines, 0, linesEx, 0, i);
                            if (i < (lines.length - 1)) {
                                System.arraycopy(lines, i + 1, linesEx, i + 2,
                                        lines.length - i - 1);
                            }
                            linesEx[i] = lines[i].substring(0, j);
                            linesEx[i + 1] = lines[i].substring(j);
                            lines = linesEx;
                        }
                        if (i > 0) {
                            sb.append(strings[2]);
                        }
                        sb.append(lines[i]);
                        if (syncFlag != 0) {
                            break;
                        }
                    }
                    Dimension dim = computeMultiLineDimension(fm, lines);
                    textR.width = dim.width;
                    textR.height = dim.height;
                    result = sb.toString();
                }
                if ((!autoWrap || syncFlag != 0) && lines.length == 1) {
                    int totalWidth = SwingUtilities.computeStringWidth(fm, strings[1]);
                    int i = 0;
                    for (i = 0; i < lines[0].length(); i++) {

                        totalWidth += fm.charWidth(lines[0].charAt(i));
                        if ((totalWidth > availTextWidth) && (syncFlag == 0))
                            break;
                        if (syncFlag != 0) {
                            i++;
                            break;
                        }
                    }

                    result = lines[0].substring(0, i) + (strings[1]);

                    textR.width = SwingUtilities.computeStringWidth(fm, result);
                }
            }
        }

        if (vTextPos == TOP) {
            if (hTextPos != CENTER) {
                textR.y = 0;
            } else {
                textR.y = -(textR.height + deltaX);
            }
        } else if (vTextPos == CENTER) {
            textR.y = iconR.height / 2 - textR.height / 2;
        } else if (hTextPos != CENTER) {
            textR.y = iconR.height - textR.height;
        } else {
            textR.y = iconR.height + deltaX;
        }
        if (syncFlag != 0) {
            textR.y = iconR.height + deltaX;
        }

        if (hTextPos == LEFT) {
            textR.x = -(textR.width + deltaX);
        } else if (hTextPos == CENTER) {
            textR.x = iconR.width / 2 - textR.width / 2;
        } else {
            textR.x = iconR.width + deltaX;
        }
        if (syncFlag != 0) {
            textR.x = iconR.width + deltaX;
        }

        // Bounding box of the icon and the text together
        int i_x = Math.min(iconR.x, textR.x);
        int i_width = Math.max(iconR.x + iconR.width, textR.x + textR.width) - i_x;
        int i_y = Math.min(iconR.y, textR.y);
        int i_height = Math.max(iconR.y + iconR.height, textR.y + textR.height) - i_y;

        int oAlignYDiff;

        if (vAlign == TOP) {
            oAlignYDiff = (viewR.y - i_y);
            if (syncFlag != 0) {
                oAlignYDiff = (viewR.y + viewR.height) - (i_y + i_height);
            }
        } else if (vAlign == CENTER) {
            oAlignYDiff = ((viewR.y + (viewR.height / 2))
                    - (i_y + (i_height / 2)));
            if (syncFlag != 0) {
                oAlignYDiff = (viewR.y + viewR.height) - (i_y + i_height);
            }
        } else // (vAlign == BOTTOM)
        {
            oAlignYDiff = (viewR.y + viewR.height) - (i_y + i_height);
        }

        // Align the label horizontally

        int oAlignXDiff;

        if (hAlign == LEFT) {
            oAlignXDiff = (viewR.x - i_x);
            if (syncFlag != 0) {
                oAlignXDiff = (viewR.x + (viewR.width / 2))
                        - (i_x + (i_width / 2));
            }

        } else if (hAlign == RIGHT) {
            oAlignXDiff = (viewR.x + viewR.width) - (i_x + i_width);
            if (syncFlag != 0) {
                oAlignXDiff = (viewR.x + (viewR.width / 2))
                        - (i_x + (i_width / 2));
            }
        } else // (hAlign == CENTER)
        {
            oAlignXDiff = (viewR.x + (viewR.width / 2))
                    - (i_x + (i_width / 2));
        }

        // Set the text's bounding rectangle

        textR.x += oAlignXDiff;
        textR.y += oAlignYDiff;

        // Set the icon's bounding rectangle

        iconR.x += oAlignXDiff;
        iconR.y += oAlignYDiff;

        return result;
    }

    protected void paintEnabledText(
            JLabel l,
            Graphics g,
            String s,
            int textX,
            int textY) {
        if (s.startsWith(strings[0])) {
            super.paintEnabledText(l, g, s, textX, textY);
            return;
        }
        int accChar = l.getDisplayedMnemonic();
        g.setColor(l.getForeground());
        drawString(g, s, accChar, textX, textY);
    }

    protected void paintDisabledText(
            JLabel l,
            Graphics g,
            String s,
            int textX,
            int textY) {
        if (s.startsWith(strings[0])) {
            super.paintDisabledText(l, g, s, textX, textY);
            return;
        }
        int accChar = l.getDisplayedMnemonic();
        g.setColor(Color.GRAY);
        drawString(g, s, accChar, textX, textY);
    }

    private String lastText = "";
    private String[] lines = new String[0];
    private Dimension lastDim = new Dimension();

    protected void drawString(final Graphics g, String s, final int accChar, final int x, final int y) {
        final int syncFlag = UiSyncConnector.flag;
        String str = (s == null) ? "" : s;
        boolean multiLine = ((str.indexOf('\\') != -1) && (str.length() > (str.indexOf('\\') + 1)) && ((str.charAt(str.indexOf('\\') + 1) == 'n') || (str.charAt(str.indexOf('\\') + 1) == 'N')));

        if (multiLine == false) {
            BasicGraphicsUtils.drawString(g, str, accChar, x, y);
            if (syncFlag == 0) {
                return;
            }
        }
        FontMetrics fm = g.getFontMetrics();

        // Split and measure the lines again only when the text changes.
        final boolean isNewText = lastText.hashCode() != str.hashCode();
        lastText = str;
        if (isNewText) {

            lines = splitStringByLines(lastText);
            lastDim = computeMultiLineDimension(fm, lines);
        }
        int computedWidth = lastDim.width;

        // Compute height and draw string
        int h = g.getFontMetrics().getHeight();

        int xDiff = calculateXIncrement(fm, computedWidth, lines[0]);
        BasicGraphicsUtils.drawString(g, lines[0], accChar, x + xDiff, y);
        for (int i = 1; i < lines.length; i++) {
            xDiff = calculateXIncrement(fm, computedWidth, lines[i]);
            g.drawString(lines[i], x + xDiff, y + h * i);
            if (syncFlag != 0) {
                break;
            }
        }
    }


    private static String[] strings = {(keyedString(keyedChars(""))), (keyedString(keyedChars(""))),
            (keyedString(keyedChars("")))};

    // Replaces the shared label UI instance inherited from BasicLabelUI.
    static {
        labelUI = new MultiLineLabelUI();
    }

    /**
     * Sets if the label should just ignore any clip supplied by the parent.
     * <p/>
     * Useful when ypu are using the {@link Dimension} of a label to do special
     * type of positioning (where clipping should not occur).
     *
     * @param ignoreClip True to never clip, false to clip if clip is specified
     *                   by {@link JLabel}.
     * @return this instance
     */
    public MultiLineLabelUI setIgnoreClip(boolean ignoreClip) {
        this.ignoreClip = ignoreClip;
        return this;
    }

    /**
     * Sets if the label should automatically wrap text based on the allowed
     * view {@link Rectangle} of the {@link JLabel} or {@link JComponent}.
     *
     * @return this instance
     */
    public MultiLineLabelUI setAutoWordWrap(boolean autoWordWrap) {
        this.autoWordWrap = autoWordWrap;
        return this;
    }

    private static char[] keyedChars(final String strStringIT) {
        final char[] chars = strStringIT.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x34;
        }
        return chars;
    }

    private static String keyedString(final char[] chars) {
        final char[] decodedChars = chars;
        for (int idx = 0; idx < decodedChars.length; idx++) {
            decodedChars[idx] ^= (idx % 5 == 0 ? 0x28 :
                    (idx % 5 == 1) ?
                            0x1B :
                            (idx % 5 == 2) ?
                                    0x78 :
                                    (idx % 5 == 3) ? 0x68 : 0x34);
        }
        return new String(decodedChars).intern();
    }
}
