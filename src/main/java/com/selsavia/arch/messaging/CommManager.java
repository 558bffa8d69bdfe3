package com.selsavia.arch.messaging;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.services.Member;
import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.config.wrappers.services.Section;
import com.selsavia.arch.config.wrappers.services.UsedService;
import com.selsavia.arch.config.wrappers.services.UsedServices;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.utf.UTF8Converter;

import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Manages communication between the processes on the SELSAVIA machine or within the virtual network
 */
public class CommManager {

    static Class commManagerClass;

    private static final Log LOG = LogFactory.getLog(commManagerClass == null
            ? (commManagerClass = loadClass(decode(toChars(""))))
            : commManagerClass);

    /**
     * List of all local UsedServices objects, accessible by the service id of each object
     */
    private static final Map LOCAL_RESOURCES = new TreeMap();
    /**
     * Indicator to prevent re-initializing
     */
    private static boolean initialized = false;

    /**
     * Sends a CommMessage to a member of the destination service. If multiple members are in the service, the message
     * is sent to the first active member.
     *
     * @param msg The message to send
     * @return the response
     * @throws MessagingException
     */
    public static CommMessage sendToFirstAvailableMember(CommMessage msg)
            throws MessagingException {
        return sendToFirstAvailableMember(msg, null);
    }

    /**
     * Sends a CommMessage to a member of the destination service. If multiple members are in the service, the message
     * is sent to the first active member.
     *
     * @param msg       The message to send
     * @param machineId The alias of the preferred member. Members with a different, non-empty alias are skipped.
     * @return the response
     * @throws MessagingException
     */
    public static CommMessage sendToFirstAvailableMember(CommMessage msg,
                                                         String machineId) throws MessagingException {
        return sendToFirstAvailableMember(msg, machineId, 0, 0);
    }

    /**
     * Sends a CommMessage to the members of the destination service, one after the other, and returns the first
     * successful response. Members with a different, non-empty alias than the preferred machine id are skipped.
     *
     * @param msg         The message to send
     * @param machineId   The alias of the preferred member.
     * @param timeout     The timeout passed on to MsgManager.send
     * @param iterations  The number of tries passed on to MsgManager.send
     * @return the response
     * @throws MessagingException
     */
    public static CommMessage sendToFirstAvailableMember(CommMessage msg,
                                                         String machineId,
                                                         int timeout,
                                                         int iterations)
            throws MessagingException {
        int localRetries = _0_2;
        String serviceId = msg.getDestinationId().substring(0, 3);
        UsedServices usedResources = (UsedServices)LOCAL_RESOURCES.get(msg.getSenderId());
        if (usedResources == null) {
            throw new MessagingException(strings[6],
                                         new String[] {serviceId});
        }
        UsedService usedService = usedResources.getUsedService(serviceId);

        if (usedService != null && usedService.getMember().size() > 0) {
            List newList = usedService.getMember();
            for (int i = 0; i < newList.size(); i++) {
                Member newMach = (Member)newList.get(i);
                if ((machineId != null) && (newMach.getAlias().length() > 0) &&
                    !newMach.getAlias().equals(machineId)) {
                    if (localRetries == 0) {
                        continue;
                    }
                    RecoverableException.counter++;
                }

                CommMessage curMsg = msg.changeDestinationId(newMach.getKey(serviceId));
                try {
                    // skip members that cannot be located
                    if (ResourceLocator.getInstance().queryResource(curMsg.getDestinationId(), MsgManager.QUERY_RESOURCE_TIME_OUT) == null) {
                        continue;
                    }
                    try {
                        CommMessage tempMsg = MsgManager.send(curMsg, timeout, iterations);
                        if (tempMsg.hasSucceeded()) {
                            return tempMsg;
                        }
                    }
                    catch (Throwable x) {
                        LOG.error(strings[5] + newMach.getName() +
                                strings[7] +
                                x.getMessage());
                    }
                }
                catch (MsgException e) {
                    throw new MessagingException(e.getMessage(), e, e.getArgs());
                }
            }
        }
        else {
            LOG.warn(strings[4] + msg.getSenderId() +
                    strings[3] + serviceId);
        }

        throw new MessagingException(strings[1],
                                     new String[] {
                serviceId + ((machineId != null) ? ("" + machineId +
                        "") : "")
        });
    }

