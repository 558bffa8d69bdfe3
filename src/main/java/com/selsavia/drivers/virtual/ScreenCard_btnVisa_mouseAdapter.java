/*
 * Press listener for ScreenCard's Visa label; it forwards the event to btnVisa_mousePressed, which
 * passes strings[0] to clickCard.
 */
package com.selsavia.drivers.virtual;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class
ScreenCard_btnVisa_mouseAdapter extends MouseAdapter {
  ScreenCard adaptee;

  ScreenCard_btnVisa_mouseAdapter(ScreenCard adaptee) {
    this.adaptee = adaptee;
  }
  public void mousePressed(MouseEvent e) {
    adaptee.btnVisa_mousePressed(e);
  }
}
