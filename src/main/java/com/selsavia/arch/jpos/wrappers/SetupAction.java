/*
 * Asks the owning setup action to save the current selection whenever the action fires; the owner
 * reference is its only state.
 */
package com.selsavia.arch.jpos.wrappers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SetupAction implements ActionListener {

    /*package*/ SetupAction(RfmPackageChooser.UIPackageChooser.ActionKvsSetup parent) {
        super();
        owner = parent;
    }

    public void actionPerformed(ActionEvent e) {
        owner.saveSelection();
    }

    private final RfmPackageChooser.UIPackageChooser.ActionKvsSetup owner;
}
