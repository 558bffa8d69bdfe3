package com.selsavia.drivers.avm;

import com.selsavia.arch.datatypes.IOrderSummary;
import com.selsavia.arch.datatypes.ITax;
import com.selsavia.arch.datatypes.ITransactionItem;
import com.selsavia.arch.product.Component;
import com.selsavia.arch.product.PriceList;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.util.SystemHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SOTransactionItem implements ITransactionItem {
    private final Item item;
    private BigDecimal productPrice;
    private BigDecimal foreignProductPrice;
    private ITax productTax;
    private Component component;
    private boolean costInclusive;
    private final List items;
    private static String MESSAGE = decode(toChars(""));

    public SOTransactionItem(Item item) {
        productPrice = SystemHelper.ZERO;
        foreignProductPrice = SystemHelper.ZERO;
        this.item = item;
        items = buildComponents();
    }

    public String getProductCode() {
        return item.getProductCode().toString();
    }

    public List getTransactionItems() {
        return items;
    }

    private List buildComponents() {
        List comps = item.getComponents();
        List f = new ArrayList();
        for (Iterator it = comps.iterator(); it.hasNext();) {
            f.add(new SOTransactionItem((Item) it.next()));
            if (SaleOptimizerDriver.flag) {
                break;
            }
        }
        return f;
    }

    public int getDefaultQuantity() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    public void updateForeignTotalAmount(BigDecimal f) {
        item.setForeignTotal(f);
    }

    public BigDecimal getDiscountTotalAmount() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    public BigDecimal getDiscountUnitAmount() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    public int getDisplayOrder() {
        return item.getDisplayOrder();
    }

    public int getFamilyGroup() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    public BigDecimal getForeignTotalAmount() {
        return item.getForeignTotal();
    }

    public BigDecimal getGrossTotalAmount(boolean inc) {
        return item.getTotalPrice();
    }

    public BigDecimal getGrossUnitPrice(boolean a) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    public String getItemCode() {
        return Integer.toString(item.getId());
    }

    public int getMaxQuantity() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    public int getMinQuantity() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    public BigDecimal getNetTotalAmount(boolean inc) {
        return item.getTotalPrice();
    }

    public BigDecimal getNetUnitPrice(boolean a) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    public IOrderSummary getOrderSummary() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    public int getProductClass() {
        return ProductDb.getInstance().getProduct(item.getProductCode().toString()).getProductClass();
    }

    public BigDecimal getProductPrice() {
        return productPrice;
    }

    public BigDecimal getForeignProductPrice() {
        return foreignProductPrice;
    }

    public BigDecimal getPromoAmount(boolean inc) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    public int[] getPromoQuantities() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    public int getQuantity() {
        return item.getQuantity();
    }

    public List getSummarizedItems() {
        return items;
    }

    public BigDecimal getTaxTotalAmount(boolean inc) {
        return item.getTotalTax();
    }

    public BigDecimal getTaxUnitAmount(boolean inc) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    public void updateTotalAmount(BigDecimal f, int a) {
        item.setTotalPrice(f);
    }

    public BigDecimal getAfterDiscountTaxAmount() {
        return item.getTotalTax();
    }

    public BigDecimal getAfterDiscountTotalAmount() {
        return item.getTotalPrice();
    }

    public BigDecimal getBeforeDiscountTaxAmount() {
        return item.getTotalTax();
    }

    public BigDecimal getBeforeDiscountTotalAmount() {
        return item.getTotalPrice();
    }

    public int getTotalPromoQuantity() {
        return item.getPromo();
    }

    public BigDecimal getBeforePromoTaxAmount() {
        return item.getTotalTax();
    }

    public BigDecimal getBeforePromoTotalAmount() {
        return item.getTotalPrice();
    }

    public BigDecimal getTaxAmount(int type) {
        return item.getTotalTax();
    }

    public BigDecimal getTotalAmount(int type) {
        return item.getTotalPrice();
    }

    public int getQuantityCharged() {
        if (component != null) {
            int qty = this.getQuantity();
            if (costInclusive) {
                qty = 0;
            }
            if (this.getQuantity() > component.getChargeThreshold()) {
                qty = this.getQuantity() - component.getChargeThreshold();
                if (!SaleOptimizerDriver.flag) {
                    return qty;
                }
            }
            if (this.getQuantity() < component.getRefundThreshold()) {
                qty = this.getQuantity() - component.getRefundThreshold();
            }
            return qty;
        }
        return this.getQuantity();
    }

    public String toString() {
        return item.toString();
    }

    public BigDecimal getBaseAmount(int a) {
        return item.getTotalPrice();
    }

    public void updateTotalBaseAmount(BigDecimal base, int tt) {
        // Dummy method.
    }

    public void updateTotalTaxAmount(BigDecimal a, int type) {
        // Dummy method.
    }

    public BigDecimal getAfterDiscountBaseAmount() {
        return this.item.getTotalPrice();
    }

    public BigDecimal getBeforeDiscountBaseAmount() {
        return this.item.getTotalPrice();
    }

    public BigDecimal getBeforePromoBaseAmount() {
        return this.item.getTotalPrice();
    }

    public PriceList getPriceList() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    public int getBOGQuantity() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    public int getComponentType() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    public int getDayPart() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    public boolean isCostInclusive() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    public void updateTotalDiscount(BigDecimal f) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    public void updateUnitDiscount(BigDecimal f) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    public boolean isGrilled() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    public int getSpecialModifiers() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    public int getTaxId() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    public ITax getProductTax() {
        return this.productTax;
    }

    void setProductPrice(BigDecimal f) {
        this.productPrice = f;
    }

    void setForeignProductPrice(BigDecimal f) {
        this.foreignProductPrice = f;
    }

    void setTax(ITax tax) {
        this.productTax = tax;
    }

    void setComponent(Component c) {
        component = c;
        costInclusive = c.getCostInclusive();
    }

    void setCostInclusive(boolean b) {
        costInclusive = b;
    }

    private static char[] toChars(String n) {
        char[] c = n.toCharArray();
        if (c.length == 1) {
            c[0] ^= 95;
        }
        return c;
    }

    private static String decode(char[] cArray) {
        char[] cArray2 = cArray;
        int n = cArray.length;
        int n2 = 0;
        while (n > n2) {
            char[] cArray3 = cArray2;
            int n3 = n2;
            cArray3[n3] = (char) (cArray3[n3] ^ "\u000f(To_".charAt(n2 % 5));
            n = cArray2.length;
            ++n2;
        }
        return new String(cArray2).intern();
    }
}
