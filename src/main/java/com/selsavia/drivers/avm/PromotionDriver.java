/*
 * Works out which extra items an order earns from promotions by driving a native optimizer through
 * the static AvmJni calls. Each request runs a fixed pipeline. init picks the promotions out of
 * the product map, the order is flattened into leaf items and padded with fake products, then
 * products and the sale are pushed to the native layer. After it optimizes, the optimal-sale tree
 * is walked to total the extra quantities. Each native step is gated on an avmStatus value, and
 * close() ends the native session and clears the base list after every request; rebuild() later
 * appends the extras to the order.
 */
package com.selsavia.drivers.avm;

import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.product.CustomParameters;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.view.ViewConverter;
import com.selsavia.pos.core.AvmException;
import com.selsavia.pos.core.AvmJni;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Instance state (base list, promotions, fake products, limits) is filled by init and request, so
 * one driver should not serve overlapping requests.
 */
public class PromotionDriver extends SaleOptimizerDriver {

  /**
   * Marker compared with the upper-cased class parameter in init to find the product whose
   * components are the candidate promotions.
   */
  private static final String PRIORITY = decode(decode(""));

  private static final int OUTSIDE_PRICE = 1000;

  private static final int FAKE_PRODUCTS_START = 600000000;

  /**
   * Name of the custom parameter read by both init and canAdd.
   */
  private static final String PROMOTION_CLASS = decode(decode(""));

  /**
   * Class value a promotion must carry exactly; canAdd compares it without changing case.
   */
  private static final String DEFINITION = decode(decode(""));

  /**
   * Message fragments and the native library name, looked up by index throughout the class, so
   * reordering entries changes every caller.
   */
  private static final String[] strings = new String[] {
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
  };

  private static final Log LOG = LogFactory.getLog(PromotionDriver.class);

  /**
   * Promotion products and their bundle component products in load order; null means init has not
   * found a defining product since the last reset.
   */
  private List baseProducts = null;
  /**
   * Set only after loadLibrary returns, so close() never calls into the native layer before the
   * library exists.
   */
  private boolean jniLoaded;
  /**
   * True once init has scanned, letting init return 1 without rescanning when the scan found
   * nothing.
   */
  private boolean initialized = false;
  /**
   * Product code to units still to hold back, rebuilt per order and consumed by
   * takeLimitedQuantity.
   */
  private Hashtable limitedQuantities = new Hashtable();
  /**
   * Keyed by promotion product code; count is the summed component quantity, position the 1-based
   * order among accepted candidates, amount its price share.
   */
  private Map<Long, Promotion> promotions = new Hashtable();
  /**
   * Parameter values that do not block a product in isBlockedProduct.
   */
  private int[] allowedValues = new int[] { 1 };
  /**
   * Largest promotion count; createFakeProducts pads every smaller promotion up to it.
   */
  private int baseQuantity = 0;
  /**
   * Keyed by fake code, which is 600000000 plus the source promotion's code.
   */
  private Map<Long, FakeProduct> fakeProducts = new Hashtable();

  public void start() {
  }

  /**
   * eventProperties is not used; this delegates to the single-argument form.
   */
  public final SaleOptimizerDriver.SORequest request(Order o, Map eventProperties) throws AvmException, IOException,
      LightXmlParser.XMLFormatException {
    return request(o);
  }

  /**
   * Step order matters: limits must exist before explodeItems consumes them, fake items depend on
   * the exploded list, and amounts must be set before loadProduct reads them.
   */
  public final SaleOptimizerDriver.SORequest request(Order o) throws AvmException, IOException, LightXmlParser.XMLFormatException {
    assertJni();
    // A nonzero init result ends the request at once with that status and no extras.
    int initStatus = init(o);
    if (initStatus != 0)
      return new SORequest(initStatus, o, null);
    try {
      loadExcludedQuantities(o);
      List exploded = explodeItems(o);
      addFakeProducts(exploded);
      distributePrices(exploded);
      loadProductDb();
      loadSale(exploded);
      optimize(o);

      // Any status other than 6 after optimize is reported as status 1 with no extras.
      if (AvmJni.avmStatus() != 6)
        return new SORequest(1, o, o, null);

      Map xtrasPids = fillAvmItems();
      // Status 1 also covers a successful run that found no extras.
      return new SORequest(xtrasPids.isEmpty() ? 1 : 0, o, null, xtrasPids);
    } finally {
      // Runs on every exit, including exceptions, so the native session is finalized and the base
      // list cleared before the next request.
      close();
    }
  }

