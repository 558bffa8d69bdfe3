package com.selsavia.way.presentation;

/**
 * UI Control interface.
 */
public interface IWayUIControl {

	/**
	 * Starts the UI, displays default screen etc.
	 */
	public abstract void startUI();

	/**
	 *  Adds new UIRequest to request queue.
	 * @param request - request object
	 */
	public abstract void addRequest(UiRequest request);

}
