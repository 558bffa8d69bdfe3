/*
 * Regroups a sales order into value meals by handing it to a native optimizer through
 * AutoChoiceJni, then merges the optimized result back into the original order. request loads the
 * native library once and pre-checks the order. Only when that check returns 0 does it send free
 * items and value-meal choice trees to the native side, run the optimizer and read the result into
 * a new Order. rebuild takes the resulting SORequest and multiplies quantities, merges the result
 * into the source, renumbers ids, attaches loose items into matching grill slots and restores item
 * order. pendingItems and nextId are instance state carried between these steps, so calls on one
 * instance are not independent.
 */
package com.selsavia.drivers.avm;

import com.selsavia.pos.core.AutoChoiceException;
import com.selsavia.pos.core.AutoChoiceJni;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AutoChoiceDriver extends SaleOptimizerDriver {

	private static final String AUTO_CHOICE_LIBRARY = unscramble(toChars(""));

	private static final String AUTO_CHOICE_EXCEPTON = unscramble(toChars(""));

	/**
	 * Index 0 is the order info key that records the shortfall flag. Index 1 is the endSale error
	 * log message, and indexes 2 and 3 are the text placed around product codes in the
	 * missing-component warning.
	 */
	private static final String[] STRINGS = {
			unscramble(toChars("")),
			unscramble(toChars("")),
			unscramble(toChars("")),
			unscramble(toChars(""))
	};

	/**
	 * Guarded by the monitor in assertJni, so the library load happens at most once per instance
	 * once it has succeeded.
	 */
	private boolean jniLoaded;

	/**
	 * Holds value meals of product type 3 that have no choice carrying quantity; loadSale fills
	 * it, and addRemainingItems appends them unoptimized and empties it.
	 */
	private List pendingItems = new ArrayList();

	/**
	 * Restarted at 1 by fillItems, then advanced by addFreeComponents, addChoices and expandItem
	 * as they create items.
	 */
	private int nextId;

	public void start() {
		assertJni();
	}

	/**
	 * Any nonzero preCheck status short-circuits, returning the order as both source and result
	 * without touching the native optimizer.
	 */
	public final SORequest request(Order order, Map componentMap) throws AutoChoiceException {
		assertJni();

		init();

		final int preCheckStatus = preCheck(order);
		if (preCheckStatus != 0) {
			return new SORequest(preCheckStatus, order, order);
		}

		pendingItems.clear();

		// Receives the type 4 components that loadSale strips from the order; rebuild later reads
		// them back from the SORequest as its component map.
		final Map saleItems = new HashMap();
		Order result = null;
		// If loadSale finds no value meals, result stays null and rebuild skips the merge step;
		// the finally block finalizes native state even when a native call throws.
		try {
			if (loadSale(order, saleItems)) {
				optimize(order);
				result = fillItems();
				addRemainingItems(result);
				consolidate(result.getItems());
			}
		} finally {
			endSale();
		}

		return new SORequest(0, order, result, saleItems);
	}

	/**
	 * Each pending item is cloned with its net quantity and all promo fields cleared, e.g.
	 * quantity 3 with promo 1 becomes a clone of quantity 2 and promo 0; removing through the
	 * iterator leaves pendingItems empty for the next request.
	 */
	private void addRemainingItems(Order result) {
		final List listToFill = result.getItems();
		for (Iterator iterator = pendingItems.iterator(); iterator.hasNext();) {
			final Item pendingItem = (Item) iterator.next();
			final Item cloned = (Item) pendingItem.clone();
			cloned.setQuantity(pendingItem.getQuantity() - pendingItem.getPromo());
			cloned.setPromo(0);
			for (int p = 0; p < 5; p++) {
				cloned.setPromo(0, p);
			}
			listToFill.add(cloned);
			iterator.remove();
		}
	}

	public final Order rebuild(SORequest soRequest) {
		final Order optimizedOrder = soRequest.getResult();

		final Order source = soRequest.getSource();
		// Quantities are multiplied before collectComponents, because collectComponents scales
		// each unfilled choice by the parent item's quantity.
		source.multiplyQuantities();

		final Map componentMap = soRequest.getExtraItems();

		collectComponents(source, componentMap);

		if (optimizedOrder != null) {
			optimizedOrder.multiplyQuantities();

			applyGrillsAndChoices(optimizedOrder.getItems(), source.getItems());

			mergeItems(optimizedOrder, source);
		}

		// renumber all components of the merged order
		source.visitItems(new IdVisitor());
		
		// Runs after renumbering, because attach finds path items by id and needs the fresh
		// numbering.
		applyPromotions(source);

		restoreItemOrder(source, componentMap);

		// endSale acts only when achStatus is nonzero, so this call finalizes only if native state
		// is active at this point.
		endSale();

		return source;
	}

	/**
	 * Override this method to prevent grills & choices processing
	 * 
	 * @param ignoreCount
	 *            number of components which are ignored
	 * @param product 
	 * 			  product of the source item
	 * @param sourceItem
	 *            item which is being grilled
	 * @return true if grills & choices should not be applied
	 */
	protected boolean canIgnoreGrillAndChoices(int ignoreCount, Product product, Item sourceItem) {
		// && binds tighter than ||, so this is true when ignoreCount is 0, or when a top-level
		// item of product type 3 has no choice with quantity.
		return ignoreCount == 0
				|| sourceItem.getLevel() == 0
				&& product.getType() == 3
				&& !hasChoiceWithQuantity(sourceItem);
	}

	protected boolean canIgnoreMerge(Product product) {
		return false;
	}

	/**
	 * Items with zero quantity are skipped. The shortfall result from a fresh counter is stored as
	 * the text "true" or "false" under STRINGS[0], which preCheck reads back with
	 * getInfoAsBoolean.
	 */
	private void collectComponents(Order source, Map componentMap) {
		for (Iterator iterator = source.getItems().iterator(); iterator.hasNext();) {
			final Item item = (Item) iterator.next();

			if (item.getQuantity() == 0) {
				continue;
			}

			collectComponentItems(item, item.getQuantity(), componentMap);
		}
		final HashMap excludables = new HashMap();
		final boolean anyChoiceMatched = anyChoiceMatched(source, componentMap, excludables);
		source.setInfo(STRINGS[0], String.valueOf(anyChoiceMatched));
	}

	/**
	 * Every type-1 component with zero quantity is moved out of its parent into componentMap,
	 * where its demand accumulates as multiplier times maximum. For example, quantity 2 and
	 * maximum 3 add 6 to the entry keyed by the component's product code. A component with no
	 * definition under its parent product is logged and left in place. Other components recurse
	 * with the multiplier scaled by their own quantity.
	 */
	private void collectComponentItems(Item result, int quantity, Map componentMap) {
		for (Iterator iterator = result.getComponents().iterator(); iterator.hasNext();) {
			Item component = (Item) iterator.next();

			if (component.getType() == 1 && component.getQuantity() == 0) {
				final Component c = getProduct(result.getProductCode()).getComponent(component.getProductCode());

				if (c == null) {
					LOG.warn(STRINGS[2] + component.getProductCode() + STRINGS[3] + result.getProductCode());
					continue;
				}

				final int itemQuantity = quantity * c.getMaxQuantity();
				final Long productCode = c.getProductCode();
				Item componentScan = (Item) componentMap.get(productCode);
				if (componentScan == null) {
					componentScan = Item.createItem(productCode, 0);
					componentMap.put(productCode, componentScan);
				}
				componentScan.setQuantity(componentScan.getQuantity() + itemQuantity);

				if (componentScan.getComponent(component.getProductCode()) == null) {
					componentScan.addComponent(component);
				}

				iterator.remove();
			} else {
				collectComponentItems(component, quantity * component.getQuantity(), componentMap);
			}
		}
	}

	/**
	 * Returns true as soon as any value meal in valueMeals has a choice the order cannot cover.
	 * componentCounter is shared across all value meals, so capacity reserved by an earlier meal
	 * is no longer available to later ones.
	 */
	private boolean anyChoiceMatched(Order source, Map valueMeals, Map componentCounter) {
		boolean anyMatched = false;
		for (Iterator iterator = valueMeals.values().iterator(); iterator.hasNext() && !anyMatched;) {
			final Item valueMeal = (Item) iterator.next();
			anyMatched = matchComponents(source, anyMatched, valueMeal, componentCounter);
		}
		return anyMatched;
	}

	/**
	 * Checks type-1 components against the source order and recurses into each component's own
	 * components until a shortfall is found.
	 */
	private boolean matchComponents(Order source, boolean anyMatched, Item valueMeal, Map componentCounter) {
		for (Iterator iterator = valueMeal.getComponents().iterator(); iterator.hasNext() && !anyMatched;) {
			final Item component = (Item) iterator.next();
			if (component.getType() == 1) {
				final Product valueChoice = getProduct(component.getProductCode());

				final int requiredQuantity = valueMeal.getQuantity();
				anyMatched = hasShortfall(source, valueChoice, requiredQuantity, componentCounter);
			}
			if (!anyMatched) {
				anyMatched = matchComponents(source, anyMatched, component, componentCounter);
			}
		}
		return anyMatched;
	}

	/**
	 * For each option defined in the choice product, reserves up to the remaining demand from the
	 * source item's unreserved quantity. Example: a demand of 3 against option A with quantity 2
	 * and nothing reserved reserves 2, leaves 1 and returns true.
	 */
	private boolean hasShortfall(Order source, Product valueChoice, int requiredQuantity, Map componentCounter) {
		for (Iterator iterator = valueChoice.getComponents().iterator(); iterator.hasNext();) {
			final Component v = (Component) iterator.next();

			final Item component = source.getItem(v.getProductCode());
			if (component != null && component.getQuantity() > 0) {
				final Integer currentCountInt = (Integer) componentCounter.get(component.getProductCode());
				int currentCount = 0;
				if (currentCountInt != null) {
					currentCount = currentCountInt.intValue();
				}
				final int capacity = component.getQuantity() - currentCount;
				if (capacity < 0) {
					continue;
				}
				final int exclusion = requiredQuantity < capacity ? requiredQuantity : capacity;
				requiredQuantity -= exclusion;
				componentCounter.put(component.getProductCode(), new Integer(currentCount + exclusion));
			}
		}
		return requiredQuantity > 0;
	}

	/**
	 * Exceptions are logged rather than rethrown, so when this runs in request's finally block it
	 * does not replace an exception already propagating.
	 */
	public void endSale() {
		try {
			if (AutoChoiceJni.achStatus() != 0) {
				AutoChoiceJni.achFinalize();
			}
		} catch (Exception e) {
			LOG.error(STRINGS[1], e);
		}
	}

	public void close() {
	}

	/**
	 * If loadLibrary throws, jniLoaded stays false and the next call tries the load again.
	 */
	protected void assertJni() {
		synchronized (this) {
			if (!jniLoaded) {
				System.loadLibrary(AUTO_CHOICE_LIBRARY);
				jniLoaded = true;
			}
		}
	}

	/**
	 * The exception name and debug flag are set on every request, but native initialization
	 * happens only when achStatus reports 0.
	 */
	protected void init() throws AutoChoiceException {
		AutoChoiceJni.achSetException(AUTO_CHOICE_EXCEPTON);
		AutoChoiceJni.achSetDebug(false);
		if (AutoChoiceJni.achStatus() == 0) {
			AutoChoiceJni.achInitialize();
		}
	}

	/**
	 * Returns 0 as soon as an item with positive net quantity that is not product type 3 and an
	 * item with an open choice have both been seen, in either order. It returns 2 when only
	 * open-choice items exist, or when the component scan finds a shortfall, and 1 otherwise. For
	 * example, a burger followed by a value meal with an open choice returns 0.
	 */
	private int preCheck(Order order) {
		int entreeCount = 0;
		int openValueMealCount = 0;

		for (Iterator iterator = order.getItems().iterator(); iterator.hasNext();) {
			final Item item = (Item) iterator.next();
			if (item.getQuantity() - item.getPromo() <= 0) {
				continue;
			}

			if (getProduct(item.getProductCode()).getType() != 3) {
				entreeCount++;
				if (openValueMealCount > 0) {
					return 0;
				}
			}

			if (item.hasOpenChoice(false)) {
				openValueMealCount++;

				if (entreeCount > 0) {
					return 0;
				}
			}
		}

		if (entreeCount == 0 && openValueMealCount > 0) {
			return 2;
		}

		// check for choice
		final Map componentScan = new HashMap();
		// collectComponents removes unfilled choices from the order's items into componentScan and
		// sets the shortfall info flag read just below.
		collectComponents(order, componentScan);

		if (order.getInfoAsBoolean(STRINGS[0])) {
			return 2;
		}

		// component collection changes items order
		restoreItemOrder(order, componentScan);

		return 1;
	}

	/**
	 * Native calls follow a fixed order: all free items, then achCloseFreeItems, then each value
	 * meal with its choices closed by achCloseChoices, then achCloseValueMeals. Type 4 components
	 * are stripped from every item before its net quantity is checked, including items that are
	 * then skipped. With no value meals it returns false before closing the free items, leaving
	 * cleanup to endSale.
	 */
	protected boolean loadSale(Order order, final Map saleItems) throws AutoChoiceException {
		final List valueMeals = new LinkedList();

		for (Iterator i = order.getItems().iterator(); i.hasNext();) {
			final Item item = (Item) i.next();

			collectValueMealComponents(item, saleItems);
			final Product product = getProduct(item.getProductCode());

			final int quantity = item.getQuantity() - item.getPromo();
			if (quantity <= 0) {
				continue;
			}

			if (product.getType() == 3 && hasChoiceWithQuantity(item)) {
				valueMeals.add(item);
			} else if (product.getType() != 3) {
				AutoChoiceJni.achNextFreeItem("", item.getProductCode().longValue(), quantity);
			} else {
				pendingItems.add(item);
			}
		}

		if (valueMeals.size() == 0) {
			return false;
		}
		// Free items done.
		AutoChoiceJni.achCloseFreeItems();

		// Process value meals
		for (Iterator iterator = valueMeals.iterator(); iterator.hasNext();) {
			final Item valueMeal = (Item) iterator.next();
			final int quantity = valueMeal.getQuantity() - valueMeal.getPromo();

			AutoChoiceJni.achNextValueMeal("", valueMeal.getProductCode().longValue(), quantity);
			emitValueMealChoices(valueMeal);
			AutoChoiceJni.achCloseChoices();
		}

		AutoChoiceJni.achCloseValueMeals();

		return true;
	}

	private void collectValueMealComponents(Item item, final Map saleItems) {
		// move type 4 components into saleItems, keyed by the parent's product code
		for (Iterator iterator = item.getComponents().iterator(); iterator.hasNext();) {

			Item component = (Item) iterator.next();

			if (component.getType() == 4) {
				final Long productCode = item.getProductCode();
				Item componentScan = (Item) saleItems.get(productCode);
				if (componentScan == null) {
					componentScan = Item.createItem(productCode, 0);
					saleItems.put(productCode, componentScan);
				}

				// Only the first component with a given product code is kept under each parent
				// code, although every matching component is removed from the item.
				if (componentScan.getComponent(component.getProductCode()) == null) {
					componentScan.addComponent(component);
				}

				iterator.remove();
			} else {
				collectValueMealComponents(component, saleItems);
			}
		}
	}

	/**
	 * Looks only at direct components: true when any type-1 component has a quantity above zero.
	 */
	private boolean hasChoiceWithQuantity(Item item) {
		final List components = item.getComponents();
		for (Iterator compIterator = components.iterator(); compIterator.hasNext();) {
			final Item component = (Item) compIterator.next();
			if (component.getType() == 1) {
				if (component.getQuantity() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	private void emitValueMealChoices(Item valueMeal) throws AutoChoiceException {
		final Product product = getProduct(valueMeal.getProductCode());

		for (Iterator componentIterator = valueMeal.getComponents().iterator(); componentIterator.hasNext();) {
			final Item component = (Item) componentIterator.next();

			if (component.getType() == 1) {
				// The choice maximum comes from the value meal product's own component definition
				// for that choice.
				final int choiceMax = product.getComponent(component.getProductCode()).getMaxQuantity();
				emitChoice(component, choiceMax);
			}
		}
	}

	/**
	 * A choice item with no components is sent straight from its product definition. Otherwise it
	 * opens a group node and walks the product's defined components rather than the item's, so
	 * every defined option is sent with its picked quantity or 0. Type 4 options become nested
	 * groups, and options without a product are skipped.
	 */
	private void emitChoice(Item valueMealChoice, int choiceMax) throws AutoChoiceException {
		final Product product = getProduct(valueMealChoice.getProductCode());

		if (valueMealChoice.getComponents().size() == 0) {
			emitProductChoice(product, valueMealChoice.getQuantity(), choiceMax);
			return;
		}

		AutoChoiceJni.achNextChoice("", valueMealChoice.getProductCode().longValue(), valueMealChoice.getQuantity(),
				choiceMax, true);

		for (Iterator iterator = product.getComponents().iterator(); iterator.hasNext();) {
			final Component component = (Component) iterator.next();
			final Item choice = valueMealChoice.getComponent(component.getProductCode());
			final Product choiceProduct = getProduct(component.getProductCode());
			if (choiceProduct == null) {
				continue;
			}

			if (choice == null && choiceProduct.getType() == 4) {
				// put assumed choice
				emitProductChoice(choiceProduct, 0, component.getMaxQuantity());
			} else if (choice != null && choiceProduct.getType() == 4) {
				emitChoice(choice, component.getMaxQuantity());
			} else if (choice == null) {
				AutoChoiceJni.achNextChoice("", component.getProductCode().longValue(), 0, component.getMaxQuantity(),
						false);
			} else {
				AutoChoiceJni.achNextChoice("", component.getProductCode().longValue(), choice.getQuantity(), component
						.getMaxQuantity(), false);
			}
		}
		AutoChoiceJni.achCloseChoices();
	}

	/**
	 * Sends a whole definition subtree with zero quantities, nesting type 4 components as their
	 * own groups, each closed by achCloseChoices.
	 */
	private void emitProductChoice(Product valueMealChoice, int quantity, int choiceMax) throws AutoChoiceException {
		AutoChoiceJni.achNextChoice("", valueMealChoice.getProductCode().longValue(), quantity, choiceMax, true);
		for (Iterator iterator = valueMealChoice.getComponents().iterator(); iterator.hasNext();) {
			final Component component = (Component) iterator.next();

			Product choiceProduct = getProduct(component.getProductCode());
			if (choiceProduct == null) {
				continue;
			}

			if (choiceProduct.getType() == 4) {
				emitProductChoice(choiceProduct, 0, component.getMaxQuantity());
			} else {
				AutoChoiceJni.achNextChoice("", component.getProductCode().longValue(), 0, component.getMaxQuantity(),
						false);
			}
		}
		AutoChoiceJni.achCloseChoices();
	}

	protected void optimize(Order order) throws AutoChoiceException {
		AutoChoiceJni.autoChoice();
	}

	/**
	 * The advance calls return true at the end, so each loop reads entries while they return
	 * false. Free items and value meals share one id sequence starting at 1, and value meals
	 * follow all free items in the returned list.
	 */
	protected Order fillItems() throws AutoChoiceException {
		final List freeItems = new ArrayList();
		nextId = 1;

		while (!AutoChoiceJni.achAdvanceFreeItem()) {
			final Item item = new Item();
			item.setProductCode(AutoChoiceJni.achGetFreeItemCode());
			item.setQuantity(AutoChoiceJni.achGetFreeItemQuantity());
			item.setType(0);
			item.setLevel(0);
			item.setId(nextId++);
			freeItems.add(item);
		}

		while (!AutoChoiceJni.achAdvanceValueMeal()) {
			final Item item = new Item();
			item.setProductCode(AutoChoiceJni.achGetValueMealCode());
			item.setQuantity(AutoChoiceJni.achGetValueMealQuantity());
			item.setType(0);
			item.setLevel(0);
			item.setId(nextId++);

			addFreeComponents(item);
			addChoices(item);

			freeItems.add(item);
		}

		final Order order = new Order();
		order.setItems(freeItems);
		return order;
	}

	/**
	 * Inserting each non-type-4 definition component at index 0 reverses definition order: a
	 * definition A, B yields components B, A ahead of any others. Each gets type 5 and level 1.
	 */
	private void addFreeComponents(Item item) {
		final Product vmProduct = getProduct(item.getProductCode());
		for (Iterator iterator = vmProduct.getComponents().iterator(); iterator.hasNext();) {
			Component component = (Component) iterator.next();

			final Product componentProduct = getProduct(component.getProductCode());
			if (componentProduct.getType() == 4) {
				continue;
			}

			final Item free = new Item();
			free.setProductCode(component.getProductCode());
			free.setQuantity(component.getQuantity());
			free.setLevel(1);
			free.setType(5);
			free.setId(nextId++);
			item.getComponents().add(0, free);
		}
	}

	/**
	 * The do-while reads the current choice even on the advance call that reports the end, so at
	 * least one choice is always added. Choices with components become type 1 and recurse one
	 * level deeper, while the rest become type 2.
	 */
	private void addChoices(Item item) throws AutoChoiceException {
		boolean eov;
		do {
			eov = AutoChoiceJni.achAdvanceChoice();
			final Item choice = new Item();
			choice.setProductCode(AutoChoiceJni.achGetChoiceCode());
			choice.setQuantity(AutoChoiceJni.achGetChoiceQuantity());
			choice.setLevel(item.getLevel() + 1);
			choice.setId(nextId++);

			// it's possible that AutoChoice set choice items
			if (choice.getQuantity() > 0 && item.getQuantity() == 0) {
				item.setQuantity(1);
			}

			if (AutoChoiceJni.achGetChoiceHasComponents()) {
				choice.setType(1);
				addChoices(choice);// component can have subcomponents
			} else {
				choice.setType(2);
			}

			item.addComponent(choice);
		} while (!eov);
	}

	/**
	 * Components are consolidated first, depth first. Each item then merges its quantity and promo
	 * into an earlier equal item and is zeroed. The second pass removes zeroed items, and also
	 * items that started with zero quantity. Example: A(2), B(1), A(1) becomes A(3), B(1).
	 */
	protected void consolidate(List items) {
		for (int i = 0; i < items.size(); i++) {
			final Item item = (Item) items.get(i);
			consolidate(item.getComponents());
			for (int j = 0; j < i; j++) {
				final Item other = (Item) items.get(j);
				if (other.equals(item)) {
					other.updateModifiedAfterTotal(item);
					other.setQuantity(other.getQuantity() + item.getQuantity());
					other.setPromo(other.getPromo() + item.getPromo());
					item.setQuantity(0); // mark to remove from list
				}
			}
		}

		for (Iterator iterator = items.iterator(); iterator.hasNext();) {
			Item item = (Item) iterator.next();
			if (item.getQuantity() == 0) {
				iterator.remove();
			}
		}
	}

	/**
	 * Only top-level items of type 0 whose product is not type 3 and that have positive net
	 * quantity are tried for attachment into another item's grill slots.
	 */
	private void applyPromotions(Order order) {
		expandComponents(order.getItems());

		final List orderItems = order.getItems();
		for (int i = 0; i < orderItems.size(); i++) {
			final Item item = (Item) orderItems.get(i);
			if (item.getQuantity() - item.getPromo() <= 0) {
				continue;
			}

			final Product product = getProduct(item.getProductCode());
			if (item.getType() == 0 && product.getType() != 3) {
				if (tryAttach(item, order)) {
					i--; // iterate again, since item list will change
				}
			}
		}
	}

	/**
	 * Children are expanded before their parent, and the parent is skipped by expandItem once it
	 * has components.
	 */
	private void expandComponents(List items) {
		for (Iterator iterator = items.iterator(); iterator.hasNext();) {
			final Item item = (Item) iterator.next();
			expandComponents(item.getComponents());
			expandItem(item);
		}
	}

	/**
	 * Only a leaf item with quantity and a known product that is not type 4 gains components: one
	 * type-1 component per type 4 template with positive quantity. The component's quantity is the
	 * definition quantity times the item's, e.g. 1 × 3 = 3.
	 */
	private void expandItem(Item item) {
		if (item.getQuantity() == 0) {
			return;
		}

		final List components = item.getComponents();
		if (components.size() > 0) {
			return;
		}
		final Product product = getProduct(item.getProductCode());
		if (product == null) {
			return;
		}

		for (Iterator iterator = product.getComponents().iterator(); iterator.hasNext();) {
			final Component component = (Component) iterator.next();
			final Product valueTemplate = getProduct(component.getProductCode());
			if (valueTemplate == null) {
				continue;
			}

			// ignore value meal choice
			if (product.getType() == 4) {
				continue;
			}

			if (valueTemplate.getType() != 4) {
				continue;
			}

			if (component.getQuantity() <= 0) {
				continue;
			}

			final Item grillComponent = Item.createItem(component.getProductCode(), component.getQuantity()
					* item.getQuantity());
			grillComponent.setType(1);
			grillComponent.setLevel(item.getLevel() + 1);
			grillComponent.setId(nextId++);
			item.addComponent(grillComponent);
		}
	}

	/**
	 * The order is normalized after each attach, before applyPromotions re-examines the list.
	 */
	private boolean tryAttach(Item burger, Order order) {
		final List path = new ArrayList();
		final boolean found = findPath(burger, order.getItems(), path);
		if (found) {
			attach(burger, order.getItems(), path, burger.getQuantity());
			normalizeItems(order);
			return true;
		}

		return false;
	}

	/**
	 * Depth-first search over items with positive net quantity, pushing each item onto path and
	 * popping it when its subtree fails. A type-1 leaf continues the search through its product
	 * definition.
	 */
	private boolean findPath(Item burger, List items, List path) {
		boolean found = false;
		for (int i = 0; i < items.size() && !found; i++) {
			final Item item = (Item) items.get(i);
			if (item.getQuantity() - item.getPromo() <= 0) {
				continue;
			}

			path.add(item);
			if (item.getType() == 1 && item.getComponents().size() == 0) {
				found = findProductPath(burger, getProduct(item.getProductCode()), path);
			} else {
				found = findPath(burger, item.getComponents(), path);
			}
			if (!found && path.size() > 0) {
				path.remove(path.size() - 1);
			}
		}

		return found;
	}

	/**
	 * Matches the burger by product code among definition components, descending only into type 4
	 * products and recording those Product objects on path.
	 */
	private boolean findProductPath(Item burger, Product product, List path) {
		boolean found = false;
		for (Iterator iterator = product.getComponents().iterator(); iterator.hasNext() && !found;) {
			final Component component = (Component) iterator.next();

			if (component.getProductCode().equals(burger.getProductCode())) {
				found = true;
				break;
			}

			final Product componentProduct = getProduct(component.getProductCode());
			if (componentProduct == null) {
				continue;
			}
			if (componentProduct.getType() == 4) {
				path.add(componentProduct);
				found = findProductPath(burger, componentProduct, path);
				if (!found && path.size() > 0) {
					path.remove(path.size() - 1);
				}
			}
		}
		return found;
	}

	/**
	 * Path items are located by id in the current children list, while Product entries are
	 * materialized as new items. The last entry becomes the parent: a larger burger is split by
	 * the parent's quantity with the split piece appended to the top-level list, otherwise the
	 * burger leaves that list. It is then added under the parent as type 2, one level deeper.
	 */
	private void attach(Item burger, List items, List path, int quantity) {
		Long productCode = null;
		int level = 0;
		List children = items;
		for (Iterator iterator = path.iterator(); iterator.hasNext();) {
			Object o = iterator.next();
			Item parent = null;
			Product product = null;

			if (o instanceof Item) {
				parent = findItemById(children, ((Item) o).getId());
			} else {
				product = (Product) o;
				parent = createProductItem(children, product.getProductCode(), productCode, level);
			}
			level++;
			children = parent.getComponents();
			productCode = parent.getProductCode();
			if (iterator.hasNext()) {
				continue;
			}

			if (burger.getQuantity() > parent.getQuantity()) {
				items.add(burger.split(parent.getQuantity()));
			} else {
				items.remove(burger);
			}
			burger.setType(2);
			burger.setLevel(parent.getLevel() + 1);
			parent.addComponent(burger);
		}
	}

	/**
	 * The new item's quantity comes from the previous parent's definition of this component, and
	 * the item is appended to the given list.
	 */
	private Item createProductItem(List items, Long productCode, Long lastCode, int level) {
		final Product lastChoice = getProduct(lastCode);
		final Component component = lastChoice.getComponent(productCode);
		final Product product = getProduct(productCode);

		final Item item = Item.createItem(productCode, component.getQuantity());
		item.setLevel(level);
		item.setType(determineType(item, product.getType(), lastCode));
		items.add(item);
		return item;
	}

	/**
	 * Returns null when no item in this list, without searching components, has the id.
	 */
	private Item findItemById(List items, int id) {
		for (Iterator iterator = items.iterator(); iterator.hasNext();) {
			final Item item = (Item) iterator.next();
			if (item.getId() == id) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Assigns ids from 1 upward to each component passed to beforeVisitChild, in the order
	 * visitItems supplies them.
	 */
	private static final class IdVisitor implements Order.ItemVisitor {
		private int nextId = 1;

		public boolean startVisit() {
			return true;
		}

		public void endVisit() {
		}

		public boolean beforeVisitChild(Item item, Item component) {
			component.setId(nextId++);
			return true;
		}

		public boolean afterVisitChild(Item item, Item component) {
			return true;
		}
	}

	public static class AutoChoiceDriverException extends RuntimeException {
		public AutoChoiceDriverException(String s) {
			super(s);
		}
	}

	/**
	 * A one-character string gets an extra XOR with a fixed value before unscramble processes it;
	 * other lengths pass through unchanged.
	 */
	private static char[] toChars(String string) {
		final char[] chars = string.toCharArray();

		if (chars.length == 1) {
			chars[0] ^= 0x56;
		}

		return chars;
	}

	/**
	 * Each character is XORed in place with a key chosen by its index modulo 5, and the resulting
	 * string is interned.
	 */
	private static String unscramble(char[] chars) {
		char[] output = chars;

		for (int i = 0, length = chars.length; i < length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 66;
				break;
			case 1:
				key = 44;
				break;
			case 2:
				key = 2;
				break;
			case 3:
				key = 3;
				break;
			default:
				key = 86;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}

		return new String(output).intern();
	}
}
