/*
 * Observer for a ScriptMgrTest that, unlike ScriptMgrTest$1, calls _access$102 before _access$002
 * and prints only a failure's stack trace.
 */
package com.selsavia.arch.workflowctl;

import com.selsavia.arch.datatypes.IAction;
import com.selsavia.arch.datatypes.IWflObserver;

class ScriptMgrTest$3 implements IWflObserver {
    private final ScriptMgrTest outer;

    ScriptMgrTest$3(ScriptMgrTest test) {
        this.outer = test;
    }

    public synchronized void actionCompleted(IAction action) {
        ScriptMgrTest._access$102(this.outer, true);
        ScriptMgrTest._access$002("FAIL");
        this.notifyAll();
    }

    public synchronized void actionFailed(IAction action, Throwable throwable) {
        // The stack trace goes to standard output, not standard error.
        throwable.printStackTrace(System.out);
        ScriptMgrTest._access$102(this.outer, true);
        ScriptMgrTest._access$002("RETURN VALUE");
        this.notifyAll();
    }
}
