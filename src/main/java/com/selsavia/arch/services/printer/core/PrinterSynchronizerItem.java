/*
 * Pairs an item view with a processed flag and a sequence number. PrinterSynchronizer groups these
 * by the view's product code, uses the view's quantity to pick items to cancel, and sets the
 * sequence when an item is added.
 */
package com.selsavia.arch.services.printer.core;

import com.selsavia.arch.datatypes.views.IItemView;

public class PrinterSynchronizerItem
{
    private IItemView view;
    private boolean processed;
    private int sequence;
    
    public PrinterSynchronizerItem(final IItemView view, final boolean processed) {
        this.view = view;
        this.processed = processed;
    }
    
    public boolean isProcessed() {
        return this.processed;
    }
    
    public IItemView getView() {
        return this.view;
    }
    
    public void setProcessed(final boolean processed) {
        this.processed = processed;
    }
    
    public void setView(final IItemView view) {
        this.view = view;
    }
    
    public int getSequence() {
        return this.sequence;
    }
    
    public void setSequence(final int sequence) {
        this.sequence = sequence;
    }
}
