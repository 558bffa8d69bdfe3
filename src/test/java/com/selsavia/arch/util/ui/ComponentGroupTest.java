/*
 * Checks that ComponentGroup.setDropTarget gives every component in the group its own drop target,
 * each forwarding to the one listener. A listener that records the component of each drag shows
 * which panel received it. The test needs a display, so it is skipped in headless runs.
 */
package com.selsavia.arch.util.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.Test;

public class ComponentGroupTest {

    @Test
    public void everyComponentOfTheGroupTakesDropsForTheOneTarget() {
        assumeFalse(GraphicsEnvironment.isHeadless());
        final List entered = new ArrayList();
        // The DropTarget starts with no component. Its listener records the component of each
        // event's drop target context, so the list tells which panel the drag entered.
        DropTarget dt = new DropTarget(null, new DropTargetAdapter() {
            public void dragEnter(DropTargetDragEvent e) {
                entered.add(e.getDropTargetContext().getComponent());
            }

            public void drop(DropTargetDropEvent e) {
            }
        });
        JPanel first = new JPanel();
        JPanel second = new JPanel();
        ComponentGroup group = new ComponentGroup();
        group.addComponent(first);
        group.addComponent(second);

        group.setDropTarget(dt);

        // dragEnter is driven directly on each panel's own drop target, with a copy action at
        // point (1,1), instead of through a real drag.
        for (JPanel panel : new JPanel[] {first, second}) {
            DropTarget target = panel.getDropTarget();
            assertNotNull(target);
            target.dragEnter(new DropTargetDragEvent(target.getDropTargetContext(), new Point(1, 1),
                    DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY));
        }
        // A single DropTarget moved from panel to panel would report the second panel twice.
        // Seeing both panels in order shows that each one has its own context.
        assertEquals(List.of(first, second), entered);
    }
}
