/*
 * Runs a value-meal price optimization through the native engine behind AvmJni for one transaction
 * and, when the engine finds a cheaper arrangement, rebuilds the transaction from it.
 * calculateOptimalAmount registers the value meals and their components, sends the products and
 * then the flattened sale items, and asks the engine to optimize. Each step runs only if the
 * engine reports the expected status (3, then 5, then 6). applyAvm then needs status 7, and it
 * reads the per-run state left in the fields (currentTransaction, avmSaleItems, itemViewsByCode,
 * the excluded amount). doChoiceAvm drives the calls in that order and always ends the engine
 * session afterwards.
 */
package com.selsavia.pos.core.newtransaction;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.unrecoverable.TransactionException;
import com.selsavia.arch.product.Choices;
import com.selsavia.arch.product.Component;
import com.selsavia.arch.product.Composition;
import com.selsavia.arch.product.PriceList;
import com.selsavia.arch.product.Product;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.util.eventrecorder.IEventRecorder;
import com.selsavia.arch.view.ItemView;
import com.selsavia.arch.view.View;
import com.selsavia.arch.view.ViewConverter;
import com.selsavia.pos.core.AvmException;
import com.selsavia.pos.core.AvmJni;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.accounting.TaxAccounting;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.workflowcmd.TELogHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("all")
public final class ChoiceAVM extends TransactionAVM {
  
	/**
	 * Assigned in the second static block, after INSTANCE is constructed; the empty constructor
	 * does not touch it.
	 */
	private static final Log LOG;
	
	private static final ChoiceAVM INSTANCE = new ChoiceAVM();

	/**
	 * Offset added to a value meal's numeric code to form a separate code; for example, 1234
	 * becomes 500001234. sendProducts lists this code as one component of the meal, and
	 * sendSaleItems sends it as a sale item carrying the meal count.
	 */
	private static final int FALSE_PRODUCTS_START = 500000000;
	
	/**
	 * Scale used both to read engine costs back as BigDecimal and to turn prices into whole minor
	 * units.
	 */
	private int currencyDecimals;
	
	private List /*Product*/ avmProducts = new ArrayList();

	private Transaction currentTransaction;
	
	private List avmSaleItems;
	
	private int[] familyGroups;

	/**
	 * Keyed by the offset code string; holds one view per value meal, whose quantity is summed
	 * across transaction lines.
	 */
	private Hashtable /*IItemView*/ optimalItems = new Hashtable();
	
	/**
	 * Keyed by the real product code; holds one view per value-meal transaction line, which
	 * applyViewsFromGroups consumes in insertion order.
	 */
	private Hashtable /*List<IItemView>*/ itemViewsByCode = new Hashtable();
	
	private ChoiceAVM() {
	}
	
