/*
 * Keeps the running state of one point-of-sale order and applies event-log records (tlog objects)
 * to it. The public do-methods check a record, then change the item trees, counters, tenders or
 * sale status, and most set totalsDirty so that the next updateTotals has TaxAccounting recompute
 * the three-slot amount arrays. Items form a top-level list of TransactionItem trees. Sales,
 * voids, choice changes, grilling and promos split, merge and reprice these trees, and
 * consolidateSaleItems re-merges and reprices the list afterwards. Many steps check
 * hasBeenInTotalStatus and mark later changes as modified after total. createRestorePoint
 * snapshots back doSave and doRestore, and the create*View methods turn the state into View
 * objects.
 */
package com.selsavia.pos.core.newtransaction;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.datatypes.IOrderSummary;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.datatypes.ITransaction;
import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.datatypes.views.IViewTimes;
import com.selsavia.arch.exception.unrecoverable.ProductNotFoundException;
import com.selsavia.arch.exception.unrecoverable.TransactionException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.product.ProductRepository;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.view.View;
import com.selsavia.arch.view.ViewTimes;
import com.selsavia.pos.core.accounting.DiscountAccounting;
import com.selsavia.pos.core.accounting.TaxAccounting;
import com.selsavia.pos.core.eventlog.TLogGrill;
import com.selsavia.pos.core.eventlog.TLogNewSale;
import com.selsavia.pos.core.eventlog.TlogLongText;
import com.selsavia.pos.core.eventlog.TlogTender;
import com.selsavia.pos.core.eventlog.TlogText;
import com.selsavia.pos.core.eventlog.TlogTotal;
import com.selsavia.pos.core.eventlog.TlogTransaction;
import com.selsavia.pos.core.ordersummary.AbstractOrderSummary;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;

import java.math.BigDecimal;
import java.security.AccessControlException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Extends AbstractOrderSummary, whose inherited setters and getters hold the key, sale status,
 * kind, custom info and the reduction counters used below; the fields here add the item list, the
 * amount arrays and the helper objects that act on this transaction.
 */
public final class Transaction extends AbstractOrderSummary implements ITransaction {

    private static final Log LOG = LogFactory.getLog(Transaction.class);

    // Normally false; when set, methods follow their alternate control paths.
    public static boolean alternateFlow;

