/*
 * Runs an order, given as XML, through up to five sale-optimizer drivers and reports each driver's
 * outcome. Each public perform* method parses the XML into an Order, runs one step and returns
 * that step's XML. perform runs several steps chosen by a bit mask, then re-sorts the auto-choice
 * and AVM XML by the display order found in the input. loadConfiguration must run first, because
 * it builds the product map and creates every driver the run* steps call. Steps synchronize on
 * static locks, and promotion shares the AVM lock; each step adds a {step, status} pair to the
 * response, and status 3 remains when the step throws.
 */
package com.selsavia.drivers.avm;

import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.unrecoverable.FileNotFoundException;
import com.selsavia.arch.jpos.core.AbstractDriverService;
import com.selsavia.arch.jpos.wrappers.SaleOptimizer;
import com.selsavia.arch.loader.ResourceLocator;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.pos.core.controller.PosDB;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SaleOptimizerService {

    /**
     * These drivers stay null until loadConfiguration creates them, and every run* step calls its
     * driver without a null check.
     */
    private SaleOptimizerDriver autoChoiceDriver = null;
    private SaleOptimizerDriver avmDriver = null;
    private SaleOptimizerDriver choiceAvmDriver = null;
    private SaleOptimizerDriver promotionDriver = null;
    private SaleOptimizerDriver foreignDriver = null;

    /**
     * Set to true when an AVM or choice AVM step catches InvalidProductDatabaseException; after
     * that, both steps report status 4 without running. Only loadConfiguration clears it.
     */
    private boolean avmDisabled = false;

    /**
     * These bits serve both as perform's call mask and as step ids in response results.
     * ALL_DRIVERS is 0x01|0x02|0x04|0x10|0x20 = 0x37, so it leaves out STORE (0x08).
     */
    public final static int AUTO_CHOICE = 0x01;
    public final static int CHOICE_AVM = 0x02;
    public final static int AVM = 0x04;
    public final static int STORE = 0x08;
    public final static int PROMOTION = 0x10;
    public final static int FOREIGN = 0x20;
    public final static int ALL_DRIVERS = 0x37;

    private static final Log LOG;

    /**
     * Used as a key in two places: perform reads the family-group list from the caller's conf with
     * it, and runChoiceAvm stores the parsed int[] under it for the driver. It is assigned in the
     * static block.
     */
    private static final String PARAM_FAMILY_GROUP;

    /**
     * LOCK_AVM serializes the AVM, choice AVM and promotion steps together, since all three
     * synchronize on it.
     */
    private static final Object LOCK_AVM = new Object();

    private static final Object LOCK_AUTOCHOICE = new Object();

    private static final Object LOCK_FOREIGN = new Object();

    /**
     * Maps a product code (Long) to its display order (Long). The field is static and is replaced
     * by a new Hashtable on every perform call, and reorderXml reads it afterwards, so all
     * instances share it.
     */
    private static Map displayObjects = null;

    /**
     * Runs auto choice alone and returns the XML the response holds for AUTO_CHOICE; the step
     * stores XML only when it rebuilds the order.
     */
    public String performAutoChoice(String orderXml) throws Exception {
        final SaleOptimizer.SaleOptimizerResponse response = new SaleOptimizer.SaleOptimizerResponse();
        runAutoChoice(parseOrder(orderXml), response);

        return response.getXml(AUTO_CHOICE);
    }

    /**
     * An unknown family-group token makes parseFamilyGroups throw IllegalArgumentException out of
     * this method, unless AVM is disabled, in which case the list is never parsed.
     */
    public String performChoiceAVM(String orderXml, String familyGroupList)
            throws Exception {
        final SaleOptimizer.SaleOptimizerResponse response = new SaleOptimizer.SaleOptimizerResponse();
        runChoiceAvm(parseOrder(orderXml), response, familyGroupList);

        return response.getXml(CHOICE_AVM);
    }

    public String performAVM(String orderXml) throws Exception {
        final SaleOptimizer.SaleOptimizerResponse response = new SaleOptimizer.SaleOptimizerResponse();
        runAvm(parseOrder(orderXml), response);

        return response.getXml(AVM);
    }

    public String performPromotion(String orderXml) throws Exception {
        final SaleOptimizer.SaleOptimizerResponse response = new SaleOptimizer.SaleOptimizerResponse();
        runPromotion(parseOrder(orderXml), response);

        return response.getXml(PROMOTION);
    }

    public String performForeign(String orderXml) throws Exception {
        final SaleOptimizer.SaleOptimizerResponse response = new SaleOptimizer.SaleOptimizerResponse();
        runForeign(parseOrder(orderXml), response);

        return response.getXml(FOREIGN);
    }

    /**
     * Steps run in a fixed order: auto choice, promotion, choice AVM or AVM, foreign. The order
     * returned by auto choice replaces the parsed one for the later steps. runPromotion's return
     * value is discarded, so later steps receive the order as it stood after auto choice. For
     * example, call = 0x05 runs auto choice and, outside a navy base, AVM.
     */
    public SaleOptimizer.SaleOptimizerResponse perform(String orderXml,
            int call, Map conf) throws Exception {
        final SaleOptimizer.SaleOptimizerResponse response = new SaleOptimizer.SaleOptimizerResponse();

        boolean avmEnabled = true;

        Order order = parseOrder(orderXml);

        // Display orders from any earlier call are discarded so that the re-sort below uses only
        // this order's items.
        displayObjects = new Hashtable();

        LOG.debug(SaleOptimizerService.strings[27] + order.getKey());

        if (hasFlag(call, AUTO_CHOICE)) {
            order = runAutoChoice(order, response);
        }
        if (hasFlag(call, PROMOTION)) {
            runPromotion(order, response);
        }

        // AVM runs only when its flag is set and ForeignCurrencyHelper does not report a navy
        // base; this result also decides whether choice AVM runs.
        if (hasFlag(call, AVM) && (!ForeignCurrencyHelper.isNavyBase())) {
            avmEnabled = true;
        } else {
            avmEnabled = false;
        }

        if (hasFlag(call, CHOICE_AVM)) {
            // Choice AVM is not run when AVM runs
            if (avmEnabled) {
                // Choice AVM is recorded with status 1 without touching its driver.
                response.addResult(new int[] { CHOICE_AVM, 1 });
            } else {
                // conf is read only on this branch, so it may be null for calls that either leave
                // out CHOICE_AVM or run AVM.
                runChoiceAvm(order, response, (String) conf
                        .get(PARAM_FAMILY_GROUP));
            }
        }
        if (avmEnabled) {
            runAvm(order, response);
        }
        if (hasFlag(call, FOREIGN)) {
            runForeign(order, response);
        }

        // Display orders come from a fresh parse of the input XML rather than from the order
        // variable, because the steps may have rebuilt that order.
        registerDisplayOrder(getProducts(parseOrder(orderXml).getItems()));

        final String autoChoiceXml = response.getXml(AUTO_CHOICE);
        final String avmXml = response.getXml(AVM);

        // reorderXml returns null when there is no XML or it fails to parse; in that case the
        // response keeps the XML the step stored.
        final String sortedAutochoice = reorderXml(autoChoiceXml);

        if (sortedAutochoice != null) {
            response.setXml(AUTO_CHOICE, sortedAutochoice);
        }

        final String sortedAvmXml = reorderXml(avmXml);

        if (sortedAvmXml != null) {
            response.setXml(AVM, sortedAvmXml);
        }

        LOG.debug(SaleOptimizerService.strings[28] + order.getKey());

        return response;
    }

    /**
     * Walks items depth first, registering components before their parent. When a product code
     * appears more than once, the last item visited sets its display order.
     */
    private void registerDisplayOrder(List items) {
        final Iterator iter = items.iterator();
        while (iter.hasNext()) {
            final Item item = (Item) iter.next();

            final List components = item.getComponents();
            if ((components != null) && (!components.isEmpty())) {
                registerDisplayOrder(components);
            }
            displayObjects.put(item.getProductCode(), new Long(item
                    .getDisplayOrder()));
        }
    }

    /**
     * Each product item in the result XML gets the display order recorded for its code. Codes that
     * were absent from the input get Long.MAX_VALUE. The order is then written back out with
     * toXml(false).
     */
    private String reorderXml(String xml) {
        if (xml == null) {
            return null;
        }

        Order order = null;
        try {
            order = parseOrder(xml);
        } catch (Exception ex) {
            return null;
        }

        final Iterator iter = getProducts(order.getItems()).iterator();
        while (iter.hasNext()) {
            final Item item = (Item) iter.next();

            final Long productCode = item.getProductCode();

            Long displayOrder = (Long) displayObjects.get(productCode);

            if (displayOrder == null) {
                displayOrder = new Long(Long.MAX_VALUE);
            }
            applyDisplayOrder(order, productCode, displayOrder);
        }

        return order.toXml(false);
    }

    /**
     * First looks for the code among the order's top-level items and stops there on a match.
     * Otherwise it wraps each top-level item's components in a temporary Order and recurses.
     * Because the wrapper list holds the same Item references, setting the order on a match
     * changes the real component.
     */
    private void applyDisplayOrder(Order order, Long productCode,
            Long displayOrder) {
        final Item item = order.getItem(productCode);

        if (item != null) {
            item.setDisplayOrder(displayOrder.intValue());
            return;
        }

        final Iterator iter = order.getItems().iterator();
        while (iter.hasNext()) {
            final Item parentItem = (Item) iter.next();
            List items = new ArrayList();
            items.addAll(parentItem.getComponents());

            final Order orderMock = new Order();
            orderMock.setItems(items);
            applyDisplayOrder(orderMock, productCode, displayOrder);
        }
    }

    /**
     * An item with components adds itself when its type is 0, 2 or 5, then adds the recursive
     * result for its components filtered by the same type test, and skips the final add. An item
     * without components reaches the add at the end of the loop regardless of its type.
     */
    private static List getProducts(List items) {
        List products = new ArrayList();

        final Iterator iter = items.iterator();
        while (iter.hasNext()) {
            final Item item = (Item) iter.next();

            if (item.getType() == 0
                    || item.getType() == 2
                    || item.getType() == 5) {
                products.add(item);
            }

            final List components = item.getComponents();

            if ((components != null) && (!components.isEmpty())) {
                final Iterator it = getProducts(components).iterator();
                while (it.hasNext()) {
                    final Item comp = (Item) it.next();
                    if (comp.getType() == 0
                            || comp.getType() == 2
                            || comp.getType() == 5) {
                        products.add(comp);
                    }
                }
                continue;
            }

            products.add(item);
        }

        return products;
    }

    /**
     * A null list yields an empty array. The array is sized by countTokens, so the loop fills
     * every slot with the token's index in IProduct.FAMILYGROUP.
     */
    private int[] parseFamilyGroups(String familyGroupList) {
        int[] array = null;

        if (familyGroupList != null) {
            final StringTokenizer tokenizer = new StringTokenizer(
                    familyGroupList, "");
            array = new int[tokenizer.countTokens()];
            for (int index = 0; tokenizer.hasMoreTokens();) {
                final String token = tokenizer.nextToken();
                final int findIndex = StringHelper.findIndex(
                        IProduct.FAMILYGROUP, token);

                // StringHelper.findIndex returns -1 for a token that is not in the list, and the
                // exception message includes that token.
                if (findIndex == -1) {
                    final StringBuffer sb = new StringBuffer();
                    sb.append(SaleOptimizerService.strings[12]).append(token)
                            .append(SaleOptimizerService.strings[11]);
                    throw new IllegalArgumentException(sb.toString());
                }
                array[index++] = findIndex;
            }
        } else {
            array = new int[0];
        }

        return array;
    }

    /**
     * Status stays 3 if an exception occurs. It becomes 1 when the driver returns state 1 or
     * isValidResult rejects the result, and 2 when the driver returns state 2. After a rebuild, it
     * is 2 if the rebuilt order is flagged or has an open choice, and 0 otherwise.
     */
    private Order runAutoChoice(Order order,
            SaleOptimizer.SaleOptimizerResponse response) {
        int status = 3;

        synchronized (LOCK_AUTOCHOICE) {
            try {
                LOG.debug(SaleOptimizerService.strings[10] + order.getKey());

                // Top-level items with zero quantity are removed from the order before the driver
                // sees it. They are restored only on the rebuild path, after rebuild has produced
                // a new order.
                final List zeros = extractZeroLevelItems(order);

                final SaleOptimizerDriver.SORequest request = autoChoiceDriver
                        .request(order);

                if (request.getState() == 1) {
                    status = 1;
                } else if (request.getState() == 2) {
                    status = 2;
                } else if (isValidResult(order, request.getResult())) {
                    order = autoChoiceDriver.rebuild(request);

                    if (order.getInfoAsBoolean(SaleOptimizerService.strings[5])
                            || order.hasOpenChoice()) {
                        status = 2;
                    } else {
                        status = 0;
                    }

                    restoreItems(order, zeros);

                    response.setXml(AUTO_CHOICE, order.toXml(false));
                } else {
                    status = 1;
                }

                // On status 1 the order's quantities are divided before it is returned, and
                // perform passes it on to the later steps.
                if (status == 1) {
                    order.divideQuantities();
                }

                LOG.debug(SaleOptimizerService.strings[8] + order.getKey());
            } catch (Exception e) {
                LOG.error(SaleOptimizerService.strings[9] + order.getKey(), e);
            } finally {
                // endSale runs whether the request succeeds or throws, so the driver's sale is
                // closed before the lock is released.
                autoChoiceDriver.endSale();
            }
        }

        // The result pair is added outside the lock and is added even when the step threw.
        response.addResult(new int[] { AUTO_CHOICE, status });

        return order;
    }

    private Order runChoiceAvm(Order order,
            SaleOptimizer.SaleOptimizerResponse response, String familyGroupList) {
        int status;

        // This check comes before the lock and before the family-group list is parsed, so a
        // disabled AVM never rejects a bad list.
        if (avmDisabled) {
            response.addResult(new int[] { CHOICE_AVM, 4 });
            return order;
        }

        // Parsing happens outside the try, so IllegalArgumentException propagates to the caller
        // with no result pair recorded.
        final int[] familyGroups = parseFamilyGroups(familyGroupList);

        synchronized (LOCK_AVM) {
            status = 3;

            final Map conf = new HashMap();

            conf.put(PARAM_FAMILY_GROUP, familyGroups);

            LOG.debug(SaleOptimizerService.strings[33] + order.getKey());

            final List zeros = extractZeroLevelItems(order);

            try {
                // A flagged order or one with an open choice skips the driver and reports 2, as in
                // runAvm.
                if (order.getInfoAsBoolean(SaleOptimizerService.strings[5])
                        || order.hasOpenChoice()) {
                    status = 2;
                } else {
                    final SaleOptimizerDriver.SORequest request = choiceAvmDriver
                            .request(order, conf);

                    if (request.getState() == 1) {
                        status = 1;
                    } else if (request.getState() == 2) {
                        order = choiceAvmDriver.rebuild(request);
                        restoreItems(order, zeros);
                        setResponseXml(order, response, CHOICE_AVM);
                        status = 2;
                    } else if (isAccepted(order, request.getResult())) {
                        order = choiceAvmDriver.rebuild(request);
                        restoreItems(order, zeros);

                        setResponseXml(order, response, CHOICE_AVM);

                        status = 0;
                    } else {
                        status = 1;
                    }

                }

                if (status == 1) {
                    order.divideQuantities();
                }

                LOG.debug(SaleOptimizerService.strings[34] + order.getKey());
            } catch (InvalidProductDatabaseException e1) {
                LOG.error(SaleOptimizerService.strings[3] + e1.getMessage()
                        + SaleOptimizerService.strings[7], e1);
                avmDisabled = true;
                status = 4;
            } catch (Exception e) {
                LOG.error(SaleOptimizerService.strings[32] + order.getKey(), e);
            } finally {
                choiceAvmDriver.endSale();
            }

            response.addResult(new int[] { CHOICE_AVM, status });
        }

        return order;
    }

    /**
     * Same flow as runChoiceAvm, except that the driver gets no conf and a result is taken only
     * when isImproved finds it cheaper or smaller than the current order.
     */
    private Order runAvm(Order order,
            SaleOptimizer.SaleOptimizerResponse response) {
        int status = 3;

        if (avmDisabled) {
            response.addResult(new int[] { AVM, 4 });
            return order;
        }

        synchronized (LOCK_AVM) {
            try {
                LOG.debug(SaleOptimizerService.strings[4] + order.getKey());

                final List zeros = extractZeroLevelItems(order);

                if (order.getInfoAsBoolean(SaleOptimizerService.strings[5])
                        || order.hasOpenChoice()) {
                    status = 2;
                } else {
                    final SaleOptimizerDriver.SORequest request = avmDriver
                            .request(order);

                    if (request.getState() == 1) {
                        status = 1;
                    } else if (request.getState() == 2) {
                        order = avmDriver.rebuild(request);
                        restoreItems(order, zeros);
                        setResponseXml(order, response, AVM);
                        status = 2;
                    } else if (isImproved(order, request.getResult())) {
                        order = avmDriver.rebuild(request);
                        restoreItems(order, zeros);
                        setResponseXml(order, response, AVM);
                        status = 0;
                    } else {
                        status = 1;
                    }

                }

                if (status == 1) {
                    order.divideQuantities();
                }

                LOG.debug(SaleOptimizerService.strings[6] + order.getKey());
            } catch (InvalidProductDatabaseException e1) {
                LOG.error(SaleOptimizerService.strings[3] + e1.getMessage()
                        + SaleOptimizerService.strings[7], e1);
                avmDisabled = true;
                status = 4;
            } catch (Exception e) {
                LOG.error(SaleOptimizerService.strings[2] + order.getKey(), e);
            } finally {
                avmDriver.endSale();
            }
        }

        response.addResult(new int[] { AVM, status });

        return order;
    }

    /**
     * Uses the AVM lock, so promotion cannot overlap either AVM step. Any state other than 1
     * rebuilds the order and reports 0, with no zero-item extraction and no open-choice check.
     */
    private Order runPromotion(Order order,
            SaleOptimizer.SaleOptimizerResponse response) {
        int status = 3;

        synchronized (LOCK_AVM) {
            try {
                LOG.debug(SaleOptimizerService.strings[29] + order.getKey());

                final SaleOptimizerDriver.SORequest request = promotionDriver
                        .request(order);

                if (request.getState() == 1) {
                    status = 1;
                } else {
                    order = promotionDriver.rebuild(request);
                    status = 0;

                    response.setXml(PROMOTION, order.toXml(false));
                }

                LOG.debug(SaleOptimizerService.strings[31] + order.getKey());
            } catch (Exception e) {
                LOG.error(SaleOptimizerService.strings[30] + order.getKey(), e);
            } finally {
                promotionDriver.endSale();
            }
        }

        response.addResult(new int[] { PROMOTION, status });

        return order;
    }

    /**
     * The driver's request result is not read. The response gets the order's XML header, status is
     * 0 unless the request throws, and this step never calls endSale.
     */
    private Order runForeign(Order order,
            SaleOptimizer.SaleOptimizerResponse response) {
        int status = 3;

        synchronized (LOCK_FOREIGN) {
            try {
                LOG.debug(SaleOptimizerService.strings[36] + order.getKey());

                foreignDriver.request(order);

                response.setXml(FOREIGN, order.xmlHeader());

                status = 0;

                LOG.debug(SaleOptimizerService.strings[37] + order.getKey());
            } catch (Exception e) {
                LOG.error(SaleOptimizerService.strings[35] + order.getKey(), e);
            }
        }

        response.addResult(new int[] { FOREIGN, status });

        return order;
    }

    /**
     * Removes matching items from the order's own list through the iterator, so getItems must
     * return the live, modifiable list. Only top-level items are checked, and the removed items
     * come back in their original order.
     */
    private List extractZeroLevelItems(Order order) {
        final List extractedItems = new ArrayList();

        final Iterator iter = order.getItems().iterator();
        while (iter.hasNext()) {
            final Item item = (Item) iter.next();

            if ((item.getLevel() == 0) && (item.getQuantity() == 0)) {
                extractedItems.add(item);
                iter.remove();
            }
        }

        return extractedItems;
    }

    // Extracted items whose product is back in the order are dropped, the rest are appended
    private void restoreItems(Order order, List extractedItems) {
        // Each order item removes every extracted item with the same product code, so
        // getProductCode must not be null. For example, if A and B were extracted and the rebuilt
        // order holds A, only B is appended.
        final Iterator iter = order.getItems().iterator();
        while (iter.hasNext()) {
            final Item item = (Item) iter.next();

            final Iterator iter2 = extractedItems.iterator();
            while (iter2.hasNext()) {
                final Item extractedItem = (Item) iter2.next();

                if (item.getProductCode().equals(extractedItem.getProductCode())) {
                    iter2.remove();
                }

            }
        }
        order.getItems().addAll(extractedItems);
    }

    /**
     * Stores the XML together with the order's total amount and tax, overwriting any totals
     * already in the response.
     */
    private void setResponseXml(Order order, SaleOptimizer.SaleOptimizerResponse response, int type) {
        response.setXml(type, order.toXml(false));
        response.setTotalAmount(order.getTotalAmount());
        response.setTotalTax(order.getTotalTax());
    }

    /**
     * A result is rejected only when it exists and sumQuantities gives 0 for it; a null result
     * counts as valid.
     */
    private boolean isValidResult(Order order, Order promo) {
        if ((promo != null) && (sumQuantities(promo) == 0)) {
            return false;
        }

        return true;
    }

    private boolean isAccepted(Order order, Order promo) {
        return true;
    }

    /**
     * The result counts as an improvement when its total amount is lower or it has fewer items.
     * For example, offline 10.00 with 3 items against online 9.50 with 3 items gives true, 10.00
     * with 2 items gives true, and 10.00 with 3 items gives false. promo must not be null.
     */
    private boolean isImproved(Order order, Order promo) {
        final BigDecimal totalOffline = order.getTotalAmount();
        final BigDecimal totalOnline = promo.getTotalAmount();
        final int quantityOffline = order.getNumberOfItems();
        final int quantityOnline = promo.getNumberOfItems();

        if ((totalOnline.subtract(totalOffline)).signum() < 0
                || (quantityOnline < quantityOffline))
            return true;
        return false;
    }

    /**
     * Only top-level items whose quantity exceeds their promo count, and whose type is not 2, are
     * counted, and each adds its full quantity. For example, quantity 3 with promo 1 adds 3, while
     * quantity 3 with promo 3 adds nothing.
     */
    private int sumQuantities(Order order) {
        int quantity = 0;

        final Iterator iter = order.getItems().iterator();

        while (iter.hasNext()) {
            final Item item = (Item) iter.next();

            if ((item.getQuantity() - item.getPromo()) > 0
                    && item.getType() != 2) {
                quantity += item.getQuantity();
            }
        }

        return quantity;
    }

    /**
     * IOException and format errors are wrapped in a plain Exception, and only a format error also
     * logs the offending XML. Runtime exceptions from the handler pass through unwrapped.
     */
    private Order parseOrder(String orderXml) throws Exception {
        Order result = null;

        try {
            result = (Order) LightXmlParser.parse(orderXml, new OrderHandler());
        } catch (IOException e) {
            throw new Exception(e);
        } catch (LightXmlParser.XMLFormatException e) {
            LOG.error(SaleOptimizerService.strings[26] + orderXml);
            throw new Exception(e);
        }

        return result;
    }

    /**
     * True only when every bit of flag is set in var. For example, var 0x05 contains flag 0x04 but
     * not flag 0x06.
     */
    private boolean hasFlag(int var, int flag) {
        if ((var & flag) == flag) {
            return true;
        }

        return false;
    }

    /**
     * Reads the debug level (default 0) and the promotion source ids from PosDB, then loads the
     * product map from inline XML or from a file and builds a fresh driver for each step.
     */
    public void loadConfiguration(Map conf) throws RecoverableException {
        final int debugLevel = AbstractDriverService.getParameterValueAsInt(
                conf, SaleOptimizerService.strings[18], 0);

        final int[] promotionSources = parseIntList(PosDB.getInstance()
                .getParameter(SaleOptimizerService.strings[25],
                        SaleOptimizerService.strings[16], ""));

        final String dbXml = AbstractDriverService
                .getParameterValueAsString(conf,
                        SaleOptimizerService.strings[13], "");

        Map products = Collections.EMPTY_MAP;
        // These null locals serve only as defaults: path for the conf lookup and file for the case
        // where no location is found.
        final String path = null;
        final File file = null;

        // The flag is cleared before any check that can throw, so a missing file still re-enables
        // AVM, even though the old drivers are kept.
        avmDisabled = false;

        // A database given inline is used instead of the file
        if (!dbXml.equals("")) {
            try {
                products = (Map) LightXmlParser.parse(dbXml,
                        new ProductDbHandler(debugLevel));
            } catch (Throwable e) {
                LOG.fatal(SaleOptimizerService.strings[14], e);
            }
        } else {
            String path2 = AbstractDriverService.getParameterValueAsString(conf,
                    SaleOptimizerService.strings[20], path);

            File file2 = file;

            // A configured path comes first; otherwise a fixed file name is resolved under
            // ResourceLocator's location. If neither exists, file2 stays null and the check below
            // throws.
            if (path2 != null) {
                file2 = new File(path2);
                LOG.debug(SaleOptimizerService.strings[23]);
            } else if (ResourceLocator.getResourceLocation() != null) {
                file2 = new File(ResourceLocator.getResourceLocation(),
                        SaleOptimizerService.strings[19]);
                LOG.debug(SaleOptimizerService.strings[24]);
            } else {
                LOG.error(SaleOptimizerService.strings[15]);
            }

            // The method throws before any driver is replaced, so the drivers from the previous
            // load stay in use.
            if ((file2 == null) || (!file2.exists())) {
                throw new FileNotFoundException(
                        SaleOptimizerService.strings[22],
                        file2 != null ? file2.getAbsolutePath() : null);
            }

            try {
                products = (Map) LightXmlParser.parse(file2, new ProductDbHandler(
                        debugLevel));
            } catch (Throwable e) {
                // A parse failure is only logged; products remains the empty map and the drivers
                // below are still created with it.
                LOG.fatal(SaleOptimizerService.strings[21] + file2.getName(), e);

            }
        }

        avmDriver = new AvmDriver(debugLevel);
        avmDriver.setProducts(products);
        avmDriver.start();

        autoChoiceDriver = new AutoChoiceDriver();
        autoChoiceDriver.setProducts(products);
        autoChoiceDriver.start();

        // Unlike the other drivers, choiceAvmDriver receives its products but start() is not
        // called on it here.
        choiceAvmDriver = new ChoiceAVMDriver(debugLevel);
        choiceAvmDriver.setProducts(products);

        promotionDriver = new PromotionDriver(
                promotionSources);
        promotionDriver.setProducts(products);
        promotionDriver.start();

        foreignDriver = new ForeignCurrencyDriver();
        foreignDriver.setProducts(products);
        foreignDriver.start();

        LOG.debug(SaleOptimizerService.strings[17]);

    }

    /**
     * Splits on '|' and turns each element into an int. An element that is not a number logs a
     * warning and becomes 0, so "1|x|3" yields [1, 0, 3].
     */
    private int[] parseIntList(String caseValues) {
        final String[] elements = StringHelper.splitOnChar(caseValues, '|');
        final int[] elementsInt = new int[elements.length];

        for (int indice = 0; indice < elements.length; indice++) {
            try {
                elementsInt[indice] = Integer.parseInt(elements[indice]);
            } catch (NumberFormatException e) {
                LOG.warn(SaleOptimizerService.strings[1] + elements[indice]
                        + SaleOptimizerService.strings[0], e);
                elementsInt[indice] = 0;
            }
        }
        return elementsInt;
    }

    /**
     * Exposes the static monitor so that code outside this class can exclude the AVM, choice AVM
     * and promotion steps while it works.
     */
    public static Object getLockAVM() {
        return LOCK_AVM;
    }

    /**
     * Exposes the auto-choice monitor for the same purpose.
     */
    public static Object getLockAutoChoice() {
        return LOCK_AUTOCHOICE;
    }

    /**
     * Caches the Class used to name the logger; the static block resolves it once through
     * classForName.
     */
    static Class logClass;
    /**
     * Holds the 38 log messages and parameter keys that the methods above look up by index; the
     * static block fills it before any method can run.
     */
    private static String[] strings;

    /**
     * ClassNotFoundException is turned into NoClassDefFoundError, an Error, so a failure during
     * static initialization stops the class from loading.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        // The array must be allocated before its entries are set. LOG is assigned last, so nothing
        // in this block may log.
        strings = new String[38];

        PARAM_FAMILY_GROUP = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[0] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[1] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[2] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[3] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[4] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[5] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[6] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[7] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[8] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[9] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[10] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[11] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[12] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[13] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[14] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[15] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[16] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[17] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[18] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[19] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[20] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[21] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[22] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[23] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[24] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[25] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[26] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[27] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[28] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[29] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[30] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[31] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[32] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[33] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[34] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[35] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[36] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        SaleOptimizerService.strings[37] = SaleOptimizerService.decode(SaleOptimizerService
                .encode(""));

        LOG = LogFactory
                .getLog((SaleOptimizerService.logClass == null) ? (SaleOptimizerService.logClass = SaleOptimizerService
                        .classForName(SaleOptimizerService.decode(SaleOptimizerService
                                .encode(""))))
                        : SaleOptimizerService.logClass);
    }

    /**
     * Copies the string's characters into a new array, as toCharArray always does. A
     * single-character string gets one extra XOR with 'O' before decode runs.
     */
    private static char[] encode(String s) {
        final char[] c = s.toCharArray();

        if (c.length == 1) {
            c[0] = (char) (c[0] ^ 'O');
        }
        return c;
    }

    /**
     * XORs each character in place with one of five fixed characters chosen by its position modulo
     * 5, then interns the result. Because XOR undoes itself, applying the same pass twice restores
     * the input.
     */
    private static String decode(char[] c) {
        for (int i = 0, n = c.length; i < n; i++) {
            switch (i % 5) {

                case 0:
                    c[i] = (char) (c[i] ^ 'w');
                    break;

                case 1:
                    c[i] = (char) (c[i] ^ 'Y');
                    break;

                case 2:
                    c[i] = (char) (c[i] ^ 'a');
                    break;

                case 3:
                    c[i] = (char) (c[i] ^ 'p');
                    break;

                default:
                    c[i] = (char) (c[i] ^ 'O');
                    break;
            }
        }

        return new String(c).intern();
    }
}
