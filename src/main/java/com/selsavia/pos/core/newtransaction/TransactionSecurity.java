/*
 * Decides which manager authorizations a sale needs by comparing the transaction's pending amounts
 * and quantities with the store's business limits and the tender halo limits.
 * needHiloHaloManagerAuthorization covers high sale amount and quantity,
 * needHaloTenderManagerAuthorization covers a tender's cumulated amount, and
 * needTredManagerAuthorization covers item reductions before and after total. Each check reads the
 * limits fresh through StoreDB on every call. A limit that is missing or zero disables its check.
 * Authorizations already granted are kept as bits in managerAuthorizations, and a set bit
 * suppresses its check until it is cleared. Static simulator mode makes the sale and tender checks
 * return no authorization needed.
 */
package com.selsavia.pos.core.newtransaction;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.BusinessLimits;
import com.selsavia.arch.config.wrappers.StoreProfile;
import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.loader.SimulatorHelper;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.pos.core.eventlog.TLogGrill;
import com.selsavia.pos.core.eventlog.TLogNewSale;

import java.math.BigDecimal;
import java.security.InvalidParameterException;
import java.util.BitSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Centralizes controls which depends on simulator mode, manager authorization and business limits;
 */
public class TransactionSecurity {

    /**
     * Set in the static initializer from a class that loadClass resolves by name and caches in
     * transactionSecurityClass.
     */
    private static final Log LOG;
    /**
     * Indexes into the array returned by needTredManagerAuthorization; each marks which reduction
     * rule demands authorization.
     */
    public final static int EACH_REDUCTION = 0;
    public final static int QTY_BEFORE_TOTAL = 1;
    public final static int QTY_AFTER_TOTAL = 2;
    public final static int AMOUNT_AFTER_TOTAL = 3;
    private final Transaction transaction;
    /**
     * Bit i set means authorization i was granted. Bits 0 and 1 suppress the high amount and
     * quantity checks, 2 the tender halo check, 3 the before-total quantity check, and 4 and 5 the
     * after-total quantity and amount checks.
     */
    private BitSet managerAuthorizations = new BitSet();

    static Class transactionSecurityClass;

    private static String[] texts = new String[]{
        decode(decode("")), decode(decode("")), decode(decode("")),
        decode(decode("")), decode(decode(""))
    };

    static {
        LOG = LogFactory.getLog(transactionSecurityClass == null ? (transactionSecurityClass = TransactionSecurity.loadClass(decode(decode("")))) : transactionSecurityClass);
    }

    protected TransactionSecurity(Transaction transaction) {
        this.transaction = transaction;
    }

    /**
     * This method will be called in different transaction states
     * by different callers
     */
    public static boolean[] needHiloHaloManagerAuthorization(BigDecimal add, int addQtd) {
        // With no instance, the transaction kind is taken as 0 and no granted authorization is
        // consulted, so only the limits decide.
        return needHiloHaloManagerAuthorization(null, add, addQtd);
    }

