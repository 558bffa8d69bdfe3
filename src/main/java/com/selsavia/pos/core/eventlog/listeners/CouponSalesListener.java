package com.selsavia.pos.core.eventlog.listeners;

import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.datatypes.IStoreType;
import com.selsavia.arch.datatypes.ITransaction;
import com.selsavia.arch.datatypes.ITransactionItem;
import com.selsavia.arch.product.CustomParameters;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.util.DataResponseHelper;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.pos.core.eventlog.Tlog;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * This listener calculates the Coupon Sales Totals per business day and returns them
 * formatted as XML.
 */
public final class CouponSalesListener implements ITelogListener {

    private static String[] strings = {
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")) };

    /**
     * Current register.
     */
    private IRegister register;

    /**
     * Holds coupon totals keyed by business day.
     */
    private static HashMap infoList = new HashMap(4);

    /**
     * Represents the Coupon totals for a day.
     */
    private class CouponTotal {
        /**
         * Holds the list (text) of all POSs for this business day, as the sales are added.
         */
        private TreeSet posIds = new TreeSet();

        /**
         * Sales data separated by pod.
         */
        private CouponInfo[] infos = new CouponInfo[IStoreType.POINT.length];
    }

    /**
     * Stores all information about the sales for a coupon for a given specific pod.
     */
    private class CouponInfo {
        /**
         * Total number of coupon sales.
         */
        private int count = 0;

        /**
         * Total number of items (quantity) with coupon.
         */
        private int quantity = 0;

        /**
         * Net total for all coupon transactions.
         */
        private BigDecimal netTotal = SystemHelper.ZERO;

        /**
         * Net total for all coupon items.
         */
        private BigDecimal netItemTotal = SystemHelper.ZERO;

        /**
         * Tax total for all coupon transactions.
         */
        private BigDecimal taxTotal = SystemHelper.ZERO;

        /**
         * Tax total for all coupon items.
         */
        private BigDecimal taxItemTotal = SystemHelper.ZERO;
    }

  /**
   * @see ITelogListener#onInitialize(IRegister)
   */
  public void onInitialize(IRegister reg) {
    register = reg;
  }

  /**
   * @see ITelogListener#afterRebuild(Tlog)
   */
  public synchronized void afterRebuild(Tlog log) {
    ITransaction trx = null;
    CouponInfo ci = null;

    switch (log.getType()) {

    case 51: {
    	ci = getCouponInfo();
    	break;
      }
    case 8: {
    	ci = getCouponInfo();
        trx = register.getLastTransaction();
    	addTransaction(ci, trx, true);
    	break;
      }
    case 224: {
        ci = getCouponInfo();
        trx = register.getLastTransaction();
        
        int kind = trx.getKind();
        
        if (kind == 0 && trx.getSaleStatus() != 64) {
          addTransaction(ci, trx, false);
        }

        if (kind == 1) {
          removeTransaction(ci, trx);
        }
        break;
      }
    default: {
        break;
      }
    }
  }

  /**
   * Returns the total sale for the coupon in the current business day.
   *
   * @return CouponInfo.
   */
  private CouponInfo getCouponInfo() {
    CouponTotal coupon = null;
    String businessDay = register.getBusinessDay();

    coupon = (CouponTotal)infoList.get(businessDay);
    // new entry
    if (coupon == null) {
      coupon = new CouponTotal();
      infoList.put(businessDay, coupon);
      trimCouponTotals();
    }

    String posId = register.getPosId();

    if (!coupon.posIds.contains(posId)) {
      coupon.posIds.add(posId);
    }

    int pod = register.getPodId();

    if (coupon.infos[pod] == null) {
      coupon.infos[pod] = new CouponInfo();
    }

    return coupon.infos[pod];
  }

  /**
   * Keeps only the most recent coupon totals in memory. If fewer than 3 days are kept in memory,
   * there is no trimming; otherwise the day that sorts first is removed.
   */
  private void trimCouponTotals() {
    if (infoList.size() < 3) {
      return;
    }

    // gets the first day smaller than all the rest, and remove it
    String firstDay = null;

    for (Iterator itr = infoList.keySet().iterator(); itr.hasNext();) {
      String day = (String)itr.next();
      if (firstDay == null || day.compareTo(firstDay) < 0) {
        firstDay = day;
      }
    }

    infoList.remove(firstDay);

    System.out.println(new StringBuffer().append(strings[0]).append(firstDay).toString()); // NOPMD
  }

  /**
   * Adds a transaction to the coupon totals, or subtracts it when negative.
   *
   * @param ci CouponInfo.
   * @param trx ITransaction.
   * @param negative true to subtract the transaction instead of adding it.
   */
  private void addTransaction(CouponInfo ci, ITransaction trx, boolean negative) {
    boolean couponFound = false;
    for (Iterator items = trx.getSummarizedItems().iterator(); items.hasNext();) {
      ITransactionItem item = (ITransactionItem)items.next();

      // loads product, and verifies if it's a coupon or not
      if (isCouponItem(item)) {
        couponFound = true; 

        if (negative) {
          ci.quantity -= item.getQuantity();
          ci.netItemTotal = ci.netItemTotal.subtract(item.getNetTotalAmount(true));
          ci.taxItemTotal = ci.taxItemTotal.subtract(item.getTaxTotalAmount(true));

        } else {
        ci.quantity += item.getQuantity();
        ci.netItemTotal = ci.netItemTotal.add(item.getNetTotalAmount(true));
        ci.taxItemTotal = ci.taxItemTotal.add(item.getTaxTotalAmount(true));       
        }
      }
    }

    if (couponFound) {
      if (negative) {
        ci.count--;
        ci.netTotal = ci.netTotal.subtract(trx.getNetTotalAmount());
        ci.taxTotal = ci.taxTotal.subtract(trx.getTaxTotalAmount());
        
      } else {
      ci.count++;
      ci.netTotal = ci.netTotal.add(trx.getNetTotalAmount());
      ci.taxTotal = ci.taxTotal.add(trx.getTaxTotalAmount());
      }
    }
  }

  /**
   * Subtracts the amounts of a transaction from the coupon totals.
   *
   * @param ci CouponInfo.
   * @param trx ITransaction.
   */
  private void removeTransaction(CouponInfo ci, ITransaction trx) {
    boolean couponFound = false;

    for (Iterator items = trx.getSummarizedItems().iterator(); items.hasNext();) {
      ITransactionItem item = (ITransactionItem)items.next();

      // loads product, and verifies if it's a coupon or not
      if (isCouponItem(item)) {
        couponFound = true;

        ci.quantity -= item.getQuantity();
        ci.netItemTotal = ci.netItemTotal.subtract(item.getNetTotalAmount(true));
        ci.taxItemTotal = ci.taxItemTotal.subtract(item.getTaxTotalAmount(true));
      }
    }

    if (couponFound) {
      ci.netTotal = ci.netTotal.subtract(trx.getNetTotalAmount());
      ci.taxTotal = ci.taxTotal.subtract(trx.getTaxTotalAmount());
    }
  }

  /**
   * Checks if the given transaction item is a coupon or not.
   *
   * @param item ITransaction Item.
   * @return boolean True if it's a coupon item, false otherwise.
   */
  private boolean isCouponItem(ITransactionItem item) {
    IProduct product = ProductDb.getInstance().getProduct(item.getProductCode());

    if (product == null) {
      return false;
    }

    CustomParameters params = product.getCustomParameters();

    if (params == null) {
      return false;
    }

    String param = params.getParameter(strings[12], null);
    return param != null && param.equals("");
  }

  /**
   * Returns a string representing the current totals, formatted as an XML.
   *
   * @param businessDay String.
   * @return StringBuffer XML string
   */
  public static StringBuffer toXml(final String businessDay) {
    XMLString responseXML = new XMLString(true);
    DataResponseHelper.startResponseTag(responseXML, 5, null, null, null, null);
    responseXML.addTagDontClose(strings[4]);
    responseXML.addAttribute(strings[10], businessDay);

    CouponTotal ci = (CouponTotal)infoList.get(businessDay);
    StringBuffer posIds = new StringBuffer();

    if (ci != null) {
      for (Iterator itr = ci.posIds.iterator(); itr.hasNext();) {
        posIds.append((String)itr.next());

        if (itr.hasNext()) {
          posIds.append(" ");
        }
      }
    }

    responseXML.addAttribute(strings[5], posIds.toString());

    if (ci != null && ci.infos != null) {
      for (int i = 0; i < ci.infos.length; i++) {
        if (ci.infos[i] != null) {
          responseXML.addTagDontClose(strings[3]);
          responseXML.addAttribute(strings[6], IStoreType.SHORT_POINT[i]);
          responseXML.addAttribute(strings[9], ci.infos[i].count);
          responseXML.addAttribute(strings[7], ci.infos[i].quantity);
          responseXML.addAttribute(strings[11], ci.infos[i].netItemTotal);
          responseXML.addAttribute(strings[8], ci.infos[i].taxItemTotal);
          responseXML.addAttribute(strings[1], ci.infos[i].netTotal);
          responseXML.addAttribute(strings[2], ci.infos[i].taxTotal);
          responseXML.closeTag();
        }
      }
    }

    responseXML.closeTag();
    responseXML.closeTag();
    return responseXML.getBuffer();
  }

  /**
   * @see ITelogListener#beforeRebuild(com.selsavia.pos.core.eventlog.Tlog)
   */
  public void beforeRebuild(Tlog log) {
  }

  /**
   * @see ITelogListener#onFinalize()
   */
  public void onFinalize() {
    register = null;
  }

    private static char[] stringToChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x3d;
        return ac;
    }

    private static String charsToString(char ac[])
    {
        int i = ac.length;
        for(int k = 0; k < i; k++)
        {
            char c = ac[k];
            char c1;
            switch(k % 5)
            {

            case 0:
                c1 = '8';
                break;

            case 1:
                c1 = '.';
                break;

            case 2:
                c1 = '}';
                break;

            case 3:
                c1 = 'L';
                break;

            default:
                c1 = '=';
                break;
            }
            ac[k] = (char)(c ^ c1);
        }

        return (new String(ac)).intern();
    }
}
