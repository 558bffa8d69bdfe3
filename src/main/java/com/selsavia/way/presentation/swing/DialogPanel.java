/*
 * Abstract base for dialog content. loadModal stores the RequestHolder and then runs the
 * subclass's loadModalImpl, which can call createButtons to add one DialogButton per caption of
 * the request. Pressing a button stores its index as the response and closes the dialog through
 * the holder's frame, after which the holder is null. The request methods therefore only work
 * between loadModal and closeDialog.
 */
package com.selsavia.way.presentation.swing;

import com.selsavia.way.presentation.UiRequest;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public abstract class DialogPanel extends JPanel 
								  implements ActionListener
{

	protected static final String BLANK_SPACE = " ";
	protected static final String TEXT_HEADER;
	protected static final String TEXT_FOOTER = decode(decode(""));
	
	private RequestHolder uiInstances;
	
	public DialogPanel()  {
		
		super();
		
	}

	/**
	 * Loads the modal.
	 *
	 * @param uiInstances the ui instances
	 */
	public void loadModal(RequestHolder uiInstances) {
		
		// Stored before loadModalImpl runs, because the no-argument createButtons reads it.
		this.uiInstances = uiInstances;
		
		loadModalImpl();
		
	}
	
	public abstract void loadModalImpl();
	
	protected void createButtons(Container componentHolder, String[] buttons) {
		// A null caption array adds no buttons.
		if(buttons == null) return;
		for(int i=0; i < buttons.length; i++) {
			// The loop index becomes the button's index, so with captions {"Yes", "No"}, pressing
			// "No" yields the response "1".
			componentHolder.add(createButton(buttons[i], i));
		}
		
	}
	
	protected void createButtons(Container componentHolder) {
		createButtons(componentHolder, 
				uiInstances.getRequest().getDialogProperties().getCaptions()); 
	}
	
	/**
	 * Creates the button.
	 *
	 * @param caption the caption
	 * @param index the index
	 * @return the button
	 */
	private DialogButton createButton(String caption, int index) {
		
		DialogButton button = new DialogButton(this, caption, index);
		button.setPreferredSize(new Dimension(100, 25));
		button.addActionListener(this);
		
		return button;
		
	}
	
	/**
	 * Stores the index of the pressed button as the response and closes the dialog.
	 * 
	 * @param ae the button event
	 */
	public void actionPerformed(ActionEvent ae) {
		
		setResponse(String.valueOf(((DialogButton)ae.getSource()).getIndex()));
		// The response must be set first, since closeDialog clears uiInstances.
		closeDialog();
		
	}
	
	public void closeDialog() {

		uiInstances.getFrame().closeDialog();
		uiInstances = null;
		
	}
	
	public void setResponse(String response) {
		uiInstances.getRequest().setResponse(response);
	}

	public UiRequest getRequest() {		
		return uiInstances.getRequest();
	}
	
	static {
		TEXT_HEADER = decode(decode(""));
	}

    private static char[] decode(String s) {
        char[] out = s.toCharArray();
        if (out.length == 1) {
            out[0] ^= 'V';
        }
        return out;
    }

    /**
     * Uses the same XOR scheme as ButtonLabel, with its own five-character key and one-character
     * key.
     */
    private static String decode(char[] in) {
        int c = in.length;
        char out[] = in;
        for (int i = 0; i < c ; i++) {
            int k = i % 5;
            out[i] = (char) (out[i] ^ (char) (k == 3 ? 'y' : ((k == 2) ? 'P' : ((k == 4) ? 'V' : ((k == 1) ? 'U' : ')'))))); 
        }
        return new String(out).intern();
    }
}
