/*
 * Rebuilds a Transaction from view data by copying custom info, pre-processing the view, then
 * replaying each item view as telog events committed through CoreEntityHelper. Items with a
 * non-negative quantity become sale events, plus any promotion events and child items. Items with
 * a negative quantity become void events. After the items, the track-sale flag, the totals and the
 * tenders are brought over. A product that fails validation, or a void larger than what the
 * transaction holds, is skipped. Any Throwable is logged together with the view's XML and turns
 * the result into false.
 */
package com.selsavia.pos.core.newtransaction;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.views.IItemTenderView;
import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.eventlog.TLogNewSale;
import com.selsavia.rps.ClientProperties;

import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Used for rebuilding a transacation through viewdata
 */
public class RpsTransactionRebuilder extends TransactionRebuilder {
    

    private static final Log LOG = LogFactory.getLog(RpsTransactionRebuilder.class);

    /**
     * Used for rebuilding a transaction
     * 
     * @param transaction the transaction to rebuild
     * @param view the view data for transaction
     * @param eventAction action of event
     * @param props the client properties
     * @return true if rebuilt successfully
     */
    public static boolean rebuildTransaction(final Transaction transaction, final IView view, final int eventAction,
            final ClientProperties props) {
        try {
            boolean retValue = true;

            // Custom info is restored before any item event is committed.
            rebuildCustomInfo(view, transaction);

            preProcessView(view);

            for (Iterator iter = view.getItemView().iterator(); iter.hasNext();) {
                IItemView itemView = (IItemView) iter.next();

                // validate an item
                if (!validateProduct(itemView.getProductCode(), transaction.getDayOfWeek(), transaction.getSaleTime())) {
                    // A product rejected for the transaction's day of week and sale time is only
                    // logged and skipped, and the result stays true; with alternateFlow the
                    // remaining items are dropped too.
                    LOG.info(messages[0] + itemView.getProductCode());
                    if (Transaction.alternateFlow) {
                        break;
                    }
                    continue;
                }

                // A zero quantity takes this sale branch, so the void branch below only ever sees
                // strictly negative quantities.
                if (itemView.getQuantity() >= 0) {
                    // Items sold by a promotion always use event id 3 instead of the caller's
                    // eventAction: a getSoldByPromotion() of 0 keeps eventAction, and any other
                    // value gives 3.
                    final int saleEventID = itemView.getSoldByPromotion() == 0 ? eventAction : 3;
                    final TLogNewSale saleEvent = TransactionTelogHelper.createTElogSaleItem(transaction, itemView.getProductCode(),
                            itemView.getUnitPrice(), itemView.getQuantity(), saleEventID, itemView.getQuantityChanged());
                    CoreEntityHelper.commit(true, props.getRegister(), saleEvent, props.getEvent());

                    // This is read after the commit, and the promotion events and the child
                    // rebuild below take their item code and price from it rather than from the
                    // view.
                    final TransactionItem item = transaction.getSelectedItem();
                    // Need to handle promotion items here
                    if (itemView.getQuantityPromo() > 0) {
                        // Each array index i is passed as the promotion slot, so {0, 2} commits a
                        // single promotion event of quantity 2 for slot 1.
                        final int[] promoIds = itemView.getPromoQuantities();
                        for (int i = 0; i < promoIds.length; i++) {
                            final int quantity = promoIds[i];

                            if (quantity > 0) {
                                CoreEntityHelper.commit(TransactionTelogHelper.createTElogPromoItem(transaction, item.getItemCode(),
                                        item.getProductPrice(), quantity, i));
                            }

                            // With alternateFlow only slot 0 is examined.
                            if (Transaction.alternateFlow) {
                                break;
                            }
                        }
                    }

                    // The path array is filled from the root, starting with the item code, and
                    // handed to rebuildItemChildren.
                    final String[] path = new String[10];
                    path[0] = itemView.getItemCode();

                    rebuildItemChildren(transaction, itemView, itemView.getQuantity(), eventAction, path, item
                            .getItemCode());
                    continue;
                }

                // When eventAction is 0, negative quantities are silently ignored. Otherwise the
                // quantity is negated, so -2 voids 2 units.
                if (itemView.getQuantity() < 0 && eventAction != 0) {
                    final TLogNewSale voidEvent = TransactionTelogHelper.createTElogVoidItem(transaction, itemView.getItemCode(),
                            itemView.getUnitPrice(), -itemView.getQuantity(), eventAction);
                    // A void that exceeds the quantity on the transaction is not committed; the
                    // method then returns false but still processes the later items.
                    if (transaction.isThereEnoughQuantityToVoid(voidEvent)) {
                        CoreEntityHelper.commit(voidEvent);
                    } else {
                        retValue = false;
                        if (Transaction.alternateFlow) {
                            break;
                        }
                        continue;
                    }
                }

            }

            // carry the track sale flag from the view over to the transaction
            if ((view.getTrackSaleStatus() & 2) != 0) {
                // This only sets bit 2 on the transaction and never clears it.
                transaction.updateTrackSaleStatus(2);
            }

            // Totals are recomputed after every item event and before the tenders are applied.
            transaction.updateTotals();

            rebuildTenders(view, transaction, props);

            return retValue;
        } catch (final Throwable e) {
            LOG.error(messages[1], e);
            LOG.error(view.toXML());
        }

        return false;
    }

    /**
     * Applies each tender view getQuantity() times, resolving the tender type by id from StoreDB.
     * It does nothing when the tender list is null or empty or the transaction is null, but the
     * view itself must not be null.
     */
    public static void rebuildTenders(final IView view, final Transaction transaction, final ClientProperties props) {
        if ((view.getItemTenderView() != null) && !view.getItemTenderView().isEmpty() && (transaction != null)) {
            final TransactionTenders tm = transaction.getTenderManager();
            for (final Iterator iter = view.getItemTenderView().iterator(); iter.hasNext();) {
                final IItemTenderView itemTenderView = (IItemTenderView) iter.next();
                // A quantity of 3 applies the same local and foreign amounts three times; a
                // quantity of 0 or below applies nothing.
                for (int i = 0; i < itemTenderView.getQuantity(); i++) {
                    tm.applyTender(StoreDB.getInstance().getTenderTypes().getTenderType(itemTenderView.getId()), itemTenderView
                            .getLocalAmount(), itemTenderView.getForeignAmount(), itemTenderView.getKind(), itemTenderView.getExtAuth());

                    if (Transaction.alternateFlow) {
                        return;
                    }
                }
            }
        }
    }

    // First decoding step of an obfuscated string constant
    private static char[] charsOf(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 54;
        return chars;
    }

    // Second decoding step: xor with a five byte key
    private static String stringOf(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        for (int index = 0; index < length; index++) {
            result[index] ^= (index % 5) == 0 ? 77 : (index % 5) == 1 ? 90 : (index % 5) == 2 ? 8 : (index % 5) == 3 ? 9 : 54;
        }
        return new String(result).intern();
    }

    /**
     * messages[0] prefixes the logged code of a rejected product, and messages[1] is the error
     * logged when the rebuild throws.
     */
    private static String messages[] = { stringOf(charsOf("")), stringOf(charsOf("")) };
}
