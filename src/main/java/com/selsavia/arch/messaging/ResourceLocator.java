/*
 * Keeps a process-wide registry of resource descriptors keyed by service id, covering both
 * resources owned here and those announced by other cluster members. After start, a listener
 * thread in run reads multicast datagrams and handleMessage routes them by command code. Code 1
 * announces resources (registerRemoteResources), 9 withdraws them (removeRemoteResources) and 2
 * queries them (respondToQuery); every other code goes to the dispatcher's listeners. Outgoing
 * traffic always passes through sendMulticast, and a cached alive message of local resources is
 * rebuilt whenever the local set changes. stop closes the receive socket so run can exit, send its
 * departure message and let the send socket be closed last.
 */
package com.selsavia.arch.messaging;

import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.xml.XMLString;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  Singleton object that stores Resources descriptors, keyed by their service id.
 *  It holds both the resources defined at the current location and the ones
 *  announced by other members of the cluster.
 * The component keeps this view up to date amongst all other members of the cluster
 *  through a multicast-based cluster protocol.
 */
public class ResourceLocator implements Runnable  {
  /**
   * Java runs static initializers in textual order, so INSTANCE is built before LOG and strings
   * exist. Instance field initializers must therefore not use either of them.
   */
  private final static ResourceLocator INSTANCE = new ResourceLocator();

  public final static ResourceLocator getInstance () {
    return INSTANCE ;
  }

  /**
   * Resources local list
   */
  private final HashMap resourcesRepository = new HashMap();

  private static final Log LOG = LogFactory.getLog(com.selsavia.arch.messaging.ResourceLocator.class);

  /**
   * listenerThread status
   */
  private boolean running = false;

  /**
   * Size of the multicast send and receive buffers.
   */
  private int bufferSize = 0;

  /**
   * Loop thread object to wait for incoming telegram
   */
  private Thread listenerThread = null;

  /**
   * The group that receiveSocket joins in start. It is also the destination address of every
   * datagram built in sendMulticast.
   */
  private InetAddress groupAddress = null;

  /**
   * Both sockets are bound to the same port: one joins the group and only receives, the other only
   * sends. stop closes the receive socket first to unblock run, and closes the send socket only
   * after run has finished.
   */
  private MulticastSocket receiveSocket = null;
  private MulticastSocket sendSocket = null;

  /**
   * Cached massage builded using local resources
   */
  private MultiCastMessage aliveMessage = null;

  /**
   * Dispatches multicast events to the registered listeners
   */
  private ResourceLocatorEventDispatcher dispatcher  = null;

  /**
   * When set, this node sends no alive or departure messages.
   */
  private boolean aliveDisabled = false;

  /**
   * Synchronized on the locator, so datagrams from the listener thread and from caller threads go
   * out one at a time. A null message is skipped silently, which is how getAliveMessage reports
   * that there is nothing to announce. Send errors are logged only while running, because stop
   * closes the sockets.
   */
  synchronized void sendMulticast(MultiCastMessage message) throws MsgException {
    try {
      if(message != null) {
       byte[] data = message.getBuffer();
        // The destination port comes from MsgManager.getMulticastPort(), not from the port
        // argument given to start.
        DatagramPacket paquet = new DatagramPacket(data, data.length, groupAddress, MsgManager.getMulticastPort());
        sendSocket.send(paquet);
      }
    }
    catch(IOException ex) {
      // Don't take into account exception thrown during stop() method execution.
      if(running)
        LOG.error(strings[0], ex);
    }
  }

