package com.selsavia.pos.presentation.view.shared;

import com.selsavia.arch.datatypes.IAction;

/**
 * Questa interfaccia definisce tutti i componenti
 * che contengono un'azione (non necessariamente
 * rappresentabile con dei bottoni)
 *
 */

public interface IExecutableViewComponent {
	/**
	 * Ha questo componente un'azione?
	 * 
	 */
	public boolean hasAction();
	
	/**
	 * Recupera l'azione associata al componente
	 */
	public IAction getAction();

	public void setSelected(boolean isSelected);
	
	/**
	 * Indica se il componente e' selezionabile.
	 */
	public boolean canBeSelected();
}
