package com.selsavia.newprod.core;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;
import com.selsavia.newprod.persistence.IPersistenceNode;
import com.selsavia.newprod.persistence.QueueInfo;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;

public class ProductionProcessor extends AbstractDestroyableSingleton {
	private static final Log LOG;
	private final ProductionCmd updtKvsStatusCmd;
	/**
	 * Keyed by destination service id, as looked up when cancelling routed copies.
	 */
	public final Map productionAreas = new TreeMap<>();
	private boolean delayedReleaseAllowed = true;
	private long pendingSequence;
	private static String[] strings;

	private void recallOrder(ProductionCmd cmd, IProductionArea area) throws RecoverableException {
		int flag = Order.Component._0_2;
		IPersistenceNode node = getPersistenceNode();
		ProductionCmd retCmd = null;
		boolean isForceRecall = false;
		switch (cmd.getHeader().getCommand()) {
		case 3: {
			if (cmd.getHeader().isRouted()) {
				retCmd = resolveCmd(cmd, area);
				break;
			}
			// Search order: first an order in state 16 from this originator, then the first in
			// state 64, then the earliest delayed multi-order by tandem, which is dispatched
			// before it is recalled.
			QueueInfo[] info = node.retrieveInfoByStatus(area.getServiceId(), 16);
			for (int j = 0; j < info.length; j++) {
				if (info[j].getSrc().equals(cmd.getHeader().getOriginator())) {
					retCmd = node.retrieveStoredCmd(info[j].getSeqNo());
					break;
				}
			}
			if (retCmd != null && flag == 0) {
				break;
			}
			info = node.retrieveInfoByStatus(area.getServiceId(), 64);
			if (info.length > 0) {
				retCmd = node.retrieveStoredCmd(info[0].getSeqNo());
				if (flag == 0) {
					break;
				}
			}
			info = node.retrieveMultiOrderInfoSortedByTandem(area.getServiceId());
			if (info.length > 0) {
				ProductionCmd waitCmd = node.retrieveDelayedMultiOrderCmd(info[0].getSeqNo());
				if (waitCmd != null) {
					storeAndDispatch(waitCmd, area, node);
					node.removeDelayedMultiOrder(waitCmd.getOrder().getOrderKey());
					processDelayedMultiOrders(node, waitCmd.getOrder().getMajor());
					retCmd = node.retrieveStoredCmd(waitCmd.getOrder().getSeqNo());
				}
			}
			break;
		}
		case 4:
		case 66:
			isForceRecall = (cmd.getOrder().getInfo(strings[138]) != null);

			if (cmd.getHeader().isRouted()) {
				retCmd = resolveCmd(cmd, area);
			}
			else {
				retCmd = node.retrieveStoredCmd(cmd.getOrder().getSeqNo());
				if (!retCmd.getOrder().hasState(64) && !retCmd.getOrder().hasState(16)) {
					ProductionCmd waitCmd = node.retrieveDelayedMultiOrderCmd(cmd.getOrder().getSeqNo());
					if (waitCmd != null) {
						storeAndDispatch(waitCmd, area, node);
						node.removeDelayedMultiOrder(waitCmd.getOrder().getOrderKey());
						processDelayedMultiOrders(node, retCmd.getOrder().getMajor());
						retCmd = node.retrieveStoredCmd(cmd.getOrder().getSeqNo());
					}
				}
				// Without a forced recall, the result is kept only for state 64, or for state 16
				// recalled by the same originator.
				if (!isForceRecall && !retCmd.getOrder().hasState(64) && (!retCmd.getOrder().hasState(16) || !retCmd.getHeader().getOriginator().equals(cmd.getHeader().getOriginator()))) {
					retCmd = null;
				}
			}

			// Command 66 recalls without these changes. Command 4 with the force marker moves
			// booth 2 to booth 1, sets state 16 and forces display mode 2.
			if (!cmd.isCommand(66) && retCmd != null && isForceRecall) {
				Order ord = retCmd.getOrder();
				if (ord.getBooth() == 2) {
					ord.setBooth(1);
				}
				ord.addInfo(strings[138], strings[26]);
				ord.setOrderState(16);
				ord.setForceKVSDisplay(2);
			}
			break;
		case 5:
			retCmd = node.retrieveStoredCmd(cmd.getHeader().getBusinessDay(), area.getServiceId(), cmd.getOrder().getMajor(), cmd.getOrder().getMinor());
			break;
		default:
			break;
		}
		if (retCmd != null) {
			// The recalled command takes the incoming command code and originator, so the area
			// handles it as this request.
			retCmd.getHeader().setCommand(cmd.getHeader().getCommand());
			retCmd.getHeader().setOriginator(cmd.getHeader().getOriginator());
			retCmd.getOrder().setForcedRecalled(isForceRecall);
			recaller: {
				if (cmd.getOrder() != null && cmd.getOrder().getRecallerId() == null) {
					retCmd.getOrder().setRecallerId(cmd.getHeader().getOriginator());
					if (flag == 0) {
						break recaller;
					}
				}
				if (cmd.getOrder() != null) {
					retCmd.getOrder().setRecallerId(cmd.getOrder().getRecallerId());
					if (flag != 0) {
						retCmd.getOrder().setRecallerId(cmd.getHeader().getOriginator());
					}
				}
				else {
					retCmd.getOrder().setRecallerId(cmd.getHeader().getOriginator());
				}
			}

			if (cmd.getOrder() == null || cmd.getOrder().getPosSource() == null) {
				retCmd.getOrder().setPosSource(cmd.getHeader().getOriginator());
			}
			else {
				retCmd.getOrder().setPosSource(cmd.getOrder().getPosSource());
				if (flag != 0) {
					retCmd.getOrder().setPosSource(cmd.getHeader().getOriginator());
				}
			}
			notifyArea(area, retCmd);

			// The result is persisted and copied back to the caller only for forced recalls or
			// status 0. The account mode is added as a parameter.
			if (isForceRecall || retCmd.hasStatus(0)) {
				node.save(retCmd);
				cmd.copyAllData(retCmd);
				int accountMode = node.retrieveAccountMode(retCmd.getOrder().getSeqNo());
				cmd.setParameter(strings[79], Integer.toString(accountMode));
			}
		}
	}

