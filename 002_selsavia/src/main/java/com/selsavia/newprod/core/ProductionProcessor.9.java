package com.selsavia.newprod.core;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.services.Configuration;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.unrecoverable.ConfigRepositoryException;
import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.util.channel.POSChannel;
import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.newprod.core.npsharp.NpSharpRouting;
import com.selsavia.newprod.persistence.IPersistenceNode;
import com.selsavia.newprod.persistence.QueueInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;

/**
 * The Class ProductionProcessor.
 */
public class ProductionProcessor extends AbstractDestroyableSingleton {
	private static final Log LOG;

	private static final String	BUSINESS_DAY;

	/** The instance. */
	private static ProductionProcessor instance;

	/** The tick cmd. */
	private final ProductionCmd tickCmd;

	/** The clean up cmd. */
	private final ProductionCmd cleanUpCmd;

	/** The queue. */
	private final POSChannel queue = new POSChannel(ProductionCmd.class, 200);

	/** The production areas. */
	public final Map productionAreas = new TreeMap();

	/** The production listeners. */
	private final Map productionListeners = new TreeMap();

	/** The persistence node. */
	private IPersistenceNode _1_2 = null;

	/** The current business day. */
	private Date _2_2 = null;

	/** Cached configuration flag (-1 = not read yet). */
	private int _3_2 = -1;

	private boolean _5_2 = false;

	/** The shutting down flag. */
	private boolean _7_2 = false;

	/** The clean up interval. */
	private long _8_2;

	/** The interim check-in clean-up timeout. */
	private long _9_2;

	private static String[] z;

	/**
	 * Reads a boolean configuration parameter once and caches it.
	 * 
	 * @return true, if the parameter is enabled
	 */
	private boolean _15_3 () {
		if (this._3_2 == -1) {
			Configuration config = StoreDB.getInstance().getConfig();
			if (config == null) {
				this._3_2 = 0;
			} else {
				this._3_2 = (Boolean.valueOf(config.getParameter(ProductionProcessor.z[49], ProductionProcessor.z[192], ProductionProcessor.z[4])).booleanValue() ? 1 : 0);
			}
		}
		return this._3_2 == 1;
	}

	/**
	 * Update business day.
	 * 
	 * @param cmd
	 *            the cmd
	 * @param force
	 *            the force
	 */
	private void _0_17 (ProductionCmd cmd, boolean force) {
		if ((cmd.getHeader().getOriginator().startsWith(ProductionProcessor.z[161])) || ((cmd.getOrder() != null) && (cmd.getOrder().getOrderKey().startsWith(ProductionProcessor.z[161]))))
			return;

		Date businessDay = cmd.getHeader().getBusinessDay();

		if ((businessDay != null) && ((force) || (this._2_2 == null) || (this._2_2.compareTo(businessDay) < 0))) try {
			IPersistenceNode persistenceNode = this._9_2();
			Date lowerLimit = this._2_2;
			Calendar cal = GregorianCalendar.getInstance();
			if (lowerLimit == null) {
				// Subtract one day from the business day
				cal.setTime(businessDay);
				cal.add(5, -1);
				lowerLimit = cal.getTime();
			} else cal.setTime(lowerLimit);

			persistenceNode.bussinesDayChanged(lowerLimit, businessDay);
			persistenceNode.saveConfig(null, ProductionProcessor.BUSINESS_DAY, DateWrapper.formatDate(ProductionProcessor.z[210], businessDay));
			LOG.debug(ProductionProcessor.z[209] + DateWrapper.formatDate(ProductionProcessor.z[212], lowerLimit) + ProductionProcessor.z[41]
			        + DateWrapper.formatDate(ProductionProcessor.z[212], businessDay));

			this._2_2 = businessDay;
			SosProcessor.getInstance().setBusinessDay(businessDay);

			// Delete invoices older than two days
			persistenceNode.removeInvoicesOlderThan(new Date(System.currentTimeMillis() - 172800000L));
		} catch (RecoverableException e) {
			// Don't set the current business day again, so that we can try
			// again.
			LOG.error(ProductionProcessor.z[211], e);
		}
	}

