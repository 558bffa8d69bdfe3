/*
 * Background thread that polls every controlled POS node, with sweeps up to ten minutes apart, and
 * reports each node's state to the WayController. The constructor wraps each given INodeStatus in
 * a ControlledNode keyed by node name. start registers for resource-locator multicasts before
 * starting the thread. run first reports state 0 for each node with a known business day, then
 * repeatedly sends each node's UpdatePosCommand under the node table lock and waits on this object
 * between sweeps. Multicast updates for known nodes, checkMemberState and stopThread can end that
 * wait early.
 */
package com.selsavia.way.core;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.messaging.IMulticastListener;
import com.selsavia.arch.messaging.MsgException;
import com.selsavia.arch.messaging.MultiCastMessage;
import com.selsavia.arch.messaging.ResourceDescriptor;
import com.selsavia.arch.messaging.ResourceLocator;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.channel.POSChannelMonitor;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.way.command.UpdatePosCommand;
import com.selsavia.way.core.dataTypes.INodeStatus;
import com.selsavia.way.presentation.UiConnector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NodesFinder extends AbstractPosThread
  implements IMulticastListener
{
  private static final Log LOG = LogFactory.getLog(com.selsavia.way.core.NodesFinder.class);
  private boolean running = true;
  private final WayController wayController;
  private final NodesPersistence nodesPersistence;
  /**
   * Maps a node name to its ControlledNode. A run sweep holds this table's lock for the whole
   * sweep, so insertions and removals wait until the sweep ends.
   */
  private Hashtable controlledNodes = new Hashtable();
  private static String[] strings;

  /**
   * insertedNodes must hold INodeStatus objects; when two share a node name, only the last one is
   * kept.
   */
  public NodesFinder(String theWayServiceName, ArrayList insertedNodes)
  {
    super(strings[11], true);
    this.wayController = WayController.getInstance(theWayServiceName);
    this.nodesPersistence = this.wayController.getNodesPersistence();
    LOG.info(strings[10]);
    int i = 0;
    while (i < insertedNodes.size()) {
      INodeStatus status = (INodeStatus)insertedNodes.get(i);
      ControlledNode node = new ControlledNode(this, status);
      this.controlledNodes.put(status.getNodeName(), node);
      LOG.debug(strings[12] + status.getNodeName() + "");
      i++;
    }
  }

  /**
   * The listener is added before the thread starts, so resourceLocatorUpdated can already arrive
   * during the first sweep.
   */
  public void start() {
    ResourceLocator.getInstance().addMulticastListener(this);
    super.start();
  }

  /**
   * For a known service id, wakes the polling thread so the next sweep starts at once instead of
   * after the timeout; unknown ids are ignored. A notify made while the thread is not waiting is
   * not kept, so it has no effect during a sweep.
   */
  public void checkMemberState(String serviceId)
  {
    restartIfStopped();
    ControlledNode node = (ControlledNode)this.controlledNodes.get(serviceId);
    if (node == null) {
      return;
    }
    try {
      synchronized (this) {
        super.notify();
      }
    } catch (Throwable t) {
      LOG.fatal(strings[6] + node.getNode().getNodeName() + strings[7], t);
    }
  }

  private void restartIfStopped() {
    if (!this.running)
      start();
  }

  /**
   * An id without the service prefix is converted to the service form through ServiceKey first,
   * and the result must match the node name used as the key.
   */
  void removeControlledPOS(String serviceId)
  {
    if (!serviceId.startsWith(strings[0])) {
      ServiceKey key = ServiceKey.getRef(strings[0]);
      serviceId = key.getService(serviceId);
    }

    synchronized (this.controlledNodes)
    {
      this.controlledNodes.remove(serviceId);
    }
  }

  /**
   * Replaces any existing monitor for the same node name with a fresh one, which builds a new
   * command.
   */
  void insertControlledPOS(INodeStatus posStatus) {
    synchronized (this.controlledNodes) {
      this.controlledNodes.put(posStatus.getNodeName(), new ControlledNode(this, posStatus));
    }
  }

  public void run() {
    // The flag is set again here because start can be reached through restartIfStopped after the
    // flag was cleared.
    this.running = true;

    checkBusinessDays();
    while (this.running)
      try {
        LOG.debug(strings[2]);
        synchronized (this.controlledNodes) {
          Enumeration controlledKeys = this.controlledNodes.elements();
          // running is checked between nodes, so stopThread ends a sweep after the current node's
          // command instead of finishing the table.
          while (controlledKeys.hasMoreElements() && this.running) {
            ControlledNode controlledPos = (ControlledNode)controlledKeys.nextElement();
            controlledPos.sendNotifyCommand();
            synchronized (controlledPos) {
              // Wakes any thread waiting on this node's monitor once its command has been sent.
              controlledPos.notifyAll();
            }
          }
        }
      }
      catch (Throwable thw) {
        // A failure stops the rest of this sweep but not the loop, and the finally block still
        // waits before the next sweep.
        LOG.fatal(strings[4], thw);
      } finally {
        synchronized (this) {
          try {
            if (this.running) {
              LOG.debug(strings[3]);
              // Waits up to 600000 ms, which is ten minutes. A notify from checkMemberState or
              // stopThread ends the wait early, and an interrupt is swallowed, so the loop just
              // continues.
              wait(600000L);
              LOG.debug(strings[1]);
            }
          }
          catch (InterruptedException localInterruptedException1)
          {
          }
        }
      }
    this.running = false;
  }

  /**
   * Runs once before the first sweep. Each node with a known business day is reported with state
   * 0, and a failed report is logged so the remaining nodes are still reported.
   */
  private void checkBusinessDays()
  {
    synchronized (this.controlledNodes) {
      Iterator all = this.controlledNodes.values().iterator();
      while (all.hasNext() && this.running) {
        ControlledNode node = (ControlledNode)all.next();
        INodeStatus status = node.getNode();
        if (status.getBusinessDay() != null)
        {
          try
          {
            this.wayController.updatePosState(status.getNodeName(), 0, status.getBusinessDay());
          }
          catch (RecoverableException r) {
            LOG.warn(strings[9] + status.getNodeName() + strings[8], r);
          }
        }
      }
    }
  }

  /**
   * Clearing the flag and then notifying under this object's lock wakes the wait, so the thread
   * leaves run without waiting for the timeout.
   */
  public void stopThread() {
    ResourceLocator.getInstance().removeMulticastListener(this);
    this.running = false;
    synchronized (this) {
      super.notify();
    }
  }

  public void resourceLocatorUpdated(MultiCastMessage msg)
  {
    // Only command codes 1 and 9 are handled; if the body cannot be read, the error is logged and
    // the update is dropped.
    if ((msg.getCommand() == 1) || (msg.getCommand() == 9)) {
      try
      {
        List members = (List)msg.getResourcesMessageBody();
        Iterator iter = members.iterator();
        while (iter.hasNext()) {
          ResourceDescriptor descriptor = (ResourceDescriptor)iter.next();
          // The descriptor's service ID is looked up against node-name keys, so only services
          // whose ID equals a node name trigger a check.
          ControlledNode node = (ControlledNode)this.controlledNodes.get(descriptor.getServiceID());
          if (node != null) {
            checkMemberState(node.toString());
          }
        }
      }
      catch (MsgException t)
      {
        LOG.error(strings[5], t);
      }
    }
  }

  public void panicWarning(MultiCastMessage msg)
  {
  }

  public void unknownCommandReceived(MultiCastMessage msg)
  {
  }

  // First stage of decoding an encoded string constant.
  private static char[] prepare(String theString)
  {
    char[] result = theString.toCharArray();
    if (result.length == 1)
      result[0] ^= 0xd;
    return result;
  }

  // Second stage: XOR with a repeating five-value key.
  private static String prepare(char[] value) {
    int i = 0; for (int length = value.length; i < length; ++i)
    {
      int f;
      switch (i % 5) {
      case 0: f = 18; break;
      case 1: f = 50; break;
      case 2: f = 56; break;
      case 3: f = 44; break;
      default: f = 13; break;
      }
      value[i] = (char)(value[i] ^ f);
    }
    return new String(value).intern();
  }

  static
  {
    strings = new String[] { prepare(prepare("")), prepare(prepare("")), prepare(prepare("")), prepare(prepare("")), prepare(prepare("")), prepare(prepare("")), prepare(prepare("")), prepare(prepare("")), prepare(prepare("")), prepare(prepare("")), prepare(prepare("")), prepare(prepare("")), prepare(prepare("")) };
  }

  /**
   * Pairs one node status with the UpdatePosCommand used to poll it. When register insert is
   * enabled, it also records the node's UID and POS database stamp in NodesPersistence after
   * successful polls.
   */
  private static class ControlledNode extends POSChannelMonitor
  {
    private INodeStatus node;
    private UpdatePosCommand command;
    private String uid;
    private final NodesFinder owner;
    private static String[] strings;

    public ControlledNode(NodesFinder theOwner, INodeStatus theNode)
    {
      this.owner = theOwner;
      this.command = null;
      this.uid = null;
      this.node = theNode;
      // When register insert is enabled, the command carries the persisted UID. The local uid
      // hides the field, which stays null, so the first successful poll takes storeUid's null
      // branch: it persists the command's UID and rebuilds the command with it.
      if (SystemHelper.isRegisterInsertEnabled()) {
        String uid = this.owner.nodesPersistence.getControlledUID(theNode.getNodeName());
        this.command = new UpdatePosCommand(this.owner.wayController.getServiceName(), this.node.getNodeName(), uid);
      }
      else { this.command = new UpdatePosCommand(this.owner.wayController.getServiceName(), this.node.getNodeName()); }
    }

    public INodeStatus getNode() {
      return this.node;
    }

    /**
     * Returns true only when the command processes, in which case the controller gets state 1 with
     * the command's business date. An exception or a false result sets the node's network status
     * to 0 and pushes the node to the UI. run ignores the return value.
     */
    boolean sendNotifyCommand() {
      boolean status = false;
      try {
        if (this.command.process()) {
          this.owner.wayController.updatePosState(this.node.getNodeName(), 1, this.command.getBusinessDate());
          NodesFinder.LOG.debug(strings[1] + this.node.getNodeName() + strings[5]);
          if (SystemHelper.isRegisterInsertEnabled()) {
            storeUid();
          }
          status = true;
        }
      }
      catch (MessagingException r) {
        NodesFinder.LOG.fatal(strings[4] + this.node.getNodeName() + strings[2] + r.getMessage());
      }
      catch (Throwable thw) {
        NodesFinder.LOG.fatal(strings[3] + this.node.getNodeName() + strings[2], thw);
      }

      if (!status)
      {
        this.node.setNetworkStatus(0);
        UiConnector.updatePosProperties(this.node);
      }
      return status;
    }

    /**
     * Handles the database stamp first and the UID once. An IOException is logged and leaves uid
     * null, so the next successful poll tries again.
     */
    private void storeUid() {
      try {
        String dbStamp = this.command.getPosDbStamp();
        storePosDb(dbStamp);
        if (this.uid == null) {
          this.uid = this.command.getUID();
          this.owner.nodesPersistence.setControlledUID(this.node.getNodeName(), this.uid);

          this.command = new UpdatePosCommand(this.owner.wayController.getServiceName(), this.node.getNodeName(), this.uid);
        }
      }
      catch (IOException localIOException)
      {
        NodesFinder.LOG.error(strings[6], localIOException);
      }
    }

    /**
     * A null or blank stamp skips all of this. A non-numeric stamp makes parseLong throw
     * NumberFormatException, which neither this method nor storeUid catches; sendNotifyCommand's
     * Throwable handler logs it, and the node's network status is set to 0 even though the command
     * processed.
     */
    private void storePosDb(String stringStamp) {
      long posDbStamp = 0L;

      if ((stringStamp == null) || (stringStamp.trim().length() <= 0)) {
        return;
      }

      posDbStamp = Long.parseLong(stringStamp);

      long lastStamp = this.owner.nodesPersistence.getPosDbStamp(this.node.getNodeName());
      // The database is fetched only when the stamp differs from the persisted one. For example,
      // persisted 5 and received 7 triggers a fetch that stores the payload with stamp 7, while a
      // later 7 skips it. A failed or unsuccessful request keeps the old stamp, so the next poll
      // retries.
      if (lastStamp != posDbStamp) {
        try {
          CommMessage request = new CommMessage(this.owner.wayController.getServiceName(), this.node.getNodeName(), 19022);

          request = CommManager.send(request);
          if (request.hasSucceeded()) {
            this.owner.nodesPersistence.persistPosDb(this.node.getNodeName(), request.getPayload(), posDbStamp);
          }
        }
        catch (Exception ex) {
          NodesFinder.LOG.warn(strings[0] + this.node.getNodeName(), ex);
        }
      }
    }

    /**
     * Returns the node name, which resourceLocatorUpdated passes to checkMemberState as the table
     * key.
     */
    public String toString() {
      return this.node.getNodeName();
    }

    // First stage of decoding an encoded string constant.
    private static char[] prepare(String theString)
    {
      char[] result = theString.toCharArray();
      if (result.length == 1)
        result[0] ^= 0x1a;
      return result;
    }

    // Second stage: XOR with a repeating five-value key.
    private static String prepare(char[] value) {
      int i = 0; for (int length = value.length; i < length; ++i)
      {
        int f;
        switch (i % 5) {
        case 0: f = 119; break;
        case 1: f = 4; break;
        case 2: f = 7; break;
        case 3: f = 3; break;
        default: f = 26; break;
        }
        value[i] = (char)(value[i] ^ f);
      }
      return new String(value).intern();
    }

    /**
     * Runs once at class load; every strings index used in this class must be below this array's
     * length.
     */
    static
    {
      strings = new String[] { prepare(prepare("")), prepare(prepare("")), prepare(prepare("")), prepare(prepare("")), prepare(prepare("")), prepare(prepare("")), prepare(prepare("")) };
    }
  }
}
