package com.selsavia.newprod.core;

import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.product.RapidTurnoverMonitor;
import com.selsavia.arch.util.thread.WorkerTimedChannel;
import com.selsavia.newprod.rtm.RoutedItemWasteInfo;
import com.selsavia.newprod.rtm.RoutedItemWasteInfoRepository;
import com.selsavia.newprod.rtm.RtmMainComponent;
import com.selsavia.newprod.rtm.RtmRoutedOrder;
import com.selsavia.newprod.rtm.RtmStoredComponents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RapidTurnoverStagingArea extends ProductionArea {
	private static final Log LOG;
	static Class rapidTurnoverStagingAreaClass;
	// Scrambled string constants, decoded at class load
	private static String[] strings = {
			unscramble(toChars(""))
			, unscramble(toChars("")), unscramble(toChars("")),
			unscramble(toChars("")),
			unscramble(toChars("")),
			unscramble(toChars("")),
			unscramble(toChars("")),
			unscramble(toChars("")),
			unscramble(toChars("")), unscramble(toChars("")) };

	static {
		LOG = LogFactory.getLog(rapidTurnoverStagingAreaClass == null
				? (rapidTurnoverStagingAreaClass = classForName(unscramble(toChars(""))))
				: rapidTurnoverStagingAreaClass);
	}

	@Override
	public boolean onInitialize(Service service) {
		productionType = strings[0];
		ProductionProcessor.getInstance()
				.registerProductionArea(this);
		new WorkerTimedChannel(
				5000L,
				null,
				new RtmCleanupService(),
				productionType);
		return true;
	}

	@Override
	public String getServiceId() {
		return strings[9];
	}

	@Override
	public void processCmd(ProductionCmd cmd) throws RecoverableException {
		/*
		 * This staging area does not produce orders itself. It removes
		 * components from routed orders, adds components to an existing
		 * open order, or creates a new order.
		 */

		RtmStoredComponents rtmStoredComponents = (RtmStoredComponents) cmd.getParameter(strings[2]);
		List<String> rapidTurnoverRoutingPaths = (List<String>) cmd.getParameter(strings[1]);

		if (rtmStoredComponents == null) {
			return;
		}
		LOG.debug(strings[5] + rtmStoredComponents.getOrderKey());

		for (String rapidTurnoverRoutingPath : rapidTurnoverRoutingPaths) {
			List<RtmMainComponent> componentsToAdd = new ArrayList<RtmMainComponent>();
			List<RtmMainComponent> componentsToRemove = new ArrayList<RtmMainComponent>();
			// Get list of grill routing
			List<String> grillDestinations =
					new ArrayList<String>(Arrays.asList(rapidTurnoverRoutingPath.split(strings[6])));
			Iterator<String> itr = grillDestinations.iterator();

			while (itr.hasNext()) {
				String rapidTurnoverGrillDestination = itr.next();
				// Remove grill routing destination if it is inactive
				if (!ProductionProcessor.getInstance().getArea(
						rapidTurnoverGrillDestination).isAvailable()) {
					itr.remove();
				}
			}

			// Components stored for this order by an earlier command, if any
			RtmStoredComponents priorRtmStoredComponents =
					ProductionProcessor.getInstance().getPersistenceWriter().recoverRtmStoredComponents(
							rtmStoredComponents.getOrderKey());

			if (priorRtmStoredComponents == null) {// new order for rapid turnover staging area
				ProductionProcessor.getInstance().getPersistenceWriter().saveRtmStoredComponent(
						rtmStoredComponents);
			} else {// not a new order -- update the stored components
				ProductionProcessor.getInstance().getPersistenceWriter().updateRtmStoredComponent(
						rtmStoredComponents);
			}

			// Only add components that differ from the prior list
			diffComponents(priorRtmStoredComponents, filterByWaste(cmd, rtmStoredComponents),
					componentsToAdd, componentsToRemove);

			// Components that could not be removed from any routed order stay in the stored components
			List<RtmMainComponent> orphanedComponents = new ArrayList<RtmMainComponent>();

			// Removals are handled before additions
			Map<String, RtmRoutedOrder> routedOrders =
					removeComponentsFromOrders(componentsToRemove, cmd, orphanedComponents, grillDestinations);

			rtmStoredComponents.getRtmMainComponentsList().addAll(orphanedComponents);

			// Add new set of components that were not found in prior order (or add to existing MVP
			// order, etc.)
			routeComponents(componentsToAdd, routedOrders, grillDestinations, cmd);

			// Mark orders left without components as served
			markEmptyOrdersServed(routedOrders);

			// Dispatch the routed orders
			dispatchRoutedOrders(cmd, routedOrders.values());

			LOG.debug(routedOrders.values().size() + strings[4]);

			for (RtmRoutedOrder rtmRoutedOrder : routedOrders.values()) {
				LOG.debug(strings[3] + rtmRoutedOrder);
			}
		}
	}

	private RtmStoredComponents filterByWaste(ProductionCmd cmd, RtmStoredComponents rtmStoredComponents) {
// Setup output list
		RtmStoredComponents comparableRtmStoredComponents =
				new RtmStoredComponents(rtmStoredComponents.getOrderKey());

// Remaining wasted quantities per product, keyed by waste record id
		Map<String, Map<String, String>> modResourceKeyMap = new HashMap<String, Map<String, String>>();

		for (RtmMainComponent comp : (List<RtmMainComponent>) rtmStoredComponents.getRtmMainComponentsList()) {
			List<RoutedItemWasteInfo> routedItemWasteInfos =
					RoutedItemWasteInfoRepository.getInstance().getAllFor(comp);

			if (routedItemWasteInfos.size() == 0) {
				comparableRtmStoredComponents.getRtmMainComponentsList().add(comp);
				continue;
			}

			boolean isWasted = false;

			for (RoutedItemWasteInfo info : routedItemWasteInfos) {
				Map<String, String> modMap = modResourceKeyMap.get(Integer.toString(info.getuId()));

				if (modMap == null) {
					modMap = new HashMap<String, String>();

					for (String key : (Set<String>) info.getMainComponentQtyMap().keySet()) {
						modMap.put(key, (String) info.getMainComponentQtyMap().get(key));
					}

					modResourceKeyMap.put(Integer.toString(info.getuId()), modMap);
				}

				String quantity = modMap.get(String.valueOf(comp.getProductCode()));

				if ((quantity != null) && (Integer.parseInt(quantity) > 0)) {
					int nextQuantity = Integer.parseInt(quantity);
					modMap.put(String.valueOf(comp.getProductCode()), Integer.toString(--nextQuantity));
					isWasted = true;
					break;
				}
			}

			if (!isWasted) {
				comparableRtmStoredComponents.getRtmMainComponentsList().add(comp);
			}
		}

// Delete wasted item records
		if (
				cmd.getOrder().hasState(128) ||
						cmd.getOrder().hasState(256) ||
						cmd.getOrder().hasState(2048)) {
			RoutedItemWasteInfoRepository.getInstance().deleteAllByOrderKey(
					rtmStoredComponents.getOrderKey());
		}

		return comparableRtmStoredComponents;
	}

	@SuppressWarnings("unchecked")
	private void dispatchRoutedOrders(ProductionCmd cmd, Collection<RtmRoutedOrder> rtmRoutedOrders) {
		if (ProductionProcessor.getInstance().isRTMEnabled() != 1) {
			return;
		}

		for (RtmRoutedOrder rtmRoutedOrder : rtmRoutedOrders) {
			// Build a command carrying the routed order
			ProductionCmd productionCmd =
					new ProductionCmd(rtmRoutedOrder.getHeader(), cmd.getOrder(), null);
			productionCmd.setParameter(strings[8], rtmRoutedOrder);

			try {
				ProductionProcessor.getInstance().processCmd(productionCmd, false);
			} catch (Exception e) {
				LOG.warn(strings[7],e);
			}

		}
	}

	private void markEmptyOrdersServed(Map<String, RtmRoutedOrder> routedOrders) {
		if (ProductionProcessor.getInstance().isRTMEnabled() != 1) {
			return;
		}

		for (RtmRoutedOrder rtmRoutedOrder : routedOrders.values()) {
			if ((rtmRoutedOrder.getRtmMainComponents().size() == 0) && !rtmRoutedOrder.isFixed()) {
				rtmRoutedOrder.setStatus(RtmRoutedOrder.STATUS_SERVED);
				ProductionProcessor.getInstance().getPersistenceWriter().updateRtmRoutedOrder(
						rtmRoutedOrder);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void diffComponents(
			RtmStoredComponents priorRtmStoredComponents,
			RtmStoredComponents rtmStoredComponents,
			List<RtmMainComponent> componentsToAdd,
			List<RtmMainComponent> componentsToRemove) {
		if (priorRtmStoredComponents == null) {
			componentsToAdd.addAll(rtmStoredComponents.getRtmMainComponentsList());
		} else {
// clone to not modify originals
			RtmStoredComponents comparableRtmStoredComponents = (RtmStoredComponents) priorRtmStoredComponents
					.clone();

// 1. add all items that do not exist in the existing order
			for (RtmMainComponent component : (List<RtmMainComponent>) rtmStoredComponents.getRtmMainComponentsList()) {
				int offset = comparableRtmStoredComponents.getRtmMainComponentsList().indexOf(component);

				if (offset < 0) {
					componentsToAdd.add(component);
				} else {
// remove the match so each occurrence is matched only once
					comparableRtmStoredComponents.getRtmMainComponentsList().remove(offset);
				}
			}

			comparableRtmStoredComponents = (RtmStoredComponents) rtmStoredComponents.clone();

// 2. remove all items of the existing order that no longer exist
			for (RtmMainComponent component : (List<RtmMainComponent>) priorRtmStoredComponents.getRtmMainComponentsList()) {
				int offset = comparableRtmStoredComponents.getRtmMainComponentsList()
						.indexOf(component);

				if (offset < 0) {
					componentsToRemove.add(component);
				} else {
// remove the match so each occurrence is matched only once
					comparableRtmStoredComponents.getRtmMainComponentsList().remove(offset);
				}
			}

// 2a. sort the components to add by ingredients.size()
			Collections.sort(componentsToAdd, new Comparator() {
				public int compare(Object o1, Object o2) {
					RtmMainComponent c1 = (RtmMainComponent) o1;
					RtmMainComponent c2 = (RtmMainComponent) o2;
					return c1.getGrillIngredients().size() - c2.getGrillIngredients().size();
				}
			});
		}
	}

	private void routeComponents(
			List<RtmMainComponent> componentsToAdd,
			Map<String, RtmRoutedOrder> routedOrders,
			List<String> grillDestinations, ProductionCmd cmd) {
		/*
		 * Each component is added to an available MVP order, or a new
		 * routed order is created for it.
		 */

		if (ProductionProcessor.getInstance().isRTMEnabled() != 1) {
			return;
		}

		for (RtmMainComponent component : componentsToAdd) {
			RtmMainComponent clonedComponent = (RtmMainComponent) component.clone();
			RtmRoutedOrder availableMvpRtmOrder =
					ProductionProcessor.getInstance().getPersistenceWriter().
							getAvailableMvpRtmOrderForUpdate(component, grillDestinations);
			RapidTurnoverMonitor rapidTurnoverMonitor =
					ProductDb.getInstance().getProduct(String.valueOf(component.getProductCode()))
							.getProduction().getRapidTurnoverMonitor();

			if (availableMvpRtmOrder == null) { // no available order, create new order
				try {
					int nextSequence = ProductionProcessor.getInstance().getPersistenceReader()
							.retrieveNextRtmSequence();

					availableMvpRtmOrder = new RtmRoutedOrder(nextSequence, component.getProductCode(),
							component.getThreshold(), rapidTurnoverMonitor.getImage(),
							rapidTurnoverMonitor.getAutoBumpTimeout(), false);
					availableMvpRtmOrder.getRtmMainComponents().add(clonedComponent);
					chooseDestination(availableMvpRtmOrder, grillDestinations);
					availableMvpRtmOrder.setHeader(new ProductionCmd.Header(cmd.getHeader().getXmlVersion(),
							cmd.getHeader().getCommand(), cmd.getHeader().getOriginator(),
							availableMvpRtmOrder.getDestination(), cmd.getHeader().getBusinessDay(),
							cmd.getHeader().getStatusReturn(), cmd.getHeader().getLocalTime(), false));
					// save the rtm order
					ProductionProcessor.getInstance().getPersistenceWriter().saveRtmRoutedOrder(
							availableMvpRtmOrder);
				} catch (RecoverableException e) {
				}
			} else { // existing order -- add the component, or reuse the order if it is empty

				if (availableMvpRtmOrder.getRtmMainComponents().size() > 0) {
					availableMvpRtmOrder.getRtmMainComponents().add(clonedComponent);
				} else {
					availableMvpRtmOrder.resetInformation(
							clonedComponent,
							rapidTurnoverMonitor.getImage(),
							rapidTurnoverMonitor.getAutoBumpTimeout());
				}
				ProductionProcessor.getInstance().getPersistenceWriter().updateRtmRoutedOrder(
						availableMvpRtmOrder);
			}
			routedOrders.put(
					String.valueOf(availableMvpRtmOrder.getId()),
					availableMvpRtmOrder);
		}
	}

	private void chooseDestination(
			RtmRoutedOrder rtmRoutedOrder,
			List<String> grillDestinations) {
		if (grillDestinations.size() == 1) {
			rtmRoutedOrder.setDestination(grillDestinations.get(0));
			return;
		}

		int lowestLevel = Integer.MAX_VALUE;

// Pick the available destination with the fewest orders not yet served
		for (String grillDestination : grillDestinations) {
			if (!ProductionProcessor.getInstance().getArea(grillDestination).isAvailable()) {
				continue;
			}
			int level = ProductionProcessor.getInstance().getPersistenceWriter().
					getNotServedRtmOrderQuantity(grillDestination);

			if (level < lowestLevel) {
				lowestLevel = level;
				rtmRoutedOrder.setDestination(grillDestination);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, RtmRoutedOrder> removeComponentsFromOrders(
			List<RtmMainComponent> componentsToRemove, ProductionCmd cmd,
			List<RtmMainComponent> orphanedComponents, List<String> grillDestinations) {
		/*
		 * Rapid turnover staging area order component removals
		 * occur here.
		 */

		Map<String, RtmRoutedOrder> routedOrders = new HashMap<String, RtmRoutedOrder>();

		for (RtmMainComponent component : componentsToRemove) {
			RtmRoutedOrder availableMvpRtmOrder =
					ProductionProcessor.getInstance().getPersistenceWriter().
							getAvailableMvpRtmOrderToRemove(component, grillDestinations);

			if (availableMvpRtmOrder == null) {
				// No routed order holds this component
				orphanedComponents.add(component);
				continue;
			}

			int removalOffset = availableMvpRtmOrder.getRtmMainComponents().indexOf(component);
			availableMvpRtmOrder.getRtmMainComponents().remove(removalOffset);

// Change the product marker if this is the last component
			if (availableMvpRtmOrder.getRtmMainComponents().size() == 0) {
				availableMvpRtmOrder.setProductCode(-1);
			}

			ProductionProcessor.getInstance().getPersistenceWriter().updateRtmRoutedOrder(
					availableMvpRtmOrder);

			routedOrders.put(
					String.valueOf(availableMvpRtmOrder.getId()),
					availableMvpRtmOrder);
		}

		return routedOrders;
	}

	public boolean IsMessagingEnabled()
	{
		return false;
	}


    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

	// XOR each character with a key repeating every five positions
	private static String unscramble(char ac[]) {

		for (int i = 0, j = ac.length; i < j; i++) {
			ac[i] =
					(char) (ac[i] ^ (char) (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 50 : 125
							: 104 : 99 : 44));
		}

		return (new String(ac)).intern();
	}

	private static char[] toChars(String s) {
		char[] ac = s.toCharArray();

		if (ac.length == 1) {
			ac[0] = (char) (ac[0] ^ 0x32);
		}

		return ac;
	}
}
