/*
 * Swing label that turns on antialiasing and quality rendering hints before painting; each
 * constructor only passes its arguments to the matching JLabel constructor.
 */
package com.selsavia.pos.presentation.view.shared;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * JLabel disegnata con antialiasing e rendering di qualità.
 * 
 */

public class AntialiasedJLabel extends JLabel {
    
    public AntialiasedJLabel() {
        super();
    }

    public AntialiasedJLabel(String text) {
        super(text);
    }

    public AntialiasedJLabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
    }

    public AntialiasedJLabel(Icon image) {
        super(image);
    }

    public AntialiasedJLabel(Icon image, int horizontalAlignment) {
        super(image, horizontalAlignment);
    }

    public AntialiasedJLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
    }

    /**
     * The hints are set on the received Graphics before super.paint, so the text and icon drawn by
     * JLabel use them; the cast assumes a Graphics2D, as Swing normally supplies, and the hints
     * remain set on that Graphics object afterwards.
     */
    public void paint(Graphics g) {
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							                RenderingHints.VALUE_ANTIALIAS_ON);
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING,
							                RenderingHints.VALUE_RENDER_QUALITY);
        super.paint(g);
     
        
    }
}