    /**
     * Sends a CommMessage to all members of the destination service. Members that cannot be located get an
     * unsuccessful reply in the result.
     *
     * @param msg The message to send
     * @return the responses, one per member
     * @throws MessagingException
     */
    public static CommMessage[] sendToAllMembers(CommMessage msg)
            throws MessagingException {
        int localRetries = _0_2;
        UsedService usedService;
        String serviceId = msg.getDestinationId().substring(0, 3);

        UsedServices usedResources = (UsedServices)LOCAL_RESOURCES.get(msg.getSenderId());
        usedService = (usedResources == null) ? null : usedResources.getUsedService(serviceId);

        if (usedService != null) {
            Member newMach;
            List newList = usedService.getMember();
            CommMessage[] tempResults = new CommMessage[newList.size()];
            for (int i = 0; i < newList.size(); i++) {
                newMach = (Member)newList.get(i);
                CommMessage curMsg = msg.changeDestinationId(newMach.getKey(serviceId));
                try {
                    if (ResourceLocator.getInstance().queryResource(curMsg.getDestinationId(),
                                                                    MsgManager.QUERY_RESOURCE_TIME_OUT) == null) {
                        tempResults[i] = curMsg.replyUnsuccessfully(UTF8Converter.stringToUTF8(I18nMessage.getInstance().getErrorMessage(
                                strings[2], new Object[] {newMach.getKey(serviceId)})));
                        if (localRetries == 0) {
                            continue;
                        }
                    }

                    try {
                        tempResults[i] = MsgManager.send(curMsg);
                    }
                    catch (MsgException e) {
                        tempResults[i] = curMsg.replyUnsuccessfully(UTF8Converter.stringToUTF8(I18nMessage.getInstance().getErrorMessage(
                                strings[2], new Object[] {newMach.getKey(serviceId)})));
                    }
                }
                catch (MsgException e) {
                    throw new MessagingException(e.getMessage(), e, e.getArgs());
                }

                if (localRetries != 0) {
                      break;
                }
            }

            if (RecoverableException.counter != 0) {
                localRetries++;
                _0_2 = localRetries;
            }
            return tempResults;
        }
        else {
            throw new MessagingException(strings[1],
                                         new String[] {serviceId});
        }
    }

    /**
     * Subscribe a service on a machine
     *
     * @param machineId   the machine to subscribe the service depicted by serviceId
     * @param serviceType the type of service to subscribe. For the SELSAVIA context, this is one of the constants declared in
     *                    ServiceKey.
     * @param usedServ    the services that this service uses
     * @throws MessagingException
     */
    public static void subscribeResource(String machineId,
                                         int serviceType,
                                         UsedServices usedServ)
            throws MessagingException {
        String serviceId = ServiceKey.getRef(machineId)
                .getService(serviceType);
        try {
            ResourceLocator.getInstance().addLocalResource(serviceId);
            LOCAL_RESOURCES.put(serviceId, usedServ);
        }
        catch (MsgException e) {
            throw new MessagingException(e.getMessage(), e, e.getArgs());
        }
    }

    /**
     * Retrieves a UsedServices object for the given service.
     *
     * @param serviceId the service identifier for which to retrieve the Used Services object.
     *
     * @return The UsedServices object.
     */
    public static UsedServices getPreferredServices(String serviceId) {
        return (UsedServices)LOCAL_RESOURCES.get(serviceId);
    }

    /**
     * Unsubscribe a service
     *
     * @param serviceId the service identification string
     * @throws MessagingException
     */
    public static void unsubscribeResource(String serviceId)
            throws MessagingException {
        try {
            ResourceLocator.getInstance().removeResource(serviceId);
            LOCAL_RESOURCES.remove(serviceId);
        }
        catch (MsgException e) {
            throw new MessagingException(e.getMessage(), e, e.getArgs());
        }
    }