  /**
   * For every exploded item, each fake product whose source promotion contains it adds fp.quantity
   * units per item unit. For example, fake quantity 2 and item quantity 3 give 6. An item in two
   * promotions feeds both fakes.
   */
  private void addFakeProducts(List exploded) {
    ArrayList fakeItems = new ArrayList();
    Iterator itemsIter = exploded.iterator();
    while (itemsIter.hasNext()) {
      Item item = (Item) itemsIter.next();
      Iterator fproductsIter = this.fakeProducts.values().iterator();
      while (fproductsIter.hasNext()) {
        FakeProduct fp = (FakeProduct) fproductsIter.next();
        if (!fp.contains(item))
          continue;
        mergeItem(fakeItems, Item.createItem(fp.code, fp.quantity * item.getQuantity()));
      }
    }
    // Fake items are gathered separately and appended after the loop, since adding to exploded
    // while iterating it would throw ConcurrentModificationException.
    if (fakeItems.size() > 0)
      exploded.addAll(fakeItems);
  }

  // Splits the outside price among the promotions, weighted by their position.
  private void distributePrices(List exploded) {
    // total is baseQuantity times the sum of positions. With baseQuantity 4 and positions 1, 2 and
    // 3 it is 24, so amountBase is ceil(1000/24) = 42.
    int total = 0;
    Iterator iter = this.promotions.values().iterator();
    while (iter.hasNext()) {
      Promotion p = (Promotion) iter.next();
      total += this.baseQuantity * p.position;
    }

    long amountBase = (long) Math.ceil(1000.0F / total);
    long sum = 0L;
    // amountBase is 1000 only when total is 1, meaning one promotion at position 1 with
    // baseQuantity 1; sum then starts at 100, so that promotion gets 900.
    if (amountBase == 1000L) {
      sum = 100L;
    }

    // Hashtable order is not position order. Each promotion but the last gets
    // baseQuantity*position*amountBase, and the last takes the remainder so the shares add to
    // 1000. With the example above, if positions 1 and 2 come first they get 168 and 336, and the
    // last gets 496.
    iter = this.promotions.values().iterator();
    while (iter.hasNext()) {
      Promotion p = (Promotion) iter.next();
      if (iter.hasNext()) {
        p.amount = (this.baseQuantity * p.position * amountBase);
        sum += p.amount;
      } else {
        p.amount = (1000L - sum);
      }
    }
  }

  /**
   * Status 3 or above means products are already loaded. Each base product gets its own component
   * list closed, and the product list is closed only when at least one product was sent.
   */
  protected void loadProductDb() throws AvmException, PromotionDriver.PromotionDriverException {
    if (AvmJni.avmStatus() >= 3) {
      return;
    }
    if (this.baseProducts == null) {
      throw new PromotionDriverException(strings[0]);
    }

    int size = 0;
    Iterator iter = this.baseProducts.iterator();
    while (iter.hasNext()) {
      Product p = (Product) iter.next();

      loadProduct(p);

      // canZero is false only for type-4 products, whose zero-quantity components are sent as
      // quantity 1.
      loadComponents(p, p.getType() != 4);

      AvmJni.avmCloseProductComponentList();
      size++;
    }
    if (size > 0)
      AvmJni.avmCloseProductList();
  }

  /**
   * Promotion products (type 10) are sent with their distributed amount in all three price slots
   * and kind 2; others get price 0 and kind 1. A type-10 product must have an entry in promotions,
   * which addToBaseList creates for each promotion it accepts.
   */
  protected void loadProduct(Product product) throws AvmException {
    long amount = 0L;
    if (product.getType() == 10) {
      amount = ((Promotion) this.promotions.get(product.getProductCode())).amount;
    }

    AvmJni.avmNextProductItem("", product.getProductCode(), amount, amount, amount, true, product.getType() == 10 ? 2 : 1, true);

    // The fake component is sent before the regular components that loadProductDb adds next;
    // promotions already at baseQuantity have no fake and get none.
    if (product.getType() == 10) {
      FakeProduct fp = findFakeProduct(product);
      if (fp == null) {
        return;
      }

      Component c = new Component();
      c.setQuantity(fp.quantity);
      c.setHasPrice(false);
      c.setProductCode(fp.code);
      loadComponent(product, c, false, false);
    }
  }

