/*
 * Keeps one MouseListener attached to every component of a container tree as that tree changes. It
 * registers itself as a container listener on each container it descends into, so components added
 * later are wired the same way. Containers that are IExecutableViewComponent get the mouse
 * listener but are not descended. Removal undoes this for the whole removed subtree.
 */
package com.selsavia.pos.presentation.view.swing;

import com.selsavia.pos.presentation.view.shared.IExecutableViewComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseListener;

public final class RecursiveContainerListener implements ContainerListener {

	private final MouseListener uiEvent;

	public RecursiveContainerListener(MouseListener uiEvent) {
		this.uiEvent = uiEvent;
	}

	public void componentAdded(ContainerEvent e) {
		addListenersRecursively(e.getChild());
	}

	public void componentRemoved(ContainerEvent e) {
		removeListenersRecursively(e.getChild());
	}

	private void addListenersRecursively(Component child) {
		child.addMouseListener(this.uiEvent);
		// An executable view component receives the listener itself, but its own children do not.
		if (child instanceof Container
				&& !(child instanceof IExecutableViewComponent)) {
			final Container container = (Container) child;
			container.addContainerListener(this);
			Component[] comps = container.getComponents();
			for (int x = 0; x < comps.length; x++) {
				addListenersRecursively(comps[x]);
			}
		}
	}

	private void removeListenersRecursively(Component child) {
		child.removeMouseListener(uiEvent);
		// Descends every container, executable ones included; removing a listener that was never
		// added has no effect in AWT.
		if (child instanceof Container) {
			final Container container = (Container) child;
			container.removeContainerListener(this);
			Component[] comps = container.getComponents();
			for (int x = 0; x < comps.length; x++) {
				removeListenersRecursively(comps[x]);
			}
		}
	}

}