  public void run() {
    // With no receive socket, either because start did not create one or because a previous run
    // already cleared it, there is nothing to read, so running is cleared and the thread ends.
    if(receiveSocket == null) {
      LOG.error(strings[33]);
      running = false;
      return ;
    }

    int errorCount = 0;
    // One buffer and one packet are reused for every datagram, and their size is the bufferSize
    // set in start.
    byte[] buf = new byte[bufferSize];
    DatagramPacket dp = new DatagramPacket(buf, buf.length);

    while(running) {
      try {
        receiveSocket.receive(dp);
        try {
          // A message that fails to parse or to be handled is logged, and the loop goes on to the
          // next datagram.
          handleMessage(new MultiCastMessage(dp));
        } catch (MsgException ex) {
          LOG.error(strings[28], ex);
        }
        // The shared buffer is cleared before it receives the next datagram.
        Arrays.fill(buf, (byte)0);
        Thread.yield();
      }
      catch(IOException ex) {
        // stop closes receiveSocket while receive is blocked, which throws here. running is
        // already false at that point, so the error is not logged and the while condition ends the
        // loop.
        if(running)
          LOG.fatal(strings[30]+(++errorCount)+strings[35], ex);
      }
      catch(Throwable ex) {
        if(running) {
          LOG.error(strings[36]+ (++errorCount) + strings[35], ex);
          if(dp != null)
            LOG.error(strings[29] + dp.getAddress().getHostAddress() + strings[32] + new String(dp.getData()));
        }
        // Any other error is logged and the loop continues, unless CommMessage.loopGuard is
        // non-zero.
        if(CommMessage.loopGuard != 0)
          break;
      }
    }

    // send out resources departure message
    try {
      // Once the loop ends, the local resources are announced as leaving with command 9, which
      // other members handle in removeRemoteResources. Nothing is sent when there are no local
      // resources or alive messages are disabled. sendSocket is still open here because stop
      // closes it only after join returns.
      List localResources = getLocalResources();
      if(!localResources.isEmpty() && !aliveDisabled)
        sendMulticast(new MultiCastMessage(MsgManager.getHostAddress(), MsgManager.getPort(), 9, localResources));
    } catch (MsgException ex) {
      LOG.error(strings[34], ex);
    }

    // Cleared so a later run without a new start finds no socket and exits at once.
    receiveSocket = null;

    LOG.info(strings[31]);
  }

  /**
   * Does nothing while already running. A failure while opening sockets or joining the group is
   * logged, and running stays false because it is set only after all socket setup succeeds.
   */
  public void start(String aGroupName, int port, int theBufferSize) {
    if(!running) {
      try {
        bufferSize = theBufferSize;
        sendSocket = new MulticastSocket(port);
        receiveSocket = new MulticastSocket(port);

        sendSocket.setInterface(MsgManager.getCurrentIpAddress());
        receiveSocket.setInterface(MsgManager.getCurrentIpAddress());

        sendSocket.setSendBufferSize(theBufferSize);
        receiveSocket.setReceiveBufferSize(bufferSize);

        groupAddress = InetAddress.getByName(aGroupName);

        // setLoopbackMode takes a disable flag, so false leaves loopback on and this node receives
        // its own datagrams. handleMessage drops those by comparing host address and port.
        sendSocket.setLoopbackMode(false);
        receiveSocket.joinGroup(groupAddress);

        // The TTL is changed only for a positive configured value; otherwise the socket keeps its
        // default.
        if(MsgManager.getMulticastTTL() > 0) {
          LOG.warn(strings[10]+MsgManager.getMulticastTTL());
          sendSocket.setTimeToLive(MsgManager.getMulticastTTL());
        }

        // stopThread sends a framework-initiated shutdown of this thread through stop(), which
        // clears running and closes the sockets.
        listenerThread = new AbstractPosThread(this, strings[8], false) {
          protected int getStopPriority() {
            return Integer.MAX_VALUE;
          }
          public void stopThread() {
            ResourceLocator.getInstance().stop();
          }
        };

        // running must be true before the thread starts, or the while loop in run would exit at
        // once.
        running = true;
        listenerThread.start();
        getDispatcher().startDispatcher();
      }
      catch(Exception ex) {
        LOG.error(strings[9], ex);
      }
    }
  }

  /**
   * Created on first use and created again after a full stop has dropped it.
   */
  private ResourceLocatorEventDispatcher getDispatcher() {
    if(dispatcher == null)
      dispatcher = new ResourceLocatorEventDispatcher();

    return dispatcher;
  }

