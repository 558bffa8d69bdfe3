/*
 * Holds one tender line of a transaction as a summarized tender. Identity, fiscal index, change
 * rules and flags are fixed at construction, either copied from a TenderType or passed in
 * directly, while the local and foreign amounts stay mutable. Code that can reach the protected
 * constructors builds it, grows it with addAmounts and resets it with clear. The exchange rate is
 * zero for local-currency tenders. toString joins labels from a static string table, built once at
 * class load by the two private helpers, with the field values.
 */
package com.selsavia.pos.core.newtransaction;

import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.pos.core.ordersummary.ISummarizedTender;

import java.math.BigDecimal;

public class TransactionTender implements ISummarizedTender {
    private final String type;
    private final String name;
    private final String fiscalIndex;
    private final int kind;

    private final int categoryId;
    /**
     * Mutable, unlike the identity fields; only addAmounts and clear change the two amount fields.
     */
    private BigDecimal localAmount;

    private BigDecimal foreignAmount;
    private BigDecimal exchangeRate;
    private final String overringId;
    private final String changeId;
    private final int changeType;
    private final int flags;
    private final BigDecimal changeAmountAllowed;
    private final boolean isLocalAmount;
    private String extAuth;

    /**
     * Null when the instance is built through the constructor that takes no TenderType.
     */
    private TenderType tender;

    /**
     * Derives every field from the tender: a local-currency tender gets exchange rate ZERO without
     * touching its foreign currency, a foreign one takes that currency's rate, and the allowed
     * change comes from the tender's change settings instead of defaulting to ZERO.
     */
    protected TransactionTender(TenderType tender, BigDecimal localAmount, BigDecimal foreignAmount, int kind) {
        this(tender.getTenderId(), tender.getTenderName(), tender.getTenderFiscalIndex(), kind, tender.getTenderCategory(),
                localAmount, foreignAmount, tender.isLocalCurrency() ? SystemHelper.ZERO : tender.getForeignCurrency().getExchangeRate(),
                tender.getTenderOverringId(),tender.getTenderChange().getId(), tender.getTenderChange().getType(),
                tender.extractFlags(),
                tender.getTenderChange().getMaxAllowed(),tender.isLocalCurrency(), tender);
    }

    protected TransactionTender(String id, String name, String fiscalIndex, int kind, int categoryId, BigDecimal localAmount,
                                BigDecimal foreignAmount, BigDecimal exchangeRate, String overringId, String changeId, int changeType, int flags, boolean localAm, TenderType tender) {
        // Defaults the allowed change amount to ZERO.
        this(id, name, fiscalIndex, kind, categoryId, localAmount, foreignAmount, exchangeRate, overringId, changeId, changeType, flags, SystemHelper.ZERO, localAm, tender);
    }

    protected TransactionTender(String id, String name, String fiscalIndex, int kind, int categoryId, BigDecimal localAmount,
                                BigDecimal foreignAmount, BigDecimal exchangeRate, String overringId, String changeId, int changeType, int flags, boolean localAm) {
        // Same ZERO change default, but with no TenderType attached, so getTender returns null for
        // such instances.
        this(id, name, fiscalIndex, kind, categoryId, localAmount, foreignAmount, exchangeRate, overringId, changeId, changeType, flags, SystemHelper.ZERO, localAm, null);
    }

    protected TransactionTender(String id, String name, String fiscalIndex, int kind, int categoryId, BigDecimal localAmount,
                                BigDecimal foreignAmount, BigDecimal exchangeRate, String overringId, String changeId, int changeType, int flags, BigDecimal changeAmountAllowed, boolean localAm, TenderType tender) {
        // The id argument is stored as type, which getId returns.
        this.type = id;
        this.name = name;
        this.fiscalIndex = fiscalIndex;
        this.kind = kind;
        this.categoryId = categoryId;
        this.localAmount = localAmount;
        this.foreignAmount = foreignAmount;
        this.exchangeRate = exchangeRate;
        this.overringId = overringId;
        this.changeId = changeId;
        this.changeType = changeType;
        this.flags = flags;
        this.changeAmountAllowed = changeAmountAllowed;
        this.isLocalAmount = localAm;
        this.tender = tender;
    }

    public TenderType getTender() {
        return tender;
    }