  /**
   * Linear scan on the source promotion's code; returns null when no fake was made for it.
   */
  private FakeProduct findFakeProduct(Product product) {
    Iterator iter = this.fakeProducts.values().iterator();
    while (iter.hasNext()) {
      FakeProduct fp = (FakeProduct) iter.next();
      if (fp.source.getProductCode().equals(product.getProductCode())) {
        return fp;
      }
    }
    return null;
  }

  /**
   * Every component goes with isLast false; the caller closes the list afterwards.
   */
  protected final void loadComponents(Product product, boolean canZero) throws AvmException {
    for (Component component : (List<Component>) product.getComponents())
      loadComponent(product, component, canZero, false);
  }

  protected void loadComponent(Product product, Component component, boolean canZero, boolean isLast) throws AvmException {
    validateComponent(product, component);
    int quantity = component.getQuantity();
    if ((!canZero) && (quantity == 0)) {
      quantity = 1;
    }
    AvmJni.avmNextProductComponent(quantity, component.getProductCode(), isLast);
  }

  /**
   * A promotion with a zero-quantity component first gets a final component with code 999, then
   * both native lists are closed before throwing; the exception then reaches request's finally
   * block.
   */
  private void validateComponent(Product product, Component component) throws AvmException {
    if ((product.getType() == 10) && (component.getQuantity() == 0)) {
      AvmJni.avmNextProductComponent(1, 999L, true);
      AvmJni.avmCloseProductComponentList();
      AvmJni.avmCloseProductList();
      throw new InvalidProductDatabaseException(
          strings[15] + product.getProductCode() + strings[16] + component.getProductCode() + strings[17]);
    }
  }

  /**
   * Runs only at status 3, after the product list is closed. Nonpositive quantities are skipped,
   * and each sale item is priced at 1000, the same total that distributePrices splits among
   * promotions. The sale is closed only if something was sent.
   */
  protected void loadSale(List exploded) throws AvmException {
    if (AvmJni.avmStatus() != 3) {
      return;
    }
    int size = 0;
    Iterator iter = exploded.iterator();
    while (iter.hasNext()) {
      Item item = (Item) iter.next();
      int quantity = item.getQuantity();
      if (quantity <= 0)
        continue;
      size++;
      AvmJni.avmNextSaleItem(quantity, null, item.getProductCode(), 1000L, 1000L, 1000L, true);
    }
    if (size > 0)
      AvmJni.avmCloseSale(true);
  }

  /**
   * The info value is '|'-separated entries of comma-separated fields, where field 1 is the
   * product code and field 2 the units to hold back. Entries with fewer than three fields or
   * non-numeric values throw. Entries for known products whose parameter is missing or blank are
   * skipped, while unknown codes are still recorded.
   */
  private void loadExcludedQuantities(Order order) {
    this.limitedQuantities.clear();
    String lim = order.getInfo(strings[41]);
    if (lim == null) {
      return;
    }
    String[] quantities = StringHelper.split(lim, '|');
    for (int i = 0; i < quantities.length; i++) {
      String[] qtyComp = StringHelper.split(quantities[i], ',');
      IProduct product = ProductDb.getInstance().getProduct(qtyComp[1]);
      if (product != null) {
        CustomParameters params = product.getCustomParameters();
        if ((params != null ? params.getParameter(strings[26], "") : "").equalsIgnoreCase("")) {
          continue;
        }
      }
      this.limitedQuantities.put(new Long(qtyComp[1]), new Integer(qtyComp[2]));
    }
  }

  /**
   * Returns code to total extra quantity, empty when the optimal sale holds no promotions.
   */
  protected Map fillAvmItems() throws AvmException {
    Map items = new HashMap();
    AvmJni.avmStartOptimalSaleTraversal();
    collectOptimalItems(items, 0);
    return items;
  }

  /**
   * avmGetOptimalSaleItem must be called before the code, quantity, last and sublist reads, which
   * refer to the current item. A sublist is walked immediately after its item, depth-first, before
   * the next sibling. Items whose code does not resolve still advance the loop, and only type-10
   * items add extras.
   */
  private void collectOptimalItems(Map items, int level) throws AvmException {
    boolean collected = false;
    do {
      AvmJni.avmGetOptimalSaleItem();
      Product product = getProduct(new Long(AvmJni.avmGetOptimalSaleItemCode()));
      if (product != null) {
        int qty = AvmJni.avmGetOptimalSaleItemQty();
        for (int i = 0; i < level; i++) {
          System.out.print(" ");
        }
        if (product.getType() == 10) {
          addCanAdds(items, product, qty);
        }
      }
      collected = AvmJni.avmGetOptimalSaleItemLast();
      if (AvmJni.avmGetOptimalSaleItemHasSublist()) {
        collectOptimalItems(items, level + 1);
      }
    } while (!collected);
  }