	/**
	 * Clears the per-run collections and closes any open engine session.
	 */
	public void destroySingleton() {
		avmProducts.clear();
		optimalItems.clear();
		itemViewsByCode.clear();
		endAVM();
	}

	
	/****************************************************
	 *                   Choice AVM 
	 ****************************************************/

	
	public void doChoiceAvm(Transaction tran, int[] fgroup) {
		// Captured before any engine work, so the comparison uses the total as it was on entry.
		BigDecimal grossAmount = tran.getGrossTotalAmount();
		IEventRecorder er = PosDB.getInstance().getEventRecorder();
		
		try {
			assertJni();
			initAvm();
			
			// A status below 1 means the native engine has not been initialized yet.
			if (AvmJni.avmStatus() < 1) {
					AvmJni.avmInitialize();
			}
			
			BigDecimal optimalCost = calculateOptimalAmount(tran, fgroup);

			System.out.println(strings[8]);
			System.out.println(strings[7] + grossAmount );
			System.out.println(strings[5] + optimalCost );
			System.out.println(strings[6]);
			
			
			if (avmProducts.size() != 0) {
				// The result is applied only when it is strictly cheaper; an equal cost leaves the
				// transaction untouched.
				if (optimalCost.subtract(grossAmount).signum() < 0) {
					er.beginTransaction();
					applyAvm();
					er.endTransaction();
				}
			}
		} 
		catch (Throwable t) {
			// Any failure, including one from inside applyAvm, undoes recorded events and is
			// rethrown wrapped, while the finally block still ends the session.
			er.rollBackTransaction();
			throw new TransactionException(strings[4], t);
		}
		finally {
			endAVM();
		}
	}

	
	/**
	 * An AvmException, or any status that does not advance, leaves optimalCost null, so the gross
	 * total is returned and the caller sees no saving.
	 */
	private BigDecimal calculateOptimalAmount(Transaction tran, int[] fgroup) {
		currentTransaction = tran;
		 avmSaleItems = null;
		 familyGroups = fgroup;
		 
		 BigDecimal optimalCost = null;
		 
		 try {
			 collectValueMeals();
			 
			 if (avmProducts.size() != 0) {
				 sendProducts();

				 if (AvmJni.avmStatus() == 3) {
					 sendSaleItems();
				 }

				 if (AvmJni.avmStatus() == 5) {
					 AvmJni.avmOptimizeSale(false, currentTransaction.getSaleType());
				 }

				 if (AvmJni.avmStatus() == 6) {
					 // The engine returns a cost in minor units; for example, 1299 with 2 decimals
					 // becomes 12.99. The price of choice contents kept out of the engine is then
					 // added back.
					 optimalCost = BigDecimal.valueOf(AvmJni.avmGetOptimalCost(), currencyDecimals);
					 optimalCost = optimalCost.add(getExcludedAmount());
					 
					 AvmJni.avmStartOptimalSaleTraversal();
					 avmSaleItems = new ArrayList();
					 // Fills avmSaleItems from the engine's optimal sale; applyAvm and
					 // getNumberOfItems read this list.
					 fillUpAvmSaleItems(avmSaleItems, 0);
				 }
			 }
		 } 
		 catch (AvmException e) {
			LOG.warn( strings[9], e);
		 }		
		 
		 if (optimalCost == null) {
			optimalCost = currentTransaction.getGrossTotalAmount();
		 }
		 return optimalCost;
	}

	
	/**
	 * Returns 0 before any run, or when optimization did not reach status 6.
	 */
	public int getNumberOfItems() {
		if (avmSaleItems == null) {
			return 0;
		}
		return avmSaleItems.size();
	}


	/**
	 * If the engine is not in status 7, the sale is cancelled and true is returned without
	 * changing anything. Any exception is logged and returns false, and the engine sale is
	 * cancelled on every path.
	 */
	public boolean applyAvm() {
		if (AvmJni.avmStatus() != 7) {
			cancelSale();
			return true;
		}
					
		try {
			// write a AVM log record
			BigDecimal avmAmount = BigDecimal.valueOf(AvmJni.avmGetOptimalCost(), currencyDecimals);
			CoreEntityHelper.write( TELogHandler.createAVMLog(currentTransaction.getGrossTotalAmount(), avmAmount) );

			// make backup copy of view as fullView, sort them and multiply
			IView fullView = currentTransaction.createConsolidatedView(true);
			fullView = ViewConverter.sortViewRecursivelly(fullView);

			// Taken before multiplyChildren, so later steps compare against the sorted top-level
			// item list.
			List /*IItemView*/ fullItems = fullView.getItemView();
			ViewConverter.multiplyChildren(fullView);
			
			
			// prepare avm view in the same way
			normalizeAvmItems(avmSaleItems);
			
			View avmView = new View();
			avmView.setItemView(avmSaleItems);
			
			
			// 1. replace choice items from views collected during quantity assignment phase
			applyViewsFromGroups(avmView);
			
			// 2. apply grills from fullView
			applyGrillsAndChoices(avmView, fullItems, 
					currentTransaction.getDayOfWeek(), currentTransaction.getSaleTime() );

			// 3. sort view recursively
			ViewConverter.sortViewRecursivelly(avmView);
			
			// 4. filter items to TransactionAVM extra items 
			filterAVMItems(avmSaleItems, fullItems, 
					currentTransaction.getDayOfWeek(), currentTransaction.getSaleTime() );
			
			// 5. rebuild the transaction
			return TransactionRebuilder.rebuildAvmTransaction(currentTransaction, avmView);
					
		} catch (Throwable t) {
			LOG.warn( strings[3], t);
			return false;
		}
		finally {
			cancelSale();
		}
	}
	