    public boolean needHaloTenderManagerAuthorization(TenderType tenderType, BigDecimal tdrAmount) {

        // In static simulator mode no tender ever needs authorization.
        if (SimulatorHelper.getInstance().getStaticMode().isEnabled()) {
            return false;
        } else {
            BigDecimal haloLimit = tenderType.getDefaultHaloLimit();
            if (haloLimit == null || haloLimit.signum() == 0 || managerAuthorizations.get(2)) {
                return false;
            } else if (transaction.getKind() == 2 || transaction.getKind() == 1) {
                return false;
            } else {
                BigDecimal cumulated = transaction.getTenderManager().getAcummulatedTender(tenderType);
                // Example: halo limit 100, 60 already tendered with this type and tdrAmount 50
                // gives 110, which exceeds 100, so authorization is needed; at exactly 100 it is
                // not.
                if (haloLimit.compareTo(tdrAmount.add(cumulated)) < 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    public boolean[] needTredManagerAuthorization(TLogNewSale[] changeList) {

        boolean[] ret = new boolean[4];
        // The configured mode is compared case-insensitively with three fixed texts. With texts[2]
        // nothing is required, with texts[1] every reduction is flagged, and with texts[0] the
        // per-limit checks below run. Any other value also requires nothing.
        if (getReductionAuthorizationMode().equalsIgnoreCase(texts[2])) {
            // any reduction goes;
            return ret;
        } else if (getReductionAuthorizationMode().equalsIgnoreCase(texts[1])) {
            // any reduction requires authorization
            ret[0] = true;
            return ret;
        } else if (getReductionAuthorizationMode().equalsIgnoreCase(texts[0])) {
        } else {
            return ret;
        }

        int totalTredsQty = countQuantity(changeList);
        // Once the transaction has been in total status, only the after-total quantity and amount
        // limits apply, and ret[1] stays false.
        if (transaction.hasBeenInTotalStatus()) {
            ret[2] = (!managerAuthorizations.get(4)
                    && !isQuantityWithinLimit(totalTredsQty, transaction.getTRedsQuantityReducedAfterTotal(), getAfterTotalQuantityLimit()));
            BigDecimal totalAmount = sumItemsAmount(changeList);
            ret[3] = (!managerAuthorizations.get(5)
                    && !isAmountWithinLimit(totalAmount, transaction.getTRedsAmountReducedAfterTotal(), getAfterTotalAmountLimit()));
            return ret;
        }
        // Example: limit 5 and 3 already reduced before total; reducing 2 more gives 5, which is
        // allowed, but reducing 3 gives 6, which sets ret[1] unless bit 3 is granted.
        ret[1] = (!managerAuthorizations.get(3)
                && !isQuantityWithinLimit(totalTredsQty, transaction.getTRedsQuantityReducedBeforeTotal(), getBeforeTotalQuantityLimit()));
        return ret;
    }

    public boolean[] needTredManagerAuthorization(TLogNewSale tredChange) {
        return needTredManagerAuthorization(new TLogNewSale[]{tredChange});
    }

    private int countQuantity(TLogNewSale[] tredList) {
        int ret = 0;
        for (int i = 0; i < tredList.length; i++) {
            ret += tredList[i].getQtdItems();
        }
        return ret;
    }

    private BigDecimal sumItemsAmount(TLogNewSale[] items) {
        BigDecimal ret = SystemHelper.ZERO;
        for (int i = 0; i < items.length; i++) {
            // Reductions whose item code is not found in the transaction add nothing to the
            // amount.
            TransactionItem item = transaction.getItem(items[i].getItemCode());
            if (item != null) {
                // Valued at gross unit price times the reduced quantity.
                ret = ret.add(item.getGrossUnitPrice(true).multiply(BigDecimal.valueOf(items[i].getQtdItems())));
            }
        }
        return ret;
    }

    private boolean isAmountWithinLimit(BigDecimal summedItemsAmount, BigDecimal amountReduced, BigDecimal amountLimit) {
        // A zero limit means unlimited; otherwise the new amount plus the amount already reduced
        // may equal the limit but not exceed it.
        return (amountLimit.compareTo(SystemHelper.ZERO) == 0 || summedItemsAmount.add(amountReduced).compareTo(amountLimit) <= 0);
    }

    private BigDecimal getAfterTotalAmountLimit() {
        BusinessLimits limits = getBusinessLimits();
        // A missing configuration yields zero, which isAmountWithinLimit treats as no limit.
        if (limits == null || limits.getTRedAfterTotalAmount() == null) {
            return SystemHelper.ZERO;
        }
        return limits.getTRedAfterTotalAmount();
    }

    private boolean isQuantityWithinLimit(int quantity, int quantityReduced, int quantityLimit) {
        // Example: quantityLimit 0 always passes; limit 4 with 1 reduced and 3 requested gives 4,
        // which passes.
        return (quantityLimit == 0 || quantity + quantityReduced <= quantityLimit);
    }

    private int getAfterTotalQuantityLimit() {
        BusinessLimits limits = getBusinessLimits();
        // Returning 0 disables the quantity check when no limits are configured;
        // getBeforeTotalQuantityLimit follows the same rule.
        if (limits == null) {
            return 0;
        }
        return limits.getTRedAfterTotalQuantity();
    }

    private int getBeforeTotalQuantityLimit() {
        BusinessLimits limits = getBusinessLimits();
        if (limits == null) {
            return 0;
        }
        return limits.getTRedBeforeTotal();
    }

    public void setManagerAuthorization(int index) {
        managerAuthorizations.set(index);
    }

    public void clearManagerAuthorization(int index) {
        managerAuthorizations.clear(index);
    }

    /**
     * Sets bit i for each true entry and never clears a bit, so earlier grants survive; a null
     * array does nothing.
     */
    public void setManagerAuthorization(boolean[] authorizations) {
        if (authorizations != null) {
            for (int i = 0; i < authorizations.length; i++) {
                if (authorizations[i]) {
                    managerAuthorizations.set(i);
                }
            }
        }
    }

    public boolean[] needHiloHaloManagerAuthorization(TLogNewSale itemEvent) {
        // Checks the total as if the item were added: the current total plus price times quantity.
        // The quantity counted is the new quantity plus the quantity of that product already in
        // the sale, so 4 already sold plus 2 added against a limit of 5 gives 6 and sets ret[1].
        return needHiloHaloManagerAuthorization(this, transaction.getTotalAmount(1).add(itemEvent.getPrice().multiply(new BigDecimal((double) itemEvent.getQtdItems()))), itemEvent.getQtdItems() + transaction.getTotalQuantityByProduct(itemEvent.getItemCode()));
    }

    public boolean[] needHiloHaloManagerAuthorization(TLogGrill event) {
        boolean[] hilo2 = new boolean[]{false, false}, ret;
        TransactionItem itemToCheck = transaction.getItem(event.getItemCode());
        // Type 230 prices a substitution arithmetically: the current total minus the old item's
        // unit price times qty plus the new product's menu total times qty. Gross or net unit
        // price follows the gross-menu setting.
        if (event.getType() == 230) {
            if (itemToCheck == null) {
                return hilo2;
            }
            try {
                transaction.updateTotals();
                TransactionItem newItem = TransactionItem.createSampleItem(event.getProductCode(), transaction);
                int qty = event.getQtdItems();
                BigDecimal acquiredTotal = (SystemHelper.isGrossMenu() ? itemToCheck.getGrossUnitPrice(true) : itemToCheck.getNetUnitPrice(true)).multiply(BigDecimal.valueOf(qty));
                BigDecimal newTotal = newItem.getMenuTotalAmount(true).multiply(BigDecimal.valueOf(qty));
                // A quantity of 0 is passed, so only the amount limit can trigger here.
                return needHiloHaloManagerAuthorization(this, transaction.getTotalAmount(1).subtract(acquiredTotal).add(newTotal), 0);
            } catch (Exception e) {
                // Any failure while pricing the substitution is logged and treated as needing no
                // authorization.
                LOG.warn(texts[4], e);
                return hilo2;
            }
        } else if (event.getType() == 205) {
            // Types 205 and 202 apply the change to the real transaction, recompute totals, read
            // the new total, and then restore the saved point, so the transaction ends unchanged.
            Transaction backup = transaction.createRestorePoint();

            transaction.doApplyChoice(event);
            transaction.updateTotals();
            ret = needHiloHaloManagerAuthorization(this, transaction.getTotalAmount(1), 0);

            transaction.restoreFromPoint(backup);
        } else if (event.getType() == 202) {
            Transaction backup = transaction.createRestorePoint();
            transaction.doGrillItem(event);
            transaction.updateTotals();
            ret = needHiloHaloManagerAuthorization(this, transaction.getTotalAmount(1), 0);

            transaction.restoreFromPoint(backup);
        } else {
            // Only event types 230, 205 and 202 are handled; any other type throws.
            throw new InvalidParameterException(texts[3] + event.getType());
        }
        return ret;
    }

    /**
     * Static method to be used in different cases;
     */
    private static boolean[] needHiloHaloManagerAuthorization(TransactionSecurity security, BigDecimal itemsTotal, int itemsQty) {

        BigDecimal highLimit = getHighAmountSaleLimit();
        int qtyLimit = getHighQuantitySaleLimit();
        boolean[] ret = new boolean[]{false, false};

        if (SimulatorHelper.getInstance().getStaticMode().isEnabled()) {
            return ret;
        } else {
            int transactionKind = (security != null ? security.transaction.getKind() : 0);
            if (transactionKind == 1 || transactionKind == 2) {
                // no sale limits apply to these transaction kinds
            } else {
                // A zero amount limit disables the check, and exceeding means strictly greater, so
                // a total equal to the limit passes. Bit 0 only matters when an instance is given.
                if (highLimit.compareTo(SystemHelper.ZERO) != 0 && (security == null || !security.managerAuthorizations.get(0)) && itemsTotal.compareTo(highLimit) > 0) {
                    ret[0] = true;
                }
                // The quantity check needs a positive limit and a quantity strictly above it; bit
                // 1 suppresses it.
                if (qtyLimit > 0 && itemsQty > qtyLimit && (security == null || !security.managerAuthorizations.get(1))) {
                    ret[1] = true;
                }
            }
            return ret;
        }
    }

    private static int getHighQuantitySaleLimit() {
        BusinessLimits limits = getBusinessLimits();
        if (limits == null) {
            return 0;
        }
        return limits.getHighQuantitySaleLimit();
    }

    private static BigDecimal getHighAmountSaleLimit() {
        BusinessLimits limits = getBusinessLimits();
        if (limits == null) {
            return SystemHelper.ZERO;
        }
        BigDecimal lim = limits.getHighAmountSaleLimit();
        if (lim == null) {
            return SystemHelper.ZERO;
        }
        return lim;
    }

    private static String getReductionAuthorizationMode() {
        BusinessLimits limits = getBusinessLimits();
        if (limits == null || limits.getReductionValidationMode() == null) {
            // With no configured mode the default is texts[2], the mode under which no reduction
            // requires authorization.
            return texts[2];
        }
        return limits.getReductionValidationMode();
    }

    /**
     * Returns null whenever the store or its profile is unavailable, and every limit getter turns
     * that null into a disabled limit.
     */
    private static BusinessLimits getBusinessLimits() {
        StoreDB store = StoreDB.getInstance();
        if (store == null) {
            return null;
        }
        StoreProfile profile = store.getStoreProfile();
        if (profile == null) {
            return null;
        }
        return profile.getBusinessLimits();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // A missing class becomes an Error, so a failure during static initialization prevents
            // the class from loading.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * decode(String) and decode(char[]) are specific for this class
     */
    private static char[] decode(String text) {
        // Only a one-character input is altered, by XOR with 63; longer inputs pass through
        // unchanged to the char[] overload.
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 63;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; chars.length > i; i = i + 1) {
            char c = chars[i];
            int digit;
            // Each character is XORed with a key chosen by its position modulo 5. The result is
            // interned, so equal outputs share one String instance.
            switch (i % 5) {
                case 0:
                    digit = 108;
                    break;
                case 1:
                    digit = 25;
                    break;
                case 2:
                    digit = 23;
                    break;
                case 3:
                    digit = 51;
                    break;
                default:
                    digit = 63;
            }
            chars[i] = (char) (c ^ digit);
        }
        return new String(chars).intern();
    }
}
