package com.selsavia.pos.presentation.view.shared;

import com.selsavia.arch.datatypes.IAction;

/**
 * Questa specifica i metodi esposti da ciascuno dei bottoni
 * legati ad un'azione.
 *
 */
public interface IActionButton {
	/**
	 * @return true se il bottone ha un workflow associato
	 */
	public boolean hasWorkflow();

    public IAction getAction();

    public void normalizeImage();
}
