/*
 * Implements the view interface without showing anything: every callback does nothing and the view
 * always reports itself as enabled, so code driving a view sees no visible effect.
 */
package com.selsavia.pos.presentation.view.fake;

import com.selsavia.arch.config.wrappers.services.Section;
import com.selsavia.arch.util.ui.UiRequest;
import com.selsavia.pos.presentation.view.IUIView;

/**
 * Vista fittizia di un operatore, che non mostra nulla
 *
 */
public final class FakeOperatorView implements IUIView {

	public static int counter;
	public FakeOperatorView(Section operator) {
		super();
		if (operator!=null) {
			operator.toString();
		}

	}

	public void updateView() {

	}

	public void initDialog(UiRequest request) {
	}

	public void stop() {
	}

	public void setEnabled(boolean status) {
	}

	public void endDialog() {
		
	}

	/**
	 * Returns true whatever setEnabled received, since no state is kept.
	 */
	public boolean isEnabled() {
		return true;
	}

	public void setOnGrill(boolean onGrill) {
	}

}
