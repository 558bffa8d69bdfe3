package com.selsavia.newprod.core;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.Route;
import com.selsavia.arch.config.wrappers.services.Configuration;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.product.Product;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.product.RapidTurnoverMonitor;
import com.selsavia.newprod.rtm.RtmGrillIngredient;
import com.selsavia.newprod.rtm.RtmMainComponent;
import com.selsavia.newprod.rtm.RtmRoutedOrder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title: RapidTurnoverArea</p>
 * 
 * <p>Description: Rapid Turnover production area. Keeps fixed and routed RTM orders for each
 * destination and sends them as orders to the KVS displays of this area.</p>
 */
public class RapidTurnoverArea extends ProductionArea {
	// configuration parameter values
	private int cookToOrderPos = 0;
	private int cookToOrderKiosk = 0;
	private int cookToReplacePos = 0;
	private int cookToReplaceKiosk = 0;
	
	private static final Log LOG = LogFactory.getLog(RapidTurnoverArea.class);
	
	/*** begin generated properties ***/
	private static final java.lang.String RAPID_TURNOVER_SECTION = RapidTurnoverArea.getString(RapidTurnoverArea.toChars(""));
	private static final java.lang.String PROCESS_ORDERS_COOKTOORDER_POS = RapidTurnoverArea.getString(RapidTurnoverArea.toChars(""));
	private static final java.lang.String PROCESS_ORDERS_COOKTOORDER_KIOSK = RapidTurnoverArea.getString(RapidTurnoverArea.toChars(""));
	private static final java.lang.String PROCESS_ORDERS_COOKTOREPLACE_KIOSK = RapidTurnoverArea.getString(RapidTurnoverArea.toChars(""));
	private static final java.lang.String PROCESS_ORDERS_COOKTOREPLACE_POS = RapidTurnoverArea.getString(RapidTurnoverArea.toChars(""));
		private static java.lang.String[] strings = { 
			/* [0] */RapidTurnoverArea.getString(RapidTurnoverArea.toChars("")), 
			/* [1] */RapidTurnoverArea.getString(RapidTurnoverArea.toChars("")), 
			/* [2] */RapidTurnoverArea.getString(RapidTurnoverArea.toChars("")), 
			/* [3] */RapidTurnoverArea.getString(RapidTurnoverArea.toChars("")), 
			/* [4] */RapidTurnoverArea.getString(RapidTurnoverArea.toChars("")),  
			/* [5] */RapidTurnoverArea.getString(RapidTurnoverArea.toChars("")),  
			/* [6] */RapidTurnoverArea.getString(RapidTurnoverArea.toChars("")), 
			/* [7] */RapidTurnoverArea.getString(RapidTurnoverArea.toChars("")), 
			/* [8] */RapidTurnoverArea.getString(RapidTurnoverArea.toChars("")), 
			/* [9] */RapidTurnoverArea.getString(RapidTurnoverArea.toChars("")), 
			/* [10] */RapidTurnoverArea.getString(RapidTurnoverArea.toChars("")), 
			/* [11] */RapidTurnoverArea.getString(RapidTurnoverArea.toChars("")), 
			/* [12] */RapidTurnoverArea.getString(RapidTurnoverArea.toChars("")), 
			/* [13] */RapidTurnoverArea.getString(RapidTurnoverArea.toChars(""))
	};
	/*** end generated properties ***/
	
	public RapidTurnoverArea() {
		super();
		setPriority(-1);
	}
	
	/**
	 * Initialize the production area object instance.
	 * 
	 * @param service	The service associated with this production area.
	 */
	@Override
    public boolean onInitialize(Service service) {
		this.service = service;
		Configuration configuration = this.service.getConfiguration();
		super.onInitialize(service);
		
		if (kvs != null) {
			for (int i = 0; i < kvs.length; i++) {
				kvs[i].setAreaType(6);
			}
		}
		
		// Set production area load balance and turn taking strategies.
		loadBalance = strings[12];
		turnTaking = strings[13];
		defineStrategy(loadBalance, turnTaking);
		
		// set our production type
		productionType = strings[11];
		
		loadOptions(configuration);
		
		return true;
	}
	