	/**
	 * If a previous session is still past status 1, it is ended first so this run starts from a
	 * clean engine state.
	 */
	private void initAvm() {
		currencyDecimals = StoreDB.getInstance().getStoreProfile().getLocalization().getCurrencyDecimals();
		AvmJni.avmSetException((avmExceptionClass != null ? avmExceptionClass
				: (avmExceptionClass = loadClass(strings[2]))).getName().replaceAll(strings[0], ""));
		AvmJni.avmSetDebug(false, strings[1]);
		
		if (AvmJni.avmStatus() > 1) {
			endAVM();
		}
	}
	
	
	/** Collect value meals from the transaction.
	 */
	private void collectValueMeals() {
		// All per-run collections and the excluded amount are reset here, so every run starts
		// empty.
		List /*TransactionItem*/ items = currentTransaction.getItems();
		
		avmProducts.clear();
		optimalItems.clear();
		itemViewsByCode.clear();
		clearExcluded();
		
		for (Iterator iterator = items.iterator(); iterator.hasNext();) {
			TransactionItem titem = (TransactionItem) iterator.next();
			
			// Only the quantity not already used by promotions takes part; for example, 3 sold
			// with 1 promo leaves 2.
			int quantity = titem.getQuantity() - titem.getTotalPromoQuantity();
			if (quantity <= 0) {
				continue;
			}
			
			IProduct product = titem.getProduct();
			// addProductToAvm runs for every line with quantity left; only lines that are value
			// meals are then recorded as optimal items and item views.
			if (addProductToAvm(product) && titem.isValueMeal())  {
				addOptimalItem(titem, quantity);
				addItemView(titem);

				if (Transaction.alternateFlow) {
					break;
				}
			}
		}
	}
	

	/**
	 * Registers a product, and first recursively registers the components it can reach, so
	 * components appear in avmProducts before their parent. It returns true if the product is
	 * already registered or is now added.
	 */
	private boolean addProductToAvm(IProduct product) {
		
		if (product == null || product.getStatusCode() != 1 ) {
			return false;
		}
		
		if (avmProducts.indexOf(product) > -1) {
			return true;
		}
		
		boolean isValueMeal = (product.getProductClass() == 3);
		boolean hasChoice = (product.getComposition() != null)
				|| (product.getComments() != null)
				|| hasAvmChoice(product.getChoices());
				
		// Given the status check above, this keeps only class 3 (value meal) and class 4 products
		// that have a composition, comments, or a choice in a selected family group.
		if (!canBeSentToAVM(product) || !hasChoice 
				||  ((product.getStatusCode() != 1 || !isValueMeal) 
						&& product.getProductClass() != 4)) {
			return false;
		}
		
		Composition composition = null;
		Choices choices = null;
		
		if (isValueMeal) {
			composition = product.getComposition();
			choices = product.getChoices();
		}
		else {
			choices = product.getChoices();
		}

		// Composition is followed only for value meals; class 4 products contribute only their
		// choices.
		if (composition != null && composition.getComponent() != null) {
			for (Iterator it = composition.getComponent().iterator(); it.hasNext();) {
				Component comp = (Component) it.next();
				IProduct compProduct = ProductDb.getInstance().getProduct(comp.getProductCode());
				addProductToAvm(compProduct);

				if (Transaction.alternateFlow) {
					break;
				}
			}
		}

		if (choices != null && choices.getComponent() != null) {
			for (Iterator iterator = choices.getComponent().iterator(); iterator.hasNext();) {
				Component comp = (Component) iterator.next();
				IProduct compProduct = ProductDb.getInstance().getProduct(comp.getProductCode());
				addProductToAvm(compProduct);

				if (Transaction.alternateFlow) {
					break;
				}
			}
		}

		avmProducts.add(product);
		return true;
	}
	

