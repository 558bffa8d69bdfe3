package com.selsavia.arch.messaging;

import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.crc.CrcManager;
import com.selsavia.arch.util.script.ReportFormatter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Defines a multicast message.
 *
 */
public class MultiCastMessage {
	
	// Log object
	private static final Log LOG = LogFactory.getLog(MultiCastMessage.multiCastMessageClass == null ? (MultiCastMessage.multiCastMessageClass = classForName("com.selsavia.arch.messaging.MultiCastMessage")) : MultiCastMessage.multiCastMessageClass);
	
	/**
	 * Defines the alive message
	 */
	public static final int COMMAND_ALIVE = 1;

	/**
	 * Defines a request for a resource message
	 */
	static final int COMMAND_REQUEST_RESOURCE = 2;

	/**
	 * Defines the shutdown message
	 */
	public static final int COMMAND_SHUTDOWN = 9;

	/**
	 * Defines the panic message
	 */
	static final int COMMAND_PANIC = 10;

	/**
	 * Defines the apply updates message
	 */
	public static final int COMMAND_APPLY_UPDATES = 11;

	/**
	 * Defines the promote message
	 */
	public static final int COMMAND_PROMOTE_TO_PRIMARY = 12;

	/**
	 * Defines the resource list
	 */
	public static final int COMMAND_STORED_LIST_CHANGED = 13;
	

	/**
	 * Defines the crc header length
	 */
	public static final int TOKEN_LENGTH = 8;

	/**
	 * Defines the payload quantity length
	 */
	public static final int FULL_SIZE_LENGTH = 4;

	/**
	 * Defines the server port qty
	 */
	public static final int PORT_LENGTH = 4;

	/**
	 * Defines the command qty
	 */
	public static final int COMMAND_LENGTH = 4;

	/**
	 * Defines the services factor
	 */
	public static final int SERVICES_ID_QTD_LENGTH = 2;

	/**
	 * Defines the header length
	 */
	private static final int HEADER_LENGTH = 
		TOKEN_LENGTH + FULL_SIZE_LENGTH + PORT_LENGTH + COMMAND_LENGTH + SERVICES_ID_QTD_LENGTH; // 22

	/**
	 * Defines the service qty
	 */
	public static final int SERVICE_ID_LENGTH = 7;

	/**
	 * Defines the number of the service
	 */
	private static final int SERVICE_TYPE_LENGTH = 3;

	/**
	 * Defines the number of the service
	 */
	private static final int SERVICE_NUMBER_LENGTH = 4;

	/**
	 * Defines the crc footer length
	 */
	public static final int CRC_LENGTH = 8;

	/**
	 * Defines the multicast IP address
	 */
	private final String ipAddress; 

	/**
	 * Defines the multicast port
	 */
	private int port = 0;

	/**
	 * Defines the message command
	 */
	private int command = 0;

	/**
	 * Defines the message factor
	 */
	private int servicesTypeQuantity = 0;

	/**
	 * Defines the payload
	 */
	private byte[] messageBody = null;
	
	/**
	 * Defines the package buffer.
	 */
	private byte[] multicastBufferData = null;

	
	/**
	 * Validates the Ip address, port and command information
	 * @param ipAddress The multicast ip address of this object.
	 * @param port The multicast port of this object.
	 * @param command The command associated with this object.
	 * @throws MessagingException Information is not considered valid.
	 */
	private MultiCastMessage(
		final String ipAddress, 
		final int port, 
		final int command 
		) throws MessagingException {

		try {
	        // The port must be positive and the command non-negative. The address is resolved by
	        // name: an unknown host gives 10103, and the other invalid inputs give 10111.
	        if (port <= 0 || ipAddress == null || InetAddress.getByName(ipAddress) == null || command < 0 ) {
	            throw new MessagingException("10111");
	        }
        }
        catch (UnknownHostException e) {
            throw new MessagingException("10103", e);
        }
        this.ipAddress = ipAddress;
	    this.port = port;
	    this.command = command;
	}
	
	/**
	 * Constructor. 
	 * @param ipAddress The multicast ip address of this object.
	 * @param port The multicast port of this object.
	 * @param command The command associated with this object.
	 * @param resourcesList List of resources to be answered to the message.
	 * @throws MessagingException Information is not considered valid.
	 */
	public MultiCastMessage(
		final String ipAddress, 
		final int port, 
		final int command, 
		final List resourcesList
		) throws MessagingException {

		// A panic message cannot carry resources, so it is rejected with 10108.
		this(ipAddress, port, command);
        if (command == COMMAND_PANIC) {
            throw new MessagingException("10108");
        }
        if (resourcesList == null) {
            throw new MessagingException("10199", new String[] {"Can't create a message with resources in a null state !"});
        }

        // Validates and adds the service list
        messageBody = new byte[resourcesList.size() * SERVICE_ID_LENGTH];
        // Each resource takes its own 7-byte slot, so slot i starts at byte 7*i.
        int headerIndex = 0;
        for (Iterator iterator = resourcesList.iterator(); iterator.hasNext();) {
            ResourceDescriptor service = (ResourceDescriptor) iterator.next();
            addService(service.getServiceGroup(), service.getServiceNumber(), headerIndex);
            headerIndex +=  SERVICE_ID_LENGTH;
        }
        // servicesTypeQuantity counts the services added, so an empty list is rejected here with
        // 10108.
        if (servicesTypeQuantity == 0) {
            throw new MessagingException("10108");
        }
	}
	