	private void updateMobileStatus(ProductionCmd cmd, IProductionArea area) throws RecoverableException {
		IPersistenceNode node = getPersistenceNode();
		ProductionCmd origCmd = node.retrieveStoredCmd(cmd.getOrder().getSeqNo());
		Order ord = origCmd.getOrder();
		int accountMode = 0;
		if( ord == null ){
			LOG.error( strings[229]+cmd.getOrder().getSeqNo()+strings[233] );
			return;
		}else if( ord.getMobileOrderStatus() != null 
				&& ord.getMobileOrderStatus().length() != 0
				&& ( ord.getMobileOrderStatus().equals( cmd.getParameter(strings[231])) 
				|| !ord.getMobileOrderStatus().equals(cmd.getParameter(strings[228]))
				|| origCmd.getHeader().getOriginator().equals( cmd.getHeader().getOriginator()) ) ){
			origCmd.getHeader().setCommand(cmd.getHeader().getCommand());
			origCmd.getHeader().setOriginator(cmd.getHeader().getOriginator());
			origCmd.setParameter(strings[231], cmd.getParameter(strings[231]) );
			origCmd.setParameter(strings[228], cmd.getParameter(strings[228]) );
			
			notifyArea(area, origCmd);

			if (origCmd.hasStatus(0)) {
				node.save(origCmd);
				cmd.copyAllData(origCmd);
				accountMode = node.retrieveAccountMode(origCmd.getOrder().getSeqNo());
				cmd.setParameter(strings[79], Integer.toString(accountMode));
			}
		}else{
			LOG.error( strings[232]+ord.getOrderKey()+strings[230]+ord.getMobileOrderStatus()+strings[227]);
		}
	}
	
	
	private void storeUpdate(ProductionCmd cmd, IProductionArea area) throws RecoverableException {
		IPersistenceNode node = getPersistenceNode();
		ProductionCmd origCmd = null;
		Order recOrd = cmd.getOrder();
		// A command without an order is only notified, never saved.
		if (recOrd == null) {
			origCmd = cmd;
		}
		else {
			if (cmd.getHeader().isRouted()) {
				origCmd = node.retrieveRoutedCmd(recOrd.getSeqNo(), area.getServiceId());
				if (origCmd != null) {
					origCmd.mergeWith(cmd);
				}
			}
			else {
				origCmd = node.retrieveStoredCmd(recOrd.getSeqNo());
			}
			if (origCmd != null) {
				origCmd.getHeader().setCommand(cmd.getHeader().getCommand());
			}
		}
		if (origCmd != null) {
			notifyArea(area, origCmd);
			if (origCmd.getOrder() != null) {
				node.save(origCmd);

				cmd.copyAllData(origCmd);
			}
		}
	}

