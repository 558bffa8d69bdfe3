/*
 * Forwards an action event to the owning package chooser, which reloads its store each time the
 * action fires.
 */
package com.selsavia.arch.jpos.wrappers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*package*/ class ChooseAction
        implements ActionListener {
    /*package*/ ChooseAction(RfmPackageChooser.UIPackageChooser arg1) {
        super();
        owner = arg1;
    }


    public void actionPerformed(ActionEvent arg1) {
        owner.refreshStore();
    }

    private final RfmPackageChooser.UIPackageChooser owner;
}
