/*
 * Checks RecursiveContainerListener, which is attached to one panel. It must add a given mouse
 * listener to each component added below that panel, at any depth and at any time, but not to the
 * children of an IExecutableViewComponent. When a subtree is removed, the listener must be taken
 * off again.
 */
package com.selsavia.pos.presentation.view.swing;

import com.selsavia.arch.datatypes.IAction;
import com.selsavia.pos.presentation.view.shared.IExecutableViewComponent;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The frame's content pane hands the mouse receiver (SwingMouseEvents) to every component added below it,
 * however deep and whenever added, but does not go inside an executable component (a button is one target).
 */
public class RecursiveContainerListenerTest {

    /**
     * Minimal executable component: only its type matters to the listener, so every method returns
     * a fixed value.
     */
    static final class Button extends JPanel implements IExecutableViewComponent {
        public boolean hasAction() { return true; }
        public IAction getAction() { return null; }
        public void setSelected(boolean isSelected) { }
        public boolean canBeSelected() { return true; }
    }

    private static boolean has(java.awt.Component c, MouseListener l) {
        return Arrays.asList(c.getMouseListeners()).contains(l);
    }

    @Test
    public void mouseReceiverReachesNestedAndLaterComponentsButNotInsideButtons() {
        // An empty adapter is enough, because the test only checks where this one instance is
        // registered.
        final MouseListener events = new MouseAdapter() { };
        final JPanel content = new JPanel();
        content.addContainerListener(new RecursiveContainerListener(events));

        final JPanel area = new JPanel();
        final JLabel early = new JLabel();
        area.add(early);
        content.add(area);
        // This label is added after area joined content, so area itself must already watch for
        // later additions.
        final JLabel late = new JLabel();
        area.add(late);
        final Button button = new Button();
        final JLabel insideButton = new JLabel();
        // This label is added to button before button joins area; it is the one child that must be
        // skipped.
        button.add(insideButton);
        area.add(button);

        assertTrue(has(area, events) && has(early, events) && has(late, events) && has(button, events));
        assertFalse(has(insideButton, events));

        // Removing the subtree must take the listener off every component in it, including the
        // label added late.
        content.remove(area);
        assertFalse(has(area, events) || has(early, events) || has(late, events));
    }
}