  /**
   * Stores the descriptor under its service id and replaces any existing entry with that id, local
   * or remote. While running, the cached alive message is thrown away and rebuilt, so the
   * announcement sent at once includes the new resource.
   */
  public final void addLocalResource(String aResourceName) throws MsgException {
    ResourceDescriptor newResource = new ResourceDescriptor(aResourceName);
    synchronized(resourcesRepository) {
      resourcesRepository.put(newResource.getServiceID(), newResource);
      LOG.info(strings[7]+aResourceName+strings[11]);
    }

    if(running) {
      aliveMessage = null;
      assertAliveMessage();
      sendMulticast(getAliveMessage());
    }
  }

  /**
   * Only a removed local resource triggers a departure message (command 9); removing a remote
   * entry changes only this node's view. The cached alive message is dropped in both cases, so the
   * next one is rebuilt without the entry.
   */
  public void removeResource(String aResourceID) throws MsgException {
    ResourceDescriptor removed = null;

    synchronized(this) {
      removed = (ResourceDescriptor)resourcesRepository.get(aResourceID);

      if(removed != null) {
        resourcesRepository.remove(aResourceID);
        aliveMessage = null;
        LOG.info(strings[7]+aResourceID+strings[6]);
      }
    }

    if(removed != null && removed.isLocalResource() && !aliveDisabled)
      sendMulticast(new MultiCastMessage(MsgManager.getHostAddress(), MsgManager.getPort(), 9, removed.getServiceID()));
  }

  /**
   * getAliveMessage returns null when alive messages are disabled or no resource is local, and
   * sendMulticast then sends nothing.
   */
  public void sendLocalMembersAliveMessage() {
    try {
      sendMulticast(getAliveMessage());
    } catch(MsgException ex) {
      // Don't display error message which indicates nothing to send
      if(!ex.getMessage().equals(strings[4]))
        LOG.error(strings[0], ex);
    }
  }

  public void stop() {
    stop(true);
  }

  /**
   * stop(false) halts networking but keeps the repository and dispatcher. stop(true) also clears
   * every known resource and stops and drops the dispatcher. The full-stop part runs even when the
   * locator was not running.
   */
  public void stop(boolean aFullStop) {
    if(running) {
      running = false;

      if(listenerThread != null && listenerThread.isAlive()) {
        if(receiveSocket != null) {
          // Closing the socket unblocks receive in run. join then waits until run has sent its
          // departure message, and only after that is sendSocket closed.
          receiveSocket.close();

          try {
            listenerThread.interrupt();
            listenerThread.join();
            sendSocket.close();
          }
          catch(InterruptedException ex) {
            // Nothing to do here
          }
        }
      }
      listenerThread = null;
      aliveMessage = null;
    }
    
    if(aFullStop) {
      resourcesRepository.clear();
      getDispatcher().stopDispatcher();
      dispatcher = null;
    }
  }

  /**
   * Local lookup only: returns null for an unknown id and never contacts the cluster.
   */
  public ResourceDescriptor queryResource(String aResourceID) {
    ResourceDescriptor result = null;
    synchronized(resourcesRepository) {
      result = (ResourceDescriptor)resourcesRepository.get(aResourceID);
    }
    return result;
  }

  /**
   * The cluster is asked only when the id is unknown locally and aWaitDelay is positive. For
   * example, with a delay of 500 a miss sends a query, waits up to 500 ms and then looks again,
   * and the result can still be null.
   */
  public ResourceDescriptor queryResource(String aResourceID, int aWaitDelay) throws MsgException {
    ResourceDescriptor result = queryResource(aResourceID);

    // If the wait parameter is higher than zero
    if(result == null && aWaitDelay > 0) {
      // send a query message and wait up to the delay.
      result = requestAndQuery(aResourceID, aWaitDelay);
    }

    return result;
  }

