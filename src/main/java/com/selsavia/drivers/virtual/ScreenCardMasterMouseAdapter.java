/*
 * Mouse listener that passes each press event unchanged to btnMasterMousePressed of the
 * VirtualCard given at construction.
 */
package com.selsavia.drivers.virtual;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ScreenCardMasterMouseAdapter extends MouseAdapter {
  private VirtualCard card;
  ScreenCardMasterMouseAdapter(VirtualCard screenCard) {
    card=screenCard;
  }
  public void mousePressed(MouseEvent e) {
    card.btnMasterMousePressed(e);
  }
}
