package com.selsavia.pos.presentation.view.swing;

import com.selsavia.arch.datatypes.IAction;
import com.selsavia.arch.util.ui.UiRequest;
import com.selsavia.pos.presentation.controller.UIController;

class SalePanelArea$10 extends SalePanelArea.DoubleCrewBtn {
    private final UiRequest undoRequest;
    private final boolean undoEnabled;
    private final SalePanelArea salePanelArea;
    private final SalePanelArea.DoubleCrewArea crewArea;

    SalePanelArea$10(SalePanelArea.DoubleCrewArea doubleCrewArea, String label, int style, SalePanelArea salePanelArea) {
        doubleCrewArea.this$0.super(label, style);
        this.crewArea = doubleCrewArea;
        this.salePanelArea = salePanelArea;
        this.undoRequest = new UiRequest();
        this.undoEnabled = this.crewArea.this$0.uiConfig.isDoubleCrewUndoEnabled();
    }

    public boolean canBeSelected() {
        return this.undoEnabled && this.crewArea.this$0.uiConfig.getModel().getServedHistory().size() > 0;
    }

    public IAction getAction() {
        if (canBeSelected()) {
            undoRequest.setOrderVoidKey(null);
            UIController.getInstance().addRequest(undoRequest);
        }
        return null;
    }

}