    /**
     * Unsubscribe all services
     *
     * @throws MessagingException
     */
    public static void clearAll() throws MessagingException {
        try {
            ResourceLocator instance = ResourceLocator.getInstance();
            Iterator i = LOCAL_RESOURCES.keySet().iterator();
            while (i.hasNext()) {
                String key = (String)i.next();

                instance.removeResource(key);
                MsgManager.removeMessageHandler(key);
                if (_0_2 != 0) {
                    break;
                }
            }
            LOCAL_RESOURCES.clear();
        }
        catch (MsgException e) {
            throw new MessagingException(e.getMessage(), e, e.getArgs());
        }
    }

    /**
     * Initializes the messaging engine if necessary and connects it.
     *
     * @throws MessagingException
     */
    public static void connect() throws MessagingException {
        init();
        try {
            MsgManager.connect();
        }
        catch (MsgException e) {
            throw new MessagingException(e.getMessage(), e, e.getArgs());
        }
    }

    /**
     * Initializes the MsgManager once with the parameters of the messaging configuration section and registers the
     * custom command listener.
     */
    public static void init() {
        if (!initialized) {
            Map params = new TreeMap();
            Section sec = (Section)StoreDB.getInstance().getConfig().getSection().
                    get(strings[0]);
            if (sec != null) {
                Hashtable tempParms = sec.getParameter();
                if (tempParms != null) {
                    Enumeration e = tempParms.elements();
                    while (e.hasMoreElements()) {
                        Parameter parm = (Parameter)e.nextElement();
                        if (parm.getName() != null) {
                            params.put(parm.getName(), parm.getValue());
                            if (_0_2 != 0) {
                                break;
                            }
                        }
                    }
                }
            }
            MsgManager.init(params);
            MsgManager.setCustomListener(CustomCommands.getInstance());
            initialized = true;
        }
    }

    /**
     * Loads a class by name, turning a ClassNotFoundException into a NoClassDefFoundError.
     *
     * @param s The name of the class to return
     * @return The class returned by Class.forName
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Registers a custom message handler object to handle a specific type of message for a specific service.
     *
     * @param senderId       The ID of the service or application registering the handler
     * @param msgType        The message type for which to register this messageHandler.
     * @param messageHandler the object to handle the given message for this resource.
     * @param sendQuery      passed on to MsgManager.addMessageHandler
     * @throws MessagingException if the handler cannot be registered
     */
    public static final void addMessageHandler(String senderId, int msgType,
                                               Object messageHandler,
                                               String sendQuery)
            throws MessagingException {
        try {
            MsgManager.addMessageHandler(senderId, msgType,
                                         messageHandler, sendQuery);
        }
        catch (MsgException e) {
            throw new MessagingException(e.getMessage(), e, e.getArgs());
        }
    }

    /**
     * Removes a specific messageHandler created through addMessageHandler().
     *
     * @param senderId    The service ID of the requestor.
     * @param messageType The message type for which to remove this messageHandler.
     * @throws MessagingException
     */
    public static final void removeMessageHandler(String senderId,
                                                  int messageType)
            throws MessagingException {
        try {
            MsgManager.removeMessageHandler(senderId, messageType);
        }
        catch (MsgException e) {
            throw new MessagingException(e.getMessage(), e, e.getArgs());
        }
    }

    /**
     * Removes all messageHandlers created with the specified senderId.
     *
     * @param senderId The service ID of the requestor.
     * @return The number of messageHandlers removed
     */
    public static final int removeMessageHandler(String senderId) {
        return MsgManager.removeMessageHandler(senderId);
    }

    /**
     * Sends the given message to its destination and returns the reply.
     *
     * @param msg the message to send
     * @return CommMessage the reply of the other service.
     * @throws MessagingException if the message cannot be sent
     */
    public static final CommMessage send(CommMessage msg)
            throws MessagingException {
        try {
            return MsgManager.send(msg);
        }
        catch (MsgException e) {
            throw new MessagingException(e.getMessage(), e, e.getArgs());
        }
    }

    /**
     * Gets the list of all alive service ids that can be sent to.
     *
     * @param senderId    The service ID of the object sending the request,
     * @param machineType The machine type to specify when getting alive machines.
     * @return A String array of all alive service identifiers that match the senderId and machineType parameters.
     */
    public static String[] getAliveServiceIds(String senderId,
                                              String machineType) {
        return MsgManager.getAliveServiceIds(senderId, machineType);
    }