	/**
	 * Dispatch cmd.
	 * 
	 * @param area
	 *            the area
	 * @param cmd
	 *            the cmd
	 * @throws RecoverableException
	 *             the recoverable exception
	 */
	private void _0_18 (IProductionArea area, ProductionCmd cmd) throws RecoverableException {

		if (cmd.getHeader().isRouted() && NpSharpRouting.getInstance().executeBeforeRouteHook(cmd))
			if (cmd.getHeader().getSuborderId() == 0) {
				// Skip top-level routes.
				return;
			}

		area.processCmd(cmd);

		List areaListeners = (List) this.productionListeners.get(area.getServiceId());
		if (areaListeners != null) synchronized (areaListeners) {
			Iterator listenerIt = areaListeners.iterator();
			while (listenerIt.hasNext()) {
				IProductionArea listener = (IProductionArea) listenerIt.next();

				listener.processCmd(cmd);
			}
		}
	}

	/**
	 * Dispatch cmd with requester.
	 * 
	 * @param area
	 *            the area
	 * @param cmd
	 *            the cmd
	 * @param requester
	 *            the requester
	 * @throws RecoverableException
	 *             the recoverable exception
	 */
	private void _0_19 (IProductionArea area, ProductionCmd cmd, String requester) throws RecoverableException {
		cmd.getHeader().setRequester(requester);
		this._0_18(area, cmd);
	}

	/**
	 * Gets the single instance of ProductionProcessor.
	 * 
	 * @return single instance of ProductionProcessor
	 */
	public static ProductionProcessor getInstance () {
		return ProductionProcessor.instance;
	}

	/**
	 * Destroy singleton.
	 */
	public void destroySingleton () {
		this.stop();
		ProductionProcessor.instance = new ProductionProcessor();
	}

	/**
	 * Checks for unprocessed foe orders.
	 * 
	 * @return true, if successful
	 */
	private boolean _16_3 () {
		IPersistenceNode node = this._9_2();
		boolean hasFoe;
		try {
			hasFoe = node.hasNotProcessedFOEOrders();
		} catch (RecoverableException e) {
			LOG.error(ProductionProcessor.z[52]);
			hasFoe = false;
		}
		return hasFoe;

	}

	/**
	 * Clean up old data.
	 */
	private void _17_3 () {
		long startTime = System.currentTimeMillis();
		long cleanUpInt = ProductionProcessor.getInstance().getCleanUpInterval();

		boolean someGarbahge = false;
		Date timeTest = new Date(System.currentTimeMillis() - cleanUpInt);
		IPersistenceNode node = this._9_2();

		try {
			if (node.isWorkingAsPrimary()) {
				node.removePicturesOlderThan(timeTest);
				node.removeGrillErrorsOlderThan(timeTest);
				QueueInfo[] queues = node.retrieveOldCmdsInfo();
				if (queues.length > 0) {
					someGarbahge = true;
					StringBuffer deletionBuffer = new StringBuffer(queues.length * 15);
					StringBuffer seqBuffer = new StringBuffer(queues.length * 6);
					for(int i=0; i<queues.length; i++){
						if (i>0) {
							deletionBuffer.append('|');
							seqBuffer.append('|');
						}
						deletionBuffer.append(queues[i].getOrderKey());
						seqBuffer.append(queues[i].getSeqNo());
						if(NpSharpRouting.getInstance().isNpSharpRoutingEnabled()){
							ProductionCmd storedCmd = node.retrieveStoredCmd(queues[i].getSeqNo());
							List subOrders = storedCmd.getSubOrders();
							for(final Iterator iterator = subOrders.iterator(); iterator.hasNext();){
								final Snapshot top = (Snapshot) iterator.next();
								deletionBuffer.append('|').append(top.getKey());
							}
							final ProductionCmd[] cmds = node.retrieveRoutedCmds(queues[i].getSeqNo());
							for (int k=0; k<cmds.length; k++) {
								subOrders = cmds[k].getSubOrders();
								for(final Iterator iterator = subOrders.iterator(); iterator.hasNext();){
									final Snapshot route = (Snapshot) iterator.next();
									deletionBuffer.append('|').append(route.getKey());
								}
							}
						}
					}
					this.cleanUpCmd.setParameter(ProductionProcessor.z[18], deletionBuffer.toString());
					this.cleanUpCmd.setParameter(ProductionProcessor.z[240], seqBuffer.toString());
				}
				this._1_6(someGarbahge);
				this.cleanUpCmd.setParameter(ProductionProcessor.z[18], null);
				this.cleanUpCmd.setParameter(ProductionProcessor.z[240], null);
				node.removeOldCommands();
				node.removeOldMobileDTCommands();
			}
		} catch (RecoverableException e) {
			LOG.warn(ProductionProcessor.z[241], e);
		}

		long timeUsed = System.currentTimeMillis() - startTime;
		if (timeUsed > 500) LOG.debug(ProductionProcessor.z[239] + timeUsed + ProductionProcessor.z[238]);
	}

