/*
 * Recalls the order of the last transaction into the POS sale. It runs the same three checks as
 * the parent's checkPreconditions, inline and without the SEMAPHORE lock. It then recalls by the
 * last transaction's order key from the production alias, with lookup by transaction off. It takes
 * the view from SessionContext and hands it to the inherited handleViewTransformation. Its
 * strings, toChars, decode and loadClass are its own static members and do not use the parent's.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.ITransaction;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.pos.core.command.RecallOrderCommand;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosRecallPreviousOrder extends PosRecallNextOrder
{
    private static final Log LOG;
    static Class posRecallPreviousOrderClass;
    /**
     * Six entries built by this class's own decode. This field initializer runs before the static
     * block below, which builds LOG.
     */
    private static String strings[] = {
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))
    };

    public PosRecallPreviousOrder()
    {
    }

    public boolean execute(String params[])
        throws RecoverableException
    {
        if (!BusinessObjectHelper.isPOSInSaleMode())
        {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[4]));
            return false;
        }
        if (BusinessObjectHelper.isCurrentTransactionInProgress())
        {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[2]));
            return false;
        }
        if (JposAdaptersHelper.isThereAnyCashDrawerOpened())
        {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[1]));
            return false;
        }
        // Without a last transaction there is no order key to recall, so the call returns false
        // without a dialog.
        ITransaction transaction = BusinessObjectHelper.getLastTransaction();
        if (transaction == null)
            return false;
        RecallOrderCommand command = new RecallOrderCommand(BusinessObjectHelper.getProductionAliasNameForRecall(), null, transaction.getOrderKey(), false);
        if (!command.process())
        {
            // A failed command is logged only when it supplies error text. No dialog is shown.
            if (command.getErrorMessageText() != null)
                LOG.warn((new StringBuffer()).append(strings[0]).append(transaction.getOrderKey()).append(strings[5]).append(command.getErrorMessageText()).toString());
            return false;
        }
        // The view is read, and it is removed only once it is known to exist. A null view returns
        // false and leaves the session unchanged.
        IView view = (IView)SessionContext.getInstance().get(strings[3]);
        if (view == null)
            return false;
        SessionContext.getInstance().remove(strings[3]);
        return handleViewTransformation(view);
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
     * Single-character strings are pre-XORed with 0x41. Other lengths pass through unchanged.
     */
    private static char[] toChars(String str)
    {
        char chars[] = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x41;
        return chars;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5, using this class's
     * keys, and interns the result.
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
                baseKey = 'c';
                break;

            case 1:
                baseKey = 'c';
                break;

            case 2:
                baseKey = 'I';
                break;

            case 3:
                baseKey = '\031';
                break;

            default:
                baseKey = 'A';
                break;
            }
            char _tmp = decodeds[_i];
            decodeds[_i] = (char)(_tmp ^ baseKey);
        }

        return (new String(decodeds)).intern();
    }

    static 
    {
        LOG = LogFactory.getLog(posRecallPreviousOrderClass == null ? (posRecallPreviousOrderClass = loadClass(decode(toChars("")))) : posRecallPreviousOrderClass);
    }
}
