/*
 * Supplies orders for recall: getOrderIds lists ids, getView fetches one by id, and a settable
 * initial index is kept.
 */
package com.selsavia.arch.datatypes;

import com.selsavia.arch.datatypes.views.IView;

/**
 * Provides the orders available for recall.
 */
public interface IRecallProvider {

	public String[] getOrderIds();

	public IView getView(String orderId);

	public int getInitialIndex();

	public void setInitialIndex(int i);

	public boolean refresh();

	public String getInvoice(String transactionId);
}