	private void dispatchCmd(ProductionCmd cmd, IProductionArea area) throws RecoverableException {
		IPersistenceNode node = getPersistenceNode();
		boolean hasRemovedOrders = false;
		int major = cmd.getOrder().getMajor();

		Order ord = cmd.getOrder();
		if (isWalkTheLineEnabled() && cmd.isCommand(2) && ord.getBooth() > 0) {

			// Walk-the-line: an order of booth 2 or higher is held back while booth 1 orders are
			// still in production. A booth 1 order releases all held orders before it is
			// dispatched itself.
			if (ord.getBooth() > 1) { //suspend this order
				if (hasWaitingOrders(1, area, node)) {
					node.saveDelayed(cmd);
					return;
				}
			}
			if (ord.getBooth() == 1) {
				//release delayed orders
				processDelayedOrders(node);
			}
		}

		if (cmd.isCommand(2) && strings[26].equals(cmd.getParameter(strings[46]))) {
			node.saveDelayedMultiOrder(cmd);
			return;
		}
		else if (cmd.isCommand(2) && strings[4].equals(cmd.getParameter(strings[46]))) {
			hasRemovedOrders = processDelayedMultiOrders(node, major);
			// When waiting parts of the same major were released, a minor greater than zero is
			// re-run through processCmd without the multi-order parameter. This stops it from
			// being delayed again.
			if (hasRemovedOrders && cmd.getOrder().getMinor() > 0) {
				cmd.removeParameter(strings[46]);
				try {
					cmd.setParameter( strings[129],strings[26]);
					processCmd(cmd, false);
				}
				catch (InterruptedException e) {
					LOG.error(strings[130], e);
				}
				return;
			}
		}

		//sending the order to the area
		storeAndDispatch(cmd, area, node);
	}

	private void saveCmd(ProductionCmd cmd, IProductionArea area) throws RecoverableException {
		IPersistenceNode node = getPersistenceNode();
		notifyArea(area, cmd);
		node.save(cmd);
	}


	/**
	* Checks whether the area holds a not yet released order of the given booth
	* whose state still has one of the production bits set.
	*/
	private boolean hasWaitingOrders(int booth, IProductionArea area, IPersistenceNode node) {
		int flag = Order.Component._0_2;
		QueueInfo[] qInfo;
		String areaId = area.getServiceId();
		try {
			qInfo = node.retrieveInfoExceptStatus(areaId, 1024);
			for (int j = 0; j < qInfo.length; j++) {
				if ( (booth == qInfo[j].getBooth() || flag != 0) &&
						(node.retrieveStoredCmd(qInfo[j].getSeqNo()).getOrder().getOrderState() & 3) > 0) {
					return true;
				}
				if (flag != 0) {
					break;
				}
			}
		}
		catch (RecoverableException e) {
			LOG.error(strings[166] + areaId, e);
		}
		return false;
	}

	/**
	* Releases all delayed orders and resets the delayed command ids.
	*/
	private void processDelayedOrders(IPersistenceNode node) {
		try {
			QueueInfo[] delayedInfo = node.retrieveDelayedInfo();
			// Delayed releases are blocked while the loop reprocesses them. If an exception is
			// caught, the reset below is skipped and the flag stays false.
			delayedReleaseAllowed = false;
			for (int j = 0; j < delayedInfo.length; j++) {
				processCmd(node.retrieveDelayedOrder(delayedInfo[j].getSeqNo()), false);
				node.removeDelayedOrder(delayedInfo[j].getSeqNo());
				if (Order.Component._0_2 != 0) {
					break;
				}
			}
			node.resetDelayedCmdsId();
			delayedReleaseAllowed = true;
		}
		catch (RecoverableException e) {
			LOG.error(strings[47], e);
		}
		catch (InterruptedException e) {
			LOG.error(strings[48], e);
		}
	}