	/**
	 * Tick areas.
	 * 
	 * @param needsCleanUp
	 *            whether the clean up cmd is dispatched first
	 */
	private void _1_6 (boolean needsCleanUp) {
		long startTime = System.currentTimeMillis();
		Iterator areasIt;
		IProductionArea area;

		IPersistenceNode node = this._9_2();

		for (areasIt = this.productionAreas.values().iterator(); areasIt.hasNext();) {
			area = (IProductionArea) areasIt.next();
			try {
				if (needsCleanUp) {
					try {
						// clean up old data first
						this.cleanUpCmd.getHeader().setOriginator(area.getServiceId());
						this.cleanUpCmd.getHeader().setDestination(area.getServiceId());
						this._0_18(area, cleanUpCmd);
						this._0_20(node, area, cleanUpCmd);
						List affectedCmds = cleanUpCmd.getAffectedCmds();
						if (affectedCmds != null && affectedCmds.size() > 0) {
							for(final Iterator iterator = affectedCmds.iterator(); iterator.hasNext();)
								node.save((ProductionCmd) iterator.next());
						}
						cleanUpCmd.setAffectedCmds(null);
					} catch (Throwable e) {
						LOG.warn(ProductionProcessor.z[256] + area.getServiceId(), e);
					}
				}

				// then send the tick
				this.tickCmd.getHeader().setOriginator(area.getServiceId());
				this.tickCmd.getHeader().setDestination(area.getServiceId());
				this._0_18(area, tickCmd);
				this._0_20(node, area, tickCmd);

			} catch (Throwable e) {
				LOG.warn(ProductionProcessor.z[254] + area.getServiceId(), e);
			}
		}

		long timeUsed = System.currentTimeMillis() - startTime;
		if (timeUsed > 500) LOG.info(ProductionProcessor.z[255] + timeUsed);
	}

	/**
	 * Save area repositories.
	 * 
	 * @param node
	 *            the node
	 * @param area
	 *            the area
	 * @param cmd
	 *            the cmd
	 * @throws RecoverableException
	 *             the recoverable exception
	 */
	private void _0_20 (IPersistenceNode node, IProductionArea area, ProductionCmd cmd) throws RecoverableException {
		if (cmd.getGlobalRepository() != null) {
			node.save(area.getServiceId(), ProductionProcessor.z[179], cmd.getGlobalRepository());
			cmd.setGlobalRepository(null);
		}

		if (cmd.getAutoGrillRepository() != null) {
			node.save(area.getServiceId(), ProductionProcessor.z[178], cmd.getAutoGrillRepository());
			cmd.setAutoGrillRepository(null);
		}
	}

	/**
	 * Areas iterator.
	 * 
	 * @return the iterator
	 */
	Iterator areasIterator () {
		return this.productionAreas.values().iterator();
	}

	/**
	 * Creates the b day open cmd.
	 * 
	 * @param newBDay
	 *            the new b day
	 * @return the production cmd
	 */
	public ProductionCmd createBDayOpenCmd (Date newBDay) {
		return new ProductionCmd(new ProductionCmd.Header(-1, 44, "", "", newBDay, -1, new Date()), (Order) null, null);
	}

	/**
	 * Creates the b day close cmd.
	 * 
	 * @param endBDay
	 *            the end b day
	 * @return the production cmd
	 */
	public ProductionCmd createBDayCloseCmd (Date endBDay) {
		return new ProductionCmd(new ProductionCmd.Header(-1, 45, "", "", endBDay, -1, new Date()), (Order) null, null);
	}