  /**
   * Each can-add with a nonzero maximum adds saleQty*maxQty, accumulated across promotions. For
   * example, a promotion sold twice with maximum 3 adds 6; another sold once with maximum 2 for
   * the same code brings it to 8.
   */
  private void addCanAdds(Map items, Product p, int saleQty) {
    for (Component c : (List<Component>) p.getCanAdds()) {
      int maxQty = c.getMaxQuantity();
      if (maxQty == 0) {
        LOG.info(strings[13] + c.getProductCode() + strings[11] + p.getProductCode() + strings[12]);
        continue;
      }

      Long pCode = c.getProductCode();
      Integer currQty = (Integer) items.get(pCode);
      int currentQty = currQty != null ? currQty.intValue() : 0;

      items.put(pCode, new Integer(currentQty + saleQty * maxQty));
    }
  }

  /**
   * Falls back to fake products so fake codes returned by the optimizer resolve.
   */
  protected Product getProduct(Long code) {
    Product result = super.getProduct(code);
    if ((result == null) && (this.fakeProducts.containsKey(code))) {
      FakeProduct fp = (FakeProduct) this.fakeProducts.get(code);
      result = fp.fakeProduct;
    }

    return result;
  }

  /**
   * Each extra code becomes a new level-0, type-0 item with all its units marked as sold by
   * promotion. getProduct(pid) must resolve, which holds for can-add codes that addToBaseList
   * kept.
   */
  public final Order rebuild(SaleOptimizerDriver.SORequest response) {
    Order order = response.getSource();
    Map xtrasPids = response.getExtraItems();

    Iterator pids = xtrasPids.keySet().iterator();
    while (pids.hasNext()) {
      Long pid = (Long) pids.next();
      Item item = Item.createItem(pid, (Integer) xtrasPids.get(pid));
      item.setLevel(0);
      item.setType(0);
      item.setSoldByPromotion(item.getQuantity());
      item.setDisplayOrder(ViewConverter.computeDisplayOrder(getProduct(pid).getDisplayOrder(),
          order.getOrderTakingIndex(pid)));
      order.add(item);
    }
    return order;
  }

  /**
   * Destroys only a sale beyond status 3; failures are logged, never thrown.
   */
  public void endSale() {
    try {
      if (AvmJni.avmStatus() > 3)
        AvmJni.avmDestroySale();
    } catch (Exception e) {
      LOG.error(strings[14], e);
    }
  }

  /**
   * Native calls run only once the library is loaded, and their failures are logged. resetState
   * always runs afterwards.
   */
  public void close() {
    try {
      if (this.jniLoaded) {
        int status = AvmJni.avmStatus();
        if (status > 3) {
          AvmJni.avmDestroySale();
        }
        AvmJni.avmFinalize();
      }
    } catch (Exception e) {
      LOG.warn(strings[18], e);
    }
    resetState();
  }

  /**
   * Forces the next init to rescan. The promotions and fakeProducts maps keep their entries; a
   * rescan overwrites entries with the same code.
   */
  private void resetState() {
    this.initialized = false;
    this.baseProducts = null;
  }

  /**
   * Returns 0 when promotions are ready and 1 when there is nothing to optimize. An open session
   * (status above 1) is closed first, which also clears the base list.
   */
  protected int init(Order o) throws AvmException {
    if (AvmJni.avmStatus() > 1)
      close();
    initDLL();

    if ((this.baseProducts != null) && (this.baseProducts.size() > 0) && (this.promotions.size() > 0)) {
      return 0;
    }
    if (this.initialized) {
      return 1;
    }

    LOG.info(strings[22]);

    // Only the first product whose upper-cased class parameter equals PRIORITY is used; the loop
    // stops there.
    for (Product product : (Collection<Product>) this.products.values()) {
      String classIdentification = product.getCustomParameter(PROMOTION_CLASS);
      if (classIdentification != null) {
        classIdentification = classIdentification.toUpperCase();
      }

      if (PRIORITY.equals(classIdentification)) {
        this.baseProducts = new ArrayList();
        addBaseProducts(product);
        createFakeProducts();
        break;
      }
    }
    // Set even when nothing was found, so later calls return 1 until setProducts or close resets
    // it.
    this.initialized = true;
    if (this.baseProducts == null) {
      LOG.warn(strings[19]);
      return 1;
    }
    if (this.promotions.size() == 0) {
      LOG.warn(strings[20]);
      return 1;
    }
    LOG.warn(strings[21]);
    return 0;
  }