	/**
	 * Pairs each optimized view item with the recorded transaction views for the same code and
	 * copies their grills and choices across through applyGrillsAndChoicesFrom.
	 */
	private void applyViewsFromGroups(View view) {
		
		List /*IItemView*/ items = view.getItemView();
		
		for (int i = 0; i < items.size(); i++) {
			IItemView vItem = (IItemView) items.get(i);
			String productCode = vItem.getProductCode();
			List /*IItemView*/ grouped = (List) itemViewsByCode.get(productCode);

			// Codes without recorded views, or with their list already used up, are left as the
			// engine returned them.
			if (grouped == null || (grouped.size() == 0 && !Transaction.alternateFlow)) {
				continue;
			}
						
			IItemView groupItem = (IItemView) grouped.get(0);

			int quantity = groupItem.getQuantity();
			
			List vItems = new LinkedList();
			vItems.add( vItem );
			
			// If the recorded view holds more than the optimized item, split is called with the
			// difference and the entry stays in the list for a later item; otherwise the entry is
			// consumed.
			int decrement = groupItem.getQuantity() - vItem.getQuantity();
			if (decrement > 0) {
				groupItem = groupItem.split(decrement);
				quantity = groupItem.getQuantity();

				if (Transaction.alternateFlow) {
					grouped.remove(0);
				}
			}
			else {
				grouped.remove(0);
			}
			

			// Repeats until applyGrillsAndChoicesFrom reports no quantity left.
			while (quantity > 0) {
				quantity = applyGrillsAndChoicesFrom(groupItem, vItems, quantity, view);

				if (Transaction.alternateFlow) {
					break;
				}
			}

			
			// Dropping the emptied list makes later items with the same code skip at the null
			// check.
			if (grouped.size() == 0) {
				itemViewsByCode.remove(productCode);
			}

			if (Transaction.alternateFlow) {
				break;
			}
		}
	}
	
	
	/** 
	 * Send sale items matching collected TransactionItems to AVM.
	 * 
	 * @throws AvmException
	 */
	private void sendSaleItems() throws AvmException {
		List saleItems = new ArrayList();
		TransactionItem saleItem = null;

		// collect all sale items 
		for (Iterator it = currentTransaction.getItems().iterator(); it.hasNext();) {
			TransactionItem tItem = (TransactionItem) it.next();
			collectSaleItems(saleItems, tItem, 
					1, tItem.getPromoQuantities());
			
			if (Transaction.alternateFlow) {
				break;
			}
		}
		
		// send item codes to the sale
		int nItems = 0;
		
		for (Iterator it = saleItems.iterator(); it.hasNext();) {
			saleItem = (TransactionItem) it.next();
			// Net of promotions; items fully covered by promotions are not sent.
			int itemQty = saleItem.getQuantity() - saleItem.getTotalPromoQuantity();

			if (itemQty <= 0) {
				continue;
			}
			
			nItems++;
			Product product = (Product) saleItem.getProduct();
			// Product codes must be numeric, because parseLong throws on anything else. Three
			// price types (0, 1, 2) are sent in minor units.
			AvmJni.avmNextSaleItem(itemQty, null, Long.parseLong(product.getProductCode()), 
					priceInCents(product.getPriceList(), 0), 
					priceInCents(product.getPriceList(), 1), 
					priceInCents(product.getPriceList(), 2),
					product.getSalable() );
			
			if (Transaction.alternateFlow) {
				break;
			}
		}

		// add the rest of products collected in separate
		for (Iterator it = optimalItems.values().iterator(); it.hasNext();) {
			IItemView vi = (IItemView) it.next();
			AvmJni.avmNextSaleItem(vi.getQuantity(), null, 
					Long.parseLong(vi.getProductCode()), 0, 0, 0, false); 
			if (Transaction.alternateFlow) {
				break;
			}
		}
		
		// The sale is closed only when at least one real item was sent; otherwise the status does
		// not reach 5 and no optimization runs.
		if (nItems > 0) {
			AvmJni.avmCloseSale(true);
		}
	}

	
	
