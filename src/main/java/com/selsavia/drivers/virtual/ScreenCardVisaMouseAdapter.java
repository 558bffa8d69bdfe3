/*
 * Mouse listener that passes each press event unchanged to btnVisaMousePressed of the VirtualCard
 * given at construction.
 */
package com.selsavia.drivers.virtual;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ScreenCardVisaMouseAdapter extends MouseAdapter {
  private VirtualCard card;
  ScreenCardVisaMouseAdapter(VirtualCard screenCard) {
    card=screenCard;
  }
  public void mousePressed(MouseEvent e) {
    card.btnVisaMousePressed(e);
  }
}
