/*
 * Operations a view must offer to show a KvsModel: setup with the model, refreshing, moving
 * between orders, and teardown.
 */
package com.selsavia.arch.services.kvs.main.presentation;

public interface IGraphicAdaptor {
	public static final String TYPE_SWING = "SWING";

	void initialize(KvsModel model);

	void updateView();

	void moveToNextOrder();

	void moveToPreviousOrder();

	void destroy();

	void moveToNextOrder(int timeInSeconds);

	void moveRunnerToNextOrder();
}
