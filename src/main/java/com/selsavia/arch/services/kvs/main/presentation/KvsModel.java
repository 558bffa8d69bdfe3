/*
 * Keeps the kitchen display state for one named display: three order lists (unserved, held and
 * served), the current selection, auxiliary side areas and production status fields. Orders arrive
 * either as a full list through refreshOrders or one at a time through processReceivedOrder, which
 * routes each view to an auxiliary area or moves it between the three lists. Every change ORs a
 * bit into the hints field, and a caller reads getHints and then calls clearHints to learn what
 * must be repainted. Methods that touch the lists are mostly synchronized on the model, and number
 * formatting locks the shared NumberFormat separately.
 */
package com.selsavia.arch.services.kvs.main.presentation;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.Production;
import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.config.wrappers.services.Configuration;
import com.selsavia.arch.datatypes.views.IViewTimes;
import com.selsavia.arch.services.kvs.main.KvsParameter;
import com.selsavia.arch.services.kvs.main.core.KvsView;
import com.selsavia.arch.util.types.NumberHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.view.ItemView;
import com.selsavia.arch.view.ViewConverter;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * Owns the order lists and selection state; the inner AuxKvsModel subclasses share its hints, find
 * and canOrderBeSelected because they are non-static inner classes.
 */
public class KvsModel {

	private static final Log LOG = LogFactory.getLog(com.selsavia.arch.services.kvs.main.presentation.KvsModel.class);

	/**
	 * Repaint hint bits are powers of two so they combine with OR, for example HINT_CELLS |
	 * HINT_STATUS gives 3.
	 */
	public static final int HINT_CELLS          = 1;
	public static final int HINT_STATUS         = 2;
	public static final int HINT_SELECTED_ORDER = 4;
	public static final int HINT_RESIZE         = 8;
	public static final int HINT_TIME           = 16;

	/**
	 * Cap on the served list; when an insert makes it longer than this, the oldest entry at the
	 * tail is dropped.
	 */
	private static final int MAX_BUMPED_ORDERS  = 40;

	/**
	 * Type codes for auxiliary areas; findOrCreateAux builds only BUN_BUFFER and SUMMARY and
	 * throws for any other code, REGULAR included.
	 */
	public static final int REGULAR = 0;
	public static final int BUN_BUFFER = 1;
	public static final int SUMMARY = 2;



	private final KvsParameter configuration;

	private final LinkedList parkOrders    = new LinkedList();
	private final LinkedList unServedOrders = new LinkedList();
	private final LinkedList servedOrders  = new LinkedList();
	/**
	 * Maps a cell number to an index into unServedOrders, replaced wholesale by setCellIds and
	 * read by getOrderAt.
	 */
	private final Map cellIds                = new HashMap();

	private final String kvsName;
	private boolean backupAsPrimary;
	private String productionName;
	private String productionVersion;
	private String productionPkg;
	private String kvsAlias;
	private String warnMessage;
	private List serviceList;

	/**
	 * -1 marks production numbers that setProductionNumbers has not supplied yet.
	 */
	private long avgTotalTime         = -1;
	private long avgTotalAndHeldTime  = -1;
	private int totalTc               = -1;

	private KvsView selectedOrder        = null;
	private KvsView selectedRunnerOrder  = null;

	/**
	 * Accumulated repaint flags; starts as HINT_STATUS in the constructor so the first paint draws
	 * the status area.
	 */
	private int hints               = 0;

	/**
	 * Offset into the held list; reset to 0 whenever a held order leaves that list or
	 * selectFirstOrder runs, and clamped after each received order.
	 */
	private int heldShift           = 0;
	/**
	 * Time of the last selection that arms the cursor reset in shouldGoHome; -1 means no reset is
	 * pending.
	 */
	private long selectTime         = -1;

	private String prodVolume;
	private boolean multipleVolumes;
	private String sideAlias;


	private List auxAreas = new LinkedList();

	private final NumberFormat kvsNumberFormat;

	/**
	 * The minimum fraction digits after the constructor applies the configured currency decimals,
	 * restored by formatNumber when no tender type applies.
	 */
	private final int originalFractionDigits;

	public KvsModel(String kvsName, Configuration configFile) {

		this.kvsName = kvsName;
		hints = HINT_STATUS;
		configuration = new KvsParameter(configFile, kvsName);
		kvsNumberFormat = NumberHelper.getKVSNumberFormat(configuration.getLocale());
		// A configured decimal count of -1 or below keeps the locale default of the number format.
		if (configuration.getCurrencyDecimals()>-1) {
			kvsNumberFormat.setMinimumFractionDigits(configuration.getCurrencyDecimals());
		}
		originalFractionDigits = kvsNumberFormat.getMinimumFractionDigits();

		Production prod = StoreDB.getInstance().getProduction();
		// Production volume reporting is honoured only when the store defines more than one
		// volume; this is computed once here and read by setSideStatus.
		multipleVolumes =
				prod!=null &&
				prod.getVolumeTable()!=null &&
				prod.getVolumeTable().getVolume()!=null &&
				prod.getVolumeTable().getVolume().size()>1;
		// The summary area is created and enabled up front only when the configuration asks for
		// it; otherwise it is created lazily by getSummaryOrder or getAuxArea.
		if (configuration.isSummaryEnabled()) {
			AuxKvsModel summ = findOrCreateAux(SUMMARY);
			summ.setEnabled(true);
		}
	}

