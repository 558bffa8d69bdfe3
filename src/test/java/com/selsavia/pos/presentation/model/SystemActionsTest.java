package com.selsavia.pos.presentation.model;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Workflow job, first step: the action a crew area serve button sends (SystemActions.getServeAction, the way
 * SalePanelArea builds it) is a pos.core.data.Action, and Action looks its logger class up by a hidden name
 * while it loads, so the press stops there (README, "Till screens and workflow commands").
 */
public class SystemActionsTest {

    @Test
    public void serveActionStopsWhereActionLooksUpItsHiddenClassName() {
        try {
            SystemActions.getServeAction("POS0001:42");
            fail("Action loaded although its logger class name is hidden");
        } catch (NoClassDefFoundError e) {
            final StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            assertTrue(trace.toString(), trace.toString().contains("com.selsavia.pos.core.data.Action")
                    || trace.toString().contains("SystemActions"));
        }
    }
}