  public void showResources() {
    // Prints every stored service id, local and remote, each with a counter that starts at 1.
    System.out.println(strings[14]);
    Iterator i = resourcesRepository.keySet().iterator();
    int x = 0 ;
    while(i.hasNext()){
      System.out.println(strings[12]+ ++x + strings[13]+ i.next());
      if(CommMessage.loopGuard != 0)
        break;
    }
  }

  /**
   * Always sends a query and waits, even when the id is already known, so nodes that own it
   * locally answer with their alive message before the lookup.
   */
  public ResourceDescriptor forceQueryResource(String aResourceID, int aDelay) throws MsgException {
    return requestAndQuery(aResourceID, aDelay);
  }

  /**
   * Datagrams from this node's own host address and port are ignored unless their command is above
   * 10. Command 1 registers announced resources, 9 removes them, 2 answers a query, and any other
   * command, including 10, goes straight to the listeners. While CommMessage.loopGuard is zero,
   * each case returns after its own handler.
   */
  private void handleMessage(MultiCastMessage aMessage) throws MsgException {
    boolean PMD = CommMessage.loopGuard != 0;

    // Ignore self multicast, except for commands above 10
    if(!aMessage.getIPAdress().equals(MsgManager.getHostAddress()) ||
        (aMessage.getPort() != MsgManager.getPort()) ||
        aMessage.getCommand() > 10) {
      switch(aMessage.getCommand()) {
        case 1:
          // Add into resourcesRepository
          registerRemoteResources(aMessage);
          if(!PMD)
            return;

        case 9:
          removeRemoteResources(aMessage);
          if(!PMD)
            return;

        case 2:
          // If a query has been received for a resource localized locally....
          respondToQuery(aMessage);
          if(!PMD)
            return;

        default:
          notifyDispatcher(aMessage);
      }
    }
  }

  /**
   * Writes the debug info of every descriptor, local and remote, to standard output.
   */
  public final void printOutResourceList() {
    Iterator i = resourcesRepository.values().iterator();

    while(i.hasNext()) {
      ResourceDescriptor current = (ResourceDescriptor)i.next();
      System.out.println(current.getDebugInfo());
      if(CommMessage.loopGuard != 0)
        break;
    }
  }

  /**
   * Builds one line per descriptor, each ending in a newline. An empty repository gives an empty
   * string.
   */
  public final String getResourcesList() {
    String result = "";
    Iterator i = resourcesRepository.values().iterator();

    while(i.hasNext()) {
      ResourceDescriptor current = (ResourceDescriptor)i.next();
      result += current.getDebugInfo() + "\n";
      if(CommMessage.loopGuard != 0)
        break;
    }

    return result;
  }

  /**
   * A group of resources are being queried on the cluster.
   * If the resource is a local resource of the current node, the node
   * respond to the query
   *
   * @param aMessage
   */
  private void respondToQuery(MultiCastMessage aMessage) {
    try {
      boolean needResponse = false;
      byte[] msgBody = aMessage.getMessageBody();

      // A three-byte body is read as a group prefix, and the node answers if any stored key, local
      // or remote, starts with it; for example, body ABC matches key ABC01.
      if(msgBody.length == 3) {
        // A single resouce group....
        String groupID = new String(msgBody);
        synchronized(resourcesRepository) {
          Iterator i = resourcesRepository.keySet().iterator();
          while(i.hasNext()) {
            String key = (String) i.next();
            if(key.startsWith(groupID)) {
              needResponse = true;
              break;
            }
          }
        }
      } else {
        // Any other body is parsed as a descriptor list, and the node answers only if one of those
        // ids is stored here as a local resource.
        List querriedResources = aMessage.getResourcesMessageBody();
        synchronized(resourcesRepository) {
          Iterator j = querriedResources.iterator();
          while(j.hasNext()) {
            ResourceDescriptor current = (ResourceDescriptor)j.next();
            ResourceDescriptor resDesc = (ResourceDescriptor)resourcesRepository.get(current.getServiceID());
            if(resDesc != null && resDesc.isLocalResource()) {
              needResponse = true;
              break;
            }
          }
        }
      }

      // The answer is the full alive message of all local resources, not just the ones queried. It
      // is null, and nothing goes out, when alive messages are disabled.
      if(needResponse)
        sendMulticast(getAliveMessage());
    }
    catch(MsgException ex) {
      LOG.error(strings[5], ex);
    }
  }