	public String getKvsName() {
		return kvsName;
	}

	public int getHints() {
		return hints;
	}

	public void clearHints() {
		hints = 0;
	}

	public KvsParameter getConfiguration() {
		return configuration;
	}


	/**
	 * Rebuilds all three lists from a full snapshot; a null list leaves the current state
	 * untouched. Each view is normalised (optionally unbound, then sorted recursively) before it
	 * is classified as served, held or unserved.
	 */
	synchronized public void refreshOrders(List newOrders) {
		if (newOrders == null) {
			return;
		}

		hints |= HINT_CELLS;

		parkOrders.clear();
		unServedOrders.clear();
		servedOrders.clear();

		for (Iterator iterator = newOrders.iterator(); iterator.hasNext();) {
			KvsView view = (KvsView)iterator.next();

			if (configuration.mustUnboundItems()) {
				ViewConverter.unBoundItems(view, configuration.unboundFamilyGroups());
			}

			ViewConverter.sortViewRecursivelly(view);

			if (view.isServed()) {
				// Served views with either bit of mask 0x1800 set in their sale status are left
				// out of the served list entirely.
				if ((view.getSaleStatus() & 0x1800) != 0) {
					continue;
				}

				// Inserting at the head and trimming the tail keeps the 40 served views seen last
				// in input order; the 41st served view pushes out the first one seen, before any
				// sorting happens.
				servedOrders.add(0, view);
				if (servedOrders.size() > MAX_BUMPED_ORDERS) {
					servedOrders.removeLast();
				}
			} else if (view.isHeld()) {
				parkOrders.add(view);
			} else {
				unServedOrders.add(view);
			}
		}

		//Sorts the maxBumpedOrders
		Collections.sort(servedOrders, new BumpedOrdersComparator());
		// Unserved orders are ordered by ascending tandem value; held orders keep their input
		// order.
		Collections.sort(unServedOrders, KvsViewComparator.INSTANCE);
	}

	public List getParkedOrders() {
		return parkOrders;
	}

	public List getUnServedOrders() {
		return unServedOrders;
	}

	/**
	 * Returns unserved orders whose order time is before the auto-bump threshold, shifted by the
	 * server-to-display clock delta. For example, current time 100000, auto-bump time 30000 and
	 * delta 2000 give a threshold of 72000, so an order timed 71999 is returned. An empty result
	 * is the shared immutable empty list, so callers must not add to it.
	 */
	synchronized public List getUnservedOldOrders(long currentTime) {
		if (unServedOrders.size()==0) {
			return Collections.EMPTY_LIST;
		}
		long timeToCheck = currentTime - configuration.getAutoBumpTime() + configuration.getProdKvsDeltaTime();

		List oldOrders = null;

		for (Iterator iter = unServedOrders.iterator(); iter.hasNext();) {
			KvsView view = (KvsView)iter.next();
			if (view.getViewTimes().getOrderTime()<timeToCheck) {
				if (oldOrders==null) {
					oldOrders = new LinkedList();
				}
				oldOrders.add(view);
			}
		}
		return oldOrders==null ? Collections.EMPTY_LIST :oldOrders;
	}

	public KvsView getSelectedOrder() {
		return selectedOrder;
	}

	public KvsView getSelectedRunnerOrder() {
		return selectedRunnerOrder;
	}



	/**
	 * When the selected order is not in the unserved list, find gives -1 and the increment turns
	 * it into 0, so the first unserved order is returned; null comes back only with no selection
	 * or when the selection is last.
	 */
	public KvsView getNextOrderFromSelected() {
		if (selectedOrder != null) {
			int index = find(selectedOrder.getOrderKey(), unServedOrders);
			index++;
			if (index < unServedOrders.size()) {
				return (KvsView)unServedOrders.get(index);
			}
		}
		return null;
	}

	/**
	 * Stores the server clock minus the local clock, which getUnservedOldOrders adds back when
	 * comparing order times.
	 */
	public void updateTimers(long serverDate, long kdsDate) {
		configuration.setProdKvsDeltaTime(serverDate - kdsDate);
	}

	public void zoom() {
		hints |= HINT_RESIZE;
		hints |= HINT_STATUS;
		configuration.zoom();
	}

	/**
	 * Selecting the first held order also resets or arms the cursor timer through
	 * setSelectedOrderKey.
	 */
	synchronized public KvsView getFirstParkOrder() {
		if (parkOrders.size() > 0) {
			KvsView order = (KvsView)parkOrders.get(0);
			setSelectedOrderKey(order.getOrderKey());
			return order;
		}
		return null;
	}