  // Promotions with fewer items than the largest one get a fake product making up the difference.
  private void createFakeProducts() {
    // With baseQuantity 4, a promotion of count 3 with code 1234 gets fake code 600001234 with
    // quantity 1.
    Iterator iter = this.promotions.keySet().iterator();
    while (iter.hasNext()) {
      Long code = (Long) iter.next();
      Promotion promo = (Promotion) this.promotions.get(code);
      int quantity = this.baseQuantity - promo.count;
      if (quantity == 0) {
        continue;
      }
      Product product = getProduct(code);
      FakeProduct fp = new FakeProduct(600000000L + code.longValue(), quantity, product);
      this.fakeProducts.put(fp.code, fp);
    }
  }

  /**
   * The flag is read and set under the lock, so concurrent callers load the library once. A failed
   * load leaves it false and the next call tries again.
   */
  protected void assertJni() {
    synchronized (this) {
      if (!this.jniLoaded) {
        System.loadLibrary(strings[1]);
        this.jniLoaded = true;
      }
    }
  }

  /**
   * Registers the exception class name after replaceAll with the pattern in strings[10], turns
   * debug off, and initializes only at status 0.
   */
  protected final void initDLL() throws AvmException {
    AvmJni.avmSetException(AvmException.class.getName().replaceAll(strings[10], ""));
    AvmJni.avmSetDebug(false, strings[9]);
    if (AvmJni.avmStatus() == 0)
      AvmJni.avmInitialize();
  }

  /**
   * Each component of the defining product is a candidate promotion. i advances whenever
   * addToBaseList returns, even when it rejects silently, but not when it throws. So with
   * candidates A ok, B throwing and C ok, C gets position 2.
   */
  private void addBaseProducts(Product pp) {
    int i = 1;
    this.baseQuantity = 0;
    for (Component comp : (List<Component>) pp.getComponents()) {
      Product p = getProduct(comp.getProductCode());
      try {
        addToBaseList(this.baseProducts, p, i);
        i++;
      } catch (InvalidConfigurationException e) {
        LOG.warn(strings[6] + comp.getProductCode() + strings[7]);
      }
    }
  }

  /**
   * Runs only for type-10 products of the right class that are not yet listed. Zero-quantity
   * components are removed from the product itself. A missing component product, or one whose type
   * is not 2, 4, 7 or 9, throws, but component products added before the throw stay in the list.
   */
  protected final void addToBaseList(List list, Product p, int i) {
    int quantity = 0;
    if ((canAdd(p)) && (list.indexOf(p) <= -1)) {
      Iterator comps = p.getComponents().iterator();
      while (comps.hasNext()) {
        Component comp = (Component) comps.next();
        if (comp.getQuantity() == 0) {
          LOG.warn(strings[27] + comp.getProductCode() + strings[38] + p.getProductCode() + strings[39]);

          comps.remove();
          continue;
        }
        Product product = getProduct(comp.getProductCode());
        if (product == null) {
          LOG.warn(strings[27] + comp.getProductCode() + strings[38] + p.getProductCode() + strings[33]);
          throw new InvalidConfigurationException(strings[15] + p.getProductCode() + strings[37] + comp.getProductCode() + strings[29]);
        }

        int pType = product.getType();
        if ((pType != 2) && (pType != 4) && (pType != 7) && (pType != 9)) {
          String typeDesc;
          // The class name is added only when pType indexes PRODUCTCLASS; type 0 and out-of-range
          // values get none.
          if ((pType > 0) && (pType < IProduct.PRODUCTCLASS.length)) {
            typeDesc = strings[34] + IProduct.PRODUCTCLASS[pType]
                + "";
          } else {
            typeDesc = "";
          }
          LOG.warn(strings[27] + comp.getProductCode() + strings[38] + p.getProductCode() + strings[40] + pType + typeDesc
              + strings[35]);

          throw new InvalidConfigurationException(strings[15] + p.getProductCode() + strings[37] + comp.getProductCode()
              + strings[31] + pType);
        }

        addComponentToBaseList(list, product);
        quantity += comp.getQuantity();
      }
      // A promotion whose remaining components sum to zero is rejected.
      if (quantity == 0) {
        throw new InvalidConfigurationException(strings[15] + p.getProductCode() + strings[36]);
      }

      // Can-adds that do not resolve are removed from the product, so addCanAdds and rebuild see
      // only known codes.
      Iterator canAdds = p.getCanAdds().iterator();
      while (canAdds.hasNext()) {
        Component canAdd = (Component) canAdds.next();
        if (getProduct(canAdd.getProductCode()) == null) {
          LOG.warn(strings[28] + canAdd.getProductCode() + strings[38] + p.getProductCode() + strings[32]);

          canAdds.remove();
        }
      }
      if (quantity > this.baseQuantity) {
        this.baseQuantity = quantity;
      }
      LOG.info(strings[30] + p.getProductCode());
      // p is appended after its component products, so loadProductDb sends them first.
      list.add(p);
      Promotion promo = new Promotion(quantity, 0L, i);
      this.promotions.put(p.getProductCode(), promo);
    }
  }

