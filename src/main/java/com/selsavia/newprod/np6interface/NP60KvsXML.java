package com.selsavia.newprod.np6interface;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.product.KVSdisplay;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.product.ProductName;
import com.selsavia.arch.product.Production;
import com.selsavia.arch.util.factory.ObjectFactory;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.newprod.core.IProductionArea.ProductionFilter;
import com.selsavia.newprod.core.KVSDisplay;
import com.selsavia.newprod.core.Order;
import com.selsavia.newprod.core.Order.Component;
import com.selsavia.newprod.core.Order.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class only creates the ProductionCMD for sending to the KVS.  
 * It does not have an inner connection class.
 */
public class NP60KvsXML extends NP60ViewXML {
    /** Control-flow flag of the kitchen-screen parser: false keeps the normal path. */
    private static boolean boolean85;

	private static final Log LOG = LogFactory.getLog(loadClass(decode("")));
	private Map orderItemsByKey = new Hashtable();
	
	private int expandedCount = 0;
	private List pendingItems = new LinkedList();
	private List pendingComponents = new LinkedList();
	private Component[] componentPath = new Component[10];
	private List[] levelComponents = new List[10];
	private boolean[] levelExpanded = new boolean[10];
	private ProductionFilter filter = null;
	private int displayMode;
	private boolean useEquivalentCode;
	private String timeEventName = null;
	private String kvsName = null;
	private int kvsMode;

	protected static final String SECTION_CASCADE =	decode("");
	protected static final String PARAM_CASCADE_ENABLED = decode("");

	/**
	 * Constructor for creating the ProductionCMD for a KVS.  It takes in the time the event happens, and what kind of KVS is.
	 */
	public NP60KvsXML(ProductionFilter filter, boolean useEquivalentCode, int displayMode,String eventName, String kvsName, Locale locale, int kvsMode) {
		super(filter.canDisplayProductionSide(), filter.canDisplayPromo(), locale);
		boolean flowFlag = boolean85;
		this.filter = filter;
		this.displayMode = displayMode;
		this.useEquivalentCode = useEquivalentCode;
		this.timeEventName = eventName;
		this.kvsName = kvsName;
		this.kvsMode = kvsMode;
		if (Order.Component._0_2 != 0) {
			boolean85 = !flowFlag;
		}
	}


	//Utility methods ---------------------------------------------------------------------

	/**
	 * Write the item tag and send its components to the KVS.
	 * Components of type 4 are collected and written at the end of the item list.
	 */
	private void addItemComponents(Item item, int qty, int level) {
		boolean flowFlag = boolean85;
		super.createItemTag(item, qty, level);
		Iterator items = item.getComponents().iterator();
		while (items.hasNext()) {
			Component comp = (Component)items.next();
			if (comp.getType() == Component.TYPE_AUTO_CONDIMENT){
				addOrConsolidate(pendingComponents,comp);
				if (flowFlag){
				}
				else continue;
			}
			//Don't send to the kvs if the component does not want it
			if (!filter.canSendToKVS(getProductionCmd().getOrder(), comp, true)) continue;
			int qtyToDisplay=filter.calculateQtyToKvs(getProductionCmd().getOrder(), comp);
			
			addSubComponents(comp, qtyToDisplay, comp.getLevel());

			if (flowFlag){
				break;
			}
		}
	}
	/**
	 * Send subcomponents to the KVS if the filters allow. 
	 * If it is the case, re-calculate the quantity to be displayed on the KVS.
	 */
	private void addSubComponents(Component component, int qty, int level) {
		super.createItemTag(component, qty, level);
		Iterator subComponents = component.getComponents().iterator();
		while (subComponents.hasNext()) {
			Component comp = (Component)subComponents.next();
			//Don't send to the kvs if the component does not want it
			if (!filter.canSendToKVS(getProductionCmd().getOrder(), comp, true)) continue;
			int qtyToDisplay=filter.calculateQtyToKvs(getProductionCmd().getOrder(), comp);
			
			addSubComponents(comp, qtyToDisplay, comp.getLevel());
			if (boolean85) break;
		}
	}

	//XML Methods ---------------------------------------------------------------------
	
