/*
 * Observer that reports a workflow action's outcome to a ScriptMgrTest: each callback prints a
 * line, passes a string and true to static ScriptMgrTest methods, then wakes threads waiting on
 * this object.
 */
package com.selsavia.arch.workflowctl;

import com.selsavia.arch.datatypes.IAction;
import com.selsavia.arch.datatypes.IWflObserver;

class ScriptMgrTest$1 implements IWflObserver {
    private final ScriptMgrTest outer;

    ScriptMgrTest$1(ScriptMgrTest test) {
        this.outer = test;
    }

    /**
     * Both callbacks are synchronized because Java requires holding this object's monitor to call
     * notifyAll.
     */
    public synchronized void actionCompleted(IAction action) {
        System.out.println("ScriptMgrTest.testExecuteWithoutScript() --- ACTION COMPLETED");
        ScriptMgrTest._access$002("FAIL");
        ScriptMgrTest._access$102(this.outer, true);
        this.notifyAll();
    }

    public synchronized void actionFailed(IAction action, Throwable throwable) {
        System.out.println("ScriptMgrTest.testExecuteWithoutScript() --- ACTION FAILED");
        ScriptMgrTest._access$002("RETURN VALUE");
        throwable.printStackTrace(System.out);
        ScriptMgrTest._access$102(this.outer, true);
        this.notifyAll();
    }
}
