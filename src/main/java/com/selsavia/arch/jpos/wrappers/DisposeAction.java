/*
 * Disposes the dialog of the owning setup action when the action fires, which closes that window
 * and frees its native resources.
 */
package com.selsavia.arch.jpos.wrappers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DisposeAction implements ActionListener {

    /*package*/ DisposeAction(RfmPackageChooser.UIPackageChooser.ActionKvsSetup parent) {
        super();
        owner = parent;
    }

    public void actionPerformed(ActionEvent e) {
        owner.dialog.dispose();
    }

    private final RfmPackageChooser.UIPackageChooser.ActionKvsSetup owner;
}