	/**
	 * Handle a command received by a given production area object instance. Overrides
	 * the base class behavior to ignore many of the commands deriving from the standard production
	 * type (see ProductionArea for base class handling).
	 * 
	 * @param cmd	The command to process.
	 */
	@Override
    public void processCmd(ProductionCmd cmd) throws RecoverableException {
		switch(cmd.getHeader().getCommand()) {
		case 3:
		case 4:
		case 5:
		case 41:
		case 43:
		case 51:
		case 52:
		case 57:
		case 66:
		case 67:
		case 71:
		case 92:
		case 93:
		case 94:
		case 95:
		case 96:
			// Ignored by this area.
			break;
		case 14:
		case 16:
		case 18:
		case 22:
		case 25:
		case 26:
		case 27:
		case 29:
		case 30:
		case 44:
		case 45:
		case 48:
		case 74:
		case 88:
		case 89:
		case 90:
			super.processCmd(cmd);
			break;
		case 17:
			processDestinationOrders(cmd);
			break;
		case 20:
			// Let business logic handle this
			super.processCmd(cmd);
			
			// Now, create fixed rtm orders for this destination...
			createFixedOrders(cmd);
			break;
		case 102:
			serveOrder(cmd);
			break;
		default:
			cmd.getHeader().setRouted(true);
			RtmRoutedOrder tandemRtm = null;
			if (cmd.getHeader().getCommand() == 12 && ProductionProcessor.getInstance().isRTMEnabled() == 1) {
				// Look up the rtm order this command refers to and consume from it.
				LOG.debug(strings[9] + cmd.getOrder().getSeqNo());
				tandemRtm = (RtmRoutedOrder)ProductionProcessor.getInstance().getPersistenceWriter().getRtmOrderById(cmd.getOrder().getSeqNo());
				if (tandemRtm != null) {
					// Decrement the on hand value for the existing order.
					consumeQuantity(tandemRtm, cmd);
				}
			} else {
				// Otherwise use the rtm order carried by the command.
				tandemRtm = (RtmRoutedOrder)cmd.getParameter(strings[10]);
				LOG.debug(strings[8] + tandemRtm);
				if (tandemRtm != null) {
					sendToDisplays(tandemRtm, cmd);
				}
			}

			if (tandemRtm != null &&
				tandemRtm.getStatus() == RtmRoutedOrder.STATUS_SERVED &&
				ProductionProcessor.getInstance().isRTMEnabled() == 1) {
				// If the tandem rtm is "served" and we have RTM enabled, clean it up.
				ProductionProcessor.getInstance().getPersistenceWriter().removeRtmRoutedOrder(tandemRtm.getId());
			}
			break;
		}
	}

	private void serveOrder(
		ProductionCmd cmd
		) {
		// See if this is for a rtm order...
		RtmRoutedOrder rtmOrder = (RtmRoutedOrder)ProductionProcessor.getInstance().getPersistenceWriter().getRtmOrderById(cmd.getOrder().getSeqNo());
		if (rtmOrder != null) {
			rtmOrder.setStatus(RtmRoutedOrder.STATUS_SERVED);
			sendToDisplays(rtmOrder, cmd);
			ProductionProcessor.getInstance().getPersistenceWriter().removeRtmRoutedOrder(rtmOrder.getId());
		}
	}

