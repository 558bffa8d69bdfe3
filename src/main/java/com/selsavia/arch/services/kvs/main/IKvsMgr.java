package com.selsavia.arch.services.kvs.main;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.XMLException;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.services.kvs.main.core.KvsView;

import java.util.List;

/**
 * Contract for the KVS manager: product setup, intake and refresh of orders, and the screen
 * actions next, previous, recall, zoom and select first.
 */
public interface IKvsMgr {
	
	/**
	 * Will bring back the prod name
	 * @return	Prod name
	 */	
	public String getProdName();
	
	public void nextExecute(final String heldFilter);
	
	/**
	 * Takes the same held filter as nextExecute but is a separate entry point, so callers choose
	 * one of the two.
	 */
	public void runnerNextExecute(final String heldFilter);
	
	void previousExecute();
	
	/**
	 * Sets the prodName on the ProdController
	 * @param _prodName		Name of the product
	 * @param model			Model of the product
	 * @param command		Command to be recognized by the product
	 * @param _jndiName		JNDI name
	 * @param commPort		Communication port
	 */

	public boolean setProdName(String _prodName, String model, String command, String _jndiName, int commPort);
	
	public boolean setAuxProdController(String _prodName, int commPort);
	
	/**
	 * Here comes a new order! Trata do recebimento e análise do order (xml) recebido.
	 * @param _orderInx		Order inx
	 * @param _order		Order XML
	 * @param _orgId		Organization id that was added as a tag in the xml
	 * @param _prmRegisterId	Register id that was added as a tag in the xml
	 * @return Returns the forced KVS view (before last order added)
	 * @throws RecoverableException 
	 */
	public KvsView processReceiveOrder(String _orderInx, String _order, int _orgId,
			long _prmRegisterId) throws RecoverableException;
	
	public void recallExecute();
	
	public void zoomExecute();
	
	public void selectFirst();
	
	public void setData(CommMessage _msg);

	/**
	 * Refreshes all the records in the kvs cache from the given order list
	 * @param orderList
	 * @param orgId
	 */
	public void refreshKvsOrders(List orderList, long orgId);

	/**
	 * Load orders from XML
	 *
	 * @param prmFileName
	 * @param orgId
	 * @param commPort
	 * @throws XMLException
	 */
	public void refreshKvsOrders(String prmFileName, long orgId, int commPort) throws XMLException;
	
	/**
	 * orgId is a long here and in both refreshKvsOrders overloads, while processReceiveOrder takes
	 * it as an int.
	 */
	public void refreshDateTime(long orgId);
	
	public void setRunnerBoxEnabled(boolean blEnabled);
}