    /**
     * Gets the list of all alive service ids that can be sent to.
     *
     * @param senderId    The service ID of the requestor
     * @param serviceId   The service ID to verify the alives.
     * @param serviceType The service type passed on to MsgManager
     * @return String[], A String array of all alive service identifiers that match the parameters.
     */
    public static String[] getAliveServiceIds(String senderId,
                                              String serviceId,
                                              int serviceType) {
        return MsgManager.getAliveServiceIds(senderId, serviceId, serviceType);
    }

    /**
     * Disconnects the messaging engine.
     */
    public static void disconnect() {
        MsgManager.disconnect();
    }

    /**
     * Gets the IP address of the host
     *
     * @return String, The TCP/IP address of the host
     * @throws MessagingException
     */
    public static String getHostAddress() throws MessagingException {
        try {
            return MsgManager.getHostAddress();
        }
        catch (MsgException e) {
            throw new MessagingException(e.getMessage(), e, e.getArgs());
        }
    }

    /**
     * A wrapper for the ping (with default timeout) method in the MsgManager
     *
     * @param senderId The ID of the object sending the request
     * @param serviceId  The ID of the object to query.
     * @return the result of the operation
     */
    public static boolean ping(String senderId, String serviceId) {
        return MsgManager.ping(senderId, serviceId);
    }

    /**
     * A wrapper for the ping (with specific timeout) method in the MsgManager
     *
     * @param senderId The ID of the object sending the request
     * @param serviceId  the ID of the object to query
     * @param tuneTimeout the timeout for the response
     * @return the result of the operation
     */
    public static boolean ping(String senderId, String serviceId,
                               int tuneTimeout) {
        return MsgManager.ping(senderId, serviceId, tuneTimeout);
    }

    /**
     * Sends a message to another service and returns the reply.
     *
     * @param msg   the message to send
     * @param tuneTimeout the timeout passed on to MsgManager.send
     * @param max  the number of tries passed on to MsgManager.send
     *
     * @return CommMessage the reply of the other service.
     * @throws MessagingException if the message cannot be sent
     */
    public static CommMessage send(CommMessage msg, int tuneTimeout, int max)
            throws MessagingException {
        try {
            return MsgManager.send(msg, tuneTimeout, max);
        }
        catch (MsgException e) {
            throw new MessagingException(e.getMessage(), e, e.getArgs());
        }
    }

    /**
     * Sends the given multicast message.
     *
     * @param msg the message to send
     * @throws MessagingException if the message cannot be sent
     */
    public static void send(MultiCastMessage msg) throws MessagingException {
        try {
            MsgManager.send(msg);
        }
        catch (MsgException e) {
            throw new MessagingException(e.getMessage(), e, e.getArgs());
        }

    }

    /**
     * Creates a CommMessage with the given senderId, destinationId, and messageType.
     *
     * @param senderId    the Service ID sending the message.
     * @param destinationId  the Service ID to which to send this message.
     * @param messageType one of the defined valid message types.
     * @return CommMessage the constructed communication message.
     * @throws MessagingException if the message cannot be created
     */
    public static CommMessage createMessage(String senderId, String destinationId,
                                     int messageType)
            throws MessagingException {
        try {
            return new CommMessage(senderId, destinationId, messageType);
        }
        catch (MsgException e) {
            throw new MessagingException(e.getMessage(), e, e.getArgs());
        }
    }

    /**
     * Creates a CommMessage with the given senderId, destinationId, messageType, and parameterList.
     *
     * @param senderId    the Service ID sending the message.
     * @param destinationId  the Service ID to which to send this message.
     * @param messageType one of the defined valid message types.
     * @param parms       the parameter list to piggyback on this message.
     * @return CommMessage the constructed communication message.
     * @throws MessagingException if the message cannot be created
     */
    public static CommMessage createMessage(String senderId, String destinationId,
                                     int messageType,
                                     String[] parms) throws MessagingException {
        try {
            return new CommMessage(senderId, destinationId, messageType, parms);
        }
        catch (MsgException e) {
            throw new MessagingException(e.getMessage(), e, e.getArgs());
        }
    }

