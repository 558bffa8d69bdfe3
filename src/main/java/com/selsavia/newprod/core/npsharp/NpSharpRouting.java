/*
 * Asks a routing service how a production command should be changed before it is routed, then
 * applies the answer to the order and its sub-orders. executeBeforeRouteHook checks that the
 * command qualifies and that the feature is on. It then calls routeSubOrder once for the order
 * itself and once per sub-order. routeSubOrder builds a request and sends it through
 * sendBeforeRouteHook and sendCommand, then applies the reply: state, routed areas, follow-up
 * commands, custom parameters, item filters and alerts. sendProductionReady uses the same
 * messaging path, and one shared instance keeps the cached flag, service name and logging state.
 */
package com.selsavia.newprod.core.npsharp;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.newprod.core.ExpeditionArea;
import com.selsavia.newprod.core.IProductionArea;
import com.selsavia.newprod.core.Order;
import com.selsavia.newprod.core.Order.Component;
import com.selsavia.newprod.core.ProductionCmd;
import com.selsavia.newprod.core.ProductionProcessor;
import com.selsavia.newprod.core.Snapshot;
import com.selsavia.newprod.core.StoreArea;
import com.selsavia.newprod.core.SubOrderImpersonation;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NpSharpRouting {
	private static final Log LOG = LogFactory.getLog(NpSharpRouting.class);

	/**
	 * Thrown by sendCommand when the reply has command id 0; the reply text is appended to the
	 * solution message.
	 */
	public static class NpSharpRoutingException extends RecoverableException {
		private static final long serialVersionUID = -1117338550159604841L;

		public NpSharpRoutingException(String problem, String solution) {
			super(problem, solution);
		}
	}

	/**
	 * Filled lazily by getSharpService; null means not yet looked up.
	 */
	private String sharpService = null;
	/**
	 * Three states: -1 not read yet, 1 enabled, 0 disabled. Config is read once and never
	 * refreshed afterwards.
	 */
	private int npSharpEnabledState = -1;
	/**
	 * Set to false after the first hook failure is logged as an error, so later failures log at
	 * info; each completed routeSubOrder sets it back to true.
	 */
	private boolean reportFailure = true;


	/**
	 * Static fields initialize in textual order, so this instance is built before strings is
	 * filled and the constructor must not use strings.
	 */
	private static NpSharpRouting instance = new NpSharpRouting();

	public static NpSharpRouting getInstance() {
		return instance;
	}

	public boolean isNpSharpRoutingEnabled() {
		if (npSharpEnabledState == -1) {
			String value = StoreDB.getInstance().getConfig().getParameter(strings[15], strings[16], strings[3]);
			npSharpEnabledState = strings[2].equalsIgnoreCase(value) ? 1 : 0;
		}
		return npSharpEnabledState == 1;
	}

	public boolean isSmartRoutingRoutingEnabled() {
		// Unlike isNpSharpRoutingEnabled, this reads the config on every call.
		String value = StoreDB.getInstance().getConfig().getParameter(strings[4], strings[1], strings[3]);

		return strings[2].equalsIgnoreCase(value);
	}

	public String getSharpService() {
		// If the lookup returns null, it is retried on the next call.
		if (sharpService == null) {
			sharpService = ProductionProcessor.getInstance().getPersistenceReader().getLocalNpsResourceName();
		}
		return sharpService;
	}

	public boolean executeBeforeRouteHook(ProductionCmd cmd) {
		boolean hasUpdated = false;
		try {
			if (cmd.getOrder() != null && canSendToKvs(cmd)) {
				if (!isNpSharpRoutingEnabled()) {
					// With routing disabled, the abort flag is cleared so the order goes through
					// normal routing.
					cmd.getOrder().setAborted(false);
				} else {
					String orderKey = cmd.getOrder().getOrderKey();
					List<Snapshot> subOrders = cmd.getSubOrders();

					// Index -1 routes the order itself, the following indexes route each sub-order
					for (int i = -1; i < subOrders.size(); i++) {
						Snapshot subOrder = i == -1 ? null : subOrders.get(i);
						// The order itself is routed as sub-order id 0.
						int subOrderId = subOrder != null ? subOrder.getSubOrderId() : 0;
						SubOrderImpersonation soi = SubOrderImpersonation.impersonateSuborder(cmd.getOrder(), subOrder, null);
						// The finally block undoes the impersonation even when routeSubOrder
						// throws, before the exception reaches the outer catch.
						try {
							// hasUpdated only ever turns true, so the method returns true if any
							// routed unit asked to abort.
							if (routeSubOrder(cmd, orderKey, subOrderId)) {
								hasUpdated = true;
								cmd.getOrder().setAborted(hasUpdated);
							} else {
								cmd.getOrder().setAborted(false);
							}
						} finally {
							if (soi != null) {
								soi.restoreSuborderImpersonation();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception ends the loop, so the remaining sub-orders are not routed on this
			// call.
			if (reportFailure) {
				reportFailure = false;
				LOG.error(strings[5], e);
			} else {
				LOG.info(strings[6]);
			}
		}

		return hasUpdated;
	}

	public boolean canSendToKvs(ProductionCmd cmd) {
		// Transaction kinds 1 and 2 are never sent to the service.
		int transKind = cmd.getOrder().getTransactionKind();
		if (transKind == 1 || transKind == 2) {
			return false;
		}
		Integer initialSource = (Integer) cmd.getParameter(strings[25]);
		// The null check guards the unboxing; a missing parameter allows sending.
		if (initialSource != null && initialSource == 4) {
			return false;
		}
		return true;
	}

	public boolean sendProductionReady() {
		// Disabled routing counts as ready, so callers are not blocked.
		if (!isNpSharpRoutingEnabled()) {
			return true;
		}

		try {
			String response = sendCommand(strings[51], strings[49], "");

			// Any other reply, or an exception, makes the result false after a warning.
			if (strings[48].equalsIgnoreCase(response)) {
				return true;
			}

			LOG.warn(strings[52] + response);
		} catch (Exception ex) {
			LOG.warn(strings[50], ex);
		}
		return false;
	}

	private boolean routeSubOrder(ProductionCmd cmd, String orderKey, int subOrderId) throws Exception {
		boolean hasUpdated = false;
		// The measured time covers building the request and the full service round trip.
		long startTime = System.currentTimeMillis();

		String originator = cmd.getHeader().getOriginator();
		String destination = cmd.getHeader().getDestination();

		IProductionArea area = ProductionProcessor.getInstance().getArea(destination);

		// The request carries one of three area labels, chosen by the class of the destination
		// area.
		BeforeRouteHookRequest requestObj = BeforeRouteHookRequest.fromCmd(cmd, orderKey, area instanceof StoreArea ? strings[33] : (area instanceof ExpeditionArea ? strings[37] : strings[38]));
		BeforeRouteHookResponse response = sendBeforeRouteHook(requestObj);

		cmd.setPpta_npSharpTime(System.currentTimeMillis() - startTime);

		String prefix = strings[39] + orderKey + strings[28] + subOrderId + strings[41] + originator + strings[32] + destination + strings[34];

		// A negative status means the service requests no state change.
		if (response.getProductionStatus() >= 0) {
			// The mask keeps only the state bits the hook may set; for example, a status of 0x601
			// gives 0x600 (1536), which then falls to the generic update branch.
			int newStatus = response.getProductionStatus() & 0x7f8600;

			// A status is applied when the order has none of its bits yet. Since x & 0 is 0, a
			// status of 0 always passes, and 512, 4194304 and 32768 are forced through even when
			// their bit is already set.
			boolean applyNewStatus = (cmd.getOrder().getOrderState() & newStatus) == 0;
			applyNewStatus |= newStatus == 512 || newStatus == 4194304 || newStatus == 32768;
			if (applyNewStatus) {
				if (newStatus == 0 || newStatus == 512 || newStatus == 4194304 || newStatus == 32768) {
					cmd.getOrder().updateProductionState(newStatus);
					cmd.getHeader().setCommand(99);
					LOG.debug(prefix + strings[43]);
				} else if (newStatus == 1024) {
					// For 1024, the order state is not changed; a bump command addressed to the
					// same destination is processed instead.
					ProductionCmd bumpCmd = ProductionProcessor.createBumpServeCommand(getSharpService(), cmd.getHeader().getDestination(), null, orderKey, null, cmd.getOrder().getSubOrderId(), false, 0,
							cmd.getOrder().getSeqNo());
					ProductionProcessor.getInstance().processCmd(bumpCmd, false);
					LOG.debug(prefix + strings[35]);
				} else {
					cmd.getOrder().updateProductionState(newStatus);
					LOG.debug(prefix + strings[31] + newStatus + "");
				}
			}
		}

		for (String routedArea : (List<String>) response.getRoutedAreas()) {
			// addNpSharpRoutedArea returns true only for an area not yet recorded, so only new
			// areas are logged.
			if (cmd.getOrder().addNpSharpRoutedArea(routedArea)) {
				LOG.debug(prefix + strings[29] + routedArea);
			}
		}

		for (int routedSourceId : (List<Integer>) response.getSubOrderIds()) {
			// Each sub-order id in the reply gets its own command 100, sent with the original
			// originator and destination.
			ProductionCmd.Header header = new ProductionCmd.Header(100, cmd.getHeader().getOriginator(), cmd.getHeader().getDestination());
			header.setSuborderId(routedSourceId);

			LOG.debug(prefix + strings[30] +  routedSourceId);

			// The placeholder order carries only the sequence number; every other field is -1 or
			// null.
			Order emptyOrder = new Order(-1, -1, -1, -1, cmd.getOrder().getSeqNo(), -1, -1, -1, false, null, null, -1);
			ProductionCmd routedCmd = new ProductionCmd(header, emptyOrder, null);
			// The flag is copied onto the new command only when that reply parameter is present
			// with the matching value.
			if (response.getParameters().containsKey(strings[45]) && (strings[2].equals(response.getParameters().get(strings[45])))) {
				routedCmd.setParameter(strings[40], strings[2]);
			}
			ProductionProcessor.getInstance().processCmdImmediately(routedCmd, false);
		}

		if (!response.getParameters().isEmpty()) {
			Map<String, String> parameters = response.getParameters();
			for (String key : parameters.keySet()) {
				String value = parameters.get(key);
				Object oldValue = cmd.getCustomData(key);
				// Custom data is written only when the value changed, but applyCustomParameter
				// runs for every key.
				if (oldValue == null || !oldValue.equals(value)) {
					LOG.debug(prefix + strings[42] + key + strings[36] + value + "");

					cmd.setCustomData(key, value);
				}

				applyCustomParameter(cmd, key, value);
			}
		}

		if (!response.getItemFilters().isEmpty()) {
			applyItemFilters(cmd, requestObj, response, prefix);
		}

		if (response.isResetProductionStartTime()) {
			LOG.debug(prefix + strings[44]);
			// The start event is cleared first, so markProductionStartTime records a fresh start.
			cmd.getOrder().setStartProductionEvent(null);
			cmd.getOrder().markProductionStartTime();
		}

		if (response.getCytDressAlerts() != null) {
			// Alerts are replaced only when the count differs; a list of the same size with
			// different content is not copied.
			if (cmd.getOrder().getCytDressAlerts().size() != response.getCytDressAlerts().size()) {
				cmd.getOrder().setCytDressAlerts(response.getCytDressAlerts());
				LOG.debug(prefix + strings[47]);
			}
		}

		// Reached only when every step above succeeded, which re-enables error-level logging for
		// the next failure.
		reportFailure = true;

		if (response.isAbort()) {
			LOG.debug(prefix + strings[46]);
			hasUpdated = true;
		}

		return hasUpdated;
	}

	private void applyItemFilters(ProductionCmd cmd, BeforeRouteHookRequest request, BeforeRouteHookResponse response, String prefix) {
		List<Component> items = cmd.getOrder().getItems();
		List<BeforeRouteHookResponse.ItemFilter> itemFilters = response.getItemFilters();
		// Filter indexes address the request's flat component list; parents is read by the same
		// index, null for top-level items.
		List<Component> components = request.getOrder().getFlatComponents();
		List<Component> parents = request.getOrder().getParentComponents();
		int maxIndex = components.size();
		for (BeforeRouteHookResponse.ItemFilter itemFilter : itemFilters) {
			int index = itemFilter.getIndex();

			// Indexes outside 0..size-1 are logged and skipped, without stopping the remaining
			// filters.
			if (index < 0 || maxIndex <= index) {
				LOG.debug(prefix + strings[7] + index);

			} else {
				Component component = components.get(index);
				Component parent = parents.get(index);

				if (itemFilter.isRemove()) {
					LOG.debug(prefix + strings[14] + index + strings[11] + component.getCode() + strings[10] + component.getLevel());
					if (parent == null) {
						// A top-level component is removed from the order's item list itself.
						items.remove(component);
					} else {
						// The position is taken before the removal below, while indexOf can still
						// find the component.
						cmd.getOrder().addSubItemFilter(parent, component, parent.getComponents().indexOf(component));
						cmd.setParameter(strings[12], strings[2]);

						parent.getComponents().remove(component);
					}
				} else if (itemFilter.getQty() >= 0) {
					// For example, qty 3 with 1 voided gives 2; filter qty 2 changes nothing, 0
					// voids all 3 and zeroes every child's qty, and 5 clears the voids and sets
					// qty 5.
					int currentQty = component.getQty() - component.getQtyVoided();
					int newQty = itemFilter.getQty();

					if (currentQty != newQty) {
						LOG.debug(prefix + strings[13] + index + strings[11] + component.getCode() + strings[10] + component.getLevel() + strings[9] + currentQty + strings[8] + newQty);

						if (newQty == 0) {
							component.setQtyVoided(component.getQty());
							for (Component subComponent : (List<Component>) component.getComponents()) {
								subComponent.setQty(0);
							}
						} else {
							component.setQtyVoided(0);
							component.setQty(newQty);
						}
					}
				}

				// Both exclusions are applied for every in-range filter, including removed items;
				// a false value clears an earlier exclusion on the whole subtree.
				applyProductionExclusion(component, itemFilter.isExcludeFromProductionRouting());
				applyExpoExclusion(component, itemFilter.isExcludeFromExpoRouting());
			}
		}
	}

	private void applyProductionExclusion(Component component, boolean exclude) {
		component.setExcludeFromProductionRouting(exclude);
		// Recursion pushes the same flag down to every descendant.
		for (Component subComponent : (List<Component>) component.getComponents()) {
			applyProductionExclusion(subComponent, exclude);
		}
	}

	private void applyExpoExclusion(Component component, boolean exclude) {
		component.setExcludeFromExpoRouting(exclude);
		for (Component subComponent : (List<Component>) component.getComponents()) {
			applyExpoExclusion(subComponent, exclude);
		}
	}

	private void applyCustomParameter(ProductionCmd cmd, String key, String value) {
		// Keys match case-insensitively and the first match wins; unknown keys change nothing.
		if (strings[22].equalsIgnoreCase(key)) {
			cmd.getOrder().setDeliveryEarly(strings[2].equalsIgnoreCase(value));
			return;
		}

		if (strings[21].equalsIgnoreCase(key)) {
			cmd.getOrder().setShowDeliveryEarly(strings[2].equalsIgnoreCase(value));
			return;
		}

		if (strings[18].equalsIgnoreCase(key)) {
			cmd.getOrder().setOrderReady(strings[2].equalsIgnoreCase(value));
			return;
		}

		if (strings[17].equalsIgnoreCase(key)) {
			// A non-numeric value throws NumberFormatException, which aborts routeSubOrder and is
			// handled by the catch in executeBeforeRouteHook.
			cmd.getOrder().setCytArea(Integer.parseInt(value));
			return;
		}

		if (strings[19].equalsIgnoreCase(key)) {
			cmd.getOrder().setTableTagIdDisplay(value);
			return;
		}

		if (strings[24].equalsIgnoreCase(key)) {
			cmd.getOrder().setIsCytOrder(strings[2].equalsIgnoreCase(value));
			return;
		}

		if (strings[20].equalsIgnoreCase(key)) {
			cmd.getOrder().setCytGrillSide(value);
			return;
		}

		if (strings[23].equalsIgnoreCase(key)) {
			// The flag is inverted: the matching value hides the order, and any other value shows
			// it.
			Boolean show = new Boolean(!strings[2].equalsIgnoreCase(value));
			cmd.getOrder().setDisplayOnOrb(show);
			return;
		}
	}

	private BeforeRouteHookResponse sendBeforeRouteHook(BeforeRouteHookRequest requestObj) throws RecoverableException, IOException, LightXmlParser.XMLFormatException {
		String payload = requestObj.toXML().toString();
		// The request's originator is used as the message sender.
		String response = sendCommand(requestObj.getOriginator(), strings[0], payload);

		return BeforeRouteHookResponse.fromXml(response);
	}

	private String sendCommand(String originator, String command, String payload) throws RecoverableException {
		byte[] payloadBytes = UTF8Converter.stringToUTF8(createCommandMessage(command, payload));

		// Every service call uses envelope command id 25001; the actual command goes inside the
		// XML.
		int commandId = 25001;
		String destination = getSharpService();
		CommMessage msgObj = CommManager.createMessage(originator, destination, commandId, payloadBytes);

		msgObj = CommManager.send(msgObj, 0, 0);

		// A reply with command id 0 means failure; its payload is decoded as the error text.
		if (msgObj.getCommandId() == 0) {
			String message = UTF8Converter.utf8ToString(msgObj.getPayload());
			throw new NpSharpRoutingException(strings[27], strings[26] + message);
		}

		return extractResponse(msgObj);
	}

	private static String createCommandMessage(String command, String messageText) {
		XMLString xmlMsg = new XMLString(false);
		String cmdMsgTag = strings[54];
		xmlMsg.addTag(cmdMsgTag);
		String cmdTag = strings[53];
		xmlMsg.addTag(cmdTag, command);
		String textTag = strings[55];
		// CDATA keeps an XML payload from being parsed as part of the envelope.
		xmlMsg.addCdataTag(textTag, messageText);
		// Closes the outer envelope tag opened first.
		xmlMsg.closeTag();
		String string = xmlMsg.toString();
		return string;
	}

	public String extractResponse(CommMessage msgObj) {
		int payloadLen = msgObj.getPayload().length;
		byte[] payload = msgObj.getPayload();
		// Drop the trailing NUL terminator, if any
		if (payloadLen > 0 && payload[payloadLen - 1] == 0) {
			payloadLen--;
		}

		return UTF8Converter.utf8ToString(payload, 0, payloadLen);
	}

	// First decoding step for the string table: single-char strings get an extra XOR
	private static char[] decodeChars(String in) {
		// toCharArray returns a new array, so the in-place changes here and in decodeString never
		// touch the input string.
		char[] c = in.toCharArray();
		if (c.length == 1)
			c[0] = (char) (c[0] ^ 74);
		return c;
	}

	// Second decoding step: XOR with a 5-byte rotating key
	private static String decodeString(char[] cin) {
		char[] c = cin;
		int len = c.length;

		// The key cycles every five characters, so the transformation depends on each character's
		// position.
		for (int i = 0; i < len; i++) {
			switch (i % 5) {
			case 0:
				c[i] = (char) (c[i] ^ 91);
				break;
			case 1:
				c[i] = (char) (c[i] ^ 103);
				break;
			case 2:
				c[i] = (char) (c[i] ^ 98);
				break;
			case 3:
				c[i] = (char) (c[i] ^ 70);
				break;
			default:
				c[i] = (char) (c[i] ^ 74);
				break;
			}
		}
		// Interned results let equal texts share one instance.
		return new String(c).intern();
	}

	/**
	 * Filled once at class initialization; every config key, message part, tag and expected reply
	 * above is read from this table by index.
	 */
	private static String[] strings = { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")) };

}
