package com.selsavia.pos.presentation.view;

import com.selsavia.arch.util.ui.UiRequest;

/**
 * Interfaccia che rappresenta un qualsiasi componende
 * nella GUI 
 *
 */
public interface IUIView {
	/**
	 * Quando si riceve un update dal model
	 */
	public void updateView();
	public void initDialog(UiRequest request);
	public void endDialog();
	public void setEnabled(boolean status);
	public boolean isEnabled();
	public void stop();
	
	/**
	 * Imposta la modalità grill
	 * 
	 * @param onGrill Ovvero se abilitato alla modalità grill
	 */
	public void setOnGrill(boolean onGrill);
}
