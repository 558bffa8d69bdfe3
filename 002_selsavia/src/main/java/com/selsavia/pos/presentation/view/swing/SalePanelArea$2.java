package com.selsavia.pos.presentation.view.swing;

import com.selsavia.arch.datatypes.IAction;
import com.selsavia.pos.presentation.model.SystemActions;

class SalePanelArea$2 extends SalePanelArea.DoubleCrewBtn {
    private final SalePanelArea salePanelArea;
    private final SalePanelArea.SingleCrewArea crewArea;

    SalePanelArea$2(SalePanelArea.SingleCrewArea singleCrewArea, String label, SalePanelArea salePanelArea) {
        singleCrewArea.this$0.super(label);
        this.crewArea = singleCrewArea;
        this.salePanelArea = salePanelArea;
    }

    public IAction getAction() {
        if (canBeSelected()) {
            this.crewArea.decrementCrewIndex();
            return SystemActions.getServeAction(this.crewArea.saleCrewPanel.getLoadedView().getOrderKey());
        }
        return null;
    }

    public boolean canBeSelected() {
        return this.crewArea.saleCrewPanel.getLoadedView() != null;
    }

}
