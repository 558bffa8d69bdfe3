/*
 * Manages the open and closed choices inside a Transaction's item tree. It counts open choices,
 * lists the components picked in closed choices, builds a merged view of open choices, and applies
 * a product to the first open-choice path that can take it, returning the TLogGrill record that
 * describes the choice. doAutoChoice feeds free items and value meals with active choices into the
 * TransactionAutoChoice singleton. When that singleton reports fewer free items than the
 * unpromoted quantity, it voids items that were not chosen, sells the extras, clears the
 * value-meal choices and replays the chosen components and their grill data as committed log
 * records. Leftover items are then applied to any choices still open. The run is wrapped in an
 * event-recorder transaction and a restore point, and any failure rolls both back.
 */
package com.selsavia.pos.core.newtransaction;

import com.selsavia.arch.datatypes.IAutoChoice;
import com.selsavia.arch.datatypes.IPricing;
import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.unrecoverable.ProductNotFoundException;
import com.selsavia.arch.exception.unrecoverable.TransactionException;
import com.selsavia.arch.product.ProductRepository;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.eventrecorder.IEventRecorder;
import com.selsavia.arch.view.ItemView;
import com.selsavia.arch.view.View;
import com.selsavia.arch.view.ViewConverter;
import com.selsavia.pos.core.AutoChoiceException;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.core.eventlog.TLogGrill;
import com.selsavia.pos.core.eventlog.TLogNewSale;
import com.selsavia.pos.core.eventlog.Tlog;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransactionChoices {

	/**
	 * Owning transaction; every query and every choice search walks its top-level item list, and
	 * commits made here change it.
	 */
	private final Transaction transaction;
	/** Autochoice related */
	private final LinkedList autoChoiceFreeItems = new LinkedList();
	/**
	 * Value meals with an active choice, gathered by prepareAutoChoice and walked again by
	 * clearChoices; it is cleared at the start of each doAutoChoice run, together with
	 * autoChoiceFreeItems, which receives the components removed when value-meal choices are
	 * cleared.
	 */
	private final List autoChoiceVMs = new LinkedList();
	/**
	 * Product code to Integer counter, handed to TransactionAutoChoice when items and choices are
	 * added; consumeAfterTotal decrements it to set the quantity-changed flags. It is not cleared
	 * between runs.
	 */
	private final Map autoChoiceAfterTotal = new HashMap();
	/**
	 * Message strings built once at class load through toChars and decode; index 0 is the
	 * null-code exception text, 1 is passed to convertAutoCondiments, 2 is logged when finish
	 * fails, 3 wraps auto-choice failures and 4 prefixes the path lookup error.
	 */
	private static String[] texts = {decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")),
			decode(toChars(""))};
	/** Autochoice Locker */
	private static final Object AUTOCHOICE_LOCKER = new Object();
	/**
	 * The logger's class is resolved by name through loadClass, so a missing class fails static
	 * initialisation with NoClassDefFoundError.
	 */
	private static final Log LOG = LogFactory.getLog(loadClass(decode(toChars(""))));
	/**
	 * Checks if at least one item has opened choices.
	 */
	public boolean hasOpenedChoices() {
		// Null product code means no filter, so any open choice anywhere in the tree makes this
		// true.
		return this.countOpenedChoices(transaction.getItems(), null) != 0;
	}
	/**
	 * Checks if the specified product has opened choices.
	 */
	public boolean hasOpenedChoices(final String productCode) {
		// Only open choices whose own product code matches are counted, wherever they sit in the
		// tree, weighted by the quantities of their ancestors.
		return this.quantityOfOpenedChoices(productCode) != 0;
	}
	/**
	 * Returns the quantity of opened choices in the transaction.
	 */
	public int quantityOfOpenedChoices() {
		// The total is weighted by enclosing quantities: two value meals of quantity 1, each
		// holding one open choice of quantity 1, give 2; one meal of quantity 2 gives 2 as well.
		return this.countOpenedChoices(transaction.getItems(), null);
	}
	/**
	 * Returns the quantity of opened choices with the specified product code.
	 */
	public int quantityOfOpenedChoices(final String productCode) {
		return this.countOpenedChoices(transaction.getItems(), productCode);
	}
	/**
	 * Returns a non null list containing the components chosen in the closed
	 * choices of the item with the given code.
	 * 
	 * @param itemCode
	 *            the code of the item whose closed choices are inspected.
	 */
	public List itemsThatClosedChoices(final String itemCode) {
		// The item is looked up by item code; a null result reaches fillUpWithClosedChoices and
		// fails there on the first method call.
		final TransactionItem item = transaction.getItem(itemCode);
		return this.itemsThatClosedChoices(item);
	}
	/**
	 * First gathers every closed choice under the item, then takes their direct non-choice
	 * children with positive quantity, keeping tree order and one entry per group of items that
	 * TransactionItem.findEqualItem considers equal.
	 */
	public List itemsThatClosedChoices(final TransactionItem item) {
		final ArrayList closeChoiceItems = new ArrayList();
		final List choiceItems = new ArrayList();
		this.fillUpWithClosedChoices(item, choiceItems);
		for (final Iterator iter = choiceItems.iterator(); iter.hasNext();) {
			final TransactionItem choice = (TransactionItem) iter.next();
			for (final Iterator iterItems = choice.getItems().iterator(); iterItems.hasNext();) {
				final TransactionItem subItem = (TransactionItem) iterItems.next();
				// Nested choices are skipped because fillUpWithClosedChoices already collected
				// them on their own when closed; zero or negative components and components equal
				// to one already kept are not listed again.
				if (subItem.isChoice() || subItem.getQuantity() <= 0
						|| TransactionItem.findEqualItem(closeChoiceItems, subItem) != null) {
					continue;
				} else {
					closeChoiceItems.add(subItem);
				}
			}
		}
		return closeChoiceItems;
	}
	/**
	 * Depth-first walk. An opened choice ends the descent, so closed choices beneath an open one
	 * are never collected; the item itself is added first when it is a closed choice.
	 */
	void fillUpWithClosedChoices(final TransactionItem item, final List choiceItems) {
		if (item.isOpenedChoice()) {
			return;
		}
		if (item.isChoice()) {
			choiceItems.add(item);
		}
		final List subItems = item.getItems();
		for (final Iterator iter = subItems.iterator(); iter.hasNext();) {
			final TransactionItem subItem = (TransactionItem) iter.next();
			this.fillUpWithClosedChoices(subItem, choiceItems);
		}
		return;
	}
	/**
	 * Returns a view with all open choices to be resolved.
	 */
	public IView openChoicesView() {
		// The view is built with flag true and passed through ViewConverter.multiplyChildren
		// before the walk, so the quantities merged below are the ones that step leaves.
		final IView view = this.transaction.createConsolidatedView(true);
		ViewConverter.multiplyChildren(view);
		final LinkedList openedChoices = new LinkedList();
		// Collects every node of product type 4 and does not look inside it, so a type-4 node
		// nested in another is not listed separately.
		this.collectOpenChoiceViews(openedChoices, view.getItemView());
		this.mergeSameProducts(openedChoices);
		final IView consolidatedView = new View();
		consolidatedView.setItemView(openedChoices);
		return consolidatedView;
	}
	private void collectOpenChoiceViews(final LinkedList openedChoices, final List views) {
		for (final Iterator iterator = views.iterator(); iterator.hasNext();) {
			final IItemView itemView = (IItemView) iterator.next();
			if (itemView.getProductType() != 4) {
				this.collectOpenChoiceViews(openedChoices, itemView.getItems());
			} else {
				openedChoices.add(itemView);
			}
		}
	}
	/**
	 * Quadratic merge: the first node of each product code absorbs the quantities of later nodes
	 * with the same code, which are set to 0 and then dropped. Example: A(1), B(2), A(3) becomes
	 * A(4), B(2). A node that already had quantity 0 is dropped as well.
	 */
	private void mergeSameProducts(final LinkedList openedChoices) {
		for (int i = 0; i < openedChoices.size(); i++) {
			final IItemView open = (IItemView) openedChoices.get(i);
			for (int j = i + 1; j < openedChoices.size(); j++) {
				final IItemView nextOpen = (IItemView) openedChoices.get(j);
				if (open.getProductCode().equals(nextOpen.getProductCode())) {
					open.setQuantity(open.getQuantity() + nextOpen.getQuantity());
					nextOpen.setQuantity(0);
				}
			}
		}
		// remove all items with 0 quantity.
		for (final Iterator iter = openedChoices.iterator(); iter.hasNext();) {
			final IItemView item = (IItemView) iter.next();
			if (item.getQuantity() != 0) {
				continue;
			}
			iter.remove();
		}
	}
	/**
	 * Applies up to the given quantity of choices having the given productCode
	 * as component.
	 * 
	 * @param productCode
	 *            component item
	 * @param quantity
	 *            maximum quantity to be applied
	 * @param saleOrigin
	 *            origin of the sale
	 * @return is a TLOG_CHOICE
	 * @throws InvalidParameterException
	 *             if the product code is null.
	 */
	public TLogGrill applyChoice(final String productCode, final int quantity, final int saleOrigin)
			throws InvalidParameterException, ProductNotFoundException {
		// Searches from the first top-level item with no sold-item code, so the record is built by
		// createTElogChoice.
		return this.applyChoiceAt(0, productCode, null, quantity, saleOrigin);
	}
	/**
	 * Applies up to the given quantity of choices using the given sold item as
	 * component.
	 * 
	 * @param soldItem
	 *            the sold item used as component.
	 * @param quantity
	 *            maximum quantity to be applied
	 * @param saleOrigin
	 *            origin of the sale
	 * @return is a TLOG_CHOICE
	 * @throws InvalidParameterException
	 *             if the product code is null.
	 */
	public TLogGrill applyChoice(final TransactionItem soldItem, final int quantity, final int saleOrigin)
			throws InvalidParameterException, ProductNotFoundException {
		// Passing the sold item's item code makes applyChoiceAt build the record with
		// createTElogChoiceFromSoldItem, which refers to that sold line.
		return this.applyChoiceAt(0, soldItem.getProductCode(), soldItem.getItemCode(), quantity, saleOrigin);
	}
	/**
	 * Applies up to the given quantity of choices having the given productCode
	 * as component, starting from the selected item.
	 * 
	 * @param productCode
	 *            component item
	 * @param quantity
	 *            maximum quantity to be applied
	 * @param saleOrigin
	 *            origin of the sale
	 * @return is a TLOG_CHOICE
	 * @throws InvalidParameterException
	 *             if the product code is null.
	 */
	public TLogGrill applyChoiceInSelectedItem(final String productCode, final int quantity, final int saleOrigin) {
		// With no selection the search covers the whole list; otherwise it starts at the selected
		// item's position in the top-level list, so items before it are not considered.
		final TransactionItem item = this.transaction.getSelectedItem();
		if (item == null) {
			return this.applyChoiceAt(0, productCode, null, quantity, saleOrigin);
		}
		final int index = this.transaction.getItems().indexOf(item);
		return this.applyChoiceAt(index, productCode, null, quantity, saleOrigin);
	}
	/**
	 * Finds the first open-choice path resolvable by productCode at or after top-level index i and
	 * builds one choice record for it. It returns null when nothing is found or choiceQuantity is
	 * not positive, and throws InvalidParameterException for a null code.
	 */
	private TLogGrill applyChoiceAt(int i, final String productCode, final String choiceItemCode,
			int choiceQuantity, final int saleOrigin) throws InvalidParameterException, ProductNotFoundException {
		if (productCode == null) {
			throw new InvalidParameterException(texts[0]);
		}
		ProductRepository.getInstance().get(productCode, this.transaction.getDayOfWeek(), this.transaction.getSaleTime());
		TLogGrill firstTElogChoice = null;
		// findChoiceItemsFrom scans from i to the end, so the first path found ends the loop
		// through break; one call yields at most one record, and choiceQuantity only limits that
		// record's quantity.
		while (choiceQuantity > 0 && i < this.transaction.getItems().size()) {
			final List choices = this.findChoiceItemsFrom(i, productCode, saleOrigin);
			if (choices.size() > 0) {
				// Path layout from collectOpenChoicePath: element 0 is the top-level item and the
				// last element is the open choice; the elements after 0 become the inner item-code
				// path.
				final TransactionItem choiceRoot = (TransactionItem) choices.get(0);
				final String[] items = new String[choices.size() - 1];
				// times is the product of quantities along the path, with a zero-quantity choice
				// counted as 1. Example: root 2, choice 0, open choice 3 gives 2*1*3 = 6; a
				// request for 4 applies 4, a request for 10 applies 6.
				int times = choiceRoot.getQuantity();
				for (final ListIterator iter = choices.listIterator(1); iter.hasNext();) {
					final TransactionItem aChoice = (TransactionItem) iter.next();
					final int choiceQty = aChoice.isChoice() && aChoice.getQuantity() == 0 ? 1 : aChoice.getQuantity();
					times *= choiceQty;
					// After next(), nextIndex() is the element's index plus one; iteration starts
					// at index 1, so element 1 lands in items[0].
					items[iter.nextIndex() - 2] = aChoice.getItemCode();
				}
				final int quantity = times > choiceQuantity ? choiceQuantity : times;
				if (choiceItemCode == null) {
					firstTElogChoice = TransactionTelogHelper.createTElogChoice(choiceRoot.getItemCode(),
						items, productCode, quantity, saleOrigin);
				} else {
					firstTElogChoice = TransactionTelogHelper.createTElogChoiceFromSoldItem(choiceRoot
						.getItemCode(), items, choiceItemCode, quantity, saleOrigin);
				}
				choiceQuantity -= quantity;
				break;
			}
			i += 1;
		}
		return firstTElogChoice;
	}
	// returns a path to find an opened choice resolvable by a specific product
	// code.
	private List findChoiceItemsFrom(final int index, final String productCode, final int saleOrigin) {
		final LinkedList choices = new LinkedList();
		for (final ListIterator iter = this.transaction.getItems().listIterator(index); iter.hasNext();) {
			final TransactionItem item = (TransactionItem) iter.next();
			if (item.getQuantity() <= 0) {
				continue;
			}
			if (saleOrigin != 0
					&& item.getProductClass() == 3
					&& item.getTotalPromoQuantity() != 0) {
				continue;
			}
			// find a path containing an opened choice:
			if (this.collectOpenChoicePath(productCode, item, choices)) {
				break;
			}
		}
		return choices;
	}
	/**
	 * Returns the amount of items which choices might be resolved by the
	 * specified product code.
	 */
	protected int countOpenedChoicesResolvedBy(final TransactionItem item, final String productCode) {
		// A fresh set per call means each product code is counted at most once for the whole
		// subtree.
		return this.countResolvable(item, productCode, new HashSet());
	}
	/**
	 * Counts distinct product codes of the first resolvable node on each branch; a resolvable
	 * node's own subtree is not searched. Example: two sibling choices both coded X and both
	 * resolvable count as 1.
	 */
	private int countResolvable(final TransactionItem item, final String productCode, final Set productsPushed) {
		int count = 0;
		final List subItems = item.getItems();
		for (final Iterator iter = subItems.iterator(); iter.hasNext();) {
			final TransactionItem subItem = (TransactionItem) iter.next();
			if (subItem.canBeResolvedBy(productCode)) {
				if (productsPushed.contains(subItem.getProductCode())) {
					continue;
				}
				productsPushed.add(subItem.getProductCode());
				count++;
			} else {
				count += this.countResolvable(subItem, productCode, productsPushed);
			}
		}
		return count;
	}
	/**
	 * Builds the path bottom-up: the resolvable open choice is appended, then each ancestor is
	 * prepended while the recursion unwinds, giving top-level item first and open choice last. An
	 * open choice qualifies with positive quantity, or with zero quantity and no split quantity.
	 */
	private boolean collectOpenChoicePath(final String productCode, final TransactionItem item, final LinkedList choices) {
		boolean pushed = false;
		if (item.isOpenedChoice()
				&& (item.getQuantity() > 0 || item.getQuantity() == 0
						&& item.getSplitQuantity() == 0)) {
			if (item.canBeResolvedBy(productCode)) {
				choices.addLast(item);
				pushed = true;
			}
		}
		// Only nodes with positive quantity are searched below, and an open choice that was
		// already accepted is not searched further.
		if (!pushed && item.getQuantity() > 0) {
			final List subItems = item.getItems();
			TransactionItem subItem;
			for (final Iterator iter = subItems.iterator(); iter.hasNext();) {
				subItem = (TransactionItem) iter.next();
				// A child is searched when the parent is a non-choice and the child is positive,
				// when the parent is an open choice, or when the child is not an open choice;
				// under a closed choice, open children are therefore skipped.
				if (((!item.isChoice() && subItem.getQuantity() > 0) || item.isOpenedChoice()
						|| !subItem.isOpenedChoice())
						&& this.collectOpenChoicePath(productCode, subItem, choices)) {
					pushed = true;
					// The first child that yields a path wins; later siblings are not tried.
					choices.addFirst(item);
					break;
				}
			}
		}
		return pushed;
	}
	/**
	 * Recursive count weighted by quantity: a counted open choice adds its own quantity, and any
	 * other positive item adds its quantity times the count found below it. Example: meal quantity
	 * 2 containing an open choice of quantity 1 adds 2.
	 */
	private int countOpenedChoices(final List items, final String productCode) {
		int count = 0;
		for (final Iterator iter = items.iterator(); iter.hasNext();) {
			final TransactionItem item = (TransactionItem) iter.next();
			if (item.getQuantity() <= 0) {
				continue;
			}
			if (productCode == null || productCode.equals(item.getProductCode())) {
				// test oc:
				if (item.isOpenedChoice()) {
					count += item.getQuantity();
				} else {
					count += item.getQuantity() * this.countOpenedChoices(item.getItems(), productCode);
				}
			} else {
				count += item.getQuantity() * this.countOpenedChoices(item.getItems(), productCode);
			}
		}
		return count;
	}
	/**
	 * Created by and bound to a single transaction.
	 */
	protected TransactionChoices(final Transaction transaction) {
		this.transaction = transaction;
	}
	/**
	 * Returns false without changing anything when no choice is open or no unpromoted
	 * non-value-meal quantity exists; otherwise runs the whole auto-choice and returns true, or
	 * throws TransactionException after restoring the transaction.
	 */
	public boolean doAutoChoice() throws TransactionException {
		final int freeItemsToBeChosen = this.countUnpromotedQuantity();
		if (!this.hasOpenedChoices() || freeItemsToBeChosen == 0) {
			return false;
		}
		// Per-run lists are reset so results from an earlier call are not replayed.
		this.autoChoiceFreeItems.clear();
		this.autoChoiceVMs.clear();
		final IEventRecorder eventRecorder = PosDB.getInstance().getEventRecorder();
		final IAutoChoice autoChoice = TransactionAutoChoice.getInstance();
		// Create a restore point before autoChoice
		final Transaction restorePoint = this.transaction.createRestorePoint();
		try {
			// initialize must precede prepareAutoChoice, which fills the singleton; finish always
			// runs in the finally block.
			autoChoice.initialize();
			// prepare autoChoice; false when there is no value meal with choices
			final boolean reset = this.prepareAutoChoice();
			if (reset) {
				autoChoice.autoChoice();
			}
			// Recording starts after the calculation and before any commit, so every record
			// committed by rebuildChoices and applyChoicesToRemaining belongs to this recorder
			// transaction.
			eventRecorder.beginTransaction();
			if (reset) {
				// If the free item quantity is less than the number of items
				// being autoChosen, the choices are rebuilt.
				if (autoChoice.getFreeItems() < freeItemsToBeChosen) {
					this.rebuildChoices();
					this.transaction.updateTotals();
				}
			}
			// some items might have not been involved in autochoice chosen.
			// let's
			// choice them with the last choice:
			this.applyChoicesToRemaining();
			// The recorder transaction is closed before the audit runs.
			eventRecorder.endTransaction();
			// check if everything went ok.
			TransactionAuditor.analyse(restorePoint, this.transaction);
			return true;
		} catch (final Throwable exc) {
			// Any Throwable, including Errors, rolls back the recorder first and then the
			// transaction state before being wrapped.
			eventRecorder.rollBackTransaction();
			this.transaction.restoreFromPoint(restorePoint);
			throw new TransactionException(texts[3], exc);
		} finally {
			try {
				// finish failures are only logged, so they never replace the return value or the
				// exception already in flight.
				autoChoice.finish();
			} catch (final Exception exc) {
				LOG.error(texts[2], exc);
			}
		}
	}
	/**
	 * Applies remaining choices in two passes: first the top-level non-value-meal items with
	 * unpromoted quantity, matched by item code, then the components set aside in
	 * autoChoiceFreeItems when value-meal choices were cleared, matched by product code.
	 */
	private void applyChoicesToRemaining() {
		// put the items in a view again to apply the last choice to it
		final List itemViews = new LinkedList();
		for (final Iterator iter = this.transaction.getItems().iterator(); iter.hasNext();) {
			final TransactionItem item = (TransactionItem) iter.next();
			// realQuantity is only a filter; the view made by createItemView carries the item's
			// own quantity.
			final int realQuantity = item.getQuantity() - item.getTotalPromoQuantity();
			if (realQuantity <= 0) {
				continue;
			}
			if (item.isValueMeal()) {
				continue;
			}
			itemViews.add(item.createItemView());
		}
		this.applyChoicesTo(itemViews, true);
		// apply the last choice to the other free items:
		this.applyChoicesTo(this.autoChoiceFreeItems, false);
	}
	/**
	 * For each view, applies choices repeatedly until a call returns null, a record with no
	 * product quantity, or the view's quantity is used up. Each record is committed before the
	 * next call, so the next search sees the updated transaction.
	 */
	private void applyChoicesTo(final List itemViews, final boolean useItemCodes) {
		for (final Iterator iter = itemViews.iterator(); iter.hasNext();) {
			final IItemView itemView = (IItemView) iter.next();
			TLogGrill tlog = null;
			int quantity = itemView.getQuantity();
			do {
				if (useItemCodes) {
					tlog = this.applyChoiceAt(0, itemView.getProductCode(),
						itemView.getItemCode(), quantity, 2);
				} else {
					// In product-code mode the full view quantity is passed on every pass, not the
					// remainder.
					tlog = this.applyChoice(itemView.getProductCode(), itemView.getQuantity(),
						2);
				}
				if (tlog != null) {
					// A record that places no product counts as no progress and ends the loop for
					// this view.
					if (tlog.getQtdProduct() > 0) {
						CoreEntityHelper.commit(tlog);
						quantity -= tlog.getQtdProduct();
					} else {
						tlog = null;
					}
				}
			} while (tlog != null && quantity > 0);
		}
	}
	/**
	 * Sums the full quantity, not the unpromoted part, of top-level non-value-meal items that have
	 * some unpromoted quantity. Example: quantity 3 with promo 1 adds 3; quantity 2 with promo 2
	 * adds 0.
	 */
	private int countUnpromotedQuantity() {
		int quantity = 0;
		for (final Iterator iter = this.transaction.getItems().iterator(); iter.hasNext();) {
			final TransactionItem item = (TransactionItem) iter.next();
			final int realQuantity = item.getQuantity() - item.getTotalPromoQuantity();
			if (realQuantity <= 0) {
				continue;
			}
			if (item.isValueMeal()) {
				continue;
			}
			quantity += item.getQuantity();
		}
		return quantity;
	}
	/**
	 * Call order on the singleton: addFreeItem for each free item, closeFreeItems, then for each
	 * value meal addValueMealItem, its choices, closeChoices, and finally closeValueMeals. Value
	 * meals without an active choice are left out.
	 */
	private boolean prepareAutoChoice() throws AutoChoiceException {
		// fill the autoChoice in with all items
		for (final Iterator iter = this.transaction.getItems().iterator(); iter.hasNext();) {
			final TransactionItem item = (TransactionItem) iter.next();
			final int realQuantity = item.getQuantity() - item.getTotalPromoQuantity();
			if (realQuantity <= 0) {
				continue;
			}
			if (item.isValueMeal() && this.hasOpenChoiceComponent(item)) {
				this.autoChoiceVMs.add(item);
				continue;
			}
			if (item.isValueMeal()) {
				continue;
			}
			TransactionAutoChoice.getInstance().addFreeItem(item, realQuantity,
				this.autoChoiceAfterTotal);
		}
		// Returning here skips closeFreeItems and the value-meal section; the free items already
		// added stay in the singleton.
		if (this.autoChoiceVMs.size() == 0) {
			return false;
		}
		TransactionAutoChoice.getInstance().closeFreeItems();
		// now fill the value meals and their choices in:
		for (final Iterator iter = this.autoChoiceVMs.iterator(); iter.hasNext();) {
			final TransactionItem item = (TransactionItem) iter.next();
			final int realQuantity = item.getQuantity() - item.getTotalPromoQuantity();
			TransactionAutoChoice.getInstance().addValueMealItem(item, realQuantity);
			this.addChoices(item.getItems());
			TransactionAutoChoice.getInstance().closeChoices();
		}
		TransactionAutoChoice.getInstance().closeValueMeals();
		return true;
	}
	/**
	 * True when any direct child is a choice with positive quantity, whether opened or closed;
	 * deeper levels are not examined.
	 */
	private boolean hasOpenChoiceComponent(final TransactionItem valueMeal) {
		final List items = valueMeal.getItems();
		for (final Iterator iter = items.iterator(); iter.hasNext();) {
			final TransactionItem member = (TransactionItem) iter.next();
			if (!member.isChoice() || member.getQuantity() <= 0) {
				continue;
			}
			return true;
		}
		return false;
	}
	/**
	 * Only direct children are offered; choices nested inside a choice are not added here.
	 */
	private void addChoices(final List items) throws AutoChoiceException {
		for (final Iterator iter = items.iterator(); iter.hasNext();) {
			final TransactionItem item = (TransactionItem) iter.next();
			if (item.isChoice() && (item.getQuantity() != 0 || item.getSplitQuantity() <= 0)) {
				// choices with zero quantity that were split are left out
				TransactionAutoChoice.getInstance().addChoiceItem(item,
					this.autoChoiceAfterTotal);
			}
		}
	}
	/**
	 * Order matters: the view is read from the singleton first, and grilled items are captured
	 * before voiding changes the transaction. Then unchosen items are voided, extra sales
	 * committed, value-meal choices cleared, and the surviving grill quantities removed from the
	 * capture. Finally each chosen component is replayed on a cleared value meal.
	 */
	private void rebuildChoices() throws AutoChoiceException {
		// get the view from the choices and build a view:
		final View choiceView = this.buildAutoChoiceView(TransactionAutoChoice.getInstance());
		final List grilledItems = this.createConsolidatedChoiceViews();
		this.voidItemsNotChosen(choiceView);
		this.commitSaleItems(choiceView);
		this.clearChoices();
		this.collectGrilledProducts(grilledItems);
		final List choicesAdded = choiceView.getItemView();
		TransactionItem selectedItem = null;
		for (int i = 0; i < choicesAdded.size(); i++) {
			final ItemView choice = (ItemView) choicesAdded.get(i);
			// Picks the first positive top-level item with this code whose choices are all empty,
			// so each replayed meal goes onto a meal whose choices were just cleared.
			selectedItem = this.findItemByCode(choice.getProductCode());
			final List components = choice.getItems();
			for (int j = 0; j < components.size(); j++) {
				final IItemView component = (IItemView) components.get(j);
				// Path from the component down through type-4 nodes to the first positive leaf;
				// null means no leaf has quantity and the component is skipped.
				final LinkedList componentPath = this.pathToGrilledChild(new LinkedList(), component);
				if (componentPath == null) {
					continue;
				}
				// The last node is the product actually chosen; the remaining nodes are choice
				// levels turned into item codes.
				final IItemView chosen = (IItemView) componentPath.getLast();
				componentPath.removeLast();
				final String[] path = this.toItemCodes(selectedItem, componentPath);
				final TLogGrill choiceTLog = TransactionTelogHelper.createTElogChoice(
					selectedItem.getItemCode(), path, chosen.getProductCode(),
					chosen.getQuantity(), 2,
					chosen.getQuantityChanged());
				CoreEntityHelper.commit(choiceTLog);
				// refresh the selected item (uncommited)
				selectedItem = this.transaction.getSelectedItem();
				// Grill data captured earlier for the same product is taken from the capture,
				// reducing its quantity; when found, it is replayed on the newly chosen component.
				final IItemView grilled = this.takeGrillQuantity(grilledItems, chosen
					.getProductCode(), chosen.getQuantity());
				if (grilled != null) {
					this.commitGrill(selectedItem, path, chosen, grilled);
					// refresh the selected item (uncommited)
					selectedItem = this.transaction.getSelectedItem();
				}
				// Lookup after opening choices:
				final IItemView choiceFromChosen = this.findNestedChoice(chosen);
				// The inner loop reads components.size() on every pass, so a nested choice
				// appended here is replayed later in the same loop.
				if (choiceFromChosen != null) {
					// handled later in this loop
					components.add(components.size(), choiceFromChosen);
				}
			}
		}
	}
	// finds a choice in the node: returns the deepest one.
	private IItemView findNestedChoice(final IItemView component) {
		IItemView open = null;
		for (final Iterator iter = component.getItems().iterator(); iter.hasNext()
				&& open == null;) {
			final IItemView subItem = (IItemView) iter.next();
			if (subItem.getProductType() == 4) {
				open = this.findDeepestChoice(subItem);
			}
		}
		return open;
	}
	// returns the deepest choice having a component with quantity
	private IItemView findDeepestChoice(final IItemView node) {
		for (final Iterator iter = node.getItems().iterator(); iter.hasNext();) {
			final IItemView item = (IItemView) iter.next();
			if (item.getProductType() == 4) {
				return this.findDeepestChoice(item);
			} else if (item.getQuantity() > 0) {
				return node;
			}
		}
		// there is no valid branch. The opened choice has been broken with 0
		// quantity items
		return null;
	}
	// create the view from the auto chosen choices plus the not involved in the
	// process free items.
	private View buildAutoChoiceView(final IAutoChoice autoChoice) throws AutoChoiceException {
		final View result = new View();
		final ArrayList topLevelItems = new ArrayList();
		// inner level
		final Hashtable autoChosenFreeItems = new Hashtable();
		while (!autoChoice.nextFreeItem()) {
			final String sItemCode = String.valueOf(autoChoice.getFreeItemCode());
			ItemView itemChoice = (ItemView) autoChosenFreeItems.get(sItemCode);
			if (itemChoice == null) {
				itemChoice = new ItemView();
				itemChoice.setProductCode(sItemCode);
				itemChoice.setQuantity(autoChoice.getFreeItemQuantity());
				itemChoice.setProductType(2);
				itemChoice.setLevel(0);
				// The after-total counter is consumed only for the first occurrence of a code,
				// with that occurrence's quantity; later occurrences only add quantity.
				final boolean bQtyChanged = this.consumeAfterTotal(sItemCode, autoChoice
					.getFreeItemQuantity());
				itemChoice.setQuantityChanged(bQtyChanged);
			} else {
				itemChoice.setQuantity(itemChoice.getQuantity() + autoChoice.getFreeItemQuantity());
			}
			autoChosenFreeItems.put(sItemCode, itemChoice);
		}
		// put the anotated free items into the top level:
		for (final Iterator iter = autoChosenFreeItems.values().iterator(); iter.hasNext();) {
			final ItemView item = (ItemView) iter.next();
			topLevelItems.add(item);
		}
		while (!autoChoice.nextValueMeal()) {
			final ItemView itemValMeal = new ItemView();
			final String sItemCode = String.valueOf(autoChoice.getValueMealCode());
			itemValMeal.setProductCode(sItemCode);
			itemValMeal.setQuantity(autoChoice.getValueMealQuantity());
			itemValMeal.setProductType(3);
			itemValMeal.setLevel(0); // always
			final boolean bQtyChanged = this.consumeAfterTotal(sItemCode, autoChoice
				.getValueMealQuantity());
			itemValMeal.setQuantityChanged(bQtyChanged);
			this.addChoiceComponents(itemValMeal, autoChoice);
			topLevelItems.add(itemValMeal);
		}
		result.setItemView(topLevelItems);
		return result;
	}
	/**
	 * nextChoice is called before reading, and the entry that returns true is still added before
	 * the loop ends. Components with their own components recurse, becoming type 2 when their
	 * stamp is 1 and type 4 otherwise; leaf components are type 2 and consume the after-total
	 * counter.
	 */
	private void addChoiceComponents(final ItemView itemView, final IAutoChoice autoChoice)
			throws AutoChoiceException {
		while (true) {
			final boolean bEndOfChoice = autoChoice.nextChoice();
			final String sItemCode = String.valueOf(autoChoice.getChoiceCode());
			final ItemView choiceItem = new ItemView();
			choiceItem.setProductCode(sItemCode);
			choiceItem.setQuantity(autoChoice.getChoiceQuantity());
			choiceItem.setLevel(itemView.getLevel() + 1);
			// set the product type according to what kind of item we are
			// adding:
			if (autoChoice.choiceHasComponents()) {
				if (autoChoice.getChoiceStamp() == 1) {
					choiceItem.setProductType(2);
				} else {
					choiceItem.setProductType(4);
				}
				// check if the auto choice has components..
				this.addChoiceComponents(choiceItem, autoChoice);
			} else {
				// no components. Then it is a free item.
				final boolean bQtyChanged = this.consumeAfterTotal(sItemCode, autoChoice
					.getChoiceQuantity());
				choiceItem.setQuantityChanged(bQtyChanged);
				choiceItem.setProductType(2);
			}
			itemView.getItems().add(choiceItem);
			if (bEndOfChoice) {
				break;
			}
		}
	}
	/**
	 * Clear the choice of all value meals.
	 */
	protected void clearChoices() {
		for (int i = 0; i < this.autoChoiceVMs.size(); i++) {
			final TransactionItem valueMeal = (TransactionItem) this.autoChoiceVMs.get(i);
			if (valueMeal.getQuantity() - valueMeal.getTotalPromoQuantity() != 0) {
				if (this.clearValueMeal(valueMeal)) {
					i = -1; // restart from the 0 position, again.
				}
			}
		}
	}
	/**
	 * Repeatedly takes the first collected component, sets aside its choice components, commits a
	 * clear-choice record for the active meal quantity and rereads the selected item as the meal.
	 * It stops when nothing is left to clear or the meal is gone; returns whether anything was
	 * committed.
	 */
	private boolean clearValueMeal(TransactionItem valueMeal) {
		boolean valueMealCleared = false;
		while (valueMeal != null && valueMeal.getQuantity() > 0) {
			final List clearCodes = new LinkedList();
			this.collectValueMealChoices(valueMeal, clearCodes);
			if (clearCodes.size() == 0) {
				break;
			}
			// take the first item from the list and clear all the other
			// components:
			final TransactionItem firstItem = (TransactionItem) clearCodes.get(0);
			// collect all component codes:
			this.collectChoiceItems(firstItem, this.autoChoiceFreeItems, 1);
			// The components were added to autoChoiceFreeItems before the clear is committed, so
			// applyChoicesToRemaining can place them again later.
			final int activeVMQuantity = valueMeal.getQuantity() - valueMeal.getTotalPromoQuantity();
			if (activeVMQuantity <= 0) {
				continue;
			}
			final TLogGrill clearChoice = TransactionTelogHelper.createTElogClearChoice(valueMeal
				.getItemCode(), firstItem.getProductCode(),
				activeVMQuantity, 2);
			CoreEntityHelper.commit(clearChoice);
			valueMealCleared |= true;
			// refresh the selected item:
			valueMeal = this.transaction.getSelectedItem();
		}
		return valueMealCleared;
	}
	/**
	 * Descends through closed choices with positive quantity, multiplying parentQty; under a
	 * choice root, positive non-choice children are collected as views scaled by it. Example: root
	 * choice, closed choice of quantity 2 holding a component of 3 gives a view of quantity 6.
	 */
	private void collectChoiceItems(final TransactionItem root, final List collect, int parentQty) {
		for (final Iterator iter = root.getItems().iterator(); iter.hasNext();) {
			final TransactionItem item = (TransactionItem) iter.next();
			if (!item.isChoice() || item.getQuantity() <= 0 || item.isOpenedChoice()) {
				if (!root.isChoice() || item.isChoice() || item.getQuantity() <= 0) {
					continue;
				}
				final IItemView view = item.createItemView();
				view.setQuantity(view.getQuantity() * parentQty);
				collect.add(view);
			} else {
				// collect subnodes:
				this.collectChoiceItems(item, collect, parentQty * item.getQuantity());
			}
		}
	}
	/**
	 * For each positive choice child of a value meal or choice, adds its positive non-choice
	 * children; a positive nested choice triggers a walk of that outer choice's own choice
	 * children. The same list is returned.
	 */
	private List collectValueMealChoices(final TransactionItem valueMeal, final List valueMealChoices) {
		for (final Iterator outterIter = valueMeal.getItems().iterator(); outterIter.hasNext();) {
			final TransactionItem outter = (TransactionItem) outterIter.next();
			if ((!valueMeal.isValueMeal() && !valueMeal.isChoice()) || !outter.isChoice()
					|| outter.getQuantity() <= 0) {
				continue;
			}
			for (final Iterator iter = outter.getItems().iterator(); iter.hasNext();) {
				final TransactionItem item = (TransactionItem) iter.next();
				if (item.isChoice() && item.getQuantity() > 0) {
					this.collectValueMealChoices(outter, valueMealChoices);
					continue;
				}
				if (item.getQuantity() <= 0) {
					continue;
				}
				valueMealChoices.add(item);
			}
		}
		return valueMealChoices;
	}
	// Misc
	private List createConsolidatedChoiceViews() {
		LinkedList grilledItems = new LinkedList();
		IView view = this.transaction.createConsolidatedView();
		ViewConverter.multiplyChildren(view);
		ViewConverter.convertAutoCondiments(view, texts[1], false);
		this.collectGrilledViews(grilledItems, view.getItemView());
		this.mergeEqualViews(grilledItems);
		return grilledItems;
	}
	/**
	 * Structurally equal views are merged into the earlier one, summing quantities and OR-ing the
	 * changed flags; j-- keeps the index right after each removal.
	 */
	private void mergeEqualViews(final LinkedList grilledItems) {
		for (int i = 0; i < grilledItems.size(); i++) {
			final IItemView item = (IItemView) grilledItems.get(i);
			for (int j = i + 1; j < grilledItems.size(); j++) {
				final IItemView other = (IItemView) grilledItems.get(j);
				if (this.sameView(item, other)) {
					item.setQuantity(item.getQuantity() + other.getQuantity());
					item.setQuantityChanged(item.getQuantityChanged() || other.getQuantityChanged());
					grilledItems.remove(j);
					j--;
				}
			}
		}
	}
	/**
	 * Equality checks only product codes and tree shape in child order; quantities and flags are
	 * ignored.
	 */
	private boolean sameView(final IItemView item, final IItemView other) {
		if (!item.getProductCode().equals(other.getProductCode())) {
			return false;
		}
		final List items = item.getItems();
		final List otherItems = other.getItems();
		if (items.size() != otherItems.size()) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!this.sameView((IItemView) items.get(i), (IItemView) otherItems.get(i))) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Zero-quantity nodes and their subtrees are skipped; a node with a grilled child is collected
	 * and its subtree is still searched, so nested matches are collected too.
	 */
	private void collectGrilledViews(final List items, final List collection) {
		for (final Iterator iter = collection.iterator(); iter.hasNext();) {
			final IItemView item = (IItemView) iter.next();
			if (item.getQuantity() == 0){
				continue;
			}
			if (item.hasGrilledChild()) {
				items.add(item);
			}
			this.collectGrilledViews(items, item.getItems());
		}
	}
	/**
	 * Top-level type-2 entries with positive quantity become new sale lines, priced from the
	 * repository by the transaction's sale type, day and time, and are removed so only value meals
	 * remain for the replay.
	 */
	private void commitSaleItems(final IView view) {
		for (final Iterator iter = view.getItemView().iterator(); iter.hasNext();) {
			final IItemView item = (IItemView) iter.next();
			if (item.getProductType() != 2 || item.getQuantity() <= 0) {
				continue;
			}
			// is a sale item, commit!
			final IPricing price = ProductRepository.getInstance().get(item.getProductCode(),
				this.transaction.getDayOfWeek(), this.transaction.getSaleTime()).getPriceList().getPrice(
				this.transaction.getSaleType(), this.transaction.getDayOfWeek(), this.transaction.getSaleTime());
			final TLogNewSale saleItem = TransactionTelogHelper.createTElogSaleItem(
				this.transaction, item.getProductCode(), price.getPrice(), item.getQuantity(),
				2, item.getQuantityChanged());
			CoreEntityHelper.commit(saleItem);
			iter.remove();
		}
	}
	/**
	 * Void records are all built first and committed afterwards, so the item list is not changed
	 * while it is being scanned.
	 */
	private void voidItemsNotChosen(final IView choiceView) {
		// void all items except for those in viewRoot
		final List items = this.transaction.getItems();
		final ArrayList voidItems = new ArrayList();
		for (int i = 0; i < items.size(); i++) {
			final TransactionItem item = (TransactionItem) items.get(i);
			if (item.getQuantity() - item.getTotalPromoQuantity() <= 0
					|| item.isValueMeal()) {
				continue;
			}
			this.addVoidItem(voidItems, item, choiceView);
		}
		for (final Iterator iter = voidItems.iterator(); iter.hasNext();) {
			final Tlog tlogVoidItem = (Tlog) iter.next();
			CoreEntityHelper.commit(tlogVoidItem);
		}
	}
	/**
	 * Compares the unpromoted quantity with the auto-chosen quantity of the same code. Example: 5
	 * held and 3 chosen voids 2 and drops the view; 2 held and 3 chosen voids nothing and leaves a
	 * view of 1 to be sold; 3 and 3 drops the view; with no view all 3 are voided.
	 */
	private void addVoidItem(final List voidItems, final TransactionItem item, final IView choiceView) {
		int voidQty = item.getQuantity() - item.getTotalPromoQuantity();
		// Check in the viewRoot for this item:
		final ItemView itemView = this.findViewByCode(choiceView, item.getProductCode());
		if (itemView != null) {
			voidQty -= itemView.getQuantity();
			if (voidQty >= 0) {
				choiceView.getItemView().remove(itemView);
			} else {
				itemView.setQuantity(-voidQty);
			}
		}
		if (itemView == null || voidQty > 0) {
			voidItems.add(TransactionTelogHelper.createTElogVoidItem(this.transaction, item
				.getItemCode(), item.getNetUnitPrice(true), voidQty,
				2));
		}
	}
	/**
	 * Searches only the top level and returns the first view with the code, or null.
	 */
	private ItemView findViewByCode(final IView item, final String code) {
		final List choiceItems = item.getItemView();
		// Check in the available items for this item:
		for (int i = 0; i < choiceItems.size(); i++) {
			final ItemView itemView = (ItemView) choiceItems.get(i);
			if (itemView.getProductCode().equals(code)) {
				return itemView;
			}
		}
		return null;
	}
	/**
	 * After clearing, grill quantities still present in the exploded view are taken off the
	 * captured list, so it keeps only the grill data no longer found in the transaction.
	 */
	private void collectGrilledProducts(final List clearGrilledItems) {
		final IView choiceRoot = ViewConverter.convertToExplodedView(this.transaction
			.createConsolidatedView(), 1, true, false, true);
		ViewConverter.convertAutoCondiments(choiceRoot, texts[1], false);
		final List choiceItems = choiceRoot.getItemView();
		for (int i = 0; i < choiceItems.size(); i++) {
			final IItemView choice = (IItemView) choiceItems.get(i);
			if (!choice.hasGrilledChild()) {
				continue;
			}
			this.takeGrillQuantity(clearGrilledItems, choice.getProductCode(),
				choice.getQuantity());
		}
	}
	private TransactionItem findItemByCode(final String code) {
		final List items = this.transaction.getItems();
		for (int i = 0; i < items.size(); i++) {
			final TransactionItem item = (TransactionItem) items.get(i);
			if (item.getQuantity() <= 0) {
				continue;
			}
			if (item.getProductCode().equals(code)) {
				if (this.allChoicesEmpty(item)) {
					return item;
				}
			}
		}
		return null;
	}
	/**
	 * True when every direct choice child is empty; non-choice children are ignored, and an item
	 * with no choices counts as empty.
	 */
	private boolean allChoicesEmpty(final TransactionItem item) {
		boolean empty = true;
		for (final Iterator iter = item.getItems().iterator(); iter.hasNext()
				&& empty == true;) {
			final TransactionItem sub = (TransactionItem) iter.next();
			if (!sub.isChoice()) {
				continue;
			}
			if (this.isEmptyChoice(sub)) {
				empty = true;
			} else {
				empty = false;
				break;
			}
		}
		return empty;
	}
	/**
	 * A choice is empty when no positive non-choice node is reached through nested choices; the
	 * scan stops at the first non-empty result.
	 */
	private boolean isEmptyChoice(final TransactionItem item) {
		boolean empty = true;
		for (final Iterator iter = item.getItems().iterator(); iter.hasNext() && empty;) {
			final TransactionItem sub = (TransactionItem) iter.next();
			if (item.isChoice() && sub.isChoice()) {
				empty = this.isEmptyChoice(sub);
			} else if (sub.getQuantity() > 0) {
				empty = false;
				break;
			}
		}
		return empty;
	}
	private LinkedList pathToGrilledChild(final LinkedList path, final IItemView item) {
		return this.buildPath(path, item) ? path : null;
	}
	/**
	 * Depth-first: appends the node, follows type-4 children and succeeds at the first positive
	 * non-type-4 child, which is appended; a branch that finds nothing removes itself. Example
	 * result: component, choice node, leaf.
	 */
	private boolean buildPath(final LinkedList path, final IItemView item) {
		boolean pushed = false;
		path.add(item);
		for (final Iterator iter = item.getItems().iterator(); iter.hasNext() && !pushed;) {
			final IItemView sub = (IItemView) iter.next();
			if (sub.getProductType() == 4) {
				pushed = this.buildPath(path, sub);
			} else if (sub.getQuantity() > 0) {
				pushed = true;
				path.add(sub);
				return true;
			}
		}
		if (!pushed) {
			path.removeLast();
		}
		return pushed;
	}
	// transforms the item codes from item down into an array of inner item
	// codes.
	private String[] toItemCodes(final TransactionItem item, final LinkedList path) throws AutoChoiceException {
		// the path must be an opened choice path
		final LinkedList codes = new LinkedList();
		TransactionItem root = item;
		for (final Iterator iter = path.iterator(); iter.hasNext();) {
			final IItemView pathItem = (IItemView) iter.next();
			root = this.findItemInPath(root, codes, pathItem);
			if (root != null) {
				codes.add(root.getItemCode());
			} else {
				throw new AutoChoiceException(texts[4]
						+ pathItem.getProductCode() + "");
			}
		}
		return (String[]) codes.toArray(new String[codes.size()]);
	}
	// finds a single item in the path (going from outside inwards)
	private TransactionItem findItemInPath(final TransactionItem item, final LinkedList codes, final IItemView searchItem) {
		if (item == null || item.getItems() == null) {
			return null;
		}
		TransactionItem child = null;
		for (final Iterator iter = item.getItems().iterator(); iter.hasNext() && child == null;) {
			final TransactionItem subItem = (TransactionItem) iter.next();
			if (subItem.getProductCode().equals(searchItem.getProductCode())
					&& subItem.isOpenedChoice()) {
				child = subItem;
				break;
			}
			codes.add(subItem.getItemCode());
			child = this.findItemInPath(subItem, codes, searchItem);
			if (child == null) {
				codes.removeLast();
			}
		}
		return child;
	}
	/**
	 * Works on the first entry with the code: the clone is made with clone(true) before the
	 * reduction, so it keeps the earlier quantity; the entry loses quantity and is removed at zero
	 * or below. Returns null when no entry matches.
	 */
	private IItemView takeGrillQuantity(final List from, final String productCode, final int quantity) {
		IItemView choice = null;
		for (final Iterator iter = from.iterator(); iter.hasNext();) {
			final IItemView item = (IItemView) iter.next();
			if (!item.getProductCode().equals(productCode)) {
				continue;
			}
			choice = item.clone(true);
			item.setQuantity(item.getQuantity() - quantity);
			if (item.getQuantity() <= 0) {
				iter.remove();
			}
			break;
		}
		return choice;
	}
	/**
	 * Walks the inner path by item codes, finds the chosen component by product code and builds
	 * the full path of item code, inner codes and component code; a path of 2 gives 4 entries.
	 * Grill-line children are joined into four parallel strings with a separator between entries.
	 */
	private void commitGrill(final TransactionItem item, final String[] path, final IItemView child, final IItemView grilled) {
		TransactionItem root = item;
		for (int j = 0; j < path.length; j++) {
			root = root.getItem(path[j]);
		}
		final TransactionItem component = root.getItemByProductCode(child.getProductCode());
		final String[] sPath = new String[path.length + 2];
		sPath[0] = item.getItemCode();
		int pos = 1;
		for (int j = 0; j < path.length; j++) {
			sPath[pos++] = path[j];
		}
		sPath[sPath.length - 1] = component.getItemCode();
		final List items = grilled.getItems();
		final List grill = new LinkedList();
		for (final Iterator iter = items.iterator(); iter.hasNext();) {
			final IItemView gridItem = (IItemView) iter.next();
			if (!gridItem.isGrillLine()) {
				continue;
			}
			grill.add(gridItem);
		}
		final StringBuffer sInnerPath = new StringBuffer();
		final StringBuffer sQuantity = new StringBuffer();
		final StringBuffer sSpecialModifier = new StringBuffer();
		final StringBuffer sQuantityChanged = new StringBuffer();
		for (final Iterator iter = grill.iterator(); iter.hasNext();) {
			final ItemView gridItem = (ItemView) iter.next();
			sInnerPath.append(gridItem.getProductCode());
			sQuantity.append(gridItem.getQuantity());
			sSpecialModifier.append(gridItem.getSpecialModifiers());
			sQuantityChanged.append(gridItem.getQuantityChanged());
			if (iter.hasNext()) {
				sInnerPath.append("");
				sQuantity.append("");
				sSpecialModifier.append("");
				sQuantityChanged.append("");
			}
		}
		final TLogGrill tlogGrill = TransactionTelogHelper.createTElogGrill(
			item.getItemCode(), sPath, child.getQuantity(), sInnerPath.toString(),
			sQuantity.toString(), sSpecialModifier.toString(), sQuantityChanged
				.toString(), SystemHelper.ZERO);
		CoreEntityHelper.commit(tlogGrill);
	}
	/**
	 * Returns true if consumption produced change,
	 */
	private boolean consumeAfterTotal(final String productCode, final int quantity) throws AutoChoiceException {
		if (this.autoChoiceAfterTotal.containsKey(productCode)) {
			final int organize = ((Integer) this.autoChoiceAfterTotal.get(productCode))
				.intValue();
			if (organize >= 0) {
				this.autoChoiceAfterTotal.put(productCode, new Integer(organize - quantity));
				return true;
			}
		}
		return false;
	}
	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError so the failure can surface from a
	 * static initialiser.
	 */
	static Class loadClass(final String className) {
		try {
			return Class.forName(className);
		} catch (final ClassNotFoundException exc) {
			throw new NoClassDefFoundError(exc.getMessage());
		}
	}
	/**
	 * A single-character string gets one extra XOR with 0x7e before decode; longer strings are
	 * passed on unchanged.
	 */
	private static char[] toChars(final String text) {
		final char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x7e;
		}
		return chars;
	}
	// decodes the strings kept in encoded form
	private static String decode(final char[] chars) {
		// Each character is XORed in place with one of five fixed keys chosen by index modulo 5,
		// and the result is interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 60;
					break;
				case 1:
					key = 16;
					break;
				case 2:
					key = 122;
					break;
				case 3:
					key = 33;
					break;
				default:
					key = 126;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
