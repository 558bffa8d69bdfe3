package com.selsavia.pos.presentation.view.swing;

import com.selsavia.arch.util.SystemHelper;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class SalePanelArea$1 extends MouseAdapter {
    private final SalePanelArea salePanelArea;

    public void mouseClicked(MouseEvent me) {
        Component comp = me.getComponent();
        if (me.isConsumed() || comp == null) {
            return;
        }
        if (salePanelArea.auxiliaryCrewArea != null && salePanelArea.auxiliaryCrewArea instanceof SalePanelArea.SecondarySaleArea &&
                SwingUtilities.isDescendingFrom(comp, salePanelArea.auxiliaryCrewArea)) {
            ((SalePanelArea.SecondarySaleArea) salePanelArea.auxiliaryCrewArea).swapQueueList();
            if (!SalePanel._0_2) {
                return;
            }
        }
        if (salePanelArea.mainPanel != null && SwingUtilities.isDescendingFrom(comp, salePanelArea.mainPanel)) {
            if (SystemHelper.isFrontCounter()) {
                if (salePanelArea.uiConfig.isFcHideCrewAreaDbClick()) {
                    salePanelArea.setFcHideCrewArea(!salePanelArea.uiConfig.isFcHideCrewArea());
                    salePanelArea.calculateAuxiliaryAreaSize();
                    salePanelArea.auxiliaryCrewArea.updateUI();
                }
            }
        }
    }

    SalePanelArea$1(SalePanelArea salePanelArea) {
        this.salePanelArea = salePanelArea;
    }
}
