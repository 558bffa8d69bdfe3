/*
 * Computes tax, price and foreign-currency totals for a transaction and its nested items, and
 * writes the results back into the transaction and its items. A lazily created singleton reads
 * currency decimals and the calculation mode from the store profile once, at construction.
 * calculatePrices fills each item's total and base amounts for calculate indexes 0 and 1.
 * calculateTaxItems then groups items by resolved TaxType into TaxItem accumulators, rounds each
 * group, corrects the largest item for rounding drift and pushes the sums into the transaction.
 * createTaxString serialises the index-1 list that calculateTax stores. calculateForeignTotal
 * converts item amounts through ForeignTotals and then adjusts or replaces the foreign total
 * according to the exchange mode.
 */
package com.selsavia.pos.core.accounting;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.ForeignCurrency;
import com.selsavia.arch.config.wrappers.TaxType;
import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.datatypes.ITax;
import com.selsavia.arch.datatypes.ITransaction;
import com.selsavia.arch.datatypes.ITransactionItem;
import com.selsavia.arch.product.PriceList;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionItem;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The instance held by getInstance may be this class or the NavyAccounting subclass, so callers
 * should reach it only through getInstance.
 */
public class TaxAccounting extends AbstractDestroyableSingleton {

  /**
   * Base that the tax rate is divided against in calculateTax, with the rate added to it for
   * tax-inclusive types; it is built once at class load through prepare and decrypt.
   */
  private static final BigDecimal ONE_HUNDRED = new BigDecimal(decrypt(prepare("")));