	private void processDestinationOrders(
		ProductionCmd cmd
		) {
		LOG.debug(strings[7] + cmd.getHeader().getDestination());
		List<RtmRoutedOrder> rtmOrderList = ProductionProcessor.getInstance().getPersistenceWriter().getRtmOrdersByDestination(cmd.getHeader().getDestination());
		Iterator<RtmRoutedOrder> iter = rtmOrderList.iterator();
		while (iter.hasNext()) {
			boolean removeRtm = false;
			RtmRoutedOrder rtmOrder = (RtmRoutedOrder)iter.next();
			if (rtmOrder.isFixed() == false) {
				// go through grill ingredients in main component of this order and make sure each
				// ingredient is in product db with a non-zero status code
				RtmMainComponent main = (RtmMainComponent)rtmOrder.getRtmMainComponents().get(0);
				Iterator<RtmGrillIngredient> iterGrill = main.getGrillIngredients().iterator();
				while (iterGrill.hasNext()) {
					RtmGrillIngredient grillCmpnt = (RtmGrillIngredient)iterGrill.next();
					IProduct product = ProductDb.getInstance().getProduct(String.valueOf(grillCmpnt.getProductCode()));
					if (product == null || product.getStatusCode() == 0) {
						removeRtm = true;
						break;
					}
				}
				
				if (removeRtm == true) {
					// remove rtm since a grill item is missing from product db or has status code 0
					rtmOrder.getRtmMainComponents().clear();
					rtmOrder.setStatus(RtmRoutedOrder.STATUS_SERVED);
					sendToDisplays(rtmOrder, cmd);
					ProductionProcessor.getInstance().getPersistenceWriter().removeRtmRoutedOrder(rtmOrder.getId());
					continue;
				}
				
				// Refresh threshold and image from the product's rapid turnover settings.
				IProduct product = ProductDb.getInstance().getProduct(String.valueOf(rtmOrder.getProductCode()));
				if (product != null && product.getProduction().getRapidTurnoverMonitor() != null) {
					rtmOrder.setThreshold(product.getProduction().getRapidTurnoverMonitor().getThreshold());
					rtmOrder.setImage(product.getProduction().getRapidTurnoverMonitor().getImage());
					ProductionProcessor.getInstance().getPersistenceWriter().updateRtmRoutedOrder(rtmOrder);
				}		
			}
			sendToDisplays(rtmOrder, cmd);
		}
	}

	private boolean removeStaleOrders(
		ProductionCmd cmd,
		List remainingProducts
		) {
		boolean ordersRemoved = false;
		List<RtmRoutedOrder> allRtmOrders = ProductionProcessor.getInstance().getPersistenceWriter().getRtmOrdersToRemove(remainingProducts, cmd.getHeader().getDestination());
		Iterator<RtmRoutedOrder> iter = allRtmOrders.iterator();
		while (iter.hasNext()) {
			ordersRemoved = true;
			
			RtmRoutedOrder rtmOrder = (RtmRoutedOrder)iter.next();
			rtmOrder.setStatus(RtmRoutedOrder.STATUS_SERVED);
			sendToDisplays(rtmOrder, cmd);
			ProductionProcessor.getInstance().getPersistenceWriter().removeRtmRoutedOrder(rtmOrder.getId());
		}
		
		return (ordersRemoved);
	}
	