	/**
	 * Write the order tag and other attributes to the XML 
	 */
	public boolean startOrderTag(Order order){
		boolean needBreak = super.startOrderTag(order);
		if (filter.isChgAfterServed(order)){
			getXml().addAttribute(strings[12], strings[13]);
		}
		getXml().addNonZeroAttribute(strings[11], filter.getOrderKind(order));
		getXml().addNonZeroAttribute(strings[14], order.isRoutedToMultipleProdQueues());
		return needBreak;
	}
	
	/**
	 * Write the times tag and the time of the configured KVS event.
	 */
	public boolean startTimesTag(Order order){
		boolean allowCascadeOrder = Boolean.valueOf(StoreDB.getInstance().getConfiguration().getParameter(SECTION_CASCADE, PARAM_CASCADE_ENABLED));
		//For the KVS in mode 1 and POD type 8 without cascading, write the time the order first appeared on the expo
		if ((kvsMode == 1) && (order.getPODType() == 8) && !allowCascadeOrder){
			super.getXml().addTagDontClose(strings[2]);
			if (order.getTimeOfFirstAppearenceOnExpo() == 0L){
				order.setTimeOfFirstAppearenceOnExpo(new GregorianCalendar().getTimeInMillis());
			}
			super.getXml().addAttribute(strings[0],order.getTimeOfFirstAppearenceOnExpo());

			if (boolean85){
				super.startTimesTag(order);
			}

		}
		else super.startTimesTag(order);
		
		//Without a time event name no event time is written
		if (timeEventName == null){ 
			return true;
		}
		
		
		//Set the UNIX time when the event happened
		Date time = null;
		if (timeEventName.equals(strings[8])) {
			time = order.getStartTime();
		}
		else if (timeEventName.equals(strings[10]) || timeEventName.equals(strings[5])) {
			time = order.getTimeEvent(4);
		}
		else if (timeEventName.equals(strings[9]) || timeEventName.equals(strings[7])) {
			time = order.getTimeEvent(2);
		}
		else if (timeEventName.equals(strings[4]) || timeEventName.equals(strings[1])) {
			time = order.getTimeEvent(3);
		}
		else if (timeEventName.equals(strings[6])) {
			time = order.getTimeEvent(5);
		}

		if (time != null){
			super.getXml().addAttribute(strings[3], time.getTime());  
		}
		return true;
	}

	public boolean startItemListTag(Order order){
		expandedCount = 0;
		return super.startItemListTag(order);
	}
	/**
	 * This method does NOT write itemTags.  Instead, it adds the item to a list
	 * of items.  The tags are written in the endItemListTag phase.
	 */
	public boolean startItemTag(Item item) {
		return processComponent(item);
	}

	/**
	 * Tenders are only sent for the expo queue, and only if the order has any.
	 */
	public boolean startTenderListTag(Order order) {
		return filter.isExpoQueue()
				&& order.getTenders().size() > 0;
	}

	private boolean processComponent(Component component) {

		//If first component, reset the arrays
		if (component.getLevel() == 0) {
			Arrays.fill(levelExpanded, false);
			Arrays.fill(levelComponents, null);
		}

		componentPath[component.getLevel()] = component;

		//Decide whether the next level is expanded
		boolean expandChoices = false;
		if ((displayMode == 1) ||
				(displayMode == 2 && 
				component.getProduct().getProductClass() == 3)) {
			expandChoices = true;
		}
		levelExpanded[component.getLevel()+1] = expandChoices;
		//Is this VM to be expanded?
		if (!levelExpanded[component.getLevel()+1]) {
			Production prod = component.getProduct().getProduction();
			KVSdisplay kvsDisplay = (prod != null ? prod.getKVSdisplay() : null);
			if (kvsDisplay == null || !kvsDisplay.getDoNotDecompVM()) {
				levelExpanded[component.getLevel()+1] = true;
			}
		}

		if (levelExpanded[component.getLevel()+1]) {
			expandedCount++;

			//Products of class 3 are not added themselves
			if (component.getProduct().getProductClass() == 3) {
				return true;
			}
		}

		//Is the parent of this component included?
		boolean parentIncluded = false;
		if (component.getLevel() > 0) {
			parentIncluded = hasParentInLevel(component);
		}
		if (parentIncluded) {
			return true;
		}

		//Add the component at the current level if the filter allows it
		if (filter.canSendToKVS(getProductionCmd().getOrder(), component, levelExpanded[component.getLevel()])) {
			Item ingredientItem = buildItem(component);
			recordLevelComponent(ingredientItem);
			addOrConsolidate(pendingItems, ingredientItem);
			return true;
		}

		//Nothing can be added at this level
		return false;
	}
	private void recordLevelComponent(Component comp) {
		if (levelComponents[comp.getLevel()] == null) {
			levelComponents[comp.getLevel()] = new ArrayList();
		}
		levelComponents[comp.getLevel()].add(comp);
	}

