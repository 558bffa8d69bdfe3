/*
 * Turns ProductionCmd objects for one KVS into KVSWorkerData items and queues them on a
 * WorkerTimedChannel. send picks an id and payload by command number; other commands become order
 * XML, sent once for the order and once per sub-order that passes the production filter. On the
 * worker side, KVSWorker first waits until requestControl grants control, then routes each item by
 * command number to a protected send hook and stores its result in controlGranted. schedule
 * re-requests control on its own. controlGranted is shared by send, work and schedule. Every hook
 * and requestControl return false in this class, so any traffic depends on overrides.
 */
package com.selsavia.newprod.core;

import com.selsavia.arch.util.channel.ChannelException;
import com.selsavia.arch.util.channel.POSChannel;
import com.selsavia.arch.util.thread.WorkerPoolChannel;
import com.selsavia.arch.util.thread.WorkerTimedChannel;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KVSDisplay {
	// logger
	static final private Log LOG = LogFactory.getLog(loadClass(decode(toChars(""))));

	// Connection timeout
	static final protected int CONNECTION_TIMEOUT = 5000;

	private final IProductionArea.ProductionFilter filter;

	private final ProductionCmdXML kvsXML;

	private final String prodID;

	private final String kvsID;

	/**
	 * Only work and schedule write it, each from requestControl or a hook result; send merely
	 * returns it.
	 */
	private boolean controlGranted = false;

	private final boolean bumpOnTotal;

	private WorkerPoolChannel workers;

	private boolean mirrored;
	
	private String originalValue;
	
	private String kvsAlias;
	
	private int monitorType;

	protected boolean communicationSucceeded = false;

	// Sending times (ms) above this threshold are logged
	protected long loggingTimeoutThreshold = Long.parseLong(System.getProperty(strings[3], strings[2]));

	protected void setMirror(boolean mirror) {
		this.mirrored = mirror;
	}
	
	protected boolean isMirror() {
		return this.mirrored;
	}
	
	protected String setOriginal(String original) {
		this.originalValue = original;
		return original;
	}
	
	protected String getOriginal() {
		return this.originalValue;
	}
	
	public KVSDisplay(String prodID, String kvsID, String kvsAlias, IProductionArea.ProductionFilter filter, boolean bumpOnTotal) {
		this.filter = filter;
		this.prodID = prodID;
		this.kvsID = kvsID;
		this.bumpOnTotal = bumpOnTotal;
		this.kvsAlias = kvsAlias;

		// A channel of capacity 50 whose item class is loaded by name once, cached in
		// kvsWorkerDataClass and reused by startWorkers.
		workers = new WorkerTimedChannel(
				CONNECTION_TIMEOUT, new KvsChannel(kvsWorkerDataClass == null ? kvsWorkerDataClass = loadClass(strings[4]) : kvsWorkerDataClass,
						50, true),
				new KVSWorker(), this.kvsID);
		// One builder shared by every createKvsXML call of this display.
		kvsXML = new ProductionCmdXML();
	}

	/**
	 * @return true if connection is ok, false otherwise
	 */
	protected boolean refreshOrder(KVSWorkerData data) {
		return false;
	}


	/**
	 * Sends a bump command to the KVS
	 * 
	 * @param data
	 * @return false if communication error
	 */
	protected boolean sendBumpCommand(KVSWorkerData data) {
		return false;
	}
	
	/**
	 * Sends a bump next command to the KVS
	 * 
	 * @param data
	 * @return false if communication error
	 */
	protected boolean sendBumpNextCommand(KVSWorkerData data) {
		return false;
	}

	protected boolean sendCleanupOrders(KVSWorkerData data) {
		return false;
	}

	protected boolean refreshKVS(KVSWorkerData data) {
		return false;
	}

	protected boolean displayProductionSides(KVSWorkerData data) {
		return false;
	}

	/**
	 * Sends a bump previous command to the KVS
	 * 
	 * @param data
	 * @return false if communication error
	 */
	protected boolean sendBumpPreviousCommand(KVSWorkerData data) {
		return false;
	}
	
	protected boolean changeRunnerStatus(KVSWorkerData data) {
		return false;
	}
	
	protected boolean changeDualDisplayStatus(KVSWorkerData data) {
		return false;
	}
	
	protected boolean changeDualPointDoubleBumpStatus(KVSWorkerData data) {
		return false;
	}
	
	protected boolean changePrintOnServeStatus(KVSWorkerData data) {
		return false;
	}
	
	protected boolean changeDualBumpStatus(KVSWorkerData data) {
		return false;
	}

	/*********************** METHODS NEEDED FOR SUBCLASSES *****************************/

	protected String getKvsID() {
		return kvsID;
	}

	/**
	 * Returns the name of the production area related to this kvs
	 * @return the name of the production area related to this kvs
	 */
	protected String getAlias() {
		return filter.getProdAlias();
	}

	protected String getProdID() {
		return prodID;
	}

	protected boolean isBumpOnTotal() {
		return bumpOnTotal;
	}

	protected IProductionArea.ProductionFilter getFilter() {
		return filter;
	}

	protected void consolidateComponents(Order.Component source, Order.Component target) {
		target.consolidateWith(source);
	}

	protected void changeComponetLevel(Order.Component component, int level) {
		component.changeLevel(level);
	}

	protected void changeCode(Order.Component component, int code) {
		component.changeCode(code);
	}

	protected final boolean send(ProductionCmd cmd) {
		try {
			// Each case picks the id and payload the worker later dispatches on; a wrong parameter
			// type fails the cast and is caught and logged below.
			switch (cmd.getHeader().getCommand()) {
				case 17:
				case 54:
					// The id is the command's own name, which the slow-send log later leaves out
					// as redundant.
					workers.work(new KVSWorkerData(ProductionCmd.Header.COMMANDS[cmd.getHeader().getCommand()], 
							cmd.getHeader().getCommand(), ""));
					break;
				case 23:
					workers.work(new KVSWorkerData(
							(String) cmd.getParameter(strings[12]), 
							cmd.getHeader().getCommand(), (String) cmd.getParameter(strings[12])));
					break;
				case 14:
				case 38:
				case 78:
					// A millisecond timestamp gives each such item a distinct id.
					workers.work(new KVSWorkerData(
							String.valueOf(System.currentTimeMillis()), 
							cmd.getHeader().getCommand(), (String) cmd.getParameter(strings[11])));
					break;
				case 11:
				case 16:
				case 30:
				case 79:
				case 80:
					// A null id means KVSWorkerData.equals matches this item to no other, itself
					// included.
					workers.work(new KVSWorkerData(null, cmd.getHeader().getCommand(), (String) cmd.getParameter(strings[9])));
					break;
				case 18:
				case 20:
				case 25:
					workers.work(new KVSWorkerData(null, cmd.getHeader().getCommand(), (String) cmd.getParameter(strings[10])));
					break;
				case 51:
				case 52:
					workers.work(new KVSWorkerData(null, cmd.getHeader().getCommand(), buildDualStatus(cmd)));
					break;
				case 43:
				case 57:
				case 67:
				case 71:
					workers.work(new KVSWorkerData(null, cmd.getHeader().getCommand(), (String) cmd.getParameter(strings[9])));
					break;
				case 68:
					workers.work(new KVSWorkerData(null, cmd.getHeader().getCommand(), ""));
					break;
				case 93:
					workers.work(new KVSWorkerData(null, cmd.getHeader().getCommand(), (String) cmd.getParameter(strings[5])));
					break;
				case 98:
					workers.work(new KVSWorkerData(null, cmd.getHeader().getCommand(), (String) cmd.getParameter(strings[6])));
					break;
				default:
					// Every affected command is sent as an order carrying the original command
					// number, so the worker treats all of them alike.
					sendOrder(cmd, cmd.getHeader().getCommand());
					List<ProductionCmd> affectedCmds = cmd.getAffectedCmds();
					if (affectedCmds != null) {
						for (ProductionCmd affectedCmd:affectedCmds) {
							sendOrder(affectedCmd, cmd.getHeader().getCommand());
						}
					}
					break;
			}
		} catch (Exception e) {
			// Any failure, including a ClassCastException or a call after stopWorkers, is only
			// logged with the command number and kvsID.
			LOG.warn(strings[8] + cmd.getHeader().getCommand() + strings[7] + kvsID, e);
		}


		// Returns the flag as last set by the worker or schedule, not a result computed in this
		// call.
		return controlGranted;
	}

	/**
	 * Creates a command to be sent to the KVS and pushes it to
	 * the command queue for processing.
	 * 
	 * @param cmd the command to be sent
	 * @param type the initial command type if it is different from the affected
	 * command type (the general case) 
	 */
	private void sendOrder(ProductionCmd cmd, int type) {
		// Order key, state and the optional strings[1] parameter joined: key 1001, state 3 and no
		// parameter give 10013.
		String orderID = cmd.getOrder().getOrderKey() + "" + cmd.getOrder().getOrderState()
			+ (cmd.getParameter(strings[1]) != null? "" + cmd.getParameter(strings[1]) : "");
		if (canSendOrder(cmd)) {
			workers.work(new KVSWorkerData(orderID, 
					type, createKvsXML(cmd)));
		}
		// Send every sub order that passes the filter
		List<Snapshot> subOrders = cmd.getSubOrders();
		// getSubOrders must not return null.
		if (subOrders.size() > 0) {
			for (Snapshot subOrder:subOrders) {
				SubOrderImpersonation suborderImpersonation = SubOrderImpersonation.impersonateSuborder(cmd.getOrder(), subOrder, null);
				boolean canSend;
				try {
					// The filter is evaluated while the sub-order is impersonated on the order;
					// finally restores the order even if the filter throws.
					canSend = canSendOrder(cmd);
				} finally {
					suborderImpersonation.restoreSuborderImpersonation();
				}
				if (canSend) {
					// Sub-order ids are the sub-order's own key and state, with XML built for that
					// sub-order.
					String subOrderID = subOrder.getKey() + "" + subOrder.getState(); 
					workers.work(new KVSWorkerData(subOrderID, 
							type, createKvsXML(cmd, subOrder)));
				}
			}	
		}
	}
	
	private String buildDualStatus(ProductionCmd cmd) {
		StringBuffer strbuffer = new StringBuffer();
		
		// Two booleans joined as text: dual bump enabled plus whether strings[0] lists this kvsID,
		// e.g. truetrue.
		strbuffer.append(ProductionProcessor.getInstance().isDualBumpEnabled());
		strbuffer.append("");
		
		String prodAreaList = (String) cmd.getParameter(strings[0]);
		boolean isDualChanged = prodAreaList != null && prodAreaList.indexOf(kvsID) >= 0;

		strbuffer.append(isDualChanged);
		
		return strbuffer.toString();
	}

	public boolean isInitiator() {
		return false;
	}

	protected boolean canSendOrder(ProductionCmd cmd) {
		return filter.canSendToKvs(cmd);
	}

	protected String createKvsXML(ProductionCmd cmd) {
		return cmd.toXML(kvsXML);
	}
	
	protected String createKvsXML(ProductionCmd cmd, Snapshot subOrder) {
		return cmd.toXML(kvsXML, subOrder);
	}

	public String createKvsRoutesXml(ProductionCmd cmd) {
		return null;
	}

	protected boolean setKvsOrders(KVSWorkerData data) {
		return false;
	}

	/**
	 * Sends a CYT alert to the KVS
	 * @param data
	 * @return false if communication error
	 */
	protected boolean sendCytAlert(KVSWorkerData data) {
		return false;
	}

	protected boolean sendKVSmessage(KVSWorkerData data) {
		return false;
	}
	
	protected boolean requestControl(boolean lockKVC) {
		return false;
	}

	/**
	 * Stops the workers
	 */
	public void stopWorkers() {
		// A second call returns right away.
		if(workers == null) return;
		workers.stopWorkers();
		// Until startWorkers runs again, send throws inside its try and only logs.
		workers = null;
	}

	/**
	 * Starts the workers
	 * @return the workers
	 */
	public WorkerPoolChannel startWorkers() {
		// Replaces the reference with a fresh channel built like the constructor's; the previous
		// one is not stopped here.
		workers =  new WorkerTimedChannel(
				CONNECTION_TIMEOUT, new KvsChannel(kvsWorkerDataClass == null ? kvsWorkerDataClass = loadClass(strings[4]) : kvsWorkerDataClass,
						50, true), new KVSWorker(), this.kvsID);
		return workers;
	}

	/********************* INNER CLASSES *******************************************/
	private class KVSWorker implements WorkerTimedChannel.IWorkerTimer{
		
		public void work (Object data) {
			KVSWorkerData req = (KVSWorkerData) data;
			
			if(!controlGranted) LOG.warn(workerStrings[13] + kvsID + workerStrings[14]);
			long startTime = System.currentTimeMillis();
			long timewaiting = 0;
			// Loops until requestControl grants control; an interrupt breaks out and the item is
			// still dispatched without control.
			while (!controlGranted) {
				controlGranted = requestControl(controlGranted);
				try {
					// Waits on the worker itself; nothing in this class notifies it, so each round
					// lasts about CONNECTION_TIMEOUT.
					synchronized(this){
						wait(CONNECTION_TIMEOUT);
					}
				} catch (InterruptedException e) {
					break;
				}
				timewaiting = System.currentTimeMillis() - startTime;
				// Elapsed time counts from the first round: a grant outside 4500-5500 ms, such as
				// after a second round at about 10000 ms, is logged.
				if(controlGranted && (timewaiting > (1.1 * CONNECTION_TIMEOUT) 
						|| timewaiting < (0.9 * CONNECTION_TIMEOUT) )) {
					LOG.warn(workerStrings[13] + kvsID + workerStrings[11] + timewaiting + workerStrings[12]);
				}
			}

			long startSendingTime = System.currentTimeMillis();

			boolean result = false;

			// The same command numbers as in send, each routed to its hook; 68, queued with empty
			// data, goes to sendBumpCommand.
			switch (req.cmd) {
				case 54:
					result = setKvsOrders(req);
					break;
				case 23:
					result = sendCleanupOrders(req);
					break;
				case 14:
				case 38:
				case 78:
					result = sendBumpNextCommand(req);
					break;
				case 11:
				case 16:
				case 68:
				case 79:
					result = sendBumpCommand(req);
					break;
				case 30:
				case 80:
					result = sendBumpPreviousCommand(req);
					break;
				case 43:
					result = changeRunnerStatus(req);
					break;
				case 57:
					result = changeDualDisplayStatus(req);
					break;
				case 67:
					result = changeDualPointDoubleBumpStatus(req);
					break;
				case 51:
				case 52:
					result = changeDualBumpStatus(req);
					break;
				case 71:
					result = changePrintOnServeStatus(req);
					break;
				case 93:
					result = sendCytAlert(req);
					break;
				case 98:
					result = sendKVSmessage(req);
					break;
				case 20:
					// Asks for control and discards the answer, then continues into the 18/25
					// case.
					requestControl(controlGranted);
				// fall through
				case 18:
				case 25:
					result = displayProductionSides(req);
					break;
				case 17:
					result = refreshKVS(req);
					break;
				default:
					result = refreshOrder(req);
					break;
			}
			// A failed send drops control, so the next item goes through the wait loop first.
			controlGranted = result;
			if(!controlGranted) {
				LOG.warn(workerStrings[13] + kvsID + workerStrings[10] + req.cmd + workerStrings[7]);
			}

			startSendingTime = System.currentTimeMillis() - startSendingTime;

			if(startSendingTime > loggingTimeoutThreshold) {
				StringBuffer orderKey = new StringBuffer(ProductionCmd.Header.COMMANDS[req.cmd]);
				// The id is added to the log only when it differs from the command name, i.e. not
				// for 17 and 54.
				if (req.id != null && !ProductionCmd.Header.COMMANDS[req.cmd].equals(req.id)) {
					orderKey.append("").append(req.id).append("");
				}
				LOG.warn(workerStrings[6] + orderKey + workerStrings[8] + getKvsID() + workerStrings[9] + startSendingTime);
			}
		}

		public void schedule(long now) {
			// Does nothing while the production processor is inactive.
			if(!ProductionProcessor.getInstance().isActive())
				return;
			LOG.debug(workerStrings[5] + kvsID + workerStrings[2] + now + workerStrings[1]);
			long start = System.currentTimeMillis();
			// Control requests slower than 100 ms are logged at debug level; failures at warn
			// level.
			controlGranted = requestControl(controlGranted);
			start = (System.currentTimeMillis() - start);
			if(controlGranted) {
				if(start > 100){
					LOG.debug(workerStrings[4]+ kvsID + workerStrings[0] + start);
				}
				return;
			}

			LOG.warn(workerStrings[4]+ kvsID + workerStrings[3]);
		}
	}

	private static final class KvsChannel extends POSChannel {
		private KvsChannel(Class clazz, int maxChannelCapacity,
				boolean updateAvailableOnRemove) {
			super(clazz, maxChannelCapacity, updateAvailableOnRemove);
		}

		public synchronized Object put(Object o) throws ChannelException{
			// Every put goes through the three-argument put with true and false.
			super.put(o , true, false);
			return o;
		}
	}

	/**
	 * A non-static inner class, so each instance belongs to a KVSDisplay.
	 */
	public class KVSWorkerData {
		private final String id;

		private final int cmd;

		private final String data;
		
		public KVSWorkerData(String id, int cmd, String data) {
			this.id = id;
			this.cmd = cmd;
			this.data = data;
		}

		public int getCmd() {
			return cmd;
		}

		public String getData() {
			return data;
		}

		public String getId() {
			return id;
		}

		public boolean equals(Object obj) {
			if (obj instanceof KVSWorkerData) {
				KVSWorkerData toCompare = (KVSWorkerData) obj;
				// Equal only for the same command and equal non-null ids.
				return cmd == toCompare.cmd && id != null && toCompare.id != null && id.equals(toCompare.id);
			}

			return false;
		}

		public int hashCode() {
			return super.hashCode();
		}

		public String toString() {
			return id + "" + cmd;
		}
	}
	
	public String getKVSAlias() {
		return kvsAlias;
	}
	
	public void setKvsAlias(String kvsAlias) {
		this.kvsAlias = kvsAlias;
	}
	
	public void setIgnoreItemChangeAfterTotal(boolean ignoreItemChangeAfterTotal) {
		kvsXML.setIgnoreItemChangeAfterTotal(ignoreItemChangeAfterTotal);
	}
	
	public void setAreaType(int areatype) {
		this.monitorType = areatype;
	}
	
	public int getMonitorType() {
		return this.monitorType;
	}
	
	static Class kvsWorkerDataClass;
	static Class loadClass(String classname) {
		try {
			return Class.forName(classname);
		} catch (ClassNotFoundException cnfException) {
			// Converts the checked exception into an Error, which catch (Exception) blocks do not
			// catch.
			throw new NoClassDefFoundError(cnfException.getMessage());
		}
	}
	
	static private char[] toChars(String str) {
		char[] strChars = str.toCharArray();
		// A one-character string gets an extra XOR on its single char before decode runs.
		if (strChars.length == 1) {
			strChars[0] ^= 12;
		}
		return strChars;
	}

	static private String decode(char[] chars) {
		// Each char is XORed in place with a key picked by its index mod 5, and the result is
		// interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 16;
					break;
				case 1:
					key = 14;
					break;
				case 2:
					key = 111;
					break;
				case 3:
					key = 45;
					break;
				default:
					key = 12;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	// string table of the worker, uses its own key
	static private char[] workerToChars(String str) {
		// The worker's table is built the same way but with its own keys.
		char[] strChars = str.toCharArray();
		if (strChars.length == 1) {
			strChars[0] ^= 28;
		}
		return strChars;
	}

	static private String workerDecode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 32;
					break;
				case 1:
					key = 88;
					break;
				case 2:
					key = 42;
					break;
				case 3:
					key = 61;
					break;
				default:
					key = 28;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Thirteen entries, indexes 0-12, used as parameter names, log text and the property and class
	 * names read at construction.
	 */
	private static String[] strings = new String[] {
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")), 
			decode(toChars("")), 
			decode(toChars("")),
			decode(toChars("")), 
			decode(toChars("")),
			decode(toChars("")), 
			decode(toChars("")),
			decode(toChars("")) 
	};

	/**
	 * Fifteen entries, indexes 0-14, holding the log text that KVSWorker uses.
	 */
	private static String[] workerStrings = new String[] {
			workerDecode(workerToChars("")),
			workerDecode(workerToChars("")),
			workerDecode(workerToChars("")),
			workerDecode(workerToChars("")),
			workerDecode(workerToChars("")),
			workerDecode(workerToChars("")),
			workerDecode(workerToChars("")),
			workerDecode(workerToChars("")),
			workerDecode(workerToChars("")),
			workerDecode(workerToChars("")),
			workerDecode(workerToChars("")),
			workerDecode(workerToChars("")),
			workerDecode(workerToChars("")),
			workerDecode(workerToChars("")),
			workerDecode(workerToChars(""))
	};
}