	/** 
	 * Collect all sale item match to their product code into their own line[Product, Quantity]
	 * by processing the transaction items tree recursively. 
	 */
	private void collectSaleItems(List simpleItems, TransactionItem tItem, 
			int ancestrCount, int[] promoQuants) {
		
		// Flattens the item tree. Value meals and choices are never sent themselves, only their
		// leaf contents, and each leaf quantity is scaled by its ancestors' quantities.
		int itemQuantity = tItem.getQuantity();
		
		// Items with no quantity, component type 4, or a non-zero quantity sold by type 3 are left
		// out together with their subtree.
		if (itemQuantity <= 0 || tItem.getComponentType() == 4
				|| tItem.getQuantitySoldByType(3) != 0) {
			return;
		}

		if (tItem.isValueMeal() || tItem.isChoice()) {

			if (canBeSentToAVM(tItem.getProduct()) 
					&& itemQuantity > tItem.getTotalPromoQuantity()) {
				
				for (Iterator it = tItem.getItems().iterator(); it.hasNext();) {
					TransactionItem subItem = (TransactionItem) it.next();
					
					// Choice children outside the selected family groups are skipped, matching the
					// components sendProducts declares.
					if (subItem.isChoice()) {
						if (!isFamilyGroupSelected( subItem.getFamilyGroup() ) 
								&& !Transaction.alternateFlow) {
							continue;
						}
					}
					
					// recalculate promo quantities and send them down
					int[] localPromoQty = new int[promoQuants.length];
					for (int i = 0; i < promoQuants.length; i++) {
						localPromoQty[i] = promoQuants[i] * subItem.getQuantity();
						
						if (Transaction.alternateFlow) {
							break;
						}
					}
					
					// For example, a meal of quantity 2 holding one fries passes ancestrCount
					// 1*2=2, so the fries add 2*1=2 to the fries line.
					collectSaleItems(simpleItems, subItem, 
							ancestrCount * tItem.getQuantity(), promoQuants);
					
					if (Transaction.alternateFlow) {
						break;
					}
				}
			}
			return;
		}

		// add item
		int itemIndex = -1;
		TransactionItem saleItem = null;

		for (Iterator it = simpleItems.iterator(); it.hasNext();) {
			saleItem = (TransactionItem) it.next();

			if (saleItem.getProduct().getProductCode()
					.equals(tItem.getProduct().getProductCode()) 
					&& !Transaction.alternateFlow) {
				itemIndex = simpleItems.indexOf(saleItem);
				break;
			}
			
			saleItem = null;
		}

		// The first occurrence of a code creates a zero-quantity sample item, and later
		// occurrences add to it.
		if (itemIndex == -1) {
			saleItem = TransactionItem.createSampleItem(tItem.getProductCode(),
					currentTransaction, 0);
			simpleItems.add(saleItem);
		}

		saleItem.incrementSoldQuantity(ancestrCount * tItem.getQuantity() );
		
		for (int i = 0; i < promoQuants.length; i++) {
			saleItem.incrementPromoQuantity(promoQuants[i], i );

			if (Transaction.alternateFlow) {
				break;
			}
		}
	}
	
	
	/** 
	 * Determine if a product can be sent to AVM.
	 * 
	 * @param product
	 * @return Returns <i>true</i> if the product is not null. 
	 */
	protected boolean canBeSentToAVM(IProduct product) {
		if (product == null) {
			return false;
		}
		return true;
	}	
	