	private boolean processDelayedMultiOrders(IPersistenceNode node, int major) {
		boolean hasRemovedOrder = false;
		try {
			QueueInfo[] delayedInfo = node.retrieveDelayedMultiOrderInfo();
			int released = 0;
			if (delayedInfo.length > 0) {
				for (int j = 0; j < delayedInfo.length; j++) {
					// Each pass fetches by major, not by the listed sequence number. Only commands
					// whose major matches are reprocessed and removed.
					ProductionCmd cmd = node.retrieveDelayedMultiOrder(major);
					if (cmd != null && cmd.getOrder().getMajor() == major) {
						cmd.removeParameter(strings[46]);
						processCmd(cmd, false);
						hasRemovedOrder = true;
						node.removeDelayedMultiOrder(cmd.getOrder().getOrderKey());
						released++;
					}
					if (Order.Component._0_2 != 0) {
						break;
					}
				}
				// Delayed multi-order ids are reset only when every listed entry was released in
				// this pass.
				if (released == delayedInfo.length) {
					node.resetDelayedMultiOrderCmdsId();
				}
			}
		}
		catch (RecoverableException e) {
			LOG.error(strings[47], e);
		}
		catch (InterruptedException e) {
			LOG.error(strings[48], e);
		}
		return hasRemovedOrder;
	}

	private void storeAndDispatch(ProductionCmd cmd, IProductionArea area, IPersistenceNode node) throws RecoverableException {
		ProductionCmd origCmd = resolveCmd(cmd, area);
		if (origCmd != null) {
			Order ord = origCmd.getOrder();
			// An order now in state 1 that previously had bit 2 set is re-sent as command 56.
			if (ord.hasState(1) && (ord.getLastState() & 2) > 0) {
				origCmd.getHeader().setCommand(56);
			}
			if (!(area instanceof RapidTurnoverArea)) {
				refreshCmd(origCmd, false);
			}
			notifyArea(area, origCmd);
			// The state is recorded after notifying, so the next dispatch compares against what
			// the area last saw.
			origCmd.getOrder().setLastState(origCmd.getOrder().getOrderState());

			if (origCmd.getOrder() != null && (origCmd.getOrder().getHideMobileDTStatus() == 1 || origCmd.getOrder().hasHideMobileDTStatus(4))) {
				origCmd.getOrder().removeAllTimeEvent();
			}
			node.save(origCmd);
			if (origCmd.isCommand(7)) {
				updtKvsStatusCmd.clearParameters();
				notifyArea(area, updtKvsStatusCmd);
			}
			// The caller's command receives the merged header, order and timings.
			cmd.copyHeader(origCmd);
			cmd.copyOrder(origCmd);
			cmd.setPpta_npSharpTime(origCmd.getPpta_npSharpTime());
			cmd.setPpta_persistenceTime(origCmd.getPpta_persistenceTime());
		}
	}

	private void updateRoutedCmd(ProductionCmd cmd, IProductionArea area) throws RecoverableException {
		ProductionCmd origCmd;
		IPersistenceNode node = getPersistenceNode();
		// The sequence number is resolved from the order key before the routed copy is looked up.
		cmd.getOrder().setSeqNo(node.retrieveSeqNoForOrderKey(cmd.getOrder().getOrderKey()));
		origCmd = node.retrieveRoutedCmd(cmd.getOrder().getSeqNo(), cmd.getHeader().getDestination());
		if (origCmd != null) {
			origCmd.getHeader().setCommand(cmd.getHeader().getCommand());
			area.processCmd(origCmd);
			node.save(origCmd);
		}
	}




