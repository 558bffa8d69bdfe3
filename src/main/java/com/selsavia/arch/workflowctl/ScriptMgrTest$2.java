/*
 * Minimal observer for a ScriptMgrTest: either outcome only passes the test and true to
 * _access$102, then wakes threads waiting on this object.
 */
package com.selsavia.arch.workflowctl;

import com.selsavia.arch.datatypes.IAction;
import com.selsavia.arch.datatypes.IWflObserver;

class ScriptMgrTest$2 implements IWflObserver {
    private final ScriptMgrTest outer;

    ScriptMgrTest$2(ScriptMgrTest test) {
        this.outer = test;
    }

    public synchronized void actionCompleted(IAction action) {
        ScriptMgrTest._access$102(this.outer, true);
        this.notifyAll();
    }

    /**
     * The action and throwable are ignored, so a failure is handled exactly like a completion.
     */
    public synchronized void actionFailed(IAction action, Throwable throwable) {
        ScriptMgrTest._access$102(this.outer, true);
        this.notifyAll();
    }
}
