/*
 * Switches the tender currency of the current sale between local and foreign. exchange reads the
 * parameters and refuses while change is due. It then commits the chosen foreign currency through
 * ForeignCurrencyHelper, or clears it for a local tender, and pushes the updated transaction to
 * the production environment. When no sale is open and the apply-on-sale flag is set, the
 * parameters are saved in a static field instead, and applySale replays them later. execute only
 * delegates to exchange, so both paths follow the same rules.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.pos.core.newtransaction.Transaction;

/**
 * Business Object to exchange order amounts
 */
public class PosExchangeOrderAmounts implements IBusinessObject {

    /**
     * Parameter positions. The apply-on-sale flag at index 2 is read only when params has more
     * than two entries, and false is used otherwise.
     */
    protected static final int PARAM_TENDER_ID = 0;
    protected static final int PARAM_REFRESH_UI = 1;
    protected static final int PARAM_APPLY_ON_SALE = 2;

    private static String[] strings;

    static {
        String[] s = new String[2];
        s[0] = toText(toChars(""));
        s[1] = toText(toChars(""));
        strings = s;
    }
    /**
     * Parameters of a deferred exchange. They are set when applyOnSale is true and no transaction
     * exists, and cleared whenever an exchange proceeds with an open transaction.
     */
    private static String[] paramsApplyOnSale = null;

    /**
     * Check if needs to apply a saved sale operation.
     * @return true if sale operation was applied.
     */
    public static boolean applySale() {
        // With nothing saved there is nothing to apply, and that counts as success.
        if (paramsApplyOnSale == null) {
            return true;
        }
        return exchange(paramsApplyOnSale);
    }

    /**
     * Exchange order amounts with native tender
     * @param params <br>
     *   [0] tender id (TenderName) <br>
     *   [1] true or false to update UI automatically <br>
     *   [2] true or false to apply current exchange settings during the next sale transaction <br>
     * @return true if operation succeeded
     */
    public boolean execute(String[] params) throws RecoverableException {
        return exchange(params);
    }

    /**
     * Performs the exchange operation
     * @param params business object parameters
     * @return true for success
     */
    public static boolean exchange(String[] params) {
        // validate parameters
        ParameterAssertionHelper.validateMinimumIncomingParameters(params, PARAM_APPLY_ON_SALE);
        String tenderId = ParameterAssertionHelper.parseToString(params, PARAM_TENDER_ID);
        boolean updateUI = ParameterAssertionHelper.parseToBoolean(params, PARAM_REFRESH_UI);
        boolean applyOnSale = (params.length > PARAM_APPLY_ON_SALE ? ParameterAssertionHelper.parseToBoolean(params, PARAM_APPLY_ON_SALE) : false);
        
        // perform operation
        Transaction currTrn = BusinessObjectHelper.getCurrentTransaction();
        TenderType tenderType = StoreDB.getInstance().getTenderTypes().getTenderType(tenderId);
        
        // validate parameters and constraints
        if (currTrn!=null){
            // A positive change amount blocks any switch, with a dialog, and the method returns
            // false.
            if (currTrn.getChangeAmount().compareTo(BusinessObjectHelper.ZERO)>0){
                BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[0]));
                return false;
            }
        }
        if (tenderType.isLocalCurrency()) {
                 // Deferral happens before any currency is committed. applySale later replays the
                 // saved params in full.
                 if (applyOnSale && currTrn==null){
                    paramsApplyOnSale = params;
                    return true;
                 }
                 paramsApplyOnSale = null;
                 // A local tender needs no work when no foreign tender is selected.
                 if (currTrn.getForeignTenderType()==null){
                    return true;
                 }
                 ForeignCurrencyHelper.commit(null);
                 currTrn.setSelectedCurrency(null);
                 if (updateUI){
                    // The UI command is 11 when no tenders have been entered yet, and 15
                    // otherwise.
                    refreshUI(currTrn.getTenderManager().getTenders().size()==0?11:15);
                 }
                 BusinessObjectHelper.updateProductionEnvironment(currTrn,currTrn.createConsolidatedView());
          } else {
              // A non-local tender without a foreign currency is rejected with a message that
              // includes the tender id.
              if (tenderType.getForeignCurrency()==null){
                        BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[1],new String[]{tenderId}));
                        return false;
              }
              if (applyOnSale && currTrn==null){
                 paramsApplyOnSale = params;
                 return true;
              }
              paramsApplyOnSale = null;
              // Choosing the foreign tender already in use changes nothing and still returns true.
              if (currTrn.getForeignTenderType()!=null && currTrn.getForeignTenderType().getTenderId().equals(tenderId)){
                return true;
              }
              
              ForeignCurrencyHelper.commit(tenderId);
              currTrn.setSelectedCurrency(null);
              if (updateUI){
                refreshUI(currTrn.getTenderManager().getTenders().size()==0?11:15);
              }
              BusinessObjectHelper.updateProductionEnvironment(currTrn,currTrn.createConsolidatedView());
        }
        return true;
    }

    private static void refreshUI(int command){
        // Reports the transaction update first, then refreshes the keypad with the current tender
        // amount, or with null when no transaction exists.
        BusinessObjectHelper.transactionUpdated(command);
        Transaction curr = BusinessObjectHelper.getCurrentTransaction();
        BusinessObjectHelper.updateKeypad(null, (curr!=null)?curr.getTenderAmount():null, false, null);
    }

    /** {@inheritDoc} */
    public void close() {
        // NOP
    }

    /** {@inheritDoc} */
    public String getAuthorization(final String entry) {
        return BusinessObjectHelper.getAuthorization(this, entry);
    }

    /** {@inheritDoc} */
    public int getProperties() {
        return 1;
    }

    /** {@inheritDoc} */
    public boolean open() {
        return true;
    }

    // decoding of the obfuscated string table
    private static char[] toChars(String s) {
        // A one-character input gets an extra XOR with 0x17 before toText applies its own key.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x17;
        }
        return chars;
    }

    private static String toText(char[] chars) {
        // Each char is XORed with a key that repeats every five positions (98, 82, 48, 83, 23).
        // Index 6, for example, uses the key for 6 % 5 = 1, which is 82.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