	/**
	 * Constructor. 
	 * @param ipAddress The multicast ip address of this object.
	 * @param port The multicast port of this object.
	 * @param command The command associated with this object.
	 * @param serviceId The service id of the single service in the message.
	 * @throws MessagingException Information is not considered valid.
	 */
	public MultiCastMessage(
		final String ipAddress, 
		final int port, 
		final int command, 
		final String serviceId
		) throws MessagingException {

		this(ipAddress, port, command);
        if (command == COMMAND_PANIC) {
            throw new MessagingException("10108");
        }
        if (serviceId == null) {
            throw new MessagingException("10199", new String[] {"Can not create a message with serviceID in a null state !"});
        }
        // Just adds the service
        messageBody = new byte[SERVICE_ID_LENGTH];
        // ServiceKey splits the id into its prefix and numeric part, and addService rebuilds them
        // into the 7-byte form.
        addService(ServiceKey.getRef(ServiceKey.getPrefix(serviceId)).getPrefix(), (int)ServiceKey.getIdNumber(serviceId), 0);
	}
	
	/**
	 * Constructor. 
	 * @param ipAddress The multicast ip address of this object.
	 * @param port The multicast port of this object.
	 * @param command The command associated with this object.
	 * @param buffer The buffer, which is considered the payload of the message
	 * @throws MessagingException Information is not considered valid.
	 */
	public MultiCastMessage(
		final String ipAddress, 
		final int port, 
		final int command, 
		final byte[] buffer
		) throws MessagingException {

		// This form accepts any command, including panic. The array is stored as given, not
		// copied.
		this(ipAddress, port, command);
        if (buffer == null) {
            throw new MessagingException("10108");
        }
        messageBody = buffer;
	}
	
	/**
	 * Constructor, used by the listener thread
	 * @param pkt The packet received by MulticastSocketListener
	 * @throws MessagingException Information is not considered valid.
	 */
	public MultiCastMessage(DatagramPacket pkt) throws MessagingException 
	{		
		// getData returns the whole backing array, which can be longer than the datagram. Only the
		// size field inside the data bounds what is read.
		byte[] msgData = pkt.getData();
		// The sender's address, later given to every ResourceDescriptor built from this message.
		this.ipAddress = pkt.getAddress().getHostAddress();
		validateMessage(msgData);
		// Header and body are parsed only after the size and CRC checks pass.
		parseUDPHeader(msgData);
		parseUDPMessageBody(msgData);
	}
	
	/**
	 * Used only by the multicast listener. 
	 * @return The list of resources contained in this message.
	 * @throws MessagingException The quantity of length of the message body is inconsistent.
	 */
	public List getResourcesMessageBody() throws MessagingException 
	{
		ArrayList retorno = new ArrayList();
		if (servicesTypeQuantity > 0)
		{
			// The body is read in 7-byte entries. A trailing partial entry fails the bounds check
			// with 10111. For example, a 10-byte body fails when reading the number at bytes 10 to
			// 13.
			for (int i = 0; i < messageBody.length; i += SERVICE_ID_LENGTH) 
			{
				retorno.add(createResource(messageBody, i));
			}
		}
		else
		{
			// A zero service count is rejected with 10108, even when the body has bytes.
			throw new MessagingException("10108");
		}
		return retorno;
	}

	/**
	 * Used only by the multicast listener. 
	 * @return The resource information contained in this information.
	 * @throws MessagingException The message body is invalid.
	 */
	private ResourceDescriptor createResource(byte[] msgData, int cmdId) throws MessagingException
	{
	    // Each entry holds 3 characters of service type followed by 4 characters of service
	    // number. The number is parsed as decimal, unlike the hex header fields; for example,
	    // "0012" gives 12.
	    final String serviceCode   = getStringMessageEntry(msgData, cmdId, SERVICE_TYPE_LENGTH);
	    final int    serviceId = getIntMessageEntry(msgData, (cmdId += SERVICE_TYPE_LENGTH), SERVICE_NUMBER_LENGTH);
		try {
			// port is the value from the header, not the UDP source port.
			return new ResourceDescriptor(serviceId, serviceCode, InetAddress.getByName(ipAddress), port);
	    }
	    catch (UnknownHostException e) {
            throw new MessagingException("10103", e);
	    }
	}
	