	/**
	 * Save grill slip error.
	 * 
	 * @param text
	 *            the text
	 * @param pictureBytes
	 *            the picture bytes
	 * @param screenNumber
	 *            the screen number
	 */
	synchronized public void saveGrillSlipError (String text, String pictureBytes, int screenNumber) {
		this._9_2().saveGrillError(text, pictureBytes, screenNumber);
	}

	/**
	 * Retrieve config value.
	 * 
	 * @param param
	 *            the param
	 * @param paramName
	 *            the param name
	 * @return the string
	 */
	private String _1_7 (String param, String paramName) {
		try {
			return this._9_2().retrieveConfig(param, paramName);
		} catch (ConfigRepositoryException e) {
			LOG.error(ProductionProcessor.z[29], e);
		} catch (RecoverableException e) {
			LOG.error(ProductionProcessor.z[257], e);
		}
		return null;
	}

	/** Loop waiting for NpSharp to be ready */
	private void _18_2 () {
		if (NpSharpRouting.getInstance().isNpSharpRoutingEnabled() == false) return;

		int retryDelay = 1000;
		final int NP_SHARP_READY_RETRY_COUNT = 20;
		NpSharpRouting npSharpRouter = NpSharpRouting.getInstance();
		int i = 0;
		do {
			LOG.info(ProductionProcessor.z[128]);

			if (npSharpRouter.sendProductionReady()) {
				LOG.info(ProductionProcessor.z[126]);
				return;
			}
			ThreadHandler.doWait(this, retryDelay);
			i++;
		} while (i < NP_SHARP_READY_RETRY_COUNT);

		LOG.error(ProductionProcessor.z[127]);
	}

	/**
	 * Gets the destination for short name.
	 * 
	 * @param prodAreaName
	 *            the prod area name
	 * @return the destination for short name
	 */
	public String getDestinationForShortName (String prodAreaName) {
		String prodAreaType = prodAreaName.split("")[0];
		String queueShortName = prodAreaName.split("").length > 1 ? prodAreaName.split("")[1] : "";
		Iterator areasIt = this.areasIterator();
		while (areasIt.hasNext()) {
			IProductionArea area = (IProductionArea) areasIt.next();
			if (queueShortName != null && !queueShortName.equals("")) {
				if (area.getType() != null && area.getType().equals(prodAreaType) && area.getQueueShortName().equals(queueShortName))
					return area.getServiceId();
			} else if (area.getType() != null && area.getType().equals(prodAreaType)) return area.getServiceId();
		}
		return null;
	}

	boolean isMarkedforShutdown () {
		return this._7_2;
	}

	/**
	 * Creates a bump / serve command for an order. When seqNo is 0 it is looked up by the order key.
	 * 
	 * @param orderKey
	 *            the order key
	 */
	public final static ProductionCmd createBumpServeCommand (final String originator, String destination, final String tableNumber, 
										final String orderKey, String name, int suborderId, final boolean bonus, int menuItem, int seqNo) throws RecoverableException {
		if (seqNo == 0) {
			seqNo = ProductionProcessor.getInstance()._1_2.retrieveSeqNoForOrderKey(orderKey);
			ProductionProcessor.LOG.debug(ProductionProcessor.z[165]);
		}
		if (-1 == seqNo ) {
			// No sequence number known for this order key.
			final ProductionCmd.Header cmdHeader = new ProductionCmd.Header(-1, 23, originator, destination, null, -1, null);
			final ProductionCmd cmd = new ProductionCmd(cmdHeader, (Order) null, null);
			cmd.setParameter(ProductionProcessor.z[18], orderKey);
			return cmd;
		}

		final Order order = new Order(-1, -1, -1, -1, seqNo, -1, -1, -1,false, null, null, -1);

		final ProductionCmd.Header cmdHeader = new ProductionCmd.Header(-1, 12, originator, destination, null, -1, null);
		cmdHeader.setSuborderId(suborderId);

		ProductionCmd cmd = new ProductionCmd(cmdHeader, order, null);
		cmd.setParameter(ProductionProcessor.z[25], tableNumber);
		cmd.setParameter(ProductionProcessor.z[22], name);
		cmd.setParameter(ProductionProcessor.z[23], Boolean.toString(bonus));
		cmd.setParameter(ProductionProcessor.z[9], Integer.toString(menuItem));
		cmd.setParameter(ProductionProcessor.z[18], orderKey);

		return cmd;
	}

