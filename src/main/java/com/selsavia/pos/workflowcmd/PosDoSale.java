/*
 * Sells or voids one product keyed by the single incoming parameter. It runs the pre-sale checks
 * first, then resolves the product, either from one code or from a '|'-separated list tried in
 * order. It then works out the signed quantity from the register and the transaction. A positive
 * quantity adds a sale item and creates the transaction if there is none. A negative quantity
 * voids matching items in a fixed order of preference. It ends by refreshing the consolidated view
 * and storing the transaction. The pendingMessage field is shared by findProduct and
 * resolveProduct, and the size selection is reset on every exit.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.InvalidProductSizeException;
import com.selsavia.arch.exception.recoverable.InvalidProductStateException;
import com.selsavia.arch.exception.unrecoverable.ParameterAssertionException;
import com.selsavia.arch.exception.unrecoverable.ProductNotFoundException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.command.ProcessStoreCommand;
import com.selsavia.pos.core.eventlog.TLogNewSale;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionItem;
import com.selsavia.pos.core.newtransaction.TransactionSecurity;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosDoSale implements IBusinessObject {

private final static Log LOG = LogFactory.getLog(PosDoSale.class);

private final static int PARAM_PRODUCT_CODE = 0;
/**
 * Set by resolveProduct when a size error occurs during a multi-code lookup, which stops
 * findProduct's loop so the message can be shown once. findProduct clears it at the start of each
 * call.
 */
private String pendingMessage = null;

// encoded string table, decoded at class load
private static final String[] STRINGS = {decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))};

/**
 * Returns false whenever a check, lookup, authorization or void is refused, and true only after
 * finishSale has run. The finally block resets the size selection even when an exception escapes.
 */