  /**
   * Section prefixes for createTaxString: index 0 opens the regular section, index 1 the discount
   * section and index 2 the special section.
   */
  private static String[] strings = {decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare(""))};

  /**
   * Currency decimals that every rounded tax and every zeroed total is scaled to; it falls back to
   * 2 when no store profile is loaded.
   */
  private final int decimalsScale;
  /**
   * Mode 0 sums per-item unrounded taxes in accumulate; mode 1 leaves that sum alone and
   * recomputes each group's tax from its summed base in applyTaxRounding.
   */
  private final int calculationMode;
  /**
   * Fallback from resolveTaxType when an item has no tax or its entry is not in the tax table; its
   * rate is zero, so it always yields a zero tax at decimalsScale.
   */
  private final TaxType defaultTaxType;

  /**
   * Stays null until the first getInstance call; destroySingleton and reset clear it, so the next
   * call rebuilds it from the store profile current at that time.
   */
  private static TaxAccounting instance = null;

  TaxAccounting() {
    // The profile is looked up again for each field; without a profile the defaults of 2 decimals
    // and mode 0 apply.
    if (StoreDB.getInstance().getStoreProfile() != null) {
      decimalsScale = StoreDB.getInstance().getStoreProfile().getLocalization().getCurrencyDecimals();
      calculationMode = StoreDB.getInstance().getStoreProfile().getTaxDefinition().getCalculationType();
    } else {
      decimalsScale = 2;
      calculationMode = 0;
    }
    this.defaultTaxType = new TaxType();
    this.defaultTaxType.setPrecision(this.decimalsScale);
    this.defaultTaxType.setTaxCalcType(1);
    this.defaultTaxType.setTaxRate(SystemHelper.ZERO);
    this.defaultTaxType.setTaxId("0");
    this.defaultTaxType.setRounding(BigDecimal.ROUND_HALF_EVEN);
  }

  public static TaxAccounting getInstance() {
    assertInstance();
    return instance;
  }

  /**
   * The class is picked once, on first use, from ForeignCurrencyHelper.isNavyBase(), and stays
   * fixed until reset or destroySingleton clears the instance.
   */
  private static void assertInstance() {
    if (instance != null) {
      return;
    }
    if (ForeignCurrencyHelper.isNavyBase()) {
      instance = new NavyAccounting();
    } else {
      instance = new TaxAccounting();
    }
  }

  public void destroySingleton() {
    instance = null;
  }

  public static void reset() {
    instance = null;
  }

  public int getDecimalScale() {
    return this.decimalsScale;
  }

  /*------------------------------------------------------------------------*
   * Tax Calculation                                                        *
   *------------------------------------------------------------------------*/

  public void calculateTax(ITransaction transaction) {
    // Mandatory group
    calculateTaxItems(transaction, 0);
    // Indexes 0 and 1 both update the transaction totals, but only the index-1 list is stored,
    // because it is the list that createTaxString later reads.
    List beforeDiscountTaxList = this.calculateTaxItems(transaction, 1);
    transaction.updateBeforeDiscountTaxList(beforeDiscountTaxList);
  }

  /**
   * Index 2 reads each item's after-discount base amount, so those amounts must already be set on
   * the items before this runs.
   */
  protected void calculateAfterDiscountTax(ITransaction transaction) {// Discount
                                                                      // group
    calculateTaxItems(transaction, 2);
  }

  /**
   * Returns null for a null transaction; otherwise it returns the TaxItems in the order their tax
   * types first appear, after each one has been rounded and has had its rounding drift pushed to
   * its largest item.
   */
  private List calculateTaxItems(ITransaction transaction, int calculateIndex) {
    TaxItem currentTaxItem;
    BigDecimal taxAmount = SystemHelper.ZERO;
    BigDecimal baseAmount = SystemHelper.ZERO;
    BigDecimal totalAmount = SystemHelper.ZERO;
    List taxItems;
    int taxItemIndex;

    if (transaction == null) {
      return null;
    }

    // Collect tax per tax type
    taxItems = new ArrayList(2);
    // The recursion starts with factors 1 and 0 over the top-level items, and nested items of
    // every depth land in the same list.
    this.collectTaxItems(calculateIndex, transaction.getTransactionItems(), 1, 0, taxItems);

    // Accumulate all tax types
    currentTaxItem = null;
    for (taxItemIndex = 0; taxItemIndex < taxItems.size(); taxItemIndex++) {
      currentTaxItem = (TaxItem) taxItems.get(taxItemIndex);
      // Rounding happens before summing, so the transaction totals equal the sum of the per-type
      // rounded taxes rather than a rounding of one unrounded total.
      currentTaxItem.applyTaxRounding();
      taxAmount = currentTaxItem.addTaxAmount(taxAmount);
      baseAmount = currentTaxItem.addBaseAmount(baseAmount);
      totalAmount = currentTaxItem.addTotalAmount(totalAmount);
    }

    // update transaction
    transaction.updateTotalBaseAmount(baseAmount, calculateIndex);
    transaction.updateTotalTaxAmount(taxAmount, calculateIndex);
    transaction.updateTotalProductAmount(totalAmount, calculateIndex);

    return taxItems;
  }

  /**
   * Rounds twice: first to the tax type's own precision inside calculateTax, then to decimalsScale
   * using the same rounding mode.
   */
  private BigDecimal calculateRoundedTax(BigDecimal price, TaxType taxType) {
    return this.calculateTax(price, taxType).setScale(this.decimalsScale, taxType.getRounding());
  }

  /**
   * For tax calc type 1 the tax is taken out of an amount that already contains it: rate times
   * amount over ONE_HUNDRED plus rate. Any other calc type gives rate times amount over
   * ONE_HUNDRED. The result is kept at the tax type's precision.
   */
  private static BigDecimal calculateTax(BigDecimal amount, TaxType taxType) {
    BigDecimal hundredPlusTaxRate = ONE_HUNDRED;
    if (taxType.getTaxCalcType() == 1) {
      hundredPlusTaxRate = hundredPlusTaxRate.add(taxType.getTaxRate());
    }
    return taxType.getTaxRate().multiply(amount).divide(hundredPlusTaxRate, taxType.getPrecision(),
        taxType.getRounding());
  }

  /**
   * A null or unknown tax gives the zero-rate default, so the result is zero at decimalsScale.
   */
  public BigDecimal calculateTaxAmount(BigDecimal amount, ITax tax) {
    return this.calculateRoundedTax(amount, this.resolveTaxType(tax));
  }

  /*------------------------------------------------------------------------*
   * ITax String                                                                 *
   *------------------------------------------------------------------------*/

  public String createTaxString(ITransaction transaction) {
    StringBuffer regularTaxString;
    StringBuffer specialTaxString;
    StringBuffer discountTaxString;

    // The list is the one stored by calculateTax for index 1, so calculateTax must run first; each
    // element is cast to TaxItem.
    Iterator taxItems = transaction.getBeforeDiscountTaxList().iterator();
    TaxItem taxItem;
    // The sections are filled in a single pass but joined in the order discount, regular, special.
    // Each entry reads "|taxId;base;tax" and uses unscaled digits with no decimal point: a tax of
    // 12.34 at two decimals prints as 1234.
    discountTaxString = new StringBuffer(strings[1]);
    regularTaxString = new StringBuffer(strings[0]);
    specialTaxString = new StringBuffer(strings[2]);
    while (taxItems.hasNext()) {
      taxItem = (TaxItem) taxItems.next();
      // Within each section, tax types whose base in that section is zero or negative are left
      // out.
      if (taxItem.baseAmount.signum() > 0) {
        discountTaxString.append("|");
        discountTaxString.append(taxItem.taxType.getTaxId() + ";");
        discountTaxString.append(taxItem.baseAmount.unscaledValue() + ";");
        discountTaxString.append(taxItem.taxAmount.unscaledValue());
      }
      if (taxItem.baseAmountRegular.signum() > 0) {
        regularTaxString.append("|");
        regularTaxString.append(taxItem.taxType.getTaxId() + ";");
        regularTaxString.append(taxItem.baseAmountRegular.unscaledValue() + ";");
        regularTaxString.append(taxItem.taxAmountRegular.unscaledValue());
      }
      // Skips only the special entry; the discount and regular entries for this item have already
      // been appended.
      if (taxItem.baseAmountSpecial.signum() <= 0) {
        continue;
      }
      specialTaxString.append("|");
      specialTaxString.append(taxItem.taxType.getTaxId() + ";");
      specialTaxString.append(taxItem.baseAmountSpecial.unscaledValue() + ";");
      specialTaxString.append(taxItem.taxAmountSpecial.unscaledValue());
    }
    return discountTaxString.append(regularTaxString.toString()).append(specialTaxString.toString()).toString();
  }

  /*------------------------------------------------------------------------*
   * Support *
   *------------------------------------------------------------------------*/

  private void collectTaxItems(int calculateIndex, List transactionItems, int quantityFactor, int promotionFactor,
      List taxItems) {
    // Walks items depth-first, accumulating each parent before its children, and every level adds
    // to the shared taxItems list.
    TaxType taxType;
    TaxItem taxItem = null;
    ITransactionItem transactionItem;

    Iterator transactionItemsIterator = transactionItems.iterator();
    while (transactionItemsIterator.hasNext()) {
      transactionItem = (ITransactionItem) transactionItemsIterator.next();

      // Get TaxType
      taxType = this.resolveTaxType(transactionItem.getProductTax());
      // The last matched TaxItem is reused while consecutive items share a tax type, which avoids
      // the linear search; the cache is local, so each recursion level starts empty.
      if (taxItem == null || !taxItem.taxType.equals(taxType)) {
        taxItem = this.findOrCreateTaxItem(taxItems, taxType, calculateIndex);
      }

      // Accumulate tax amounts
      taxItem.accumulate(transactionItem);

      // Nested items
      this.collectTaxItems(calculateIndex, transactionItem.getTransactionItems(), quantityFactor
          * transactionItem.getQuantity(), promotionFactor * transactionItem.getTotalPromoQuantity(), taxItems);
    }
  }

  /*------------------------------------------------------------------------*
   * Product prices *
   *------------------------------------------------------------------------*/

  public BigDecimal calculateUnitAmount(ITransactionItem currentItem) {
    // Parent price plus every nested price times its quantity charged, recursively; nested
    // quantities are not scaled by their parent's. Example: parent 5.00 with a child of 1.00 times
    // 2, which has a grandchild of 0.50 times 3, gives 5.00 + 2.00 + 1.50 = 8.50.
    return currentItem.getProductPrice().add(this.sumUnitPrices(currentItem.getTransactionItems()));
  }

  private BigDecimal sumUnitPrices(List transactionItems) {
    BigDecimal sum = SystemHelper.ZERO;
    ITransactionItem currentItem;

    Iterator transactionItemsIterator = transactionItems.iterator();
    while (transactionItemsIterator.hasNext()) {
      currentItem = (ITransactionItem) transactionItemsIterator.next();
      sum = sum.add(currentItem.getProductPrice().multiply(BigDecimal.valueOf(currentItem.getQuantityCharged())))
          .add(this.sumUnitPrices(currentItem.getTransactionItems()));
    }

    return sum;
  }

  /**
   * Same recursion as calculateUnitAmount, applied to foreign product prices.
   */
  public BigDecimal calculateUnitForeignAmount(ITransactionItem currentItem) {
    return currentItem.getForeignProductPrice().add(this.sumUnitForeignPrices(currentItem.getTransactionItems()));
  }

  private BigDecimal sumUnitForeignPrices(List transactionItems) {
    BigDecimal sum = SystemHelper.ZERO;
    ITransactionItem currentItem;

    Iterator transactionItemsIterator = transactionItems.iterator();
    while (transactionItemsIterator.hasNext()) {
      currentItem = (ITransactionItem) transactionItemsIterator.next();
      sum = sum.add(currentItem.getForeignProductPrice().multiply(BigDecimal.valueOf(currentItem.getQuantityCharged())))
          .add(this.sumUnitForeignPrices(currentItem.getTransactionItems()));
    }
    return sum;
  }

  /*------------------------------------------------------------------------*
   * Support *
   *------------------------------------------------------------------------*/

  /*
   * To calculate unit tax amount TaxAccounting.calculateRoundedTax For full
   * price etc. TaxAccounting.calculateTax
   */

  public BigDecimal calculateUnitTax(TransactionItem currentItem) {
    // Each unit tax is rounded to decimalsScale before it is multiplied by the quantity charged,
    // so the result is a sum of rounded unit taxes, not the tax on the summed price.
    return this.calculateRoundedTax(currentItem.getProductPrice(), this.resolveTaxType(currentItem.getProductTax()))
        .add(this.sumUnitTaxes(currentItem.getTransactionItems()));
  }

  private BigDecimal sumUnitTaxes(List transactionItems) {
    BigDecimal sum = SystemHelper.ZERO;
    ITransactionItem currentItem;

    Iterator transactionItemsIterator = transactionItems.iterator();
    while (transactionItemsIterator.hasNext()) {
      currentItem = (ITransactionItem) transactionItemsIterator.next();
      sum = sum.add(
          this.calculateRoundedTax(currentItem.getProductPrice(), this.resolveTaxType(currentItem.getProductTax()))
              .multiply(BigDecimal.valueOf(currentItem.getQuantityCharged()))).add(
          this.sumUnitTaxes(currentItem.getTransactionItems()));
    }

    return sum;
  }

  /*
   * To calculate unit tax amount
   * TaxAccounting.calculateRoundedTax(product.getForeignPrice()........)
   * For full price etc.
   */

  public BigDecimal calculateUnitForeignTax(TransactionItem currentItem) {
    // Uses the item's local tax type applied to foreign prices, rounded per unit in the same way
    // as calculateUnitTax.
    return this.calculateRoundedTax(currentItem.getForeignProductPrice(),
        this.resolveTaxType(currentItem.getProductTax())).add(this.sumUnitForeignTaxes(currentItem.getTransactionItems()));
  }

  private BigDecimal sumUnitForeignTaxes(List transactionItems) {
    BigDecimal sum = SystemHelper.ZERO;
    ITransactionItem currentItem;

    Iterator transactionItemsIterator = transactionItems.iterator();
    while (transactionItemsIterator.hasNext()) {
      currentItem = (ITransactionItem) transactionItemsIterator.next();
      sum = sum.add(
          this.calculateRoundedTax(currentItem.getForeignProductPrice(), this.resolveTaxType(currentItem.getProductTax()))
              .multiply(BigDecimal.valueOf(currentItem.getQuantityCharged()))).add(
          this.sumUnitForeignTaxes(currentItem.getTransactionItems()));
    }

    return sum;
  }

  /*------------------------------------------------------------------------*
   * Calculate price list *
   *------------------------------------------------------------------------*/

  public void calculatePrices(ITransactionItem transactionItem) {
    // Top-level items start with a quantity factor of 1 and their own promotion quantity as the
    // promotion factor.
    this.calculateItemPrices(transactionItem, 1, transactionItem.getTotalPromoQuantity());
  }

  private void calculateItemPrices(ITransactionItem transactionItem, int quantityFactor, int promoFactor) {
    int quantity;
    BigDecimal totalAmount;
    BigDecimal price;

    // The charged quantity is scaled by the quantities of the enclosing items passed down from
    // calculateItemPrices.
    quantity = transactionItem.getQuantityCharged() * quantityFactor;

    price = transactionItem.getProductPrice();
    // A zero price or zero quantity zeroes all three indexes at decimalsScale; the nonzero branch
    // below sets only indexes 0 and 1.
    if (price.signum() == 0 || quantity == 0) {
      totalAmount = SystemHelper.ZERO.setScale(this.decimalsScale, this.defaultTaxType.getRounding());
      transactionItem.updateTotalAmount(totalAmount, 0);
      transactionItem.updateTotalBaseAmount(totalAmount, 0);
      transactionItem.updateTotalAmount(totalAmount, 1);
      transactionItem.updateTotalBaseAmount(totalAmount, 1);
      transactionItem.updateTotalAmount(totalAmount, 2);
      transactionItem.updateTotalBaseAmount(totalAmount, 2);
    } else {
      totalAmount = price.multiply(BigDecimal.valueOf(quantity));

      transactionItem.updateTotalAmount(totalAmount, 0);
      // Items with tax code 2 keep their total but get a zero base, so accumulate records zero tax
      // for them while their total still counts.
      if (transactionItem.getProductTax().getTaxCode() == 2) {
        transactionItem.updateTotalBaseAmount(SystemHelper.ZERO, 0);
      } else {
        transactionItem.updateTotalBaseAmount(totalAmount, 0);
      }

      // Index 1 leaves out promoted units. Example: price 2.50, quantity 3, promotion 1 gives 7.50
      // for index 0 and 2.50 times 2 = 5.00 for index 1.
      if (promoFactor != 0) {
        totalAmount = transactionItem.getProductPrice().multiply(BigDecimal.valueOf(quantity - promoFactor));
      }

      transactionItem.updateTotalAmount(totalAmount, 1);
      if (transactionItem.getProductTax().getTaxCode() == 2) {
        transactionItem.updateTotalBaseAmount(SystemHelper.ZERO, 1);
      } else {
        transactionItem.updateTotalBaseAmount(totalAmount, 1);
      }
    }

    // Summarized items are scaled by this item's quantity, not its charged quantity, and their
    // promotion factor is the current factor times their own quantity.
    Iterator transactionItemsIterator = transactionItem.getSummarizedItems().iterator();
    while (transactionItemsIterator.hasNext()) {
      ITransactionItem summarizedItem = (ITransactionItem) transactionItemsIterator.next();
      this.calculateItemPrices(summarizedItem,
          quantityFactor * transactionItem.getQuantity(), promoFactor * summarizedItem.getQuantity());
    }
  }

  /*------------------------------------------------------------------------*
   * Supporting *
   *------------------------------------------------------------------------*/

  private TaxItem findOrCreateTaxItem(List taxItems, TaxType taxType, int calculateIndex) {
    // Linear search by TaxType.equals; a new TaxItem is appended at the end, so list order follows
    // first appearance, and that order is the entry order in createTaxString.
    TaxItem taxItem = null;
    for (int index = 0; index < taxItems.size(); index++) {
      taxItem = (TaxItem) taxItems.get(index);
      if (taxItem.taxType.equals(taxType)) {
        break;
      }
      taxItem = null;
    }

    if (taxItem == null) {
      taxItem = new TaxItem(taxType, calculateIndex);
      taxItems.add(taxItem);
    }

    return taxItem;
  }

  /**
   * Looks the item's entry up in the store tax table map; a null tax or an entry missing from the
   * table both fall back to defaultTaxType.
   */
  private TaxType resolveTaxType(ITax tuple) {
    TaxType taxType;
    if (tuple == null) {
      return this.defaultTaxType;
    }
    taxType = (TaxType) StoreDB.getInstance().getTaxTable().getTaxType().get(tuple.getEntry());
    if (taxType == null) {
      return this.defaultTaxType;
    }
    return taxType;
  }

  /**
   * Accumulates one tax type at one calculate index. Global sums cover all items, special sums
   * cover product class 8, and regular sums cover every other class. taxTotal sums the items' own
   * tax totals and is used to measure rounding drift.
   */
  private final class TaxItem {

    // Total
    private BigDecimal totalAmount = SystemHelper.ZERO;

    private final TaxType taxType;

    // Global
    private BigDecimal taxTotal = SystemHelper.ZERO;
    private BigDecimal taxAmount = SystemHelper.ZERO;
    private BigDecimal baseAmount = SystemHelper.ZERO;

    // Regular
    private BigDecimal taxAmountRegular = SystemHelper.ZERO;
    private BigDecimal baseAmountRegular = SystemHelper.ZERO;

    // Special
    private BigDecimal taxAmountSpecial = SystemHelper.ZERO;
    private BigDecimal baseAmountSpecial = SystemHelper.ZERO;

    private final int calculateIndex;

    /**
     * The item with the largest tax total; because the comparison is strict, the first item wins a
     * tie.
     */
    private ITransactionItem maxTaxItem = null;

    private TaxItem(TaxType taxType, int calculateIndex) {
      this.taxType = taxType;
      this.calculateIndex = calculateIndex;
    }

    private BigDecimal addTaxAmount(BigDecimal amount) {
      return amount.add(this.taxAmount);
    }

    private BigDecimal addBaseAmount(BigDecimal amount) {
      return amount.add(this.baseAmount);
    }

    private BigDecimal addTotalAmount(BigDecimal amount) {
      return amount.add(this.totalAmount);
    }

    private void applyTaxRounding() {
      // In mode 1 the three taxes are recomputed from their summed bases at the tax type's
      // precision, replacing the per-item sums.
      if (calculationMode == 1) {
        this.taxAmount = calculateTax(this.baseAmount, this.taxType);
        this.taxAmountRegular = calculateTax(this.baseAmountRegular, this.taxType);
        this.taxAmountSpecial = calculateTax(this.baseAmountSpecial, this.taxType);
      }
      // Apply rounding
      this.taxAmount = this.taxAmount.setScale(decimalsScale, this.taxType.getRounding());
      this.taxAmountRegular = this.taxAmountRegular.setScale(decimalsScale, this.taxType.getRounding());
      this.taxAmountSpecial = this.taxAmountSpecial.setScale(decimalsScale, this.taxType.getRounding());
      BigDecimal delta;

      // Adjust max item for rounding
      if (this.maxTaxItem != null) {
        // Adds the gap between the rounded group tax and the items' summed tax totals to the
        // largest item's tax. Example: item totals summing to 0.99 with a rounded group tax of
        // 1.00 raise that item's tax by 0.01.
        delta = this.maxTaxItem.getTaxAmount(this.calculateIndex).add(this.taxAmount.subtract(this.taxTotal));
        this.maxTaxItem.updateTotalTaxAmount(delta, this.calculateIndex);
      }
    }

    private void accumulate(ITransactionItem currentItem) {
      BigDecimal baseAmount;

      // Reads the amounts that calculatePrices wrote for this index.
      baseAmount = currentItem.getBaseAmount(this.calculateIndex);
      this.totalAmount = this.totalAmount.add(currentItem.getTotalAmount(this.calculateIndex));

      // A zero-base item gets zero tax and is neither added to taxTotal nor considered for
      // maxTaxItem, but its total still counts.
      if (baseAmount.signum() == 0) {
        currentItem.updateTotalTaxAmount(SystemHelper.ZERO.setScale(decimalsScale, this.taxType.getRounding()),
            this.calculateIndex);
      } else {
        // Kept unrounded at the tax type's precision, so the group sums lose nothing until
        // applyTaxRounding.
        BigDecimal taxAmount = calculateTax(baseAmount, this.taxType);

        // Separate base and tax amounts by receipt class
        switch (currentItem.getProductClass()) {
        case 8:
          this.baseAmountSpecial = this.baseAmountSpecial.add(baseAmount);
          this.taxAmountSpecial = this.taxAmountSpecial.add(taxAmount);
          break;
        default:
          this.baseAmountRegular = this.baseAmountRegular.add(baseAmount);
          this.taxAmountRegular = this.taxAmountRegular.add(taxAmount);
          break;
        }

        this.baseAmount = this.baseAmount.add(baseAmount);
        // In mode 1 taxAmount stays zero here and is set from the summed base in applyTaxRounding.
        if (calculationMode == 0) {
          this.taxAmount = this.taxAmount.add(taxAmount);
        }
        // Collect maximum tax item
        currentItem.updateTotalTaxAmount(taxAmount.setScale(decimalsScale, this.taxType.getRounding()),
            this.calculateIndex);

        // Read after the item's tax has been updated, so taxTotal and the max comparison use the
        // same figure.
        this.taxTotal = this.taxTotal.add(currentItem.getTaxTotalAmount(false));
        if (this.maxTaxItem == null
            || currentItem.getTaxTotalAmount(false).compareTo(this.maxTaxItem.getTaxTotalAmount(false)) > 0) {
          this.maxTaxItem = currentItem;
        }
      }
    }
  } // TaxItem

  // End of TaxItem class

  /*------------------------------------------------------------------------*
   * Calculate product prices according to business rules *
   *------------------------------------------------------------------------*/

  public BigDecimal calculateProductPrice(PriceList priceList, int plu, int taxEntry, int multiplier) {
    // Delegates to the price list lookup for the given plu, tax entry and multiplier.
    return priceList.getPrice(plu, taxEntry, multiplier).getPrice();

  }

  /**
   * Ignores its arguments and yields zero in this class.
   */
  public BigDecimal calculateForeignProductPrice(PriceList priceList, int plu, int taxEntry, int multiplier) {
    return SystemHelper.ZERO;
  }

  /*------------------------------------------------------------------------*
   * Foreign Currency Accounting *
   *------------------------------------------------------------------------*/

  public void calculateForeignTotal(ITransaction transaction) {
    // Uses the tender type already stored on the transaction.
    this.calculateForeignTotal(transaction, transaction.getForeignTenderType());
  }

  public void calculateForeignTotal(ITransaction transaction, TenderType tenderType) {
    int exchangeMode;
    ForeignTotals foreignTotals;

    // For a null or local-currency tender nothing is updated, not even the rounding difference.
    if (tenderType == null || tenderType.isLocalCurrency()) {
      return;
    }

    // Calculate totals
    foreignTotals = new ForeignTotals();
    foreignTotals.calculate(transaction, tenderType);

    // Mode 1 moves the difference onto the largest item; mode 0 replaces the transaction total
    // with the item sum. With any other mode the totals stay as calculate set them, but the
    // rounding difference is still stored.
    exchangeMode = tenderType.getForeignCurrency().getExchangeMode();

    if (exchangeMode == 1) {
      this.adjustForeignTotal(transaction, foreignTotals);
      // continue to set the rounding difference
    }

    // set total amount
    if (exchangeMode == 0) {
      this.setForeignTotal(transaction, foreignTotals);
    }

    transaction.updateRoundingDiff(foreignTotals.roundingDiff);
  }

  public BigDecimal calculateForeignDueTotal(Transaction transaction) {
    return ForeignCurrencyHelper.exchangeAmount(transaction.getDueTotalAmount(), false);
  }

  public ForeignCurrency getForeignCurrency() {
    return ForeignCurrencyHelper.getForeignCurrency();
  }

  /**
   * oldTotal is the converted after-discount total that calculate just stored. The gap between it
   * and the item sum goes to the item with the largest foreign amount. Example: a total of 10.00
   * against items summing to 9.98 adds 0.02 to that item.
   */
  private void adjustForeignTotal(ITransaction transaction, ForeignTotals foreignTotals) {
    BigDecimal amount;
    BigDecimal oldTotal;
    ITransactionItem adjustableItem;

    BigDecimal newTotal = foreignTotals.totalAmount;
    oldTotal = transaction.getForeignTotalAmount();
    adjustableItem = foreignTotals.adjustableItem;
    // No adjustable item exists when no item had a positive foreign amount, and the gap is then
    // dropped.
    if (adjustableItem == null) {
      return;
    }
    newTotal = oldTotal.subtract(newTotal);

    if (newTotal.compareTo(BusinessObjectHelper.ZERO) != 0) {
      amount = adjustableItem.getForeignTotalAmount().add(newTotal);
      adjustableItem.updateForeignTotalAmount(amount);
    }
  }

  private void setForeignTotal(ITransaction transaction, ForeignTotals foreignTotals) {
    BigDecimal newTotal = foreignTotals.totalAmount;
    // compareTo ignores scale, so an equal value at a different scale is not rewritten.
    if ((newTotal.subtract(transaction.getForeignTotalAmount())).compareTo(BusinessObjectHelper.ZERO) != 0) {
      transaction.updateForeignTotalAmount(newTotal);
    }
  }

  /**
   * Protected so a subclass can change how a local product price is converted for the given
   * currency.
   */
  protected BigDecimal getForeignPrice(ITransactionItem item, ForeignCurrency currency) {
    return ForeignCurrencyHelper.exchangeAmount(item.getProductPrice(), currency, false);
  }

  /**
   * Created fresh for each calculateForeignTotal call, so the running totals and the chosen item
   * never carry over from one call to the next.
   */
  private final class ForeignTotals {
    protected ITransactionItem adjustableItem = null;
    protected BigDecimal totalAmount = SystemHelper.ZERO;
    protected BigDecimal roundingDiff = SystemHelper.ZERO;
    private BigDecimal maxForeignAmount = SystemHelper.ZERO;
    private BigDecimal exchangeRate = SystemHelper.ZERO;
    private ForeignCurrency foreignCurrency = null;

    public void calculate(ITransaction transaction, TenderType tenderType) {
      Iterator transactionItemsIterator;
      // Get foreign total
      this.foreignCurrency = tenderType.getForeignCurrency();
      this.exchangeRate = this.foreignCurrency != null ? this.foreignCurrency.getExchangeRate() : SystemHelper.ZERO;
      // The transaction's foreign total is set before the item loop, and adjustForeignTotal reads
      // it back as the reference total.
      transaction.updateForeignTotalAmount(ForeignCurrencyHelper.exchangeAmount(transaction.getAfterDiscountTotalAmount(),
          this.foreignCurrency, false));
      transactionItemsIterator = transaction.getTransactionItems().iterator();
      while (transactionItemsIterator.hasNext()) {
        ITransactionItem transactionItem = (ITransactionItem) transactionItemsIterator.next();
        this.calculateForeignItem(transactionItem, 1, transactionItem.getTotalPromoQuantity());
      }
    } // calculate

    private void calculateForeignItem(ITransactionItem item, int quantityFactor, int promoFactor) {
      int quantity;
      ITransactionItem nestedItem;
      Iterator nestedItemsIterator;
      BigDecimal foreignPrice;
      BigDecimal foreignAmount;
      BigDecimal quantityBigDecimal;
      BigDecimal roundingAmount;
      quantity = item.getQuantityCharged() * quantityFactor;

      // Items with no net quantity or a zero after-discount total get a zero foreign amount, but
      // their nested items are still visited.
      if (quantity - promoFactor == 0 || item.getAfterDiscountTotalAmount().signum() == 0) {
        item.updateForeignTotalAmount(SystemHelper.ZERO);
      } else {
        // Holds the quantity net of promotion; an int converts to a double without loss.
        quantityBigDecimal = new BigDecimal((double) (quantity - promoFactor));
        foreignPrice = getForeignPrice(item, this.foreignCurrency);
        foreignAmount = foreignPrice.multiply(quantityBigDecimal);
        // set item Total
        item.updateForeignTotalAmount(foreignAmount);
        // control total
        this.totalAmount = this.totalAmount.add(foreignAmount);
        // remember the item with the largest foreign amount
        if (foreignAmount.compareTo(this.maxForeignAmount) > 0) {
          this.maxForeignAmount = foreignAmount;
          this.adjustableItem = item;
        }
        // calculate rounding
        roundingAmount = foreignPrice.multiply(this.exchangeRate).subtract(item.getProductPrice())
            .multiply(quantityBigDecimal);
        this.roundingDiff = this.roundingDiff.add(roundingAmount);
      }
      nestedItemsIterator = item.getTransactionItems().iterator();
      while (nestedItemsIterator.hasNext()) {
        nestedItem = (ITransactionItem) nestedItemsIterator.next();
        // Nested items take the parent's scaled quantity, promotion not subtracted, as their
        // factor.
        this.calculateForeignItem(nestedItem, quantity, promoFactor * nestedItem.getQuantity());
      }

    } // calculateForeignItem

  }

  /**
   * Turns the string into a char array; a single-character input is first XORed with a constant,
   * and longer inputs pass through unchanged.
   */
  private static char[] prepare(String in) {
    char[] array = in.toCharArray();
    if (array.length == 1) {
      array[0] = (char) (array[0] ^ 103);
    }
    return array;
  }

  /**
   * XORs each char in place with a fixed key chosen by its index modulo 5, then returns the
   * interned string built from the changed array.
   */
  private static String decrypt(final char[] array) {
    for (int i = 0; i < array.length; i++) {
      int x;
      switch (i % 5) {
      case 0:
        x = 34;
        break;
      case 1:
        x = 60;
        break;
      case 2:
        x = 53;
        break;
      case 3:
        x = 121;
        break;
      default:
        x = 103;
        break;
      }
      array[i] = (char) (array[i] ^ x);
    }
    return new String(array).intern();
  }

}