	private void createFixedOrders(
		ProductionCmd cmd
		) {
		// Bail if not using RTM.
		if (ProductionProcessor.getInstance().isRTMEnabled() != 1) {
			return;
		}
		
		// Queue up a fixed RTM order for every rapid turnover product routed to the
		// destination of this command.
		LOG.debug(strings[4] + cmd.getHeader().getDestination());
		ProductionCmd.Header hdr = new ProductionCmd.Header(cmd.getHeader().getXmlVersion(), 
															1, 
															cmd.getHeader().getOriginator(), 
															cmd.getHeader().getDestination(), 
															new Date(), 
															cmd.getHeader().getStatusReturn(), 
															new Date(),
															false);

		// see which of the fixed rtm order products are routed to this destination. For those
		// that are, add it if not already queued or update it if already queued.
		boolean fixedOrderAdded = false;
		boolean fixedOrderChanged = false;
		List fixedRtmProductList = new ArrayList();
		Map fixedProductRouteMap = ProductDb.getInstance().getRtmMainComponentRoutes();
		List fixedProductList = new ArrayList(fixedProductRouteMap.keySet());
		ArrayList kvsRouteList = StoreDB.getInstance().getProduction().getKVSRoutes().getRoute();
		Map routeMap = new HashMap();

		Iterator<Route> iter = kvsRouteList.iterator();
		while (iter.hasNext()) {
			Route route = (Route)iter.next();
			routeMap.put(route.getId(), route);
		}

		Iterator iProd = fixedProductList.iterator();
		while (iProd.hasNext() == true) {
			Product product = (Product)iProd.next();
			
			Set routeIdSet =(Set)fixedProductRouteMap.get(product);
			Iterator iRouteId = routeIdSet.iterator();
			while (iRouteId.hasNext() == true) {
				Route route = (Route)routeMap.get(iRouteId.next());
				if (route != null) {
					String[] destinations = route.getPath().split("")[0].split(strings[3]);
					for (int i = 0; i < destinations.length; i++){
						if (cmd.getHeader().getDestination().equals(destinations[i]) == true) {
							fixedRtmProductList.add(product);
							
							// Found a fixed product routed to this destination. See if already 
							// queued for the destination...
							RtmRoutedOrder rtmOrder = 
								(RtmRoutedOrder)ProductionProcessor.getInstance().getPersistenceWriter().isFixedRtmOrderAvailable(Integer.parseInt(product.getProductCode()), cmd.getHeader().getDestination());
							if (rtmOrder != null) {
								// order found...see if it needs updated...
								RapidTurnoverMonitor rtmCfg = product.getProduction().getRapidTurnoverMonitor();
								if (rtmOrder.getPriority() == rtmCfg.getPriority() &&
									rtmOrder.getThreshold() == rtmCfg.getThreshold() &&
									(rtmOrder.getImage() != null || (rtmOrder.getImage() == null && rtmCfg.getImage() == null)) &&
									(rtmOrder.getImage() == null || rtmOrder.getImage().equals(rtmCfg.getImage()) == true)) {
									// no changes required...
									continue;
								} else {
									// must be updated but don't change the existing id...
									if (rtmOrder.getPriority() != rtmCfg.getPriority()) {
										fixedOrderChanged = true;
									}
									rtmOrder.setPriority(rtmCfg.getPriority());
									rtmOrder.setImage(rtmCfg.getImage());
									rtmOrder.setThreshold(rtmCfg.getThreshold());
									ProductionProcessor.getInstance().getPersistenceWriter().updateRtmRoutedOrder(rtmOrder);
								}
							} else {
								// order not found, so add it...
								fixedOrderChanged = true;
								rtmOrder = 
									RtmRoutedOrder.createFixedRtmRoutedOrder(Integer.parseInt(product.getProductCode()), 
																			 product.getProduction().getRapidTurnoverMonitor().getThreshold(),
																			 product.getProduction().getRapidTurnoverMonitor().getImage(),
																			 product.getProduction().getRapidTurnoverMonitor().getAutoBumpTimeout(),
																			 cmd.getHeader().getDestination());
								rtmOrder.setPriority(product.getProduction().getRapidTurnoverMonitor().getPriority());
								rtmOrder.setHeader(hdr);
								ProductionProcessor.getInstance().getPersistenceWriter().saveRtmRoutedOrder(rtmOrder);
							}
						}
					}
				}
			}
		}
		
		// remove existing rtm orders for this destination whose products are 
		// NOT in the fixed product list...
		boolean ordersRemoved = removeStaleOrders(cmd, fixedRtmProductList);

		// if either updates or deletes made, need to renumber the remaining orders...
		if (ordersRemoved == true || fixedOrderChanged == true) {
			renumberOrders(cmd); 
		}
		
		LOG.debug(strings[2]);
	}