	/**
	 * If the side key names an auxiliary area's controller, the value is read as a boolean that
	 * enables or disables that area. Otherwise the value is parsed as XML: the attributes of the
	 * first element set the volume and the side alias, and each child element becomes one
	 * ServiceInfo.
	 */
	public void setSideStatus(String side, String value) {
		AuxKvsModel auxKvsModel = findAuxArea(side);
		hints |= HINT_STATUS;
		if (auxKvsModel != null) {
			auxKvsModel.setEnabled(Boolean.valueOf(value).booleanValue());
			hints |= HINT_RESIZE;
			return;
		}
		try {
			XmlCursor headCursor = XmlObject.Factory.parse(value).newCursor();

			headCursor.toFirstChild();
			// The side alias is cleared first so a message without that attribute makes
			// getKvsAlias fall back to the production alias.
			sideAlias = null;
			if (headCursor.toFirstAttribute()) {
				do {
					String qName = headCursor.getName().getLocalPart();
					if (qName.equals(NAMES[2])) {
						if (!multipleVolumes) {
							// Inside a do-while, continue jumps straight to the toNextAttribute
							// test, so the alias check is skipped for this attribute as well.
							continue;
						}
						prodVolume = headCursor.getTextValue();
					}
					if (qName.equals(NAMES[1])) {
						sideAlias = headCursor.getTextValue();
					}
				} while(headCursor.toNextAttribute());
				// Back from the attribute to its element so toFirstChild below walks the service
				// entries.
				headCursor.toParent();
			}
			// A new list replaces the old one on every XML message, even when the element has no
			// children; that early return skips the showCellSideStatus call at the end.
			serviceList = new ArrayList();
			if (!headCursor.toFirstChild()) {
				return;
			}
			do {
				ServiceInfo info = parseServiceInfo(headCursor);
				serviceList.add(info);
			} while(headCursor.toNextSibling());

		} catch(XmlException e) {
			// A parse error, or a service element without attributes, ends parsing here; the
			// services read before it stay in serviceList.
			LOG.warn(NAMES[0], e);
		}
		configuration.showCellSideStatus(false);
	}


	/**
	 * Returns the auxiliary area whose controller key equals the given key, or null; the key must
	 * not be null because equals is called on it.
	 */
	public AuxKvsModel findAuxArea(String key) {
		for (Iterator iterator = auxAreas.iterator(); iterator.hasNext();) {
			AuxKvsModel model = (AuxKvsModel)iterator.next();
			if (key.equals(model.prodController)) {
				return model;
			}
		}
		return null;
	}

	/**
	 * Reads one service element's attributes into a ServiceInfo; push and pop return the cursor to
	 * the element so the caller's toNextSibling moves to the next service. An element with no
	 * attributes throws, which aborts the caller's whole loop.
	 */
	private ServiceInfo parseServiceInfo(XmlCursor headCursor) throws XmlException{
		headCursor.push();

		if (!headCursor.toFirstAttribute()) {
			throw new XmlException(NAMES[8]);
		}

		// Attributes that are absent leave the ServiceInfo fields at their initial values.
		ServiceInfo info = new ServiceInfo();
		do {
			String qName = headCursor.getName().getLocalPart();
			if (qName.equals(NAMES[13])) {
				info.alias = headCursor.getTextValue();
			}
			if (qName.equals(NAMES[12])) {
				info.queueId = headCursor.getTextValue();
			}
			if (qName.equals(NAMES[9])) {
				info.side = headCursor.getTextValue();
			}
			if (qName.equals(NAMES[7])) {
				info.available = Boolean.valueOf(headCursor.getTextValue()).booleanValue();
			}
			if (qName.equals(NAMES[11])) {
				info.hourAverage = headCursor.getTextValue();
			}
			if (qName.equals(NAMES[10])) {
				info.dayAverage = headCursor.getTextValue();
			}
		} while(headCursor.toNextAttribute());
		headCursor.pop();

		return info;
	}


	public String getProdVolume() {
		return prodVolume;
	}


	public List getServiceList() {
		return serviceList;
	}

	public void enableShowOrderAmount(boolean showOrderAmount) {
		hints |= HINT_CELLS;
		configuration.setShowOrderAmount(showOrderAmount);
	}

	public void paintBackgroundGrillLines(boolean paint) {
		hints |= HINT_CELLS;
		getConfiguration().setGrillLinesPaintBackground(paint);
	}

	public List getServedOrders() {
		return servedOrders;
	}

	/**
	 * Creates the bun buffer area on first use, so the returned list is never null.
	 */
	public List getBunOrders() {
		AuxKvsModel bunSide = findOrCreateAux(BUN_BUFFER);
		return bunSide.auxOrders;
	}

	/**
	 * The summary area always holds exactly one view, the placeholder or the last summary
	 * received.
	 */
	public List getSummaryOrder() {
		AuxKvsModel summaryOrder = findOrCreateAux(SUMMARY);
		return summaryOrder.auxOrders;
	}

	/**
	 * Asking the bun buffer with no current selection auto-selects its first selectable order as a
	 * side effect.
	 */
	public boolean isBunBufferOrderSelected(String orderKey) {
		AuxKvsModel aux = findOrCreateAux(BUN_BUFFER);
		if (aux == null) {
			return false;
		}
		return aux.isOrderSelected(orderKey);
	}

