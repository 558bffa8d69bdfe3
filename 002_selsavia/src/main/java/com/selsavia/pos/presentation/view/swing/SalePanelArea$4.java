package com.selsavia.pos.presentation.view.swing;

import com.selsavia.arch.datatypes.IAction;

class SalePanelArea$4 extends SalePanelArea.DoubleCrewBtn {
    private final SalePanelArea salePanelArea;
    private final SalePanelArea.SingleCrewArea crewArea;

    SalePanelArea$4(SalePanelArea.SingleCrewArea singleCrewArea, String label, int style, SalePanelArea salePanelArea) {
        singleCrewArea.this$0.super(label, style);
        this.crewArea = singleCrewArea;
        this.salePanelArea = salePanelArea;
    }

    public IAction getAction() {
        this.crewArea.rotateRight();
        return null;
    }

    public boolean canBeSelected() {
        return this.crewArea.hasRightOrders();
    }

}