	private void renumberOrders(
		ProductionCmd cmd
		) {
		List fixedRemainingOrders = new ArrayList();
		List dynamicRemainingOrders = new ArrayList();
		List oldIds = new ArrayList();

		// Collect all the orders remaining for this destination after any deletes.
		List<RtmRoutedOrder> rtmOrderList = ProductionProcessor.getInstance().getPersistenceWriter().getRtmOrdersByDestination(cmd.getHeader().getDestination());
		Iterator<RtmRoutedOrder> iter = rtmOrderList.iterator();
		while (iter.hasNext()) {
			RtmRoutedOrder rtmOrder = (RtmRoutedOrder)iter.next();
			oldIds.add(String.valueOf(rtmOrder.getId()));
			if (rtmOrder.isFixed() == true) {
				fixedRemainingOrders.add(rtmOrder);
			} else {
				dynamicRemainingOrders.add(rtmOrder);
			}
		}
		
		// Sort ids into ascending numeric order so they can be reassigned to the sorted
		// remaining orders
		Collections.sort(oldIds,
						 new Comparator() {
							public int compare(Object a, 
											   Object b) {
								int idA = Integer.parseInt((String)a);
								int idB = Integer.parseInt((String)b);
								return(idA - idB);
							}
						 }
						);

		// sort fixed orders based on priority and product names	
		Collections.sort(fixedRemainingOrders,
						 new Comparator() {
							public int compare(Object a, 
											   Object b) {
								RtmRoutedOrder rtmOrderA = (RtmRoutedOrder)a;
								RtmRoutedOrder rtmOrderB = (RtmRoutedOrder)b;
								IProduct productA = ProductDb.getInstance().getProduct(String.valueOf(rtmOrderA.getProductCode()));
								IProduct productB = ProductDb.getInstance().getProduct(String.valueOf(rtmOrderB.getProductCode()));
								int priorityDiff = rtmOrderA.getPriority() - rtmOrderB.getPriority();
								if (priorityDiff == 0) {
									//use product name
									return(productA.getProductName().getDTName().compareTo(productB.getProductName().getDTName()));
								} else {
									return(priorityDiff);
								}
							}
						 }
						);

		// sort dynamic orders based on current ids	
		Collections.sort(dynamicRemainingOrders,
						 new Comparator() {
							public int compare(Object a, 
											   Object b) {
								RtmRoutedOrder rtmOrderA = (RtmRoutedOrder)a;
								RtmRoutedOrder rtmOrderB = (RtmRoutedOrder)b;
								return(rtmOrderA.getId() - rtmOrderB.getId());
							}
						 }
						);

		int offset = 0;
		iter = fixedRemainingOrders.iterator();
		while (iter.hasNext() == true){
			RtmRoutedOrder rtmOrder = (RtmRoutedOrder)iter.next();
			rtmOrder.setId(Integer.parseInt((String)oldIds.get(offset)));
			offset++;
			ProductionProcessor.getInstance().getPersistenceWriter().updateRtmRoutedOrder(rtmOrder);
		}
		
		iter = dynamicRemainingOrders.iterator();
		while (iter.hasNext() == true) {
			RtmRoutedOrder rtmOrder = (RtmRoutedOrder)iter.next();
			rtmOrder.setId(Integer.parseInt((String)oldIds.get(offset)));
			offset++;
			ProductionProcessor.getInstance().getPersistenceWriter().updateRtmRoutedOrder(rtmOrder);
		}
	}
	
	private void consumeQuantity(
		RtmRoutedOrder rtmOrder,
		ProductionCmd cmd
		) {
		int amount = 0;

		// nothing to consume when none are on hand...
		if (rtmOrder.getQuantity() == 0) {
			return;
		}
		
		// consume the threshold quantity, but never more than those on hand
		if (rtmOrder.getQuantity() >= rtmOrder.getThreshold()) {
			amount = rtmOrder.getThreshold();
		} else {
			amount = rtmOrder.getQuantity();
		}
		
		for (int i = 0; i < amount; i++) {
			// assume order already in correct quantity sorted order...
			rtmOrder.getRtmMainComponents().remove(0);
		}

		// mark a non-fixed rtm order as served once
		// none are left on hand...
		if (rtmOrder.getQuantity() == 0 &&
			rtmOrder.isFixed() == false) {
			rtmOrder.setStatus(RtmRoutedOrder.STATUS_SERVED);
		}
		
		ProductionProcessor.getInstance().getPersistenceWriter().updateRtmRoutedOrder(rtmOrder);
		
		// Now let the displays know about the change
		sendToDisplays(rtmOrder, cmd);
	}