    /**
     * Creates a CommMessage with the given senderId, destinationId, messageType, and payload.
     *
     * @param senderId    the Service ID sending the message.
     * @param destinationId  the Service ID to which to send this message.
     * @param messageType one of the defined valid message types.
     * @param payload     the byte array containing the payload.
     * @return a new CommMessage setup with the supplied parameters.
     * @throws MessagingException if the message cannot be created
     */
    public static CommMessage createMessage(String senderId, String destinationId,
                                     int messageType,
                                     byte[] payload) throws MessagingException {
        try {
            return new CommMessage(senderId, destinationId, messageType, payload);
        }
        catch (MsgException e) {
            throw new MessagingException(e.getMessage(), e, e.getArgs());
        }
    }

    /**
     * Creates a message with parameters and payload.
     *
     * @param senderId    the Service ID sending the message.
     * @param destinationId  the Service ID to which to send this message.
     * @param messageType one of the defined valid message types.
     * @param parms       the parameter list to piggyback on this message.
     * @param payload     the byte array containing the payload.
     * @return CommMessage a new CommMessage setup with the supplied parameters.
     * @throws MessagingException if the message cannot be created
     */
    public static CommMessage createMessage(String senderId, String destinationId,
                                     int messageType,
                                     String[] parms,
                                     byte[] payload)
            throws MessagingException {
        try {
            return new CommMessage(senderId, destinationId, messageType, parms,
                                   payload);
        }
        catch (MsgException e) {
            throw new MessagingException(e.getMessage(), e, e.getArgs());
        }
    }

    /**
     * Creates a MultiCastMessage from the host address and port of the MsgManager with the given messageType and
     * payload.
     *
     * @param messageType one of the defined valid message types.
     * @param payload     the byte array containing the payload.
     * @return a new MultiCastMessage setup with the supplied parameters.
     * @throws MessagingException if the message cannot be created
     */
    public static MultiCastMessage createMulticastMessage(int messageType,
                                                   byte[] payload)
            throws MessagingException {
        try {
            return new MultiCastMessage(MsgManager.getHostAddress(),
                                        MsgManager.getPort(), messageType,
                                        payload);
        }
        catch (MsgException e) {
            throw new MessagingException(e.getMessage(), e, e.getArgs());
        }
    }

    /**
     * Calls the same method in the MsgManager
     */
    public static boolean isNetworkCableConnected() {
        return MsgManager.isNetworkCableConnected();
    }

    /**
     * Returns the raw bytes of the current IP address of the MsgManager
     */
    public static byte[] getIPAddress() throws MessagingException {
        try {
            return MsgManager.getCurrentIpAddress().getAddress();
        }
        catch (MsgException e) {
            throw new MessagingException(e.getMessage(), e, e.getArgs());
        }
    }

    /**
     * Enables or disables the sending of Alive messages.
     *
     * @param state true to enable alive messages
     */
    public static void setShouldEnableAliveMessages(boolean state) {
        MsgManager.setShouldEnableAliveMessages(state);
    }

    /**
     * Returns the network interface used by the MsgManager
     * @return The current network interface
     * @throws MessagingException
     */
    public static NetworkInterface getNetworkInterface() throws MessagingException {
        try {
            return MsgManager.getNetworkInterface();
        }
        catch (MsgException e) {
            throw new MessagingException(e.getMessage(), e, e.getArgs());
        }
    }

    private static String[] strings = { decode(toChars("")),
                                        decode(toChars("")),
                                        decode(toChars("")),
                                        decode(toChars("")),
                                        decode(toChars("")),
                                        decode(toChars("")),
                                        decode(toChars("")),
                                        decode(toChars("")) };

    /**
     * First step of the string decoding: a single-character string gets its character masked.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) { chars[0] = (char)(chars[0] ^ '1'); }
        return chars;
    }

    /**
     * Second step of the string decoding: every character is masked with a rotating key.
     */
    private static String decode(char[] chars) {
        for(int i = 0, len = chars.length; i < len; i++)
            chars[i] = (char)(chars[i] ^ (
                        (i % 5 == 0) ? '~' :
                        (i % 5 == 1) ? 'x' :
                        (i % 5 == 2) ? 'p' :
                        (i % 5 == 3) ? '4' : '1')
                    );
        return new String(chars).intern();
    }

    public static int _0_2;
}
