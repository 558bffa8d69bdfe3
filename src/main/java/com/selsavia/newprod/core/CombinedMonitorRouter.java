package com.selsavia.newprod.core;

import com.selsavia.arch.config.wrappers.services.Configuration;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.exception.RecoverableException;

import java.util.Iterator;

public class CombinedMonitorRouter extends RouterNodeService {
	private IProductionArea[] areas;
	private IProductionArea[] altAreas;
	private String balanceAlias;
	private String[] balance;
	private String[] balancedKitchen;
	
	/**
	 * Router service instance handles order routing.  
	 * 
	 * @param comb Combined queue supplying the alias and the balanced queue names
	 */
	public CombinedMonitorRouter(CombinedMonitorQueue comb) {
		balanceAlias = comb.getBalanceAlias();
		balance = comb.getBalance();
		balancedKitchen = comb.getBalancedKitchen();
	}

	public boolean onInitialize(Service service) {
		return super.onInitialize(service);
	}

	/**
	 * Loads routing configuration for queue
	 */
	protected void loadRoutingConfiguration(Configuration parameters) {
		//This is a 1 time call to set up the routing.  If we have already set it up, no need to do it again
		if (isAliasUnclaimed()) {
			//Set up the routings for combined queues
			if (balance.length == 0) {
				//If the array is empty, set up this queue as the one and only
				areas = new IProductionArea[1];
				areas[0] = ProductionProcessor.getInstance().getArea(getServiceId());
			} else {
				areas = new IProductionArea[balance.length];
				altAreas = new IProductionArea[balancedKitchen.length];
				for (int a = 0; a < balance.length; ++a) {
					areas[a] = ProductionProcessor.getInstance().getArea(balance[a]);
				}
				for (int a = 0; a < balancedKitchen.length; ++a) {
					altAreas[a] = ProductionProcessor.getInstance().getArea(balancedKitchen[a]);
				}
			}
			ProductionRouter.getInstance().registerRouter(this);
			setAvailable(true);
		}
	}

	/**
	 * Not needed
	 */
	protected void registerRouter() {}
	