	private void sendToDisplays(
		RtmRoutedOrder rtmOrder,
		ProductionCmd cmd
		) {
		for (int i = 0; i < kvs.length; i++) {
			sendToDisplay(kvs[i], rtmOrder, cmd);
		}
	}
	
	private void sendToDisplay(
		KVSDisplay display,
		RtmRoutedOrder rtmOrder,
		ProductionCmd cmd
		) {
		// Build up a transaction to display the order on the KVS...
		Order rtmTrnsctn = null;
		Order cmdOrder = cmd.getOrder();
		if (cmdOrder == null) {
			rtmTrnsctn = new Order(1, 1, 128, 0, rtmOrder.getId(), rtmOrder.getId(), 0, rtmOrder.getId(), false, new BigDecimal(""), new BigDecimal(""), 0);
		} else {
			rtmTrnsctn = new Order(cmdOrder.getStoreId(), cmdOrder.getOperatorId(), 128, cmdOrder.getPODType(), rtmOrder.getId(), rtmOrder.getId(), 0, rtmOrder.getId(), false, new BigDecimal(""), new BigDecimal(""), cmdOrder.getSaleType());
		}
		rtmTrnsctn.setOrderKey(strings[0] + rtmOrder.getId());
		rtmTrnsctn.setTandem(rtmOrder.getId());
		rtmTrnsctn.setOrderId(String.valueOf(rtmOrder.getId()));
		rtmTrnsctn.setRtmCellFrozen((rtmOrder.getStatus() == RtmRoutedOrder.STATUS_FROZEN));
		rtmTrnsctn.setRtmImage(rtmOrder.getImage());
		rtmTrnsctn.setRtmThreshold(rtmOrder.getThreshold());
		rtmTrnsctn.updateProductionState(rtmOrder.getStatus() == RtmRoutedOrder.STATUS_SERVED ? 1024 : 128);
		
		// Now, build up and add this to the order's "items"...the custom rtm main component of the routed order.
		if (rtmOrder.getRtmMainComponents().size() > 0) {
			RtmMainComponent rtmMainCmpnt = (RtmMainComponent)rtmOrder.getRtmMainComponents().get(0);
			Order.Item item = new Order.Item(rtmMainCmpnt.getProductCode(), 
											 rtmOrder.getQuantity(), 
											 new BigDecimal(""), 
											 new BigDecimal(""), 
											 0, 
											 new int[]{}, 
											 0, 
											 false, 
											 0, 
											 false);
			item.setRtmForceCompDisplay(strings[1]);
			item.setProduct(rtmMainCmpnt.getProduct());

			// Now, build up components for the item (main component)...
			int itemSeq = 1;
			Iterator<RtmGrillIngredient> iter = rtmMainCmpnt.getGrillIngredients().iterator();
			while (iter.hasNext()) {
				RtmGrillIngredient grillCmpnt = (RtmGrillIngredient)iter.next();
				Order.Component component = Order.createComponent(grillCmpnt.getProductCode(), //prodcode 
																		grillCmpnt.getQuantity(),
																		0,
																		null,
																		null,
																		1,
																		grillCmpnt.getProductDbComponent(),
																		grillCmpnt.getQuantity(),
																		grillCmpnt.getModifier(),
																		false,
																		true,
																		false,
																		0,
																		null);
				component.setProduct(grillCmpnt.getProduct());
				item.getComponents().add(component);
				item.setSaleOrder(itemSeq++);
			}

			rtmTrnsctn.getItems().add(item);
		}
		
		// ...and display the order.
		ProductionCmd displayCmd = new ProductionCmd(rtmOrder.getHeader(), rtmTrnsctn, null);
		display.send(displayCmd);
	}

