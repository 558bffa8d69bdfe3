/*
 * Replays a transaction's existing tenders so that delivery-related payments are run again through
 * the tender path inherited from PosDoTender. When execute gets no input, collectDeliveryTenders
 * picks the kind-0 tenders and checks that all tenders together reach the gross total. execute
 * then clears the tenders, re-logs and re-executes each non-persistent one, and sums them against
 * the gross total. If any replayed tender carries the 4 flag bit, a final executeTender call is
 * made with an empty id and deliveryText. Any non-empty input skips all of this and goes straight
 * to executeTender.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;
import com.selsavia.pos.core.newtransaction.TransactionTender;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosDoDeliveryTender extends PosDoTender {
    /**
     * Built once at class load by the two unscramble overloads, and passed as the second argument
     * of the final delivery tender call.
     */
    private static String deliveryText = unscramble(unscramble(""));
    private static final Log LOG = LogFactory.getLog(PosDoDeliveryTender.class);

    /**
     * Returns false when there is nothing to replay or the replayed amounts fall short; if a
     * transaction exists, its view and keypad are refreshed first.
     */
    public boolean execute(String[] inputs) throws RecoverableException {
        if (inputs == null || inputs.length == 0 || inputs[0] == null) {
            Transaction activeTxn = BusinessObjectHelper.getCurrentTransaction();
            // With no transaction there is nothing to refresh, so false is returned at once; with
            // no tenders the consolidated view and tender amount are still pushed to the keypad.
            if (activeTxn == null || activeTxn.getTenderManager().getTenders() == null || activeTxn.getTenderManager().getTenders().isEmpty()) {
                if (activeTxn == null) {
                    return false;
                }
                BusinessObjectHelper.transactionUpdated(10, activeTxn.createConsolidatedView());
                BusinessObjectHelper.updateKeypad(null, activeTxn.getTenderAmount(), false, null);
                return false;
            } else {
                // A null result means collectDeliveryTenders found no kind-0 tender or the tenders
                // did not reach the gross total, and in that case it has already removed the
                // tenders.
                List someStuff = collectDeliveryTenders(activeTxn);
                if (someStuff == null || someStuff.isEmpty()) {
                    BusinessObjectHelper.transactionUpdated(10, activeTxn.createConsolidatedView());
                    BusinessObjectHelper.updateKeypad(null, activeTxn.getTenderAmount(), false, null);
                    return false;
                } else {
                    // Tenders are removed before the replay; the loop works from the list
                    // collected above, not from the tender manager.
                    activeTxn.removeTenders();
                    BigDecimal someAmount = activeTxn.getGrossTotalAmount();
                    BigDecimal sum = new BigDecimal(0.0D);
                    boolean tenderOk = true;
                    boolean hasDelivery = false;
                    Iterator tenderIterator = someStuff.iterator();

                    while (tenderIterator.hasNext()) {
                        TransactionTender tenderTemplate = (TransactionTender) tenderIterator.next();
                        // Once any template has the 4 flag bit set, hasDelivery stays true for the
                        // rest of the loop.
                        if (hasDelivery || (tenderTemplate.getFlags() & 4) != 0) {
                            hasDelivery = true;
                        }

                        // Non-persistent templates are written to the transaction log again and
                        // re-executed with their id and local amount. After the first failure
                        // tenderOk stays false, the && skips executeTender for later templates,
                        // and their amounts are left out of sum.
                        if (!tenderTemplate.isPersistent()) {
                            TransactionTelogHelper.createTElogTender(tenderTemplate.getKind(), tenderTemplate.getId(), tenderTemplate.getName(), tenderTemplate.getFiscalIndex(), tenderTemplate.getLocalAmount(), tenderTemplate.getForeignAmount(), tenderTemplate.getTenderOverringId(), tenderTemplate.getTenderChangeId(), tenderTemplate.getTenderChangeType(), tenderTemplate.getFlags(), tenderTemplate.getTenderCategory());
                            tenderOk = tenderOk && this.executeTender(new String[]{tenderTemplate.getId(), tenderTemplate.getLocalAmount().toString()});
                            if (!tenderOk) {
                                continue;
                            }

                            sum = sum.add(tenderTemplate.getLocalAmount());
                            continue;
                        }

                        // Persistent templates are not re-executed, but their amounts still count
                        // toward the total.
                        sum = sum.add(tenderTemplate.getLocalAmount());
                    }

                    // Example: a gross total of 50.00 with replayed tenders of 30.00 and 15.00
                    // gives a sum of 45.00, so the keypad is loaded with 50.00 and false is
                    // returned; a sum of exactly 50.00 passes.
                    if (sum.compareTo(someAmount) < 0) {
                        BusinessObjectHelper.transactionUpdated(10, activeTxn.createConsolidatedView());
                        BusinessObjectHelper.updateKeypad(null, someAmount, false, null);
                        return false;
                    } else {
                        if (hasDelivery) {
                            // This extra call runs only when every replay succeeded.
                            tenderOk = tenderOk && this.executeTender(new String[]{"", deliveryText});
                        }

                        return tenderOk;
                    }
                }
            }
        } else {
            // Explicit inputs are handed to the inherited tender logic unchanged.
            return this.executeTender(inputs);
        }
    }

    /**
     * Collects the kind-0 tenders while summing the local amounts of all tenders, of any kind.
     * Example: with a gross total of 50.00, a category-1 tender of 30.00 followed by a category-3
     * tender of 20.00 gives [20.00 (cat 3), 30.00 (cat 1)] and a sum of 50.00, so the list is
     * returned. Because front entries are inserted at index 0, several front-category tenders end
     * up in reverse order.
     */
    private List collectDeliveryTenders(Transaction activeTxn) {
        if (activeTxn == null) {
            return null;
        } else {
            List allTenders = activeTxn.getTenderManager().getTenders();
            if (allTenders != null && !allTenders.isEmpty()) {
                BigDecimal someAmount = activeTxn.getGrossTotalAmount();
                BigDecimal sum = new BigDecimal(0.0D);
                List deliveryTenders = new ArrayList();
                Iterator tenderIterator = allTenders.iterator();

                while (tenderIterator.hasNext()) {
                    TransactionTender tm = (TransactionTender) tenderIterator.next();
                    if (tm.getKind() == 0) {
                        // tenders of categories 2 to 6 go to the front of the list
                        if (tm.getTenderCategory() != 4 && tm.getTenderCategory() != 2 && tm.getTenderCategory() != 3 && tm.getTenderCategory() != 5 && tm.getTenderCategory() != 6) {
                            deliveryTenders.add(tm);
                        } else {
                            deliveryTenders.add(0, tm);
                        }
                    }

                    sum = sum.add(tm.getLocalAmount());
                }

                // If there is no kind-0 tender or the sum is below the gross total, all tenders
                // are removed with the true flag and null is returned, which execute treats as
                // nothing to replay.
                if (!deliveryTenders.isEmpty() && sum.compareTo(someAmount) >= 0) {
                    return deliveryTenders;
                } else {
                    activeTxn.removeTenders(true);
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    public void close() {
    }

    public String getAuthorization(String operator) {
        return BusinessObjectHelper.getAuthorization(this, operator);
    }

    public int getProperties() {
        return 1;
    }

    public boolean open() {
        return true;
    }

    /**
     * Converts the string to a char array; only a one-character array gets its character XORed
     * here.
     */
    private static char[] unscramble(String src) {
        char[] chars = src.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 3);
        }

        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by its index modulo 5 and returns
     * the interned result, so the passed array is changed.
     */
    private static String unscramble(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;

        for (int i = 0; length > i; ++i) {
            byte key;
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 3;
            }

            buffer[i] ^= key;
        }

        return (new String(buffer)).intern();
    }
}
