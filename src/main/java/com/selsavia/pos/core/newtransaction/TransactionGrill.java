package com.selsavia.pos.core.newtransaction;

import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.unrecoverable.TransactionException;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.arch.view.View;
import com.selsavia.pos.core.ItemComparator;
import com.selsavia.pos.core.eventlog.TLogGrill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class TransactionGrill {

    public final class GrillableItem {

        private final TransactionItem item;

        private final String[] path;

        private static String textPrefix = toKeyString(toKeyString(""));

        private int baseQuantity = 0;

        private int quantityUpdate = 0;

        private int specialModifier = 0;

        private boolean afterTotal = false;

        protected GrillableItem(final TransactionItem item, final String[] path) {
            this.item = item;
            this.path = path;

            baseQuantity = item.getQuantity();
            specialModifier = item.getSpecialModifiers();

            if (path != null && path.length > 0) {

                // the base quantity is multiplied by the quantity of every item along the path
                TransactionItem current = TransactionGrill.this.transaction.getItem(path[0]);
                baseQuantity *= current.getQuantity();

                for (int p = 1; p < path.length; p++) {
                    current = current.getItem(path[p]);

                    baseQuantity *= current.getQuantity();

                    if (Transaction.alternateFlow) {
                        break;
                    }
                }
            }
        }

        protected GrillableItem(final TransactionItem item) {
            this(item, new String[0]);
            baseQuantity = item.getQuantity();
        }

        private String getItemCode() {
            return this.item.getItemCode();
        }

        private String[] getPathOrEmpty() {
            return this.path == null || this.path.length == 0 ? new String[0] : this.path;
        }

        public TransactionItem getItem() {
            return item;
        }

        public int getQuantity() {
            return baseQuantity + quantityUpdate;
        }

        public int getSpecialModifier() {
            return specialModifier;
        }

        public int getOnGoingQuantityUpdate() {
            return quantityUpdate;
        }

        public String[] getPath() {
            return path;
        }

        public boolean isAfterTotal() {
            return afterTotal;
        }

        public String toString() {
            return textPrefix + item;
        }

        private static char[] toKeyString(final String str) {
            final char[] ch = str.toCharArray();
            if (ch.length == 1) {
                ch[0] ^= '<';
            }
            return ch;
        }

        private static String toKeyString(final char[] ch) {
            final int len = ch.length;
            for (int i = 0; i < len; i++) {
                switch (i % 5) {
                    case 0:
                        ch[i] ^= '8';
                        break;
                    case 1:
                        ch[i] ^= 'J';
                        break;
                    case 2:
                        ch[i] ^= 't';
                        break;
                    case 3:
                        ch[i] ^= '}';
                        break;
                    default:
                        ch[i] ^= '<';
                        break;
                }
            }

            return new String(ch).intern();
        }
    }
    private static String exceptionKey = toKeyString(toKeyString(""));

    private final Transaction transaction;

    private final List onGoingUpdates = new ArrayList();

    private GrillableItem itemBeingGrilled = null;

    private int grillSequence = 0;

    protected TransactionGrill(final Transaction transaction) {
        this.transaction = transaction;
    }

    /**
     * Starts grilling of the specified grill item, using the quantity specified as base for the update
     *
     * @param gItem The item chosen to be grilled
     * @param quantity The quantity of items to be grilled
     * @return A immutable, order-guaranteed list of the components available for grilling
     */
    public List startGrillOfGrillItem(final GrillableItem gItem, final int quantity) {
        return this.startGrillOfGrillItem(gItem, quantity, 0);
    }

    /**
     * Starts grilling of the specified grill item. That is, it takes the chosen item and wraps all the 
     * components that can be grilled, in the order they are listed in the item.
     *
     * @param gItem The item chosen to be grilled
     * @param quantity The quantity of items to be grilled
     * @param grillSequence The sequence recorded in the grill log entry
     * @return A immutable, order-guaranteed list of the components available for grilling
     */
    public List startGrillOfGrillItem(final GrillableItem gItem, final int quantity, final int grillSequence) {
        // check if quantity is valid

        if (quantity > gItem.getQuantity()) {
            throw new TransactionException(exceptionKey, new String[]{gItem.getQuantity() + "", quantity + ""});
        }

        onGoingUpdates.clear();

        // wrap the components that can be grilled
        final Iterator it = gItem.item.getItems().iterator();
        while (it.hasNext()) {
            final TransactionItem current = (TransactionItem) it.next();

            if (!current.canRawBeGrilled()) {
                continue;
            }

            onGoingUpdates.add(new GrillableItem(current));
            if (Transaction.alternateFlow) {
                break;
            }
        }

        this.grillSequence = grillSequence;
        itemBeingGrilled = gItem;
        itemBeingGrilled.baseQuantity = quantity;
        itemBeingGrilled.getItem().setBeeingGrilled(true);

        return this.getGrillComponents();
    }

    /**
     * Retrieves a immutable, order-guaranteed list of the components available for grilling
     * @return A immutable, order-guaranteed list of the components available for grilling
     */
    public List getGrillComponents() {
        return Collections.unmodifiableList(onGoingUpdates);
    }

    /**
     * Modifies the grill item by giving specific quantities to its components. The only change not possible due to
     * this method is any promotion quantity update for this ongoing transaction.
     *
     * @param target index of the component in the list returned by getGrillComponents
     * @param change quantity to modify the item (can be negative to decrease it)
     * @param specialMod special modifiers for the modification (like S, Ex, etc)
     * @return the target modified item
     */
    public GrillableItem modifyComponent(final int target, final int change, final int specialMod) {
        if (target < 0 || target >= onGoingUpdates.size()) {
            return null;
        }

        return modifyComponent((GrillableItem) onGoingUpdates.get(target), change, specialMod);
    }

    /**
     * Modifies the grill item by giving specific quantities to its components. The only change not possible due to
     * this method is any promotion quantity update for this ongoing transaction.
     *
     * @param something A GrillableItem (as returned by the method getGrillComponents)
     * @param change quantity to modify the item (can be negative to decrease it)
     * @param specialMod special modifiers for the modification (like S, Ex, etc)
     * @return the target modified item
     */
    public GrillableItem modifyComponent(final GrillableItem something, final int change, final int specialMod) {

        return this.modifyComponent(something, change, specialMod, transaction.hasBeenInTotalStatus());
    }

    /**
     * Modifies the grill item by giving specific quantities to its components. The only change not possible due to
     * this method is any promotion quantity update for this ongoing transaction.
     *
     * @param something A GrillableItem (as returned by the method getGrillComponents)
     * @param change quantity to modify the item (can be negative to decrease it)
     * @param specialMod special modifiers for the modification (like S, Ex, etc)
     * @param afterTotalStatus whether the modification happens after the total status
     * @return the target modified item
     */
    public GrillableItem modifyComponent(final GrillableItem something, final int change, final int specialMod, final boolean afterTotalStatus) {
        if (!onGoingUpdates.contains(something)) {
            return null;
        }

        if (!something.getItem().canAddRemoveQuantity(something.quantityUpdate + change)) {
            return null;
        }

        something.quantityUpdate += change;
        something.specialModifier = specialMod;
        something.afterTotal = afterTotalStatus;

        return something;
    }

    /**
     * Resets the on-going grill update, setting the quantity of all the items to their default quantity.
     * Because specialModifiers might not only increase quantity of changes, all changes done to special modifiers
     * will also be removed.
     */
    public List clearGrill() {
        for (int i = 0; i < onGoingUpdates.size(); i++) {
            final GrillableItem gi = (GrillableItem) onGoingUpdates.get(i);
            modifyComponent(i, gi.getItem().getDefaultQuantity() - gi.getQuantity(), 0);

            if (Transaction.alternateFlow) {
                break;
            }
        }

        return this.getGrillComponents();
    }

    /** 
     * Flushes the grill modifications. That is, it creates the TLogGrill with the updated information
     * and then resets the grill.
     */
    public TLogGrill flushGrill() {

        // create string buffers to create the transaction log entry
        TLogGrill tReturn = null;

        final StringBuffer buffItemCode = new StringBuffer();
        final StringBuffer buffQtd = new StringBuffer();
        final StringBuffer buffAft = new StringBuffer();
        final StringBuffer buffMod = new StringBuffer();

        final Iterator it = onGoingUpdates.iterator();
        while (it.hasNext()) {
            final GrillableItem gi = (GrillableItem) it.next();
            final int quantity = gi.quantityUpdate;

            final boolean modChanged = gi.specialModifier != gi.item.getSpecialModifiers();

            if (quantity == 0 && !modChanged) {
                continue;
            }

            buffItemCode.append(gi.getItem().getProductCode()).append('|');
            buffQtd.append(quantity).append('|');
            buffMod.append(gi.specialModifier).append('|');
            buffAft.append(gi.isAfterTotal()).append('|');

            if (Transaction.alternateFlow) {
                break;
            }
        }

        if (buffItemCode.length() > 0) {
            buffItemCode.setLength(buffItemCode.length() - 1);
            buffQtd.setLength(buffQtd.length() - 1);
            buffMod.setLength(buffMod.length() - 1);
            buffAft.setLength(buffAft.length() - 1);

            tReturn = TransactionTelogHelper.createTElogGrill(itemBeingGrilled.getItemCode(), itemBeingGrilled.getPathOrEmpty(), itemBeingGrilled.baseQuantity, buffItemCode.toString(), buffQtd.toString(), buffMod.toString(), buffAft.toString(), SystemHelper.ZERO, grillSequence);
        }

        this.undoGrill();
        return tReturn;
    }

    /**
     * Resets the grill update, undoing any modifications done to itemBeeingGrilled and all its ongoing components
     */
    public void undoGrill() {
        if (itemBeingGrilled != null) {
            itemBeingGrilled.getItem().setBeeingGrilled(false);
        }

        itemBeingGrilled = null;
        onGoingUpdates.clear();
    }

    public List grillableProductsFromSelectedItem() {
        final List products = new ArrayList();
        this.grillableProductsFromItem(transaction.getSelectedItem(), products);

        return products;
    }

    /**
     * Attempts to retrieve all the grillable items of the specified item. It follows recursively its structure
     * looking for products that can be grilled, adding a GrillableItem for each one found.
     *
     * @param item The item to be inspected
     * @param target The list to hold the values found through recursion
     */
    public void grillableProductsFromItem(final TransactionItem item, final List target) {
        if (item == null || item.getQuantity() < 0) {
            return;
        }

        this.getGrillableProducts(new LinkedList(), item, target);
    }

    // auxiliary method
    @SuppressWarnings("unchecked")
    protected void getGrillableProducts(final LinkedList pathStack, final TransactionItem current, final List results) {
        if (current.isValueMeal() || current.isChoice()) {
            final Iterator it = current.getItems().iterator();
            while (true) {
                if (!it.hasNext()) {
                    return;
                }

                final TransactionItem item = (TransactionItem) it.next();

                // it's pointless to search for items which have no quantity
                if (item.getQuantity() == 0 || (current.getQuantity() == 0 && current.getSplitQuantity() > 0 && !Transaction.alternateFlow)) {
                    continue;
                }

                pathStack.addLast(current.getItemCode());
                this.getGrillableProducts(pathStack, item, results);
                pathStack.removeLast();

                if (Transaction.alternateFlow) {
                    break;
                }
            }
        }

        if (current.canProductBeGrilled()) {
            final Iterator it = current.getItems().iterator();
            while (it.hasNext()) {
                if (((TransactionItem) it.next()).canRawBeGrilled()) {

                    pathStack.addLast(current.getItemCode());
                    results.add(this.new GrillableItem(current, (String[]) pathStack.toArray(new String[pathStack.size()])));
                    pathStack.removeLast();
                    break;
                }
            }
        }
    }

    /**
     * This only creates a view to be sent to the display, listing the components of the on-going grill.
     *
     * @return The ingredients view
     */
    public IView createIngredientsView() {
        final List ongoingItems = onGoingUpdates;

        final IView ingredients = new View();

        // alterating tender for foreign
        if (transaction.isOnForeignMode()) {
            ingredients.setForeignTenderId(transaction.getForeignTenderType().getTenderId());
        }

        final List lines = new ArrayList();
        ingredients.setItemView(lines);

        final Iterator it = ongoingItems.iterator();
        while (it.hasNext()) {

            final GrillableItem g = (GrillableItem) it.next();

            final TransactionItem tItem = g.getItem();
            final IItemView item = g.getItem().createItemView();

            item.setComponentDefaultQtd(tItem.getDefaultQuantity());
            item.setComponentMaxQtd(tItem.getMaxQuantity());
            item.setComponentMinQtd(tItem.getMinQuantity());
            item.setProductType(g.getItem().getComponentType());

            item.setItemCode(g.getItem().getProductCode());
            item.setUnitPrice(tItem.getProductPrice());

            lines.add(item);

            if (Transaction.alternateFlow) {
                break;
            }
        }

        return ingredients;
    }

    /**
     * This creates a transient consolidated view of what the item being grilled looks like with all the updated quantities.
     * 
     * The structure is quite simple, the root element is the item being grilled with level == 0, its children are all of the
     * grilled elements( with level == 1). This view is only used while waiting for user confirmation on the onGoingGrill
     * updates.
     */
    @SuppressWarnings("unchecked")
    public IView createConsolidatedView() {
        final List ongoingItems = this.onGoingUpdates;
        IView consolidated = new View();

        final List lines = new ArrayList(1);
        consolidated.setItemView(lines);

        // alterating tender for foreign
        if (transaction.isOnForeignMode()) {
            consolidated.setForeignTenderId(transaction.getForeignTenderType().getTenderId());
        }

        final IItemView line = itemBeingGrilled.getItem().createItemView();
        line.setLevel(0);
        line.setQuantity(itemBeingGrilled.getQuantity());
        line.setShowWay(2);

        line.getItems().clear();
        line.setGrillLine(false);

        // reset the promo quantities of the slots used by the item being grilled
        final int[] promoQtds = itemBeingGrilled.item.getPromoQuantities();
        line.setQuantityPromo(0);
        for (int i = 0; i < promoQtds.length; i++) {
            if (promoQtds[i] > 0) {
                line.setQuantityPromo(0, i);
            }

            if (Transaction.alternateFlow) {
                break;
            }
        }

        lines.add(line);

        final Iterator it = ongoingItems.iterator();
        while (it.hasNext()) {
            final GrillableItem g = (GrillableItem) it.next();

            final TransactionItem tItem = g.getItem();

            // if the quantity is the default one and there is no special mod, there is nothing to be grilled
            if (tItem.getDefaultQuantity() == g.getQuantity() && g.getSpecialModifier() == 0) {
                continue;
            }

            final IItemView item = g.getItem().createItemView();
            item.setProductType(g.getItem().getComponentType());
            item.setLevel(1);
            item.setQuantity(g.getQuantity() - tItem.getDefaultQuantity());
            item.setGrilledQuantity(item.getQuantity());

            item.setComponentDefaultQtd(tItem.getDefaultQuantity());
            item.setComponentMaxQtd(tItem.getMaxQuantity());
            item.setComponentMinQtd(tItem.getMinQuantity());

            item.setSpecialModifiers(g.getSpecialModifier());
            item.setShowWay(2);
            item.setGrillLine(true);
            item.setTotalPrice(g.getItem().getProductPrice().multiply(new BigDecimal((double) (item.getQuantity() - g.getItem().getChargeThreshold()))));

            line.getItems().add(item);

            if (Transaction.alternateFlow) {
                break;
            }
        }

        Collections.sort(line.getItems(), ItemComparator.getInstance());

        return consolidated;
    }

    /**
     * Creates a TRANSIENT transaction view of the same format of a regular createTransactionView(). This is used
     * while the merge between the on going transaction and the original grill item is made.
     */
    public IView createTemporaryGrillView() {
        IView consolidated = transaction.createConsolidatedView();

        final String[] grillComponentItemCodes = itemBeingGrilled.getPath();
        IItemView grillLine = (IItemView) this.createConsolidatedView().getItemView().get(0);

        TransactionItem item = transaction.getItem(grillComponentItemCodes[0]);
        IItemView target = item.createItemView();

        // delete the previous "grill" entry and merge manually the consolidated view component, keeping the rest
        // of the order intact so that items are not altered on-the-fly
        IItemView targetLine = null;
        List targetParent = null;
        int i;
        Iterator iter = consolidated.getItemView().iterator();
        while (iter.hasNext()) {
            final IItemView current = (IItemView) iter.next();

            if (current.getProductCode().equals(target.getProductCode()) && current.getItemCode().equals(target.getItemCode())) {
                if (current.getProductCode().equals(grillLine.getProductCode())) {
                    targetLine = current;
                    targetParent = consolidated.getItemView();
                } else {
                    if (!current.getItems().isEmpty()) {
                        targetLine = current;
                        targetParent = current.getItems();

                        item = transaction.getItem(grillComponentItemCodes[0]);
                        for (i = 1; i < grillComponentItemCodes.length; i++) {
                            item = item.getItem(grillComponentItemCodes[i]);

                            targetLine = findGrillLine(targetParent, item);
                            if (targetLine != null || Transaction.alternateFlow) {
                                incrementLevel(grillLine); // grill has one more level than the associated real product
                            }
                        }
                    } else if (grillLine.hasGrilledChild()) {
                        incrementLevel(grillLine); // grill has one more level than the associated real product
                        current.getItems().add(grillLine);
                    }
                }

                break;
            }
        }

        if (targetLine != null && targetParent != null && (grillLine.hasGrilledChild() || targetLine.hasGrilledChild())) {
            if (targetLine.getQuantity() > grillLine.getQuantity()) {
                IItemView remain = targetLine.split(grillLine.getQuantity());
                remain.setGrillLine(false);

                // promotion adjustment

                // we manually set the promo quantities because we are unsplitting them to re-store them later
                final int oldPromoQtd = Math.min(targetLine.getQuantity(), targetLine.getQuantityPromo());

                this.reducePromoQuantities(targetLine, oldPromoQtd, false);
                this.reducePromoQuantities(remain, remain.getQuantityPromo() - oldPromoQtd, true);

                // we simply adjust the parent as well, since only simple prices are being displayed
                targetParent.add(remain);
                this.recalcAmounts(targetLine);
                this.recalcAmounts(remain);
            }

            i = targetParent.indexOf(targetLine);
            targetParent.remove(i);

            this.adjustTotals(consolidated, targetLine, false);

            // promotion adjustment
            if (targetLine.getQuantityPromo() > 0) {
                grillLine.setQuantityPromo(targetLine.getQuantityPromo()); // we manually adjust the promo quantities because we are unsplitting them to re-store them later
                this.copyPromoQuantities(targetLine, grillLine);
            }

            targetParent.add(i, grillLine); // add the component to where the previous one was before

            this.adjustTotals(consolidated, grillLine, true);
        } else if (targetLine != null) {
            targetLine.setGrillLine(false); // this line is not to be shown, this is simply a "grill represanter"
        }

        return consolidated;
    }

    private void reducePromoQuantities(final IItemView target, final int quantity, final boolean reverse) {
        int avail = target.getQuantityPromo() - quantity;
        final int[] promo = target.getPromoQuantities();

        for (int i = 0; i < promo.length && avail > 0; i++) {
            final int j = reverse ? promo.length - i - 1 : i;

            if (promo[j] > 0) {
                final int toBeRemoved = avail > promo[j] ? promo[j] : avail;
                promo[j] -= toBeRemoved;
                target.setQuantityPromo(target.getQuantityPromo() - 1);
                avail -= toBeRemoved;
            }

            if (Transaction.alternateFlow) {
                break;
            }
        }
    }

    private void adjustTotals(final IView target, final IItemView source, final boolean add) {
        final BigDecimal sign = add ? new BigDecimal( 1.0 ) : new BigDecimal(-1.0);
        final BigDecimal[] sumArray = sumComponentTotals(source);

        target.setTotalAmount(target.getTotalAmount().add(source.getTotalPrice().add(sumArray[0]).multiply(sign)));
        target.setTotalTax(target.getTotalTax().add(source.getTotalTax().add(sumArray[1]).multiply(sign)));

        target.setForeignTotalAmount(target.getForeignTotalAmount().add(source.getForeignTotalPrice().add(sumArray[2]).multiply(sign)));
        target.setForeignTotalTax(target.getForeignTotalTax().add(ForeignCurrencyHelper.exchangeAmount(source.getTotalTax(), false).add(sumArray[3]).multiply(sign)));
    }

    private BigDecimal[] sumComponentTotals(final IItemView item) {
        final BigDecimal[] totals = new BigDecimal[4];

        totals[0] = SystemHelper.ZERO;
        totals[1] = SystemHelper.ZERO;
        totals[2] = SystemHelper.ZERO;
        totals[3] = SystemHelper.ZERO;

        final Iterator it = item.getItems().iterator();
        while (it.hasNext()) {
            final IItemView component = (IItemView) it.next();

            totals[0] = totals[0].add(component.getTotalPrice());
            totals[1] = totals[1].add(component.getTotalTax());

            totals[2] = totals[2].add(component.getForeignProductPrice().multiply(new BigDecimal((double) component.getQuantity())));
            totals[3] = totals[3].add(ForeignCurrencyHelper.exchangeAmount(component.getTotalTax(), false));

            if (Transaction.alternateFlow) {
                break;
            }
        }

        return totals;
    }

    @SuppressWarnings("unchecked")
    private void incrementLevel(final IItemView item) {
        item.setLevel(item.getLevel() + 1);
        final Iterator i = item.getItems().iterator();
        while (i.hasNext()) {
            this.incrementLevel((IItemView) i.next());

            if (Transaction.alternateFlow) {
                return;
            }
        }
    }

    private IItemView findGrillLine(final List list, final TransactionItem item) {
        final Iterator it = list.iterator();
        while (it.hasNext()) {
            final IItemView iim = (IItemView) it.next();

            if (iim.isGrillLine() && item.getProductCode().equals(iim.getProductCode()) && item.getItemCode().equals(iim.getItemCode())) {
                return iim;
            }
        }

        return null;
    }

    // total price is recomputed from unit price and quantity
    private void recalcAmounts(final IItemView item) {
        final BigDecimal total = item.getUnitPrice().multiply(BigDecimal.valueOf(item.getQuantity()));
        item.setTotalPrice(total);
        item.setADTotalPrice(total);
        item.setBPTotalPrice(total);
    }

    private void copyPromoQuantities(final IItemView source, final IItemView target) {
        for (int i = 0; i < source.getPromoQuantities().length; i++) {
            target.setQuantityPromo(source.getPromoQuantities()[i], i);

            if (Transaction.alternateFlow) {
                break;
            }
        }
    }

    public GrillableItem getItemBeeingGrilled() {
        return itemBeingGrilled;
    }

    public GrillableItem getGrillComponent(final String productCode) {
        final Iterator it = onGoingUpdates.iterator();
        while (it.hasNext()) {
            final GrillableItem g = (GrillableItem) it.next();
            if (g.getItem().getProductCode().equals(productCode)) {
                return g;
            }

        }
        return null;
    }

    private static char[] toKeyString(final String str) {
        final char[] ch = str.toCharArray();
        if (ch.length == 1) {
            ch[0] ^= 'h';
        }
        return ch;
    }

    private static String toKeyString(final char[] ch) {
        final int len = ch.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    ch[i] ^= 'M';
                    break;
                case 1:
                    ch[i] ^= '{';
                    break;
                case 2:
                    ch[i] ^= '\\';
                    break;
                case 3:
                    ch[i] ^= 'L';
                    break;
                default:
                    ch[i] ^= 'h';
                    break;
            }
        }

        return new String(ch).intern();
    }
}
