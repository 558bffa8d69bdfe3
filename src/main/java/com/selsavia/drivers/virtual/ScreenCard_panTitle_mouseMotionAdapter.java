/*
 * Drag listener for ScreenCard's title panel; it forwards only drag events to
 * panTitle_mouseDragged, which moves the frame relative to the anchor.
 */
package com.selsavia.drivers.virtual;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class
ScreenCard_panTitle_mouseMotionAdapter extends MouseMotionAdapter {
  ScreenCard adaptee;

  ScreenCard_panTitle_mouseMotionAdapter(ScreenCard adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseDragged(MouseEvent e) {
    adaptee.panTitle_mouseDragged(e);
  }
}