	/**
	 * Verify if a component (comp) has a parent among the components recorded on the level above.
	 */
	private boolean hasParentInLevel(Component comp) {
		if (comp.getLevel() == 0) return false;
		int inLevel = comp.getLevel() - 1;
		//Look one level higher if the top product is of class 3 and was recorded under another code
		if (inLevel > 0 && 
				componentPath[0].getProduct().getProductClass() == 3 && 
				levelComponents[0] != null && 
				((Component)(levelComponents[0].get(0))).getCode() != componentPath[0].getCode()) {
			inLevel--;
		}
		if (levelComponents[inLevel] == null) {
			return false;
		}
		Iterator itr = levelComponents[inLevel].iterator();
		while (itr.hasNext()) {
			Component parentComp = (Component) itr.next();
			Component child = findEqualComponent(parentComp.getComponents(), comp);
			if (child != null) return true;
		}

		return false;
	}

	/**
	 * Use the filters to build a new Item
	 */
	private Item buildItem(Component component) {
		boolean flowFlag = boolean85;
		try {
			// Use the filters to calculate all the things this ingredient should have
			int qty = filter.calculateQtyToKvs(getProductionCmd().getOrder(), component);
			Item origItem = (Item)componentPath[0];
			boolean itemChgAfterTotal = component.isItemChgAfterTotal();
			boolean inProgress = component.isGrillInProgress();
			int qtypromo[] = new int[origItem.getQtyPromoByType().length];
			int qtyPromo = super.calculatePromoItemQty(origItem, qty, qtypromo);

			int soldByPromo = 0;
			if (component.getLevel() == 0) {
				soldByPromo = ((Item) component).getSoldByPromotion(); 
			} 

			// Build a new item to contain all this ingredient's info
			Item ingredientItem = getProductionCmd().getOrder().createItem(component, 
					qty, qtyPromo, qtypromo, soldByPromo, component.getType(), itemChgAfterTotal, inProgress, component.getProduct());

			ingredientItem.setDeliveryEarly(origItem.isDeliveryEarly());
			ingredientItem.setSelected(component.isSelected());
			//Copy the custom fields of the original item
			if (origItem.hasCustomFields()) {
				ingredientItem.setItemCustomFields(origItem.getAllCustomFields());
			}

			// add all subcomponents into this ingredient
			Iterator subcomponents = component.getComponents().iterator();
			while (subcomponents.hasNext()) {
				Component subComponent = (Component)subcomponents.next();
				if (!filter.canSendToKVS(getProductionCmd().getOrder(), subComponent, levelExpanded[subComponent.getLevel()])) {
					continue;
				}
				
				// Decide in which form the subcomponent is kept; null means it is skipped
				keep: {
					if ((subComponent.getType() == Component.TYPE_GRILL) || subComponent.isForceDisplay()) {
						subComponent = (Component)ObjectFactory.clone(subComponent);

						// If a VM has choice ingredients, remove the non-base ones
						if (!needsChoiceExpansion(subComponent)) {
							break keep;
						}
						removeNonBaseComponents(subComponent);
						if (!flowFlag){
							break keep;
						}
					}
					if (!levelExpanded[subComponent.getLevel()]) {

						// Remove the type 4 components of choices on this source level
						if (subComponent.getType() == Component.TYPE_CHOICE_PRODUCT) {
							subComponent = (Component)ObjectFactory.clone(subComponent);
							removeType4Components(subComponent);
							if (!flowFlag) break keep;
						}
						if (subComponent.isGrillInProgress() || 
								hasGrilledOrModified(subComponent.getComponents())) {
							subComponent = (Component)ObjectFactory.clone(subComponent);
							removeNonBaseComponents(subComponent);
							if (flowFlag){
								subComponent=null;
							}
						} else {
							subComponent = null;
						}
					} else {
						subComponent = null;
					}
				}

				// skip components that are not kept
				if (subComponent == null) continue;

				// Recalculate the ingredient's level based on the new ingredient's level
				subComponent.changeLevel(ingredientItem.getLevel()+1);
				// Recalculate the ingredients code
				int newCode = getProductCode(subComponent);
				if (newCode != subComponent.getCode()) {
					subComponent.changeCode(newCode);
				}
				recordLevelComponent(subComponent);
				// add the subComponent and all it's sub-subComponents into the ingredient and append
				// all the ingredients onto the new ingredientItem object
				ingredientItem.addComponent(subComponent);
				if (flowFlag){
					break;
				}
			}
			if (component.isDeliveryEarly()){
				ingredientItem.setDeliveryEarly(component.isDeliveryEarly());
			}
			ingredientItem.setCYT(component.isCYT());
			ingredientItem.setSummaryCytQty(component.getSummaryCytQty());
			return ingredientItem;
		} catch (Exception e) {
			LOG.warn(
					new StringBuffer().append(strings[15])
								.append(component.getCode())
								.append(strings[16])
								.toString(),
					e);
		}
		return null;
	}