	private void routeAndSave(ProductionCmd cmd, IProductionArea area) throws RecoverableException {

		Map fwList;
		Map blockList;
		if (cmd.getHeader().isRouted()) {
			// The lists are taken before resolving because the stored command may replace cmd.
			// They are transferred only when a different order object came back.
			fwList = cmd.getOrder().getLocalBlockList();
			blockList = cmd.getOrder().getLocalGrillList();
			cmd = resolveCmd(cmd, area);
			if (fwList != cmd.getOrder().getLocalBlockList()) {
				cmd.getOrder().transferBlockList(fwList);
				cmd.getOrder().transferGrillList(blockList);
			}
		}
		notifyArea(area, cmd);
		getPersistenceNode().save(cmd);
	}

	private ProductionCmd resolveCmd(ProductionCmd cmd, IProductionArea area) throws RecoverableException {
		int flag = Order.Component._0_2;
		ProductionCmd ret = cmd;
		IPersistenceNode node = getPersistenceNode();
		ProductionCmd stored = null;
		// A sequence number of -1 means none is assigned yet. The order key is tried first, and
		// only if that also yields -1 is a new number created.
		if (cmd.getOrder().getSeqNo() == -1 && cmd.getOrder().getOrderKey() != null) {
			cmd.getOrder().setSeqNo(node.retrieveSeqNoForOrderKey(cmd.getOrder().getOrderKey()));
		}
		resolve: {
			if (cmd.getOrder().getSeqNo() == -1) {
				Order ord = cmd.getOrder();
				// Only a newly numbered order gets its routing group applied and cancels earlier
				// open orders from the same originator.
				ord.setSeqNo(node.createNextSeqNo()); //creates new seq Number
				applyRoutingGroup(ord);
				cancelMatchingOrders(cmd, area);
				if (flag == 0) {
					break resolve;
				}
			}
			if (cmd.getHeader().isRouted()) {
				stored = node.retrieveRoutedCmd(cmd.getOrder().getSeqNo(), cmd.getHeader().getDestination());

				if (stored != null) {
					if (strings[26].equals(stored.getParameter(strings[39]))) {
						stored.getOrder().restoreFilteredSubItems();
						if (flag != 0) {
							stored = node.retrieveStoredCmd(cmd.getOrder().getSeqNo());
						}
					}
				}
			}
			else {
				stored = node.retrieveStoredCmd(cmd.getOrder().getSeqNo());
			}
			if (stored != null) {
				Order origOrd = stored.getOrder();
				Order ord = cmd.getOrder();
				if (origOrd != null && ord != null) {
					// Bits in 0x7f8600 are masked off so only the base state is compared. For
					// example, a stored state of 0x8640 reduces to 64, and an incoming base state
					// of 2 then raises the RuntimeException below.
					int origState = origOrd.getOrderState() & ~0x7f8600;
					int currState = ord.getOrderState() & ~0x7f8600;
					if ( (origState == 64 || origState == 128) && currState == 2) {
						StringBuffer err = new StringBuffer();
						err.append(strings[37]).append(origOrd.getOrderKey()).append(strings[40]).append(cmd.getHeader().getOriginator())
							.append(strings[44]).append(origOrd.getOrderState()).append(strings[41]).append(ord.getOrderState()).append(strings[45]);
						LOG.error(err.toString());
						throw new RuntimeException(err.toString());
					}
				}
				stored.mergeWith(cmd);
				ret = stored;
				if (flag == 0) {
					break resolve;
				}
			}
			// A non-routed command with no stored match resolves to null. A routed one falls
			// through and is returned as received.
			if (!cmd.getHeader().isRouted()) {
				if (cmd.getOrder() != null) {
					LOG.debug(new StringBuffer().append(strings[43]).append(cmd.getOrder().getOrderKey())
							.append(strings[42]).append(cmd.getHeader().getOriginator())
							.append(strings[36]).append(cmd.getHeader().getDestination())
							.append(".").toString());
				}
				ret = null;
			}
		}
		String checkTandem = null;
		if (ret != null) {
			checkTandem = (String)ret.getParameter(strings[38]);
		}
		// A tandem check value of "0" drops time event 21 and removes the parameter, so the next
		// resolve does not repeat it.
		if (checkTandem != null && "0".equals(checkTandem)) {
			ret.getOrder().removeTimeEvent(21);
			ret.removeParameter(strings[38]);
		}
		return ret;
	}

