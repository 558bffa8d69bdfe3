/*
 * Tracks one point-of-sale node and its state for each business day. Each business day maps to a
 * HistoricalNodeInformation that getHistoricalNode creates on first request. Most getters read the
 * entry for the resolved day, which is the node's own business day or, when that is unset, the
 * controller's, and return "" or -1 when no entry exists. The network status, network IP and
 * package number setters store a value, forward it to every existing entry, or both.
 * createForeignRegister borrows a foreign session register, rebuilds its lines from a file under
 * the base path and then releases the session.
 */
package com.selsavia.way.core;

import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.pos.core.ForeignCurrencyRebuilder;
import com.selsavia.pos.core.SessionFinder;
import com.selsavia.way.core.dataTypes.INodeStatus;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NodeInformation implements INodeStatus
{
  private static final Log LOG = LogFactory.getLog(com.selsavia.way.core.NodeInformation.class);
  private final String telogBasePath;
  private final String nodeName;
  /**
   * Numeric id taken from the node name by ServiceKey and narrowed to int; it is -1 when the name
   * is null.
   */
  private final int shortName;
  private int networkStatus;
  private String networkIp = null;
  /**
   * Current business day. The first getHistoricalNode call made while it is null sets it, and
   * release clears it; while it is null, lookups use the controller's business day instead.
   */
  private String businessDay = null;
  private String formattedBusinessDay = null;
  /**
   * Maps a business day string to its HistoricalNodeInformation. The map uses raw types, so every
   * read casts the value.
   */
  private Map historicalNodes = new HashMap();
  private boolean tablet = false; private static String[] strings;

  public NodeInformation(String theTelogBasePath, String theNodeName)
  {
    this.telogBasePath = theTelogBasePath;
    this.nodeName = theNodeName;
    if (this.nodeName != null)
      this.shortName = (int)ServiceKey.getIdNumber(theNodeName);
    else
      this.shortName = -1;
  }

  protected final String getTelogBasePath() {
    return this.telogBasePath;
  }

  public final String getNodeName() {
    return this.nodeName;
  }

  public String getKey()
  {
    return this.nodeName;
  }

  /**
   * Returns the entry for bday, creating it on first request with the node's base path, name and
   * current network status. The first call made while businessDay is null also makes bday the
   * current day: after calls for day A and then day B, businessDay stays A and both entries exist.
   */
  public synchronized HistoricalNodeInformation getHistoricalNode(String bday) throws RecoverableException
  {
    HistoricalNodeInformation node = (HistoricalNodeInformation)this.historicalNodes.get(bday);
    if (node == null) {
      node = new HistoricalNodeInformation(this.telogBasePath, bday, this.nodeName);
      node.setNetworkStatus(this.networkStatus);
      this.historicalNodes.put(bday, node);
      LOG.debug(strings[4]);
      LOG.debug(strings[0] + node.getPosCurrentStatus());
      LOG.debug(strings[2] + this.nodeName);
      LOG.debug(strings[3] + node.getBusinessDay());
      LOG.debug(strings[1] + this.businessDay);
      LOG.debug(strings[4]);
    }
    if (this.businessDay == null) {
      setBusinessDay(bday);
    }
    return node;
  }

  /**
   * The key joins getKey, bday and a fixed suffix, and the finally block releases it whether the
   * call succeeds or fails. rebuildForeignLines catches every Throwable itself, so the reset path
   * runs only when the session lookup, getRegister or setNetworkStatus throws. resetAll is reached
   * only if the register was already obtained.
   */
  public IRegister createForeignRegister(String bday) throws RecoverableException {
    IRegister foreignRegister = null;
    String key = getKey() + bday + strings[8];
    try {
      foreignRegister = SessionFinder.getInstance().getForeign(key, getNodeName()).getRegister();
      foreignRegister.setNetworkStatus(this.networkStatus);
      rebuildForeignLines(foreignRegister, bday);
      return foreignRegister;
    } catch (RecoverableException r) {
      if (foreignRegister != null) {
        foreignRegister.resetAll();
      }
      throw r;
    } finally {
      SessionFinder.getInstance().release(key);
    }
  }

  private void rebuildForeignLines(IRegister register, String bday) throws RecoverableException {
    try {
      // Base path, business day, node name and a fixed suffix are joined with nothing between
      // them, so any separators must already be part of the base path or the suffix.
      String buildPath = getTelogBasePath() + "" + bday + "" + getNodeName() + strings[10];

      File file = new File(buildPath);
      // With no file there are no saved lines, and the register is returned as obtained.
      if (!(file.exists())) {
        return;
      }

      ForeignCurrencyRebuilder rebuilder = new ForeignCurrencyRebuilder(buildPath, register);
      rebuilder.rebuildAllAvailableLines();
    }
    catch (Throwable error)
    {
      // Errors are logged with the register's POS id and the day but not rethrown, so
      // createForeignRegister still returns the register.
      LOG.warn(strings[11] + register.getPosId() + strings[9] + bday, error);
    }
  }

  public final String getBusinessDay()
  {
    return this.businessDay;
  }

  public HistoricalNodeInformation hasBusinessDay(String bday)
  {
    HistoricalNodeInformation node = null;
    // Only reads the map: unlike getHistoricalNode it never creates an entry and returns null for
    // an unknown day.
    synchronized (this.historicalNodes) {
      node = (HistoricalNodeInformation)this.historicalNodes.get(bday);
    }
    return node;
  }

  public String getFormattedBusinessDay() {
    return this.formattedBusinessDay;
  }

  public final int getNetworkStatus() {
    return this.networkStatus;
  }

  protected void setBusinessDay(String theBusinessDay)
  {
    this.businessDay = theBusinessDay;
    // The formatted form is recomputed here so it stays in step with businessDay; release clears
    // both together.
    this.formattedBusinessDay = DateWrapper.formatDate(DateWrapper.getOutputSystemMask(), DateWrapper.createDate(this.businessDay));
  }

  /**
   * getNetworkIp returns this field only when no entry exists for the resolved day. Existing
   * entries also receive the value, but entries created later do not copy it.
   */
  public final void setNetworkIp(String theNetworkIp)
  {
    this.networkIp = theNetworkIp;
    Collection<HistoricalNodeInformation> nodes = (Collection<HistoricalNodeInformation>)this.historicalNodes.values();
    for (HistoricalNodeInformation hn : nodes) {
      hn.setNetworkIp(theNetworkIp);
    }
  }
  /**
   * The value is also pushed to every existing entry, and getHistoricalNode copies it into entries
   * created later.
   */
  public void setNetworkStatus(int theNetworkStatus) {
    this.networkStatus = theNetworkStatus;
    Collection<HistoricalNodeInformation> nodes = (Collection<HistoricalNodeInformation>)this.historicalNodes.values();
    for (HistoricalNodeInformation hn : nodes)
      hn.setNetworkStatus(theNetworkStatus);
  }

  public String toString() {
    return strings[5] + this.nodeName + strings[7] + this.businessDay + strings[6] + getPosCurrentStatus();
  }

  /**
   * Releases each entry and removes it through the iterator, so the map ends up empty. With
   * businessDay cleared, later lookups resolve through the controller until getHistoricalNode is
   * called again.
   */
  public void release() {
    Iterator nodes = this.historicalNodes.values().iterator();
    while (nodes.hasNext()) {
      HistoricalNodeInformation hn = (HistoricalNodeInformation)nodes.next();
      hn.release();
      nodes.remove();
    }
    this.businessDay = null;
    this.formattedBusinessDay = null;
  }

  /**
   * Chooses the day used by the delegating getters: the node's own business day, or else the
   * controller's.
   */
  private String resolveBusinessDay() {
    if (this.businessDay == null)
    {
      WayController controller = WayController.getInstance();
      return controller.getWayBusinessDay();
    }

    return this.businessDay;
  }

  public int getPodId() {
    HistoricalNodeInformation node = (HistoricalNodeInformation)this.historicalNodes.get(resolveBusinessDay());
    if (node == null) {
      return -1;
    }
    return node.getPodId();
  }

  public int getShortNodeName() {
    return this.shortName;
  }

  /**
   * A missing entry and a null operator name both become an empty string, so callers get "" rather
   * than null.
   */
  public String getOperatorName() {
    HistoricalNodeInformation node = (HistoricalNodeInformation)this.historicalNodes.get(resolveBusinessDay());
    if (node == null) {
      return "";
    }
    if (node.getOperatorName() == null) {
      return "";
    }
    return node.getOperatorName();
  }

  public String getPosStatus()
  {
    HistoricalNodeInformation node = (HistoricalNodeInformation)this.historicalNodes.get(resolveBusinessDay());
    if (node == null) {
      return "";
    }
    return node.getPosStatus();
  }

  public int getPosCurrentStatus()
  {
    HistoricalNodeInformation node = (HistoricalNodeInformation)this.historicalNodes.get(resolveBusinessDay());
    if (node == null) {
      return -1;
    }
    return node.getPosCurrentStatus();
  }

  public String getLastUpdate()
  {
    HistoricalNodeInformation node = (HistoricalNodeInformation)this.historicalNodes.get(resolveBusinessDay());
    if (node == null) {
      return "";
    }
    return node.getLastUpdate();
  }

  public String getLastUpdate(String bday)
  {
    // The entry is chosen by the resolved business day, not by bday; bday is only passed on to
    // that entry.
    HistoricalNodeInformation node = (HistoricalNodeInformation)this.historicalNodes.get(resolveBusinessDay());
    if (node == null) {
      return "";
    }
    return node.getLastUpdate(bday);
  }

  public final String getNetworkIp()
  {
    HistoricalNodeInformation node = (HistoricalNodeInformation)this.historicalNodes.get(resolveBusinessDay());
    if (node == null) {
      return this.networkIp;
    }
    return node.getNetworkIp();
  }

  public void setVersionNumber(String theVersionNumber)
  {
  }

  public String getVersionNumber()
  {
    HistoricalNodeInformation node = (HistoricalNodeInformation)this.historicalNodes.get(resolveBusinessDay());
    if (node == null) {
      return "";
    }
    return node.getVersionNumber();
  }

  /**
   * The value is only forwarded to existing entries and is not kept here, so entries created later
   * start without it and an empty map drops it.
   */
  public void setPackageNumber(String thePackageNumber)
  {
    Collection<HistoricalNodeInformation> nodes = (Collection<HistoricalNodeInformation>)this.historicalNodes.values();
    for (HistoricalNodeInformation hn : nodes)
      hn.setPackageNumber(thePackageNumber);
  }

  public String getPackageNumber()
  {
    HistoricalNodeInformation node = (HistoricalNodeInformation)this.historicalNodes.get(resolveBusinessDay());
    if (node == null) {
      return "";
    }
    return node.getPackageNumber();
  }

  public boolean isTablet()
  {
    return this.tablet;
  }

  public void setTablet(boolean value)
  {
    this.tablet = value;
  }

  // First stage of decoding an encoded string constant.
  private static char[] prepare(String theString)
  {
    char[] result = theString.toCharArray();
    if (result.length == 1)
      result[0] ^= 0x1e;
    return result;
  }

  // Second stage: XOR with a repeating five-value key.
  private static String prepare(char[] value) {
    int i = 0; for (int length = value.length; i < length; ++i)
    {
      int f;
      switch (i % 5) {
      case 0: f = 35; break;
      case 1: f = 42; break;
      case 2: f = 44; break;
      case 3: f = 33; break;
      default: f = 30; break;
      }
      value[i] = (char)(value[i] ^ f);
    }
    return new String(value).intern();
  }

  static
  {
    // Runs once at class load; every strings index used in this class must be below this array's
    // length.
    strings = new String[] { prepare(prepare("")), prepare(prepare("")), prepare(prepare("")), prepare(prepare("")), prepare(prepare("")), prepare(prepare("")), prepare(prepare("")), prepare(prepare("")), prepare(prepare("")), prepare(prepare("")), prepare(prepare("")), prepare(prepare("")) };
  }
}
