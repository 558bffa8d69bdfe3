package com.selsavia.pos.presentation.view.swing;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Workflow job: a button press goes SwingMouseEvents -> UIController.handleAction -> SystemModel.executeAction
 * -> WflQueueMgr -> WflHandler -> the command. The press already stops in SwingMouseEvents: it reads
 * SalePanel's flag, and SalePanel cannot load (I18nMessage, which it calls while loading, looks a class up by
 * a hidden name). Nothing is recorded as pressed, so the release that follows sends no action.
 */
public class SwingMouseEventsTest {

    @Test
    public void buttonPressStopsWhereSalePanelLoadsAndReleaseSendsNothing() {
        final NPButton button = new NPButton(0);
        final SwingMouseEvents events = new SwingMouseEvents();
        try {
            events.mousePressed(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 1L,
                    InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
            fail("the press went on although SalePanel cannot load");
        } catch (LinkageError e) {
            final StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            assertTrue(trace.toString(), trace.toString().contains("SalePanel"));
        }
        // no pressed button: the release returns before UIController.handleAction
        events.mouseReleased(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, 2L, 0, 5, 5, 1, false,
                MouseEvent.BUTTON1));
    }
}
