/*
 * Mouse listener that passes each press event unchanged to btnCloseMousePressed of the VirtualCard
 * given at construction.
 */
package com.selsavia.drivers.virtual;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ScreenCardMouseAdapter extends MouseAdapter {
  private VirtualCard card;
  ScreenCardMouseAdapter(VirtualCard screenCard) {
    card=screenCard;
  }
  public void mousePressed(MouseEvent e) {
    card.btnCloseMousePressed(e);
  }
}