  /**
   * Depth-first: child bundles are listed before their parent, codes that do not resolve are
   * skipped, and non-bundles and products already listed are not added.
   */
  protected void addComponentToBaseList(List list, Product p) {
    if ((canAddComponent(p)) && (list.indexOf(p) <= -1)) {
      Iterator comps = p.getComponents().iterator();
      while (comps.hasNext()) {
        Component comp = (Component) comps.next();
        Product product = getProduct(comp.getProductCode());

        if (product == null)
          continue;
        addComponentToBaseList(list, product);
      }

      list.add(p);
    }
  }

  protected boolean canAddComponent(Product product) {
    return (product != null) && (product.isBundle()) && (product.hasComponents());
  }

  /**
   * A new product map invalidates the scanned promotions.
   */
  protected void setProducts(Map products) {
    super.setProducts(products);
    resetState();
  }

  /**
   * Null products and non-promotion types are rejected silently; a missing or different class
   * value is logged.
   */
  protected boolean canAdd(Product product) {
    if ((product == null) || (product.getType() != 10))
      return false;
    String classIdentification = product.getCustomParameter(PROMOTION_CLASS);
    if (classIdentification == null) {
      LOG.warn(strings[4] + product.getProductCode() + strings[3]);
      return false;
    }
    if (!DEFINITION.equals(classIdentification)) {
      LOG.warn(strings[4] + product.getProductCode() + strings[2] + classIdentification + strings[5] + DEFINITION);
      return false;
    }

    return true;
  }

  public PromotionDriver() {
  }

  public PromotionDriver(int[] allowedValues) {
    this.allowedValues = allowedValues;
  }

  /**
   * Quantities are read between multiplyQuantities and divideQuantities, so the list holds them as
   * they stand in that multiplied state.
   */
  protected List explodeItems(Order order) throws AvmException {
    order.multiplyQuantities();
    List list = new ArrayList();
    Iterator iter = order.getItems().iterator();
    while (iter.hasNext()) {
      Item item = (Item) iter.next();
      explodeItem(list, item);
    }
    order.divideQuantities();
    return list;
  }

  /**
   * Unknown products and promotions themselves are dropped. When fewer units are accepted than the
   * item holds, the item is split at the accepted quantity.
   */
  private void explodeItem(List list, Item item) {
    Product product = getProduct(item.getProductCode());
    if (isExcluded(item, product))
      return;
    int quantity = takeLimitedQuantity(item);
    if (quantity <= 0) {
      return;
    }
    if (item.getQuantity() > quantity) {
      item.split(quantity);
    }
    explodeIntoList(list, item, product);
  }

  /**
   * With no limit, the full quantity is taken unless blocked. With a limit, the return is item
   * quantity minus limit. Item 5 with limit 2 gives 3 and drops the limit. Item 1 with limit 3
   * gives -2, which explodeItem skips, and stores 2.
   */
  private int takeLimitedQuantity(Item item) {
    Long productCode = item.getProductCode();
    Integer limitedQty = (Integer) this.limitedQuantities.get(productCode);
    if (limitedQty == null) {
      return isBlockedProduct(productCode) ? 0 : item.getQuantity();
    }
    int quantity = limitedQty.intValue();
    int accept = item.getQuantity() - quantity;
    quantity -= item.getQuantity();
    if (quantity <= 0) {
      this.limitedQuantities.remove(productCode);
      return accept;
    }
    this.limitedQuantities.put(productCode, new Integer(quantity));
    return accept;
  }

