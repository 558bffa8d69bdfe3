/*
 * Keeps a process-wide registry of services, keyed by service ID, and shares it with other nodes
 * over one IP multicast group. Local services are announced in a cached alive message. Messages
 * received from other nodes update or remove remote entries, answer resource requests, or raise a
 * panic when a service ID clashes with a local one. start opens the sender and receiver sockets,
 * runs the receive loop on its own thread and starts the event dispatcher, which passes processed
 * messages on to registered listeners. stop closes the sockets in a fixed order so that a final
 * removal notice can still be sent.
 */
package com.selsavia.arch.messaging;

import com.selsavia.arch.config.wrappers.services.UsedServices;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.loader.AbstractPosThread;
import com.selsavia.arch.util.thread.ThreadHandler;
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

public class ResourceLocator implements Runnable {

  /**
   * @return the only instance.
   */
  public final static ResourceLocator getInstance() {
    return INSTANCE;
  }

  /**
   * Sends to the joined group on the sender's own local port, which start bound to the multicast
   * port, so every receiver bound to that port gets the packet. A null message is ignored.
   * IOException is logged and not rethrown, so callers cannot tell that a send failed.
   */
  synchronized void sendMulticast(MultiCastMessage message)
      throws MessagingException {
    try {
      if (message != null) {
        byte[] buffer = message.getBuffer();

        DatagramPacket packet = new DatagramPacket(buffer, buffer.length,
            multicastGroup, multicastSocketSender.getLocalPort());

        multicastSocketSender.send(packet);
      }
    } catch (IOException e) {
      LOG.error("Multicast sender couldn't send packet to a group: ", e);
    }
  }

  /**
   * @see java.lang.Runnable#run()
   */
  public void run() {

    // The receiver is null if start never ran or failed, or after a previous run ended, so the
    // thread exits without looping.
    if (multicastSocketReceiver == null) {
      LOG.error("Multicast socket wasn't initialized, multicast sender can't run !");
      running = false;

      return;
    }

    int cont = 0;
    byte[] buffer = new byte[packageLenght];
    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

    while (running) {
      try {
        //receives the next packet from this socket
        multicastSocketReceiver.receive(packet);

        try {
          handleMessage(new MultiCastMessage(packet));
        } catch (MessagingException e) {
          LOG.error("UDP Message could not be parsed.", e);
        }

        // Zeroing clears the previous datagram's bytes before the buffer is reused for the next
        // receive.
        Arrays.fill(buffer, (byte) 0);
        Thread.yield();
      } catch (IOException e) {
        // stop closes the receiver socket, which makes the blocked receive throw; running is
        // already false by then, so that expected failure is not logged as fatal.
        if (running) {
          LOG.fatal(
              "Couldn't create socket (Error #'" + ++cont + "'): ",
              e);
        }
      }
    }

    try {
      //send on leaving!
      List localResources = getLocalResources();
      if (!localResources.isEmpty()) {
        sendMulticast(new MultiCastMessage(
            CommManager.getCurrentIpAddress().getHostAddress(),
            CommManager.getPort(),
            MultiCastMessage.CLUSTER_REMOVE_SERVICES_COMMAND, localResources));
      }
    } catch (MessagingException e) {
      LOG.error("Multicast sender couldn't send shutdown packet.", e);
    }

    multicastSocketReceiver = null;

    LOG.info("Multicast receiver finished.");
  }