public boolean execute(final String[] parameters) throws RecoverableException {
	try {
		ParameterAssertionHelper.validateTotalOfIncomingParameters( parameters, 1 );

		if(!performPreSaleValidations()){
			return false;
		}
		
		final int dow = DateWrapper.getDayOfWeek() - 1; // zero-based day of week
		// Packs the clock as an HHMM integer, for example 14:05 gives 14 * 100 + 5 = 1405.
		// Together with dow it selects the price-list entry during lookups and voids.
		final int time = ( DateWrapper.getHour() * 100 ) + DateWrapper.getMinutes();

		final IProduct product = findProduct(parameters, dow, time);
		if (product == null) { return false; }
		// Products of class 4 are refused with the same message key that resolveProduct uses for
		// unsalable products.
		if (product.getProductClass() == 4) {
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(
				I18nMessage.getInstance().getTextMessage(STRINGS[5]));
			return false;
		}

		final Transaction currentTransaction = BusinessObjectHelper.getCurrentTransaction();
		// Starts from the quantity of this product already in the transaction, or 0 when there is
		// none. After the entered quantity is added it becomes the new total shown by finishSale.
		// For example, 2 already sold plus 3 entered gives 5.
		int quantity = ( currentTransaction == null )? 0 :
											currentTransaction.getTotalQuantityByProduct(product.getProductCode() );
		final int enteredQuantity = BusinessObjectHelper.findRealQuantity(quantity,
													BusinessObjectHelper.getRegister().getQuantity() );
		quantity += enteredQuantity;

		// A zero quantity, or a negative one with no transaction to void from, is rejected. The
		// register quantity is cleared so the next entry starts fresh.
		if(( enteredQuantity == 0 ) ||
		  (( currentTransaction == null )&& ( enteredQuantity < 0 ))){	//forbidden to void nothing
			BusinessObjectHelper.getRegister().resetQuantity();
			return false;
		}

		// The sign of enteredQuantity decides between selling and voiding inside addSaleItem.
		if(!addSaleItem(product, dow, time, currentTransaction, enteredQuantity )){
			return false;
		}
		finishSale( product, quantity );

		return true;
		}
	finally {
			BusinessObjectHelper.resetSizeSelection();
		}
	}
	
	/**
	 * Relies on BusinessObjectHelper returning a non-null current transaction here, since one was
	 * created in addSaleItem if it was missing. The view, its XML and the new total are all passed
	 * to transactionUpdated before the same view and XML are stored.
	 */
	private void finishSale(final IProduct product, final int quantity){
		PosExchangeOrderAmounts.applySale();
		
		final Transaction currentTransaction = BusinessObjectHelper.getCurrentTransaction();
		BusinessObjectHelper.getAsynchronousUi().showMessageText("");

		final IView consolidatedView = currentTransaction.createConsolidatedView();
		BusinessObjectHelper.chgToOnTheFly(consolidatedView);
		final String xmlView = consolidatedView.toXML().toString();

		BusinessObjectHelper.transactionUpdated(1, currentTransaction,
						consolidatedView, xmlView, currentTransaction.getSelectedItem(), Integer.toString(quantity));
		try {
			new ProcessStoreCommand(currentTransaction, consolidatedView, xmlView, false).process();
		}
		catch( Throwable e ){
			// failures while storing are ignored
		}
	}

	/**
	 * Negative quantities go to voidSaleItems as a positive count, so -3 becomes 3. Otherwise the
	 * price is the menu total of one sample item times the quantity, for example 4.50 * 2 = 9.00.
	 */
	private boolean addSaleItem(final IProduct product,
									final int day, final int time, Transaction currentTransaction, int enteredQuantity)
		throws RecoverableException {

		if( enteredQuantity < 0 ){
			return voidSaleItems(product, day, time, currentTransaction, enteredQuantity * -1 /* normalize it*/ );
		}

		final int transactionType = SystemHelper.getRegister().getNextTransactionKind();
		final BigDecimal priceItemGroup = TransactionItem.createSampleItem(product.getProductCode(),
								currentTransaction ).getMenuTotalAmount(true );

		final BigDecimal price = priceItemGroup.multiply( new BigDecimal((double) enteredQuantity));

		boolean[] authNeeded = null;
		TLogNewSale telogSale = null;
		// With no open transaction, manager authorization is checked against the whole price
		// before the transaction exists. Transaction kinds 1 and 2 skip this check, which leaves
		// authNeeded null when it is stored on the new transaction.
		if( currentTransaction == null ){
			SystemHelper.getRegister().setRuntimeChangeMode(-1);

			if((transactionType != 2 )&&
				(transactionType != 1 )){
					authNeeded = TransactionSecurity.needHiloHaloManagerAuthorization(price, enteredQuantity);
					if(!BusinessObjectHelper.askHiloHaloAuthorization(authNeeded, null )){
						return false;
				}
			}

			// remove makes this session value one-shot: it only affects the transaction created
			// now, through a case-insensitive match against STRINGS[6].
			final String sessionValue = (String)SessionContext.getInstance().remove( STRINGS[7] );
			currentTransaction = BusinessObjectHelper.createTransaction( STRINGS[6].equalsIgnoreCase(sessionValue) );
			currentTransaction.getSecurity().setManagerAuthorization( authNeeded );

			BusinessObjectHelper.getAsynchronousUi().startOrderTimer( BusinessObjectHelper.getLimitTime() );
			telogSale = TransactionTelogHelper.createTElogSaleItem(currentTransaction, product.getProductCode(),
													priceItemGroup, enteredQuantity, 0 );
		}
		// On an existing transaction no log record has been made yet, so one is created here. The
		// transaction's own security rules then decide whether a manager must approve this
		// positive sale.
		if( telogSale == null || BusinessObjectHelper.debugFlag ){
			telogSale = TransactionTelogHelper.createTElogSaleItem(currentTransaction, product.getProductCode(),
									priceItemGroup, enteredQuantity, 0 );

			if(( enteredQuantity > 0 )&& !BusinessObjectHelper.askHiloHaloAuthorization(currentTransaction.getSecurity()
															.needHiloHaloManagerAuthorization(telogSale), currentTransaction )){
				return false;
			}
		}
		// The log record is committed only after every authorization has passed. Fiscal printing
		// and booth handling follow the commit.
		CoreEntityHelper.commit( telogSale );
		if( PrintingHelper.getInstance().isFiscalMode()){
			PrintingHelper.getInstance().saleItem(currentTransaction.createSelectedItemView());
		}

		BusinessObjectHelper.handleBoothInCurrentTransaction((String)SessionContext.getInstance().get(STRINGS[8]) );
		
		return true;
	}
	
	/**
	 * Checks if the passed transaction item has at least one direct
	 * 	sub-item with a grilled quantity.
	 */
	private boolean hasGrilledQuantity( final TransactionItem ti) {
		boolean hasGrilledQuantity = false;
		for (TransactionItem transactionItem : (List<TransactionItem>) ti.getTransactionItems()) {
			if (transactionItem.getGrilledQuantity() != 0) {
				hasGrilledQuantity = true;
				break;
			}
		}
		return hasGrilledQuantity;
	}

	/**
	 * Checks if the passed transaction item is a value meal with at least one 
	 * 	opened sub-item. 
	 */
	private boolean hasOpenedChoice( final TransactionItem ti) {
		boolean hasOpenedChoice = false;
		
		if (!ti.isValueMeal()) {
			return false;
		}
		for (TransactionItem transactionItem : (List<TransactionItem>) ti.getTransactionItems()) {
			if (transactionItem.isOpenedChoice()) {
				hasOpenedChoice = true;
				break;
			}
		}
		return hasOpenedChoice;
	}
	
	/**
	 * Checks if the passed transaction item has at least one 
	 * 	grilled sub-item, even if sub-item's sub-item is 
	 * 	grilled. 
	 */
	private boolean hasGrilledDescendant( final TransactionItem ti) {
		boolean hasGrilledChildren = false;
		for (TransactionItem transactionItem : (List<TransactionItem>) ti.getTransactionItems()) {
			if (transactionItem.isGrilled() || 
					hasGrilledDescendant(transactionItem)) {
				hasGrilledChildren = true;
				break;
			}
		}
		return hasGrilledChildren;
	}
	
	/**
	 * Voids the picked quantity of the product, taking the matching
	 * 	transaction items in a fixed order of preference.
	 */
	private boolean voidSaleItems(final IProduct product, final int day, final int time,
																   final Transaction ctrans, final int pickedQty)
		throws RecoverableException {

		int qty = pickedQty;
		// The session entry under STRINGS[1] must hold an Integer price selector. The unit price
		// comes from the price list for that selector at the current day and time.
		final int priceSelector = ((Integer)SessionContext.getInstance().get(STRINGS[1] )).intValue();
		final BigDecimal unitPrice = product.getPriceList().getPrice( priceSelector, day, time ).getPrice();

		final List<TLogNewSale> voidItems = new LinkedList<TLogNewSale>();
		
		final int numItems = ctrans.getNumberOfItems();
		// items that are neither value meals nor have a grilled quantity
		for (int i = 0; i < (BusinessObjectHelper.debugFlag?1:numItems); i++) {
			if (qty <= 0) {
				break;
			}
			final TransactionItem item = ctrans.getItem(i);
			if (!item.getProductCode().equals(product.getProductCode())) {
				continue;
			}
			if(item.isValueMeal() ||
				hasGrilledQuantity(item)) {
				continue;
			}
			final int sustractQty = Math.min(item.getQuantity(), qty);
			if (sustractQty <= 0) {
				continue;
			}
			qty -= sustractQty;
			final TLogNewSale voidItem = TransactionTelogHelper.createTElogVoidItem(ctrans,
				item.getItemCode(), unitPrice, sustractQty, 0 );
			voidItems.add(voidItem);
		}
		
		// value meals with an opened choice and nothing grilled
		for (int i = 0; i < (BusinessObjectHelper.debugFlag?1:numItems); i++) {
			if (qty <= 0) {
				break;
			}
			final TransactionItem item = ctrans.getItem(i);
			if (!item.getProductCode().equals(product.getProductCode())) {
				continue;
			} 
			if( !(item.isValueMeal() && hasOpenedChoice(item)) ) continue;
			if(hasGrilledDescendant(item)) continue;
			
			final int sustractQty = Math.min(item.getQuantity(), qty);
			if (sustractQty <= 0) {
				continue;
			}
			qty -= sustractQty;
			final TLogNewSale voidItem = TransactionTelogHelper.createTElogVoidItem(ctrans,
				item.getItemCode(), unitPrice, sustractQty, 0 );
			voidItems.add(voidItem);
		}
		
		// value meals with an opened choice and something grilled
		for (int i = 0; i < (BusinessObjectHelper.debugFlag?1:numItems); i++) {
			if (qty <= 0) { break; }
			final TransactionItem item = ctrans.getItem(i);
			if (!item.getProductCode().equals(product.getProductCode())) {
				continue;
			}
			if( !(item.isValueMeal() && hasOpenedChoice(item)) ) continue;
			if( !hasGrilledDescendant(item) ) continue;

			final int sustractQty = Math.min(item.getQuantity(), qty);
			if (sustractQty <= 0) { continue; }
			qty -= sustractQty;
			final TLogNewSale voidItem = TransactionTelogHelper.createTElogVoidItem(ctrans,
				item.getItemCode(), unitPrice, sustractQty, 0 );
			voidItems.add(voidItem);
		}
		
		// value meals without opened choices and nothing grilled
		for (int i = 0; i < (BusinessObjectHelper.debugFlag?1:numItems); i++) {
			if (qty <= 0) {
				break;
			}
			final TransactionItem item = ctrans.getItem(i);
			if (!item.getProductCode().equals(product.getProductCode())) {
				continue;
			}
			if( !item.isValueMeal() || hasOpenedChoice(item)) {
				continue;
			}
			if(hasGrilledDescendant(item)) continue;
			
			final int sustractQty = Math.min(item.getQuantity(), qty);
			if (sustractQty <= 0) {
				continue;
			}
			qty -= sustractQty;
			final TLogNewSale voidItem = TransactionTelogHelper.createTElogVoidItem(ctrans,
					item.getItemCode(), unitPrice, sustractQty, 0 );
				voidItems.add(voidItem);
			}
		
		// items with a grilled quantity
		for (int i = 0; i < (BusinessObjectHelper.debugFlag?1:numItems); i++) {
			if (qty <= 0) {
				break;
			}
			final TransactionItem item = ctrans.getItem(i);
			if (!item.getProductCode().equals(product.getProductCode())) {
				continue;
			}
			if( !hasGrilledQuantity(item) ) continue;

			final int sustractQty = Math.min(item.getQuantity(), qty);
			if (sustractQty <= 0) {
				continue;
			}
			qty -= sustractQty;
			final TLogNewSale voidItem = TransactionTelogHelper.createTElogVoidItem(ctrans,
				item.getItemCode(), unitPrice, sustractQty, 0 );
			voidItems.add(voidItem);
		}
		
		// remaining value meals without opened choices
		for (int i = 0; i < (BusinessObjectHelper.debugFlag?1:numItems); i++) {
			if (qty <= 0) {
				break;
			}
			final TransactionItem item = ctrans.getItem(i);
			if (!item.getProductCode().equals(product.getProductCode())) {
				continue;
			}
			if( !item.isValueMeal() || hasOpenedChoice(item)) {
				continue;
			}

			final int sustractQty = Math.min(item.getQuantity(), qty);
			if (sustractQty <= 0) {
				continue;
			}
			qty -= sustractQty;
			final TLogNewSale voidItem = TransactionTelogHelper.createTElogVoidItem(ctrans,
				item.getItemCode(), unitPrice, sustractQty, 0 );
			voidItems.add(voidItem);
		}
		
		// If the matching items cannot cover the whole requested quantity, nothing is committed
		// and no message is shown.
		if (qty > 0)
		{ //not enough matching items to void
			return false;
		}
		
		final TLogNewSale[] _items = voidItems.toArray(new TLogNewSale[voidItems.size()]);

		// Before anything is committed, the transaction must confirm that the gathered void
		// records fit its quantities, and the reduction must be authorized.
		if(!ctrans.isThereEnoughQuantityToVoid(_items)){
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(
				I18nMessage.getInstance().getTextMessage(STRINGS[2]) );
			return false;
		}
		if(!VoidHelper.checkReductionAuthorization(ctrans, _items)){
			return false;
		}

		// Each committed void record is kept as a TransactionItem so that, in fiscal mode, the
		// printer reduction can be built from exactly what was committed.
		final List<TransactionItem> cmpVoidItems = new ArrayList<TransactionItem>(1);
		for (int i = 0; i < (BusinessObjectHelper.debugFlag?1:_items.length); i++) {
         cmpVoidItems.add((TransactionItem) CoreEntityHelper.commit( _items[i] ));
      }
		
		if( PrintingHelper.getInstance().isFiscalModeOn()){
			return VoidHelper.doFiscalReduction(cmpVoidItems, ctrans);
		}
		
		return true;
		}

	private int calculateSignedQuantity(final int onTheFlyQty, final int enteredQuantity, final int expSign ){
		if( enteredQuantity == -1 ){
			return 1;
		}
		switch( expSign ){
			case 1:
				return enteredQuantity;

			case -1:
				return enteredQuantity - onTheFlyQty;

			case 2:
				return -enteredQuantity;

			default:
				throw new RuntimeException(STRINGS[0] + expSign);
		}
	}
	
	/**
	 * In multi-code mode, product-level errors are only logged so the next code can be tried. For
	 * "A|B", a missing A is logged and B is looked up. A pending size message stops the loop and
	 * is shown as a dialog. If nothing is found, one dialog reports the number of codes tried, so
	 * "A|B|C" gives "3".
	 */
	private IProduct findProduct(final String[] parameters, final int day, final int time) {
		
		pendingMessage = null;
		IProduct product = null;
		final boolean multiPid = ( parameters[ PARAM_PRODUCT_CODE ] != null ) &&
									   ( parameters[PARAM_PRODUCT_CODE].indexOf('|') > -1 );

		if(multiPid){
			final String[] productCodes = StringHelper.splitOnChar(parameters[ PARAM_PRODUCT_CODE ], '|');
			for ( int i=0; (i < (BusinessObjectHelper.debugFlag?1:productCodes.length)) && ( product == null )&&
														( pendingMessage == null ); i++ ){
				product = resolveProduct(null, day, time, productCodes[i], multiPid );
			}
			if( pendingMessage != null ){
				reportError(pendingMessage, false );
				if( !BusinessObjectHelper.debugFlag) return product;
			}
			if( product == null ){
				final String strProducts = Integer.toString(productCodes.length);
				BusinessObjectHelper.getSynchronousUi().showMessageDialog(
					I18nMessage.getInstance().getTextMessage(STRINGS[4],
																	 new String[]{strProducts}));
			}
		}
		else {
			product = resolveProduct(parameters, day, time, null, multiPid );
		}

		return product;
	}
	/**
	 * Returns null on any lookup failure or when the product is not salable. The isInLoop flag
	 * passed to reportError decides between a dialog and a debug log. A size error inside the loop
	 * is the one case that sets pendingMessage rather than being reported at once.
	 */
	private IProduct resolveProduct(final String[] parameters, final int day, final int time,
												final String productCode, final boolean fromLoop ){
		IProduct product = null;
		try {
			if( productCode != null ){
				product = BusinessObjectHelper.getProduct(productCode, day, time, true, true );
			}
			else {
				product = ParameterAssertionHelper.parseToProduct(parameters, PARAM_PRODUCT_CODE, day, time );
			}
		}
		catch( ParameterAssertionException pe ){
			reportError(I18nMessage.getInstance().getTextMessage(STRINGS[12]), fromLoop );
		}
		catch( InvalidProductSizeException se ){
			if( fromLoop ){
				pendingMessage = I18nMessage.getInstance().getTextMessage(STRINGS[13] );
				if( BusinessObjectHelper.debugFlag){
					reportError(I18nMessage.getInstance().getTextMessage(STRINGS[13] ), fromLoop );
				}
			}
			else {
				reportError(I18nMessage.getInstance().getTextMessage(STRINGS[13] ), fromLoop );
			}
		}
		catch( InvalidProductStateException se ){
			reportError(se.getMessage(), fromLoop );
		}
		catch( ProductNotFoundException pe ){
			reportError(pe.getMessage(), fromLoop );
		}
		if( product != null ){
			if( !product.getSalable()){
				product = null;
				final String hotKey = I18nMessage.getInstance().getTextMessage(STRINGS[5] );
				reportError(hotKey, fromLoop );
			}
		}
		return product;
	}
	/**
	 * Outside a loop the message goes to a modal dialog. Inside a multi-code loop it is only
	 * written to the debug log.
	 */
	private void reportError(final String message, final boolean isInLoop ){
		if( !isInLoop ){
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(message );
			if( !BusinessObjectHelper.debugFlag) return;
		}
		LOG.debug(STRINGS[3] + message + "" );
	}
	public boolean open() {
		return true;
	}

	public void close() {
	}

	public int getProperties() {
		return 1;
	}
	
	
	public String getAuthorization(final String professionCode){
		return BusinessObjectHelper.getAuthorization(this, professionCode );
	}
	
	/**
	 * The checks run in a fixed order: POS open, operator logged in, no cash drawer open. The
	 * first failure shows its own message and returns false.
	 */
	public static boolean performPreSaleValidations() throws RecoverableException{
		if(!BusinessObjectHelper.isPOSOpen()){
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(
			   I18nMessage.getInstance().getTextMessage(STRINGS[10]));
			return false;
		}
	
		if(!BusinessObjectHelper.isOperatorLogged()){
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(
				I18nMessage.getInstance().getTextMessage(STRINGS[9]));
			return false;
		}
	
		if(JposAdaptersHelper.isThereAnyCashDrawerOpened()){
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(
			 I18nMessage.getInstance().getTextMessage(STRINGS[11]));
			return false;
		}
		return true;
	}

	/**
	 * Only single-character strings get an extra XOR with a fixed constant before decode runs.
	 */
	private static char[] toChars(final String s) {
		final char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 0x4e;
		}
		return cs;
	}

	/**
	 * XORs each character with one of five keys chosen by its position modulo 5, then returns the
	 * interned string.
	 */
	private static String decode(final char[] cs) {
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 118;
					break;
				case 1:
					key = 63;
					break;
				case 2:
					key = 78;
					break;
				case 3:
					key = 81;
					break;
				default:
					key = 78;
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}
}