    public int getTenderCategory() {
        return categoryId;
    }

    public boolean isPersistent() {
        // True only when the category id is 4.
        return categoryId == 4;
    }

    public BigDecimal getLocalAmount() {
        return localAmount;
    }

    public int getKind() {
        return kind;
    }

    public String getId() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getFiscalIndex() {
        return fiscalIndex;
    }

    public int getTenderChangeType() {
        return changeType;
    }

    public String getTenderOverringId() {
        return overringId;
    }

    public String getTenderChangeId() {
        return changeId;
    }

    /**
     * A null argument leaves that amount unchanged; a non-null one needs the matching field to be
     * non-null already, since add is called on it. For example, local 10.00 plus 2.50 gives 12.50.
     */
    protected void addAmounts(BigDecimal localAmount, BigDecimal foreignAmount) {
        if (localAmount != null)
            this.localAmount = this.localAmount.add(localAmount);
        if (foreignAmount != null)
            this.foreignAmount = this.foreignAmount.add(foreignAmount);
    }

    protected void clear() {
        // Only the amounts reset; the exchange rate, flags and identity fields stay as built.
        this.localAmount = SystemHelper.ZERO;
        this.foreignAmount = SystemHelper.ZERO;
    }

    public BigDecimal getChangeAmountAllowed() {
        return changeAmountAllowed;
    }

    public BigDecimal getForeignAmount() {
        return foreignAmount;
    }

    public BigDecimal getExchangeRate() {
        return exchangeRate;
    }

    public int getFlags() {
        return flags;
    }

    public int getQuantity() {
        // Each tender line counts as one unit.
        return 1;
    }

    public boolean isLocalCurrency() {
        return this.isLocalAmount;
    }

    public void setExtAuth(String extAuth) {
        this.extAuth = extAuth;
    }

    public String getExtAuth() {
        return extAuth;
    }

    /**
     * Built once at class load; each entry passes through both helpers below, and toString reads
     * the entries by index as labels.
     */
    private static String[] ENCODED = new String[]{
            decodeString(toObfuscatedChars("")),
            decodeString(toObfuscatedChars("")),
            decodeString(toObfuscatedChars("")),
            decodeString(toObfuscatedChars("")),
            decodeString(toObfuscatedChars("")),
            decodeString(toObfuscatedChars("")
            )};

    public String toString() {
        // kind and type always appear; each later label and value pair is dropped when its field
        // is null. Amounts print via doubleValue, so BigDecimal scale is lost, e.g. 12.50 prints
        // as 12.5. Output ends with a newline.
        return ENCODED[1] + kind + ENCODED[4] + type
                + ((name == null) ? "" : ENCODED[3] + name)
                + ((changeId == null) ? "" : ENCODED[0] + changeId)
                + ((localAmount == null) ? "" : ENCODED[5] +  localAmount.doubleValue())
                + ((changeAmountAllowed == null) ? "" : ENCODED[2] + changeAmountAllowed.doubleValue()) + "\n";
    }


    private static char[] toObfuscatedChars(String string) {
        char[] strKeys = string.toCharArray();
        // Only one-character input gets this extra XOR with 100; longer or empty arrays pass
        // through unchanged to decodeString.
        if (strKeys.length == 1)
            strKeys[0] = (char) (strKeys[0] ^ 100);
        return strKeys;
    }

    // XORs each char with a repeating five-value key.
    private static String decodeString(char[] xoredByte) {
        for (int byteCounter = 0, length = xoredByte.length; length > byteCounter; byteCounter++) {
            int val = xoredByte[byteCounter];
            // The key is picked by position modulo 5; for example index 7 gives 7 % 5 = 2, so that
            // char is XORed with 126.
            switch (byteCounter % 5) {
                case 0:
                    val ^= 40;
                    break;
                case 1:
                    val ^= 10;
                    break;
                case 2:
                    val ^= 126;
                    break;
                case 3:
                    val ^= 87;
                    break;
                default:
                    val ^= 100;
                    break;
            }
            // Writes back into the same array, so the caller's array is changed in place.
            xoredByte[byteCounter] = (char) val;
        }
        // Interned, so equal results share one String instance.
        return new String(xoredByte).intern();
    }

}
