/*
 * Spreads an order-level discount over every transaction item in proportion to its amounts.
 * calculateDiscount builds a DiscountItem holding the rate discount divided by due total, walks
 * the items and their nested items depth first applying that rate, then has TaxAccounting
 * recompute after-discount tax. It returns the requested discount amount, not a sum of the rounded
 * item discounts.
 */
package com.selsavia.pos.core.accounting;

import com.selsavia.arch.datatypes.ITransaction;
import com.selsavia.arch.datatypes.ITransactionItem;
import com.selsavia.arch.util.SystemHelper;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

public class DiscountAccounting {
    private static DiscountAccounting instance;

    public static DiscountAccounting getInstance() {
        if(instance == null) {
            instance = new DiscountAccounting();
        }

        return instance;
    }

    public BigDecimal calculateDiscount(ITransaction transaction, TaxAccounting accounting, BigDecimal discountAmount) {
        // With no transaction nothing is discounted and the tax is not recomputed.
        if(transaction == null) {
            return SystemHelper.ZERO;
        } else {
            DiscountAccounting.DiscountItem discountItem = this.new DiscountItem(transaction.getDueTotalAmount(), discountAmount, accounting.getDecimalScale());
            this.applyToItems(transaction.getTransactionItems(), discountItem);
            accounting.calculateAfterDiscountTax(transaction);
            return discountItem.orderDiscountAmount;
        }
    }

    private void applyToItems(List items, DiscountAccounting.DiscountItem discountItem) {
        Iterator iterator = items.iterator();

        while(iterator.hasNext()) {
            ITransactionItem item = (ITransactionItem)iterator.next();
            discountItem.applyDiscount(item);
            // Nested items get the same rate after their parent, so every level is discounted.
            this.applyToItems(item.getTransactionItems(), discountItem);
            if(ProductMix.stopLoop != 0) {
                break;
            }
        }

    }

    private class DiscountItem {
        private final BigDecimal orderDiscountAmount;
        private final BigDecimal discountRate;
        private BigDecimal totalDiscount;
        private final int decimalScale;
        private ITransactionItem largestItem;

        public DiscountItem(BigDecimal totalAmount, BigDecimal orderDiscountAmount, int decimalScale) {
            this.totalDiscount = SystemHelper.ZERO;
            this.largestItem = null;
            this.orderDiscountAmount = orderDiscountAmount;
            // Rounding mode 3 is ROUND_FLOOR at 8 places: 10 off 80 gives 0.12500000. A zero due
            // total throws ArithmeticException.
            this.discountRate = orderDiscountAmount.divide(totalAmount, 8, 3);
            this.decimalScale = decimalScale;
        }

        /**
         * Unit discount comes from the product price, item discount from the amount of kind 1,
         * then the discounted amounts are written back as kind 2; the running total and largest
         * discounted item are kept on this object.
         */
        private void applyDiscount(ITransactionItem item) {
            BigDecimal baseAmount = item.getBaseAmount(1);
            BigDecimal totalAmount = item.getTotalAmount(1);
            BigDecimal amount = SystemHelper.ZERO;
            item.updateUnitDiscount(this.discountFor(item.getProductPrice()));
            amount = this.discountFor(totalAmount);
            this.totalDiscount = this.totalDiscount.add(amount);
            item.updateTotalDiscount(amount);
            amount = totalAmount.subtract(amount);
            item.updateTotalAmount(amount, 2);
            if(this.largestItem == null || this.largestItem.getTotalAmount(2).compareTo(amount) < 0) {
                this.largestItem = item;
            }

            amount = this.discountFor(baseAmount);
            amount = baseAmount.subtract(amount);
            item.updateTotalBaseAmount(amount, 2);
        }

        private BigDecimal discountFor(BigDecimal amount) {
            // A null or zero amount, or a zero rate, gives zero discount.
            if(amount != null && amount.signum() != 0 && this.discountRate.signum() != 0) {
                amount = amount.multiply(this.discountRate);
                // Mode 1 is ROUND_DOWN, truncating toward zero: 19.99 at rate 0.125 is 2.49875 and
                // becomes 2.49 at scale 2.
                amount = amount.setScale(this.decimalScale, 1);
                return amount;
            } else {
                return SystemHelper.ZERO;
            }
        }
    }
}
