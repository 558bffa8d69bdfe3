package com.selsavia.arch.datatypes;

import com.selsavia.arch.util.ui.UiRequest;
import com.selsavia.pos.presentation.view.shared.IActionButton;

/**
 * All classes that will interact with the frame must
 * implement this interface. It defines the communication
 * between the frame and an application's drivers.
 */
public interface IUiDriver
{
  /**
   * Of the request calls below, only addSpecialRequest is documented to reach the frame while
   * isModalShowed is true, so a request needed during a popup must go through it.
   */
  public void startUi();

  /**
   * The call through which a driver submits requests to
   * the frame.
   * 
   * @param request
   *          The processed request
   */
  public void addRequest(UiRequest request);

  /**
   * The call through which a driver submits requests to
   * the frame at any time, even if Modal is active
   * 
   * @param request
   *          The processed request
   */
  public void addSpecialRequest(UiRequest request);

  /**
   * Sets whether the frame is "modal" in response to a driver request. "Modal"
   * means that the frame is showing a popup window.
   * 
   * @param modal
   *          true if the frame is Modal, false otherwise
   */
  public void setModalShowed(boolean modal);

  /**
   * Gets whether the frame is "modal" in response to a driver request. "Modal"
   * means that the frame is showing a popup window.
   * 
   * @return true if the frame is Modal, false otherwise
   */
  public boolean isModalShowed();

  /** Store the pressed button */
  public void storePressedButton(IActionButton buttonPressed);

  /** Return the stored pressed button */
  public IActionButton getPressedButton();
}
