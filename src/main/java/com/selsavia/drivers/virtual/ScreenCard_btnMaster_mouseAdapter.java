/*
 * Press listener for ScreenCard's Master label; it forwards the event to btnMaster_mousePressed,
 * which passes strings[11] to clickCard.
 */
package com.selsavia.drivers.virtual;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class
ScreenCard_btnMaster_mouseAdapter extends MouseAdapter {
  ScreenCard adaptee;

  ScreenCard_btnMaster_mouseAdapter(ScreenCard adaptee) {
    this.adaptee = adaptee;
  }
  public void mousePressed(MouseEvent e) {
    adaptee.btnMaster_mousePressed(e);
  }
}