  /**
   * A missing parameter or an unparseable one (logged) does not block. With the default {1}, "1"
   * passes and "2" blocks. The product must resolve, as explodeItem ensures.
   */
  private boolean isBlockedProduct(Long productCode) {
    Product product = getProduct(productCode);
    String strQty = product.getCustomParameter(strings[26]);
    if (strQty == null)
      return false;
    try {
      int qty = Integer.parseInt(strQty);
      for (int i = 0; i < this.allowedValues.length; i++)
        if (qty == this.allowedValues[i])
          return false;
      return true;
    } catch (NumberFormatException e) {
      LOG.warn(strings[23] + productCode + strings[25] + strQty + strings[24], e);
    }
    return false;
  }

  protected boolean isExcluded(Item item, Product product) {
    return (product == null) || (product.getType() == 10);
  }

  /**
   * Only types 2 and 3 honour the exclusion flag.
   */
  protected boolean isExcludedFromPromotion(Item item, Product product) {
    return ((product.getType() == 2) || (product.getType() == 3)) && (product.isExcludeFromPromotion());
  }

  /**
   * Bundles recurse through the order item's own components, checking exclusion at each level;
   * leaves are merged by code.
   */
  private void explodeIntoList(List list, Item item, Product product) {
    if (isExcludedFromPromotion(item, product)) {
      return;
    }
    if (product.isBundle()) {
      Iterator iter = item.getComponents().iterator();
      while (iter.hasNext()) {
        Item component = (Item) iter.next();
        explodeIntoList(list, component, getProduct(component.getProductCode()));
      }
    } else
      mergeItem(list, item);
  }

  /**
   * Merges into a fresh item per code, so the order's items are not changed and duplicate codes
   * are summed.
   */
  private void mergeItem(List list, Item item) {
    Long productCode = item.getProductCode();

    Item ituserObject = findItem(list, productCode);
    if (ituserObject == null) {
      ituserObject = Item.createItem(productCode, 0);
      list.add(ituserObject);
    }

    ituserObject.setQuantity(ituserObject.getQuantity() + item.getQuantity());
  }

  private Item findItem(List list, Long productCode) {
    Iterator iter = list.iterator();
    while (iter.hasNext()) {
      Item ip = (Item) iter.next();
      if (ip.getProductCode().equals(productCode)) {
        return ip;
      }
    }
    return null;
  }

  /**
   * Optimizes only at status 5, the status reached after the sale is loaded.
   */
  protected void optimize(Order o) throws AvmException {
    if (AvmJni.avmStatus() != 5) {
      return;
    }
    AvmJni.avmOptimizeSale(false, o.getSaleType());
  }

  /**
   * A one-character string is XORed with 0x5 first; longer ones pass through unchanged.
   */
  private static char[] decode(String str) {
    char[] buff = str.toCharArray();
    if (buff.length == 1)
      buff[0] = ((char) (buff[0] ^ 0x5));
    return buff;
  }

  /**
   * Changes the given array in place, XORing each char with a key picked by index mod 5; index 7
   * uses 0x4E. The result is interned.
   */
  private static String decode(char[] buff) {
    int length = buff.length;
    for (int i = 0; i < length; i++) {
      switch (i % 5) {
        case 0:
          buff[i] = ((char) (buff[i] ^ 0x32));
          break;
        case 1:
          buff[i] = ((char) (buff[i] ^ 0x22));
          break;
        case 2:
          buff[i] = ((char) (buff[i] ^ 0x4E));
          break;
        case 3:
          buff[i] = ((char) (buff[i] ^ 0x10));
          break;
        default:
          buff[i] = ((char) (buff[i] ^ 0x5));
      }
    }
    return new String(buff).intern();
  }

  /**
   * Per-promotion figures filled by addToBaseList and distributePrices.
   */
  private static class Promotion {
    private int count = 0;
    private long amount = 0L;
    private int position = 0;
    private static String[] strings = new String[] { decode(decode("")), decode(decode("")), decode(decode("")), };