	/**
	 * Gets the clean up interval.
	 * 
	 * @return the clean up interval
	 */
	public long getCleanUpInterval () {
		return this._8_2;
	}

	/**
	 * Sets the clean up interval.
	 * 
	 * @param cleanUpInterval
	 *            the new clean up interval
	 */
	public void setCleanUpInterval (long cleanUpInterval) {
		this._8_2 = cleanUpInterval;
	}

	/**
	 * @param seqName
	 *            the sequence name
	 * @return the next value of the sequence
	 * @throws RecoverableException
	 *             the recoverable exception
	 */
	public static long retrieveNextTandemSeq (final String seqName) throws RecoverableException {
		return ProductionProcessor.getInstance().getPersistenceReader().retrieveNextTandemSeq(seqName);
	}

	/**
	 * Gets the interim check-in clean-up timeout.
	 * 
	 * @return the interim check-in clean-up timeout
	 */
	public long getInterimCheckinCleanUpTimeout () {
		return this._9_2;
	}

	/**
	 * Re issue stored cmd.
	 * 
	 * @param cmd
	 *            the cmd
	 * @param prodArea
	 *            the prod area
	 */
	private void _22 (ProductionCmd cmd, IProductionArea prodArea) {
		try {
			ProductionCmd command = this._9_2().retrieveStoredCmd(cmd.getOrder().getSeqNo());
			command.getHeader().setCommand(101);
			Boolean prevDisp = (Boolean) cmd.getParameter(ProductionProcessor.z[259]);
			if (prevDisp == null) ;
			else
				command.getOrder().setDisplayOnOrb(prevDisp);
			this._15_2(command, prodArea);
		} catch (RecoverableException e) {
			ProductionProcessor.LOG.error(ProductionProcessor.z[258], e);
		}
	}

