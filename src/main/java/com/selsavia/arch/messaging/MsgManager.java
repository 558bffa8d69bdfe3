package com.selsavia.arch.messaging;

import com.selsavia.arch.config.ConfigHelper;
import com.selsavia.arch.util.thread.AbstractPosThread;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <code>MsgManager</code> is the message communication and resource discovery mechanism of the POS system.
 * 
 * Features:
 * - network communication via TCP
 * - resource discovery via UDP multicast
 */
public class MsgManager {
    private static boolean isConnected = false;
    private static final Log LOG =  LogFactory.getLog(MsgManager.msgManagerClass == null
            ? (MsgManager.msgManagerClass = classForName(decode(prepare("")))) : MsgManager.msgManagerClass);
    
    // default constants
    private static final int DEFAULT_CONNECTION_TIMEOUT = 0;
    private static final int DEFAULT_SO_TIMEOUT = 0;
    /** Connect timeout (ms) used when pinging a peer */
    private static final int DEFAULT_CONNECTION_PING_TIMEOUT = 3000;
    public static final String TCP_IP_TOKEN_KEY = decode(prepare(""));
    public static final String UDP_TOKEN_KEY = decode(prepare(""));
    public static final String OFF_LINE = decode(prepare(""));
    public static final int QUERY_RESOURCE_TIME_OUT = 250;
    
    // config keys
    public static final String MESSAGING_SECTION = decode(prepare(""));
    public static final String NETWORK_ADAPTOR_BASE_IP = decode(prepare(""));
    public static final String DEFAULT_NETWORK_ADAPTOR_BASE_IP = "";
    public static final String MULTICAST_IP_TAG = decode(prepare(""));
    public static final String MULTICAST_PKG_LENGTH_TAG = decode(prepare(""));
    public static final String MULTICAST_PORT_TAG = decode(prepare(""));
    public static final String MULTICAST_TTL_TAG = decode(prepare(""));
    public static final String SERVER_PORT = decode(prepare(""));

    public static final String LOCAL_HOST_IP = decode(prepare(""));
    public static final String DEFAULT_MULTICAST_IP = decode(prepare(""));
    public static final int DEFAULT_MULTICAST_PKG_LENGTH = 5 * 1024;
    public static final int DEFAULT_MULTICAST_PORT = 6666;
    public static final int DEFAULT_MULTICAST_TTL = 0;
    public static final String HANDLER_KEY_DIVISOR  = "";
    private static NetworkInterface networkInterface = null;
    private static Map hookRepository = new HashMap();

    private static InetAddress address = null;
    private static MessageServerSocket serverSocket;
    private static Thread daemonNetInterfaceVerifier = null;
    
    private static boolean shouldEnableAliveMessages = false;
    private static int serverPort = 0;
    
    private static int multicastLenght = DEFAULT_MULTICAST_PKG_LENGTH;
    
    /** Time-To-Live is used in Multicast messages. */
    private static int multicastTTL = DEFAULT_MULTICAST_TTL;
    
    private static int multicastPort = DEFAULT_MULTICAST_PORT;
    private static String multicastIP = DEFAULT_MULTICAST_IP;
    private static String networkAdaptorIp;
    
    private static CustomCommand customCommand;

    static Class msgManagerClass;

