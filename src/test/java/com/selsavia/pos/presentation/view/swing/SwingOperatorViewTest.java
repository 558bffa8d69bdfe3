package com.selsavia.pos.presentation.view.swing;

import java.awt.Frame;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Till screen job: the operator view is built the way UiConnector.startUi builds it. Its first line asks
 * UIController for the model, and UIController looks its logger class up by a hidden name while it loads,
 * so no PosUiConfiguration, NPFrame or area is made and no window opens (README, "Till screens and workflow
 * commands").
 */
public class SwingOperatorViewTest {

    @Test
    public void operatorViewStopsWhereUiControllerLooksUpItsHiddenClassName() {
        final int framesBefore = Frame.getFrames().length;
        try {
            new SwingOperatorView(null);
            fail("the operator view was built although UIController cannot load");
        } catch (LinkageError e) {
            final StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            assertTrue(trace.toString(), trace.toString().contains("UIController"));
        }
        assertEquals(framesBefore, Frame.getFrames().length);
    }
}
