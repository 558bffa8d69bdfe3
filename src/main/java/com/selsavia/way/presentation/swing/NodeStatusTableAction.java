/*
 * A ButtonLabel whose getButtonAction returns the owning table's action field, read fresh on every
 * call.
 */
package com.selsavia.way.presentation.swing;

import com.selsavia.arch.datatypes.IAction;

class NodeStatusTableAction extends ButtonLabel {
    private final  NodeStatusTable owner;

    NodeStatusTableAction( NodeStatusTable owner) {
        this.owner = owner;
    }

    public IAction getButtonAction() {
        return  owner.action;
    }
}