	/**
	 * The following things all require that we need to expand the component to see 
	 * which are the true ingredients:
	 * 
	 * has choice ingredients
	 */
	private boolean needsChoiceExpansion(Component com) {
		boolean hasChoiceIngredients = false;
		Production production = com.getProduct().getProduction();
		KVSdisplay kvsDisplay = (production != null ? production.getKVSdisplay() : null);
		//Only look for choice ingredients if the VM may be decomposed on the KVS
		boolean useHasChoiceIngredients = (kvsDisplay == null || !kvsDisplay.getDoNotDecompVM());
		if (useHasChoiceIngredients) {
			hasChoiceIngredients = hasChoiceIngredients(com.getComponents());
		}
		if (hasChoiceIngredients) {
			return true;
		}

		return false;
	}

	private void removeNonBaseComponents(Component com) {
		Iterator baseComponents = com.getComponents().iterator();
		while (baseComponents.hasNext()) {
			Component comp = (Component)baseComponents.next();
			if (comp.getType() == Component.TYPE_GRILL) {
				continue;
			}
			baseComponents.remove();
			if (boolean85){
				break;
			}
		}
	}

	private void removeType4Components(Component com) {
		Iterator components = com.getComponents().iterator();
		while (components.hasNext()) {
			Component comp = (Component)components.next();
			if (comp.getType() != Component.TYPE_AUTO_CONDIMENT){
				continue;
			}
			components.remove();
			if (boolean85){
				break;
			}
		}
	}
	
	private boolean hasGrilledOrModified(List components) {
		Iterator iter = components.iterator();
		while (iter.hasNext()) {
			Component comp = (Component) iter.next();
			if (comp.getGrilledQty() != 0
					|| comp.getModifier() != 0) {
				return true;
			}
		}
		return false;
	}

	public boolean hasChoiceIngredients(List components) {
		Iterator iter = components.iterator();
		while (iter.hasNext()) {
			Component comp = (Component)iter.next();
			if (comp.getType() == Component.TYPE_CHOICE_PRODUCT) {
				return true;
			}
		}
		return false;
	}

	public void startGrillTag(Component component) {
		// skip components of type 0 and 2
		if ((component.getType() == Component.TYPE_GRILL) || 
				(component.getType() == Component.TYPE_CHOICE)) {
			return;
		} 
		if (levelExpanded[component.getLevel()]) {
			if (component.getProduct().getProductClass() == 3) {
				return;
			}
			processComponent(component);
		} else {
			if (component.getType() == Component.TYPE_RECIPE) {
				if (hasChoiceIngredients(component.getComponents())) {
					levelExpanded[component.getLevel()+1] = true; // expand to the choice level
				}
			}
			if ((component.getType() == Component.TYPE_RECIPE) && 
					component.isForceDisplay()) {
				return;
			}
			if ((component.getType() == Component.TYPE_AUTO_CONDIMENT)) {
				processComponent(component);
			}
			if ((displayMode != 1) &&
					(component.getType() == Component.TYPE_CHOICE_PRODUCT)) {

				if (hasChoiceIngredients(component.getComponents())) {
					levelExpanded[component.getLevel()+1] = false;// don't expand to the choice level
				}
			}
		}
	}