	/**
	 * Check if the alias is already in use.  This is done as multiple sources could 
	 * request a routing to the same queues.  If the queues have already been set up
	 * for this configuration, no need to do anything
	 * 
	 * @return true if the alias is available, false if already assigned to this queue
	 */
	private boolean isAliasUnclaimed() {
		for (Iterator it = ProductionRouter.getInstance().combAreaIterator(); it.hasNext(); ) {
			CombinedMonitorRouter rout = (CombinedMonitorRouter)it.next();
			if (rout.matchesAlias(balanceAlias)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Check if this router matches the provided alias
	 * 
	 * @param alias Name of alias to check
	 * @return true if this is the queue targeted by the order with alias, false otherwise
	 */
	private boolean matchesAlias(String alias) {
		return alias.equals(balanceAlias);	
	}

	/**
	 * Route comp and its children to filter queues, including this instance
	 * 
	 * Since this is a combined queue, check each of its two targets to see if comp is already
	 * routed there, if it is, and issue no new command (already got the best destination)
	 * If not, determine best candidate or target to route to, and pass along the routing to combined queues
	 * 
	 * @param comp Component to route
	 * @param order Order containing comp that is being routed
	 * @param levels Nested modifiers/items for comp
	 */
	protected boolean routeItem(Order.Component comp, Order order, Order.Component[] levels) {
		if (comp.getType() != 0 && comp.getType() != 4) {
			//First Component is the routable object, its
			//siblings/children were already handled
			IProduct prod = comp.getProduct();
			levels[comp.getLevel()] = comp;
			if (prod != null && prod.getProductClass() != 4) {
				boolean routed = false;
				for (int n = 0; n < areas.length; ++n) {//Check if already routed
					if (areas[n] != null && isRoutedTo(comp, areas[n].getServiceId())) {
						routed = true;
						//Stop trying to route at location where already found
						break;
					}
				}
				if (!routed) {//Try to route
					//Need to find right place to send this, possibly route this and notify
					//of pre-route
					String aliasList = "";
					for (int n = 0; n < areas.length; ++n) {//Build alias list to use in pre-route
						aliasList += (aliasList.length() > 0 ? "|" : "") + areas[n].getServiceId();
					}
					if (areas.length == 1) {
						//If there is only one target to check, route this item to that
						comp.routeItem(areas[0].getServiceId(), areas[0].getQueueShortName(), areas[0].getRoutingType(), aliasList);
						if (isOrderRoutedTo(order, areas[0])) {//If order contains an item routed here, route order here
							return true;
						} else {
							order.routeOrder(areas[0].getServiceId(), areas[0].getQueueShortName(), areas[0].getRoutingType(), aliasList);
							return true;
						}
					}
					for (int a = 0; a < areas.length; ++a) {//Check if order already routed to one of the stations
						if (areas[a] != null && isOrderRoutedTo(order, areas[a])) {
							//If this order has been routed to this component, return area to route to and exit loop
							comp.routeItem(areas[a].getServiceId(), areas[a].getQueueShortName(), areas[0].getRoutingType(), aliasList);
							routed = true;
							//Route at this location since order is already routed here
							break;
						}
					}
					if (!routed) { //If this order isn't routed, need to dispatch it
						for (int a = 0; a < altAreas.length; ++a) {//Check for second station
							if (altAreas[a] != null) {
								if (isOrderRoutedTo(order, altAreas[a])) {//If second already routed, use it
									if (areas[a].isAvailable()) {
										comp.routeItem(areas[a].getServiceId(), areas[a].getQueueShortName(), areas[a].getRoutingType(), aliasList);
										order.routeOrder(areas[a].getServiceId(), areas[a].getQueueShortName(), areas[a].getRoutingType(), aliasList);
										routed = true;
										break;
									} else {
										try {
											int dest = areas[a].chooseSide(areas);
											comp.routeItem(areas[dest].getServiceId(), areas[dest].getQueueShortName(), areas[a].getRoutingType(), aliasList);
											order.routeOrder(areas[dest].getServiceId(), areas[dest].getQueueShortName(), areas[a].getRoutingType(), aliasList);
											routed = true;
											break;
										} catch (RecoverableException re) {
											re.printStackTrace();
										}
									}
								}
							}
						}
						if (!routed) {//If not already routed, which queue do we want to use
							try {
								int chosen = ((CombinedMonitorArea)areas[0]).chooseSide(areas, altAreas);
								comp.routeItem(areas[chosen].getServiceId(), areas[chosen].getQueueShortName(), areas[chosen].getRoutingType(), aliasList);
								order.routeOrder(areas[chosen].getServiceId(), areas[chosen].getQueueShortName(), areas[chosen].getRoutingType(), aliasList);
								if (altAreas[chosen].isAvailable() && sameAvailability(areas, altAreas)) {
									String aliasList2 = "";
									for (int n = 0; n < altAreas.length; ++n) {//Build alias list to use in pre-route
										aliasList2 += (aliasList2.length() > 0 ? "|" : "") + altAreas[n].getServiceId();
									}
									order.preRouteOrder(altAreas[chosen].getServiceId(), altAreas[chosen].getQueueShortName(), areas[chosen].getRoutingType(), aliasList2);
								}
							} catch (RecoverableException re) {
								re.printStackTrace();
							}
						}
					}
					return true;
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Check if both queues arrays are the same availability
	 * 
	 * @param sideA Routing targets
	 * @param sideB Routing targets
	 * @return false if they are different, true if they are both available or both unavailable
	 */
	private boolean sameAvailability(IProductionArea[] sideA, IProductionArea[] sideB) {
		for (int n = 0; n < sideA.length; ++n) {
			if (sideA[n].isAvailable() != sideB[n].isAvailable()) return false;
		}
		return true;
	}

	/**
	 * Combined monitor queues don't differ by order type, so ignore order type
	 * 
	 * @param cmd Process data to examine
	 * @return true if the cmd contains an order that can be routed, false if no order to route
	 */
	protected boolean routeOrder(ProductionCmd cmd, String orderType) {
		return (cmd != null && cmd.getOrder() != null && cmd.getOrder().getItems().size() > 0);
	}
	
	/**
	 * Release queue configuration arrays
	 */
	public void onFinalize() throws Exception {
		areas = null;
		altAreas = null;
	}
	
	/**
	 * Get the combined queue aliases that this queue points to
	 * 
	 * @return Alias names for queue this queue combines
	 */
	protected String[] getBalance() {
		return balance;
	}
}