	/**
	 * Normalises the view as refreshOrders does, then hands it to the auxiliary area owning the
	 * side key, if any; a disabled area drops it and returns false. Otherwise the view is moved
	 * into the list matching its state. The return value is true only when an unserved update says
	 * the layout changed.
	 */
	synchronized public boolean processReceivedOrder(String sideKey, final KvsView view) {
		hints |= HINT_CELLS;

		if (configuration.mustUnboundItems()) {
			ViewConverter.unBoundItems(view, configuration.unboundFamilyGroups());
		}

		ViewConverter.sortViewRecursivelly(view);

		AuxKvsModel auxKvsModel = findAuxArea(sideKey);
		boolean changed = false;

		if (auxKvsModel != null) {
			if (auxKvsModel.isEnabled()) {
				changed = auxKvsModel.processReceivedOrder(view);
			}
			return changed;
		}

		if (view.isServed()) {
			processServedOrder(view);
		}
		else if (view.isHeld()) {
			processHeldOrder(view);
		}
		else {
			changed = updateUnServedOrder(view);
		}

		// Keeps the held offset inside the held list after a removal; with one held order left and
		// an offset of 1 it becomes 0.
		if (heldShift >= parkOrders.size() && heldShift > 0) {
			heldShift = parkOrders.size() -1;
		}

		// Swaps in the new view object so the selection shows the latest content of the same
		// order.
		if (selectedOrder != null && selectedOrder.getOrderKey().equals(view.getOrderKey())) {
			selectedOrder = view;
		}
		selectTime = System.currentTimeMillis();

		return changed;
	}


	/**
	 * An unserved view is kept only if it has items or is a skip-car order; otherwise it is
	 * removed from, or never added to, the unserved list. A kept view that was held or served, or
	 * never seen, is moved to the end of the unserved list before re-sorting. changed becomes true
	 * only when a kept view did not come from the held list.
	 */
	private boolean updateUnServedOrder(KvsView view) {
		boolean changed = false;
		boolean keep = (view.getItemView().size() > 0 || view.isSkipCarOrder());
		int index = find(view.getOrderKey(), unServedOrders);

		if (index == -1) {
			index = find(view.getOrderKey(), parkOrders);

			if (index >= 0) {
				// A view that was held and now arrives empty is removed from the held list and not
				// re-added anywhere.
				parkOrders.remove(index);
				heldShift = 0;
			} else {
				index = find(view.getOrderKey(), servedOrders);
				changed = keep;

				if (index >= 0) {
					servedOrders.remove(index);
				}
			}
			if (keep) {
				unServedOrders.addLast(view);
			}
		} else {
			if (keep) {
				unServedOrders.set(index, view);
			} else {
				unServedOrders.remove(index);
			}
		}

		Collections.sort(unServedOrders, KvsViewComparator.INSTANCE);
		//Select the ticket if CanBump indicator comes in, also it shouln't do it if the order was already selected.
		if (view.canBump() && unServedOrders.size()>0 && ((view.getOrderKey().equals(((KvsView)unServedOrders.getFirst()).getOrderKey()) && (selectedOrder == null || !selectedOrder.getOrderKey().equals(view.getOrderKey()))) || getConfiguration().shouldBumpOnlyFirst())){
			selectFirstOrder();
		}
		return changed;
	}

	/**
	 * The first time an order arrives served, it is pulled out of the unserved list, or failing
	 * that the held list, and pushed to the head of the served list. A selection pointing at it is
	 * cleared. Repeat updates only replace the view in place.
	 */
	private void processServedOrder(KvsView view) {
		int index = find(view.getOrderKey(), servedOrders);
		int index2 = -1;
		int index3 = -1;

		if (index == -1) {
			// Remove line from other lists if it is the first time we see the order.
			index2 = find(view.getOrderKey(), unServedOrders);

			if (index2 >= 0) {
				unServedOrders.remove(index2);
			} else {
				index3 = find(view.getOrderKey(), parkOrders);

				if (index3 >= 0) {
					parkOrders.remove(index3);
					heldShift = 0;
				}
			}

			servedOrders.addFirst(view);

			if (servedOrders.size() > MAX_BUMPED_ORDERS) {
				servedOrders.removeLast();

			}
			// Clearing through setSelectedOrderKey also disarms the cursor reset timer.
			if (view.getOrderKey().equals(getSelectedOrderKey())) {
				setSelectedOrderKey(null);
			}
		} else {
			servedOrders.set(index, view);
		}
	}

	/**
	 * A newly held order is moved from the unserved list to the end of the held list and loses the
	 * selection if it had it; a repeat update replaces it in place.
	 */
	private void processHeldOrder(KvsView view) {
		int index = find(view.getOrderKey(), parkOrders);

		if (index == -1) {
			index = find(view.getOrderKey(), unServedOrders);

			if (index >= 0) {
				unServedOrders.remove(index);
			}
			if (view.getOrderKey().equals(getSelectedOrderKey())) {
				setSelectedOrderKey(null);
			}
			parkOrders.addLast(view);
		} else {
			parkOrders.set(index, view);
		}
	}


	/**
	 * Returns the index of the first view whose key equals name, or -1 when there is no match or
	 * either argument is null.
	 */
	synchronized private int find(String name, List orderList) {
		if (name == null || orderList == null) {
			return -1;
		}
		int x = -1;

		for (ListIterator it = orderList.listIterator(); it.hasNext();) {
			KvsView view = (KvsView)it.next();

			if (name.equals(view.getOrderKey())) {
				// nextIndex is one past the element just returned by next, hence the minus one.
				x = it.nextIndex() - 1;
				break;
			}
		}
		return x;
	}

