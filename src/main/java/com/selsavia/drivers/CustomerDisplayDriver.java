package com.selsavia.drivers;

/**
 * NewPOS Customer Display Driver
 */
public abstract class CustomerDisplayDriver extends NewPOSDriver {

	/*
	 * Customer Display Commands
	 */
	public static final int CD_DISPLAY_TEXT = 1; // Customer Display - Display
	// Text
	public static final int CD_DISPLAY_TEXT_AT = 2; // Customer Display -
	// Display Text At

	public static final int CD_CLEAR_TEXT = 3; // Customer Display - Clear Text

	public final int getCategoryId() {
		return 0x00;
	}

	NewPOSDriver.DriverResponse execCmd(int command, String args[]) {
		switch (command) {
		case CD_DISPLAY_TEXT: // 1-DisplayText
			return new NewPOSDriver.DriverResponse(displayText(args[2]), new byte[0]);
		case CD_DISPLAY_TEXT_AT: // 2-DisplayTexAt
			return new NewPOSDriver.DriverResponse(displayTextAt(getValueAsInt(args, 3, 0),
							getValueAsInt(args, 4, 0), args[2]), new byte[0]);
		case CD_CLEAR_TEXT: { // 3-ClearText
			return new NewPOSDriver.DriverResponse(clearText(), new byte[0]);
		}
		}
		return FUNCTION_NOT_FOUND;
	}

	public abstract int displayText(String text);

	public abstract int displayTextAt(int column, int row, String text);

	public abstract int clearText();
}
