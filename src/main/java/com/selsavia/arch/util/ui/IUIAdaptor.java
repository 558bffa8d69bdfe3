package com.selsavia.arch.util.ui;

import java.util.Map;

public interface IUIAdaptor {

  /**
   * Signals the window to initialize itself.
   */
  public void onInitialize(String windowName, Map params);

  /**
   * Signals the window to release all their handled resources.
   */
  public void onFinalize();

  /**
   * Signals the window to activate itself.
   */
  public void activate();

  /**
   * Signals the window to deactivate itself.
   */
  public void deactivate();

  public void sendEvent(String eventName, String params);

}
