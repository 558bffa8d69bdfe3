/*
 * Starts grilling one item of the sale in progress. execute checks that there are no arguments,
 * that the POS is in sale mode and that a sale with a selected item exists. It then picks the item
 * code, either from a filtered chooser in kiosk mode or from the selected item, and passes it with
 * the register's absolute quantity to startGrill. startGrill resets the register quantity, checks
 * the item and its grillable products, lets the user pick one when needed, starts the grill, shows
 * the grill screen and stores the sale. Any exception from startGrill undoes the grill and shows
 * an error naming the product.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.ui.UiSyncConnector;
import com.selsavia.arch.view.View;
import com.selsavia.pos.core.command.ProcessStoreCommand;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionGrill;
import com.selsavia.pos.core.newtransaction.TransactionItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PosDoGrillStart implements IBusinessObject {
    /**
     * Used by index as i18n keys for the dialogs in execute and as session keys and values in
     * refreshGrillScreen.
     */
    private static String[] messages = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
    };

    public PosDoGrillStart() {

    }

    /**
     * Returns false after a dialog for the wrong POS or sale state, false without a dialog when no
     * item is selected, and true when nothing was chosen in kiosk mode.
     */
    public boolean execute(String[] args) throws RecoverableException {

        // valida parametro
        ParameterAssertionHelper.validateTotalOfIncomingParameters(args, 0);

        // valida estado da pos
        if (!BusinessObjectHelper.isPOSInSaleMode()) {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(messages[0]));
            return false;
        }

        // valida estado da venda
        if (!BusinessObjectHelper.isCurrentTransactionInProgress()) {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(messages[1]));
            return false;
        }

        // venda ja esta em andamento -> procura itens ativos
        Transaction transaction = BusinessObjectHelper.getRegister().getCurrentTransaction();

        // verifica se existe item selecionado
        if (transaction == null || transaction.getSelectedItem() == null) {
            // A kiosk still needs a selected item here, even though the code it grills comes from
            // chooseItemCode.
            return false;
        }

        String selectedItemCode = null;
        if (SystemHelper.isKiosk()) {
            selectedItemCode = this.chooseItemCode(transaction);
            if (selectedItemCode == null) {
                // No grillable item, or no choice made: the command counts as handled and no grill
                // starts.
                return true;
            }
        } else {
            selectedItemCode = transaction.getSelectedItem().getItemCode();
        }

        // inicia grill
        try {
            // The quantity is read here, before startGrill resets it on the register.
            return this.startGrill(selectedItemCode, BusinessObjectHelper.getRegister().getQuantityAbs());
        } catch (Exception ex) {

            // undo do grill
            transaction.getGrill().undoGrill();

            // exibe mensagem de erro
            String totalT2 = transaction.getItem(selectedItemCode).getProductCode();
            // The failing item's product code fills the message's single parameter.
            String msg = I18nMessage.getInstance().getTextMessage(messages[2], new String[]{totalT2});
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(msg);

            return false;
        }
    }

    /**
     * Returns null when no item in the sale can be grilled. With exactly one such item its code is
     * returned without asking; with two or more the user picks through the product chooser.
     */
    private String chooseItemCode(Transaction transaction) {
        IView view = this.filterGrillableView(transaction.createConsolidatedView());

        if (view == null || view.getItemView() == null || view.getItemView().size() <= 0) {
            return null;
        }

        if (view.getItemView().size() == 1) {
            // return the first item
            return ((IItemView) view.getItemView().get(0)).getItemCode();
        }

        // deixa o usuario escolher o item
        return BusinessObjectHelper.getSynchronousUi().showProductChooser(view);
    }

    /**
     * Keeps an item view only when its product exists in ProductDb, has production data and a
     * grillable entry whose status is true. The returned view is never null; it may hold an empty
     * list.
     */
    private IView filterGrillableView(IView src) {
        List destList = new ArrayList();

        // add only items with grill
        Iterator iter = src.getItemView().iterator();
        while (iter.hasNext()) {
            IItemView itemView = (IItemView) iter.next();

            // product
            IProduct product = ProductDb.getInstance().getProduct(itemView.getProductCode());

            if (product != null && product.getProduction() != null && product.getProduction().getGrillable() != null && product.getProduction().getGrillable().getStatus()) {
                // add it ;)
                destList.add(itemView);

                // With the debug flag set, at most the first grillable item is kept.
                if (BusinessObjectHelper.debugFlag) {
                    break;
                }
            }
        }

        IView destView = new View();
        destView.setItemView(destList);

        return destView;
    }

    public boolean open() {
        return true;
    }

    /**
     * Returns false when the item is missing, too small for qty, not grillable or has no grillable
     * products, and true once the grill starts or the user cancels the chooser.
     */
    public boolean startGrill(String selectedItemCode, int qty) throws RecoverableException {
        boolean controlFlag = BusinessObjectHelper.debugFlag;
        Transaction currentTransaction = BusinessObjectHelper.getCurrentTransaction();

        // reseta valor do register
        BusinessObjectHelper.getRegister().resetQuantity();

        // encontra item para realizar o grill
        TransactionItem itemToGrill = this.findItemForGrill(currentTransaction, selectedItemCode, qty);

        // canProductBeGrilled is checked after findItemForGrill, so an item with too little
        // quantity is rejected first.
        if (itemToGrill == null || !itemToGrill.canProductBeGrilled()) {
            return false;
        }

        // produtos grillaveis do item selecionado
        List grillableProducts = currentTransaction.getGrill().grillableProductsFromSelectedItem();
        if (grillableProducts.size() == 0) {
            return false;
        }

        TransactionGrill.GrillableItem itemGrill;

        // A single grillable product is used without asking, unless the debug flag forces the
        // chooser.
        if (grillableProducts.size() == 1 && !controlFlag) {
            itemGrill = (TransactionGrill.GrillableItem) grillableProducts.get(0);
        }

        // caso exista produto grillavel dentro do item selecionado usuario deve
        // informar qual vai ser feito efetivamente o grill
        else {

            // pega descricao dos itens a serem grillados
            List products = new ArrayList(grillableProducts.size());
            // Names are added in the same order as grillableProducts, so the index the chooser
            // returns selects the matching entry below. With the debug flag only the first name is
            // listed.
            for (int i = 0; i < grillableProducts.size(); i++) {
                products.add(((TransactionGrill.GrillableItem) grillableProducts.get(i)).getItem().getProduct().getProductName().getShortName());

                if (controlFlag) {
                    break;
                }
            }

            // exibe tela para escolha
            int choosenProduct = UiSyncConnector.getInstance().showListChooser(products);
            // -1 means the chooser was cancelled; the grill is not started and the sale is not
            // stored.
            if (choosenProduct == -1) {
                // cancelou operacao, sai dessa bagaca
                return true;
            }

            // define o item selecionado
            itemGrill = (TransactionGrill.GrillableItem) grillableProducts.get(choosenProduct);

        }

        // inicia grill
        currentTransaction.getGrill().startGrillOfGrillItem(itemGrill, qty);

        // consolida venda
        IView ingredients = currentTransaction.getGrill().createIngredientsView();
        // Two views are built from the grill for its screen, and a third, from the whole
        // transaction, is the one stored.
        IView consolidatedOrder = currentTransaction.getGrill().createConsolidatedView();

        // ativa tela de grill
        this.refreshGrillScreen(consolidatedOrder, ingredients);

        // NOW -> armazena venda
        IView view = currentTransaction.createConsolidatedView();
        (new ProcessStoreCommand(currentTransaction, view, false, false)).process();

        // ok
        return true;
    }

    /**
     * For example, with qty 3 and an item quantity of 2 this returns null, and qty 0 returns null
     * for any item.
     */
    private TransactionItem findItemForGrill(Transaction transaction, String selectedItemCode, int qty) {
        TransactionItem item = transaction.getItem(selectedItemCode);

        // nao encontrou o item, nem tem quantidade suficiente
        if (item == null || item.getQuantity() < qty || qty == 0) {
            return null;
        }
        return item;
    }

    /**
     * Stores the grill order view in the session first, so it is set even when the screen is not
     * shown.
     */
    private void refreshGrillScreen(IView order, IView ingredients) {
        // guarda a venda na sessao
        SessionContext.getInstance().set(messages[3], order);
        // When the session entry equals the first value, it is replaced by a second value and the
        // screen is left alone this time. A later call finds the new value and shows the screen,
        // unless the debug flag is set, which shows it at once.
        if (SessionContext.getInstance().get(messages[6]).equals(messages[4])) {
            SessionContext.getInstance().set(messages[6], messages[5]);
            if (!BusinessObjectHelper.debugFlag) {
                return;
            }
        }

        // exibe tabela e botoes do grill
        BusinessObjectHelper.getAsynchronousUi().showGrillScreen();
        // atualiza informacoes do grill
        BusinessObjectHelper.getAsynchronousUi().refreshIngredients(ingredients);
        // The screen is shown before its ingredients and order view are filled.
        BusinessObjectHelper.getAsynchronousUi().refreshOrderView(order);
    }

    public void close() {
    }

    public int getProperties() {
        return 1;
    }

    public String getAuthorization(String authCode) {
        return BusinessObjectHelper.getAuthorization(this, authCode);
    }


    // prepara a string ofuscada para decodificacao
    private static char[] prepare(final String s) {
        final char[] ca = s.toCharArray();
        // As in PosDoGrillEnd, a single-character string gets an extra XOR, here with the same
        // value decode uses at position 4.
        if (ca.length == 1) ca[0] ^= '9';
        return ca;
    }

    // decodifica a string ofuscada (xor com chave ciclica de 5 posicoes)
    private static String decode(final char[] ca) {
        // The same in-place five-value XOR as in PosDoGrillEnd with its own values. Every
        // assignment to n resets it to the full length, so all characters are processed.
        final int cn = ca.length;
        char[] ca2 = ca;
        int n = cn;
        for (int i = 0; n > i; ++i) {
            char c = ca2[i];
            switch (i % 5) {
                case 0:
                    n = cn;
                    c ^= '"';
                    break;
                case 1:
                    n = cn;
                    c ^= 11;
                    break;
                case 2:
                    n = cn;
                    c ^= 30;
                    break;
                case 3:
                    n = cn;
                    c ^= '1';
                    break;
                case 4:
                    n = cn;
                    c ^= '9';
                    break;
            }
            ca2[i] = c;
            n = cn;
        }
        return (new String(ca2)).intern();
    }
}
