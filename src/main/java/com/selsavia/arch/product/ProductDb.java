/*
 * Keeps a table of products keyed by each product's toString, with one shared instance, and
 * exposes it to XML mapping through tag attributes and schema-location fields. visit passes each
 * product to a visitor between init and end calls. getRtmMainComponentRoutes maps each active
 * product whose rapid turnover monitor has the configured type to the route ids of the active
 * products that use it as a component. A nonzero stopFlag cuts both walks short.
 */
package com.selsavia.arch.product;

import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class ProductDb implements IXMLalizable {
  private Hashtable product;
  /**
   * The class is looked up once and cached in productType; a lookup failure surfaces as
   * NoClassDefFoundError while the class initializes.
   */
  public static final String PRODUCT = (ProductDb.productType == null ?
                               (ProductDb.productType = ProductDb.classForName(xorString(xorChars(""))))
                               : ProductDb.productType).getName();
  private static transient ProductDb instance;
  private String version;

  private static final String[] ATTRIBUTES;

  static {
    // Runs after PRODUCT has been set, because static initializers run in source order.
    instance = new ProductDb();
    ATTRIBUTES =  new String[] {xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")) };
  }

  private String xmlns_xsi;
  private String xsi_noNamespaceSchemaLocation;
  static Class productType;

  public ProductDb() {
    product = new Hashtable();
  }

  public static ProductDb getInstance() {
    return instance;
  }

  public static void setInstance(ProductDb productdb) {
    instance = productdb;
  }

  public Hashtable getProduct() {
    return product;
  }

  public void visit(com.selsavia.arch.product.ProductVisitor pv) {
    pv.init(this);
    // Read once before the loop, so with a nonzero flag only the first product is visited, and end
    // is still called.
    final int stop = ProductDb.stopFlag;
    for (Enumeration en = product.elements(); en.hasMoreElements();) {
      Product p = (Product) en.nextElement();
      pv.visitProduct((Product) p);
      if (stop != 0)
        break;
    }
    pv.end(this);
  }

  public void setProduct(Hashtable hashtable) {
    product = hashtable;
  }

  public IProduct getProduct(String s) {
    return (IProduct) product.get(s);
  }

  public Map getRtmMainComponentRoutes() {
    int stop = ProductDb.stopFlag;
    Map compRoute = new HashMap();
    for (Enumeration en = this.product.elements(); en.hasMoreElements(); ) {
      Product product = (Product) en.nextElement();
      if( product.getProduction().getRapidTurnoverMonitor() != null) {
          // Only products with status code 1 qualify; a null monitor type fails the equals test
          // rather than throwing.
          if( product.getStatusCode() == 1 && ProductDb.rapidTurnoverType.equals(product.getProduction().getRapidTurnoverMonitor().getType()) ) {
            Set routes = new HashSet();
            // Rescans the whole table for each qualifying product, so cost grows with the square
            // of the product count; the set drops repeated route ids.
            products:
            for (Enumeration en1 = this.product.elements(); en1.hasMoreElements(); ) {
              Product p = (Product) en1.nextElement();
              if( p.getStatusCode() == 1 && p.getComposition() != null
                && p.getComposition().getComponent(product.getProductCode()) != null ) {
                if(p.getProduction().getKVSRoutes() != null ) {
                	for (Route route : (ArrayList<Route>) p.getProduction().getKVSRoutes().getRoute()) {
                		if( !routes.contains(route.getId()) ) {
                		  routes.add(route.getId());
                		  // With a nonzero stopFlag the first new route ends the inner scan, and
                		  // the outer loop then stops after this one entry.
                		  if(stop!=0)
                		    break products;
                		}
                	}
                }
              } 
            }
            // The product object is the key, so a qualifying product with no users still gets an
            // empty set.
            compRoute.put(product, routes);
            if(stop != 0)
              break;
          }
      }
    }
    return compRoute;
  }
    public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public void addProduct(IProduct p) {
    // A product whose toString matches an existing key replaces that entry.
    getProduct().put(p.toString(), p);
  }

  public String[] retrieveTagAttributes() {
    return ProductDb.ATTRIBUTES;
  }

  public String[] retrieveParameters() {
    return null;
  }

  public String getXmlns_xsi() {
    return xmlns_xsi;
  }
  public String getXsi_noNamespaceSchemaLocation() {
    return xsi_noNamespaceSchemaLocation;
  }

  public void setXmlns_xsi(String s) {
    xmlns_xsi = s;
  }
  public void setXsi_noNamespaceSchemaLocation(String s) {
    xsi_noNamespaceSchemaLocation = s;
  }

  static Class classForName(String name) {
    try {
        return Class.forName(name);
    } catch (ClassNotFoundException ex) {
        // Turns the checked exception into an Error so it can be thrown from a static initializer.
        throw new NoClassDefFoundError(ex.getMessage());
    }
  }
  private static String rapidTurnoverType = xorString(xorChars(""));
  public static int stopFlag = 0;

  // Decodes an obfuscated string literal (first pass).
  private static char[] xorChars(String s) {
    char c[] = s.toCharArray();
    // Only one-character input is changed here; longer input passes through unchanged.
    if (c.length == 1) {
        c[0] = (char)(c[0] ^ 119);
    }
    return c;
  }

  // Decodes an obfuscated string literal (second pass) and interns it.
  private static String xorString(char c[]) {
    int length = c.length;
    for (int i=0; i < length; i++) {
        // The XOR key cycles through five constants by position, so characters 0 and 5 use the
        // same key.
        switch (i % 5) {
        case 0:
            c[i] = (char)(c[i] ^ 64);
            break;
        case 1:
            c[i] = (char)(c[i] ^ 65);
            break;
        case 2:
            c[i] = (char)(c[i] ^ 17);
            break;
        case 3:
            c[i] = (char)(c[i] ^ 62);
            break;
        default:
            c[i] = (char)(c[i] ^ 119);
        }
    }
    // Interning makes equal decoded strings share one instance.
    return (new String(c)).intern();
  }

}
