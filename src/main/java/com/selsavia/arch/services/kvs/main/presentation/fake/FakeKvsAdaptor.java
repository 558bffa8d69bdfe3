/*
 * IGraphicAdaptor implementation in which every method does nothing, so callers can use the
 * adaptor contract with no display effects. It also has a no-op moveToFirstSelectableCell that is
 * not part of the interface.
 */
package com.selsavia.arch.services.kvs.main.presentation.fake;

import com.selsavia.arch.services.kvs.main.presentation.IGraphicAdaptor;
import com.selsavia.arch.services.kvs.main.presentation.KvsModel;

public class FakeKvsAdaptor implements IGraphicAdaptor {
	public static boolean _0_2;


	public void initialize(KvsModel model) {
	}

	public void updateView() {
	}

	public void moveToNextOrder() {
	}

	public void moveToPreviousOrder() {
	}
	
	public void moveToFirstSelectableCell() {
	}

	public void destroy() {
	}

	public void moveToNextOrder(int timeInSeconds) {
	}

	public void moveRunnerToNextOrder() {
	}
}