    private static String[] strings = {
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare(""))};

    /**
     * Initialiazes network parameters.
     * 
     * @param config
     */
    public static void init(Map config) {
        multicastLenght = ConfigHelper.getValueFromMapAsInt(config, MULTICAST_PKG_LENGTH_TAG, DEFAULT_MULTICAST_PKG_LENGTH);
        multicastPort = ConfigHelper.getValueFromMapAsInt(config, MULTICAST_PORT_TAG, DEFAULT_MULTICAST_PORT);
        multicastIP = ConfigHelper.getValueFromMapAsStr(config, MULTICAST_IP_TAG, DEFAULT_MULTICAST_IP);
        networkAdaptorIp = ConfigHelper.getValueFromMapAsStr(config, NETWORK_ADAPTOR_BASE_IP, DEFAULT_NETWORK_ADAPTOR_BASE_IP);
        serverPort = ConfigHelper.getValueFromMapAsInt(config, SERVER_PORT, 0);
        multicastTTL = ConfigHelper.getValueFromMapAsInt(config, MULTICAST_TTL_TAG, DEFAULT_MULTICAST_TTL);
    }
    
    public static void setCustomListener(CustomCommand cmd) {
    	customCommand = cmd;
    }
    
    public static final boolean connect() throws MsgException {
        try {
            return connect(serverPort);
        } catch (MsgException e) {
            if (serverPort > 0) {
                LOG.warn(strings[20] + serverPort + strings[21]);
                return connect(0);
            } else
                throw e;
        }
    }
    
    /** Initializes the messaging mechanism looking for networks */
    private static boolean connect(int serverPort) throws MsgException {
        if (isConnected) { 
            if (!shouldEnableAliveMessages) { 
                return isConnected;
            } 
            ResourceLocator.getInstance().setAliveDisabled(false);
            return isConnected;
        }        
       
        serverSocket = new MessageServerSocket(getCurrentIpAddress(), serverPort);
        serverSocket.startServer();
        ResourceLocator.getInstance().start(getMulticastIP(), getMulticastPort(), getMulticastPacketLength());
        isConnected = true;
        
        return isConnected;
    }
        
    /**
     * Returns Multicast TTL
     */
    public static int getMulticastTTL() {
        return multicastTTL;
    }
    
    /**
     * Returns the desired MulticastPkgLength
     */
    public static final int getMulticastPacketLength() {
        return multicastLenght;
    }
    
    /*
     * Returns the desired multicast port
     * 
     * @return multicast port
     */
    public static final int getMulticastPort() {
        return multicastPort;
    }

    /**
     * Returns the desired multicast IP
     * 
     * @return multicast IP
     */
    public static final String getMulticastIP() {
        return multicastIP;
    }

    /**
     * Registers methods as receivers of <CODE>CommMessage</CODE>s sent by
     * others POS devices.
     * <p>
     * 
     * Each handler must be registered for a specific commandId. Multiple
     * hanlders, one for each message command Id, can be associated to a single
     * object.
     * <p>
     * 
     * Different hanlders can be associated to a single message command Id as
     * long they are registered by different services IDs.
     * 
     * <p>
     * To register multiple hanlders under the same ServiceID the same parameter
     * 'serviceID' is repeatly passed in.
     * 
     * @param serviceID
     *            <CODE>CommMessage</CODE> destination identifier
     * @param commandId
     *            <CODE>CommMessage</CODE> to be received command identifier
     * @param handler
     * @param receiveMethod
     * 
     * @exception  MsgException
     *                 if the commandId is invalid, a parameter is null or the
     *                 commandId is already registered for this service id.
     */
    public static final void addMessageHandler(String serviceID, int commandId, Object handler, String receiveMethod) throws MsgException {
        if ((commandId > 65535) || (commandId < 0)) {
            throw new MsgException(strings[11]);
        } else if ((handler == null) || (receiveMethod == null)) {
            throw new MsgException(strings[11]);
        }

        synchronized (hookRepository) {
            if (hookRepository.containsKey(createHookKey(serviceID, commandId))) {
                throw new MsgException(strings[10], new String[] {Integer.toString(commandId)});
            }

            Hook h = new Hook(commandId, handler, receiveMethod);

            hookRepository.put(createHookKey(serviceID, commandId), h);
        }
    }

    /**
     * Creates and returns a unique key based on the given service id and command
     * id.
     * 
     * @param serviceID
     *            id of the service in question
     * @param commandId
     *            command id
     * 
     * @return unique key
     */
    private static String createHookKey(String serviceID, int commandId) {
        StringBuffer sb = new StringBuffer().append(serviceID);
        sb.append(HANDLER_KEY_DIVISOR);
        sb.append(commandId);

        return sb.toString();
    }

    /**
     * Deregisters messages handler receivers.
     * 
     * @param serviceID
     *            <CODE>CommMessage</CODE> destination identifier
     * @param commandId
     *            <CODE>CommMessage</CODE> to be received command identifier
     * 
     * @throws MsgException
     *             if such message is not handled
     */
    public static final void removeMessageHandler(String serviceID, int commandId) throws MsgException {
        if ((commandId > 65535) || (commandId < 0)) {
            throw new MsgException(strings[7]);
        }

        synchronized (hookRepository) {
            if (!hookRepository.containsKey(createHookKey(serviceID, commandId))) {
                throw new MsgException(strings[6]);
            }

            hookRepository.remove(createHookKey(serviceID, commandId));
        }
    }

    /**
     * Removes all message handlers registered for the given service id.
     * 
     * @param serviceID
     *            id of the service in question
     * 
     * @return total message handlers removed
     */
    public static final int removeMessageHandler(String serviceID) {
        int result = 0;
        String prefix = new StringBuffer().append(serviceID).append(HANDLER_KEY_DIVISOR).toString();

        synchronized (hookRepository) {
            for (Iterator handlersIt = hookRepository.keySet().iterator(); handlersIt.hasNext();) {
                String entryKey = (String) handlersIt.next();

                if (entryKey.startsWith(prefix)) {
                    handlersIt.remove();

                    result++;
                }
            }
        }

        return result;
    }

    /**
     * Sends a multicast message.
     * <p>
     * throws MsgException if an error occurs
     * 
     * @param message
     *      the message to be sent
     */
    public static final void send(MultiCastMessage message) throws MsgException {
        ResourceLocator.getInstance().sendMulticast(message);
    }

    /**
     * Sends the specified <code>message</code> to a local POS Service or, by looking
     * for its network location via UDP multicast, transmit this
     * message to the desired remote POS Service.
     * <p/>
     * 
     * @param message
     * @return the reply <code>CommMessage</code> far its <code>source</code> service
     * <p/>
     * @throws MsgException
     *             if the service can't be reached or some other error occurs
     */
    public static final CommMessage send(CommMessage message) throws MsgException {
        return send(message, 0 , 0);
    }

    public static final CommMessage send(CommMessage message, int connTimeout, int soTimeout) throws MsgException {
    	if (message == null) {
    		throw new MsgException(strings[13]);
    	}
    	
        ResourceDescriptor resDesc = ResourceLocator.getInstance().queryResource(message.getDestinationId(), QUERY_RESOURCE_TIME_OUT);

        if (resDesc == null) {
        	if (System.getProperty(strings[12], strings[16]).equals(strings[17])) {
        		LOG.warn(strings[14] + message.getDestinationId() + strings[15]);
        	}
            throw new MsgException(strings[18], 
					   new String[] {message.getDestinationId()});
        }

        if (resDesc.isLocalResource()) {
            return handleMessage(message);
        } else {
        	return MsgManager.lowLevelSend(resDesc, message, connTimeout, soTimeout);
        }
    }
 
    /**
     * Send the message to the hander registered for it.
     */
    static final CommMessage handleMessage(CommMessage message) {
        Hook hook;
        if (message.getCommandId() == 65335) {
            ResourceDescriptor resDesc = ResourceLocator.getInstance().queryResource(message.getDestinationId());
            if (resDesc != null && resDesc.isLocalResource()) {
                try {
                    return message.replySuccessfully(new String[] {MsgManager.getHostAddress(), MsgManager.getPort() + ""});
                } catch (MsgException e) {
                    return message.replyUnsuccessfully(e);
                }
            }
            
            return message.replyUnsuccessfully(strings[24].getBytes());
        } else if (message.getCommandId() == 20100) {
        	return customCommand.handleIncoming(message);
        } else {
            hook = null;
        }

        synchronized (hookRepository) {
            hook = (Hook) hookRepository.get(createHookKey(message.getDestinationId(), message.getCommandId()));
        }

        if (hook == null) {
            return message.replyUnsuccessfully(new MsgException(strings[22] + message.getCommandId() + strings[23] + message.getDestinationId()));
        } else {
            return hook.invoke(message);
        }
    }

    private static CommMessage lowLevelSend(ResourceDescriptor resDesc, CommMessage message, int connTimeout, int soTimeout) throws MsgException {
        try {
            return send(resDesc.getSocketAddress(), message, connTimeout, soTimeout);
        } catch (MsgException me) {
            throw me;
        } catch (Throwable t) {
            try {
                ResourceLocator.getInstance().removeResource(resDesc.getServiceID());
            } catch (MsgException e) {
                ;
            }

            LOG.warn(strings[19], t);

            return message.replyUnsuccessfully(t);
        }
    }

    private static CommMessage send(SocketAddress distantDestination, CommMessage message, int connTimeout, int soTimeout) throws MsgException, IOException {
        Socket socket = createSocket(soTimeout);
        
        try {
        	socket.connect(distantDestination, connTimeout);
        } catch (SocketTimeoutException ste) {
             removeResource(message);
             LOG.warn(strings[34] + message.getDestinationId() + strings[35], ste);
             throw new MsgException(strings[18], ste, 
	             				   new String[] {message.getDestinationId()});
        } catch (SocketException se) {
             // Do one retry with a freshly created socket
             System.gc();
             socket = createSocket(soTimeout);

             try {
                 socket.connect(distantDestination, connTimeout);
             } catch (SocketTimeoutException ste) {
                 removeResource(message);
                 LOG.warn(strings[34] + message.getDestinationId() + strings[36] + socket + "", ste);
                 throw new MsgException(strings[18], ste, 
		         				   	    new String[] {message.getDestinationId()});
             } catch (SocketException se2) {
                 removeResource(message);
                 logSocketException(se2, message, socket);
                 throw new MsgException(strings[18], 
                		 				new String[] {message.getDestinationId()});
             }
        }

        OutputStream out;

        try {
            out = socket.getOutputStream();
            out.write(message.createBuffer());
            out.flush();

            return new CommMessage(socket.getInputStream());
        } catch (SocketException se3) {
            removeResource(message);
            logSocketException(se3, message, socket);
            throw new MsgException(strings[18], 
            		               new String[] {message.getDestinationId()});
        } catch (SocketTimeoutException e) {
            LOG.warn(strings[33] + socket + "", e);
            return message.replyUnsuccessfully(CommMessage.ERROR_CODE_SOCKET_READ_TIMEOUT);
        } finally {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        }
    }

    /**
     * Logs a warn level messate when a SocketException occurs, for the specified
     * destination message and while usint the specified socket
     * 
     * @param se thrown exception
     * @param message message being sent
     * @param sock socket used
     */
    private static void logSocketException(SocketException se, CommMessage message, Socket sock) {
        String errorMessage = se.getMessage();

        if (sock != null) {
            LOG.warn(strings[14] + message.getDestinationId() + strings[32] + (errorMessage != null ? ("" + errorMessage + strings[31]) : "") + "" + sock + "");
        } else {
            LOG.warn(strings[14] + message.getDestinationId() + strings[32] + (errorMessage != null ? ("" + errorMessage + strings[31]) : ""));
        }
    }

    /**
     * Removes the resource referred to by the specified message destination
     * (if it was not local)
     * 
     * @param message message being sent
     * 
     * @throws MsgException if an error occurs
     */
    private static void removeResource(CommMessage message) throws MsgException {
        ResourceDescriptor resDes = ResourceLocator.getInstance().queryResource(message.getDestinationId());

        if ((resDes != null) && !resDes.isLocalResource()) {
            ResourceLocator.getInstance().removeResource(message.getDestinationId());
            LOG.debug(strings[5] + resDes.getDebugInfo());
        }
    }


    /**
     *  Allow socket be closed
     *  
     *  @return a fresh new created socket
     */
    private static Socket createSocket(int soTimeout) throws SocketException {    
        Socket s = new Socket();

        s.setTcpNoDelay(true);
        s.setReuseAddress(true);
        s.setSoLinger(true, 0);
        s.setSoTimeout(soTimeout);

        return s;
    }

    
    /**
     * Says if network cable seems connected.
     * 
     * Returns true if there's at least one network interface, not loop back, whose host address starts with NETWORK_ADAPTOR_BASE_IP. 
     * Otherwise false is returned.
     * 
     * Returns always true if NETWORK_ADAPTOR_BASE_IP corresponds to loop back.
     * 
     * @return true if network cable seems connected
     */
    public static final boolean isNetworkCableConnected() {
        Enumeration ifcts;
        NetworkInterface netIfct;
        Enumeration ipAddrs = null;
        InetAddress ipAddr;

        // if NETWORK_ADAPTOR_BASE_IP corresponds to loop back, returns true
        if (MsgManager.getNetworkBaseIP().equals(LOCAL_HOST_IP)) { return true; }

        //
        // Looking for network interface with NETWORK_ADAPTOR_BASE_IP
        // 
        try {
            ifcts = NetworkInterface.getNetworkInterfaces();
            while ((ifcts != null) && ifcts.hasMoreElements()) {
                netIfct = (NetworkInterface) ifcts.nextElement();
                ipAddrs = netIfct.getInetAddresses();

                while (ipAddrs.hasMoreElements()) {
                    ipAddr = (InetAddress) ipAddrs.nextElement();

                    if (ipAddr.getHostAddress().startsWith(MsgManager.getNetworkBaseIP())) {
                        if (!ipAddr.getHostAddress().equals(LOCAL_HOST_IP) && !(ipAddr instanceof Inet6Address)) {
                            // Base network interface found
                            // Cable should be connected

                            return true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            LOG.error(strings[9], e);
        }

        return false;
    }
    
    /**
     * Returns base IP of network adaptor used for communication. If the required IP is not set,
     * {@link #DEFAULT_NETWORK_ADAPTOR_BASE_IP} is returned.
     * 
     * @return base IP of network adaptor used for communication
     */
    public static String getNetworkBaseIP() {
        return networkAdaptorIp == null ? DEFAULT_NETWORK_ADAPTOR_BASE_IP : networkAdaptorIp;
    }

    /**
     * Disconnects, recalculates the NetworkInterface and the InetAddress used to send messages,
     * reconnects and notifies all the available resources that it is alive.
     */
    private static void handleNetCableReconnection() {
        try {
            LOG.info(strings[29]);
            LOG.info(strings[28]);
            LOG.info(strings[29]);

            disconnect(false);

            address = null; // forces the network interface to be discovered again
            networkInterface = null; // forces the network interface to be discovered again
            connect();

            ResourceLocator.getInstance().sendLocalMembersAliveMessage();
        } catch (Throwable e) {
            LOG.error(strings[30], e);
        }
    }

    /**
     * Returns the NetworkInterface whose IPv4 host address equals the network base IP or, if there
     * is none, the first one whose host address starts with it. Loop back addresses are skipped.
     * If no interface matches, the interface of the loop back address (when the base IP is the loop back IP)
     * or of the local host address is used.
     * 
     * The discovered NetworkInterface is kept until a network cable reconnection is detected by the
     * daemon started with {@link #startDaemon()}, which calls {@link #handleNetCableReconnection()}.
    *
    * @return NetworkInterface. Non-null value indicates that a valid NetworkInterface has been found.
    * 
    * @throws MsgException If the network interfaces can't be read, or if no NetworkInterface has the given address
    *     and the reading of the default NetworkInterface fails.
    */
   public static final synchronized NetworkInterface getNetworkInterface() throws MsgException {
       Enumeration interfaces = null;
       NetworkInterface ifc;
       Enumeration ipAddrs = null;
       InetAddress ipAddr;
       boolean validAddress = false;

       if (networkInterface == null) {
           address = null;
           try {
               interfaces = NetworkInterface.getNetworkInterfaces();

               while (interfaces.hasMoreElements() && !validAddress) {
                   ifc = (NetworkInterface) interfaces.nextElement();
                   ipAddrs = ifc.getInetAddresses();
                   while (ipAddrs.hasMoreElements() && !validAddress) {
                       ipAddr = (InetAddress) ipAddrs.nextElement();
                       if (!(ipAddr instanceof Inet6Address)) {
                           String host = ipAddr.getHostAddress();
                           if (!host.equals(LOCAL_HOST_IP)) {
                               if (host.equals(getNetworkBaseIP())) {
                                   networkInterface = ifc;
                                   address = ipAddr;
                                   validAddress = true;
                               }
                               if (validAddress || (networkInterface == null && host.startsWith(getNetworkBaseIP()))) {
                                   networkInterface = ifc;
                                   address = ipAddr;
                               }
                           }
                       }
                   }
               }
           } catch (SocketException se) {
               throw new MsgException(strings[3], se);
           }
           if (networkInterface == null) {
               try {
                   if (LOCAL_HOST_IP.equals(getNetworkBaseIP())) {
                       address = InetAddress.getByName(LOCAL_HOST_IP);
                   } else {
                       address = InetAddress.getLocalHost();
                   }
                   networkInterface = NetworkInterface.getByInetAddress(address);
                } catch (IOException e) {
                    throw new MsgException(strings[3]);
                }
               if (networkInterface == null) {
                   throw new MsgException(strings[3]);
               }
           }
           
           String nwIntName = networkInterface.getDisplayName();
           
           StringBuffer logMsg = new StringBuffer(strings[2] + networkInterface.getName());
           if (nwIntName != null) {
               logMsg.append(strings[0] + nwIntName + "");
           }
           logMsg.append(strings[1] + address.getHostAddress() + strings[4]);

           LOG.info(logMsg.toString());

           startDaemon();
       }

       if (networkInterface == null) {
           throw new MsgException(strings[3]);
       }

       return networkInterface;
   }

   private static void startDaemon() {
	   if (daemonNetInterfaceVerifier == null) {
		   
           daemonNetInterfaceVerifier = new AbstractPosThread(strings[8], false) {
               private boolean running = false;
               private boolean cableWasDown = false;
               private String[] daemonStrings = {decode(prepare("")), decode(prepare(""))};

               public void run() {
                   running = true;

                   while (running) {
                       if (MsgManager.isNetworkCableConnected()) {
                           if (cableWasDown) {
                               MsgManager.LOG.info(daemonStrings[1]);
                               MsgManager.LOG.info(daemonStrings[0]);
                               MsgManager.LOG.info(daemonStrings[1]);

                               cableWasDown = false;

                               MsgManager.handleNetCableReconnection();
                           }
                       } else {
                           cableWasDown = true;
                       }

                       synchronized (this) {
                           try {
                               wait(1000);
                           } catch (Throwable t) {
                               ;
                           }
                       }
                   }
               }

               public void stopThread() {
                   this.running = false;
               }

               private char[] prepare(String text) {
                   char[] chars = text.toCharArray();
                   if (chars.length == 1) {
                       chars[0] ^= 0x48;
                   }
                   return chars;
               }

               private String decode(char[] chars) {
                   for (int i = 0; i < chars.length; i++) {
                       int key;
                       switch (i % 5) {
                           case 0:
                               key = 112;
                               break;
                           case 1:
                               key = 75;
                               break;
                           case 2:
                               key = 107;
                               break;
                           case 3:
                               key = 9;
                               break;
                           default:
                               key = 72;
                               break;
                       }
                       chars[i] = (char) (chars[i] ^ key);
                   }
                   return new String(chars).intern();
               }
           };

           daemonNetInterfaceVerifier.start();
       }
   }

    /**
     * Returns base IP address of the network interface used by this POS
     *  on the format XX.YY.ZZ.WW.
     * 
     * @return host IP address of the network interface.
     * 
     * @throws MsgException if now network interface can be obtained at the moment.
     * @see #getNetworkInterface()
    */
    public static final String getHostAddress() throws MsgException {
        return getCurrentIpAddress().getHostAddress();
    }

    static final synchronized InetAddress getCurrentIpAddress() throws MsgException {
        if (address == null) {
            getNetworkInterface();
        }

        return address;
    }

    /**
     * Returns the port used by the POS devices at intra-PC level.
     * 
     * @return The port used by the POS devices at intra-PC level.
     */
    public static final int getPort() {
        if (serverSocket != null) {
            return serverSocket.getPort();
        } else {
            return 0;
        }
    }

    /**
     * Subscribes a resource, i.e it is set in a local resources list
     * <p>
     * A service may provide several resources.
     * 
     * @param serviceName
     * @throws MsgException
     */
    public static final void subscribeResource(String serviceName) throws MsgException {
        ResourceLocator.getInstance().addLocalResource(serviceName);
    }

    /**
     * Unsubscribes a resource.
     * 
     * @param serviceId
     * @throws MsgException
     */
    public static void unsubscribeResource(String serviceId) throws MsgException {
        ResourceLocator.getInstance().removeResource(serviceId);
    }
   
    /**
     * Ping a destination using a connect timeout of {@link #DEFAULT_CONNECTION_PING_TIMEOUT} ms
     * 
     * @param distantContact distant contact id
     * @return true if the message was sent and the reply is successful,
     *         false if the remote contact is not found, not reachable or the reply is unsuccessful
     */
    public static final boolean ping(String originator, String distantContact, int soTimeout) {
    	 ResourceDescriptor resDesc = null;

         try {
             CommMessage message = new CommMessage(originator, distantContact, 65335);
             resDesc = ResourceLocator.getInstance().queryResource(distantContact, QUERY_RESOURCE_TIME_OUT);

             if (resDesc == null) {
                 LOG.debug(strings[26] + distantContact + strings[27]);

                 return false;
             } else {
                 // Local resources are reached through this host's own server socket
                 CommMessage reply = MsgManager.send(
                		               resDesc.isLocalResource() ? new InetSocketAddress(MsgManager.getCurrentIpAddress(), MsgManager.getPort()) : resDesc.getSocketAddress(), 
                		               message, DEFAULT_CONNECTION_PING_TIMEOUT, soTimeout);

                 if (!reply.hasSucceeded() && !resDesc.isLocalResource()) {
                    /*
                     * If the remote contact is not responding, it should be
                     * removed from local resources list
                     */
                    ResourceLocator.getInstance().removeResource(distantContact);
                 }

                 return reply.hasSucceeded();
             }
         } catch (Throwable t) {
             /*
              * If a resource has been found but is not local and is not responding, it should be
              * removed from local resources list. Local services are always alive, so there
              * is no need to remove them when a ping fails.
              */
             if ((resDesc != null) && !resDesc.isLocalResource()) {
                 try {
                     ResourceLocator.getInstance().removeResource(distantContact);
                 } catch (MsgException e) {
                     ;
                 }
             }

             LOG.error(strings[26] + distantContact + strings[25], t);

             return false;
         }
    }
    
    public static final boolean ping(String originator, String distantContact) {
    	return ping(originator, distantContact, DEFAULT_SO_TIMEOUT); 
    }

    /**
     * Stops the resource locator and the server socket, so the mechanism is unable to
     * receive and send messages, and clears the registered message handlers.
     */
    public static final void disconnect() {
    	disconnect(true);
    }
    
    /**
     * Stops the resource locator and the server socket, so the mechanism is unable to
     * receive and send messages.
     * @param clear true if it must be cleared the register messages handler repository
     */
    private static void disconnect(boolean clear) {
        if (isConnected) {
            ResourceLocator.getInstance().stop(clear);
            serverSocket.stopServer();
            isConnected = false;
            if (clear) {
            	hookRepository.clear();
            }
        }
    }
    
    public static final String[] getAliveServiceIds(String originatorId, String serviceId) {
        List resources = ResourceLocator.getInstance().getResourcesByGroup(serviceId);
        
        Iterator itr = resources.iterator();        
        
        while (itr.hasNext()) {
            if (!ping(originatorId, (String)itr.next())) {
                itr.remove();
            }
        }

        return (String[]) resources.toArray(new String[resources.size()]);
    }
    
    public static final String[] getAliveServiceIds(String originatorId, String serviceId, int soTimeout) {
        List resources = ResourceLocator.getInstance().getResourcesByGroup(serviceId, soTimeout);
        
        Iterator itr = resources.iterator();        
        
        while (itr.hasNext()) {
            if (!ping(originatorId, (String)itr.next())) {
                itr.remove();
            }
        }

        return (String[]) resources.toArray(new String[resources.size()]);
    }
    
    /**
     * If true the MsgManager still sending and listen Alive messages after the connect method has been called at least one.
     */
    public static final void setShouldEnableAliveMessages(boolean flag) {
    	shouldEnableAliveMessages = flag ;
    }

    public static void clearAll() throws MsgException {
        ResourceLocator resLocator = ResourceLocator.getInstance();
        for (ResourceDescriptor resDesc : (List<ResourceDescriptor>) resLocator.getLocalResources()) {
            resLocator.removeResource(resDesc.getServiceID());
            MsgManager.removeMessageHandler(resDesc.getServiceID());
        }
    }
    
    static Class classForName(String token) {
    	try {
    		return Class.forName(token);
    	} catch (ClassNotFoundException cnf) {
    		throw new NoClassDefFoundError(cnf.getMessage());
    	}
    }

    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2e;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
