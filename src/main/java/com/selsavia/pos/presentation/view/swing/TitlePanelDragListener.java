/*
 * Moves the title panel's componentToDrag while the mouse is dragged, by the offset from the press
 * point TitlePanelPressListener stored in the shared TitlePanelArea.
 */
package com.selsavia.pos.presentation.view.swing;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class TitlePanelDragListener extends MouseMotionAdapter {
	private final TitlePanelArea titlePanel;
	
	TitlePanelDragListener(TitlePanelArea titlePanel) {
		this.titlePanel = titlePanel;
	}

	public void mouseDragged(MouseEvent e) {
	       // Press at x=10, drag at x=25: the component shifts right 15.
	       titlePanel.componentToDrag.setLocation(
	    		   titlePanel.componentToDrag.getX() + 
   				  (e.getX() - titlePanel.eventPositionX),
	      		   titlePanel.componentToDrag.getY() + 
   				  (e.getY() - titlePanel.eventPositionY));
	   }
}
