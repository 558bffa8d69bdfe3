package com.selsavia.arch.util.ui;

import com.selsavia.arch.datatypes.IPOSControllerEvent;
import com.selsavia.arch.datatypes.IUiDriver;
import com.selsavia.pos.presentation.view.shared.IActionButton;

/**
 * This is a class helper for Junit tests to avoid needing a concrete UI driver
 * implementation.
 * It offers a behavior close to UI: it puts the response immediatly available.
 * It picks the caption of the first available button.
 */
class UiDriverTester implements IUiDriver {

    private UiRequest request;

    public void startUi() {
    }

    public void setPOSController(IPOSControllerEvent controller) {
    }

    /**
     * The response is set before returning, so a synchronous caller can read it at once. It is the
     * first caption text, not its index; with no captions it is the string "0".
     */
    public void addRequest(UiRequest request) {
        // Suppose we press the first button
        this.request = request;
        if (request.getDialogProperties().getButtonsCaption() != null) {
            request.setResponse(request.getDialogProperties().getButtonsCaption()[0]);
        } else {
            request.setResponse("0");
        }
    }

    public void addSpecialRequest(UiRequest uiRequest) {
    }

    public void setModalShowed(boolean b) {
    }

    public boolean isModalShowed() {
        return false;
    }

    public void storePressedButton(IActionButton actionButton) {
    }

    public IActionButton getPressedButton() {
        return null;
    }

    public void stopUi() {
    }

}