  /**
   * Start multicast listen.
   * @param multicastAddress
   * @param multicastPort
   * @param packageLenght
   */
  public void start(String multicastAddress, final int multicastPort,
      final int packageLenght) {
    // A second call while running does nothing; sockets are created and the group is joined only
    // once per run.
    if (!running) {
      try {
        this.packageLenght = packageLenght;

        multicastSocketSender = new MulticastSocket(multicastPort);
        multicastSocketReceiver = new MulticastSocket(multicastPort);

          multicastSocketSender.setNetworkInterface(
              CommManager.getNetworkInterface());
          multicastSocketReceiver.setNetworkInterface(
              CommManager.getNetworkInterface());

        // packageLenght also sizes the receive buffer in run, so a longer datagram is cut to that
        // many bytes.
        multicastSocketSender.setSendBufferSize(this.packageLenght);
        multicastSocketReceiver.setReceiveBufferSize(this.packageLenght);

        multicastGroup = InetAddress.getByName(multicastAddress);
          // Passing false to setLoopbackMode leaves loopback enabled, so this node's receiver also
          // gets its own packets; handleMessage filters those out by IP address and port.
          multicastSocketSender.setLoopbackMode(false); // send to all
        multicastSocketReceiver.joinGroup(multicastGroup);

        // inform to start...
        resourceLocatorThread = new AbstractPosThread(
            this, "NewPOS 6.0 Resource Locator", false) {

          // The highest stop priority is returned so this thread is ranked first or last,
          // depending on how the loader orders priorities.
          protected int getStopPriority() {
            return Integer.MAX_VALUE;
          }

          public void stopThread() {
            ResourceLocator.getInstance().stop();
          }
        };

        // running must be true before the thread starts, or run's loop would end at once; the
        // dispatcher also relies on it being set first.
        running = true;
        resourceLocatorThread.start();

        // Must be started after running = true;
        getEventDispatcher().startDispatcher();

      } catch (Exception e) {
        // Any failure leaves running false when it happens before running is set, so a later start
        // can try again; sockets opened before the failure are not closed here.
        LOG.error("Couldn't create the multicast socket:", e);
      }
    }
  }

  /**
   * Created lazily, and recreated after stop has set it to null, so listeners and dispatching work
   * across stop and start cycles.
   */
  private ResourceLocatorEventDispatcher getEventDispatcher() {
    if (eventDispatcher == null) {
      eventDispatcher = new ResourceLocatorEventDispatcher();
    }

    return eventDispatcher;
  }

  /** Only Used Services! */
  public final void addLocalResource(String group, int serviceScope,
      UsedServices serviceIdentifier) throws MessagingException {
    ResourceDescriptor descriptor = new ResourceDescriptor(serviceScope, group,
        serviceIdentifier);

    synchronized (resourcesRepository) {
      resourcesRepository.put(descriptor.getServiceID(), descriptor);
    }

    if (running) {
      aliveMessage = null;

      // get new list and send...
      assertAliveMessage();
      sendMulticast(getMulticastMessageToSend());
    }
  }

  /** Only used services! */
  public void removeResource(String serviceIdentifier)
      throws MessagingException {
    ResourceDescriptor descriptor = null;

    // If found, must be send a multicast message? YES
    synchronized (this) {
      descriptor = (ResourceDescriptor) resourcesRepository.get(
          serviceIdentifier);
      if (descriptor != null) {
        resourcesRepository.remove(serviceIdentifier);
        aliveMessage = null;
      }
    }

    if ((descriptor != null) && (descriptor.isLocalResource())) {
      sendMulticast(new MultiCastMessage(
          CommManager.getCurrentIpAddress().getHostAddress(),
          CommManager.getPort(),
          MultiCastMessage.CLUSTER_REMOVE_SERVICES_COMMAND,
          descriptor.getServiceID()));
    }
  }

  /**
   * Re-sends the cached alive message on demand. No MessagingException reaches the caller; those
   * whose event key is "10108" are not logged.
   */
  public void sendLocalMembersAliveMessage() {
    try {
      sendMulticast(getMulticastMessageToSend());
    } catch (MessagingException e) {
      if (!e.getEvent().getEventKey().equals("10108")) {
        LOG.error("Multicast sender couldn't send packet to a group: ", e);
      }
    }
  }