	/** 
	 * Retrieves the multicast message body as a String
	 * @return The message body, formatted as a String 
	 */
	public String getStringMessageBody()
	{
		// Decoded with the platform default charset.
		return new String(getMessageBody());
	}
	
	/** 
	 * Retrieves the multicast message body as a byte array
	 * @return The message body, formatted as a byte array 
	 */
	public byte[] getMessageBody()
	{
		return messageBody;
	}
	
	/** 
	 * Retrieves the buffer to be written throughout the multicast socket/
	 * @return The message body, formatted as a byte array
	 * @throws MessagingException This class could not create the string representation of this message. 
	 */
	public byte[] getBuffer() throws MessagingException 
	{
		// The buffer is built once and cached. Later changes to messageBody are not reflected in
		// it. The layout is: 8-byte token, 4 hex digits of total size, 4 hex digits of port, 4 hex
		// digits of command, 2 hex digits of service count, the body, then 8 CRC characters. With
		// two services, the total is 22 + 14 + 8 = 44, written as "002c".
		if (multicastBufferData == null) {
			ByteArrayOutputStream bArrayOut = 
				new ByteArrayOutputStream(HEADER_LENGTH + messageBody.length + CRC_LENGTH);
			try 
			{						
				//add the crc token
				bArrayOut.write("05C0DFA2".getBytes());
				
				//add the full message size
				bArrayOut.write(
					ReportFormatter.setZerosOnLeft(Integer.toHexString(HEADER_LENGTH + messageBody.length +  CRC_LENGTH), FULL_SIZE_LENGTH).getBytes());
				
				//add the message port
				bArrayOut.write(
					ReportFormatter.setZerosOnLeft(Integer.toHexString(port), PORT_LENGTH).getBytes());
				
				//add the predetermined command
				bArrayOut.write(
					ReportFormatter.setZerosOnLeft(Integer.toHexString(command), COMMAND_LENGTH).getBytes());   
				// The service count is the body length divided by 7, written as hex, and 0 for
				// panic. For example, three services give "03".
				bArrayOut.write(
					ReportFormatter.setZerosOnLeft(Integer.toHexString(command == COMMAND_PANIC ? 0: messageBody.length / SERVICE_ID_LENGTH), SERVICES_ID_QTD_LENGTH).getBytes());   

				//adds the message body
				bArrayOut.write(messageBody);
				
				//get the response
				multicastBufferData = bArrayOut.toByteArray();
				
				//write the crc at the end
				bArrayOut.write(
					(CrcManager.getHexValue(multicastBufferData, 0, multicastBufferData.length).getBytes()));
				
				// The CRC covers the header and body bytes snapshotted just above. The final
				// buffer is that snapshot followed by the 8 CRC characters.
				multicastBufferData = bArrayOut.toByteArray();
				
			} 
			catch (IOException e) 
			{
				throw new MessagingException("10111", e);
			}
		}
		return multicastBufferData;
	}
	
	/** 
	 * Retrieves the ip address
	 * @return The message's ip address 
	 */
	public String getIPAdress()
	{
		return ipAddress;
	}
	
	/** 
	 * Retrieves the message port
	 * @return The message's port
	 */
	public int getPort()
	{
		return port;
	}
	
	/** 
	 * Retrieves the message command
	 * @return The message's command.
	 */
	public int getCommand()
	{
		return command;
	}
	

	/**
	 * Add a new service Type and number to the message body
	 * @param servicesType The type of the service to be added
	 * @param servicesNumber The number of the service to be added
	 * @param headerIndex position to put the Services Type and Number
	 */
    private void addService(final String servicesType, final int servicesNumber, final int headerIndex) {
        // The service id must be at least 7 bytes, or arraycopy throws IndexOutOfBoundsException.
        // Bytes beyond 7 are dropped.
        byte[] values = ServiceKey.getRef(servicesType).getService(Integer.toString(servicesNumber)).getBytes();
        System.arraycopy(values , 0, messageBody, headerIndex,  SERVICE_ID_LENGTH);
        this.servicesTypeQuantity++;
    }
    

	
	/**
	 * Method used to fill the <code>CommMessage</code> 
	 * @param msgData 
	 */
	private void parseUDPHeader(byte[] msgData) throws MessagingException
	{
		// Skips the token and the size field. Port, command and count are then read as hex.
		int pos = TOKEN_LENGTH + FULL_SIZE_LENGTH;
		port                = getHexToIntMessageEntry(msgData, pos, PORT_LENGTH);
		pos = pos + PORT_LENGTH;
		command             = getHexToIntMessageEntry(msgData, pos, COMMAND_LENGTH);
		pos = pos + COMMAND_LENGTH;
		servicesTypeQuantity = getHexToIntMessageEntry(msgData, pos, SERVICES_ID_QTD_LENGTH);
	}
	
