/*
 * A JLabel acting as a panel button. loadData picks, from a Button record, the action whose type
 * equals actionType, then shows the record's title and colors; clear returns the label to a blank,
 * borderless state. Pressing turns the background light gray and releasing restores the stored
 * colors. A click hands the label to UiControl.executeAction, but only when UiState is 0 and the
 * label holds data.
 */
package com.selsavia.way.presentation.swing;

import com.selsavia.arch.datatypes.IAction;
import com.selsavia.arch.product.ColorDB;
import com.selsavia.arch.util.ui.MultiLineLabelUI;
import com.selsavia.pos.core.data.Button;
import com.selsavia.way.presentation.UiControl;
import com.selsavia.way.presentation.UiState;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class ButtonLabel extends JLabel 
						 implements MouseListener
{
	
	private IAction 		action;
	private int				index;
	/**
	 * True until loadData runs and again after clear; while it is true, execute ignores clicks.
	 */
	private boolean			isBlank = true;
	/**
	 * Kept so that normalizeImage can restore the colors after invertImage has changed the
	 * background.
	 */
	private Color 			background;
	private Color 			foreground;

	/**
	 * Computed once at class load by the two decode steps, then compared against each action's
	 * type in loadData.
	 */
	private static String 	actionType = decode(decode(""));
	
	/**
	 * Constructor
	 * @param index button index in panel
	 */
	public ButtonLabel(int index) {
		this();
		this.index = index;
	}
	
	/**
	 * Constructor
	 */
	public ButtonLabel() {
		setOpaque(false);
		setBorder(BorderFactory.createLineBorder(Color.GRAY));
		setHorizontalAlignment(JLabel.CENTER);
		
		setBorder(null);
		addMouseListener(this);
	}

	/**
	 * Loads the action, title and colors of the given button.
	 * @param pbh the button data
	 */
	public void loadData(Button pbh) {
		// Get data for actions
		List actions = pbh.getAction();
		for(int i = 0 ; i < actions.size() ; i++) 
		{
			IAction pba = (IAction)actions.get(i);
			// The loop does not stop at a match, so if several actions have this type the last one
			// is kept; if none matches, action keeps its earlier value.
			if(pba.getType().equals(actionType)) {
				action = pba;
			}
		}			
		
		// The label must be opaque to paint the background color that normalizeImage sets.
		setOpaque(true);
		setText(pbh.getTitle());
		setBorder(BorderFactory.createLineBorder(Color.GRAY));
		background = getColor(pbh.getBgup());
		foreground = getColor(pbh.getTextup());
		setUI(new MultiLineLabelUI());
		isBlank = false;
		
		normalizeImage();
	}
	
	/**
	 * Reset the button
	 */
	public void clear() {		
		// Only a loaded label is reset, so repeated calls do nothing.
		if(!isBlank) {			
			setOpaque(false);
			setText("");
			setBorder(null);
			isBlank = true;
		}
	}
		
	/**
	 * Execute the button's action
	 */
	private void execute() {
		if(UiState.getState() == 0 
				//No dialog active
				&& !isBlank				
				) {
			setEnabled(false);
			UiControl.executeAction(this);
		}
	}
	public IAction getButtonAction() {
		return action;
	}
	
	/**
	 * Get the appropriate color from the RGB color code
	 * @param backColor the color name
	 * @return the decoded color
	 */
	private Color getColor(String backColor) {			
		return Color.decode(ColorDB.getInstance().getRGBColor(backColor));
	}

	/**
	 * Reverse the image
	 */
	public void invertImage() {
		this.setBackground(Color.LIGHT_GRAY);
	}

	/**
	 * Normalize the image of the button
	 */
	public void normalizeImage() {
		this.setBackground(background);
		this.setForeground(foreground);
	}
	
	public void mouseEntered(MouseEvent arg0) {
		
	}

	public void mouseExited(MouseEvent me) {
		// Colors are restored only when the left button is the only modifier held, that is, when a
		// press drags off the label before release.
		if(UiState.getState() == 0 && me.getModifiersEx() == MouseEvent.BUTTON1_DOWN_MASK) {
			normalizeImage();
		}
	}

	public void mousePressed(MouseEvent me) {
		if(UiState.getState() == 0) {
			invertImage();
		} 
	}

	public void mouseReleased(MouseEvent me) {
		if(UiState.getState() == 0) {
			normalizeImage();
		}
	}
	
	public void mouseClicked(MouseEvent me) {
		execute();
	}
	
	private static char[] decode(String s) {
        char[] out = s.toCharArray();
        if (out.length == 1) {
            out[0] ^= '<';
        }
        return out;
    }

    /**
     * Rewrites the array in place, XORing position i with one of five key characters chosen by i %
     * 5, and returns the interned result; the String overload first XORs a one-character input
     * with a further key.
     */
    private static String decode(char[] in) {
        int c = in.length;
        char out[] = in;
        for (int i = 0; i < c ; i++) {
            int k = i % 5;
            out[i] = (char) (out[i] ^ (char) (k == 3 ? '&' : ((k == 2) ? 'j' : ((k == 4) ? '<' : ((k == 1) ? '!' : 'R'))))); 
        }

        return new String(out).intern();
    }
}
