/*
 * Holds the settings for one modal dialog as a plain mutable bean: a type code from the constants
 * below, layout limits, the message, the options, and per-button captions and colors. Setters
 * store array arguments by reference and getters return those same arrays, so later changes to an
 * array by whoever holds it show through here.
 */
package com.selsavia.arch.util.ui;

public class ModalDialogProperties {
    /**
     * One more than the highest type code, 8, so the codes 0 through DIALOGS_QUANTITY - 1 cover
     * every dialog type.
     */
    public static final int DIALOGS_QUANTITY = 9;
    public static final int DIALOG_SIMPLE = 0;
    public static final int DIALOG_PRINT_PREVIEW = 1;
    public static final int DIALOG_RECALL = 2;
    public static final int DIALOG_LIST = 3;
    public static final int DIALOG_CALCULATOR = 4;
    public static final int DIALOG_IMAGE_BUTTONS = 5;
    public static final int DIALOG_CACHED_CONTENT = 6;
    public static final int DIALOG_KEYBOARD_ENTRY = 7;
    public static final int DIALOG_RECALL_BY_IMAGE = 8;
    private boolean hideDialogContent = false;
    private String[] buttonBgColor;
    private String[] buttonFgColor;
    /**
     * Starts at -1, as does maxText, until a setter gives it a value.
     */
    private int buttonsByLine = -1;
    /**
     * Starts at -1, which matches none of the type codes until setDialogType is called.
     */
    private int dialogType = -1;
    private int maxText = -1;
    private String message;
    private Object[] options;
    private String[] buttonsCaption;

    public void setHideDialogContent(boolean hideContent) {
        hideDialogContent = hideContent;
    }

    public boolean getHideDialogContent() {
        return hideDialogContent;
    }

    public void setButtonBgColor(String[] color) {
        buttonBgColor = color;
    }

    public String[] getButtonBgColor() {
        return buttonBgColor;
    }

    public void setButtonFgColor(String[] color) {
        buttonFgColor = color;
    }

    public String[] getButtonFgColor() {
        return buttonFgColor;
    }

    public void setButtonsByLine(int cant) {
        buttonsByLine = cant;
    }

    public int getButtonsByLine() {
        return buttonsByLine;
    }

    public void setDialogType(int dialog) {
        dialogType = dialog;
    }

    public int getDialogType() {
        return dialogType;
    }

    public void setMaxText(int cant) {
        maxText = cant;
    }

    public int getMaxText() {
        return maxText;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setButtonsCaption(String[] buttons) {
        buttonsCaption = buttons;
    }

    public String[] getButtonsCaption() {
        return buttonsCaption;
    }

    public void setOptions(Object[] options) {
        this.options = options;
    }

    public Object[] getOptions() {
        return options;
    }
}