	/**
	 * Method used to fill the <code>CommMessage</code> 
	 * @param msgData 
	 */
	private void parseUDPMessageBody(byte[] msgData) throws MessagingException
	{
		int pos = HEADER_LENGTH;
		// The body length is the size field minus 22 minus 8. For example, a size of 0x2c (44)
		// gives a 14-byte body holding two services. The CRC tail is not copied.
		messageBody = new byte[ getHexToIntMessageEntry(msgData, TOKEN_LENGTH, FULL_SIZE_LENGTH) - pos - CRC_LENGTH];
		System.arraycopy(msgData , pos, messageBody, 0, messageBody.length);
	}
	
	/**
	 * Verifies the message to see if its valid.
	 * @param msgData The data to be verified.
	 */
	private void validateMessage(byte[] msgData) throws MessagingException
	{
		// A packet needs at least 30 bytes and must start with the token. The token is compared
		// case-insensitively.
		if (msgData.length < HEADER_LENGTH + CRC_LENGTH || 
				!new String(msgData, 0, TOKEN_LENGTH).equalsIgnoreCase("05C0DFA2"))
		{
			LOG.warn("Invalid UDP msg: '" + new String(msgData) + "'");
            throw new MessagingException("10111");
		}
		int expectedSize = getHexToIntMessageEntry(msgData, TOKEN_LENGTH, FULL_SIZE_LENGTH);
		// The declared size must cover header and CRC and fit within the received data. Any bytes
		// past it are ignored.
		if (expectedSize < HEADER_LENGTH + CRC_LENGTH || expectedSize > msgData.length)
		{
            throw new MessagingException("10111");
		}
		// The CRC text is the last 8 bytes within the declared size. It is checked against every
		// byte before it.
		if (!CrcManager.verify(getStringMessageEntry(msgData, expectedSize - CRC_LENGTH, CRC_LENGTH), msgData, 0, expectedSize - CRC_LENGTH))
        {
            throw new MessagingException("10111");
        }
	}
	
	/**
	 * Retrieves an int from the buffer, using an String representation of this int at the given hex format.
	 * @param buffer The buffer, where the factor should be found.
	 * @param from Initial position of extracting factor value.
	 * @param length The length of the integer within the buffer. If the length exceeds the buffer limit 
	 * 					a <code>MessagingException</code> exception is thrown.
	 * @return The index of the respective data.
	 * @throws MessagingException the Integer couldn't be extracted properly.
	 */
	private final int getHexToIntMessageEntry(byte[] buffer, int from, int length) throws MessagingException 
	{
		try
		{
			// Fields are trimmed before parsing, so space-padded hex values are accepted.
			return Integer.parseInt(getStringMessageEntry(buffer, from, length), 16);
		}
		catch (NumberFormatException e)
		{
			throw new MessagingException("10111", e);
		}
	}

	/**
	 * Retrieves an int from the buffer, using an String representation of this int.
	 * @param buffer The buffer, where the factor should be found.
	 * @param from Initial position of extracting factor value.
	 * @param length The length of the integer within the buffer. If the length exceeds the buffer limit 
	 * 					a <code>MessagingException</code> exception is thrown.
	 * @return The index of the respective data.
	 * @throws MessagingException the Integer couldn't be extracted properly.
	 */
	private final int getIntMessageEntry(byte[] buffer, int from, int length) throws MessagingException 
	{
		try
		{
			return Integer.parseInt(getStringMessageEntry(buffer, from, length));
		}
		catch (NumberFormatException e)
		{
			throw new MessagingException("10111", e);
		}
	}	

	/**
	 * Reads the a string within the buffer from a given position and for a given length.
	 * @param buffer The buffer to be read
	 * @param from Initial position of extracting factor value.
	 * @param length The length of the string to be read within the buffer
	 * @return The extracted string, trimmed.
	 * @throws MessagingException length exceeded the limit of the buffer or any of the parameters where invalid.
	 */
	private final String getStringMessageEntry(byte[] buffer, int from, int length) throws MessagingException
	{
		// Every field read passes through this check, so a malformed packet yields 10111 instead
		// of an index exception.
		if (buffer == null || from < 0 || length < 0 || from + length > buffer.length)
		{
			throw new MessagingException("10111");
		}
		return new String(buffer, from, length).trim();
	}
	
	static Class multiCastMessageClass;// com.selsavia.arch.messaging.MultiCastMessage
	
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
}	// MultiCastMessage