  /**
   * The order matters: closing the receiver unblocks run, and the join lets run send its removal
   * message before the sender socket is closed. If the join is interrupted, the sender stays open.
   */
  public void stop() {

    if (!running) {
      return;
    }

    running = false;

    if (resourceLocatorThread != null) {
      if (resourceLocatorThread.isAlive()) {
        //make it outside and don't overhead the second Thread
        if (multicastSocketReceiver != null) {
          multicastSocketReceiver.close();

          try {
            resourceLocatorThread.join();
            multicastSocketSender.close();
          } catch (InterruptedException e) {
            //don't matter!
          }
        }
      }
    }

    //stop dispatcher before finish!
    getEventDispatcher().stopDispatcher();
    // Nulling the dispatcher makes getEventDispatcher build a fresh one on the next start.
    eventDispatcher = null;

    //release instances
    resourceLocatorThread = null;
    aliveMessage = null;
    // Both local and remote entries are dropped, so local services must be added again after a
    // restart.
    resourcesRepository.clear();
  }

  /**
   * Only looks at the local repository and never uses the network; returns null if the ID is
   * unknown.
   */
  public ResourceDescriptor queryResource(String serviceIdentifier) {
    ResourceDescriptor descriptor = null;
    synchronized (resourcesRepository) {
      descriptor = (ResourceDescriptor) resourcesRepository.get(
          serviceIdentifier);
    }

    return descriptor;
  }

  /**
   * The network is asked only when the ID is unknown locally and timeout is above zero; for
   * example, timeout 0 with an unknown ID returns null without sending anything.
   */
  public ResourceDescriptor queryResource(String serviceIdentifier, int timeout)
      throws MessagingException {
    ResourceDescriptor value = queryResource(serviceIdentifier);

    if ((value == null) && (timeout > 0)) {
      // envia mensagem solicitando
      value = doQueryResource(serviceIdentifier, timeout);
    }
    return value;
  }

  /**
   * Always sends a request, even if the ID is already known. With timeout 0 or less it does not
   * wait and returns whatever the repository already holds.
   */
  public ResourceDescriptor forceQueryResource(String serviceIdentifier,
      int timeout) throws MessagingException {
    ResourceDescriptor value = null;
    value = doQueryResource(serviceIdentifier, timeout);
    return value;
  }

  /**
   * Messages whose IP address and port both match this node are dropped only if their command is
   * at or below CLUSTER_FATAL_ERR_COMMAND; higher commands from this node still go to the
   * listeners.
   */
  public void handleMessage(MultiCastMessage message)
      throws MessagingException {

    // ignore own cluster messages
    if (message.getIPAdress().equals(
        CommManager.getCurrentIpAddress().getHostAddress()) &&
        (message.getPort() == CommManager.getPort()) &&
        (message.getCommand() <= MultiCastMessage.CLUSTER_FATAL_ERR_COMMAND)) {
      return;
    }

    switch (message.getCommand()) {
      case MultiCastMessage.CLUSTER_ALIVE_MESSAGE:
        processAliveCommand(message);
        break;

      case MultiCastMessage.CLUSTER_RESOURCE_REQUEST:
        processRequestResourceCommand(message);
        break;

      case MultiCastMessage.CLUSTER_REMOVE_SERVICES_COMMAND:
        processShutDownCommand(message);
        break;

      default:
        processOthersCommands(message);
    }
  }

  /**
   * Prints every descriptor, local and remote, to standard output.
   */
  public final void printOutResourceList() {

    for (Iterator it = resourcesRepository.values().iterator();
        it.hasNext(); ) {
      System.out.println(((ResourceDescriptor) it.next()).getDebugInfo());
    }
  }

  /**
   * Answers with the full alive message of all local services, not just the one requested. It
   * replies as soon as any requested ID is held locally, and sends nothing if none is.
   */
  private void processRequestResourceCommand(MultiCastMessage message) {

    try {
      List resources = message.getResourcesMessageBody();
      boolean wasFound = false;

      synchronized (resourcesRepository) {
        for (Iterator it = resources.iterator(); it.hasNext() && !wasFound;) {
          ResourceDescriptor incoming = (ResourceDescriptor) it.next();

          ResourceDescriptor current = (ResourceDescriptor)
              resourcesRepository.get(incoming.getServiceID());

          if ((current != null) && current.isLocalResource()) {
            wasFound = true;
          }
        }
      }

      if (wasFound) {
        sendMulticast(getMulticastMessageToSend());
      }

    } catch (MessagingException e) {
      LOG.error("Resource list could not be updated!", e);
    }
  }

