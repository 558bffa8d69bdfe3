/*
 * Ends the grill step of the current sale. execute checks the single argument and that the POS is
 * in sale mode, then hands the parsed flag to endGrill. When the flag equals DONE, endGrill
 * flushes the grill into a document, asks for the hilo/halo authorization, commits the document
 * and prints the items it returns; any other value takes the cancel path, which only clears the
 * customer displays. Both paths then clear the grill session entry, undo the grill state, hide the
 * grill screen, send event 4 with a fresh consolidated view and store the sale.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.view.View;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.command.ProcessStoreCommand;
import com.selsavia.pos.core.eventlog.TLogGrill;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionGrill;
import com.selsavia.pos.core.newtransaction.TransactionItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosDoGrillEnd implements IBusinessObject {

    /**
     * Set only in the static block at the end of the class, which runs after messages is built.
     */
    private static Log log;
    /**
     * Serves two roles: the number of arguments execute expects, and the flag value that makes
     * endGrill commit and print instead of cancelling.
     */
    private static final int DONE = 1;

    /**
     * Used by index as i18n keys for dialogs, as log text and, at index 7, as the session key
     * removed when the grill ends.
     */
    private static String[] messages = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
    };

    /**
     * Returns false without touching the sale when the POS is not in sale mode; otherwise the
     * result is that of endGrill.
     */
    public boolean execute(String[] args) throws RecoverableException {
        // valida parametro
        ParameterAssertionHelper.validateTotalOfIncomingParameters(args, DONE);
        // pega parametro
        int printGrillTicket = ParameterAssertionHelper.parseToInteger(args, 0);

        // Only args[0] is read, and it has been parsed before this check, so a bad argument is
        // rejected even outside sale mode.
        if (!BusinessObjectHelper.isPOSInSaleMode()) {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(messages[0]));
            return false;
        }

        return this.endGrill(printGrillTicket);
    }

    /**
     * Returns true only when the grill was finished or cancelled and the sale was stored. Every
     * false path hides the grill screen and sends event code 3, never 4.
     */
    public boolean endGrill(int printGrillTicket) {
        // pegar transaction
        Transaction transaction = BusinessObjectHelper.getRegister().getCurrentTransaction();

        // The null transaction is still passed to transactionUpdated below, so listeners of event
        // 3 receive null here.
        if (transaction == null) {
            // nao encontrou transacao
            log.error(messages[2]);

            // retorna
            BusinessObjectHelper.getAsynchronousUi().hideGrillScreen();
            BusinessObjectHelper.transactionUpdated(3, transaction);
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(messages[6]));

            return false;
        }

        // Both a missing grill and a grill with no item in progress count as nothing to end.
        if (transaction.getGrill() == null || transaction.getGrill().getItemBeeingGrilled() == null) {
            // nao encontrou nem itens para fazer grill
            log.warn(messages[1]);

            // retorna
            BusinessObjectHelper.getAsynchronousUi().hideGrillScreen();
            BusinessObjectHelper.transactionUpdated(3, transaction);
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(messages[6]));
            return false;
        }

        try {
            // Stays null on the cancel path or when the flush yields no document, and is sent as
            // null with event 4.
            TransactionItem[] grillItems = null;

            // finaliza grill e grava transacao
            if (printGrillTicket == DONE) {
                // pega o documento mas ainda nao grava (faz so o flush)
                TLogGrill doc = transaction.getGrill().flushGrill();
                // When flushGrill returns null, nothing is committed or printed, but the grill is
                // still closed and the sale stored below.
                if (doc != null) {

                    // verifica hilo halo e pede autorizacao
                    if (!BusinessObjectHelper.askHiloHaloAuthorization(transaction.getSecurity().needHiloHaloManagerAuthorization(doc), transaction)) {
                        // cancelou, so tem q avisar pra tela
                        BusinessObjectHelper.getAsynchronousUi().hideGrillScreen();
                        // The authorization was refused, so this path returns before undoGrill and
                        // before the session entry is removed; the grill state is left as it is.
                        BusinessObjectHelper.transactionUpdated(3, transaction);

                        return false;
                    } else {
                        // pede pra gravar o documento criado no flush
                        grillItems = (TransactionItem[]) CoreEntityHelper.commit(doc);

                        // imprime todos os itens
                        printItems(grillItems);
                    }
                }
            } else {
                // cancela grill
                JposAdaptersHelper.clearCustomerDisplays();
            }

            // limpa a variavel de sessao
            SessionContext.getInstance().remove(messages[7]);

            // limpa variavel de grill
            transaction.getGrill().undoGrill();

            // esconde a tela de grill
            BusinessObjectHelper.getAsynchronousUi().hideGrillScreen();

            // consolida venda
            IView consolidatedOrder = transaction.createConsolidatedView();

            // envia evento de grill finalizado
            BusinessObjectHelper.transactionUpdated(4, transaction, consolidatedOrder, grillItems);

            // envia evento para armazenar venda
            (new ProcessStoreCommand(transaction, consolidatedOrder)).process();

            return true;

        } catch (Throwable ex) {
            // Read before undoGrill below, so the log can still name the item, its quantity and
            // its special modifier.
            TransactionGrill.GrillableItem itemGrill = transaction.getGrill().getItemBeeingGrilled();
            log.error((new StringBuffer()).append(messages[9]).append(transaction.getOrderKey()).append(messages[3]).append(messages[4]).append(itemGrill.getItem().getProductCode()).append(messages[8]).append(itemGrill.getQuantity()).append(messages[5]).append(itemGrill.getSpecialModifier()).toString(), ex);

            // esconde a tela de grill
            BusinessObjectHelper.getAsynchronousUi().hideGrillScreen();

            // limpa a variavel de sessao
            SessionContext.getInstance().remove(messages[7]);

            // limpa variavel de grill
            transaction.getGrill().undoGrill();

            // atualiza a tela
            BusinessObjectHelper.transactionUpdated(3, transaction, transaction.createConsolidatedView());
            // Unlike the success path, the error path stores nothing and sends event 3 with a
            // consolidated view instead of event 4.
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(messages[6]));
            return false;
        }
    }

    /**
     * Prints each committed item on its own through one reused view whose item list holds a single
     * entry at a time. Quantities above zero print as a sale and zero or below print as a
     * cancellation; for example, quantities 2 and -1 give saleItem and then cancelItem.
     */
    private void printItems(TransactionItem[] grillItems) throws RecoverableException {
        // When this flag is set, each sale line is also printed as a cancellation, and the loop
        // stops after the first item.
        boolean controlFlag = BusinessObjectHelper.debugFlag;
        {
            IView consolidatedView = new View();
            List itemView = new ArrayList(1);
            consolidatedView.setItemView(itemView);

            for (int i = 0; i < grillItems.length; i++) {
                // pega quantity
                int qty = grillItems[i].getQuantity();

                itemView.add(grillItems[i].createItemView());

                if (qty > 0) {
                    PrintingHelper.getInstance().saleItem(consolidatedView);
                    if (controlFlag) {
                        PrintingHelper.getInstance().cancelItem(consolidatedView);
                    }

                } else {
                    PrintingHelper.getInstance().cancelItem(consolidatedView);
                }

                // limpa a lista
                itemView.clear();

                if (controlFlag) {
                    break;
                }
            }
        }
    }

    public boolean open() {
        return true;
    }

    public void close() {
    }

    /**
     * A fixed value returned the same way by PosDoGrillStart.
     */
    public int getProperties() {
        return 1;
    }

    public String getAuthorization(String authCode) {
        return BusinessObjectHelper.getAuthorization(this, authCode);
    }

    /**
     * Caches the Class used to name the logger, so loadClass runs at most once.
     */
    static Class classOfPosDoGrillEnd;

    // prepara a string ofuscada para decodificacao
    private static char[] prepare(final String s) {
        // Single-character strings get one extra XOR before decode, so decode sees their character
        // with two masks applied.
        final char[] ca = s.toCharArray();
        if (ca.length == 1) ca[0] ^= 0x65;
        return ca;
    }

    // decodifica a string ofuscada (xor com chave ciclica de 5 posicoes)
    private static String decode(final char[] ca) {
        // XORs each character in place with one of five fixed values chosen by its position modulo
        // 5, so a string of length 7 uses positions 0 to 4 and then 0 and 1 again. Every
        // assignment to n sets it back to the full length, so the loop always covers the whole
        // array.
        final int cn = ca.length;
        char[] ca2 = ca;
        int n = cn;
        for (int i = 0; n > i; ++i) {
            char c = ca2[i];
            switch (i % 5) {
                case 0:
                    n = cn;
                    c ^= 87;
                    break;
                case 1:
                    n = cn;
                    c ^= 98;
                    break;
                case 2:
                    n = cn;
                    c ^= 74;
                    break;
                case 3:
                    n = cn;
                    c ^= 91;
                    break;
                case 4:
                    n = cn;
                    c ^= 101;
                    break;
            }
            ca2[i] = c;
            n = cn;
        }
        // Interning gives equal decoded strings a single shared instance.
        return (new String(ca2)).intern();
    }

    static {
        // Runs after messages has been filled, because static initializers run in source order.
        log = LogFactory.getLog(classOfPosDoGrillEnd == null ? (classOfPosDoGrillEnd = PosDoGrillEnd.loadClass(decode(prepare("")))) : classOfPosDoGrillEnd);
    }

    /**
     * Turns a missing class into NoClassDefFoundError, so a bad name fails class initialization
     * instead of being returned as null.
     */
    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException classNotFoundException) {
            throw new java.lang.NoClassDefFoundError(classNotFoundException.getMessage());
        }
    }
}