	public void endItemTag(Item item) {
		if (levelExpanded[item.getLevel()+1] && item.getProduct().getProductClass() == 3) {
			levelExpanded[item.getLevel()+1] = false;
			expandedCount--;
		} else if (filter.canSendToKVS(null, item, false)) {
			super.endItemTag(item);
		}
	}

	public void endGrillTag(Component component) {
		// skip components of type 0 and 2
		if ((component.getType() == Component.TYPE_GRILL) ||
				(component.getType() == Component.TYPE_CHOICE)) {
			return;
		}
		
		if (levelExpanded[component.getLevel()]) {
			if (component.getProduct().getProductClass() == 3) {
				return;
			}
		} else if (component.getType() == Component.TYPE_CHOICE_PRODUCT) {
			return;
		}
		super.endGrillTag(component);
		return;

	}

	public void endItemListTag(Order order) {
		boolean flowFlag = boolean85;
		trackOrderChanges(order);

		Iterator iter = pendingItems.iterator();
		while (iter.hasNext()) {
			Item ingredientItem = (Item)iter.next();
			addItemComponents(ingredientItem, ingredientItem.getQty() - ingredientItem.getQtyVoided(), 0);
			if (flowFlag){
				break;
			}
		}
		pendingItems.clear();
		Arrays.fill(componentPath, null);
		Arrays.fill(levelExpanded, false);
		iter=pendingComponents.iterator();
		while (iter.hasNext()) {
			Component component = (Component)iter.next();
			if (!filter.canSendToKVS(null, component, false)){
				continue;
			}
			else{
				createItemTag(component, component.getQty() - component.getQtyVoided(), 0);
				if (flowFlag){
					break;
				}
			}
		}
		pendingComponents.clear();
		super.endItemListTag(order);
	}
	private void trackOrderChanges(Order order) {
		boolean flowFlag = boolean85;
		String orderKey = order.getOrderKey();
		//Orders without a key, or whose key starts with the excluded prefix, are not tracked
		if ( orderKey == null || orderKey.startsWith(strings[17]) ){
			return;
		}
		List items = new ArrayList(), oldItems = null;
		if ((order.getOrderState() & 0x400) != 0) {
			orderItemsByKey.remove(orderKey);
			if (flowFlag){
				oldItems = (List)orderItemsByKey.get(orderKey);
			}
		}
		else if (orderKey != null) {
			oldItems = (List)orderItemsByKey.get(orderKey);
		}
		Iterator items_iterator = pendingItems.iterator();
		while (items_iterator.hasNext()) {
			Item item = (Item)items_iterator.next();
			if (oldItems != null) {
				//If the item was already sent for this order, it is not new; mark whether its quantities changed
				int indexOf = oldItems.indexOf(item);
				if (indexOf >= 0) {
					item.setNewItem(false);
					Item itemFound = (Item) oldItems.get(indexOf);
					item.setModifiedInPOS(item.getQty() != itemFound.getQty()
							|| item.getQtyPromo() != itemFound.getQtyPromo());
				}
			}
			items.add(item);
			if (flowFlag){
				break;
			}
		}
		if ((order.getOrderState() & 0x400) == 0) {
			if (((order.getOrderState() & 0x20000) == 0)
					&& ((order.getTrackSaleStatus() & 2) != 0)
					&& order.isQtyUpdateEnabled()) {
				// update quantities
				applyQuantityUpdates(order, items, oldItems);
				// update the unbound quantities of the flattened components
				markUnboundUpdates(order, items, oldItems);
			}
			orderItemsByKey.put(orderKey, items);
		}
	}

