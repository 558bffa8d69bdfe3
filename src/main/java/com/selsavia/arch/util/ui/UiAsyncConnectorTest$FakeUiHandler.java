/*
 * Records only the latest request given to addRequest; every other driver method is a no-op,
 * returning null or false where a value is needed.
 */
package com.selsavia.arch.util.ui;

import com.selsavia.arch.datatypes.IPOSControllerEvent;
import com.selsavia.arch.datatypes.IUiDriver;
import com.selsavia.pos.presentation.view.shared.IActionButton;

class FakeUiHandler implements IUiDriver
{
	private UiRequest request;

	public void addRequest(UiRequest request)
	{
		// Overwrites any earlier request rather than queuing it.
		this.request = request;
	}

	public void startUi() {}
	public void setPOSController(IPOSControllerEvent pos) {}
	public void setModalShowed(boolean showed) {}
	public void storePressedButton(IActionButton button) {}
	public IActionButton getPressedButton() {return null;}
	public void stopUi() {}
	/**
	 * Special requests are discarded, not stored in request.
	 */
	public void addSpecialRequest(UiRequest request) {}
	public boolean isModalShowed() {return false;}
}
