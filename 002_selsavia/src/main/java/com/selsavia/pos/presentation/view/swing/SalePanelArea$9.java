package com.selsavia.pos.presentation.view.swing;

import com.selsavia.arch.datatypes.IAction;

class SalePanelArea$9 extends SalePanelArea.DoubleCrewBtn {
    private final SalePanelArea salePanelArea;
    private final SalePanelArea.DoubleCrewArea crewArea;

    SalePanelArea$9(SalePanelArea.DoubleCrewArea doubleCrewArea, String label, int style, SalePanelArea salePanelArea) {
        doubleCrewArea.this$0.super(label, style);
        this.crewArea = doubleCrewArea;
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
