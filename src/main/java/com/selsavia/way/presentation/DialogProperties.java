package com.selsavia.way.presentation;

/**
 * Holds all dialog parameters (for simple msgBox and print preview).
 */
public class DialogProperties {
	private int type;		// type of the dialog (0 - msgBox; 1 - print preview)

	private String message;		// message to display
	private String[] captions;	// captions of custom buttons

	// all possible dialog types
	public static final int TYPE_MESSAGE_DIALOG = 0;
	public static final int TYPE_PRINT_PREVIEW = 1;

	public String[] getCaptions() {
		return captions;
	}

	public String getMessage() {
		return message;
	}

	public int getType() {
		return type;
	}

	public void setCaptions(String[] captions) {
		this.captions = captions;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setType(int type) {
		this.type = type;
	}
}