  /**
   * For each announced service: a remote entry with the same ID is replaced, an unknown ID is
   * added, and an ID this node holds as local is treated as a duplicate and left out. Listeners
   * are notified whenever the message listed any resources.
   */
  private void processAliveCommand(MultiCastMessage message) {

    try {
      List resources = message.getResourcesMessageBody();
      ResourceDescriptor current = null;

      synchronized (resourcesRepository) {
        //process...
        for (Iterator it = resources.iterator(); it.hasNext();) {
          ResourceDescriptor incoming = (ResourceDescriptor) it.next();

          current = (ResourceDescriptor) resourcesRepository.get(incoming.
              getServiceID());

          //remove resources from another node, and update it!
          if ((current != null) && (!current.isLocalResource())) { //NÃO locais
            resourcesRepository.remove(current.getServiceID());
          }

          //detect duplicated services!!!
          if ((current != null) && (current.isLocalResource())) {
            // This branch is reached only for a local match, so the panic path below always runs
            // for such a service.
            boolean notAddService = true;

            if ((current != null) && (!current.isLocalResource())) { //NÃO locais
              notAddService = false;
              it.remove();
            }

            if (notAddService) {
              LOG.fatal("DETECTED DUPLICATED SERVICES, SEE DETAILS:");
              LOG.fatal("1) Current.: " + current.getDebugInfo());
              LOG.fatal("2) Incoming: " + incoming.getDebugInfo());
              LOG.fatal("SENDING PANIC MULTICAST MESSAGE...");

              XMLString xml = new XMLString(false);
              xml.addTag("document");
              xml.addTagDontClose("cloned-services");
              xml.addAttribute("service-id", incoming.getServiceID());
              xml.addAttribute("node-ip-1", incoming.getIPAddress());
              xml.addAttribute("node-ip-2",
                  CommManager.getCurrentIpAddress().getHostAddress());
              xml.closeTag();
              xml.closeTag();

              MultiCastMessage retMsg = new MultiCastMessage(
                  CommManager.getCurrentIpAddress().getHostAddress(),
                  CommManager.getPort(),
                  MultiCastMessage.CLUSTER_FATAL_ERR_COMMAND, xml.
                  toString().getBytes());

              // The panic message is sent three times, 100 ms apart, and local listeners are also
              // told directly; continue then keeps the remote copy out of the repository.
              for (int i = 1; i <= 3; i++) {
                sendMulticast(retMsg);
                ThreadHandler.sleep(getClass(), 100L);
              }

              // make sure to inform!
              eventDispatcher.notifyListeners(retMsg);

              continue;
            }
          }

          // New Resources...
          if (current == null) {
            LOG.debug("Got new resource '" + incoming.getServiceID() + "'...");
          }
          resourcesRepository.put(incoming.getServiceID(), incoming);
        }
      }

      if (resources.size() > 0) {
        getEventDispatcher().notifyListeners(message);
      }
    } catch (Throwable e) { //CAULQUIER ERRO LOGA...
      LOG.error("Resource list couldn't be updated:", e);
    }
  }

  private void processOthersCommands(MultiCastMessage message)
      throws MessagingException {
    getEventDispatcher().notifyListeners(message);
  }

  /**
   * Removes every listed ID, whether it was held as local or remote. IDs that were not known are
   * dropped from the message's list, so listeners see only services that were actually removed and
   * are not notified if none were.
   */
  private void processShutDownCommand(MultiCastMessage message) {

    try {
      List resources = message.getResourcesMessageBody();
      synchronized (resourcesRepository) {
        //process...
        ResourceDescriptor incoming = null;
        for (Iterator it = resources.iterator(); it.hasNext();) {
          incoming = (ResourceDescriptor) it.next();
          LOG.debug("Resource received:" + incoming.getDebugInfo());
          ResourceDescriptor removed = (ResourceDescriptor)
              resourcesRepository.remove(incoming.getServiceID());
          if (removed == null) {
            it.remove();
          }
          else {
            LOG.debug("Removed resource: " + removed.getDebugInfo());
          }
        }
      }

      if (resources.size() > 0) {
        getEventDispatcher().notifyListeners(message);
      }
    } catch (MessagingException e) {
      LOG.error("Resource list couldn't be updated:", e);
    }
  }

