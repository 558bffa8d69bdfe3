package com.selsavia.arch.util.ui;


import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicScrollBarUI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UiHelper {

	/** Log. */
	private static final Log LOG = LogFactory.getLog(UiHelper.class);

	/**
	 * Customize the vertical scroll bar in order to make shape bigger and moveable only by buttons
	 * @param scrollPane
	 *            the scroll pane whose vertical scroll bar is customized
	 */
	public static void customizeScrollBar(final JScrollPane scrollPane) {
		// Bigger, only step editable vertical scroll...
		final JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
		try {
			final Dimension size = new Dimension(40, 40);
			verticalScrollBar.setUI(new BasicScrollBarUI() { // WindowsScrollBarUI is Windows-only
				protected void paintThumb(final Graphics g,final JComponent c,
						final Rectangle r) {
				}

				protected void paintTrack(final Graphics g,final JComponent c,
						final Rectangle r) {
				}

				protected BasicScrollBarUI.TrackListener createTrackListener() {
					return new BasicScrollBarUI.TrackListener() {

						public void mouseDragged(
								final MouseEvent e) {
							// Disable the page increment that moves to the
							// click position...
						}
					};
				}

				protected JButton createDecreaseButton(final int orientation) {
					return new BasicArrowButton(
							orientation,
							Color.WHITE, // background
							Color.BLUE, // shadow
							Color.BLUE, // dark shadow
							Color.BLUE // highlight
					) {
						public Dimension getPreferredSize() {
							return size;
						}
					};
				}

				protected JButton createIncreaseButton(final int orientation) {
					return createDecreaseButton(orientation);
				}
			});

			verticalScrollBar.setBlockIncrement(0);
			verticalScrollBar.setPreferredSize(size);

			// One unit step scrolls a whole viewport height
			scrollPane.getViewport().addComponentListener(new ComponentAdapter() {
				public void componentResized(final ComponentEvent ev) {
					verticalScrollBar.setUnitIncrement(scrollPane.getViewport().getHeight());
				}

				public void componentShown(final ComponentEvent ev) {
					componentResized(null);
				}
			});

		} catch (Throwable t) {
			// Something went wrong customizing the scroll bar, just log a
			// warning.
			LOG.warn(message, t);
		}
	}
	private static String message = decode(toChars("")); //$NON-NLS-1$

	  private static char[] toChars(String s) { char[] chars = s.toCharArray(); if(chars.length == 1) {chars[0] ^= 3;} return chars; }

	  private static String decode(char[] chars) {
		 int length = chars.length;
		 char[] decoded = chars;
		 for(int i = 0; i < (length = chars.length); i++) {
		 switch(i% 5) {
		 case 0:
			 decoded[i] = (char) (decoded[i] ^ (char) 0x0b); 
			 break;
		 case 1:
			 decoded[i] = (char) (decoded[i] ^ (char) 0x62); 
			 break;
		 case 2:
			 decoded[i] = (char) (decoded[i] ^ (char) 0x08); 
			 break;
		 case 3:
			 decoded[i] = (char) (decoded[i] ^ (char) 0x0f); 
			 break;
		 default:
			 decoded[i] = (char) (decoded[i] ^ (char) 3); 
		 	break;
		 }
		}
      return new String(decoded).intern();
	  }
	}
