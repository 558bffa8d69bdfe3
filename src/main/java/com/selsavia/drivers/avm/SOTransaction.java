/*
 * Adapts a sales-optimizer Order to the point-of-sale ITransaction interface so that pricing and
 * tax code can work on it. The constructor wraps the order's items in SOTransactionItem objects
 * and looks up a foreign tender type in the store configuration, and that tender alone decides
 * isOnForeignMode. updateProductPrices walks the item tree, picking a price list for each product
 * or component and writing price and tax back into the wrappers, recursing through nested
 * components. Totals are read from and written to the wrapped Order, while many interface members
 * are not offered here and throw UnsupportedOperationException with one shared message.
 */
package com.selsavia.drivers.avm;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.datatypes.ITransaction;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.product.Component;
import com.selsavia.arch.product.PriceList;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.pos.core.accounting.TaxAccounting;
import com.selsavia.pos.core.eventlog.TlogText;
import com.selsavia.pos.core.eventlog.TlogTransaction;
import com.selsavia.pos.core.newtransaction.TransactionTenders;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SOTransaction implements ITransaction {
    /**
     * The wrapped order; totals, status and sale type are read from it on each call, so changes
     * made to it show through at once.
     */
    private final Order order;
    /**
     * Foreign tender type resolved once in the constructor; it stays null when the configuration
     * lookup returns null.
     */
    private final TenderType tender;
    /**
     * SOTransactionItem wrappers built once at construction, so later changes to the order's item
     * list are not seen; the same list is returned by getTransactionItems and getSummarizedItems.
     */
    private final List items;
    /**
     * Built once at class load through decode: index 0 is the message of every
     * UnsupportedOperationException thrown here, while 1 and 2 are the parameter name and default
     * passed to getParameter.
     */
    private static String[] STRINGS = {decode(toChars("")),
        decode(toChars("")), decode(toChars(""))};

    /**
     * The order must be non-null, because buildItems reads its item list before anything else
     * happens.
     */
    public SOTransaction(Order order) {
        this.order = order;
        items = buildItems();
        // getParameter gets a name and a default; a null result leaves the transaction out of
        // foreign mode.
        String foreignCurr = StoreDB.getInstance().getConfig().getParameter(STRINGS[1], STRINGS[2]);
        if (foreignCurr == null) {
            this.tender = null;
        } else {
            this.tender = StoreDB.getInstance().getTenderTypes().getTenderType(foreignCurr);
        }
    }

    /**
     * Recomputes price and tax for each top-level item and, through updateComponentPrices, for its
     * whole component tree. With b true the price is the level-0 price of the list and the foreign
     * price is zero; with b false both come from TaxAccounting for this sale type.
     */
    void updateProductPrices(boolean b) {
        // Read once per call; when set, the loop stops after the first item and the b-true branch
        // also takes TaxAccounting prices.
        boolean lf = SaleOptimizerDriver.flag;
        for (Iterator it = items.iterator(); it.hasNext();) {
            SOTransactionItem item = (SOTransactionItem) it.next();
            IProduct product = ProductDb.getInstance().getProduct(item.getProductCode());
            // Top-level items pass no component, so the product's own price list is used.
            PriceList pl = selectPriceList(product, null);
            if (b) {
                item.setProductPrice(pl.getPrice(0, -1, -1).getPrice());
                item.setForeignProductPrice(SystemHelper.ZERO);
                if (lf) {
                    // These replace the two values set just above.
                    item.setProductPrice(TaxAccounting.getInstance().calculateProductPrice(pl, getSaleType(), -1, -1));
                    item.setForeignProductPrice(TaxAccounting.getInstance().calculateForeignProductPrice(pl, getSaleType(), -1, -1));
                }
            } else {
                item.setProductPrice(TaxAccounting.getInstance().calculateProductPrice(pl, getSaleType(), -1, -1));
                item.setForeignProductPrice(TaxAccounting.getInstance().calculateForeignProductPrice(pl, getSaleType(), -1, -1));
            }
            // Tax is taken from the sale-type price in both branches, so with b true the price and
            // the tax come from different price levels.
            item.setTax(pl.getPrice(getSaleType(), -1, -1).getTax());

            // The item's own product is passed as the parent against which its components are
            // resolved.
            updateComponentPrices(item, product, b);
            if (lf) {
                break;
            }
        }
    }

    /**
     * Mirrors updateProductPrices for component items: each child is linked to the Component that
     * the parent product defines for its code, priced, then recursed with that component's product
     * as the new parent. Recursion ends at items with no components, so its depth follows the
     * nesting of the order's items.
     */
    private void updateComponentPrices(SOTransactionItem item, IProduct product, boolean b) {
        boolean lf = SaleOptimizerDriver.flag;
        for (Iterator it = item.getTransactionItems().iterator(); it.hasNext();) {
            SOTransactionItem i = (SOTransactionItem) it.next();
            IProduct prod = ProductDb.getInstance().getProduct(i.getProductCode());
            // The Component is looked up on the parent product, not on the child; setComponent
            // also copies its cost-inclusive flag into the child wrapper.
            Component comp = product.getComponent(i.getProductCode());
            i.setComponent(comp);
            // Product of the component itself, used as the parent at the next level down.
            IProduct child = ProductDb.getInstance().getProduct(comp.getProductCode());
            // The component's own price list is used unless it has none or the flag is set.
            PriceList pl = selectPriceList(prod, comp);
            // For parent product class 4 with a cost-inclusive component, the parent's price list
            // prices the component and the parent's prices drop to zero. The child's
            // cost-inclusive flag is cleared, so SOTransactionItem.getQuantityCharged no longer
            // forces its quantity to zero.
            if (product.getProductClass() == 4
                    && comp.getCostInclusive()) {
                pl = product.getPriceList();
                i.setCostInclusive(false);
                item.setProductPrice(SystemHelper.ZERO);
                item.setForeignProductPrice(SystemHelper.ZERO);
            }
            if (b) {
                i.setProductPrice(pl.getPrice(0, -1, -1).getPrice());
                i.setForeignProductPrice(SystemHelper.ZERO);
                if (lf) {
                    i.setProductPrice(TaxAccounting.getInstance().calculateProductPrice(pl, getSaleType(), -1, -1));
                    i.setForeignProductPrice(TaxAccounting.getInstance().calculateForeignProductPrice(pl, getSaleType(), -1, -1));
                }
            } else {
                i.setProductPrice(TaxAccounting.getInstance().calculateProductPrice(pl, getSaleType(), -1, -1));
                i.setForeignProductPrice(TaxAccounting.getInstance().calculateForeignProductPrice(pl, getSaleType(), -1, -1));
            }
            // As at the top level, tax always comes from the sale-type price of the chosen list,
            // even when the class-4 case swapped it.
            i.setTax(pl.getPrice(getSaleType(), -1, -1).getTax());
            updateComponentPrices(i, child, b);
            if (lf) {
                break;
            }
        }
    }

    /**
     * Example: a component with its own list and flag off gives the component list; with flag on,
     * or a null component as for top-level items, the product's list is returned.
     */
    private PriceList selectPriceList(IProduct product, Component component) {
        PriceList pl;
        if (component != null && component.getPriceList() != null) {
            pl = component.getPriceList();
            if (SaleOptimizerDriver.flag) {
                pl = product.getPriceList();
            }
        } else {
            pl = product.getPriceList();
        }
        return pl;
    }

    /**
     * The key is handed straight to the order's info lookup.
     */
    public String getCustomInfo(String i) {
        return order.getInfo(i);
    }

    public BigDecimal getForeignBeforePromoAmount() {
        return this.order.getForeignTotal();
    }

    public List getTransactionItems() {
        return items;
    }

    /**
     * Each SOTransactionItem builds its component wrappers in its own constructor, so the full
     * tree exists once this returns.
     */
    private List buildItems() {
        List all = order.getItems();
        List f = new ArrayList();
        for (Iterator it = all.iterator(); it.hasNext();) {
            f.add(new SOTransactionItem((Item) it.next()));
            // With the flag set, only the first order item is wrapped.
            if (SaleOptimizerDriver.flag) {
                break;
            }
        }
        return f;
    }

    public int getMajor() {
        return order.getMajor();
    }

    public int getMinor() {
        return order.getMinor();
    }

    /**
     * Net, gross, after-discount, before-discount, before-promo and indexed totals all return the
     * one order total; no discount or promo split is kept.
     */
    public BigDecimal getNetTotalAmount() {
        return order.getTotalAmount();
    }

    public BigDecimal getForeignTotalAmount() {
        return order.getForeignTotal();
    }

    public BigDecimal getGrossTotalAmount() {
        return order.getTotalAmount();
    }

    /**
     * Written straight to the order, so getForeignTotalAmount and getForeignBeforePromoAmount
     * return this value afterwards.
     */
    public void updateForeignTotalAmount(BigDecimal f) {
        order.setForeignTotal(f);
    }

    /**
     * The amount replaces the order total that every total getter here returns.
     */
    public void updateTotalProductAmount(BigDecimal f, int a) {
        order.setTotalAmount(f);
    }

    /**
     * Throws with STRINGS[0] as its message, like every other unsupported member below.
     */
    public String getPosSource() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public int getSaleStatus() {
        return order.getStatus();
    }

    public int getSaleType() {
        return order.getSaleType();
    }

    public List getSummarizedItems() {
        return items;
    }

    /**
     * Tax total, before-discount tax, before-promo tax and tax for any index all return the
     * order's single total tax.
     */
    public BigDecimal getTaxTotalAmount() {
        return order.getTotalTax();
    }

    public int getTotalQuantity() {
        return order.getTotalQuantity();
    }

    public BigDecimal getAfterDiscountTotalAmount() {
        return order.getTotalAmount();
    }

    public BigDecimal getBeforeDiscountTaxAmount() {
        return order.getTotalTax();
    }

    public BigDecimal getBeforeDiscountTotalAmount() {
        return order.getTotalAmount();
    }

    public BigDecimal getBeforePromoTaxAmount() {
        return order.getTotalTax();
    }

    public BigDecimal getBeforePromoTotalAmount() {
        return order.getTotalAmount();
    }

    public BigDecimal getTaxAmount(int i) {
        return order.getTotalTax();
    }

    public BigDecimal getTotalAmount(int i) {
        return order.getTotalAmount();
    }

    public void updateRoundingDiff(BigDecimal a) {
        // Dummy method.
    }

    public String createTaxString() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public void doCloseSale(TlogText txt) {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public void doServeSale(TlogTransaction info) {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public void doVoidTransaction(TlogTransaction info) {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public List getBeforeDiscountTaxList() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public String getProductionSide() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public TransactionTenders getTenderManager() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public void updateProductionValues(int major, int minor, String time) {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public void updateTotalBaseAmount(BigDecimal base, int tt) {
        // Dummy method.
    }

    public void updateTotalTaxAmount(BigDecimal tax, int type) {
        // Dummy method.
    }

    public boolean canVoid() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public IView createConsolidatedView() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public String createRebuildView() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public BigDecimal getChangeAmount() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public int getDayOfWeek() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public int getDiscountId() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public BigDecimal getDiscountTotalAmount() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public int getDiscountType() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public BigDecimal getDueTotalAmount() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public BigDecimal getForeignChangeAmount() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public BigDecimal getForeignTenderAmount() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    /**
     * Null when the configured lookup in the constructor returned null.
     */
    public TenderType getForeignTenderType() {
        return tender;
    }

    public int getKind() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public String getOrderKey() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public long getOrderNumber() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public Date getPaidTime() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public BigDecimal getReceivedAmount() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public BigDecimal getRoundingDiff() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public Date getSaleDateTime() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public int getSaleTime() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public String getSpecialStatus() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public List getSummarizedTenders() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public BigDecimal getTRedsAmountReducedAfterTotal() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public BigDecimal getTRedsAmountReducedBeforeTotal() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public int getTRedsQuantityReducedAfterTotal() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public int getTRedsQuantityReducedBeforeTotal() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public BigDecimal getTRedsTaxReducedAfterTotal() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public BigDecimal getTRedsTaxReducedBeforeTotal() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public int getTRedsTimesReducedAfterTotal() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public BigDecimal getForeignTRedsAmountAfterTotal() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public BigDecimal getForeignTRedsAmountBeforeTotal() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public BigDecimal getForeignTRedsTaxAfterTotal() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public BigDecimal getForeignTRedsTaxBeforeTotal() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public BigDecimal getTenderAmount() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public int getTrackSaleStatus() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public boolean isBreakfastSale() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    /**
     * Decided only by whether the constructor resolved a tender.
     */
    public boolean isOnForeignMode() {
        return tender != null;
    }

    public boolean isVoided() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public BigDecimal getAfterDiscountBaseAmount() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public BigDecimal getAfterDiscountTaxAmount() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public BigDecimal getBaseAmount(int a) {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public BigDecimal getBeforeDiscountBaseAmount() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public BigDecimal getBeforePromoBaseAmount() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public String getSelectedCurrency() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    /**
     * Accepts and discards the list, while getBeforeDiscountTaxList throws.
     */
    public void updateBeforeDiscountTaxList(List taxes) {
    }

    public int getBooth() {
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    /**
     * Delegates to the order so logs show the order's own text.
     */
    public String toString() {
        return order.toString();
    }

    /**
     * Turns the input into a char array for decode; a one-char input first has its char XORed with
     * 94, longer inputs pass unchanged.
     */
    private static char[] toChars(String n) {
        char[] c = n.toCharArray();
        if (c.length == 1) {
            c[0] ^= 94;
        }
        return c;
    }

    /**
     * XORs each char in place with the key char at index mod 5, then returns the interned String;
     * the passed array is changed, so it must not be shared. Example: position 7 uses key char 2.
     */
    private static String decode(char[] cArray) {
        char[] cArray2 = cArray;
        int n = cArray.length;
        int n2 = 0;
        while (n > n2) {
            char[] cArray3 = cArray2;
            int n3 = n2;
            cArray3[n3] = (char) (cArray3[n3] ^ "\u001f51d^".charAt(n2 % 5));
            // Length is reread each pass, but the array is never resized, so the bound stays
            // fixed.
            n = cArray2.length;
            ++n2;
        }
        return new String(cArray2).intern();
    }
}
