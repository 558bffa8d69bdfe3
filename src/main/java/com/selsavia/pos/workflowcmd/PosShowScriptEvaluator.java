package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.scripteval.Evaluator;

/**
 * Shows or hides the script evaluator.
 */

public class PosShowScriptEvaluator implements IBusinessObject {

    /** Default constructor. */
    public PosShowScriptEvaluator() {
        super();
    }

    /**
     * Display the script evaluator.
     * If the evaluator was already on the screen then closes the evaluator.
     * 
     * @param args
     *            A parameter list.
     */
    public boolean execute(String[] args) throws RecoverableException {
        Evaluator evaluator = Evaluator.getInstance();
        if (evaluator.isActive()) {
            evaluator.disposeEvaluator();
            return true;
        }

        evaluator.showEvaluator();
        return true;
    }

    public int getProperties() {
        return 1;
    }

    public boolean open() {
        return true;
    }

    public void close() {
    }

    /**
     * Gets the authorization requirement for this command
     * 
     * @param arg
     *            Command parameter.
     * @return The authorization requirement for this command.
     */
    public String getAuthorization(String arg) {
        return BusinessObjectHelper.getAuthorization(this, arg);
    }

}