	/**
	 * Logs only when the production name changes between null and non-null. An isBackup of -1
	 * keeps the previous backup flag, 1 sets it, and any other value clears it.
	 */
	public void setProductionInformation(String productionName, String productionVersion, String productionPkg, String kvsAlias, int isBackup) {
		if (productionName == null && this.productionName != null) {
			LOG.info(NAMES[6] + this.productionName + NAMES[4]);
		} else if (this.productionName == null && productionName != null) {
			LOG.info(NAMES[6] + productionName + NAMES[5]);
		}
		this.productionName = productionName;
		this.productionVersion = productionVersion;
		this.productionPkg = productionPkg;
		this.kvsAlias = kvsAlias;
		if (isBackup!=-1) {
			this.backupAsPrimary = (isBackup==1);
		}
		hints |= HINT_STATUS;
	}

	public AuxKvsModel getAuxArea(int type) {
		return findOrCreateAux(type);
	}

	/**
	 * The key stored here is what findAuxArea matches against side keys in received orders and
	 * status messages.
	 */
	public void setAuxProdController(String key, int type) {
		AuxKvsModel model = findOrCreateAux(type);
		model.prodController = key;
	}

	/**
	 * At most one area exists per type; the first request creates it and adds it to auxAreas.
	 */
	private AuxKvsModel findOrCreateAux(int type) {
		for (Iterator iterator = auxAreas.iterator(); iterator.hasNext();) {
			AuxKvsModel model = (AuxKvsModel)iterator.next();
			if (model.type == type) {
				return model;
			}
		}
		AuxKvsModel model;
		switch(type) {
		case BUN_BUFFER:
			model = new BunbufferKvsModel();
			break;
		case SUMMARY:
			model = new SummaryKvsModel();
			break;
		default:
			throw new RuntimeException(NAMES[3] + type);
		}
		auxAreas.add(model);
		return model;
	}

	public String getProductionName() {
		return productionName;
	}



	public boolean isProductionBackupWorkingAsPrimary() {
		return backupAsPrimary;
	}



	public boolean isBunBufferEnabled() {
		return configuration.isBunBufferEnabled();
	}

	public boolean isRunnerBoxEnabled() {
		return configuration.isRunnerBoxEnabled();
	}

	public String getProductionVersion() {
		return productionVersion;
	}

	public String getProductionPkg() {
		return productionPkg;
	}

	/**
	 * Only clearing the message requests a cell repaint; setting one leaves the hints alone.
	 */
	public void setWarnMessage(String warnMessage) {
		this.warnMessage = warnMessage;
		if (warnMessage == null) {
			hints |= HINT_CELLS;
		}
	}

	public String getWarnMessage() {
		return warnMessage;
	}



	/**
	 * Recall mode changes what the cells and status area show, so both are flagged.
	 */
	public void toogleRecallMode() {
		configuration.setRecallMode(!configuration.isRecallMode());
		hints |= HINT_CELLS | HINT_STATUS;
	}



	/**
	 * The alias from the last side status message, when present, takes precedence over the
	 * production alias.
	 */
	public String getKvsAlias() {
		return sideAlias!=null ? sideAlias : kvsAlias;
	}


	public long getAvgTotalTime() {
		return avgTotalTime;
	}

	public long getAvgTotalAndHeldTime() {
		return avgTotalAndHeldTime;
	}

	public int getTotalTC() {
		return totalTc;
	}

	public void setProductionNumbers(long avgTime, long avgTimePlusHeldTIme, int totalTc) {
		avgTotalTime         = avgTime;
		avgTotalAndHeldTime  = avgTimePlusHeldTIme;
		this.totalTc         = totalTc;
		hints |= HINT_STATUS;
	}

	/**
	 * The array parameter shadows the field, so this.servedOrders is the list. Each key is removed
	 * from the first of the served, unserved and held lists that contains it, and only the first
	 * match in that list. When the side belongs to an auxiliary area, only that area is cleaned.
	 */
	synchronized public void cleanupOrders(String side, String[] servedOrders) {
		AuxKvsModel auxKvsModel = findAuxArea(side);

		if (auxKvsModel != null) {
			auxKvsModel.cleanupOrders(servedOrders);
			hints |= HINT_CELLS;
			return;
		}


		for (int i = 0; i < servedOrders.length; i++) {
			boolean found = false;

			for (Iterator it = this.servedOrders.iterator(); it.hasNext() && !found;) {
				KvsView view = (KvsView)it.next();

				if (view.getOrderKey().equals(servedOrders[i])) {
					it.remove();
					found = true;
				}
			}

			for (Iterator iterator = unServedOrders.iterator(); iterator.hasNext() && !found;) {
				KvsView view = (KvsView)iterator.next();

				if (view.getOrderKey().equals(servedOrders[i])) {
					iterator.remove();
					found = true;
				}
			}

			for (Iterator iterator = parkOrders.iterator(); iterator.hasNext() && !found;) {
				KvsView view = (KvsView)iterator.next();

				if (view.getOrderKey().equals(servedOrders[i])) {
					iterator.remove();
					found = true;
				}
			}
		}
		hints |= HINT_CELLS;
	}

	synchronized public void cleanupAllOrders() {
		unServedOrders.clear();
		servedOrders.clear();
		parkOrders.clear();
		hints |= HINT_CELLS;
	}

	public String getSelectedOrderKey() {
		return selectedOrder == null ? null : selectedOrder.getOrderKey();
	}

	public String getSelectedRunnerOrderKey() {
		return selectedRunnerOrder == null ? null : selectedRunnerOrder.getOrderKey();
	}

