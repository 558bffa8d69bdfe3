/*
 * Mouse listener that passes each press event unchanged to btnDinersMousePressed of the
 * VirtualCard given at construction.
 */
package com.selsavia.drivers.virtual;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ScreenCardDinersMouseAdapter extends MouseAdapter {
  private VirtualCard card;
  ScreenCardDinersMouseAdapter(VirtualCard screenCard) {
    card=screenCard;
  }
  public void mousePressed(MouseEvent e) {
    card.btnDinersMousePressed(e);
  }
}