	/** 
	 * Send the array of products to AVM.
	 * 
	 * @throws AvmException
	 */
	private void sendProducts() throws AvmException {
		
		for (Iterator iterator = avmProducts.iterator(); iterator.hasNext();) {
			Product product = (Product) iterator.next();
			
			boolean isValueMeal = (product.getProductClass() == 3);
			
			// Same class filter as addProductToAvm, so only value meals and class 4 products are
			// declared.
			if ((product.getStatusCode() != 1 || !isValueMeal) 
					&& product.getProductClass() != 4) {
				continue;
			}
				
			long productCode = Long.parseLong(product.getProductCode());
			
			// The type flag is 2 for value meals and 1 for class 4. Component lists sent for
			// non-class-4 products use reverse=true.
			AvmJni.avmNextProductItem(product.getProductName().getShortName(),
					productCode,
					priceInCents(product.getPriceList(), 0), 
					priceInCents(product.getPriceList(), 1), 
					priceInCents(product.getPriceList(), 2),
					product.getSalable(),
					(isValueMeal ? 2 : 1), true);			

			if (isValueMeal) {
				// Ties each value meal to its placeholder code with quantity 1, which the sale
				// items from optimalItems then satisfy.
				AvmJni.avmNextProductComponent(1,
						FALSE_PRODUCTS_START + productCode, false);
			}

			if (product.getComposition() != null) {
				sendComponents(product.getComposition().getComponent().iterator(), 
							product.getProductClass() != 4);
			}
			
			if (product.getComments() != null) {
				sendComponents(product.getComments().getComponent().iterator(), 
						product.getProductClass() != 4);
			}
			
			if (product.getChoices() != null) {
				// The cast assumes the choice component list is an ArrayList.
				List compList = (ArrayList) product.getChoices().getComponent();
				
				for (Iterator iter = compList.iterator(); iter.hasNext();) {
					Component component = (Component) iter.next();
					IProduct subProduct = ProductDb.getInstance().getProduct(component.getProductCode());

					if (subProduct != null && subProduct.getStatusCode() == 1) {
						
						if (isFamilyGroupSelected( subProduct.getFamilyGroup() )) {
							sendComponent(component, product.getProductClass() != 4);
							
							if (Transaction.alternateFlow) {
								break;
							}
						}
					}
				}
			}
			
			// Each product's component list is closed before the next product; the product list is
			// closed once at the end.
			AvmJni.avmCloseProductComponentList();

			if (Transaction.alternateFlow) {
				break;
			}
		}

		AvmJni.avmCloseProductList();
	}

	
	/**
	 * For example, two lines of meal 1234 with quantities 1 and 2 leave 500001234 with quantity 3.
	 */
	private void addOptimalItem(TransactionItem titem, int quantity) {
		String productCode = String.valueOf(FALSE_PRODUCTS_START 
				+ Long.parseLong( titem.getProductCode() ) );
		
		IItemView optimalItem  = (IItemView) optimalItems.get(productCode); 

		if (optimalItem == null) {
			optimalItem = new ItemView();
			optimalItem.setProductCode(productCode);
			optimalItem.setQuantity( quantity );
			
			if (Transaction.alternateFlow) {
				optimalItem.setQuantity( optimalItem.getQuantity() + quantity );
			}
		}
		else {
			optimalItem.setQuantity( optimalItem.getQuantity() + quantity );
		}
		
		optimalItems.put(productCode, optimalItem);
	}
	
	
	/**
	 * Choice contents that are closed and outside the selected family groups are copied into the
	 * view, because the engine never sees them.
	 */
	private void addItemView(TransactionItem  titem) {
		List itemViews = (List) itemViewsByCode.get( titem.getProductCode() );

		if (itemViews == null) {
			itemViews = new LinkedList();
			itemViewsByCode.put(titem.getProductCode(), itemViews);
		}
		
		IItemView viewItem = titem.createItemView();
		itemViews.add( viewItem );

		for (Iterator it = titem.getItems().iterator(); it.hasNext();) {
			TransactionItem ch = (TransactionItem) it.next();
			if (ch.isChoice() && !ch.isOpenedChoice() 
					&& !isFamilyGroupSelected(ch.getFamilyGroup())) {
				addChoiceViewItems(viewItem.getItems(), ch, viewItem.getQuantity());
				
				if (Transaction.alternateFlow) {
					break;
				}
			}
		}
	}
	
	
	/**
	 * Nested choices are flattened into the same list. Each non-grilled item with quantity is
	 * scaled by count (item 1, count 2 gives 2) and its total price is added to the excluded
	 * amount.
	 */
	private void addChoiceViewItems(List items, TransactionItem titem, int count) {
		for (Iterator it = titem.getItems().iterator(); it.hasNext();) {
			TransactionItem ti = (TransactionItem) it.next();
			
			if (ti.isChoice()) {
				addChoiceViewItems(items, ti, count );
				
				if (!Transaction.alternateFlow) {
					continue;
				}
			}
			
			if (ti.getQuantity() > 0 && !ti.isGrilled()) {
				IItemView item = ti.createItemView();
				item.setQuantity(item.getQuantity() * count);
				items.add(item);
				 
				updateExcluded(item.getTotalPrice(), 0);
				
				if (Transaction.alternateFlow) {
					break;
				}
			}
		}
	}
	
	
	private void sendComponents(Iterator iter, boolean reverse) throws AvmException {
		for (; iter.hasNext();) {
			sendComponent((Component) iter.next(), reverse);
			if (Transaction.alternateFlow) {
				break;
			}
		}
	}

	
	/**
	 * Inactive or unknown products are skipped. Without a price list, the plain form is sent with
	 * the negated cost-inclusive flag; otherwise the priced form is used.
	 */
	private void sendComponent(Component component, boolean reverse) throws AvmException {
		IProduct product = ProductDb.getInstance().getProduct(component.getProductCode());

		if (product == null || product.getStatusCode() != 1) {
			return;
		}
		
		if (component.getPriceList() == null) {
			// The default quantity is used when reverse is set or the default is non-zero;
			// otherwise the quantity is 1. For example, a class 4 product with default 0 sends 1.
			AvmJni.avmNextProductComponent((reverse || component.getDefaultQuantity() != 0) 
					? component.getDefaultQuantity() : 1,
					Long.parseLong(component.getProductCode()), 
					!component.getCostInclusive() );
			
			if (!Transaction.alternateFlow) {
				return;
			}
		}
		
		AvmJni.avmNextProductComponentPriced((reverse || component.getDefaultQuantity() != 0) 
				? component.getDefaultQuantity() : 1,
				Long.parseLong(component.getProductCode()), 
				priceInCents(component.getPriceList(), 0), 
				priceInCents(component.getPriceList(), 1),
				priceInCents(component.getPriceList(), 2) );
	}

	
	/**
	 * Truncates the tax-calculated price to the currency scale and returns its unscaled digits;
	 * for example, 3.499 with 2 decimals gives 3.49, sent as 349. A null price list gives 0.
	 */
	private long priceInCents(PriceList priceSet, int type) {
		if (priceSet != null) {
			BigDecimal price =  TaxAccounting.getInstance()
					.calculateProductPrice( priceSet, type, -1, -1);

			return price.setScale(currencyDecimals, BigDecimal.ROUND_DOWN)
					.unscaledValue().longValue();
		}
		
		return 0;
	}

	
	private boolean hasAvmChoice(Choices choices) {
		if (choices == null) {
			return false;
		}
		
		Component comp;
	
		for (Iterator it = choices.getComponent().iterator(); it.hasNext();) {
			comp = (Component) it.next();
		
			IProduct compoProduct = ProductDb.getInstance().getProduct(comp.getProductCode());
			// True as soon as one active choice component falls in a selected family group.
			if (compoProduct != null && compoProduct.getStatusCode() == 1)
			if (isFamilyGroupSelected( compoProduct.getFamilyGroup() )) {
				return true;
			}
		}
		
		return false;
	}

	
	/**
	 * Linear scan of familyGroups, which calculateOptimalAmount must set before any call.
	 */
	private boolean isFamilyGroupSelected(int familyGroup) {
		for (int i = 0; i < familyGroups.length; i++) {
			if (familyGroups[i] == familyGroup) {
				return true;
			}
			
			if (Transaction.alternateFlow) {
				break;
			}
		}
		
		return false;
	}

	
	/**
	 * The instance is created eagerly during class initialization and shared by all callers.
	 */
	public static ChoiceAVM getChoiceInstance() {
		return INSTANCE;
	}
	
	
	// =============== Encoded static strings