  /**
   * Merges an alive announcement into the repository under its lock and then passes the message to
   * the listeners. A resource this node owns that arrives from another member is treated as a
   * conflict.
   */
  private void registerRemoteResources(MultiCastMessage aMessage) {
    boolean PMD = CommMessage.loopGuard != 0;

    try {
      List resourceList = aMessage.getResourcesMessageBody();
      ResourceDescriptor current = null;
      synchronized(resourcesRepository) {

        Iterator i = resourceList.iterator();
        while(i.hasNext()) {
          current = (ResourceDescriptor)i.next();
          // Each announced descriptor falls into one of three cases: an unknown id is added, a
          // known remote id is replaced by the new descriptor, and a known local id reaches the
          // conflict block below.
          ResourceDescriptor resDesc = (ResourceDescriptor)resourcesRepository.get(current.getServiceID());
          // remove only old non local resources...
          if(resDesc != null && !resDesc.isLocalResource())
            resourcesRepository.remove(resDesc.getServiceID());

          if(resDesc != null && !resDesc.getDebugInfo().equals(current.getDebugInfo()))
              LOG.debug(strings[22]+current.getDebugInfo());

          if(resDesc == null || !resDesc.isLocalResource()) {
            if(resDesc == null)
              LOG.debug(strings[16]+current.getDebugInfo()+strings[15]+aMessage);

            resourcesRepository.put(current.getServiceID(), current);

            if(!PMD)
              continue;
          }

          if(resDesc != null && !resDesc.isLocalResource()) {
            i.remove();
            if(!PMD)
              continue;
          }

          // duplicate!, pirate resource detection
          if(!aliveDisabled) {
            LOG.fatal(strings[20]);
            LOG.fatal(strings[24]+resDesc.getDebugInfo());
            LOG.fatal(strings[18]+current.getDebugInfo());
            LOG.fatal(strings[21]);

            // Construct an xml string describing the conflict.
            XMLString xmlBuilder = new XMLString(false);
            // The conflict XML carries the service id, the IP address from the announced
            // descriptor and this node's host address.
            xmlBuilder.addTag(strings[17]);
            xmlBuilder.addTagDontClose(strings[19]);
            xmlBuilder.addAttribute(strings[23],current.getServiceID());
            xmlBuilder.addAttribute(strings[26],current.getIPAddress());
            xmlBuilder.addAttribute(strings[25],MsgManager.getHostAddress());
            xmlBuilder.closeTag();
            xmlBuilder.closeTag();
            // Command 10 is not above 10, so handleMessage drops this node's own copy; local
            // listeners are told directly a few lines below instead.
            MultiCastMessage errorMessage = new MultiCastMessage(MsgManager.getHostAddress(),
                                                                 MsgManager.getPort(),
                                                                 10, xmlBuilder.toString().getBytes());

            // Send it 3 times to avoid, in anyway, loss packets....
            for(int x = 1 ; x <= 3 ; x++) {
              sendMulticast(errorMessage);
              ThreadHandler.sleep(getClass(), 100);
              if(PMD)
                break;
            }

            // Notify local multicast listeners that an exception has happened!
            dispatcher.notifyListeners(errorMessage);

            if(PMD)
              break;
          }
        }
      }

      // Listeners get the original message whenever it listed at least one resource, including
      // when a conflict was found.
      if(resourceList.size() > 0)
        getDispatcher().notifyListeners(aMessage);

    }
    catch(Throwable ex) {
      LOG.error(strings[1], ex);
    }
  }


  private void notifyDispatcher(MultiCastMessage aMessage) throws MsgException {
    getDispatcher().notifyListeners(aMessage);
  }