  private ResourceDescriptor doQueryResource(String serviceIdentifier,
      int timeout) throws MessagingException {
    // The request is sent even when timeout is 0 or less; only the wait is skipped.
    sendMulticast(new MultiCastMessage(
        CommManager.getCurrentIpAddress().getHostAddress(),
        CommManager.getPort(),
        MultiCastMessage.CLUSTER_RESOURCE_REQUEST, serviceIdentifier));

    // pode não ter o serviço em nenhum local...
    if (timeout > 0) {
      // Waits up to timeout ms on this object's monitor, then reads the repository again; an alive
      // reply processed in the meantime will already have been stored by processAliveCommand.
      synchronized (this) {
        try {
          wait(timeout);
        } catch (InterruptedException e) {
          LOG.error("Couldn't query the resource '" + serviceIdentifier + "'", e);
        }
      }
    }

    return queryResource(serviceIdentifier);
  }

  private MultiCastMessage getMulticastMessageToSend()
      throws MessagingException {
    //opt retrieve internal list...
    return assertAliveMessage();
  }

  /**
   * Builds the alive message from the current local resources only once, and reuses it until
   * addLocalResource, removeResource or stop sets aliveMessage to null.
   */
  private synchronized MultiCastMessage assertAliveMessage()
      throws MessagingException {
    if (aliveMessage == null) {
      List resources = getLocalResources();
      aliveMessage = new MultiCastMessage(
          CommManager.getCurrentIpAddress().getHostAddress(),
          CommManager.getPort(),
          MultiCastMessage.CLUSTER_ALIVE_MESSAGE, resources);
    }

    return aliveMessage;
  }

  /**
   * Returns a new list, so callers may change it without touching the repository.
   */
  private List getLocalResources() {
    List toSend = new ArrayList();

    synchronized (resourcesRepository) {
      for (Iterator it = resourcesRepository.values().iterator();
          it.hasNext(); ) {
        ResourceDescriptor descr = (ResourceDescriptor) it.next();
        if (descr.isLocalResource()) {
          toSend.add(descr);
        }
      }
    }

    return toSend;
  }

  public void addMulticastListener(IMulticastListener listener) {
    getEventDispatcher().addMulticastListener(listener);
  }

  public void removeMulticastListener(IMulticastListener listener) {
    getEventDispatcher().removeMulticastListener(listener);
  }

  /**
   * A descriptor matches when its group occurs anywhere in the given string; for example,
   * "sales,stock" matches the groups "sales" and "stock". It returns service IDs, not descriptors,
   * and a null argument throws NullPointerException.
   */
  public List getResourcesByGroup(String serviceGroup) {
    ArrayList arr = new ArrayList();

    synchronized (resourcesRepository) {
      ResourceDescriptor descr = null;

      for (Iterator it = resourcesRepository.values().iterator();
          it.hasNext(); ) {
        descr = (ResourceDescriptor) it.next();

        if (serviceGroup.indexOf(descr.getServiceGroup()) != -1) {
          arr.add(descr.getServiceID());
        }
      }
    }

    return arr;
  }

  /**
   * Created eagerly when the class loads; getInstance always returns this object.
   */
  private final static ResourceLocator INSTANCE = new ResourceLocator();
  /**
   * Holds local and remote services together; isLocalResource tells them apart. It is locked when
   * it is read or changed.
   */
  private final HashMap resourcesRepository = new HashMap(); //ServiceID, ResourceDecriptor;

  private static final Log LOG
      = LogFactory.getLog(ResourceLocator.class);
  private boolean running = false;
  private int packageLenght = 0;
  private Thread resourceLocatorThread = null;
  private InetAddress multicastGroup = null;
  private MulticastSocket multicastSocketReceiver = null;
  private MulticastSocket multicastSocketSender = null;
  private MultiCastMessage aliveMessage = null;

  private ResourceLocatorEventDispatcher eventDispatcher = null;
}
