/*
 * Checks UiRequest in two ways. First, each setter must mark exactly one entry of the boolean
 * command array, the index UiControl hands on. Second, a synchronous request must block its caller
 * in doWait until another thread supplies a response.
 */
package com.selsavia.way.presentation;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;

/** The UI request: each setter selects the command index that UiControl hands to its manipulator. */
public class UiRequestTest {

    /**
     * Scans the whole array and fails on a second set entry. It returns -1 when none is set, so a
     * setter that selects nothing fails against its constant.
     */
    private static int selected(UiRequest req) {
        boolean[] cmds = req.getSelectedCommands();
        int found = -1;
        for (int i = 0; i < cmds.length; i++) {
            if (cmds[i]) {
                assertEquals("only one command selected", -1, found);
                found = i;
            }
        }
        return found;
    }

    @Test
    public void eachSetterSelectsItsCommandIndex() {
        UiRequest r;
        r = new UiRequest(); r.setCommand(UiRequest.COMMAND_UNLOCK); assertEquals(UiRequest.COMMAND, selected(r));
        r = new UiRequest(); r.setNodesList(new ArrayList()); assertEquals(UiRequest.UPDATE_POS_LIST, selected(r));
        r = new UiRequest(); r.setNode(null); assertEquals(UiRequest.UPDATE_POS_NODE, selected(r));
        r = new UiRequest(); r.setScreen(3); assertEquals(UiRequest.LOAD_SCREEN, selected(r));
        r = new UiRequest(); r.setDialogProperties(new DialogProperties()); assertEquals(UiRequest.MODAL_DIALOG, selected(r));
        r = new UiRequest(); r.setInputDialogProperties(new InputDialogProperties()); assertEquals(UiRequest.USER_INPUT, selected(r));
        r = new UiRequest(); r.setMessageDialog("m"); assertEquals(UiRequest.MESSAGE_DIALOG, selected(r));
        r = new UiRequest(); r.setPasswordDialogProperties(new InputDialogProperties()); assertEquals(UiRequest.PASS_INPUT, selected(r));
        r = new UiRequest(); r.setSystemMessage("s"); assertEquals(UiRequest.SYS_MESSAGE, selected(r));
        r = new UiRequest(); r.setQuestionText("q"); assertEquals(UiRequest.YES_NO_MESSAGE, selected(r));
        // The array has REQUESTS_QUANTITY entries, so any index that selected returns lies between
        // 0 and REQUESTS_QUANTITY - 1.
        assertEquals(UiRequest.REQUESTS_QUANTITY, new UiRequest().getSelectedCommands().length);
    }

    /**
     * The timeout turns a doWait that never wakes into a failure instead of a hung run.
     */
    @Test(timeout = 5000)
    public void synchronousRequestWaitsForTheResponse() throws Exception {
        final UiRequest req = new UiRequest();
        req.setSynchronous(true);
        Thread ui = new Thread() {
            public void run() {
                // The delay lets the main thread usually reach doWait before the answer arrives,
                // so the blocking path is exercised; an interrupt only shortens the delay.
                try { Thread.sleep(100); } catch (InterruptedException e) { }
                req.setResponse(Boolean.TRUE);
            }
        };
        ui.start();
        // Returns only after setResponse on the other thread releases the request.
        req.doWait();
        assertEquals(Boolean.TRUE, req.getResponse());
        // a second answer does not wake anyone again
        req.setResponse(Boolean.FALSE);
        // The request stays released after the extra answer.
        assertTrue(req.isReleased());
    }
}