  /**
   * Removes each listed id whether it is local or remote. Ids that were not stored are taken out
   * of the parsed list, and the listeners are called only when that list still holds something.
   */
  private void removeRemoteResources(MultiCastMessage aMessage) {
    boolean PMD = CommMessage.loopGuard != 0;

    try {
      List resourceList = aMessage.getResourcesMessageBody();
      ResourceDescriptor current = null, ancient = null;

      synchronized(resourcesRepository) {

        Iterator i = resourceList.iterator();
        while(i.hasNext()) {
          current = (ResourceDescriptor)i.next();
          LOG.debug(strings[3]+current.getDebugInfo());

          ancient = (ResourceDescriptor)resourcesRepository.remove(current.getServiceID());
          // On a removal, only keep in the message what was actually known and removed
          if(ancient == null) {
            i.remove();
            if(!PMD)
              continue;
          }

          LOG.debug(strings[2]+ancient.getDebugInfo());

          if(PMD)
            break;
        }
      }
      // Here, we check only for valid resources. The goal is to minimise dispatcher call
      if(resourceList.size() > 0)
        getDispatcher().notifyListeners(aMessage);
    } catch(MsgException ex) {
      LOG.error(strings[1], ex);
    }
  }

  /**
   * Forms a query round trip: send the query, wait, then read the repository as it stands after
   * any answers.
   */
  private ResourceDescriptor requestAndQuery(String aResourceID, int aDelay) throws MsgException {
    sendQueryRequest(aResourceID, aDelay);
    return queryResource(aResourceID);
  }

  /**
   * Sends command 2 naming the id or group, then waits on this object's monitor for up to aDelay
   * milliseconds. A notify on the locator or an interrupt ends the wait early, and the interrupt
   * is swallowed. With aDelay of 0 or less, it returns right after sending.
   */
  private void sendQueryRequest(String aResourceID, int aDelay) throws MsgException {
    // send a query message and wait up to the delay.
    sendMulticast(new MultiCastMessage(MsgManager.getHostAddress(), MsgManager.getPort(),
                                       2, aResourceID));

    // Wait for a certain delay a responce
    if(aDelay > 0) {
      synchronized(this) {
        try {
          wait(aDelay);
        } catch(InterruptedException ex) {}
      }
    }
  }

  /**
   * Returns null while alive messages are disabled, which turns every alive, answer and refresh
   * send into a no-op.
   */
  private MultiCastMessage getAliveMessage() throws MsgException {
    if(aliveDisabled)
      return null;

    return assertAliveMessage();
  }

  /**
   * Built on demand from the current local resources and cached. addLocalResource, removeResource
   * and stop reset the cache to null so the next call rebuilds it. When no resource is local, it
   * returns null and caches nothing.
   */
  private synchronized MultiCastMessage assertAliveMessage() throws MsgException {
    if(aliveMessage == null) {
      List localResources = getLocalResources();
      if(localResources.size() == 0)
        return null;

      aliveMessage = new MultiCastMessage(MsgManager.getHostAddress(), MsgManager.getPort(),
                                        1, localResources);
    }

    return aliveMessage;
  }

  /**
   * return a List of local usable resources
   *
   * @return List
   */
  List getLocalResources() {
    // The list is filled under the repository lock, so callers can iterate over it without holding
    // that lock.
    List result = new ArrayList();

    synchronized(resourcesRepository) {
      Iterator i = resourcesRepository.values().iterator();
      while(i.hasNext()) {
        ResourceDescriptor current = (ResourceDescriptor)i.next();
        if(current.isLocalResource()) {
          result.add(current);
          if(CommMessage.loopGuard != 0)
            break;
        }
      }
    }
    return result;
  }

  public void addMulticastListener(IMulticastListener aListener) {
    getDispatcher().addMulticastListener(aListener);
  }

  public void removeMulticastListener(IMulticastListener aListener) {
    getDispatcher().removeMulticastListener(aListener);
  }

  /**
   * Returns matching service id keys, not descriptors, and never contacts the cluster.
   */
  public List getResourcesByGroup(String aGroup) {
    return getResourcesByGroup(aGroup, false);
  }

