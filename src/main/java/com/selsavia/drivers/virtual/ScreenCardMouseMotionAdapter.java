/*
 * Mouse motion listener that passes only drag events, unchanged, to panTitleMouseDragged of the
 * VirtualCard given at construction.
 */
package com.selsavia.drivers.virtual;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class ScreenCardMouseMotionAdapter extends MouseMotionAdapter {
  private VirtualCard card;
  ScreenCardMouseMotionAdapter(VirtualCard screenCard) {
    card=screenCard;
  }
  public void mouseDragged(MouseEvent e) {
    card.panTitleMouseDragged(e);
  }
}
