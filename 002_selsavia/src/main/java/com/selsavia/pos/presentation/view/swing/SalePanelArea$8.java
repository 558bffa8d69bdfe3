package com.selsavia.pos.presentation.view.swing;

import com.selsavia.arch.datatypes.IAction;

class SalePanelArea$8 extends SalePanelArea.DoubleCrewBtn {
    private final SalePanelArea salePanelArea;
    private final SalePanelArea.DoubleCrewArea crewArea;

    SalePanelArea$8(SalePanelArea.DoubleCrewArea doubleCrewArea, String label, int style, SalePanelArea salePanelArea) {
        doubleCrewArea.this$0.super(label, style);
        this.crewArea = doubleCrewArea;
        this.salePanelArea = salePanelArea;
    }

    public IAction getAction() {
        this.crewArea.rotateLeft();
        return null;
    }

    public boolean canBeSelected() {
        return getText() != null && this.crewArea.hasLeftOrders();
    }

}
