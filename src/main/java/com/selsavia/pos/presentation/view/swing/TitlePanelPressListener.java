/*
 * Stores the mouse-press point in TitlePanelArea so TitlePanelDragListener can move the component
 * by the drag offset from it.
 */
package com.selsavia.pos.presentation.view.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TitlePanelPressListener extends MouseAdapter {
	private final TitlePanelArea titlePanel;
	
	TitlePanelPressListener(TitlePanelArea titlePanel) {
		this.titlePanel = titlePanel;
	}

	public void mousePressed(MouseEvent e) {
	       titlePanel.eventPositionX = e.getX();
	       titlePanel.eventPositionY = e.getY();
	   }
}
