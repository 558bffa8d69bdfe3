package com.selsavia.pos.presentation.view.swing;

import com.selsavia.arch.datatypes.IAction;
import com.selsavia.arch.util.ui.UiRequest;
import com.selsavia.pos.presentation.controller.UIController;

class SalePanelArea$5 extends SalePanelArea.DoubleCrewBtn {
    private final boolean undoEnabled;
    private final UiRequest undoRequest;
    private final SalePanelArea salePanelArea;
    private final SalePanelArea.SingleCrewArea crewArea;

    SalePanelArea$5(SalePanelArea.SingleCrewArea singleCrewArea, String label, int style, SalePanelArea salePanelArea) {
        singleCrewArea.this$0.super(label, style);
        this.crewArea = singleCrewArea;
        this.salePanelArea = salePanelArea;
        this.undoEnabled = this.crewArea.this$0.uiConfig.isDoubleCrewUndoEnabled();
        this.undoRequest = new UiRequest();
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