	private static String[] strings;

	static {
		 // Holds the message and name texts the methods above read by index 0 through 9.
		 strings = new String[] {
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars(""))
	  };
	}
	/**
	 * Lazily cached, so loadClass runs at most once for each of these two classes.
	 */
	private static Class choiceAvmClass;
	private static Class avmExceptionClass;
	/**
	 * Converts a missing class into an error, so callers do not handle a checked exception.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	private static char[] toChars(String st) {
		char[] chars = st.toCharArray();
		if (chars.length == 1) {
			// Only single-character input is adjusted before decoding.
			chars[0] ^= 0x1e; // set alternative key
		}

		return chars;
	}

	// XOR each character with a key cycling over five values
	private static String decode(final char[] chars) {
		// The array is modified in place and returned as an interned String.
		char[] encoded = chars;
		for (int i = 0; encoded.length > i; ++i) {
			final char[] target = encoded;
			
			final int index = i;
			char xord = target[index];
			int key;
			
			switch (i % 5) {
			case 0:
				key = 6;
				break;
			case 1:
				key = 66;
				break;
			case 2:
				key = 105;
				break;
			case 3:
				key = 3;
				break;
			default:
				key = 30;	
			}

			target[index] = (char) (xord ^ key);
		}
		return new String(encoded).intern();
	}
	
	static {
		// Runs after the strings block because static initializers execute in source order.
		LOG = LogFactory.getLog(choiceAvmClass != null ? choiceAvmClass : (choiceAvmClass = loadClass(decode(toChars("")))));
		
	}

	
}
