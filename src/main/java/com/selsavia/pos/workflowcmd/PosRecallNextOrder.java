/*
 * Recalls an order into the POS sale, either the next order in the production queue or a specific
 * order chosen by the parameters, and turns the recalled view into the current transaction.
 * execute holds a class-wide lock. It checks that the POS is in sale mode, that no transaction is
 * in progress and that no cash drawer is open. It then runs a RecallOrderCommand and takes the
 * resulting view out of SessionContext. handleViewTransformation then does one of three things: it
 * marks the view, or it writes recall telog records, or it rebuilds the transaction from the view.
 * After that it records the view's selected currency. PosRecallPreviousOrder reuses
 * handleViewTransformation with a view found by its own lookup.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.arch.view.ItemTenderView;
import com.selsavia.arch.view.View;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.command.RecallOrderCommand;
import com.selsavia.pos.core.eventlog.TlogConsolidatedSale;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;

import java.math.BigDecimal;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosRecallNextOrder implements IBusinessObject
{
    /**
     * Shared lock that execute synchronizes on, so only one recall through this method runs at a
     * time across all instances. PosRecallPreviousOrder.execute does not take it.
     */
    public static final Object SEMAPHORE = new Object();
    private static final Log LOG;
    /**
     * Compared case-insensitively with the first parameter to choose between the production queue
     * and the local recall path.
     */
    private static final String PARAM_NEXT;
    /**
     * Class cached for the logger lookup and filled in by the static initializer through
     * loadClass.
     */
    static Class posRecallNextOrderClass;
    /**
     * Sixteen entries built in the static initializer, used as log texts, message keys and session
     * keys by index.
     */
    private static String[] strings;

    public PosRecallNextOrder()
    {
    }

    /**
     * Returns true only when handleViewTransformation reports a finished recall. Every
     * precondition or command failure returns false.
     */
    public boolean execute(String[] params)
        throws RecoverableException
    {
        boolean fromLocal = false;
        synchronized (SEMAPHORE)
        {
            if (!checkPreconditions())
                return false;
            // With no parameters, or with a first parameter equal to PARAM_NEXT, the next order is
            // recalled from the production alias. Any other first parameter selects the local
            // path. For example, an empty array takes the queue path, and {"X"} with X unequal to
            // PARAM_NEXT takes the local path.
            if (params.length != 0 && !PARAM_NEXT.equalsIgnoreCase(params[0]))
                fromLocal = true;
            else
            {
                RecallOrderCommand command = new RecallOrderCommand(BusinessObjectHelper.getProductionAliasNameForRecall());
                if (!command.process())
                {
                    LOG.warn(strings[7] + command.getErrorMessageText());
                    return false;
                }
            }
            // remove rather than get, so the stored view is consumed and a later call cannot find
            // it again.
            IView view = (IView)SessionContext.getInstance().remove(strings[4]);
            if (view == null)
                return false;
            if (fromLocal)
            {
                // A second parameter equal to strings[9] makes the order key be looked up by
                // transaction.
                boolean orderByTransaction = params.length > 1 && strings[9].equalsIgnoreCase(params[1]);
                LOG.debug(strings[5] + view.getOrderKey() + strings[8] + view.getProductionHome() + strings[3]);
                // The view taken above only supplies the production home and order key. This
                // second command fetches the actual order.
                RecallOrderCommand command = new RecallOrderCommand(null, view.getProductionHome(), view.getOrderKey(), orderByTransaction);
                if (!command.process())
                {
                    LOG.warn(strings[6] + command.getErrorMessageText());
                    BusinessObjectHelper.getSynchronousUi().showMessageDialog(command.getErrorMessageText());
                    return false;
                }
                // Replaces the key-only view with the one stored by the second command. If none
                // was stored, the null reaches handleViewTransformation, whose catch logs the
                // exception and returns false.
                view = (IView)SessionContext.getInstance().remove(strings[4]);
            }
            return handleViewTransformation(view);
        }
    }

    private boolean checkPreconditions()
        throws RecoverableException
    {
        if (!BusinessObjectHelper.isPOSInSaleMode())
        {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[10]));
            return false;
        }
        if (BusinessObjectHelper.isCurrentTransactionInProgress())
        {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[12]));
            return false;
        }
        if (JposAdaptersHelper.isThereAnyCashDrawerOpened())
        {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[11]));
            return false;
        }
        return true;
    }

    /**
     * Returns whether the recall finished. Transaction kind 9 only updates status and production
     * and leaves the result false. A view carrying recall data is committed from that data. Any
     * other view rebuilds the transaction. The currency step after the labelled block runs for
     * every branch that exits the block normally.
     */
    protected boolean handleViewTransformation(IView view)
    {
        boolean _flag = BusinessObjectHelper.debugFlag;
        boolean _recallFinished = false;
        try
        {
            recall:
            {
                // Sets sale status 8192 and publishes event 10 without touching the transaction.
                // When debugFlag is off, control skips to the currency step with _recallFinished
                // still false.
                if (view.getTransactionKind() == 9)
                {
                    view.setSaleStatus(8192);
                    BusinessObjectHelper.transactionUpdated(10, view);
                    BusinessObjectHelper.updateProductionEnvironment(null, view);
                    if (!_flag)
                        break recall;
                }
                if (view instanceof View && ((View)view).getRecallData() != null)
                {
                    // Recall data is written as a consolidated-sale telog filled with the
                    // register, then the booth, sale type and foreign tender follow before the
                    // view is refreshed.
                    TlogConsolidatedSale tlog = TransactionTelogHelper.createTElogRecallOrder(((View)view).getRecallData());
                    tlog.fill(SystemHelper.getRegister());
                    CoreEntityHelper.write(tlog);
                    // Booth 0 means no booth record is committed. A nonzero booth, such as 4, is
                    // committed as the text "4".
                    if (view.getBooth() != 0)
                    {
                        CoreEntityHelper.commit(TransactionTelogHelper.createTElogSelectedBooth((new StringBuffer()).append(view.getBooth()).append("").toString()));
                    }
                    commitSaleType(view);
                    ForeignCurrencyHelper.commit(view.getForeignTenderId());
                    refreshTransactionView();
                    _recallFinished = true;
                    if (!_flag)
                        break recall;
                }
                LOG.warn(strings[2]);
                // The rebuild path runs for views without recall data. On failure it shows an
                // error and returns false before any sale type or currency is committed.
                if (!BusinessObjectHelper.rebuildTransaction(view))
                {
                    BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getErrorMessage(strings[1]));
                    return false;
                }
                commitSaleType(view);
                finishRecall(view);
                // With debugFlag set, the error dialog is shown and false is returned even after
                // finishRecall has run.
                if (_flag)
                {
                    BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getErrorMessage(strings[1]));
                    return false;
                }
                _recallFinished = true;
            }
            if (view.getSelectedCurrency() != null)
            {
                String currency = view.getSelectedCurrency();
                CoreEntityHelper.commit(TransactionTelogHelper.createTElogSelectedCurrency(currency));
                // A local tender clears the foreign currency by committing null. When debugFlag is
                // off, the method returns here so the currency is not committed as foreign.
                if (SystemHelper.isLocalTender(currency))
                {
                    ForeignCurrencyHelper.commit(null);
                    if (!_flag)
                        return _recallFinished;
                }
                ForeignCurrencyHelper.commit(currency);
            }
        }
        catch (Exception e)
        {
            // Any exception is logged and swallowed. The method then returns whatever
            // _recallFinished held, so a failure after the recall-data branch still reports true.
            LOG.error(strings[0], e);
        }
        return _recallFinished;
    }

    /**
     * Bit 0 of getForceKVSDisplay decides whether taxes are reapplied. For example, 3 & 1 = 1
     * gives true, and 2 & 1 = 0 gives false.
     */
    private void commitSaleType(IView view)
    {
        boolean reapplyTaxes = (view.getForceKVSDisplay() & 1) == 1;
        CoreEntityHelper.commit(TransactionTelogHelper.createTElogChangeSaleType(view.getSaleType(), reapplyTaxes));
    }

    /**
     * Applies view data to the rebuilt current transaction, then publishes event 10 and updates
     * production. The publishing happens whether or not the POS-source prefix matches, using the
     * view built first when it does not.
     */
    private void finishRecall(IView view)
    {
        Transaction transaction = BusinessObjectHelper.getCurrentTransaction();
        IView transactionView = transaction.createConsolidatedView();
        // Only transactions whose POS source starts with strings[15] get the customer id, price
        // changes, tender values, save telog and session copy of the view.
        if (transaction.getPosSource().startsWith(strings[15]))
        {
            transaction.setFoeCustomerId(view.getFoeCustomerId());
            if (BusinessObjectHelper.canChangeItemPrices())
            {
                // Price changes work on a snapshot. If changeItemPrices throws, the transaction is
                // rolled back to the restore point so no item is left half-updated, and the recall
                // continues.
                Transaction restorePoint = transaction.createRestorePoint();
                try
                {
                    BusinessObjectHelper.changeItemPrices(transaction, view);
                }
                catch (Exception e)
                {
                    LOG.warn(strings[13], e);
                    transaction.restoreFromPoint(restorePoint);
                }
            }
            // Rebuilt after the price changes so the tender loop and the final publish see updated
            // amounts.
            transactionView = transaction.createConsolidatedView();
            for (Iterator iterator = transactionView.getItemTenderView().iterator(); iterator.hasNext();)
            {
                ItemTenderView itemTenderView = (ItemTenderView)iterator.next();
                if (itemTenderView.getTenderCategory() != 3)
                {
                    continue;
                }
                // Sets the value of a category 3 tender to its local amount divided by its
                // quantity. The result keeps the dividend's scale and rounds down (mode 1). For
                // example, 10.00 / 3 gives 3.33. A quantity of 0 throws an ArithmeticException,
                // which handleViewTransformation catches and logs.
                itemTenderView.setValue(itemTenderView.getLocalAmount().divide(new BigDecimal((double)itemTenderView.getQuantity()), 1));
                if (BusinessObjectHelper.debugFlag) break;
            }

            TransactionTelogHelper.createTElogSave(transaction);
            // The property is removed before it is set, so the session holds only the recalled
            // view's XML with its newlines stripped.
            BusinessObjectHelper.removeSessionProperty(strings[14], true);
            BusinessObjectHelper.setSessionProperty(strings[14], view.toXML().toString().replaceAll("\n", ""), true);
        }
        BusinessObjectHelper.transactionUpdated(10, transaction, transactionView);
        BusinessObjectHelper.updateProductionEnvironment(transaction, transactionView);
    }

    /**
     * Publishes the current transaction unchanged, used after the recall-data branch has committed
     * its telog records.
     */
    private void refreshTransactionView()
    {
        Transaction transaction = BusinessObjectHelper.getCurrentTransaction();
        IView transactionView = transaction.createConsolidatedView();
        BusinessObjectHelper.transactionUpdated(10, transaction, transactionView);
        BusinessObjectHelper.updateProductionEnvironment(transaction, transactionView);
    }

    public boolean open()
    {
        return true;
    }

    public void close()
    {
    }

    public String getAuthorization(String businessObjectName)
    {
        return BusinessObjectHelper.getAuthorization(this, businessObjectName);
    }

    public int getProperties()
    {
        return 1;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, so a failure during static initialization
     * surfaces as an Error.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Only a one-character string is pre-XORed with 0x4b. Longer or empty strings pass through
     * unchanged.
     */
    private static char[] toChars(String str)
    {
        char chars[] = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x4b;
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, then interns the
     * result. For example, index 7 uses the key for 7 % 5 = 2.
     */
    private static String decode(char chars[])
    {
        char decodeds[] = chars;
        int _length = chars.length;
        int _i = 0;
        for (; _length > _i; _i++)
        {
            char baseKey;
            switch (_i % 5)
            {
            case 0:
                baseKey = '\006';
                break;

            case 1:
                baseKey = '\032';
                break;

            case 2:
                baseKey = 'b';
                break;

            case 3:
                baseKey = 'X';
                break;

            default:
                baseKey = 'K';
                break;
            }
            char _tmp = decodeds[_i];
            decodeds[_i] = (char)(_tmp ^ baseKey);
        }

        return (new String(decodeds)).intern();
    }

    /**
     * The strings table and PARAM_NEXT are set before LOG, and LOG caches its class in
     * posRecallNextOrderClass.
     */
    static 
    {
        String as[] = new String[16];
        as[0] = decode(toChars(""));
        as[1] = decode(toChars(""));
        as[2] = decode(toChars(""));
        as[3] = decode(toChars(""));
        as[4] = decode(toChars(""));
        as[5] = decode(toChars(""));
        as[6] = decode(toChars(""));
        as[7] = decode(toChars(""));
        as[8] = decode(toChars(""));
        as[9] = decode(toChars(""));
        as[10] = decode(toChars(""));
        as[11] = decode(toChars(""));
        as[12] = decode(toChars(""));
        as[13] = decode(toChars(""));
        as[14] = decode(toChars(""));
        as[15] = decode(toChars(""));
        strings = as;
        PARAM_NEXT = decode(toChars(""));
        LOG = LogFactory.getLog(posRecallNextOrderClass == null ? (posRecallNextOrderClass = loadClass(decode(toChars("")))) : posRecallNextOrderClass);
    }
}
