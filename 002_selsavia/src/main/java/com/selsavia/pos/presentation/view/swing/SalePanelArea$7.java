package com.selsavia.pos.presentation.view.swing;

import com.selsavia.arch.datatypes.IAction;
import com.selsavia.pos.presentation.model.SystemActions;

class SalePanelArea$7 extends SalePanelArea.DoubleCrewBtn {
    private final SalePanelArea salePanelArea;
    private final SalePanelArea.DoubleCrewArea crewArea;

    SalePanelArea$7(SalePanelArea.DoubleCrewArea doubleCrewArea, String label, SalePanelArea salePanelArea) {
        doubleCrewArea.this$0.super(label);
        this.crewArea = doubleCrewArea;
        this.salePanelArea = salePanelArea;
    }

    public IAction getAction() {
        if (canBeSelected()) {
            return SystemActions.getServeAction(this.crewArea.eastCrewPanel.getLoadedView().getOrderKey());
        }
        return null;
    }

    public boolean canBeSelected() {
        return this.crewArea.eastCrewPanel.getLoadedView() != null;
    }

}
