/*
 * Wraps one component in a BorderLayout panel and can surround it on up to four sides with spacer
 * panels, each either filled with a color or left transparent. The four-argument constructor does
 * all the work, and the other constructors only supply defaults: no color, size 5, all four sides.
 * The BorderLayout position names come from the static strings table, which is filled when the
 * class loads.
 */
package com.selsavia.way.presentation.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;

public class BorderedPanel
    extends JPanel {
    /**
     * Indexes into the where array of the main constructor, in the order north, south, east, west.
     */
    private static final int NORTH = 0;
    private static final int SOUTH = 1;
    private static final int EAST = 2;
    private static final int WEST = 3;
    private Color borderColor = null;
    private int borderSize;

    /**
     * Filled once at class initialisation; the constructor uses entries 0 to 4 as BorderLayout
     * constraints, so the array must exist before any instance is built.
     */
    private static String[] strings = {
        decode(encode("")), //0
        decode(encode("")), //1
        decode(encode("")), //2
        decode(encode("")), //3
        decode(encode("")), //4
    };

    public BorderedPanel(Component component) {
        // With no color every spacer is transparent, so the component just gets a 5-pixel gap on
        // each side.
        this(component, null, 5, new boolean[]{
            true, true, true, true
        });
    }

    /**
     * where needs at least four entries, read through the side constants; a shorter array throws
     * ArrayIndexOutOfBoundsException. A null border color gives transparent spacers.
     */
    public BorderedPanel(Component component, Color border, int size, boolean[] where) {
        setLayout(new BorderLayout());
        // Non-opaque so the parent's background shows through wherever a spacer is transparent.
        setOpaque(false);
        add(component, strings[1]);

        // Both fields must be set before createBorder runs, because it reads them.
        borderSize = size;
        borderColor = border;

        if(where[NORTH]) add(createBorder(), strings[0]);
        if(where[SOUTH]) add(createBorder(), strings[4]);
        if(where[EAST]) add(createBorder(), strings[3]);
        if(where[WEST]) add(createBorder(), strings[2]);
    }

    public BorderedPanel(Component component, int size, boolean[] where) {
        this(component, null, size, where);
    }

    public BorderedPanel(Component component, Color border, int size) {
        this(component, border, size, new boolean[]{
            true, true, true, true
        });
    }

    /**
     * Builds a fresh panel on each call because a Swing component can sit in only one container.
     * The preferred size is square, but BorderLayout uses only the height at north and south and
     * only the width at east and west, so a size of 2 gives 2-pixel strips.
     */
    private JPanel createBorder() {
        JPanel panel = new JPanel();
        panel.setPreferredSize(new Dimension(borderSize, borderSize));
        if(borderColor != null) {
            panel.setBackground(borderColor);
            if(!MainFrame.stopLoops)return panel;
        }
        // With no color the spacer only reserves space and lets the parent show through.
        panel.setOpaque(false);
        return panel;
    }

    /**
     * Flips a one-character string's only character with a fixed XOR key; longer strings come back
     * unchanged.
     */
    private static char[] encode(String str) {
        char[] chars = str.toCharArray();
        if(chars.length == 1) chars[0] = (char) (chars[0]^0x59);
        return chars;
    }

    /**
     * XORs each character with one of five keys, picked by its position modulo 5, then interns the
     * result so equal strings share one instance.
     */
    private static String decode(char[] chars) {
        int len=chars.length;
        for(int i=0;
            i<len;
            i++) {
            switch(i%5) {
                case 0:chars[i]^=73;break;
                case 1:chars[i]^=4;break;
                case 2:chars[i]^=30;break;
                case 3:chars[i]^=46;break;
                default:chars[i]^=89;break;
            }
        }
        return new String(chars).intern();
    }
}
