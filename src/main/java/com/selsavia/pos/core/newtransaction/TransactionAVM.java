package com.selsavia.pos.core.newtransaction;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IPricing;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.unrecoverable.InvalidProductConfigurationException;
import com.selsavia.arch.exception.unrecoverable.TransactionException;
import com.selsavia.arch.product.Choices;
import com.selsavia.arch.product.Component;
import com.selsavia.arch.product.Composition;
import com.selsavia.arch.product.Product;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.product.ProductRepository;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.view.ItemView;
import com.selsavia.arch.view.View;
import com.selsavia.arch.view.ViewConverter;
import com.selsavia.pos.core.AvmException;
import com.selsavia.pos.core.AvmJni;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.workflowcmd.TELogHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransactionAVM extends AbstractDestroyableSingleton {

    private static String[] strings;
    public static final String EXCLUDE_FROM_AVM;
    private static final int FAKE_PRODUCTS_START = 600000000;
    private static final Log LOG;
    private static final TransactionAVM INSTANCE;
    private boolean jniLoaded;
    private int currencyDecimals;
    private List avmProducts;
    private Transaction transaction;
    private List optimalItems;
    private BigDecimal excludedAmount;
    private int excludedQty;
    private String[] exemptParams;

    protected TransactionAVM() {
    }

    public void destroySingleton() {
        avmProducts = null;
        endAVM();
    }

    public void endAVM() {
        try {
            if (jniLoaded) {
                cancelSale();
                if (AvmJni.avmStatus() > 1) {
                    AvmJni.avmFinalize();
                }
            }
        } catch (Exception exception) {
            TransactionAVM.LOG.warn(TransactionAVM.strings[10], exception);
        }
    }

    public void cancelSale() {
        try {
            transaction = null;
            optimalItems = null;
            if (AvmJni.avmStatus() > 3) {
                AvmJni.avmDestroySale();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public BigDecimal performAvm(Transaction transaction1) {
        assertJni();
        transaction = transaction1;
        optimalItems = null;
        clearExcluded();
        BigDecimal bigdecimal = null;
        try {
            if (avmProducts == null) {
                prepareAvmProducts();
            }
            if (AvmJni.avmStatus() == 0) {
                AvmJni.avmInitialize();
            }
            List list = buildSaleItems();
            if (AvmJni.avmStatus() < 3) {
                sendProductList(list);
            }
            if (AvmJni.avmStatus() == 3) {
                sendSaleItems(list);
            }
            if (AvmJni.avmStatus() == 5) {
                AvmJni.avmOptimizeSale(false, transaction.getSaleType());
            }
            if (AvmJni.avmStatus() == 6) {
                bigdecimal = BigDecimal.valueOf(AvmJni.avmGetOptimalCost(), currencyDecimals);
                bigdecimal = bigdecimal.add(getExcludedAmount());
                AvmJni.avmStartOptimalSaleTraversal();
                optimalItems = new ArrayList();
                fillUpAvmSaleItems(optimalItems, 0);
            }
        } catch (AvmException avmexception) {
            TransactionAVM.LOG.warn(TransactionAVM.strings[6], avmexception);
        }
        if (bigdecimal == null) {
            bigdecimal = transaction.getGrossTotalAmount();
        }
        return bigdecimal;
    }

    public int getNumberOfItems() {
        if (optimalItems == null) {
            return 0;
        }
        int i = 0;
        IItemView iitemview;
        for (Iterator iterator = optimalItems.iterator(); iterator.hasNext(); i += iitemview.getQuantity()) {
            iitemview = (IItemView) iterator.next();
        }

        i += getExcludedQty();
        return i;
    }

    public boolean applyAvm() {
        if (AvmJni.avmStatus() != 7) {
            cancelSale();
            return true;
        }
        boolean flag;
        try {
            CoreEntityHelper.write(TELogHandler.createAVMLog(transaction.getGrossTotalAmount(), BigDecimal.valueOf(AvmJni.avmGetOptimalCost(), currencyDecimals)));
            IView iview = transaction.createConsolidatedView(true);
            List list = iview.getItemView();
            ViewConverter.multiplyChildren(iview);
            normalizeAvmItems(optimalItems);
            View view = new View();
            view.setItemView(optimalItems);
            applyGrillsAndChoices(view, list, transaction.getDayOfWeek(), transaction.getSaleTime());
            filterAVMItems(optimalItems, list, transaction.getDayOfWeek(), transaction.getSaleTime());
            flag = TransactionRebuilder.rebuildAvmTransaction(transaction, view);
            CoreEntityHelper.commit(TransactionTelogHelper.createTElogTotal());
        } catch (Throwable throwable) {
            flag = false;
            TransactionAVM.LOG.warn(TransactionAVM.strings[5], throwable);
            return flag;
        } finally {
            CoreEntityHelper.commit(TransactionTelogHelper.createTElogTotal());
            cancelSale();
        }
        return flag;
    }

    private void markChangedLines(IItemView iitemview, List list) {
        for (int i = 0; i < list.size(); i++) {
            IItemView iitemview1 = (IItemView) list.get(i);
            if (!iitemview1.getQuantityChanged() && iitemview.getProductCode().equals(iitemview1.getProductCode())) {
                iitemview1.setQuantityChanged(true);
                if (Transaction.alternateFlow) {
                    markChangedLines(iitemview, iitemview1.getItems());
                }
            } else {
                markChangedLines(iitemview, iitemview1.getItems());
            }
            if (Transaction.alternateFlow) {
                break;
            }
        }
    }

    private void prepareAvmProducts() {
        exemptParams = StringHelper.split(PosDB.getInstance().getParameter(TransactionAVM.strings[3], TransactionAVM.strings[0], ""), '|');
        currencyDecimals = StoreDB.getInstance().getStoreProfile().getLocalization().getCurrencyDecimals();
        Iterator iterator = ProductDb.getInstance().getProduct().values().iterator();
        avmProducts = new ArrayList();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            collectAvmProduct((Product) iterator.next());
        } while (!Transaction.alternateFlow);
        AvmJni.avmSetException(AvmException.class.getName().replaceAll(TransactionAVM.strings[2], ""));
        AvmJni.avmSetDebug(false, TransactionAVM.strings[1]);
    }

    private void collectAvmProduct(IProduct iproduct) {
        if (iproduct == null || iproduct.getStatusCode() != 1 || avmProducts.indexOf(iproduct) > -1) {
            return;
        }
        boolean flag = iproduct.getProductClass() == 3;
        boolean flag1 = iproduct.getComposition() != null || iproduct.getComments() != null || iproduct.getChoices() != null;
        if (canBeSentToAVM(iproduct) && flag1 && (iproduct.getStatusCode() == 1 && flag || iproduct.getProductClass() == 4)) {
            Composition composition = null;
            Choices choices = null;
            if (flag) {
                composition = iproduct.getComposition();
                choices = iproduct.getChoices();
            } else {
                choices = iproduct.getChoices();
            }
            if (composition != null && composition.getComponent() != null) {
                Iterator iterator = composition.getComponent().iterator();
                do {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    Component component = (Component) iterator.next();
                    collectAvmProduct(ProductDb.getInstance().getProduct(component.getProductCode()));
                } while (!Transaction.alternateFlow);
            }
            if (choices != null && choices.getComponent() != null) {
                Iterator iterator1 = choices.getComponent().iterator();
                do {
                    if (!iterator1.hasNext()) {
                        break;
                    }
                    Component component1 = (Component) iterator1.next();
                    collectAvmProduct(ProductDb.getInstance().getProduct(component1.getProductCode()));
                } while (!Transaction.alternateFlow);
            }
            avmProducts.add(iproduct);
        }
    }

    protected void assertJni() {
        if (!jniLoaded) {
            synchronized (this) {
                if (!jniLoaded) {
                    System.loadLibrary(TransactionAVM.strings[13]);
                    jniLoaded = true;
                }
            }
        }
    }

    protected void normalizeAvmItems(List list) {
        for (int i = 0; i < list.size(); i++) {
            IItemView iitemview = (IItemView) list.get(i);
            int k = searchAndSplitChoices(iitemview);
            if (k > 0) {
                IItemView iitemview1 = null;
                if (iitemview.getQuantity() > 1) {
                    iitemview1 = iitemview.split(k);
                    list.add(iitemview1);
                    i--;
                } else {
                    TransactionAVM.LOG.error((new StringBuffer()).append(TransactionAVM.strings[8]).append(iitemview).append("").toString());
                }
            }
            if (Transaction.alternateFlow) {
                break;
            }
        }

        for (int j = 0; j < list.size(); j++) {
            IItemView iitemview2 = (IItemView) list.get(j);
            flattenProductType4(iitemview2.getItems());
            if (Transaction.alternateFlow) {
                break;
            }
        }

    }

    private void flattenProductType4(List list) {
        boolean flag = false;
        int i = 0;
        do {
            if (i >= list.size()) {
                break;
            }
            IItemView iitemview = (IItemView) list.get(i);
            if (iitemview.getProductType() == 4) {
                list.addAll(iitemview.getItems());
                list.remove(i);
                i--;
                flag = true;
                if (Transaction.alternateFlow) {
                    flattenProductType4(iitemview.getItems());
                }
            } else {
                flattenProductType4(iitemview.getItems());
            }
            i++;
        } while (!Transaction.alternateFlow);
        if (flag) {
            Collections.sort(list, ViewConverter.PRODUCT_CODE_SORT);
        }
    }

    protected int searchAndSplitChoices(IItemView iitemview) {
        IProduct iproduct = ProductDb.getInstance().getProduct(iitemview.getProductCode());
        for (ListIterator listiterator = iitemview.getItems().listIterator(); listiterator.hasNext();) {
            IItemView iitemview1 = (IItemView) listiterator.next();
            if (!(iitemview.getProductType() == 4 && iitemview1.getQuantity() != iitemview.getQuantity())) {
                int i = searchAndSplitChoices(iitemview1);
                if (i > 0) {
                    Component component = iproduct.getChoices().getComponentByCode(iitemview1.getProductCode());
                    IProduct iproduct1 = ProductDb.getInstance().getProduct(component.getProductCode());
                    if (iproduct1 != null && iproduct1.getStatusCode() == 1) {
                        if (component.getDefaultQuantity() > 1 && iitemview1.getQuantity() > 1) {
                            IItemView iitemview2 = iitemview1.split(i);
                            listiterator.add(iitemview2);
                            listiterator.previous();
                            if (!Transaction.alternateFlow) {
                                continue;
                            }
                        }
                        return i;
                    }
                }
            } else {
                return iitemview1.getQuantity();
            }
        }

        return 0;
    }

    protected void applyGrillsAndChoices(View view, List list, int i, int j) {
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            IItemView iitemview = (IItemView) iterator.next();
            IProduct iproduct = ProductRepository.getInstance().get(iitemview.getProductCode(), i, j);
            int k = iitemview.getSoldByPromotion();
            int l = iitemview.getQuantity() - iitemview.getQuantityPromo();
            if (canBeSentToAVM(iproduct) && l > 0 && k == 0) {
                if (!(iitemview.getProductType() == 3 || !hasGrillOrExtraChildren(iitemview))) {
                    while (l > 0) {
                        LinkedList linkedlist = new LinkedList();
                        if (!findMatchingLine(iitemview, view.getItemView(), linkedlist)) {
                            // no optimised line left to carry these grills and choices
                            break;
                        }
                        l = applyGrillsAndChoicesFrom(iitemview, linkedlist, l, view);
                        if (Transaction.alternateFlow) {
                            break;
                        }
                    }
                }
                applyGrillsAndChoices(view, iitemview.getItems(), i, j);
                if (Transaction.alternateFlow) {
                    break;
                }
            }
        }

    }

    private boolean findMatchingLine(IItemView iitemview, List list, List list1) {
        for (int k = 0; k < list.size(); k++) {
            IItemView iitemview1 = (IItemView) list.get(k);
            if (iitemview1.getProductCode().equals(iitemview.getProductCode()) && !hasGrillOrExtraChildren(iitemview1) || findMatchingLine(iitemview, iitemview1.getItems(), list1)) {
                list1.add(0, iitemview1);
                return true;
            }
            if (Transaction.alternateFlow) {
                break;
            }
        }
        return false;
    }

    protected final int applyGrillsAndChoicesFrom(IItemView iitemview, List list, int i, View view) {
        List list1 = view.getItemView();
        int j = ((IItemView) list.get(list.size() - 1)).getQuantity();
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            IItemView iitemview1 = (IItemView) iterator.next();
            int l = i / (j / iitemview1.getQuantity());
            if (l < iitemview1.getQuantity() && iitemview1.getQuantity() > 1) {
                if (l == 0) {
                    l = 1;
                }
                IItemView iitemview2 = iitemview1.split(l);
                list1.add(iitemview2);
                break;
            }
            list1 = iitemview1.getItems();
            if (!iterator.hasNext()) {
                iitemview1.getItems().addAll(iitemview.getItems());
                i -= iitemview1.getQuantity();
                if (Transaction.alternateFlow) {
                    break;
                }
            }
        }

        return i;
    }

    private boolean hasGrillOrExtraChildren(IItemView iitemview) {
        for (Iterator iterator = iitemview.getItems().iterator(); iterator.hasNext();) {
            IItemView iitemview1 = (IItemView) iterator.next();
            if (iitemview1.isGrillLine()) {
                return true;
            }

            if (iitemview1.getQuantity() > iitemview1.getComponentDefaultQtd()) {
                return true;
            }
        }

        return false;
    }

    protected void fillUpAvmSaleItems(List list, int i) throws AvmException {
        boolean flag1;
        do {
            AvmJni.avmGetOptimalSaleItem();
            String s = String.valueOf(AvmJni.avmGetOptimalSaleItemCode());
            IProduct iproduct = ProductDb.getInstance().getProduct(s);
            ItemView iitemview = null;
            if (iproduct != null) {
                iitemview = new ItemView();
                iitemview.setQuantity(AvmJni.avmGetOptimalSaleItemQty());
                iitemview.setProductCode(s);
                iitemview.setItemCode(s);
                iitemview.setDescription(iproduct.getProductName().getDTName());
                iitemview.setLevel(i);
                iitemview.setProductType(iproduct.getProductClass());
                list.add(iitemview);
            }
            flag1 = AvmJni.avmGetOptimalSaleItemLast();
            if (AvmJni.avmGetOptimalSaleItemHasSublist()) {
                fillUpAvmSaleItems(iitemview == null ? list : iitemview.getItems(), i + 1);
            }
        } while (!flag1);
        Collections.sort(list, ViewConverter.PRODUCT_CODE_SORT);
    }

    protected void filterAVMItems(List list, List list1, int i, int j) {
        for (Iterator iterator = list1.iterator(); iterator.hasNext();) {
            IItemView iitemview = (IItemView) iterator.next();
            IProduct iproduct = ProductRepository.getInstance().get(iitemview.getProductCode(), i, j);
            int k = iitemview.getSoldByPromotion();
            if (canBeSentToAVM(iproduct) && k == 0) {
                consumeMatchingLines(iitemview, list);
                iitemview.setQuantity(-(iitemview.getQuantity() == 0 ? 0 : iitemview.getQuantity() - iitemview.getQuantityPromo()));
                if (iitemview.getQuantity() != 0) {
                    list.add(0, iitemview);
                    if (iitemview.getQuantityChanged() && iitemview.getQuantity() < 0) {
                        markChangedLines(iitemview, list);
                        if (Transaction.alternateFlow) {
                            break;
                        }
                    }
                }
            }
        }

    }

    private void consumeMatchingLines(IItemView iitemview, List list) {
        boolean flag = Transaction.alternateFlow;
        if (iitemview.getQuantity() - iitemview.getQuantityPromo() <= 0) {
            return;
        }
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            IItemView iitemview1 = (IItemView) iterator.next();
            if ((iitemview1.getQuantity() >= 0 || flag) && sameLineStructure(iitemview, iitemview1)) {
                if (!iitemview1.getQuantityChanged() && iitemview.getQuantityChanged()) {
                    iitemview1.setQuantityChanged(iitemview.getQuantityChanged());
                }
                if (iitemview1.getQuantity() > iitemview.getQuantity() - iitemview.getQuantityPromo()) {
                    iitemview1.split(iitemview1.getQuantity() - (iitemview.getQuantity() - iitemview.getQuantityPromo()));
                    iitemview.setQuantity(0);
                    if (flag) {
                        iterator.remove();
                        iitemview.setQuantity(iitemview.getQuantity() - iitemview1.getQuantity());
                    }
                } else {
                    iterator.remove();
                    iitemview.setQuantity(iitemview.getQuantity() - iitemview1.getQuantity());
                }
                if (iitemview.getQuantity() - iitemview.getQuantityPromo() == 0) {
                    break;
                }
            }
        }
    }

    private boolean sameLineStructure(IItemView iitemview, IItemView iitemview1) {
        boolean flag = Transaction.alternateFlow;
        if (!iitemview.getProductCode().equals(iitemview1.getProductCode())) {
            return false;
        }
        if (iitemview.getItems().size() != iitemview1.getItems().size()) {
            return false;
        }
        boolean flag1 = true;
        for (int i = 0; i < iitemview.getItems().size() && flag1; i++) {
            IItemView iitemview2 = (IItemView) iitemview.getItems().get(i);
            IItemView iitemview3 = (IItemView) iitemview1.getItems().get(i);
            if (iitemview2.isGrillLine() && (iitemview3.getQuantity() != iitemview2.getQuantity() || iitemview3.getSpecialModifiers() != iitemview2.getSpecialModifiers())) {
                flag1 = false;
                if (flag) {
                    flag1 = sameLineStructure(iitemview2, iitemview3);
                }
            } else {
                flag1 = sameLineStructure(iitemview2, iitemview3);
            }
            if (Transaction.alternateFlow) {
                break;
            }
        }

        return flag1;
    }

    private void sendSaleItems(List list) throws AvmException {
        boolean flag = Transaction.alternateFlow;
        int i = 0;
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            TransactionItem transactionitem = (TransactionItem) iterator.next();
            if (transactionitem.getQuantity() - transactionitem.getTotalPromoQuantity() <= 0) {
                continue;
            }
            i++;
            Product product = (Product) transactionitem.getProduct();
            AvmJni.avmNextSaleItem(transactionitem.getQuantity() - transactionitem.getTotalPromoQuantity(), null, Long.parseLong(product.getProductCode()), priceToLong(product.getPriceList().getPrice(0, 0, 0)), priceToLong(product.getPriceList().getPrice(1, 0, 0)), priceToLong(product.getPriceList().getPrice(2, 0, 0)), product.getSalable());
            if (flag) {
                break;
            }
        }

        // excluded grill products are sent as fake products offset by FAKE_PRODUCTS_START
        Hashtable hashtable = new Hashtable();
        for (Iterator iterator1 = transaction.getItems().iterator(); iterator1.hasNext();) {
            TransactionItem transactionitem1 = (TransactionItem) iterator1.next();
            IProduct iproduct = transactionitem1.getProduct();
            if (transactionitem1.getQuantity() > 0 && isExcludedFromAvm(iproduct) && iproduct.getProductClass() == 3) {
                String s = String.valueOf(600000000L + Long.parseLong(iproduct.getProductCode()));
                ItemView iitemview = (ItemView) hashtable.get(s);
                if (iitemview == null) {
                    iitemview = new ItemView();
                    iitemview.setProductCode(s);
                    iitemview.setQuantity(transactionitem1.getQuantity());
                    if (flag) {
                        iitemview.setQuantity(iitemview.getQuantity() + transactionitem1.getQuantity());
                    }
                } else {
                    iitemview.setQuantity(iitemview.getQuantity() + transactionitem1.getQuantity());
                }
                hashtable.put(s, iitemview);
                if (flag) {
                    break;
                }
            }
        }

        for (Iterator iterator2 = hashtable.values().iterator(); iterator2.hasNext();) {
            IItemView iitemview1 = (IItemView) iterator2.next();
            AvmJni.avmNextSaleItem(iitemview1.getQuantity(), null, Long.parseLong(iitemview1.getProductCode()), 0L, 0L, 0L, false);
            i++;
            if (flag) {
                break;
            }
        }

        if (i > 0) {
            AvmJni.avmCloseSale(true);
        }
    }

    private void addSaleItem(List list, TransactionItem transactionitem) {
        if (transactionitem.getQuantity() > 0 && !canBeSentToAVM(transactionitem.getProduct())) {
            updateExcluded(transactionitem.getGrossTotalAmount(true), transactionitem.getQuantity());
            return;
        } else {
            addSaleItemRecursive(list, transactionitem, 1, transactionitem.getPromoQuantities());
            return;
        }
    }

    private void addSaleItemRecursive(List list, TransactionItem transactionitem, int i, int ai[]) {
        if (transactionitem.getQuantity() != 0 && transactionitem.getComponentType() != 4 && transactionitem.getProduct() != null && transactionitem.getQuantitySoldByType(3) <= 0) {
            if (!(transactionitem.getProduct().getProductClass() != 3 && transactionitem.getProduct().getProductClass() != 4)) {
                if (transactionitem.getQuantity() <= transactionitem.getTotalPromoQuantity()) {
                    return;
                }
                for (Iterator iterator = transactionitem.getItems().iterator(); iterator.hasNext();) {
                    TransactionItem transactionitem1 = (TransactionItem) iterator.next();
                    if (transactionitem1.getQuantity() == 0 && transactionitem1.getComponentType() == 0 && transactionitem.getProductClass() == 3) {
                        throw new TransactionException(TransactionAVM.strings[9], new String[] {
                                transactionitem.getProduct().getProductCode(), transactionitem1.getProductCode()
                        });
                    }
                    int avmpromoquantities[] = new int[ai.length];
                    for (int j = 0; j < ai.length; j++) {
                        avmpromoquantities[j] = transactionitem1.getQuantity() * ai[j];
                        if (Transaction.alternateFlow) {
                            break;
                        }
                    }

                    addSaleItemRecursive(list, transactionitem1, i * transactionitem.getQuantity(), avmpromoquantities);
                    if (Transaction.alternateFlow) {
                        break;
                    }
                }

                return;
            }
            TransactionItem transactionitem2 = null;
            for (Iterator iterator1 = list.iterator(); iterator1.hasNext();) {
                TransactionItem transactionitem3 = (TransactionItem) iterator1.next();
                if (transactionitem3.getProduct().getProductCode().equals(transactionitem.getProduct().getProductCode())) {
                    transactionitem2 = transactionitem3;
                    break;
                }
                if (Transaction.alternateFlow) {
                    break;
                }
            }

            if (transactionitem2 == null) {
                transactionitem2 = TransactionItem.createSampleItem(transactionitem.getProductCode(), transaction, 0);
                list.add(transactionitem2);
            }
            transactionitem2.incrementSoldQuantity(i * transactionitem.getQuantity());
            int k = 0;
            do {
                if (k >= ai.length) {
                    break;
                }
                transactionitem2.incrementPromoQuantity(ai[k], k);
                k++;
            } while (!Transaction.alternateFlow);
            return;
        }
    }

    protected boolean canBeSentToAVM(IProduct iproduct) {
        return iproduct != null && (iproduct.getCustomParameters() == null || iproduct.getProductClass() == 3 || iproduct.getCustomParameters().getParameter(EXCLUDE_FROM_AVM, TransactionAVM.strings[7]).equals(TransactionAVM.strings[7]));
    }

    private boolean isExcludedFromAvm(IProduct iproduct) {
        return iproduct != null && iproduct.getCustomParameters() != null && iproduct.getCustomParameters().getParameter(EXCLUDE_FROM_AVM, TransactionAVM.strings[7]).equals(TransactionAVM.strings[12]);
    }

    private List buildSaleItems() {
        ArrayList arraylist = new ArrayList();
        for (Iterator iterator = transaction.getItems().iterator(); iterator.hasNext();) {
            TransactionItem transactionitem = (TransactionItem) iterator.next();
            addSaleItem(arraylist, transactionitem);
            if (Transaction.alternateFlow) {
                break;
            }
        }

        return arraylist;
    }

    private void sendProductList(List list) throws AvmException {
        for (Iterator iterator = avmProducts.iterator(); iterator.hasNext();) {
            Product product = (Product) iterator.next();
            boolean flag = isProductClass4Excluded(product);
            boolean flag1 = isExcludedFromAvm(product);
            if (product.getStatusCode() == 1 && product.getProductClass() == 3 && componentsAvailable(product, list, flag1) || product.getProductClass() == 4 && !flag) {
                AvmJni.avmNextProductItem(product.getProductName().getShortName(), Long.parseLong(product.getProductCode()), priceToLong(product.getPriceList().getPrice(0, 0, 0)), priceToLong(product.getPriceList().getPrice(1, 0, 0)), priceToLong(product.getPriceList().getPrice(2, 0, 0)), product.getSalable(), product.getProductClass() != 3 ? 1 : 2, true);
                if (product.getComposition() != null) {
                    sendComponents(product.getComposition().getComponent().iterator(), product);
                }
                if (product.getComments() != null) {
                    sendComponents(product.getComments().getComponent().iterator(), product);
                }
                if (product.getChoices() != null) {
                    sendComponents(product.getChoices().getComponent().iterator(), product);
                }
                if (flag1 && product.getProductClass() == 3) {
                    AvmJni.avmNextProductComponent(1, 600000000L + Long.parseLong(product.getProductCode()), false);
                }
                AvmJni.avmCloseProductComponentList();
            }
            if (Transaction.alternateFlow) {
                break;
            }
        }

        AvmJni.avmCloseProductList();
    }

    private boolean componentsAvailable(Product product, List list, boolean flag) {
        boolean flag1 = Transaction.alternateFlow;
        if (product.getComposition() == null) {
            return true;
        }
        if (flag) {
            for (Iterator iterator = transaction.getItems().iterator(); iterator.hasNext();) {
                TransactionItem transactionitem = (TransactionItem) iterator.next();
                if (product.getProductCode().equals(transactionitem.getProductCode()) && transactionitem.getQuantity() > 0) {
                    return true;
                }
            }

            return false;
        }
        // total default quantity required per component product
        HashMap hashmap = new HashMap();
        for (Iterator iterator1 = product.getComposition().getComponent().iterator(); iterator1.hasNext();) {
            Component component = (Component) iterator1.next();
            String s = component.getProductCode();
            if (hashmap.containsKey(s)) {
                int i = ((Integer) hashmap.get(s)).intValue();
                hashmap.put(s, new Integer(i + component.getDefaultQuantity()));
                if (!flag1) {
                    continue;
                }
            }
            hashmap.put(s, new Integer(component.getDefaultQuantity()));
            if (flag1) {
                break;
            }
        }

        for (Iterator iterator2 = hashmap.keySet().iterator(); iterator2.hasNext();) {
            String s1 = (String) iterator2.next();
            if (!hasEnoughQuantity(s1, ((Integer) hashmap.get(s1)).intValue(), list)) {
                return false;
            }
        }

        return true;
    }

    private boolean hasEnoughQuantity(String s, int i, List list) {
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            TransactionItem transactionitem = (TransactionItem) iterator.next();
            if (transactionitem.getProductCode().equals(s) && transactionitem.getQuantity() >= i) {
                return true;
            }
        }

        return false;
    }

    private boolean isProductClass4Excluded(Product product) {
        if (product.getProductClass() == 4 && product.getCustomParameters() != null) {
            String s = product.getCustomParameters().getParameter(TransactionAVM.strings[11], null);
            if (s != null) {
                boolean flag = true;
                int i = 0;
                do {
                    if (i >= exemptParams.length) {
                        break;
                    }
                    if (exemptParams[i].equals(s)) {
                        flag = false;
                        break;
                    }
                    if (Transaction.alternateFlow) {
                        break;
                    }
                    i++;
                } while (true);
                return flag;
            }
        }
        return false;
    }

    private void sendComponents(Iterator iterator, Product product) throws AvmException {
        int i = product.getProductClass();
        boolean flag1 = i != 4;
        while (iterator.hasNext()) {
            Component component = (Component) iterator.next();
            if (i == 3 && component.getDefaultQuantity() == 0) {
                AvmJni.avmNextProductComponent(1, 999L, true);
                AvmJni.avmCloseProductComponentList();
                AvmJni.avmCloseProductList();
                throw new InvalidProductConfigurationException(TransactionAVM.strings[9], new String[] {
                        product.getProductCode(), component.getProductCode()
                });
            }
            IProduct iproduct = ProductDb.getInstance().getProduct(component.getProductCode());
            if (iproduct != null && iproduct.getStatusCode() == 1) {
                if (component.getPriceList() == null) {
                    AvmJni.avmNextProductComponent(flag1 || component.getDefaultQuantity() != 0 ? component.getDefaultQuantity() : 1, Long.parseLong(component.getProductCode()), !component.getCostInclusive());
                } else {
                    AvmJni.avmNextProductComponentPriced(flag1 || component.getDefaultQuantity() != 0 ? component.getDefaultQuantity() : 1, Long.parseLong(component.getProductCode()), priceToLong(component.getPriceList().getPrice(0, -1, -1)), priceToLong(component.getPriceList().getPrice(1, -1, -1)), priceToLong(component.getPriceList().getPrice(2, -1, -1)));
                }
            }
            if (Transaction.alternateFlow) {
                break;
            }
        }

    }

    private long scaledToLong(BigDecimal bigdecimal) {
        if (bigdecimal != null) {
            return bigdecimal.setScale(currencyDecimals, 1).unscaledValue().longValue();
        }
        return 0L;
    }

    private long priceToLong(IPricing ipricing) {
        if (ipricing != null) {
            return scaledToLong(ipricing.getPrice());
        }
        return 0L;
    }

    protected void updateExcluded(BigDecimal bigdecimal, int i) {
        excludedAmount = excludedAmount.add(bigdecimal);
        excludedQty += i;
    }

    protected void clearExcluded() {
        excludedAmount = SystemHelper.ZERO;
        excludedQty = 0;
    }

    protected BigDecimal getExcludedAmount() {
        return excludedAmount;
    }

    protected int getExcludedQty() {
        return excludedQty;
    }

    public static TransactionAVM getInstance() {
        return INSTANCE;
    }

    // flips bit 4 of single-character constants before decoding
    private static char[] prepare(String s) {
        char ac[] = s.toCharArray();
        int i = ac.length;
        if (i == 1) {
            char c = ac[0];
            ac[0] = (char) (c ^ 0x10);
        }
        return ac;
    }

    // XOR-decodes an obfuscated string constant with a five-character key
    private static String decode(char ac[]) {
        char ac1[] = ac;
        int i = ac1.length;
        for (int j = 0; i > j; j++) {
            char c = ac1[j];
            char c1;
            switch (j % 5) {
                case 0: // '\0'
                    c1 = '\034';
                    break;
                case 1: // '\001'
                    c1 = '8';
                    break;
                case 2: // '\002'
                    c1 = '\021';
                    break;
                case 3: // '\003'
                    c1 = 'D';
                    break;
                case 4: // '\004'
                default:
                    c1 = '\020';
                    break;
            }
            ac1[j] = (char) (c ^ c1);
        }

        return (new String(ac1)).intern();
    }

    static {
        strings = new String[14];
        EXCLUDE_FROM_AVM = decode(prepare(""));
        strings[0] = decode(prepare(""));
        strings[1] = decode(prepare(""));
        strings[2] = decode(prepare(""));
        strings[3] = decode(prepare(""));
        strings[4] = decode(prepare(""));
        strings[5] = decode(prepare(""));
        strings[6] = decode(prepare(""));
        strings[7] = decode(prepare(""));
        strings[8] = decode(prepare(""));
        strings[9] = decode(prepare(""));
        strings[10] = decode(prepare(""));
        strings[11] = decode(prepare(""));
        strings[12] = decode(prepare(""));
        strings[13] = decode(prepare(""));
        LOG = LogFactory.getLog(TransactionAVM.class);
        INSTANCE = new TransactionAVM();
    }
}