    // Scrambled message texts, decoded at class load.
    private static String[] STRINGS = {
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))};

    /**
     * Null means local-currency mode, which is what isOnForeignMode tests; it is only assigned
     * through setForeignTenderImpl, which also writes the tender id into the session context.
     */
    private TenderType foreignTenderType = null;
    /**
     * Replaced as a whole by updateBeforeDiscountTaxList; getBeforeDiscountTaxList creates an
     * empty list on first read when nothing was set.
     */
    private List beforeDiscountTaxList = null;
    /**
     * Top-level sale lines in the order they were added. getSummarizedItems exposes them
     * read-only, and getSelectedItem falls back to index 0, so position matters.
     */
    private final List items = new ArrayList();
    /**
     * Each helper is built with this transaction, so it can read and change the same state the
     * do-methods use.
     */
    private final TransactionChoices choices = new TransactionChoices(this);
    private final TransactionGrill grill = new TransactionGrill(this);
    private final TransactionSecurity security = new TransactionSecurity(this);
    private final TransactionTenders tendersManager = new TransactionTenders(this);
    /**
     * Shared with restore points, because the copy constructor takes the same reference; it does
     * all per-item pricing and the whole-order tax passes.
     */
    private final TaxAccounting taxAcc;
    
    /**
     * Grow only for voids whose operation type is not 0, in doVoidItemImpl and voidChoiceItems;
     * operation type 0 goes to the before-total or after-total reduction counters instead.
     */
    private int voidedQuantityBeforeTotal = 0;
    private BigDecimal voidedAmountBeforeTotal = SystemHelper.ZERO;
    /**
     * Set by doDiscount and reset to zero by doBackFromTotal; its sign chooses whether totals and
     * tax come from slot 2 or slot 1 of the amount arrays.
     */
    private BigDecimal discountAmount = SystemHelper.ZERO;
    /**
     * Parsed from the tender type of the discount record; createBaseView only puts it on a view
     * when discountAmount is nonzero.
     */
    private int discountId = 0;
    
    /**
     * Three slots filled by TaxAccounting through updateTotalProductAmount: slot 0 is what the
     * before-promo getters return, slot 1 the before-discount getters, and slot 2 the
     * after-discount getters when a discount is set.
     */
    private BigDecimal[] totalAmounts = new BigDecimal[] { SystemHelper.ZERO, SystemHelper.ZERO, SystemHelper.ZERO};
    private BigDecimal[] baseAmounts = new BigDecimal[] { SystemHelper.ZERO, SystemHelper.ZERO, SystemHelper.ZERO};
    private BigDecimal[] taxAmounts = new BigDecimal[] { SystemHelper.ZERO, SystemHelper.ZERO, SystemHelper.ZERO};
    /**
     * Running unit count: sales and explosions add to it, voids and moves into a choice subtract.
     * isThereEnoughQuantityToVoid compares against it.
     */
    private int totalQuantity = 0;
    /**
     * Each entry is the authorization code, a pipe, then the record's date and time joined with no
     * separator.
     */
    private final List authorizationHistory = new LinkedList();

    /**
     * Snapshot from doSave, consumed by doRestore and dropped by doEndSale and doStoreSale;
     * visitSavedTransaction and createConsolidatedViewBasedOnSavedTransaction read it.
     */
    private Transaction savedTransaction;

    /**
     * Sticky flag: setForceSaleTypeDisplay only changes it while it is false, so once true it
     * stays true for this object.
     */
    private boolean forceSaleTypeDisplay = false;

    private TransactionItem selectedItem = null;
    /**
     * Post-incremented by nextItemSequence, so the first item gets 0. Numbers are also used up
     * when a new item is merged into an existing one and dropped.
     */
    private int itemSequence = 0;

    /**
     * Maps an item code to the index at which it was first seen; a LinkedHashMap keeps insertion
     * order, and doEndSale and doStoreSale clear it.
     */
    private Map chronologicalItemOrdering = new LinkedHashMap(100);
    /**
     * Starts true, so the first updateTotals always runs the tax pass even with no items.
     */
    private boolean totalsDirty = true;

    /**
     * Set by updateForeignTotalAmount. The four counters below mirror the local reduction counters
     * in the foreign currency and are split at the same total-status boundary by
     * recordForeignReduction.
     */
    private BigDecimal foreignTotalAmount = SystemHelper.ZERO;
    private BigDecimal foreignTRedsAmountBeforeTotal = SystemHelper.ZERO;
    private BigDecimal foreignTRedsTaxBeforeTotal = SystemHelper.ZERO;
    private BigDecimal foreignTRedsAmountAfterTotal = SystemHelper.ZERO;
    private BigDecimal foreignTRedsTaxAfterTotal = SystemHelper.ZERO;
    /**
     * Set from outside through updateRoundingDiff and reset to zero when foreign mode is left in
     * setForeignTenderImpl.
     */
    private BigDecimal roundingDiff = SystemHelper.ZERO;

    /**
     * Builds a restore point. Header values, counters, amount arrays, items, the selected item,
     * the foreign tender, chronological ordering and custom info are copied. Discount, tenders,
     * the reduction counters of this class and savedTransaction keep their initial values.
     */
    private Transaction(Transaction transaction) {
        this.totalQuantity = transaction.totalQuantity;
        // The tax helper is shared, not copied, so the snapshot prices through the same
        // TaxAccounting object.
        this.taxAcc = transaction.taxAcc;
        setSpecialStatus(transaction.getSpecialStatus());
        setSaleType(transaction.getSaleType());
        setKey(transaction.getOrderKey());
        setOrderNumber(transaction.getOrderNumber());
        setPosSource(transaction.getPosSource());
        setPod(transaction.getPod());
        setOperatorId(transaction.getOperatorId());
        setOperatorName(transaction.getOperatorName());
        setSaleDate(transaction.getSaleDateTime());
        setProductionSide(transaction.getProductionSide());
        setMajor(transaction.getMajor());
        setMinor(transaction.getMinor());
        
        if (transaction.selectedItem != null) {
            // The selected item is cloned on its own, so the snapshot's selectedItem is a separate
            // object from the clones in its items list. Integer.parseInt means every item code
            // must be numeric or this throws NumberFormatException.
            this.selectedItem = transaction.selectedItem.clone(Integer.parseInt(transaction.selectedItem.getItemCode()));
        }
        
        this.voidedQuantityBeforeTotal = transaction.voidedQuantityBeforeTotal;
        this.voidedAmountBeforeTotal =  transaction.voidedAmountBeforeTotal;
        this.itemSequence = transaction.itemSequence;
        
        // Array clone copies the slots. BigDecimal values are immutable, so later slot updates on
        // either transaction do not affect the other.
        this.taxAmounts = (BigDecimal[]) transaction.taxAmounts.clone();
        this.totalAmounts = (BigDecimal[]) transaction.totalAmounts.clone();
        this.baseAmounts = (BigDecimal[]) transaction.baseAmounts.clone();
        
        // Each top-level item is cloned with its own item code as the sequence, so the copies keep
        // the codes the originals had.
        for (Iterator i = transaction.items.iterator(); i.hasNext();) {
            TransactionItem item = (TransactionItem) i.next();
            this.items.add(item.clone(Integer.parseInt(item.getItemCode())));
            if (alternateFlow) {
                break;
            }
        }
        
        // Goes through setForeignTenderImpl rather than assigning the field, so taking a snapshot
        // also rewrites the session-context entry for the foreign tender.
        setForeignTenderImpl(transaction.getForeignTenderType());
        
        // Copies entries in the source's insertion order, so indexes already handed out stay the
        // same in the snapshot.
        for (Iterator i = transaction.chronologicalItemOrdering.keySet().iterator(); i.hasNext();) {
            String key = (String) i.next();
            int value = ((Integer) transaction.chronologicalItemOrdering.get(key)).intValue();
            Integer clone = new Integer(value);
            getChronologicalItemOrdering().put(key, clone);
            if (alternateFlow) {
                break;
            }
        }
        
        // Copies custom info key by key into the snapshot's own map, so later puts on either side
        // stay separate.
        for (Iterator i = transaction.getCustomInfo().keySet().iterator(); i.hasNext();) {
            String key = (String) i.next();
            String value = transaction.getCustomInfo(key);
            getCustomInfo().put(key, value);
            if (alternateFlow) {
                break;
            }
        }
    }

    /**
     * Derives the order key from the ServiceKey registered for the POS source's prefix, combined
     * with the fiscal receipt number. The POS type is narrowed to int to become the pod.
     */
    public Transaction(final TlogTransaction tlog, final String operatorId, final String operatorName, final TaxAccounting taxAccirrng) {
        this(tlog.getDateTimeParsed(), ServiceKey.getRef(ServiceKey.getPrefix(tlog.getPosSource())).getKey(tlog.getPosSource(), tlog.getTlogFiscalReceiptNumber()), tlog.getTlogFiscalReceiptNumber(),
                tlog.getTlogSaleType(), tlog.getTlogMajorNumber(), tlog.getPosSource(), (int) tlog.getTlogPosType(), operatorId, operatorName, taxAccirrng);

    }

    /**
     * Sets only the header values; sale status, kind and other inherited state keep whatever
     * AbstractOrderSummary's constructor gives them.
     */
    Transaction(final Date date, final String key, final long orderNumber, final int saleType, final int major, 
                final String posId, final int pod, final String operatorId, final String operatorName, final TaxAccounting taxAccirrng) {
        super();
        setSaleDate(date);
        setKey(key);
        setOrderNumber(orderNumber);
        setSaleType(saleType);
        setMajor(major);
        setPosSource(posId);
        setPod(pod);
        setOperatorId(operatorId);
        setOperatorName(operatorName);
        this.taxAcc = taxAccirrng;
    }

    /**
     * A read-only wrapper over the live list: later sales show through it, and any attempt to
     * change it throws UnsupportedOperationException.
     */
    public List getSummarizedItems() {
        return Collections.unmodifiableList(items);
    }

    public List getTransactionItems() {
        return getSummarizedItems();
    }

    /**
     * Returns a new list on each call, with the tender manager's tenders first and the change
     * entry, when there is one, last.
     */
    public List getSummarizedTenders() {
        final List tenders = new LinkedList();
        tenders.addAll(tendersManager.getTenders());
        if (tendersManager.getChange() != null) {
            tenders.add(tendersManager.getChange());
        }
        return tenders;
    }

    /**
     * Slot 2 is used only when the discount is positive; a negative discount reads slot 1. On a
     * gross menu tax is taken out: total 10.00 with tax 1.50 gives 8.50.
     */
    public BigDecimal getNetTotalAmount() {
        final int index = (discountAmount.signum() > 0)? 2:1;
        if (SystemHelper.isGrossMenu()) {
            return totalAmounts[index].subtract(taxAmounts[index]);
        }
        return totalAmounts[index];
    }

    /**
     * Sums getPromoAmount(true) over top-level items only; sub-items are counted only as far as
     * their parent's promo amount includes them.
     */
    public BigDecimal getPromoTotalAmount() {
        BigDecimal amount = SystemHelper.ZERO;
        for (Iterator i = items.iterator(); i.hasNext();) {
            TransactionItem item = (TransactionItem) i.next();
            amount = amount.add(item.getPromoAmount(true));
            if (alternateFlow) {
                break;
            }
        }
        return amount;
    }

    /**
     * Same slot choice as getNetTotalAmount: slot 2 only for a positive discount.
     */
    public BigDecimal getTaxTotalAmount() { 
        if(discountAmount.signum() > 0) {
            return taxAmounts[2];
        }
        return taxAmounts[1]; 
    }

    public void removeTenders() {
        removeTenders(false);
    }

    /**
     * Moves the sale back to status 2 first, then clears tenders, passing restore to the tender
     * manager, and finally drops the manager authorization of kind 2.
     */
    public void removeTenders(boolean restore) {
        updateSaleStatus(new Date(), 2);
        tendersManager.clearTenders(restore);
        getSecurity().clearManagerAuthorization(2);
    }

    /**
     * A null type is ignored; otherwise only tenders of that type are removed, and status and
     * authorizations are left as they are.
     */
    public void removeTenders(TenderType tenderType) {
        if (tenderType == null) {
            return;
        }
        tendersManager.clearTenders(tenderType);
    }

    public int getTotalQuantity() {
        return totalQuantity;
    }

    public BigDecimal getDiscountTotalAmount() {
        return discountAmount;
    }

    public int getDiscountId() {
        return discountId;
    }

    public TransactionSecurity getSecurity() {
        return security;
    }

    public TransactionTenders getTenderManager() {
        return tendersManager;
    }

    public TransactionGrill getGrill() {
        return grill;
    }

    public TransactionChoices getChoice() {
        return choices;
    }
    
    public void doUpdateKind(TlogTransaction tlog) {
        setKind(tlog.getKind());
    }
    
    /**
     * The text has the form "saleType|flag", for example "3|true". The first part must be an
     * integer, or Integer.valueOf throws NumberFormatException. A missing second part passes null,
     * so the display flag is left alone.
     */
    public void doUpdateSaleType(TlogLongText tlog) {
        String st = tlog.getTlogTextData();
        String[] data = StringHelper.splitOnChar(st, '|');
        int saleType = Integer.valueOf(data[0]).intValue();
        Boolean forceSaleTypeDisplay = null;
        // Boolean.valueOf yields true only for "true", ignoring case; any other text gives false,
        // which setForceSaleTypeDisplay then ignores.
        if (data.length > 1) {
            forceSaleTypeDisplay = Boolean.valueOf(data[1]);
        }
        doUpdateSaleTypeImpl(saleType, forceSaleTypeDisplay);
    }

    /**
     * Publishes the sale type to the session context, then updates and reprices every top-level
     * item, because prices depend on sale type. totalsDirty makes the next updateTotals rebuild
     * the order totals.
     */
    void doUpdateSaleTypeImpl(int saleType, Boolean forceSaleTypeDisplay) {
        SessionContext.getInstance().set(STRINGS[15], new Integer(saleType));
        super.setSaleType(saleType);
        for (Iterator i = items.iterator(); i.hasNext();) {
            TransactionItem item = (TransactionItem) i.next();
            item.updateSaleType(saleType);
            taxAcc.calculatePrices(item);
            if (alternateFlow) {
                break;
            }
        }
        if(forceSaleTypeDisplay != null) {
            setForceSaleTypeDisplay(forceSaleTypeDisplay.booleanValue());
        }
        totalsDirty = true;
    }

    /**
     * Only a false-to-true change has effect; passing false after the flag is set does nothing.
     */
    public void setForceSaleTypeDisplay(boolean forceSaleTypeDisplay) {
        if (!this.forceSaleTypeDisplay) {
            this.forceSaleTypeDisplay = forceSaleTypeDisplay;
        }
    }

    /**
     * Sums getQuantity over top-level lines with this product code, so units inside value meals
     * are not counted; null gives 0.
     */
    public int getTotalQuantityByProduct(String productCode) {
        if (productCode == null) {
            return 0;
        }

        int quantity = 0;
        for (Iterator it = items.iterator(); it.hasNext();) {
            TransactionItem item = (TransactionItem) it.next();
            if (!productCode.equals(item.getProductCode())) {
                continue;
            }
            quantity += item.getQuantity();
            if (alternateFlow) {
                break;
            }
        }

        return quantity;
    }

    /**
     * Once the sale is in status 2, a plain sale (operation type 0) is logged and ignored with a
     * null result, while other operation types still go through.
     */
    public TransactionItem doSale(TLogNewSale tlog) throws InvalidParameterException, ProductNotFoundException, AccessControlException {
        if (getSaleStatus() == 2 && tlog.getOperationType() == 0) {
            LOG.warn(STRINGS[12]);
            return null;
        }

        // Item code and price must be present; the price is only checked here and is not passed on
        // to doSaleImpl.
        if (tlog == null || tlog.getItemCode() == null || tlog.getPrice() == null) {
            throw new InvalidParameterException(STRINGS[13]);
        }

        return doSaleImpl(tlog.getItemCode(), tlog.getQtdItems(), tlog.getSoldAfterTotal(), tlog.getOperationType(), false);
    }

    /**
     * Creates a line for the sale, merges it into an equal existing line unless addItemAsNew is
     * set, updates totalQuantity and reprices. The returned item is the standalone newItem with
     * only this sale's quantity, even when the list holds the merged line.
     */
    TransactionItem doSaleImpl(final String productCode, final int quantity, final boolean soldAfterTotal, final int operationType, final boolean addItemAsNew) {
        final boolean alternate = alternateFlow;
        // Looks the product up for the sale's day of week and time, so time-dependent product data
        // applies.
        final IProduct product = ProductRepository.getInstance().get(productCode, getDayOfWeek(), getSaleTime());

        totalsDirty = true;

        // Takes a sequence number even when the line ends up merged, so sequence numbers can have
        // gaps.
        final TransactionItem newItem = new TransactionItem(product.getProductCode(), nextItemSequence(), this);
        final TransactionItem item = TransactionItem.findEqualItem(items, newItem);

        // A zero quantity is recorded as one unit sold and one voided, leaving a line with net
        // quantity 0.
        if (quantity == 0) {
            newItem.incrementSoldQuantity(1);
            newItem.incrementVoidQuantity(1, 0);
            if (alternate) {
                newItem.incrementSoldQuantity(quantity, operationType);
            }
        } else {
            newItem.incrementSoldQuantity(quantity, operationType);
        }

        // New line path, taken when no equal line exists or a separate line is forced.
        if (item == null || addItemAsNew) {
            items.add(newItem);
            selectedItem = newItem;
            // The line counts as a normal sale unless it was sold after total, or the order has
            // been in total status and this is a type 0 sale. Example: after total with type 0 the
            // line is marked modified after total.
            if (!soldAfterTotal && (!hasBeenInTotalStatus() || operationType != 0)) {
                totalQuantity += quantity;
                getTaxAccounting().calculatePrices(newItem);
                return newItem;
            }
            newItem.markAsModifiedAfterTotal();
            if (!alternate) {
                totalQuantity += quantity;
                getTaxAccounting().calculatePrices(newItem);
                return newItem;
            }
        }

        // Merge path: the existing line takes the quantity and becomes selected. The same
        // after-total rule as the new-line path decides whether it is marked.
        item.incrementSoldQuantity(quantity, operationType);
        selectedItem = item;
        if (soldAfterTotal || (hasBeenInTotalStatus() && operationType == 0)) {
            item.markAsModifiedAfterTotal();
        }

        // Consolidation re-merges the list and reprices every line, so the merged line's price is
        // up to date.
        consolidateSaleItems();

        totalQuantity += quantity;
        getTaxAccounting().calculatePrices(newItem);

        return newItem;
    }

    /**
     * Returns the current value and then advances it, so calls yield 0, 1, 2 and so on, unique
     * within this transaction.
     */
    int nextItemSequence() {
        return itemSequence++;
    }

    /**
     * Breaks value meals into separate product lines. A record type other than 223 is rejected,
     * and an empty order is left unchanged.
     */
    public void doExplodeSale(TlogLongText tlog) throws InvalidParameterException {
        if (tlog.getType() != 223) {
            throw new InvalidParameterException(STRINGS[21]);
        }

        if (items.size() == 0) {
            return;
        }

        // The bound is re-read on each pass and explodeItems appends new lines, so lines added
        // during the loop are checked in the same pass.
        for (int cont = 0; cont < items.size(); cont++) {
            // Explode value meal
            final TransactionItem vmItem = (TransactionItem) items.get(cont);
            // Only positive-quantity value meals that allow it are exploded. Their whole quantity
            // is then recorded as split, and the meal's quantity is passed down as the multiplier.
            if (vmItem.isValueMeal() && vmItem.getQuantity() > 0 && vmItem.canBeExploded()) {
                explodeItems(vmItem.getItems(), vmItem.getQuantity());
                vmItem.incrementSplitQuantity(vmItem.getQuantity());
            }
            if (alternateFlow) {
                break;
            }
        }
        
        totalsDirty = true;

        consolidateSaleItems();
        // The first line becomes selected after consolidation; the list cannot be empty here
        // because the earlier return handles that.
        selectedItem = (TransactionItem) items.get(0);
    }

    public void doSpecialStatus(TlogLongText tlog) {
        doSpecialStatusImpl(tlog.getTlogTextData());
    }

    public void doPutCustomInfo(TlogText tlog) {
        doPutCustomInfoImpl(tlog.getTlogText1(), tlog.getTlogText2());
    }

    void doPutCustomInfoImpl(final String key, final String value) {
        super.putCustomInfo(key, value);
    }

    public void doRemoveCustomInfo(TlogText tlog) {
        super.removeCustomInfo(tlog.getTlogText1());
    }

    void doSpecialStatusImpl(String specialStatus) {
        super.setSpecialStatus(specialStatus);
    }

    /**
     * Recursive walk over a meal's children. Choices are opened and nested value meals are
     * recursed with their quantity multiplied in. Each salable child with positive quantity
     * becomes or joins a top-level product line.
     */
    private void explodeItems(final List items, final int VMqtd) {
        for (Iterator i = items.iterator(); i.hasNext();) {
            TransactionItem item = (TransactionItem) i.next();
            // A choice is not itself sold: its children are exploded with the same multiplier, and
            // choices that refuse explosion are skipped whole.
            if (item.isChoice()) {
                if (!item.canBeExploded()) {
                    continue;
                }
                explodeItems(item.getItems(), VMqtd);
                if (!alternateFlow) {
                    continue;
                }
            }

            // Explode the case where the VM has a subitem that is also a VM
            if (item.isValueMeal()) {
                // Nested meal: multiplier 2 with a sub-meal of quantity 3 explodes the inner
                // children with multiplier 6.
                explodeItems(item.getItems(), VMqtd * item.getQuantity());
                if (!alternateFlow) {
                    continue;
                }
            }

            // Non-salable children and those with no quantity produce no line.
            if (!item.getProduct().getSalable() || item.getQuantity() <= 0) {
                continue;
            }

            TransactionItem transactionItem = null;
            // Units beyond the child's own quantity. Example: multiplier 3 and child quantity 2
            // give 6 - 2 = 4 extra units.
            int splitQuantity = (VMqtd * item.getQuantity()) - item.getQuantity();

            // The clone takes a fresh sequence number. If an equal line already exists, the clone
            // is dropped and its quantity is added to that line instead.
            TransactionItem choiceItem = item.cloneAsProduct(nextItemSequence());

            transactionItem = TransactionItem.findEqualItem(this.items, choiceItem);
            if (transactionItem == null) {
                this.items.add(choiceItem);
                if (alternateFlow) {
                    transactionItem.incrementSoldQuantity(choiceItem.getQuantity());
                    choiceItem = transactionItem;
                }
            } else {
                transactionItem.incrementSoldQuantity(choiceItem.getQuantity());
                choiceItem = transactionItem;
            }

            // The target line, new or existing, receives the extra units from the multiplier.
            choiceItem.incrementSoldQuantity(splitQuantity);
            // Adds the target line's whole quantity after the increments, which for a merged line
            // includes the units it already had.
            totalQuantity += choiceItem.getQuantity();
            if (alternateFlow) {
                break;
            }
        }
    }

    /**
     * Cancels one chosen product inside a meal line. The returned item is a detached record with
     * sequence 0 that carries the voided quantity and is not put in the list.
     */
    public TransactionItem doClearChoice(final TLogGrill tlog) throws InvalidParameterException, TransactionException {
        final String productCode = tlog.getProductCode();

        if (tlog == null || tlog.getItemCode() == null || productCode == null) {
            throw new InvalidParameterException(STRINGS[22]);
        }

        TransactionItem vmItem = getItem(tlog.getItemCode());
        if (vmItem == null) {
            throw new TransactionException(STRINGS[2], new String[] { tlog.getItemCode() });
        }

        int qtd = tlog.getQtdItems();
        // A quantity of -1, or one at least the line's quantity, works on the whole line; a
        // smaller one first splits that many units onto their own line, which is the line then
        // worked on.
        if (qtd != -1 && qtd < vmItem.getQuantity()) {
            vmItem = TransactionItem.splitItem(items, vmItem.getItemCode(), qtd, nextItemSequence());
        }

        // The line's quantity is the multiplier, so unit reductions inside the choice scale by the
        // number of meals.
        voidChoiceItems(vmItem, productCode, tlog.getOperationType(), vmItem.getQuantity());
        selectedItem = vmItem;

        final TransactionItem transactionItem = new TransactionItem(productCode, 0, this);
        transactionItem.incrementVoidQuantity(vmItem.getQuantity(), tlog.getOperationType());

        totalsDirty = true;

        consolidateSaleItems();
        return transactionItem;
    }

    /**
     * Recursive. With choiceCode null it cancels the whole choice content; otherwise it voids the
     * child with that product code under a choice. The result tells the caller whether anything
     * was adjusted below.
     */
    private boolean voidChoiceItems(final TransactionItem transactionItem, final String choiceCode, final int operationType, final int qtd) {
        boolean adjustVisited = false;
        for (Iterator i = transactionItem.getItems().iterator(); i.hasNext();) {
            final TransactionItem item = (TransactionItem) i.next();
            ////////////////////////////
            // Choice cancel
            if (choiceCode == null) {
                // Under a choice, the first child that still has quantity is voided and the walk
                // returns at once, so one call cancels one selection per choice level.
                if (transactionItem.isChoice() && item.getQuantity() > 0) {
                    voidSubItem(item, operationType);
                    adjustVisited = true;
                    if (!alternateFlow) {
                        return adjustVisited;
                    }
                }
                // A grilled child is reset to its default quantity and its special modifier is
                // cleared to 0 before recursing.
                if (item.isGrilled()) {
                    item.incrementGrilledQuantity(item.getDefaultQuantity() - item.getQuantity());
                    item.updateSpecialModifier(0);
                }
                // Recurses with the quantity multiplied by the child's. The flag keeps only the
                // last child's result, since each loop pass overwrites it.
                adjustVisited = voidChoiceItems(item, null, operationType, qtd * item.getQuantity());
                if (!alternateFlow) {
                    continue;
                }
            }

            ////////////////////////////
            // Void specific item. Either can be in a choice or product.
            if (transactionItem.isChoice() &&
                item.getQuantity() > 0 &&
                item.getProductCode().equals(choiceCode)) {

                // Meal quantity 2 with a child of quantity 1 voids 2 units. Unit amounts and taxes
                // are taken before the void changes the child.
                final int voidQtd = qtd * item.getQuantity();
                final BigDecimal amountReducedInChoice = getTaxAccounting().calculateUnitAmount(item).multiply(BigDecimal.valueOf(voidQtd));
                final BigDecimal taxReducedInChoice = getTaxAccounting().calculateUnitTax(item).multiply(BigDecimal.valueOf(voidQtd));
                final BigDecimal foreignAmountReducedInChoice = getTaxAccounting().calculateUnitForeignAmount(item).multiply(BigDecimal.valueOf(voidQtd));
                final BigDecimal foreignTaxReducedInChoice = getTaxAccounting().calculateUnitForeignTax(item).multiply(BigDecimal.valueOf(voidQtd));
                
                // Type 0 goes to the before- or after-total reduction counters; other types are
                // only added to the voided-before-total counters.
                if (operationType == 0) {
                    recordReduction(amountReducedInChoice, taxReducedInChoice, voidQtd);
                    recordForeignReduction(foreignAmountReducedInChoice, foreignTaxReducedInChoice);
                    if (alternateFlow) {
                        this.voidedAmountBeforeTotal = voidedAmountBeforeTotal.add(amountReducedInChoice);
                        this.voidedQuantityBeforeTotal += voidQtd;
                    }
                } else {
                    voidedAmountBeforeTotal = voidedAmountBeforeTotal.add(amountReducedInChoice);
                    voidedQuantityBeforeTotal += voidQtd;
                }

                // After the product is voided, its own sub-choices are cancelled too, so nothing
                // stays selected under it.
                voidSubItem(item, operationType);
                voidChoiceItems(item, null, operationType, qtd * item.getQuantity());
                adjustVisited = true;
                if (!alternateFlow) {
                    return adjustVisited;
                }
            }

            // Searches deeper; a child whose subtree adjusted nothing is skipped.
            if (!voidChoiceItems(item, choiceCode, operationType, qtd * item.getQuantity())) {
                continue;
            }
            ////////////////////////////
            // Use-case when a subitem is fully canceled, the product that was split should return to the main item
            if (!transactionItem.isChoice()) {
                adjustVisited = false;
                if (!alternateFlow) {
                    continue;
                }
            }
            // Only a choice child reached here is cleaned up. Any split quantity is undone, so the
            // units return to the main item; without a split, the choice's remaining quantity is
            // voided.
            if (!item.isChoice()) {
                continue;
            }
            if (item.getQuantity() > 0) {
                if (item.getSplitQuantity() > 0) {
                    item.incrementSplitQuantity(-item.getSplitQuantity());
                    if (alternateFlow) {
                        item.incrementVoidQuantity(item.getQuantity(), operationType);
                    }
                } else {
                    item.incrementVoidQuantity(item.getQuantity(), operationType);
                }
            }
            adjustVisited = true;
            if (alternateFlow) {
                break;
            }
        }

        return adjustVisited;
    }

    /**
     * Voids the child's whole quantity. For operation type 0 the product is also kept as a
     * standalone top-level line, marked modified after total once the order has been in total
     * status.
     */
    private void voidSubItem(final TransactionItem vdItem, final int operationType) {
        vdItem.incrementVoidQuantity(vdItem.getQuantity(), operationType);
        if (operationType == 0) {
            TransactionItem newItem = TransactionItem.findItemByProductCode(items, vdItem.getProductCode());
            // A line is reused only when it has the same product code and is equal to the voided
            // child; otherwise a clone with a new sequence number is appended.
            if (newItem == null || !vdItem.equals(newItem)) {
                newItem = vdItem.cloneAsProduct(nextItemSequence());
                items.add(newItem);
            }
            if (hasBeenInTotalStatus() && !newItem.isModifiedAfterTotal()) {
                newItem.markAsModifiedAfterTotal();
            }
        }
    }

    /**
     * Puts a product into a choice at the position given by a pipe-separated sub-item path,
     * splitting meal lines so that only the requested number of units change. Returns a detached
     * record with sequence 0 showing the product and quantity.
     */
    public TransactionItem doApplyChoice(final TLogGrill tlog) throws InvalidParameterException, TransactionException,
            ProductNotFoundException {
        if (tlog == null || tlog.getItemCode() == null || tlog.getProductCode() == null || tlog.getSubItemCode() == null) {
            throw new InvalidParameterException(STRINGS[6]);
        }

        TransactionItem rootItem = getItem(tlog.getItemCode());
        if (rootItem == null) {
            throw new TransactionException(STRINGS[2], new String[] { tlog.getItemCode() });
        }

        // The path holds item codes below the root; itemCodePath is that path with the root's code
        // put in front.
        final String[] subItemCodePath = StringHelper.splitOnChar(tlog.getSubItemCode(), '|');
        final String[] itemCodePath = new String[subItemCodePath.length + 1];

        final TransactionItem[] deepestItems = new TransactionItem[itemCodePath.length];

        itemCodePath[0] = rootItem.getItemCode();
        deepestItems[0] = rootItem;

        int rootItemQtd = rootItem.getQuantity();
        // Walks the path by item code. rootItemQtd becomes the product of quantities along the
        // path, with 0 read as 1, so an unselected choice does not zero it. Example: root 2, child
        // 1 gives 2.
        for (int i = 1; i < deepestItems.length; i++) {
            itemCodePath[i] = subItemCodePath[i - 1];
            deepestItems[i] = deepestItems[i - 1].getItem(subItemCodePath[i - 1]);
            if (deepestItems[i] == null) {
                throw new TransactionException(STRINGS[2], new String[] { tlog.getSubItemCode() });
            }
            rootItemQtd *= (deepestItems[i].getQuantity() == 0) ? 1 : deepestItems[i].getQuantity();
            if (alternateFlow) {
                break;
            }
        }

        int rootProductQtd = tlog.getQtdProduct();
        final int operationType = tlog.getOperationType();
        final boolean soldAfterTotal = tlog.getSoldAfterTotal();
        TransactionItem rootParent = null;
        TransactionItem rootChild;
        // Type 227 moves an existing top-level line into the choice. The product code names that
        // line, and up to its quantity is voided there and taken off totalQuantity.
        if (tlog.getType() == 227) {
            rootParent = getItem(tlog.getProductCode());

            if (rootParent == null) {
                throw new TransactionException(STRINGS[2], new String[] { tlog.getItemCode() });
            }

            if (rootProductQtd > rootParent.getQuantity()) {
                rootProductQtd = rootParent.getQuantity();
            }
            rootParent.incrementVoidQuantity(rootProductQtd, operationType);
            totalQuantity -= rootProductQtd;
            // The child to fill is found under the deepest path item by product code, from the
            // moved line or from the record.
            rootChild = deepestItems[deepestItems.length - 1].getItemByProductCode(rootParent.getProductCode());
        } else {
            rootChild = deepestItems[deepestItems.length - 1].getItemByProductCode(tlog.getProductCode());
        }

        int subItemIndex = 0;
        int subItemQtd;
        List items;
        int checkedQtd;
        TransactionItem deep;
        int prodQtd;
        TransactionItem tmpItem = null;

        // Each pass serves as many whole units at the current level as possible and otherwise
        // narrows the level, until the requested quantity is used up.
        while (rootProductQtd > 0) {
            items = subItemIndex == 0 ? this.items : deepestItems[0].getItems();
            // Units of the product per item at this level. Example: rootItemQtd 4 with level
            // quantity 2 gives 2 per item.
            subItemQtd = rootItemQtd / deepestItems[subItemIndex].getQuantity();
            // Whole items at this level the remaining request can fill: request 1 with 2 per item
            // gives 0, so the level must be narrowed.
            checkedQtd = rootProductQtd / subItemQtd;

            // When not even one item can be filled, an item with more than one unit is split so
            // the work continues on a single unit, and the walk goes one level deeper.
            if (checkedQtd == 0) {
                if (deepestItems[subItemIndex].getQuantity() > 1) {
                    if (subItemIndex == 0) {
                        // At the top level the split is on the transaction's list; deeper levels
                        // are split through their parent with splitSubItem.
                        TransactionItem.splitItem(items, deepestItems[subItemIndex].getItemCode(), deepestItems[subItemIndex]
                                .getQuantity() - 1, nextItemSequence());
                        if (alternateFlow) {
                            deepestItems[subItemIndex - 1].splitSubItem(deepestItems[subItemIndex].getItemCode(), deepestItems[subItemIndex]
                                    .getQuantity() - 1);
                        }
                    } else {
                        deepestItems[subItemIndex - 1].splitSubItem(deepestItems[subItemIndex].getItemCode(), deepestItems[subItemIndex]
                                .getQuantity() - 1);
                    }
                    // After narrowing, the units per item of the level just left become the new
                    // base for the next level's division.
                    rootItemQtd = subItemQtd;
                }

                subItemIndex++;
                if (!alternateFlow) {
                    continue;
                }
            }

            // Changes always land on the deepest item of the path, whatever level was narrowed.
            deep = deepestItems[deepestItems.length - 1];

            // Capped at the level's quantity, so at most that many items are affected in this
            // pass.
            prodQtd = (checkedQtd < deepestItems[subItemIndex].getQuantity()) ? checkedQtd : deepestItems[subItemIndex].getQuantity();

            // When fewer items than exist are affected, the rest are split off and the returned
            // item becomes the one worked on at this level.
            if (prodQtd < deepestItems[subItemIndex].getQuantity()) {
                if (subItemIndex == 0) {
                    deepestItems[subItemIndex] = TransactionItem.splitItem(items, deepestItems[subItemIndex].getItemCode(),
                            deepestItems[subItemIndex].getQuantity() - prodQtd, nextItemSequence());
                    if (alternateFlow) {
                        deepestItems[subItemIndex] = deepestItems[subItemIndex - 1].splitSubItem(deepestItems[subItemIndex].getItemCode(),
                                deepestItems[subItemIndex].getQuantity() - prodQtd);
                    }
                } else {
                    deepestItems[subItemIndex] = deepestItems[subItemIndex - 1].splitSubItem(deepestItems[subItemIndex].getItemCode(),
                            deepestItems[subItemIndex].getQuantity() - prodQtd);
                }
            }

            // Each pass adds one unit of the chosen product under the deepest item, whatever
            // prodQtd is.
            tmpItem = deep.getItemByProductCode(rootChild.getProductCode());
            tmpItem.incrementSoldQuantity(1);

            if (soldAfterTotal || (hasBeenInTotalStatus() && operationType == 0)) {
                tmpItem.markAsModifiedAfterTotal();
            }

            // Copies the moved line's children onto the chosen product; for other types rootParent
            // is null.
            tmpItem.cloneChildren(rootParent);
            // Choices on the path that had nothing selected get one unit, so the path is counted
            // as sold.
            for (int i = 0; i < deepestItems.length; i++) {
                if (deepestItems[i].isChoice() && deepestItems[i].getQuantity() == 0) {
                    deepestItems[i].incrementSoldQuantity(1);
                    if (soldAfterTotal || (hasBeenInTotalStatus() && operationType == 0)) {
                        deepestItems[i].markAsModifiedAfterTotal();
                    }
                }
                if (alternateFlow) {
                    break;
                }
            }

            // Recomputes the quantity product from the current level down, since splits may have
            // replaced items on the path.
            rootItemQtd = deepestItems[subItemIndex].getQuantity();
            for (int i = subItemIndex + 1; i < deepestItems.length; i++) {
                final String code = itemCodePath[i];
                deepestItems[i] = deepestItems[i - 1].getItem(code);
                if (deepestItems[i] == null) {
                    throw new TransactionException(STRINGS[2], new String[] { tlog.getSubItemCode() });
                }
                rootItemQtd *= deepestItems[i].getQuantity();
                if (alternateFlow) {
                    break;
                }
            }
            // Takes away the units just served: 2 units per item times 1 item filled removes 2
            // from the request.
            rootProductQtd -= (subItemQtd * checkedQtd);
            if (alternateFlow) {
                break;
            }
        }

        // Splits can leave lines that equal others, so the list is re-merged and repriced before
        // the root, or its equal, is selected.
        consolidateSaleItems();
        updateSelectedItem(rootItem);

        // The detached record carries the full requested product quantity, not the units added per
        // pass.
        final TransactionItem transactionItem = new TransactionItem(rootChild.getProductCode(), 0, this);
        transactionItem.incrementSoldQuantity(tlog.getQtdProduct());

        totalsDirty = true;

        return transactionItem;
    }

    /**
     * Swaps a sold line for another product. It sells the new product through a synthesized sale
     * record with operation type 2, carries choices across, then voids the old line through a
     * synthesized void record. Returns the new line.
     */
    public TransactionItem doReplaceItemSold(TLogGrill tlog) {
        if (tlog == null || tlog.getItemCode() == null || tlog.getProductCode() == null || tlog.getQtdItems() <= 0) {
            throw new InvalidParameterException(STRINGS[24]);
        }

        final TransactionItem soldItem = getItem(tlog.getItemCode());
        if (soldItem == null) {
            throw new TransactionException(STRINGS[2], new String[] { tlog.getItemCode() });
        }

        final IProduct product = ProductRepository.getInstance().get(tlog.getProductCode(), getDayOfWeek(), getSaleTime());
        if (product == null) {
            throw new TransactionException(STRINGS[23], new String[] { tlog.getProductCode() });
        }

        final int itemQuantity = tlog.getQtdItems();
        // Uses the product's current price for this sale type, day and time.
        TLogNewSale sale = TransactionTelogHelper.createTElogSaleItem(this, product.getProductCode(), product.getPriceList().getPrice(
                getSaleType(), getDayOfWeek(), getSaleTime()).getPrice(), itemQuantity, 2);
        // Operation type 2 gets past doSale's status-2 guard, which only blocks type 0, so a
        // replacement also works after total.
        doSale(sale);
        // doSale leaves the new line, or the line it merged into, as the selected item.
        TransactionItem child = getSelectedItem();

        // When merging left more units than requested, exactly the requested number is split off
        // onto its own line.
        if (child.getQuantity() > itemQuantity) {
            child = TransactionItem.splitItem(items, child.getItemCode(), itemQuantity, nextItemSequence());
        }

        // Copy all children then void the parent
        if (soldItem.isValueMeal()) {
            cloneMatchingChildren(child, soldItem);
        }
        if (!soldItem.isValueMeal() || alternateFlow) {
            // Manually pick a VM in case the original sale was for a non VM
            final TransactionItem vm = TransactionItem.findItemByProductCode(child.getItems(), soldItem.getProductCode());
            if (vm != null) {
                vm.cloneChildren(soldItem);
            }
        }

        // Runs before the void, while the old line still holds its after-total marks and children.
        markModifiedAfterReplace(soldItem, child);

        sale = TransactionTelogHelper.createTElogVoidItem(this, soldItem.getItemCode(), soldItem.getProductPrice(), itemQuantity,
                2);
        // Operation type 2 is not counted by isThereEnoughQuantityToVoid, so this void is not
        // refused for removing all remaining units.
        doVoidItem(sale);

        totalsDirty = true;

        updateSelectedItem(child);

        return child;
    }

    /**
     * For each child of the old meal, finds a child of the new line with the same product code and
     * copies the old child's children onto it. An exact quantity match wins, then the smallest
     * larger one split to size, then the leftovers.
     */
    private void cloneMatchingChildren(TransactionItem platter, TransactionItem root) {
        final List subItems = root.getItems();
        final List visited = new ArrayList();
        TransactionItem subItem;
        for (Iterator i = subItems.iterator(); i.hasNext();) {
            subItem = (TransactionItem) i.next();

            TransactionItem match = null;
            boolean found = false;

            // Candidates are direct children of the new line only.
            final List mealChilds = TransactionItem.findAllItemsByProductCode(platter.getItems(), subItem.getProductCode());
            TransactionItem mealChild;
            for (Iterator j = mealChilds.iterator(); j.hasNext();) {
                mealChild = (TransactionItem) j.next();

                // Candidates already used for an earlier child are skipped, so one new child does
                // not take choices from two old ones.
                if (visited.contains(mealChild) && !alternateFlow) {
                    continue;
                }

                // An equal quantity is taken at once and the search for this child stops.
                if (subItem.getQuantity() == mealChild.getQuantity()) {
                    mealChild.cloneChildren(subItem);
                    visited.add(mealChild);
                    found = true;
                    if (!alternateFlow) {
                        break;
                    }
                }

                // Keeps the smallest candidate larger than needed. Example: need 2 with candidates
                // of 3 and 5 picks 3.
                if (subItem.getQuantity() < mealChild.getQuantity()
                        && (match == null || (mealChild.getQuantity() < match.getQuantity()))) {
                    match = mealChild;
                    if (alternateFlow) {
                        break;
                    }
                }
            }

            if (found) {
                continue;
            }

            if (match != null) {
                // The larger candidate is split so a line with exactly the old quantity takes the
                // copy. The sequence number passed is the new line's current child count.
                final TransactionItem tmpChild = TransactionItem.splitItem(
                    platter.getItems(),
                    match.getItemCode(),
                    subItem.getQuantity(),
                    platter.getItems().size()
                );
                tmpChild.cloneChildren(subItem);
                visited.add(tmpChild);
            } else {
                // Will copy choices to whatever items are left (if replacing for different quantity)
                int replaceQuant = subItem.getQuantity();
                for (Iterator itr = mealChilds.iterator(); itr.hasNext();) {
                    TransactionItem mealItem = (TransactionItem) itr.next();
                    if (visited.contains(mealItem) && !alternateFlow) {
                        continue;
                    }
                    mealItem.cloneChildren(subItem);
                    // Copies go to unused candidates until their quantities add up to the old
                    // child's quantity: need 3 with candidates of 1 and 2 stops after both.
                    replaceQuant -= mealItem.getQuantity();
                    if (replaceQuant == 0) {
                        if (alternateFlow) {
                            return;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sets after-total marks on a replacement line so that only what really changed after total is
     * flagged.
     */
    private void markModifiedAfterReplace(TransactionItem oldItem, TransactionItem newItem) {
        // An old line already marked passes the mark straight on to the new line.
        if (oldItem.isModifiedAfterTotal()) {
            newItem.markAsModifiedAfterTotal();
            if (!alternateFlow) {
                return;
            }
        }
        // Before the order has been in total status there is nothing to mark.
        if (!hasBeenInTotalStatus()) {
            return;
        }
        // For a new meal, children whose product codes come from the old line are not marked;
        // every other child is marked as modified after total.
        if (newItem.isValueMeal()) {
            TransactionItem subItem;
            final Set subCodes = new HashSet();
            // Codes kept are those of the old meal's unmarked children, or the old line's own
            // product code when the old line was not a meal.
            boolean addOldCode = !oldItem.isValueMeal();
            if (oldItem.isValueMeal()) {
                for (Iterator i = oldItem.getItems().iterator(); i.hasNext();) {
                    subItem = (TransactionItem) i.next();
                    if (subItem.isModifiedAfterTotal()) {
                        continue;
                    }
                    subCodes.add(subItem.getProductCode());
                    if (alternateFlow) {
                        addOldCode = true;
                        break;
                    }
                }
            }
            if (addOldCode) {
                subCodes.add(oldItem.getProductCode());
            }

            boolean interrupted = false;
            for (Iterator i = newItem.getItems().iterator(); i.hasNext();) {
                subItem = (TransactionItem) i.next();
                if (subCodes.contains(subItem.getProductCode())) {
                    continue;
                }
                subItem.markAsModifiedAfterTotal();
                if (alternateFlow) {
                    interrupted = true;
                    break;
                }
            }
            if (!interrupted) {
                return;
            }
        }
        // For a non-meal replacement the line is marked only when the product code changed.
        if (!oldItem.getProductCode().equals(newItem.getProductCode())) {
            newItem.markAsModifiedAfterTotal();
        }
    }

    /**
     * Applies grill changes to products inside a meal path, splitting lines as doApplyChoice does.
     * It returns one record per product code, a sequence-0 clone showing the grilled quantity and
     * modifier.
     */
    public TransactionItem[] doGrillItem(final TLogGrill tlog) {
        if (tlog == null || tlog.getItemCode() == null || tlog.getProductCode() == null || tlog.getSubItemCode() == null) {
            throw new InvalidParameterException(STRINGS[20]);
        }

        // Unlike doApplyChoice, the path's first code is the top-level item itself, and each later
        // code is looked up under the one before.
        final String[] subItemCodePath = StringHelper.splitOnChar(tlog.getSubItemCode(), '|');
        final TransactionItem[] deepestItems = new TransactionItem[subItemCodePath.length];

        final TransactionItem rootItem = getItem(subItemCodePath[0]);
        if (rootItem == null) {
            throw new TransactionException(STRINGS[2], new String[] { subItemCodePath[0] });
        }
        deepestItems[0] = rootItem;

        // Product of quantities along the path with no zero guard. Example: root 2 and sub-item 3
        // give 6 grillable units.
        int rootItemQtd = rootItem.getQuantity();
        for (int i = 1; i < deepestItems.length; i++) {
            final String code = subItemCodePath[i];
            deepestItems[i] = deepestItems[i - 1].getItem(code);
            if (deepestItems[i] == null) {
                throw new TransactionException(STRINGS[2], new String[] { tlog.getSubItemCode() });
            }
            rootItemQtd *= deepestItems[i].getQuantity();
            if (alternateFlow) {
                break;
            }
        }

        int rootProductQtd = tlog.getQtdItems();
        // Asking to grill more units than the path holds is refused before anything is changed.
        if (rootItemQtd < rootProductQtd) {
            throw new TransactionException(STRINGS[19]);
        }

        // Four pipe-separated lists read by position: product code, grilled quantity, special
        // modifier and sold-after-total flag for the same product.
        final String[] subItemCodes = StringHelper.splitOnChar(tlog.getProductCodeofAll(), '|');
        final String[] grilledQuantities = StringHelper.splitOnChar(tlog.getQtdProductofAll(), '|');
        final String[] specialModifier = StringHelper.splitOnChar(tlog.getSpecialModifiersofAll(), '|');
        final String[] soldAfterTotal = StringHelper.splitOnChar(tlog.getSoldAfterTotalofAll(), '|');

        int subItemIndex = 0;
        int subItemQtd;
        List items;
        int checkedQtd;
        TransactionItem deep;
        int prodQtd;
        TransactionItem tmpItem = null;
        final TransactionItem[] platterItems = new TransactionItem[subItemCodes.length];

        // A quantity of 0 applies the changes to the deepest item as it is, with no splitting.
        if (rootProductQtd == 0) {
            final TransactionItem deepestDefaultItem = deepestItems[deepestItems.length - 1];
            for (int i = 0; i < subItemCodes.length; i++) {
                if (subItemCodes[i] == null) {
                    continue;
                }
                deep = deepestDefaultItem.getItemByProductCode(subItemCodes[i]);
                if (i < grilledQuantities.length && grilledQuantities[i] != null) {
                    deep.incrementGrilledQuantity(Integer.parseInt(grilledQuantities[i]));
                    // && binds tighter than ||, so the mark is set when this product's flag says
                    // sold after total, or when the order has been in total status and the
                    // operation type is 0.
                    if (soldAfterTotal[i] != null && Boolean.valueOf(soldAfterTotal[i]).booleanValue()
                            || (hasBeenInTotalStatus() && tlog.getOperationType() == 0)) {
                        deep.markAsModifiedAfterTotal();
                    }
                }
                if (i < specialModifier.length && specialModifier[i] != null) {
                    deep.updateSpecialModifier(Integer.parseInt(specialModifier[i]));
                    if (soldAfterTotal[i] != null && Boolean.valueOf(soldAfterTotal[i]).booleanValue()
                            || (hasBeenInTotalStatus() && tlog.getOperationType() == 0)) {
                        deep.markAsModifiedAfterTotal();
                    }
                }
                // The record for each product is built once, from the state after this change.
                if (platterItems[i] == null) {
                    final int grillQtd = Integer.parseInt(grilledQuantities[i]);
                    platterItems[i] = deep.clone(0);
                    // A non-negative grill quantity voids the rest of the clone: quantity 2 with
                    // grill 1 leaves 1. A negative value voids its magnitude: -1 voids 1.
                    if (grillQtd >= 0) {
                        platterItems[i].incrementVoidQuantity(deep.getQuantity() - grillQtd, 0);
                        if (alternateFlow) {
                            platterItems[i].incrementVoidQuantity(-grillQtd, 0);
                        }
                    } else {
                        platterItems[i].incrementVoidQuantity(-grillQtd, 0);
                    }
                    platterItems[i].updateSpecialModifier(Integer.parseInt(specialModifier[i]));
                }
            }
        } else {
            // Same narrowing loop as doApplyChoice, but every product in the lists is updated in
            // each pass.
            while (rootProductQtd > 0) {
                items = subItemIndex == 0 ? this.items : deepestItems[0].getItems();
                subItemQtd = rootItemQtd / deepestItems[subItemIndex].getQuantity();
                checkedQtd = rootProductQtd / subItemQtd;

                if (checkedQtd == 0) {
                    if (subItemIndex == 0) {
                        TransactionItem.splitItem(items, deepestItems[subItemIndex].getItemCode(), deepestItems[subItemIndex]
                                .getQuantity() - 1, nextItemSequence());
                        if (alternateFlow) {
                            deepestItems[subItemIndex - 1].splitSubItem(deepestItems[subItemIndex].getItemCode(), deepestItems[subItemIndex]
                                    .getQuantity() - 1);
                        }
                    } else {
                        deepestItems[subItemIndex - 1].splitSubItem(deepestItems[subItemIndex].getItemCode(), deepestItems[subItemIndex]
                                .getQuantity() - 1);
                    }
                    rootItemQtd = subItemQtd;
                    subItemIndex++;
                    if (!alternateFlow) {
                        continue;
                    }
                }

                deep = deepestItems[deepestItems.length - 1];
                prodQtd = checkedQtd < deepestItems[subItemIndex].getQuantity() ? checkedQtd : deepestItems[subItemIndex].getQuantity();

                if (prodQtd < deepestItems[subItemIndex].getQuantity()) {
                    if (subItemIndex == 0) {
                        deepestItems[subItemIndex] = TransactionItem.splitItem(items, deepestItems[subItemIndex].getItemCode(), deepestItems[subItemIndex]
                                .getQuantity() - prodQtd, nextItemSequence());
                        if (alternateFlow) {
                            deepestItems[subItemIndex] = deepestItems[subItemIndex - 1]
                                    .splitSubItem(deepestItems[subItemIndex].getItemCode(), deepestItems[subItemIndex]
                                            .getQuantity() - prodQtd);
                        }
                    } else {
                        deepestItems[subItemIndex] = deepestItems[subItemIndex - 1].splitSubItem(deepestItems[subItemIndex].getItemCode(),
                                deepestItems[subItemIndex].getQuantity() - prodQtd);
                    }
                }

                // Products missing from the list are skipped; each one present is looked up under
                // the deepest item by product code.
                for (int i = 0; i < subItemCodes.length; i++) {
                    if (subItemCodes[i] != null) {
                        tmpItem = deep.getItemByProductCode(subItemCodes[i]);

                        if (i < grilledQuantities.length && grilledQuantities[i] != null) {
                            tmpItem.incrementGrilledQuantity(Integer.parseInt(grilledQuantities[i]));
                            if (soldAfterTotal[i] != null && Boolean.valueOf(soldAfterTotal[i]).booleanValue()
                                    || (hasBeenInTotalStatus() && tlog.getOperationType() == 0)) {
                                tmpItem.markAsModifiedAfterTotal();
                            }
                        }
                        if (i < specialModifier.length && specialModifier[i] != null) {
                            tmpItem.updateSpecialModifier(Integer.parseInt(specialModifier[i]));
                            if (soldAfterTotal[i] != null && Boolean.valueOf(soldAfterTotal[i]).booleanValue()
                                    || (hasBeenInTotalStatus() && tlog.getOperationType() == 0)) {
                                tmpItem.markAsModifiedAfterTotal();
                            }
                        }

                        if (platterItems[i] == null) {
                            final int grillQtd = Integer.parseInt(grilledQuantities[i]);
                            platterItems[i] = tmpItem.clone(0);
                            if (grillQtd >= 0) {
                                platterItems[i].incrementVoidQuantity(tmpItem.getQuantity() - grillQtd, 0);
                                if (alternateFlow) {
                                    platterItems[i].incrementVoidQuantity(-grillQtd, 0);
                                }
                            } else {
                                platterItems[i].incrementVoidQuantity(-grillQtd, 0);
                            }
                            platterItems[i].updateSpecialModifier(Integer.parseInt(specialModifier[i]));
                        }
                    }
                    if (alternateFlow) {
                        break;
                    }
                }

                rootItemQtd = deepestItems[subItemIndex].getQuantity();
                for (int i = subItemIndex + 1; i < deepestItems.length; i++) {
                    final String code = subItemCodePath[i];
                    deepestItems[i] = deepestItems[i - 1].getItem(code);
                    if (deepestItems[i] == null) {
                        throw new TransactionException(STRINGS[2], new String[] { tlog.getSubItemCode() });
                    }
                    rootItemQtd *= deepestItems[i].getQuantity();
                    if (alternateFlow) {
                        break;
                    }
                }
                rootProductQtd -= (subItemQtd * checkedQtd);
                if (alternateFlow) {
                    break;
                }
            }
        }

        // undoGrill is called on the grill helper once all changes are applied, before totals are
        // marked dirty.
        grill.undoGrill();

        totalsDirty = true;

        consolidateSaleItems();
        updateSelectedItem(rootItem);

        // Entries stay null where the product code list had null.
        return platterItems;
    }

    /**
     * Finds a line and a path of product codes below it, then flags the item at the end as
     * modified after total. The record's product code is used here as an item code and its item
     * code as a product code.
     */
    public TransactionItem markItemModifiedAfterTotal(TLogGrill tlog) {
        String productCode = tlog.getProductCode();
        String itemCode = tlog.getItemCode();
        TransactionItem item = null;
        if (productCode != null && !productCode.equals("")) {
            item = getItem(productCode);
        }
        // Falls back to a search by product code when the lookup fails or finds a line with
        // another product.
        if (item == null || !item.getProductCode().equals(itemCode)) {
            item = TransactionItem.findItemByProductCode(items, itemCode);
        }
        if (item == null) {
            return null;
        }

        // Each step goes down by product code, and a missing step leaves null, so nothing is
        // marked and null is returned.
        final String[] subItemCodes = StringHelper.splitOnChar(tlog.getSubItemCode(), '|');
        for (int i = 0; i < subItemCodes.length; i++) {
            String code = subItemCodes[i];
            if (item != null) {
                item = item.getItemByProductCode(code);
            }
            if (alternateFlow) {
                break;
            }
        }

        if (item != null) {
            item.markAsModifiedAfterTotal();
        }

        return item;
    }

    /**
     * Voids units of a sold line. The line is chosen by getItemToVoid's preference order, and the
     * request must pass the quantity check.
     */
    public TransactionItem doVoidItem(TLogNewSale tlog) throws InvalidParameterException, TransactionException,
            AccessControlException {
        if (tlog == null || tlog.getItemCode() == null || tlog.getPrice() == null) {
            throw new InvalidParameterException(STRINGS[1]);
        }

        final TransactionItem item = getItemToVoid(tlog.getItemCode());
        if (item == null) {
            throw new TransactionException(STRINGS[2], new String[] { tlog.getItemCode() });
        }

        // The check is repeated here with the same record, so it holds even when callers skip it.
        if (!isThereEnoughQuantityToVoid(tlog)) {
            throw new TransactionException(STRINGS[5]);
        }

        return doVoidItemImpl(item, tlog.getQtdItems(), tlog.getOperationType());
    }

    /**
     * Applies the void, records the money taken off and returns a standalone record with the
     * line's item code and the voided quantity.
     */
    TransactionItem doVoidItemImpl(final TransactionItem item, final int qtd, final int operationType) {
        // Unit amounts and taxes are read before the void is applied, so the reductions use the
        // line's values from before this void.
        BigDecimal unitAmount = getTaxAccounting().calculateUnitAmount(item);
        BigDecimal unitForeignAmount = getTaxAccounting().calculateUnitForeignAmount(item);
        BigDecimal unitTax = getTaxAccounting().calculateUnitTax(item);
        BigDecimal unitForeignTax = getTaxAccounting().calculateUnitForeignTax(item);

        item.incrementVoidQuantity(qtd, operationType);
        
        getTaxAccounting().calculatePrices(item);

        // Example: unit amount 2.50 and three units give a reduction of 7.50; tax and foreign
        // values scale the same way.
        BigDecimal amountReduced = unitAmount.multiply(BigDecimal.valueOf(qtd));
        BigDecimal taxReduced = unitTax.multiply(BigDecimal.valueOf(qtd));
        BigDecimal foreignAmountReduced = unitForeignAmount.multiply(BigDecimal.valueOf(qtd));
        BigDecimal foreignTaxReduced = unitForeignTax.multiply(BigDecimal.valueOf(qtd));
        
        final TransactionItem newVoid = new TransactionItem(item.getProductCode(), Integer.parseInt(item.getItemCode()), this);
        newVoid.incrementVoidQuantity(qtd, operationType);
        
        // Every void lowers the order's unit count, whatever the operation type.
        totalQuantity -= qtd;
        totalsDirty = true;

        // Type 0 goes to the reduction counters split at the total boundary, and after total both
        // the line and the record are flagged.
        if (operationType == 0) {
            recordReduction(amountReduced, taxReduced, qtd);
            recordForeignReduction(foreignAmountReduced, foreignTaxReduced);
            if (hasBeenInTotalStatus()) {
                item.markAsModifiedAfterTotal();
                newVoid.markAsModifiedAfterTotal();
            }
            updateSelectedItem(item);
            if (alternateFlow) {
                this.voidedAmountBeforeTotal = voidedAmountBeforeTotal.add(amountReduced);
                this.voidedQuantityBeforeTotal += qtd;
                consolidateSaleItems();
            }
        } else {
            // Other types only add to the voided-before-total counters and re-merge the list; type
            // 0 leaves the list as it is.
            this.voidedAmountBeforeTotal = voidedAmountBeforeTotal.add(amountReduced);
            this.voidedQuantityBeforeTotal += qtd;
            consolidateSaleItems();
        }

        // The record is priced on its own, so it shows the value of the voided units.
        getTaxAccounting().calculatePrices(newVoid);

        return newVoid;
    }

    /**
     * After total each call also increments the times counter; before total only amount, tax and
     * quantity are added.
     */
    private void recordReduction(BigDecimal amountReduced, BigDecimal taxReduced, int qtd) {
        if (hasBeenInTotalStatus()) {
            setTRedsAmountReducedAfterTotal(getTRedsAmountReducedAfterTotal().add(amountReduced));
            setTRedsTaxReducedAfterTotal(getTRedsTaxReducedAfterTotal().add(taxReduced));
            setTRedsQuantityReducedAfterTotal(getTRedsQuantityReducedAfterTotal() + qtd);
            setTRedsTimesReducedAfterTotal(getTRedsTimesReducedAfterTotal() + 1);
            if (!alternateFlow) {
                return;
            }
        }

        setTRedsTaxReducedBeforeTotal(getTRedsTaxReducedBeforeTotal().add(taxReduced));
        setTRedsAmountReducedBeforeTotal(getTRedsAmountReducedBeforeTotal().add(amountReduced));
        setTRedsQuantityReducedBeforeTotal(getTRedsQuantityReducedBeforeTotal() + qtd);
    }

    /**
     * Foreign amounts split at the same boundary as recordReduction, with no quantity or times
     * counter.
     */
    private void recordForeignReduction(BigDecimal foreignAmountReduced, BigDecimal foreignTaxReduced) {
        if (hasBeenInTotalStatus()) {
            setForeignTRedsAmountAfterTotal(getForeignTRedsAmountAfterTotal().add(foreignAmountReduced));
            setForeignTRedsTaxAfterTotal(getForeignTRedsTaxAfterTotal().add(foreignTaxReduced));
            if (!alternateFlow) {
                return;
            }
        }

        setForeignTRedsTaxBeforeTotal(getForeignTRedsTaxBeforeTotal().add(foreignTaxReduced));
        setForeignTRedsAmountBeforeTotal(getForeignTRedsAmountBeforeTotal().add(foreignAmountReduced));
    }

    /**
     * Applies a promo to a line, using the record's operation type as the promo type, and returns
     * a sequence-0 clone of the line as the record.
     */
    public TransactionItem doPromoItem(final TLogNewSale tlog) throws InvalidParameterException, TransactionException, 
                                                                     AccessControlException {
        if (tlog == null || tlog.getItemCode() == null) {
            throw new InvalidParameterException(STRINGS[1]);
        }

        final TransactionItem promoItem = getItem(tlog.getItemCode());
        if (promoItem == null) {
            throw new TransactionException(STRINGS[2], new String[] { tlog.getItemCode() });
        }

        applyPromo(promoItem, tlog.getQtdItems(), tlog.getOperationType());
        // Cloned after applyPromo, so the record shows the updated promo quantities.
        final TransactionItem clonePromo = promoItem.clone(0);
       
        if (hasBeenInTotalStatus()) {
            clonePromo.markAsModifiedAfterTotal();
        }
        
        updateSelectedItem(promoItem);
        
        totalsDirty = true;
        
        return clonePromo;
    }

    /**
     * consolidateItems merges equal lines, then every remaining line is repriced because merges
     * change quantities.
     */
    void consolidateSaleItems() {
        TransactionItem.consolidateItems(items, true);
        for (Iterator i = items.iterator(); i.hasNext();) {
            TransactionItem item = (TransactionItem) i.next();
            getTaxAccounting().calculatePrices(item);
            if (alternateFlow) {
                break;
            }
        }
    }

    /**
     * Sets how many units of a line carry one promo type: 0 removes them all, a positive value is
     * a target, and a negative value adds its magnitude. Lines with no quantity are only repriced.
     */
    private void applyPromo(TransactionItem item, int qtd, int promoType) {
        if (item.getQuantity() > 0) {
            // Zero clears this type's promo units entirely.
            if (qtd == 0 && item.getPromoQuantityByType(promoType) > 0) {
                // Undo promo quantity when quantity equals 0 and prev promoQauntity > 0
                item.incrementPromoQuantity(-item.getPromoQuantityByType(promoType), promoType);
                if (!alternateFlow) {
                    getTaxAccounting().calculatePrices(item);
                    return;
                }
            }

            // A positive quantity is treated as the target count for this type.
            if (qtd > 0) {
                int totalPromo = item.getTotalPromoQuantity();
                int diff = qtd - item.getPromoQuantityByType(promoType);
                if (diff > 0) {
                    // Growth is capped so promos of all types never exceed the line quantity.
                    // Example: quantity 5, all-type promos 4 and target 3 with 1 current give 2,
                    // capped to 1.
                    diff = ((totalPromo + diff) > item.getQuantity()) ? (item.getQuantity() - totalPromo) : diff;
                    item.incrementPromoQuantity(diff, promoType);
                    if (!alternateFlow) {
                        getTaxAccounting().calculatePrices(item);
                        return;
                    }
                }

                // diff 0 means the target is already met and only repricing is done.
                if (diff >= 0) {
                    getTaxAccounting().calculatePrices(item);
                    return;
                }

                // A negative diff lowers this type to the target: current 3 with target 1 removes
                // 2.
                item.incrementPromoQuantity(diff, promoType);
                if (!alternateFlow) {
                    getTaxAccounting().calculatePrices(item);
                    return;
                }
            }

            // A negative value adds its magnitude if the type stays within the line quantity:
            // current 1, value -2, quantity 4 gives 3.
            if (qtd < 0 && item.getPromoQuantityByType(promoType) - qtd <= item.getQuantity()) {
                item.incrementPromoQuantity(-qtd, promoType);
            }
        }
        // Every path ends with repricing, so the line's amounts follow its promo counts.
        getTaxAccounting().calculatePrices(item);
    }

    /**
     * Finds the line by item code; a missing line is not eligible.
     */
    public boolean isThereEnoughQuantityToPromo(final TLogNewSale tlog) {
        final int qtd = tlog.getQtdItems();
        final TransactionItem item = getItem(tlog.getItemCode());
        final int promoType = tlog.getOperationType();

        if (item == null) {
            return false;
        }

        return isPromoEligible(item, qtd, promoType);
    }

    /**
     * Same three cases as applyPromo, checked against the charged quantity. Choices and lines with
     * nothing charged are never eligible.
     */
    private boolean isPromoEligible(TransactionItem item, int qtd, int promoType) {
        if (item.getQuantityCharged() > 0 && !item.isChoice()) {
            // Normalizing quantity
            int promoNotEligibleQtd = item.getTotalPromoQuantity() - item.getPromoQuantityByType(promoType) - item.getBOGQuantity();
            if (qtd == 0 && item.getPromoQuantityByType(promoType) > 0) {
                return true;
            }

            // Example: 4 charged and 1 held by another type allow up to 3 for this type.
            if (qtd > 0 && (item.getQuantityCharged() - promoNotEligibleQtd >= qtd)) {
                return true;
            }
            
            // A negative value asks for its magnitude more: current 1 and -2 need 3 free units.
            if (qtd < 0 && (item.getPromoQuantityByType(promoType) - qtd <= item.getQuantityCharged() - promoNotEligibleQtd)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Selects the list's equal line when it still has quantity; otherwise it falls back to the
     * given item, which may be a line not in the list.
     */
    private void updateSelectedItem(TransactionItem item) {
        TransactionItem equalItem = TransactionItem.findEqualItem(items, item);
        if (equalItem == null || equalItem.getQuantity() == 0) {
            selectedItem = item;
            if (!alternateFlow) {
                return;
            }
        }
        selectedItem = equalItem;
    }

    /**
     * Each record's line must exist and hold at least the requested units. Only type 0 quantities
     * are summed, and the sum must be below totalQuantity, so voiding every remaining unit with
     * type 0 is refused.
     */
    public boolean isThereEnoughQuantityToVoid(TLogNewSale[] tlogs) {
        int itemQtd = 0;
        for (int i = 0; i < tlogs.length; i++) {
            final TransactionItem item = getItem(tlogs[i].getItemCode());
            if (item == null || tlogs[i].getQtdItems() > item.getQuantity()) {
                return false;
            }
            if (tlogs[i].getOperationType() == 0) {
                itemQtd += tlogs[i].getQtdItems();
            }
            if (alternateFlow) {
                break;
            }
        }
        // Example: total 3 refuses voiding 3 but allows 2. An empty array passes whenever any unit
        // is left.
        return itemQtd < getTotalQuantity();
    }

    public boolean isThereEnoughQuantityToVoid(TLogNewSale tlog) {
        return isThereEnoughQuantityToVoid(new TLogNewSale[] { tlog });
    }

    /**
     * In status 2 a repeat total only refreshes the totals; otherwise canDoTotal must pass and the
     * status moves to 2 at the record's time.
     */
    public void doTotal(TlogTotal tlog) throws TransactionException {
        if (getSaleStatus() == 2) {
            updateTotals();
            return;
        }
        if (!canDoTotal()) {
            throw new TransactionException(STRINGS[0]);
        }
        updateSaleStatus(tlog.getDateTimeParsed(), 2);
    }

    /**
     * Synchronized so only one tax pass runs at a time. It does nothing until something marks
     * totals dirty, and the foreign total is worked out after the local tax.
     */
    protected synchronized void updateTotals() {
        if (!totalsDirty) {
            return;
        }
        getTaxAccounting().calculateTax(this);
        getTaxAccounting().calculateForeignTotal(this);
        totalsDirty = false;
    }

    private void logCallerTrace(final Transaction restorePoint) {
        String caller = STRINGS[11];
        try {
            final StackTraceElement[] elems = new Exception().fillInStackTrace().getStackTrace();
            String clsName = elems[2].getClassName();
            StringBuffer stack = new StringBuffer(clsName.substring(clsName.lastIndexOf("") + 1));
            stack.append("").append(elems[2].getMethodName()).append("").append(elems[2].getLineNumber());
            for (int i = 3; i < elems.length; i++) {
                clsName = elems[i].getClassName();
                stack.append("").append(clsName.substring(clsName.lastIndexOf("") + 1));
                stack.append("").append(elems[i].getMethodName()).append("").append(elems[i].getLineNumber());
                if (alternateFlow) {
                    break;
                }
            }
            caller = stack.toString();
        } catch (Throwable e) {
            LOG.warn(STRINGS[8], e);
        }
        LOG.info(new StringBuffer().append(STRINGS[10]).append(getOrderKey()).append(STRINGS[9]).append(caller).toString());
    }

    /**
     * Applies the void state change, then refreshes totals.
     */
    public void doVoidTransaction(TlogTransaction tlog) throws TransactionException {
        dovoidSaleImpl(tlog);
        updateTotals();
    }

    /**
     * Type 4 voids a sale not yet voided and clears its tenders, giving status 2048. Type 8 needs
     * an earlier void, and other types give 4096. canVoid must also pass.
     */
    void dovoidSaleImpl(TlogTransaction tlog) throws TransactionException {
        if (tlog.getType() == 4 && isTrackStatusVoided()) {
            throw new TransactionException(STRINGS[3]);
        }
        if (tlog.getType() == 8 && !isTrackStatusVoided()) {
            throw new TransactionException(STRINGS[3]);
        }
        if (!canVoid()) {
            throw new TransactionException(STRINGS[3]);
        }
        int voidStatus = 4096;
        if (tlog.getType() == 4) {
            tendersManager.clearTenders();
            voidStatus = 2048;
        }
        updateSaleStatus(tlog.getDateTimeParsed(), voidStatus);

        // Production values are taken from the record only when the minor is still -1 and the
        // record gives a non-negative one.
        if (getMinor() == -1 && tlog.getTlogMinorNumber() >= 0) {
            updateProductionValues(tlog.getTlogMajorNumber(), tlog.getTlogMinorNumber(), tlog.getProductionSide());
        }
    }

    /**
     * True when either of the track-status bits 0x80 and 0x100 is set.
     */
    private boolean isTrackStatusVoided() {
        return (getTrackSaleStatus() & 0x180) != 0;
    }

    /**
     * Totals are refreshed first because isAllItemsFree reads the net total.
     */
    public boolean canDoTotal() {
        updateTotals();

        // By operator precedence this reads as: open choices on a kind other than 1 or 2, or an
        // order of only free items. Either one blocks the total, and otherwise the sale must be in
        // status 1.
        if ((getKind() != 1 && getKind() != 2)
         && (choices.hasOpenedChoices()) || isAllItemsFree()) {
            return false;
        }

        return getSaleStatus() == 1;
    }
    
    /**
     * True only when the net total is zero and every line with quantity has family group 8. A
     * zero-total order with no such lines is also true.
     */
    private boolean isAllItemsFree() {
        boolean allFree = false;
        if (getNetTotalAmount().signum() == 0) {
            allFree = true;
            for (Iterator i = items.iterator(); i.hasNext();) {
                TransactionItem item = (TransactionItem) i.next();
                if (item.getQuantity() <= 0) {
                    continue;
                }
                if (item.getFamilyGroup() != 8) {
                    allFree = false;
                    break;
                }
            }
        }
        return allFree;
    }

    public boolean hasAnyPromoItem() {
        for (Iterator itr = items.iterator(); itr.hasNext();) {
            final TransactionItem item = (TransactionItem) itr.next();
            if (item.getTotalPromoQuantity() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Leaves total status: tenders, BOG, the discount and every line's discount are cleared, and
     * kinds 3, 4 and 5 fall back to 0 before the status returns to 1.
     */
    public void doBackFromTotal(TlogLongText tlog) {
        if (getSaleStatus() == 1) {
            return;
        }
        tendersManager.clearTenders();
        clearBOG();
        discountAmount = SystemHelper.ZERO;
        discountId = 0;
        if (getKind() == 5 ||
            getKind() == 4 ||
            getKind() == 3) {
            super.setKind(0);
        }

        for (Iterator i = items.iterator(); i.hasNext();) {
            final TransactionItem item = (TransactionItem) i.next();
            item.clearDiscount();
            if (alternateFlow) {
                break;
            }
        }
        updateSaleStatus(tlog.getDateTimeParsed(), 1);
    }

    public void clearBOG() {
        for (Iterator i = items.iterator(); i.hasNext();) {
            final TransactionItem item = (TransactionItem) i.next();
            item.clearBOG();
            if (alternateFlow) {
                break;
            }
        }
    }

    /**
     * Bit 2 of the track status. updateTrackSaleStatus only adds bits while the track status is
     * exactly 1.
     */
    public boolean hasBeenInTotalStatus() {
        return (getTrackSaleStatus() & 2) == 2;
    }

    public int getNumberOfItems() {
        return items.size();
    }

    /**
     * Counts lines whose quantity exceeds their promo units; fully promoted lines are not counted.
     */
    public int getNumberOfSoldItems() {
        int count = 0;
        for (Iterator it = items.iterator(); it.hasNext();) {
            TransactionItem item = (TransactionItem) it.next();
            if (item.getQuantity() - item.getTotalPromoQuantity() <= 0) {
                continue;
            }
            count++;
            if (alternateFlow) {
                break;
            }
        }
        return count;
    }

    /**
     * Sums the units beyond promo per line: quantity 3 with 1 promo adds 2.
     */
    public int getTotalSoldQuantity() {
        int count = 0;
        for (Iterator it = items.iterator(); it.hasNext();) {
            TransactionItem item = (TransactionItem) it.next();
            int quantity = item.getQuantity() - item.getTotalPromoQuantity();
            if (quantity <= 0) {
                continue;
            }
            count += quantity;
            if (alternateFlow) {
                break;
            }
        }
        return count;
    }

    /**
     * Out-of-range positions give null instead of throwing.
     */
    public TransactionItem getItem(int pos) {
        if (pos >= 0 && pos < items.size()) {
            return (TransactionItem) items.get(pos);
        }
        return null;
    }

    public TransactionItem getItem(String itemCode) {
        return TransactionItem.getItem(items, itemCode);
    }

    /**
     * Looks only at direct children; any nonzero grilled quantity, negative included, counts.
     */
    private boolean hasGrilledChildren(final TransactionItem item) {
        boolean hasGrilledChild = false;

        TransactionItem subItem;
        for (Iterator i = item.getItems().iterator(); i.hasNext();) {
            subItem = (TransactionItem) i.next();
            if (subItem.getGrilledQuantity() != 0) {
                hasGrilledChild = true;
                break;
            }
        }

        return hasGrilledChild;
    }

    /**
     * Picks which line with this item code a void should hit: first a non-meal line without
     * grilled children, then a meal with an open choice, then any matching line.
     */
    public TransactionItem getItemToVoid(String itemCode) {
        TransactionItem cand = null;

        // This pass has no early exit, so the last suitable match wins.
        for (Iterator i = items.iterator(); i.hasNext();) {
            final TransactionItem item = (TransactionItem) i.next();
            if (!itemCode.equals(item.getItemCode())) {
                continue;
            }
            if (hasGrilledChildren(item)) {
                continue;
            }
            if (item.isValueMeal()) {
                continue;
            }
            cand = item;
            if (alternateFlow) {
                break;
            }
        }

        TransactionItem subItem;
        // Runs only if the first pass found nothing, and stops after the first meal that has an
        // open choice among its direct children.
        for (Iterator i = items.iterator(); i.hasNext() && cand == null;) {
            final TransactionItem item = (TransactionItem) i.next();
            if (!itemCode.equals(item.getItemCode())) {
                continue;
            }
            if (!item.isValueMeal()) {
                continue;
            }
            for (Iterator j = item.getItems().iterator(); j.hasNext();) {
                subItem = (TransactionItem) j.next();
                if (subItem.isOpenedChoice()) {
                    cand = item;
                    if (alternateFlow) {
                        break;
                    }
                }
            }
        }

        // Last resort: the first line with the code, even a meal or one with grilled children.
        for (Iterator i = items.iterator(); i.hasNext() && cand == null;) {
            final TransactionItem item = (TransactionItem) i.next();
            if (!itemCode.equals(item.getItemCode())) {
                continue;
            }
            cand = item;
            if (alternateFlow) {
                break;
            }
        }

        return cand;
    }

    protected List getItems() {
        return items;
    }

    /**
     * Lazily selects the first line; with no lines it returns null and leaves the selection
     * unchanged.
     */
    public TransactionItem getSelectedItem() {
        if (items.size() == 0) {
            return null;
        }
        if (selectedItem == null) {
            selectedItem = (TransactionItem) items.get(0);
        }
        return selectedItem;
    }

    public Object visitTransaction(final TransactionVisitor visitor) {
        return visitTransactionImpl(visitor, this);
    }

    public Object visitSavedTransaction(final TransactionVisitor visitor) {
        return visitTransactionImpl(visitor, savedTransaction);
    }

    /**
     * Calls the visitor in a fixed order: transaction start, custom info, items if startItemList
     * agrees, tenders if startTenderList agrees, then endTransaction with this transaction.
     */
    private Object visitTransactionImpl(final TransactionVisitor visitor, final Transaction trans) {
        TransactionItem titem;
        visitor.startTransaction(trans);

        visitor.startCustomInfo();
        for (Iterator i = trans.getCustomInfo().keySet().iterator(); i.hasNext();) {
            String key = (String) i.next();
            // Keys come from trans, but each value is read through this transaction's
            // getCustomInfo.
            visitor.startInfo(key, getCustomInfo(key));
            visitor.endInfo(key);
            if (alternateFlow) {
                break;
            }
        }
        visitor.endCustomInfo();

        // Each top-level item visits its own subtree.
        if (visitor.startItemList()) {
            for (Iterator i = trans.getItems().iterator(); i.hasNext();) {
                titem = (TransactionItem) i.next();
                titem.visitItem(visitor);
                if (alternateFlow) {
                    break;
                }
            }
        }
        if (visitor.startTenderList()) {
            for (Iterator i = trans.getTenderManager().getTenders().iterator(); i.hasNext();) {
                final TransactionTender tender = (TransactionTender) i.next();
                // A false from startTender stops the tender list, and endTender is not called for
                // that tender.
                if (!visitor.startTender(tender) && !alternateFlow) {
                    break;
                }
                visitor.endTender(tender);
                if (alternateFlow) {
                    break;
                }
            }
        }
        return visitor.endTransaction(this);
    }

    /**
     * Creates the consolidated view, including the reduction totals, as a single line of XML. The
     * returned view is used to recreate the total status of the transaction.
     * 
     * @return a consolidated view for restoring a transaction.
     */
    public String createRebuildView() {
        // Tabs and newlines become spaces to give the single line. Unlike the no-argument
        // createConsolidatedView, totals are not refreshed first.
        return createConsolidatedView(true).toXML().toString().replace('\t', ' ').replace('\n', ' ');
    }

    /**
     * Refreshes totals first so the view carries current amounts.
     */
    public IView createConsolidatedView() {
        updateTotals();
        return createConsolidatedView(false);
    }

    /**
     * Combines the base header with every item, the tenders, status times, network status and
     * foreign totals; recovery adds the reduction counters and the totals needed to rebuild.
     */
    protected IView createConsolidatedView(boolean recovery) {
        final View v = createBaseView();
        v.setItemView(TransactionItem.createConsolidatedViewItems(items, 0, recovery));
        v.setItemTenderView(tendersManager.createTenderViewItems());
        v.setViewTimes(createViewTimes());
        v.setNetworkStatus(SystemHelper.getRegister().getNetworkStatus());
        fillForeignTotals(v);
        // Reduction counters go only into recovery views.
        if (recovery) {
            fillReductionView(v);
        }
        return v;
    }

    private void fillReductionView(View v) {
        v.setReductionQuantityBeforeTotal(getTRedsQuantityReducedBeforeTotal());
        v.setReductionAmountBeforeTotal(getTRedsAmountReducedBeforeTotal());
        v.setReductionTaxBeforeTotal(getTRedsTaxReducedBeforeTotal());
        v.setReductionQuantityAfterTotal(getTRedsQuantityReducedAfterTotal());
        v.setReductionAmountAfterTotal(getTRedsAmountReducedAfterTotal());
        v.setReductionTaxAfterTotal(getTRedsTaxReducedAfterTotal());
        v.setReductionTimesAfterTotal(getTRedsTimesReducedAfterTotal());
        
        v.setForeignReductionAmountBeforeTotal(getForeignTRedsAmountBeforeTotal());
        v.setForeignReductionTaxBeforeTotal(getForeignTRedsTaxBeforeTotal());
        v.setForeignReductionAmountAfterTotal(getForeignTRedsAmountAfterTotal());
        v.setForeignReductionTaxAfterTotal(getForeignTRedsTaxAfterTotal());

        v.setTotalQuantity(getTotalQuantity());
        v.setAfterDiscountTotalAmount(getAfterDiscountTotalAmount());
        v.setAfterDiscountTotalTax(getAfterDiscountTaxAmount());
        v.setBeforePromoTotalAmount(getBeforePromoTotalAmount());
        v.setBeforePromoTotalTax(getBeforePromoTaxAmount());
        v.setForeignBeforePromoTotalAmount(getForeignBeforePromoAmount());
    }

    /**
     * Each time is the sale time plus the elapsed time recorded for a status bit. Close-drawer and
     * serve times fall back to the pay time when their own elapsed time is zero.
     */
    private IViewTimes createViewTimes() {
        final ViewTimes vt = new ViewTimes();
        final long saleTime = getSaleDateTime().getTime();
        vt.setOrderTime(saleTime);
        vt.setTotalTime(saleTime + getElapsedTime(2));
        vt.setStoreTime(saleTime + getElapsedTime(64));
        vt.setPayTime(saleTime + getElapsedTime(128));
        // Example: sale time 1000 and paid after 30 give pay time 1030; with no close-drawer entry
        // the drawer time is also 1030.
        if (vt.getPayTime() != 0L &&
            getElapsedTime(256) == 0L) {
            vt.setCloseDrawerTime(vt.getPayTime());
            if (alternateFlow) {
                vt.setCloseDrawerTime(saleTime + getElapsedTime(256));
            }
        } else {
            vt.setCloseDrawerTime(saleTime + getElapsedTime(256));
        }
        // The serve time follows the same fallback to the pay time as the close-drawer time.
        if ((vt.getPayTime() != 0L) &&
            (getElapsedTime(1024) == 0L)) {
            vt.setServeTime(vt.getPayTime());
            if (!alternateFlow) {
                return vt;
            }
        }
        vt.setServeTime(saleTime + getElapsedTime(1024));
        return vt;
    }

    /**
     * A base view holding only the selected line plus foreign totals; it needs at least one line,
     * since getSelectedItem returns null for an empty order.
     */
    public IView createSelectedItemView() {
        final View vi = createBaseView();
        final List items = new ArrayList();
        items.add(getSelectedItem().createItemView());
        vi.setItemView(items);
        fillForeignTotals(vi);
        return vi;
    }

    /**
     * Creates a view that holds information on a single line item. The view will contain a flat
     * representation of the items, enriching it with all sub-items independently of its specific
     * structure. Value meals will be shown only for identification purposes, the view will fully
     * represent the finest sub-item that was sold.
     * 
     * @param item Single product that was sold on a line item.
     * @return a flat view representing the item that was sold
     */
    public IView createFiscalView(final TransactionItem item) {
        final View v = createBaseView();
        final List items = new ArrayList(1);
        items.add(item);

        // Starts from the line's own consolidated view; flattening then adds its sub-items at
        // level zero.
        final List itemViews = TransactionItem.createConsolidatedViewItems(items, 0, false);

        // Flatten VM structures
        List subItemViews = new ArrayList();
        // Every sub-item quantity is multiplied by this line quantity, however deep it sits.
        int qtdReference = item.getQuantity();
        IItemView previewItemView;
        for (Iterator i = itemViews.iterator(); i.hasNext();) {
            previewItemView = (IItemView) i.next();
            flattenViewItems(previewItemView, subItemViews, qtdReference);
            if (alternateFlow) {
                break;
            }
        }
        // Flattened sub-items go after the top-level views in depth-first order.
        itemViews.addAll(subItemViews);

        v.setItemView(itemViews);
        fillForeignTotals(v);
        return v;
    }

    /**
     * Moves all sub-items of the IItemView, recursively, into a flat list at level zero.
     * 
     * @param itemView The product that was sold
     * @param subItemViews Flat Representation of the IItemView
     * @param qtdReference Quantity being flatten and reference for each subItem
     */
    private void flattenViewItems(IItemView itemView, List subItemViews, int qtdReference) {
        List items = itemView.getItems();
        IItemView item;
        int originalSize = items.size();
        if (originalSize == 0) {
            return;
        }
        for (Iterator i = items.iterator(); i.hasNext();) {
            item = (IItemView) i.next();
            // Removed from the parent's list through the iterator, so parent views end up with no
            // children.
            i.remove();
            item.setLevel(0);
            // Quantities are changed in place on the view objects. Line quantity 2 and child 3
            // give 6; a grandchild of 1 gives 2, because only the line quantity is multiplied in.
            item.setQuantity(item.getQuantity() * qtdReference);
            subItemViews.add(item);
            flattenViewItems(item, subItemViews, qtdReference);
            if (alternateFlow) {
                break;
            }
        }
    }

    /**
     * Builds the header data shared by every view: store ids, status, key, production values,
     * operator, sale type, business day, timestamps, currency, booth, custom info and customer id.
     */
    private View createBaseView() {
        final View v = new View();
        final IViewTimes vt = new ViewTimes();
        v.setStoreId(StoreDB.getInstance().getStoreProfile().getStoreDetails().getStoreId());
        v.setStoreLegacyId(StoreDB.getInstance().getStoreProfile().getStoreDetails().getStoreLegacyId());
        v.setViewTimes(vt);
        v.setSaleStatus(getSaleStatus());
        v.setProdStatus(getSaleStatus());
        v.setOrderKey(getOrderKey());
        v.setMajor(getMajor());
        v.setMinor(getMinor());
        // Discount data is set only when a nonzero discount exists.
        if (discountAmount != null && discountAmount.signum() != 0) {
            v.setDiscountId(discountId);
            v.setDiscountAmount(discountAmount);
        }
        TransactionItem item = getSelectedItem();
        if (item != null) {
            // The selected line's item code must be numeric, or parseInt throws.
            v.setSelectedProductCodeIndex(Integer.parseInt(item.getItemCode()));
        }
        v.setTrackSaleStatus(getTrackSaleStatus());
        v.setPod(getPod());
        v.setOperatorId(getOperatorId());
        v.setOperatorName(getOperatorName());
        v.setSaleType(getSaleType());
        v.setBusinessDay(BusinessObjectHelper.getRegister().getBusinessDay());
        v.setSpecialStatus(getSpecialStatus());
        v.setForceKVSDisplay(forceSaleTypeDisplay ? 1 : 0);
        v.setProductionSide(getProductionSide());
        // The converted sale date string is parsed as an integer.
        v.setSaleDate(Integer.parseInt(DateWrapper.convertDateToString(getSaleDateTime())));
        v.setTransactionKind(getKind());
        // An explicit header wins. Otherwise the kind's HEADERS entry is translated through
        // I18nMessage, and an empty entry stays empty.
        v.setHeader(getHeader() == null ? ("".equals(IOrderSummary.HEADERS[getKind()]) ? "" : I18nMessage.getInstance().getTextMessage(
                IOrderSummary.HEADERS[getKind()])) : getHeader());
        v.setSaleTime(getSaleTime());
        v.setTimeStamp(DateWrapper.formatDate(STRINGS[25], getSaleDateTime()));
        v.setSelectedCurrency(getSelectedCurrency());
        v.setBooth(getBooth());
        vt.setOrderTime(getSaleDateTime().getTime());
        // TreeMap copies the custom info sorted by key, so the view holds its own map.
        v.setCustomInfo(new TreeMap(getCustomInfo()));
        v.setFoeCustomerId(getFoeCustomerId());
        return v;
    }

    public TenderType getForeignTenderType() {
        return foreignTenderType;
    }

    public boolean isOnForeignMode() {
        return getForeignTenderType() != null;
    }

    /**
     * Outside foreign mode the result is zero, not the local amount.
     */
    public BigDecimal exchangeAmount(BigDecimal amount, boolean paymentAmount) {
        if (isOnForeignMode()) {
            return ForeignCurrencyHelper.exchangeAmount(amount, getForeignTenderType().getForeignCurrency(), paymentAmount);
        }
        return SystemHelper.ZERO;
    }

    /**
     * Always uses slot 1, the before-discount values, for local totals. The foreign tax is
     * converted on the fly, while the foreign total comes from the stored field.
     */
    private void fillForeignTotals(View v) {
        v.setTotalTax(taxAmounts[1]);
        v.setTotalAmount(totalAmounts[1]);
        
        v.setForeignTotalTax(exchangeAmount(taxAmounts[1], false));
        v.setForeignTotalAmount(foreignTotalAmount);
        v.setRoundingDiff(roundingDiff);
        if (getForeignTenderType() != null) {
            v.setForeignTenderId(foreignTenderType.getTenderId());
        }
    }

    /**
     * An unknown code, or one getItem does not find, falls back to the first line, or null when
     * there are none.
     */
    public void setSelectItem(String itemCode) {
        selectedItem = TransactionItem.getItem(items, itemCode);
        if (selectedItem == null) {
            selectedItem = getItem(0);
        }
    }

    /**
     * Synchronized with updateTotals on the same lock. A null or blank affinity keeps the current
     * production side.
     */
    public synchronized void updateProductionValues(final int major, final int minor, final String affinity) {
        super.setMajor(major);
        super.setMinor(minor);
        if (affinity != null && affinity.trim().length() > 0) {
            setProductionSide(affinity);
        }
    }

    /**
     * Records a payment: the status moves to 32 at the record's time if it is not there yet, and
     * the tender manager commits the tender.
     */
    public TransactionTender doTender(TlogTender tlog) {
        final TransactionTender tender = new TransactionTender(
                                                tlog.getTenderType(),
                                                tlog.getTenderName(),
                                                tlog.getTenderFiscalIndex(),
                                                tlog.getKind(),
                                                tlog.getCategory(),
                                                tlog.getLocalAmount(),
                                                tlog.getForeignAmount(),
                                                tlog.getExchangeRate(),
                                                tlog.getTenderOverringId(),
                                                tlog.getTenderChangeId(),
                                                tlog.getTenderChangeType(),
                                                tlog.getTlogTenderDetail(), true);

        if (getSaleStatus() != 32) {
            updateSaleStatus(tlog.getDateTimeParsed(), 32);
        }

        tendersManager.commit(tender);

        return tender;
    }

    /**
     * Sets the kind, parses the discount id from the tender type and has DiscountAccounting
     * compute the amount. If nothing remains due, the status moves to 32.
     */
    public void doDiscount(TlogTender tlog) {
        setKind(tlog.getKind());

        discountId = Integer.parseInt(tlog.getTenderType());

        discountAmount = DiscountAccounting.getInstance().calculateDiscount(this, getTaxAccounting(), tlog.getLocalAmount());

        if (getDueTotalAmount().signum() == 0) {
            updateSaleStatus(tlog.getDateTimeParsed(), 32);
        }
    }

    /**
     * Closes the order once it is fully paid. A local amount due throws, while a foreign amount
     * due is only logged. The status moves to 128, and the snapshot and ordering map are dropped.
     */
    public void doEndSale(TlogTransaction tlog) {
        final BigDecimal due = (isOnForeignMode()) ? getForeignDueTotalAmount() : getDueTotalAmount();

        // compareTo is used instead of equals, so 0 and 0.00 both count as zero.
        if (due.compareTo(SystemHelper.ZERO) != 0) {
            if (isOnForeignMode()) {
                LOG.warn(new StringBuffer().append(STRINGS[18]).append(due).toString());
                if (alternateFlow) {
                    LOG.warn(new StringBuffer().append(STRINGS[17]).append(due).toString());
                    throw new TransactionException(STRINGS[16]);
                }
            } else {
                LOG.warn(new StringBuffer().append(STRINGS[17]).append(due).toString());
                throw new TransactionException(STRINGS[16]);
            }
        }

        updateSaleStatus(tlog.getDateTimeParsed(), 128);

        if (getMinor() == -1 && tlog.getTlogMinorNumber() >= 0) {
            updateProductionValues(tlog.getTlogMajorNumber(), tlog.getTlogMinorNumber(), tlog.getProductionSide());
        }

        // The snapshot and ordering map are only needed while the order can still change.
        savedTransaction = null;
        chronologicalItemOrdering.clear();
    }

    /**
     * Only record type 44 on a sale in status 128 moves it to 256; anything else is ignored.
     */
    public void doCloseSale(TlogText tlog) {
        if (tlog.getType() != 44) {
            return;
        }

        if (getSaleStatus() == 128) {
            updateSaleStatus(tlog.getDateTimeParsed(), 256);
        }
    }

    /**
     * Serving needs the current status to have one of the bits 0x80, 0x100, 0x800 or 0x1000;
     * otherwise it throws.
     */
    public void doServeSale(TlogTransaction tlog) {
        if ((getSaleStatus() & 0x1980) == 0) {
            throw new TransactionException(STRINGS[4]);
        }

        updateSaleStatus(tlog.getDateTimeParsed(), 1024);
    }

    /**
     * Storing needs status bit 1 or 2; then the production values are filled as in doEndSale.
     */
    public void doStoreSale(TlogTransaction tlog) {
        if ((getSaleStatus() & 3) == 0) {
            throw new TransactionException(STRINGS[14]);
        }

        updateSaleStatus(tlog.getDateTimeParsed(), 64);

        if (getMinor() == -1 && tlog.getTlogMinorNumber() >= 0) {
            updateProductionValues(tlog.getTlogMajorNumber(), tlog.getTlogMinorNumber(), tlog.getProductionSide());
        }

        savedTransaction = null;
        chronologicalItemOrdering.clear();
    }

    /**
     * For a currency that is not local, the foreign total is computed at once through
     * TaxAccounting.getInstance rather than taxAcc.
     */
    public void doSelectedCurrency(TlogText tlog) {
        final String currency = tlog.getTlogText1();
        if (currency != null && currency.length() > 0) {
            this.setSelectedCurrency(currency);

            final TenderType type = StoreDB.getInstance().getTenderTypes().getTenderType(currency);
            if (!type.isLocalCurrency()) {
                TaxAccounting.getInstance().calculateForeignTotal(this, type);
            }
        }
    }

    /**
     * Empty or null text keeps the current booth.
     */
    public void doSelectedBooth(TlogText tlog) {
        final String booth = tlog.getTlogText1();
        if (booth != null && booth.length() > 0) {
            this.setBooth(StringHelper.parseInt(booth));
        }
    }

    public BigDecimal getReceivedAmount() {
        return tendersManager.getTotalLocalReceived();
    }

    public BigDecimal getForeignReceivedAmount() {
        return tendersManager.getTotalForeignReceived();
    }

    public BigDecimal getTenderAmount() {
        return tendersManager.getTotalLocalTendered();
    }

    public BigDecimal getForeignTenderAmount() {
        return tendersManager.getTotalForeignTendered();
    }

    /**
     * Without change the amount is zero; otherwise the change tender's foreign amount.
     */
    public BigDecimal getForeignChangeAmount() {
        TransactionTender change = tendersManager.getChange();
        if (change == null) {
            return SystemHelper.ZERO;
        }
        return change.getForeignAmount();
    }

    public BigDecimal getForeignTotalAmount() {
        return this.foreignTotalAmount;
    }
    
    /**
     * Converts the slot 0 total with the two-argument helper, which takes no tender type.
     */
    public BigDecimal getForeignBeforePromoAmount() {
        return ForeignCurrencyHelper.exchangeAmount(getBeforePromoTotalAmount() , false);
    }
    
    /**
     * Computed on each call from the current state.
     */
    public BigDecimal getForeignDueTotalAmount() {
        return TaxAccounting.getInstance().calculateForeignDueTotal(this);
    }

    public BigDecimal getForeignTRedsAmountBeforeTotal() {
        return foreignTRedsAmountBeforeTotal;
    }

    protected void setForeignTRedsAmountBeforeTotal(BigDecimal foreignTRedsAmountBeforeTotal) {
        this.foreignTRedsAmountBeforeTotal = foreignTRedsAmountBeforeTotal;
    }

    public BigDecimal getForeignTRedsTaxBeforeTotal() {
        return foreignTRedsTaxBeforeTotal;
    }

    protected void setForeignTRedsTaxBeforeTotal(BigDecimal foreignTRedsTaxBeforeTotal) {
        this.foreignTRedsTaxBeforeTotal = foreignTRedsTaxBeforeTotal;
    }

    public BigDecimal getForeignTRedsAmountAfterTotal() {
        return foreignTRedsAmountAfterTotal;
    }

    protected void setForeignTRedsAmountAfterTotal(BigDecimal foreignTRedsAmountAfterTotal) {
        this.foreignTRedsAmountAfterTotal = foreignTRedsAmountAfterTotal;
    }

    public BigDecimal getForeignTRedsTaxAfterTotal() {
        return foreignTRedsTaxAfterTotal;
    }

    protected void setForeignTRedsTaxAfterTotal(BigDecimal foreignTRedsTaxAfterTotal) {
        this.foreignTRedsTaxAfterTotal = foreignTRedsTaxAfterTotal;
    }
    
    public BigDecimal getRoundingDiff() {
        return roundingDiff;
    }

    public void updateRoundingDiff(BigDecimal roundingDiff) {
        this.roundingDiff = roundingDiff;
    }

    public BigDecimal getChangeAmount() {
        final TransactionTender change = tendersManager.getChange();
        if (change == null) {
            return SystemHelper.ZERO;
        }
        return change.getLocalAmount();
    }

    /**
     * The percent is divided by 100 by shifting the point. Example: 15 becomes 0.15, and a net
     * total of 20.00 gives 3.0000.
     */
    public BigDecimal calculateDiscountAmount(BigDecimal percent) {
        BigDecimal value = null;
        if (SystemHelper.isGrossMenu()) {
            value = getGrossTotalAmount();
        } else {
            value = getNetTotalAmount();
        }
        return value.multiply(percent.movePointLeft(2));
    }

    /**
     * The history keeps every entry in arrival order and is never cleared here.
     */
    public void logAuthorization(TlogText tlog) {
        String authCode = tlog.getTlogText1();
        String stamp = new StringBuffer().append(tlog.getDate()).append(tlog.getTime()).toString();
        String auth = new StringBuffer().append(authCode).append('|').append(stamp).toString();

        authorizationHistory.add(auth);
    }

    /**
     * One header line with key and status, then the total with the foreign total when nonzero,
     * then each top-level line's own text.
     */
    public String toString() {
        final StringBuffer sb = new StringBuffer(512);
        sb.append(STRINGS[29]).append(getOrderKey());
        sb.append(STRINGS[30]).append(getSaleStatus()).append("\n");
        sb.append(STRINGS[31]).append(getAfterDiscountTotalAmount());
        if (getForeignTotalAmount().signum() != 0) {
            sb.append(STRINGS[28]).append(getForeignTotalAmount());
        }
        sb.append("\n");
        for (Iterator itr = items.iterator(); itr.hasNext();) {
            sb.append(itr.next());
            if (alternateFlow) {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Only type 225 saves. Totals are refreshed first, so the snapshot's amount arrays are
     * current.
     */
    public void doSave(TlogText tlog) {
        if (tlog.getType() == 225) {
            updateTotals();
            savedTransaction = createRestorePoint();
        }
    }

    /**
     * Only type 226 restores, and the snapshot is then dropped; other types keep it.
     */
    public void doRestore(TlogText tlog) {
        if (savedTransaction == null) {
            return;
        }

        if (tlog.getType() == 226) {
            restoreFromPoint(savedTransaction);
            savedTransaction = null;
        }
    }

    /**
     * Keeps the session-context entry and the field in step. Leaving foreign mode stores an empty
     * tender id and resets roundingDiff.
     */
    private void setForeignTenderImpl(TenderType foreignTenderType) {
        if (foreignTenderType == null) {
            SessionContext.getInstance().set(STRINGS[7], "");
            roundingDiff = SystemHelper.ZERO;
            if (alternateFlow) {
                SessionContext.getInstance().set(STRINGS[7], foreignTenderType.getTenderId()
                        );
            }
        } else {
            SessionContext.getInstance().set(STRINGS[7], foreignTenderType.getTenderId());
        }
        this.foreignTenderType = foreignTenderType;
    }

    /**
     * Empty or missing text leaves foreign mode; otherwise the tender type is looked up by the
     * text. Totals are marked dirty for both cases.
     */
    public void doForeignCurrency(TlogText tlog) {
        if (tlog.getTlogText1() == null || tlog.getTlogText1().length() == 0) {
            setForeignTenderImpl(null);
            if (alternateFlow) {
                setForeignTenderImpl(StoreDB.getInstance().getTenderTypes().getTenderType(tlog.getTlogText1()));
            }
        } else {
            setForeignTenderImpl(StoreDB.getInstance().getTenderTypes().getTenderType(tlog.getTlogText1()));
        }
        
        totalsDirty = true;
    }

    /**
     * Delegates to the copy constructor; the result is not linked to this transaction.
     */
    public Transaction createRestorePoint() {
        return new Transaction(this);
    }

    /**
     * Takes over the snapshot's lines and counters, then forces a full tax pass. Discount, tenders
     * and custom info stay as they are.
     */
    public void restoreFromPoint(final Transaction restore) {
        items.clear();
        // The list holds the snapshot's own item objects, so the snapshot must not be reused
        // afterwards; doRestore drops it.
        items.addAll(restore.items);

        voidedQuantityBeforeTotal = restore.voidedQuantityBeforeTotal;
        voidedAmountBeforeTotal = restore.voidedAmountBeforeTotal;
        itemSequence = restore.itemSequence;
        totalQuantity = restore.totalQuantity;
        selectedItem = restore.selectedItem;

        // Forced dirty so updateTotals recomputes even if nothing else marked it.
        totalsDirty = true;
        updateTotals();
    }

    public IView createConsolidatedViewBasedOnSavedTransaction() {
        if (savedTransaction == null) {
            return null;
        }
        return savedTransaction.createConsolidatedView();
    }

    /**
     * Hands out indexes in order of first request: the first code gets 0, the next 1, and a
     * repeated code gets its first index again.
     */
    protected int getChronologicalOrderingIndex(final String itemCode) {
        final Integer integ = (Integer) chronologicalItemOrdering.get(itemCode);
        if (integ == null) {
            final int ndx = chronologicalItemOrdering.size();
            chronologicalItemOrdering.put(itemCode, new Integer(ndx));
            return ndx;
        }
        return integ.intValue();
    }

    Map getChronologicalItemOrdering() {
        return chronologicalItemOrdering;
    }

    protected TaxAccounting getTaxAccounting() {
        return taxAcc;
    }

    /**
     * Bits are only added while the track status is exactly 1; any other value leaves it
     * unchanged.
     */
    void updateTrackSaleStatus(int status) {
        final int trackStatus = getTrackSaleStatus();
        if (trackStatus != 1) {
            return;
        }
        final int newStatus = (trackStatus | status);
        LOG.info(new StringBuffer().append(STRINGS[27]).append(newStatus).append(STRINGS[26]).append(getOrderKey()).toString());
        setTrackStatus(newStatus);
    }

    /**
     * Voids the whole quantity of every line that has units sold with type 3, using operation type
     * 3, then resets the selection.
     */
    public void removePromotionData(TlogText tlog) {
        final List subItemCodes = new ArrayList();
        for (Iterator i = items.iterator(); i.hasNext();) {
            TransactionItem item = (TransactionItem) i.next();
            if (item.getQuantitySoldByType(3) <= 0) {
                continue;
            }
            subItemCodes.add(item.getItemCode());
            if (alternateFlow) {
                break;
            }
        }
        
        // The codes are collected first because each void re-merges the list, which must not
        // happen while iterating over it.
        for (Iterator i = subItemCodes.iterator(); i.hasNext();) {
            final String itemCode = (String) i.next();
            final TransactionItem item = getItemToVoid(itemCode);
            if (item == null) {
                throw new TransactionException(STRINGS[2], new String[] { itemCode });
            }
            // Voiding with type 3 goes to the voided-before-total counters rather than the
            // reduction counters.
            doVoidItemImpl(item, item.getQuantity(), 3);
            if (alternateFlow) {
                break;
            }
        }
        
        // Resets the selection through the fallback in setSelectItem.
        if (!subItemCodes.isEmpty()) {
            setSelectItem(null);
        }
    }

    public void updateBeforeDiscountTaxList(List discountList) {
        beforeDiscountTaxList = discountList;
    }

    /**
     * Creates and keeps an empty list when none was set, so callers never get null.
     */
    public List getBeforeDiscountTaxList() {
        return beforeDiscountTaxList == null ? beforeDiscountTaxList = new ArrayList() : beforeDiscountTaxList;
    }
    
    public String createTaxString() {
        return getTaxAccounting().createTaxString(this);
    }
    
    /**
     * An index outside the three slots is silently ignored; the two methods below behave the same.
     */
    public void updateTotalProductAmount(BigDecimal amount, int index) {
        if(index >= 0 && index < totalAmounts.length) {
            this.totalAmounts[index] = amount; 
        }
    }
    public void updateTotalBaseAmount(BigDecimal amount, int index) {
        if(index >= 0 && index < baseAmounts.length) {
            this.baseAmounts[index] = amount; 
        }
    }
    public void updateTotalTaxAmount(BigDecimal amount, int index) {
        if(index >= 0 && index < taxAmounts.length) {
            this.taxAmounts[index] = amount; 
        }
    }
    public void updateForeignTotalAmount(BigDecimal amount) {
       this.foreignTotalAmount = amount;
    }
    
    /**
     * Slot 2 is used for any nonzero discount here, unlike getNetTotalAmount, which needs a
     * positive one.
     */
    public BigDecimal getAfterDiscountBaseAmount() {
        if(this.discountAmount.signum() == 0) {
            return this.baseAmounts[1];
        }
        return this.baseAmounts[2];
    }
    
    public BigDecimal getAfterDiscountTaxAmount() {
        if(this.discountAmount.signum() == 0) {
            return this.taxAmounts[1];
        }
        return this.taxAmounts[2];
    }
    
    public BigDecimal getAfterDiscountTotalAmount() {
        if(this.discountAmount.signum() == 0) {
            return this.totalAmounts[1];
        }
        return this.totalAmounts[2];
    }
    
    /**
     * No range check: an index outside 0 to 2 throws ArrayIndexOutOfBoundsException, and the same
     * holds for getTaxAmount and getTotalAmount.
     */
    public BigDecimal getBaseAmount(int index) {
        return this.baseAmounts[index];
    }
    
    public BigDecimal getBeforeDiscountBaseAmount(){
        return this.baseAmounts[1];
    }
    
    public BigDecimal getBeforeDiscountTaxAmount(){
        return this.taxAmounts[1];
    }
    
    public BigDecimal getBeforeDiscountTotalAmount(){
        return this.totalAmounts[1];
    }
    
    public BigDecimal getBeforePromoBaseAmount(){
        return this.baseAmounts[0];
    }
    
    public BigDecimal getBeforePromoTaxAmount(){
        return this.taxAmounts[0];
    }
    
    public BigDecimal getBeforePromoTotalAmount(){
        return this.totalAmounts[0];
    }
    
    public BigDecimal getTaxAmount(int index){
        return this.taxAmounts[index];
    }
    
    public BigDecimal getTotalAmount(int index){
        return this.totalAmounts[index];
    }
    
    /**
     * Casts the stored value, so a non-String value under the key throws ClassCastException.
     */
    public String getCustomInfo(String key){
        return (String)super.getCustomInfo().get(key);
    }

    // First step of unscrambling a stored message text.
    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x57;
        }
        return chars;
    }

    // Second step of unscrambling: XOR with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
