/*
 * Press listener for ScreenCard's Diners label; it forwards the event to btnDiners_mousePressed,
 * which passes strings[10] to clickCard.
 */
package com.selsavia.drivers.virtual;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class
ScreenCard_btnDiners_mouseAdapter extends MouseAdapter {
  ScreenCard adaptee;

  ScreenCard_btnDiners_mouseAdapter(ScreenCard adaptee) {
    this.adaptee = adaptee;
  }
  public void mousePressed(MouseEvent e) {
    adaptee.btnDiners_mousePressed(e);
  }
}