	/**
	 * Searches the unserved list, then the held list, for the key and selects the match; an
	 * unknown or null key clears the selection. The cursor reset timer is armed only when some
	 * selectable order came before the match. Selecting the first selectable order, for example,
	 * leaves selectTime at -1.
	 */
	synchronized public void setSelectedOrderKey(String orderKey) {
		hints |= HINT_SELECTED_ORDER;
		selectedOrder = null;
		List orders[] = new List[2];
		orders[0] = unServedOrders;
		orders[1] = parkOrders;
		boolean blockAutoSelect = false;

		if (orderKey != null) {
			done: for (int i = 0; i < orders.length; i++) {
				for (int q = 0; q < orders[i].size(); q++) {
					KvsView view = (KvsView)orders[i].get(q);

					if (view.getOrderKey().equals(orderKey)) {
						selectedOrder = view;
						selectTime = System.currentTimeMillis();
						if (!blockAutoSelect) {
							selectTime = -1;
						}
						break done;
					}
					// Marks that a selectable order was passed on the way to the target.
					blockAutoSelect |= canOrderBeSelected(view);
				}
			}
		}
		if (selectedOrder == null) {
			selectTime = -1;
		}
	}



	/**
	 * Runner selection is looked up only among unserved orders; an unknown or null key leaves no
	 * runner selection.
	 */
	public void setSelectedRunnerOrderKey(String orderKey) {
		hints |= HINT_SELECTED_ORDER;
		selectedRunnerOrder = null;
		List orders = unServedOrders;

		if (orderKey != null) {
			done: for (Iterator iterator = orders.iterator(); iterator.hasNext();) {
				KvsView view = (KvsView)iterator.next();
				// TODO: change this condition to use a BC
				if (view.getOrderKey().equals(orderKey)) {
					selectedRunnerOrder = view;
					break done;
				}
			}
		}
	}



	/**
	 * Selects the first selectable order, trying the unserved list and then the held list; if none
	 * qualifies, the previous selection is left as it was.
	 */
	public void selectFirstOrder() {
		hints |= HINT_SELECTED_ORDER;
		hints |= HINT_CELLS;
		heldShift = 0;

		List[] orders = new List[] {
			unServedOrders,
			parkOrders
		};

		done :
			for (int i = 0; i < orders.length; i++) {

				for (int q = 0; q < orders[i].size(); q++) {
					KvsView order = (KvsView)orders[i].get(q);

					if (canOrderBeSelected(order)) {
						selectedOrder = order;
						selectTime = System.currentTimeMillis();
						selectTime = -1;
						break done;
					}
				}

			}
	}

	/**
	 * An offset outside 1 to size-1 with zero curve resets the offset to 0. Otherwise the offset
	 * is stored and the selection moves curve places within the held list when the target is in
	 * range. A selection that is not held gives find -1, so a curve of 1 selects the first held
	 * order.
	 */
	synchronized public void setHeldShift(int shift, int curve) {
		if ((shift >= parkOrders.size() || shift <= 0) && curve == 0){
			heldShift = 0;
			hints |= HINT_CELLS;
			return;
		}
		heldShift = shift;

		if (selectedOrder != null) {
			int res = find(selectedOrder.getOrderKey(), parkOrders) + curve;

			if (res >= 0 && res < parkOrders.size()) {
				selectedOrder = (KvsView)parkOrders.get(res);
			}
		}
		hints |= HINT_CELLS;
	}

	public int getHeldShift() {
		return heldShift;
	}

	/**
	 * A positive server time refreshes the clock delta; the time hint is set in every case.
	 */
	public void refreshDateTime(long newServerSeconds) {
		if (newServerSeconds > 0) {
			updateTimers(newServerSeconds, System.currentTimeMillis());
		}
		hints |= HINT_TIME;
	}

	/**
	 * True once the reset delay has passed since an armed selection; for example selectTime 1000
	 * and delay 5000 give true from time 6001 on. A delay of 0 disables the reset.
	 */
	public boolean shouldGoHome() {
		int timeToResetCursor = configuration.getTimeToResetCursor();
		
		return timeToResetCursor != 0
		       && selectTime != -1
		       && selectTime + timeToResetCursor < System.currentTimeMillis();
	}

	/**
	 * An order with a key is selectable when it can be bumped, or always when the configuration
	 * says every order must be selectable.
	 */
	public boolean canOrderBeSelected(KvsView order) {
		return order != null 
		       && order.getOrderKey() != null
		       && (order.canBump() || getConfiguration().mustSelectAll());
	}

	/**
	 * Runner selection is limited to orders that are neither prepared, held nor skip-car orders.
	 */
	public boolean canOrderBeRunnerSelected(KvsView order) {
		return order != null 
			   && order.getOrderKey() != null
			   && !order.isPrepared()
			   && !order.isHeld()
			   && !order.isSkipCarOrder();
	}

	public void setRunnerBoxEnabled(boolean enableRunnerBox) {
		configuration.setRunnerBoxEnabled(enableRunnerBox);
		selectFirstOrder();
		hints |= HINT_RESIZE;
	}


	public void setAutoBumpTime(int autoBumpTimeInSeconds) {
		configuration.setAutoBumpTime(autoBumpTimeInSeconds);
	}