	private void applyQuantityUpdates(Order order, List items, List oldItems) {
		boolean flowFlag = boolean85;
		Iterator items_iterator = items.iterator();
		while (items_iterator.hasNext()) {
			Item item = (Item)items_iterator.next();
			if ((item.getQty() == 0) && (!flowFlag)) {
				continue;
			}
			boolean itemUpdated = false;
			compare: {
				if (oldItems != null) {
					Iterator oldItems_iterator = oldItems.iterator();
					do {
						if (!oldItems_iterator.hasNext()) {
							break compare;
						}
						Item oldItem = (Item)oldItems_iterator.next();
						// Items already present in a previous version of the order, possibly with different quantities
						if (item.equals(oldItem)) {
							itemUpdated = true;
							int updatedQty = item.getQty() - oldItem.getQty();
							// set qtyUpdated or remove void flag if quantity hasn't changed
							if (updatedQty == 0) {
								item.setQtyUpdated(oldItem.getQtyUpdated());
								item.setItemChgAfterTotal(oldItem.isItemChgAfterTotal());
								if (flowFlag) {
									item.setQtyUpdated(updatedQty);
									item.setItemChgAfterTotal(true);
								}
								
							} else {
								item.setQtyUpdated(updatedQty);
								item.setItemChgAfterTotal(true);
							}
							applyComponentUpdates(item, oldItem);
							if (!flowFlag) break compare;
						}
						if (item.getCode() == oldItem.getCode()) {
							itemUpdated = true;
							fillVoidedComponents(order, items, item, oldItem);
						}
						syncQtyUpdated(item, oldItem);
					} while (!flowFlag);
				}
				if (order.hasntTrackSaleState(1024) && (!flowFlag)) {
					continue;
				}
			}
			// set qtyUpdated to qty if item has no match in oldItems and isn't to be voided
			if (itemUpdated || item.getQty() <= 0) {
				continue;
			}
			item.setQtyUpdated(item.getQty());
			if (flowFlag) {
				break;
			}
		}
	}
	
	//If the number of base components differs from the old item, keep the old qtyUpdated
	private void syncQtyUpdated(Item actual, Item oldItem) {
		boolean flowFlag = boolean85;
		if (actual.getCode() != oldItem.getCode())
			return;
		int num_actual_components = 0;
		Iterator components_iterator = actual.getComponents().iterator();
		while (components_iterator.hasNext()) {
			Component comp = (Component)components_iterator.next();
			if (comp != null && comp.getType() == Component.TYPE_GRILL) {
				num_actual_components++;
				if (flowFlag) {
					break;
				}
			}
		}
		int num_old_components = 0;
		components_iterator = oldItem.getComponents().iterator();
		while (components_iterator.hasNext()) {
			Component comp = (Component)components_iterator.next();
			if (comp != null && comp.getType() == Component.TYPE_GRILL) {
				num_old_components++;
				if (flowFlag) {
					break;
				}
			}
		}
		if (num_actual_components != num_old_components) {
			actual.setQtyUpdated(oldItem.getQtyUpdated());
		}
	}

	private void applyComponentUpdates(Item item, Item oldItem) {
		boolean flowFlag = boolean85;
		Iterator item_components_iterator = item.getComponents().iterator();
		while (item_components_iterator.hasNext()) {
			Component comp = (Component)item_components_iterator.next();
			Iterator oldItem_components_iterator = oldItem.getComponents().iterator();
			while (oldItem_components_iterator.hasNext()) {
				Component oldComp = (Component)oldItem_components_iterator.next();
				if (comp.equals(oldComp)) {
					int updatedQty = comp.getQty() - oldComp.getQty();
					if (updatedQty == 0) {
						comp.setQtyUpdated(oldComp.getQtyUpdated());
						comp.setItemChgAfterTotal(oldComp.isItemChgAfterTotal());
						if (flowFlag) {
							comp.setQtyUpdated(updatedQty);
							comp.setItemChgAfterTotal(true);
						}
					} else {
						comp.setQtyUpdated(updatedQty);
						comp.setItemChgAfterTotal(true);
					}
					if (flowFlag) {
						break;
					}
				}
			}
			if (flowFlag) {
				break;
			}
		}
	}

