/*
 * Holds process-wide UI state in static fields, starting as STATE_UNLOADED with timeout off,
 * readable and changeable by any code through the static accessors.
 */
package com.selsavia.way.presentation;

public class UiState {
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_LOCKED = 1;
	public static final int STATE_LOADING = 2;
	public static final int STATE_UNLOADED = 3;

	private static int state = STATE_UNLOADED;
	private static boolean timeoutOn = false;

	public static int getState() {
		return state;
	}

	public static void setState(int state) {
		UiState.state = state;
	}

	public static boolean isTimeoutOn() {
		return timeoutOn;
	}

	public static void setTimeoutOn(boolean timeoutOn) {
		UiState.timeoutOn = timeoutOn;
	}
}