	/**
	 * The shared format is changed and used under its own lock so concurrent calls cannot mix
	 * fraction digit settings. A known tender code uses its currency decimals; a null or unknown
	 * code uses the decimals fixed in the constructor.
	 */
	public String formatNumber(BigDecimal amount, String tenderCode) {
		synchronized (kvsNumberFormat) {
			if (tenderCode != null) {
				TenderType tenderType = StoreDB.getInstance().getTenderTypes().getTenderType(tenderCode);
				if (tenderType!=null) {
					kvsNumberFormat.setMinimumFractionDigits(tenderType.getCurrencyDecimals());
				} else {
					kvsNumberFormat.setMinimumFractionDigits(originalFractionDigits);
				}
			} else {
				kvsNumberFormat.setMinimumFractionDigits(originalFractionDigits);
			}
			return this.kvsNumberFormat.format(amount);
		}
	}

	synchronized public void setCellIds(Map ids) {
		cellIds.clear();
		cellIds.putAll(ids);
	}

	/**
	 * Maps a cell to an index into the unserved list and returns that order only if it is
	 * selectable; an unmapped cell or a stale index past the end gives null. For example, with
	 * cell 3 mapped to 1, getOrderAt(3) returns the second unserved order.
	 */
	synchronized public KvsView getOrderAt(int cell) {
		Integer index = (Integer)cellIds.get(new Integer(cell));
		if (index == null) {
			return null;
		}
		int i = index.intValue();
		if (i >= unServedOrders.size()) {
			return null;
		}

		KvsView order = (KvsView)unServedOrders.get(i);
		return canOrderBeSelected(order) ? order : null;
	}


	/**
	 * Base for side areas that keep their own order list and selection, separate from the main
	 * lists. Which side key feeds an area is set by setAuxProdController, and enabled decides
	 * whether received orders are processed.
	 */
	abstract public class AuxKvsModel {
		protected final int type;
		protected final List auxOrders = new LinkedList();

		private String prodController = null;


		private boolean enabled = false;
		private KvsView selectedOrder = null;

		public AuxKvsModel(int type) {
			this.type = type;
		}

		/**
		 * Removes the first view matching each key and stops early once the list is empty. If the
		 * selected order was removed, the selection moves to the first selectable order left.
		 */
		public void cleanupOrders(String[] orders) {
			boolean removedSelected = false;
			for (int i = 0; i < orders.length && auxOrders.size() > 0; i++) {
				String order = orders[i];

				for (Iterator it = auxOrders.iterator(); it.hasNext();) {
					KvsView view = (KvsView)it.next();
					if (order.equals(view.getOrderKey())) {
						it.remove();
						if (selectedOrder!=null && selectedOrder.getOrderKey().equals(order)) {
							removedSelected = true;
						}
						break;
					}
				}
			}
			if (removedSelected) {
				setOrderSelected(null);
			}
		}

		/**
		 * With no current selection, the first selectable order is selected before the key is
		 * compared.
		 */
		public boolean isOrderSelected(String orderKey) {
			if (selectedOrder!=null) {
				return selectedOrder.getOrderKey().equals(orderKey);
			}
			setOrderSelected(null);
			return selectedOrder!=null && selectedOrder.getOrderKey().equals(orderKey);
		}

		/**
		 * A null key selects the first selectable order; a given key selects that order only if it
		 * is selectable, otherwise the selection becomes null.
		 */
		public void setOrderSelected(String key) {
			hints |= HINT_SELECTED_ORDER;

			for (Iterator iter = auxOrders.iterator(); iter.hasNext();) {
				KvsView order = (KvsView)iter.next();
				if (key!=null && !key.equals(order.getOrderKey())) {
					continue;
				}
				if (canOrderBeSelected(order)) {
					selectedOrder=order;
					return;
				}
			}
			selectedOrder=null;
		}

		/**
		 * Process the order, updating the internal order list.
		 *
		 * @return true if a map refresh is needed
		 */
		abstract protected boolean processReceivedOrder(KvsView view);


		public boolean hasController() {
			return prodController!=null;
		}

		public String getProdController() {
			return prodController;
		}


		public boolean isEnabled() {
			return this.enabled;
		}


		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}


		public int getAuxType() {
			return type;
		}

		public KvsView getSelectedOrder() {
			return selectedOrder;
		}