	private void fillVoidedComponents(Order order, List items, Item item, Item oldItem) {
		try {
			boolean flowFlag = boolean85;
			if (item.getComponents().size() == 0) {
				Iterator oldItem_components_iterator = oldItem.getComponents().iterator();
				while (true) {
					if (!oldItem_components_iterator.hasNext()) {
						item.setQtyUpdated(oldItem.getQtyUpdated());
						return;
					}
					Component oldComp = (Component)oldItem_components_iterator.next();
					Component comp = Component.getComponent(item.getComponents(), oldComp.getCode());
					int qtyToDisplay = filter.calculateQtyToKvs(order, oldComp);
					// Add a voided copy of every old component that is missing now
					if (comp == null && qtyToDisplay > 0 && oldComp.getType() != Component.TYPE_GRILL) {
						Component voidedComp = Order.createComponent(oldComp.getCode(), 0, 0, oldComp.getPrice(), oldComp.getTax(), oldComp.getLevel(),
								null, 0, 0, true, false, false, oldComp.getQtyPromo(), oldComp.getQtyPromoByType().clone());
						voidedComp.setQtyVoided(voidedComp.getQty());
						voidedComp.setItemChgAfterTotal(true);
						voidedComp.setQtyUpdated(-1);
						item.addComponent(voidedComp);
						if (flowFlag) {
							break;
						}
					}
				}
			}
			Iterator items_iterator = item.getComponents().iterator();
			while (items_iterator.hasNext()) {
				Component comp = (Component)items_iterator.next();
				comp.setQtyUpdated(comp.getQty());
				if (flowFlag) {
					break;
				}
			}
			item.setQtyUpdated(oldItem.getQtyUpdated());
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	private void markUnboundUpdates(Order order, List items, List oldItems) {
		boolean flowFlag = boolean85;
		List oldComponents = null;
		if (oldItems != null) {
			oldComponents = flattenComponents(oldItems);
		}
		List components = flattenComponents(items);

		Iterator components_iterator = components.iterator();
		while (components_iterator.hasNext()) {
			Component comp = (Component)components_iterator.next();
			if ((comp.getQty() == 0) && (!flowFlag)) {
			} else {
				if (oldComponents != null) {
					Component oldComp = findEqualComponent(oldComponents, comp);
					if (oldComp == null) {
						comp.setItemChgAfterTotal(true);
						comp.setUnboundQtyUpdated(1);
						if (!flowFlag) {
							continue;
						}
					}
					int updatedQty = comp.getQty() - oldComp.getQty();
					if (updatedQty == 0) {
						comp.setItemChgAfterTotal(oldComp.isItemChgAfterTotal());
						comp.setUnboundQtyUpdated(oldComp.getUnboundQtyUpdated());
						if (!flowFlag) {
							continue;
						}
					}
					comp.setUnboundQtyUpdated(updatedQty);
					comp.setItemChgAfterTotal(true);
					if (!flowFlag) {
						continue;
					}
				}
				if (order.hasntTrackSaleState(1024) && flowFlag) {
					break;
				}
			}
		}

		Iterator it = components.iterator();
		while (it.hasNext()) {
			Component compo = (Component)it.next();
			propagateUnboundUpdates(items, compo);
			if (flowFlag) {
				break;
			}
		}
	}

	private Component findEqualComponent(List components, Component comp) {
		Iterator it = components.iterator();
		while (it.hasNext()) {
			Component component = (Component)it.next();
			if (component.equals(comp)) {
				return component;
			}
		}
		return null;
	}

	private void propagateUnboundUpdates(List components, Component comp) {
		Iterator components_iterator = components.iterator();
		while (components_iterator.hasNext()) {
			Component component = (Component)components_iterator.next();
			if (component.equals(comp)) {
				component.setItemChgAfterTotal(comp.isItemChgAfterTotal());
				component.setUnboundQtyUpdated(comp.getUnboundQtyUpdated());
			}
			propagateUnboundUpdates(component.getComponents(), comp);
			if (boolean85) {
				break;
			}
		}
	}

	private List flattenComponents(List components) {
		List flattenedList = new ArrayList();
		Iterator components_iterator = components.iterator();
		while (components_iterator.hasNext()) {
			Component component = (Component)components_iterator.next();
			flattenInto(flattenedList, component, 1);
			if (boolean85) {
				break;
			}
		}
		return flattenedList;
	}

	private void flattenInto(List flattenedList, Component component, int i) {
		try {
			boolean flowFlag = boolean85;
			
			//Products of class 3 and 4 are replaced by their components
			if ((component.getProduct().getProductClass() == 3 || component.getProduct().getProductClass() == 4)) {
				Iterator components_iterator = component.getComponents().iterator();
				do {
					if (!components_iterator.hasNext()) {
						return;
					}
					flattenInto(flattenedList, (Component)components_iterator.next(), i * component.getQty());
				} while (!flowFlag);
			}
			
			if (!(component.getProduct().getProductClass() == 1 || component.getType() == Component.TYPE_AUTO_CONDIMENT
					|| component.getType() == Component.TYPE_GRILL)) {
				Component foundComponent = null;
				Iterator flattenedListIterator = flattenedList.iterator();
				while (flattenedListIterator.hasNext()) {
					foundComponent = (Component) flattenedListIterator.next();
					if (foundComponent.equals(component) && !flowFlag) {
						break;
					}
					foundComponent = null;
				}
				if (foundComponent == null) {
					foundComponent = Order.createComponent(component.getCode(), 0, 0, component.getPrice(), component.getTax(), component.getLevel(),
							null, 0, 0, component.isItemChgAfterTotal(), false, component.isCYT(), component.getQtyPromo(), component.getQtyPromoByType().clone());
					copySubComponents(foundComponent, component);
					flattenedList.add(foundComponent);
				}
				foundComponent.setQty(foundComponent.getQty() + i * component.getQty());
				foundComponent.setUnboundQtyUpdated(foundComponent.getUnboundQtyUpdated() + component.getUnboundQtyUpdated());

				Iterator components_iterator = component.getComponents().iterator();
				do {
					if (!components_iterator.hasNext()) {
						return;
					}
					flattenInto(flattenedList, (Component)components_iterator.next(), i * component.getQty());
				} while (!flowFlag);
				return;
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	private void copySubComponents(Component component, Component original) {
		Iterator subcomponents_iterator = original.getComponents().iterator();
		while (subcomponents_iterator.hasNext()) {
			Component origSub = (Component)subcomponents_iterator.next();
			if ((origSub.getQtyGrilled() == 0) && (origSub.getModifier() == 0)) {
				continue;
			}
			Component childSub = origSub.clone(false);
			childSub.changeLevel(component.getLevel()+1);
			component.addComponent(childSub);
			if (boolean85) {
				break;
			}
		}
	}

	/**
	 * Consolidate multiple identical items into one list entry.
	 */
	private Component addOrConsolidate(List items, Component comp) {
		
		boolean found = false;
		int newCode = getProductCode(comp);
		if (newCode != comp.getCode()) {
			comp.changeCode(newCode);
		}
		Iterator itr = items.iterator();
		while (itr.hasNext()) {
			Component loopComp = (Component) itr.next();
			if (loopComp.equals(comp)) {
				// consolidate new item into the old item, not adding to the list
				loopComp.consolidateWith(comp);
				loopComp.setNewItem(false);
				comp = loopComp;
				found = true;
				break;
			}
		}

		if (!found) {
			// add the item to the pending list
			items.add(comp);
		}
		return comp;
	}


	protected int getProductCode(Component comp) {
		String equiv = comp.getProduct().getEquivalent();
		if (useEquivalentCode && equiv != null && !equiv.equals("")) {
			return Integer.parseInt(equiv);
		}
		String displayAs = comp.getProduct().getDisplayAs();
		if (filter.canDisplayAsSingleProduct() && displayAs != null && !displayAs.equals("")) {
			IProduct product = ProductDb.getInstance().getProduct(displayAs);
			if (product != null) {
				ProductName alias = product.getProductName();
				ProductName name = comp.getProduct().getProductName();
				if (alias != null && name != null) {
					name.setDTName(alias.getDTName());
					name.setLongName(alias.getLongName());
					name.setShortName(alias.getShortName());
				}
			}
			return Integer.parseInt(displayAs);
		}
		return comp.getCode();
	}

	/**
	 * Remove the completed or deleted orders from the list of 
	 * drawn orders.
	 */
	public void cleanupOrders(KVSDisplay.KVSWorkerData data) {
		String orderKeys[] = StringHelper.splitOnChar(data.getData(), '|');
		int loop = 0;
		while (loop < orderKeys.length) {
			orderItemsByKey.remove(orderKeys[loop]);
			loop++;
			if (boolean85){
				break;
			}
		}
	}
	/**
	 * @return Returns the kvsName.
	 */
	public String getKvsName() {
		return kvsName;
	}

	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static String decode(String src){

		char[] data = src.toCharArray();
		if (data.length == 1){
			data[0] = (char) (data[0] ^ 51);
		}
		for (int index=0;index < data.length;index++) {
			int mask;
			switch (index % 5) {
			case 0: {
				mask = 106;
			} break;
			case 1: {
				mask = 72;
			} break;
			case 2: {
				mask = 70;
			} break;
			case 3: {
				mask = 36;
			} break;
			default: {
				mask = 51;
			}
			}
			data[index] = (char) (data[index] ^ mask);
		}
		return new String(data).intern();
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private static String[] strings = {
		decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
	};
}