	// decodes the obfuscated string constants
	private static char[] z (String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1)
			chars[0] = (char) (chars[0] ^ 0x38);
		return chars;
	}

	private static String z (char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++)
			chars[i] = (char) (chars[i] ^ ("$N\u007fw8".charAt(i % 5)));
		return new String(chars).intern();
	}

	/**
	 * The Class ProductionProcessorException.
	 */
	public static final class ProductionProcessorException extends RecoverableException {

		private static final long serialVersionUID = 5918893325053710914L;

		/**
		 * Instantiates a new production processor exception.
		 * 
		 * @param message
		 *            the message
		 * @param cause
		 *            the cause
		 */
		public ProductionProcessorException (String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * Thread that consumes the queued production commands and periodically ticks and cleans up the areas.
	 */
	private static final class ProdCmdConsumer extends AbstractPosThread {

		/** The running. */
		private boolean running = true;

		/** The processor. */
		private final ProductionProcessor processor;

		/** The last tick time. */
		private long lastTickTime;

		/** The last clean up time. */
		private long lastCleanUpTime;

		/** The last rps check time. */
		private long lastRpsCheckTime;

		// tick once every second
		/** The Constant TICK_INTERVAL. */
		private static final long TICK_INTERVAL = 1000;

		/** The Constant CLEANUP_INTERVAL. */
		private static final long CLEANUP_INTERVAL = 15000;

		/** The Constant RPS_CHECKUP_TIME. */
		private static final long RPS_CHECKUP_TIME = 1800000; // ms (30 min)

		private static String[] strings;

		static {
			strings = new String[]{ProductionProcessor.ProdCmdConsumer.decodeText(ProductionProcessor.ProdCmdConsumer.decodeChars("")), ProductionProcessor.ProdCmdConsumer.decodeText(ProductionProcessor.ProdCmdConsumer.decodeChars("")), ProductionProcessor.ProdCmdConsumer.decodeText(ProductionProcessor.ProdCmdConsumer.decodeChars("")),
					ProductionProcessor.ProdCmdConsumer.decodeText(ProductionProcessor.ProdCmdConsumer.decodeChars("")), ProductionProcessor.ProdCmdConsumer.decodeText(ProductionProcessor.ProdCmdConsumer.decodeChars("")), ProductionProcessor.ProdCmdConsumer.decodeText(ProductionProcessor.ProdCmdConsumer.decodeChars(""))};
		}

		/**
		 * Instantiates a new prod cmd consumer.
		 * 
		 * @param processor
		 *            the processor
		 */
		public ProdCmdConsumer (ProductionProcessor processor) {
			super(ProductionProcessor.ProdCmdConsumer.strings[0], true);
			this.processor = processor;
			this.lastTickTime = System.currentTimeMillis();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		public void run () {
			ProductionCmd cmd;
			while (this.running)
				try {
					cmd = (ProductionCmd) this.processor.queue.getNext(1000);
					if (cmd != null) {
						try {
							// process command
							this.processor._0_9(cmd);
						}
						// prevent death
						catch (Throwable t) {
							cmd.setParameter(ProductionProcessor.ProdCmdConsumer.strings[3], ProductionProcessor.ProdCmdConsumer.strings[4]);
							StringWriter stringWriter = new StringWriter();
							t.printStackTrace(new PrintWriter(stringWriter));
							cmd.setParameter(ProductionProcessor.ProdCmdConsumer.strings[5], stringWriter.toString());
							ProductionProcessor.LOG.fatal(ProductionProcessor.ProdCmdConsumer.strings[1] + cmd.getHeader().getCommand(), t);
						}

						synchronized (cmd) {
							cmd.notifyAll();
						}
						// stop consuming once the processor is marked for shutdown
						if (ProductionProcessor.getInstance().isMarkedforShutdown()) {
							this.running = false;
							break;
						}
					}
					long now = System.currentTimeMillis();

					// only do clean up if we have an initialized persistence node
					if (!this.running || this.processor._1_2 == null) continue;
					do {
						if ((Math.abs(now - this.lastCleanUpTime)) >= ProductionProcessor.ProdCmdConsumer.CLEANUP_INTERVAL) {
							try {
								this.processor._17_3();
							} catch (Throwable e) {
								ProductionProcessor.LOG.fatal(ProductionProcessor.ProdCmdConsumer.strings[2] + Math.abs(now - this.lastCleanUpTime), e);
							}
							this.lastTickTime = System.currentTimeMillis();
							this.lastCleanUpTime = this.lastTickTime;
							break;
						}
						// non-clean up pass
						if ((Math.abs(now - this.lastTickTime)) >= ProductionProcessor.ProdCmdConsumer.TICK_INTERVAL) {
							try {
								this.processor._1_6(false);
							} catch (Throwable e) {
								ProductionProcessor.LOG.fatal(ProductionProcessor.ProdCmdConsumer.strings[2] + Math.abs(now - this.lastTickTime), e);
							}
							this.lastTickTime = System.currentTimeMillis();
						}
					} while (false);

					// now check rps status
					if (now - this.lastRpsCheckTime < ProductionProcessor.ProdCmdConsumer.RPS_CHECKUP_TIME) continue;
					// too long has passed
					this.lastRpsCheckTime = now;
					if (this.processor._16_3()) // there is a potential problem
						this.processor._5_2();
				} catch (InterruptedException e) {
					// interrupted: check the running flag again
				}

			if (ProductionProcessor.getInstance().isMarkedforShutdown()) Loader.getInstance().stopAll();
		}

		public void stopThread () {
			this.running = false;
		}

		// decodes the obfuscated string constants
		private static char[] decodeChars (String text) {
			char[] chars = text.toCharArray();
			if (chars.length == 1)
				chars[0] = (char) (chars[0] ^ 0x7e);
			return chars;
		}

		private static String decodeText (char[] chars) {
			for (int i = 0, len = chars.length; i < len; i++)
				chars[i] = (char) (chars[i] ^ ("\u0014,Zv~".charAt(i % 5)));
			return new String(chars).intern();
		}

	} // end ProdCmdConsumer

}