	private void applyRoutingGroup(Order ord) {
		IPersistenceNode node = getPersistenceNode();
		String groupId = ord.mountRoutingGroup();
		String group = null;
		try {
			// The persistence node's config is checked first. On a miss, the store config value is
			// cached into it for later orders.
			group = node.retrieveConfig(null, groupId);
		}
		catch (RecoverableException e) {
			LOG.error(strings[247] + groupId + "'", e);
		}
		if (group == null) {
			group = StoreDB.getInstance().getConfig().getParameter(strings[85], groupId);
			if (group != null) {
				try {
					node.saveConfig(null, groupId, group);
				}
				catch (RecoverableException e) {
					LOG.error(strings[248] + groupId + "'", e);
				}
			}
		}
		if (group != null) {
			ord.setGroupRouting(group);
		}
	}

	private void swapTandems(ProductionCmd cmd, IProductionArea area) throws RecoverableException {
		IPersistenceNode node = getPersistenceNode();
		// Both parameters must hold integers, or parseInt throws NumberFormatException.
		int order1 = Integer.parseInt((String)cmd.getParameter(strings[132]));
		int order2  = Integer.parseInt((String)cmd.getParameter(strings[131]));

		ProductionCmd ord1 = node.retrieveStoredCmd(order1);
		ProductionCmd ord2 = node.retrieveStoredCmd(order2);

		// If the first order is missing or belongs to another area, both are taken as routed
		// copies for this area.
		if (ord1 == null || !ord1.getHeader().getDestination().equals(area.getServiceId())) {
			ord1 = node.retrieveRoutedCmd(order1, area.getServiceId());
			ord2 = node.retrieveRoutedCmd(order2, area.getServiceId());
		}

		long tandem1 = ord1.getOrder().getTandem();
		long tandem2 = ord2.getOrder().getTandem();
		// Each order receives the other's tandem under command 29. Both are notified before either
		// is saved.
		ord1.setParameter(strings[133], String.valueOf(tandem2));
		ord1.getHeader().setCommand(29);
		notifyArea(area, ord1);


		ord2.setParameter(strings[133], String.valueOf(tandem1));
		ord2.getHeader().setCommand(29);
		notifyArea(area, ord2);
		node.save(ord1);
		node.save(ord2);
	}

	private void cancelMatchingOrders(ProductionCmd cmd, IProductionArea area) {
		int flag = Order.Component._0_2;
		if (isRoutingDisabled()) {
			return;
		}
		IPersistenceNode node = getPersistenceNode();
		ProductionCmd stored;
		try {
			QueueInfo[] info = node.retrieveInfoByStatus(cmd.getHeader().getDestination(), 1);
			for (int j = 0; j < info.length; j++) {
				// same originator and same first seven characters of the order key
				if (info[j].getSrc().equals(cmd.getHeader().getOriginator()) &&
					info[j].getOrderKey().substring(0, 7).equals(cmd.getOrder().getOrderKey().substring(0, 7))) {
					stored = node.retrieveStoredCmd(info[j].getSeqNo());
					stored.getHeader().setCommand(12);
					stored.getOrder().setOrderState(256);
					node.save(stored);
					notifyArea(area, stored);

					ProductionCmd[] routed = node.retrieveRoutedCmds(info[j].getSeqNo());
					for (int ind = 0; ind < routed.length; ind++) {
						ProductionCmd cds = routed[ind];
						// Routed copies are cancelled and saved even when their area is not
						// registered. Only the notification is skipped.
						IProductionArea routedArea = (IProductionArea)productionAreas.get(cds.getHeader().getDestination());
						cds.getHeader().setCommand(12);
						cds.getOrder().setOrderState(256);
						node.save(cds);
						if (routedArea != null) {
							notifyArea(routedArea, cds);
						}
						if (flag != 0) {
							break;
						}
					}
				}
				if (flag != 0) {
					break;
				}
			}
		}
		catch (RecoverableException e) {

			LOG.warn(strings[53], e);
		}
	}

}
