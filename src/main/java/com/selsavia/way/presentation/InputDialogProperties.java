package com.selsavia.way.presentation;

/**
 * Holds all dialog parameters (for askUserInput dialog).
 */
public class InputDialogProperties {
    private String title;			// title of the dialog
    private String message;			// message to display in dialog
    private String initialValue;	// initial value for the dialog

    public String getInitialValue() {
	return initialValue;
    }
    public String getMessage() {
	return message;
    }
    public String getTitle() {
	return title;
    }
    public void setInitialValue(String initialValue) {
	this.initialValue = initialValue;
    }
    public void setMessage(String message) {
	this.message = message;
    }
    public void setTitle(String title) {
	this.title = title;
    }
}
