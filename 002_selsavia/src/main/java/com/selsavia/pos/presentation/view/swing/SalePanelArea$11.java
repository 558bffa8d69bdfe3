package com.selsavia.pos.presentation.view.swing;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;

class SalePanelArea$11 extends DefaultListCellRenderer {
    private final boolean isSalePanelTransparency;
    private final SalePanelArea.SecondarySaleArea secondarySaleArea;

    SalePanelArea$11(SalePanelArea.SecondarySaleArea secondarySaleArea, boolean transparency) {
        this.secondarySaleArea = secondarySaleArea;
        this.isSalePanelTransparency = transparency;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        JComponent comp = (JComponent) super.getListCellRendererComponent(list, value, index, false, false);
        if (isSalePanelTransparency) {
            if (comp.isOpaque()) {
                comp.setOpaque(false);
            }
        }
        return comp;
    }
}
