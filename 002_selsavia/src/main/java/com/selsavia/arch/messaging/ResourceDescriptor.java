package com.selsavia.arch.messaging;

import com.selsavia.arch.config.wrappers.services.UsedServices;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.util.ServiceKey;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * This class provides an interface for accessing information about a resource in the multicast discovery feature.
 */
public class ResourceDescriptor {

    /**
     * Defines the service number
     */
    private final int serviceNumber;

    /**
     * Defines the service Id
     */
    private final String serviceID;

    /**
     * Defines the resource's GROUP.
     */
    private final String serviceGroup;

    /**
     * Defines the resource's IP address.
     */
    private final InetAddress ipAddress;

    /**
     * Defines the resource's port.
     */
    private final int port;

    /**
     * Defines whether the resource is on the same machine.
     */
    private final boolean isLocalResource;

    /**
     * Defines the services used by this local.
     */
    private final UsedServices preferredServices;

    /**
     * Defines the socket address
     */
    private final SocketAddress socketAddress;

    /**
     * Constructor. The given information is validated and then populates the fields.
     *
     * @param serviceNumber The number of the service.
     * @param serviceGroup The group of the service.
     * @param ipAdress The IP address where the resource can be found.
     * @param port The port where the resource can be found.
     * @throws MessagingException The given information is invalid.
     */
    public ResourceDescriptor(int serviceNumber, String serviceGroup, InetAddress ipAdress, int port) throws MessagingException {
        // Remote form. However, a null address together with port 0 still marks the descriptor as
        // local, with null preferred services.
        this(serviceNumber, serviceGroup, ipAdress, port, null);
    }

    /**
     * Constructor. The given information is validated and then populates the fields.
     * This constructor is used when the <code>ResourceDescriptor</code> class
     * represents a resource in the same machine (see <code>isLocalResource()</code>)
     *
     * @param serviceNumber The number of the service.
     * @param serviceGroup The group of the service.
     * @param usedServices The services used by this machine.
     * @throws MessagingException the given information couldn't be resolved.
     */
    public ResourceDescriptor(int serviceNumber, String serviceGroup, UsedServices usedServices) throws MessagingException {
        // Local form: no address, with port 0.
        this(serviceNumber, serviceGroup, null, 0, usedServices);
    }

    /**
     * Private constructor. The given information is validated and then populates the fields.
     *
     * @param serviceNumber The number of the service.
     * @param serviceGroup The group of the service.
     * @param ipAddress The IP address where the resource can be found.
     * @param port The port where the resource can be found.
     * @param usedServices The services used by this machine.
     * @throws MessagingException The given information is invalid.
     */
    private ResourceDescriptor(int serviceNumber, String serviceGroup, InetAddress ipAddress, int port, UsedServices usedServices) throws MessagingException {
        // A group is required, because it selects the ServiceKey used to build serviceID.
        if (serviceGroup == null) {
            throw new MessagingException("10111");
        }
        this.serviceNumber = serviceNumber;
        this.serviceGroup = serviceGroup;
        this.ipAddress = ipAddress;
        this.port = port;
        // A descriptor is local when usedServices is given, or when it has neither an address nor
        // a port.
        this.isLocalResource = (usedServices != null || this.ipAddress == null && this.port == 0);
        this.preferredServices = usedServices;
        // A null address yields the wildcard address. A port outside 0 to 65535 makes
        // InetSocketAddress throw IllegalArgumentException, not MessagingException.
        this.socketAddress = new InetSocketAddress(ipAddress, port);
        ServiceKey servicesKey = ServiceKey.getRef(this.serviceGroup);
        // serviceID is built from the group's key and the number as decimal text. For example,
        // number 12 is passed as "12".
        this.serviceID = servicesKey.getService(this.serviceNumber + "");
    }

    /**
     * Retrieves the current information about the resource.
     *
     * @return A string representing the information about the resource.
     */
    public final String getDebugInfo() {
        return "Service: Id='" + this.serviceID + "', group='" +
            this.serviceGroup + "', ip='" +
            this.ipAddress + "', port='" +
            this.port + "', islocal='" +
            this.isLocalResource + "'";
    }

    /**
     * Returns a string representing the service id.
     * @return A String representing the service Id.
     */
    public String toString() {
        // Only the service id is returned, so two descriptors for the same service on different
        // hosts print the same.
        return this.serviceID;
    }

    /**
     * Retrieves the services number for this resource.
     *
     * @return The services number.
     */
    public final int getServiceNumber() {
        return this.serviceNumber;
    }

    /**
     * Retrieves the services id for this resource.
     *
     * @return The services id.
     */
    public final String getServiceID() {
        return this.serviceID;
    }

    /**
     * Checks if the resource represented by the current <code>ResourceDescriptor</code> object is on the same machine.
     *
     * @return <code>true</code> if the resource is on the same machine and <code>false</code> if not.
     */
    public final boolean isLocalResource() {
        return this.isLocalResource;
    }

    /**
     * Retrieves the socket address of the resource.
     *
     * @return The socket address of the resource.
     */
    public final SocketAddress getSocketAddress() {
        return this.socketAddress;
    }

    /**
     * Retrieves the resource group.
     *
     * @return The resource group.
     */
    public String getServiceGroup() {
        return this.serviceGroup;
    }

    /**
     * Retrieves the resource IP address.
     *
     * @return The resource IP address.
     */
    public String getIPAddress() {
        // Returns null when the descriptor was built without an address.
        return this.ipAddress == null ? null : ipAddress.getHostAddress();
    }

    /**
     * Retrieves the resource port.
     *
     * @return The resource port.
     */
    public int getPort() {
        return this.port;
    }

    /**
     * Retrieves the preferred services of this resource.
     *
     * @return The preferred services.
     * @throws MessagingException if <code>isLocalResource()</code> is false.
     */
    public UsedServices getpreferredServices() throws MessagingException {
        // Only local descriptors expose used services; remote ones throw 10199. A local descriptor
        // built through the four-argument constructor returns null here.
        if (! this.isLocalResource()) {
            throw new MessagingException("10199", new String[] {"Used Services not found !"});
        }
        return this.preferredServices;
    }

}	// ResourceDescriptor