		public int getQuantityOfOrders() {
			return auxOrders.size();
		}
	}


	/**
	 * Bun buffer area that holds orders until they are reported prepared.
	 */
	private class BunbufferKvsModel extends AuxKvsModel {

		public BunbufferKvsModel() {
			super(BUN_BUFFER);
		}

		/**
		 * A new, unprepared view is added, sorted by tandem and reported as a change, and also
		 * selected when nothing is selected. A new view that is already prepared is ignored. A
		 * known view is removed when prepared, or else replaced in place, and the selection
		 * follows it.
		 */
		protected boolean processReceivedOrder(KvsView view) {
			boolean changed = false;

			int index = find(view.getOrderKey(), auxOrders);

			if (index == -1) {
				if (!view.isPrepared()) {
					auxOrders.add(view);
					if (getSelectedOrder()==null) {
						setOrderSelected(null);
					}
					Collections.sort(auxOrders, KvsViewComparator.INSTANCE);
					changed = true;
				}
			} else {
				boolean selected = getSelectedOrder()!=null && getSelectedOrder().getOrderKey().equals(view.getOrderKey());
				if (view.isPrepared()) {
					auxOrders.remove(index);
					if (selected) {
						setOrderSelected(null);
					}
				} else {
					auxOrders.set(index, view);
					if (selected) {
						setOrderSelected(view.getOrderKey());
					}
				}
			}
			return changed;
		}

		/**
		 * Disabling empties the buffer and its selection; the flag is mirrored into the
		 * configuration so isBunBufferEnabled reports the same value.
		 */
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if (!enabled) {
				auxOrders.clear();
				setOrderSelected(null);
			}
			getConfiguration().setBunBufferEnabled(enabled);
		}


	}


	/**
	 * Summary area with a single slot that each received summary overwrites.
	 */
	private class SummaryKvsModel extends AuxKvsModel {

		private final Comparator comparator;

		public SummaryKvsModel() {
			super(SUMMARY);
			// Seeds slot 0 with a placeholder so processReceivedOrder can always use set(0, ...).
			KvsView view = new KvsView();
			view.setSummaryView(true);
			auxOrders.add(view);
			comparator = new Comparator() {
				public int compare(Object o1, Object o2) {
					return StringHelper.compareInt(((ItemView)o1).getProductCode(), ((ItemView)o2).getProductCode());
				}
			};
		}

		/**
		 * Sorts the summary's items by product code through StringHelper.compareInt, marks the
		 * view as a summary and replaces slot 0; it never reports a layout change.
		 */
		protected boolean processReceivedOrder(KvsView order) {
			Collections.sort(order.getItemView(), comparator);
			order.setSummaryView(true);
			auxOrders.set(0, order);
			return false;
		}

		/**
		 * Empty so cleanup never removes the single summary entry.
		 */
		public void cleanupOrders(String[] orders) {

		}
	}


	/**
	  * Comparator to sort tickets in ticket's board by serve time.
	  * @see com.selsavia.arch.services.kvs.main.presentation.KvsModel#getServedOrders
	 */
	private static class BumpedOrdersComparator implements Comparator {

		/**
		 * Compares the second argument's serve time minus the first's, which places later serve
		 * times first; a null view or null times compare as equal.
		 */
		public int compare(Object o1, Object o2) {
			KvsView view1 = (KvsView)o2;
			KvsView view =(KvsView) o1;

			if (view == null || view1 == null) {
				return 0;
			}
			IViewTimes times = view1.getViewTimes();
			IViewTimes times1 = view.getViewTimes();
			if (times1 == null || times == null) {
				return 0;
			}
			return (int)(times.getServeTime() - times1.getServeTime());
		}
	}

	private static class KvsViewComparator implements Comparator {
		private static final KvsViewComparator INSTANCE = new KvsViewComparator();

		/**
		 * Orders views by ascending tandem value; equal tandems always yield 1.
		 */
		public int compare(Object obj1, Object obj2) {
			KvsView first = (KvsView)obj1;
			KvsView second = (KvsView)obj2;

			return first.getTandem() < second.getTandem() ? -1 : 1;
		}
	}



	/**
	 * One service entry from a side status message, filled by parseServiceInfo from an element's
	 * attributes.
	 */
	public static class ServiceInfo {

		private String queueId = "";
		private String alias = "";
		private String side = "";
		private boolean available = false;
		private String hourAverage = "";
		private String dayAverage = "";

		/**
		 * @return Returns the alias.
		 */
		public String getAlias() {
			return alias;
		}

		/**
		 * @return Returns the side.
		 */
		public String getSide() {
			return side;
		}

		/**
		 * @return the dayAverage
		 */
		public String getDayAverage() {
			return dayAverage;
		}

		/**
		 * @return the hourAverage
		 */
		public String getHourAverage() {
			return hourAverage;
		}

		/**
		 * @return the available
		 */
		public boolean isAvailable() {
			return available;
		}

		/**
		 * @return the queueId
		 */
		public String getQueueId() {
			return queueId;
		}
	}


	/**
	 * Encrypted string table, decoded once at class initialization.
	 */
	private static String[] NAMES =
		{ xorString(xorChars("")),
		  xorString(xorChars("")),
		  xorString(xorChars("")),
		  xorString(xorChars("")),
		  xorString(xorChars("")),
		  xorString(xorChars("")),
		  xorString(xorChars("")),
		  xorString(xorChars("")),
		  xorString(xorChars("")),
		  xorString(xorChars("")),
		  xorString(xorChars("")),
		  xorString(xorChars("")),
		  xorString(xorChars("")),
		  xorString(xorChars("")) };

	/**
	 * Returns the characters of s; a one-character string also has that character XORed with a
	 * fixed value.
	 */
	private static char[] xorChars(String s) {
		char[] c = s.toCharArray();

		if (c.length == 1) {
			c[0] ^= 'G'; //G is a prime.
		}

		return c;
	}

	/**
	 * XORs each character with a mask picked by its position modulo 5, so the masks repeat every
	 * five characters, then returns the interned result.
	 */
	private static String xorString(char[] chars) {
		for (int n = 0, x = chars.length; n < x; n++) {
			int mask = (n % 5) == 0
			           ? 72
			           : ((n % 5) == 1)
			             ? 111
			             : ((n % 5) == 2)
			               ? 54
			               : ((n % 5) == 3)
			                 ? 110
			                 : 71;

			chars[n] ^= mask;
		}

		return (new String(chars)).intern();
	}
}
