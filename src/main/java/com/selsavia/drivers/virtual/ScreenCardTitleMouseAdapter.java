/*
 * Mouse listener that passes each press event unchanged to panTitleMousePressed of the VirtualCard
 * given at construction.
 */
package com.selsavia.drivers.virtual;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ScreenCardTitleMouseAdapter extends MouseAdapter {
  private VirtualCard card;
  ScreenCardTitleMouseAdapter(VirtualCard screenCard) {
    card=screenCard;
  }
  public void mousePressed(MouseEvent e) {
    card.panTitleMousePressed(e);
  }
}