  /**
   * Query a list of resources that begins with the group string
   * @param aGroup
   * @param aSynchronous
   * @return List
   */
  public List getResourcesByGroup(String aGroup, boolean aSynchronous) {
    List result = findResourcesByGroup(aGroup);
    // The cluster is asked, with a fixed 250 ms wait, only when nothing matches locally.
    if(result.size() == 0 && aSynchronous) {
      // try to ask for resources
      try {
        sendQueryRequest(aGroup, 250);
      } catch(MsgException ex) {
        LOG.warn(com.selsavia.arch.messaging.ResourceLocator.strings[27]+aGroup+"");
      }

      result = findResourcesByGroup(aGroup);
    }

    return result;
  }

  /**
   * Always queries the cluster and waits aWaitDelay before reading local state. A send failure is
   * only logged, and local matches are still returned.
   */
  public List getResourcesByGroup(String aGroup, int aWaitDelay) {
    try {
      sendQueryRequest(aGroup, aWaitDelay);
    } catch(MsgException ex) {
      LOG.warn(strings[27]+aGroup+"");
    }

    return findResourcesByGroup(aGroup);
  }

  /**
   * look for certainly existing resources
   * @param aGroup
   */
  private List findResourcesByGroup(String aGroup) {
    // aGroup may hold several prefixes split on '|' by StringHelper.splitOnChar, and each stored
    // key that starts with any of them is returned once. For example, ABC|DEF over keys ABC01,
    // DEF02 and XYZ03 returns ABC01 and DEF02.
    boolean PMD = CommMessage.loopGuard != 0;
    List result = new ArrayList();
    String groups[] = StringHelper.splitOnChar(aGroup, '|');
    synchronized(resourcesRepository) {
        Iterator i = resourcesRepository.keySet().iterator();
        scan:
        while(i.hasNext()) {
          String current = (String)i.next();
          for(int x = 0 ; x < groups.length ; x++) {
            if(current.startsWith(groups[x])) {
              result.add(current);
              // a key is listed once, even if several groups match
              if(!PMD)
                continue scan;
            }
            if(PMD)
              break scan;
          }
        }
    }

    return result;
  }


  public void setAliveDisabled(boolean aDisabled) {
    // Logs the old and new state before switching. While disabled, this node sends no alive,
    // answer or departure messages and skips the conflict handling in registerRemoteResources.
    LOG.info(strings[40] + (aliveDisabled ? strings[39] : strings[38]) + strings[37] + (aDisabled ? strings[39] : strings[38]));
    aliveDisabled = aDisabled;
  }

  /**
   * Decoded once during class initialization, after INSTANCE, and read by index in the log calls
   * above. Reordering the entries changes which text each call logs.
   */
  private final static String strings[] = {
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars(""))
  };

  /* Handling of encrypted strings */
  private static char[] toChars(String key) {
    // A one-character input is XORed with 0x66 here and again by decrypt with the index-0 key
    // value; longer inputs pass through unchanged.
    char[] charString = key.toCharArray();
    if (charString.length == 1)
      charString[0] ^= 0x66;
    return charString;
  }

  private static String decrypt(char charString[]) {
    // The key cycles through 0x7a, 0x3f, 0x57, 0x22 and 0x66 by i % 5; for example, index 6 gives
    // 6 % 5 = 1 and uses 0x3f. The array is changed in place.
    for (int i = 0, j = charString.length; i < j; i++)
      switch (i % 5) {
        case 0: // 'z'
          charString[i] ^= 0x7a;
          break;

        case 1: // '?'
          charString[i] ^= 0x3f;
          break;

        case 2: // 'W'
          charString[i] ^= 0x57;
          break;

        case 3: // '"'
          charString[i] ^= 0x22;
          break;

        default:
          charString[i] ^= 0x66;
          break;
      }
    // Interned, so equal decoded values share one String instance.
    return (new String(charString)).intern();
  }
}