    public Promotion(int count, long amount, int position) {
      this.count = count;
      this.amount = amount;
      this.position = position;
    }

    public String toString() {
      return strings[1] + this.position + strings[2] + this.count + strings[0] + this.amount;
    }

    /**
     * Same scheme as the outer pair, using this class's keys; the single-character pre-XOR key
     * equals the index-4 key.
     */
    private static char[] decode(String str) {
      char[] buff = str.toCharArray();
      if (buff.length == 1)
        buff[0] = ((char) (buff[0] ^ 0x4B));
      return buff;
    }

    private static String decode(char[] buff) {
      int length = buff.length;
      for (int i = 0; i < length; i++) {
        switch (i % 5) {
          case 0:
            buff[i] = ((char) (buff[i] ^ 0x11));
            break;
          case 1:
            buff[i] = ((char) (buff[i] ^ 0x7A));
            break;
          case 2:
            buff[i] = ((char) (buff[i] ^ 0x21));
            break;
          case 3:
            buff[i] = ((char) (buff[i] ^ 0x76));
            break;
          default:
            buff[i] = ((char) (buff[i] ^ 0x4B));
        }
      }
      return new String(buff).intern();
    }
  }

  /**
   * Non-static so containsCode can reach the outer getProduct. The fake product carries zero
   * prices in all three slots.
   */
  private class FakeProduct {
    private Long code;
    private int quantity;
    private Product source;
    private Product fakeProduct;
    private static String[] strings = new String[] { decode(decode("")), decode(decode("")), decode(decode("")), };

    public FakeProduct(long code, int quantity, Product source) {
      this.code = new Long(code);
      this.quantity = quantity;
      this.source = source;

      this.fakeProduct = new Product();
      this.fakeProduct.setProductCode(this.code);
      this.fakeProduct.setEatinPrice(0L);
      this.fakeProduct.setTakeoutPrice(0L);
      this.fakeProduct.setOtherPrice(0L);
    }

    public boolean contains(Item item) {
      Long itemCode = item.getProductCode();
      return containsCode(this.source, itemCode);
    }

    /**
     * A direct code match returns at once. Only type-4 components are searched recursively, and a
     * nested match stops the loop.
     */
    private boolean containsCode(Product product, Long itemCode) {
      boolean found = false;
      Iterator comps = product.getComponents().iterator();
      while ((comps.hasNext()) && (!found)) {
        Component c = (Component) comps.next();
        if (c.getProductCode().equals(itemCode)) {
          return true;
        }
        Product p = PromotionDriver.this.getProduct(c.getProductCode());
        if ((p != null) && (p.getType() == 4)) {
          found = containsCode(p, itemCode);
        }
      }
      return found;
    }

    public String toString() {
      return strings[0] + this.source + strings[2] + this.quantity + strings[1] + this.code;
    }

    /**
     * Same scheme again with this class's own keys.
     */
    private static char[] decode(String str) {
      char[] buff = str.toCharArray();
      if (buff.length == 1)
        buff[0] = ((char) (buff[0] ^ 0x56));
      return buff;
    }

    private static String decode(char[] buff) {
      int length = buff.length;
      for (int i = 0; i < length; i++) {
        switch (i % 5) {
          case 0:
            buff[i] = ((char) (buff[i] ^ 0x76));
            break;
          case 1:
            buff[i] = ((char) (buff[i] ^ 0x17));
            break;
          case 2:
            buff[i] = ((char) (buff[i] ^ 0x1F));
            break;
          case 3:
            buff[i] = ((char) (buff[i] ^ 0x1F));
            break;
          default:
            buff[i] = ((char) (buff[i] ^ 0x56));
        }
      }
      return new String(buff).intern();
    }
  }

  /**
   * Unchecked; addToBaseList throws it and addBaseProducts catches it per candidate, logging and
   * moving on.
   */
  public static class InvalidConfigurationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public InvalidConfigurationException() {
    }

    public InvalidConfigurationException(String message) {
      super(message);
    }

    public InvalidConfigurationException(Throwable cause) {
      super(cause);
    }

    public InvalidConfigurationException(String message, Throwable cause) {
      super(message, cause);
    }
  }

  /**
   * Thrown by loadProductDb when init has produced no base list.
   */
  public static class PromotionDriverException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public PromotionDriverException(String message) {
      super(message);
    }
  }
}