	private void loadOptions(
		Configuration config
		) {
		// set defaults first
		cookToOrderPos = 1;
		cookToOrderKiosk = 4;
		cookToReplacePos = 1;
		cookToReplaceKiosk = 4;
		if (config == null) {
			return;
		}
		
		// read values from configuration
		String cookToOrderPosValue = config.getParameter(RAPID_TURNOVER_SECTION, PROCESS_ORDERS_COOKTOORDER_POS, strings[5]);
		String cookToOrderKioskValue = config.getParameter(RAPID_TURNOVER_SECTION, PROCESS_ORDERS_COOKTOORDER_KIOSK, strings[6]);
		String cookToReplacePosValue = config.getParameter(RAPID_TURNOVER_SECTION, PROCESS_ORDERS_COOKTOREPLACE_POS, strings[5]);
		String cookToReplaceKioskValue = config.getParameter(RAPID_TURNOVER_SECTION, PROCESS_ORDERS_COOKTOREPLACE_KIOSK, strings[6]);
		
		// map configuration values to option indexes
		for (int j = 0; j < IProductionArea.OPTIONS.length; j++) {
			if (cookToOrderPosValue.equals(IProductionArea.OPTIONS[j][0])) {
				cookToOrderPos = j;
			}
			if (cookToOrderKioskValue.equals(IProductionArea.OPTIONS[j][0])) {
				cookToOrderKiosk = j;
			}
			if (cookToReplacePosValue.equals(IProductionArea.OPTIONS[j][0])) {
				cookToReplacePos = j;
			}
			if (cookToReplaceKioskValue.equals(IProductionArea.OPTIONS[j][0])) {
				cookToReplaceKiosk = j;
			}
		}		
	}

	/**
	 * Returns the cookToOrderPos.
	 * 
	 * @return	The cookToOrderPos.
	 */
	public int getCookToOrderPos() {
		return cookToOrderPos;
	}

	/**
	 * Sets the cookToOrderPos.
	 * 
	 * @param value	The cookToOrderPos to set.
	 */
	public void setCookToOrderPos(int value) {
		cookToOrderPos = value;
	}

	/**
	 * Returns the cookToOrderKiosk.
	 * 
	 * @return	The cookToOrderKiosk.
	 */
	public int getCookToOrderKiosk() {
		return cookToOrderKiosk;
	}

	/**
	 * Sets the cookToOrderKiosk.
	 * 
	 * @param value	The cookToOrderKiosk to set.
	 */
	public void setCookToOrderKiosk(int value) {
		cookToOrderKiosk = value;
	}

	/**
	 * Returns the cookToReplacePos.
	 * 
	 * @return	The cookToReplacePos.
	 */
	public int getCookToReplacePos() {
		return cookToReplacePos;
	}

	/**
	 * Sets the cookToReplacePos.
	 * 
	 * @param value	The cookToReplacePos to set.
	 */
	public void setCookToReplacePos(int value) {
		cookToReplacePos = value;
	}

	/**
	 * Returns the cookToReplaceKiosk.
	 * 
	 * @return	The cookToReplaceKiosk.
	 */
	public int getCookToReplaceKiosk() {
		return cookToReplaceKiosk;
	}

	/**
	 * Sets the cookToReplaceKiosk.
	 * 
	 * @param value	The value to set.
	 */
	public void setCookToReplaceKiosk(int value) {
		cookToReplaceKiosk = value;
	}

	/** @return the characters of the string, the first one XORed with 26 when shorter than two */
	private static char[] toChars(java.lang.String string) { char[] ac = string.toCharArray(); if (ac.length == 1) ac[0] ^= 26;
			return ac;
	}

	/** @return the string decoded from the array with a repeating five-value XOR key */
	private static java.lang.String getString(char [] key) { char[] ca = key;
		for (int i = 0, n = ca.length; i < n; i++)
			ca[i] ^= (i % 5) == 0 ? 30 : (i % 5) == 1 ? 69 : (i % 5) == 2 ? 118 : (i % 5) == 3 ? 72 : 26;
		return new java.lang.String(ca).intern();
	}
}
