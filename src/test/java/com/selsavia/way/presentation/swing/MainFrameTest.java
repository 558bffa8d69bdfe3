package com.selsavia.way.presentation.swing;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.Test;

import com.selsavia.way.presentation.ImagesRepository;
import com.selsavia.way.presentation.UiConnector;

/**
 * runService starts the UI by the class name of UiControl, which stops in its static initializer
 * (its logger class is looked up by a hidden name). Taking UiControl.createScreen's own steps, the
 * MainFrame stops while building its POS table: BorderedPanel adds its parts to a BorderLayout under
 * hidden constraint names, which the layout refuses. The window never opens.
 */
public class MainFrameTest {

    @Test(timeout = 20000)
    public void uiStartAndMainFrameStopAtHiddenLiterals() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Throwable uiStop = null;
        try {
            UiConnector.startUi("com.selsavia.way.presentation.UiControl");
        } catch (Throwable t) {
            uiStop = t;
        }
        assertNotNull(uiStop);
        try {
            Class.forName("com.selsavia.way.presentation.UiControl");
            fail("UiControl loaded");
        } catch (LinkageError expected) {
        }

        ImagesRepository.getInstance().loadImages();
        MainFrame frame = null;
        try {
            frame = new MainFrame();
            fail("the frame was built");
        } catch (IllegalArgumentException e) {
            assertEquals(BorderedPanel.class.getName(), firstOwnFrame(e).getClassName());
            assertEquals("<init>", firstOwnFrame(e).getMethodName());
        }
        assertNull(frame);
    }

    private static StackTraceElement firstOwnFrame(Throwable t) {
        StackTraceElement[] st = t.getStackTrace();
        for (int i = 0; i < st.length; i++) {
            if (st[i].getClassName().startsWith("com.selsavia.")) return st[i];
        }
        return null;
    }
}
