/*
 * Builds and parses the datagram form of a multicast command: a fixed text header of hex fields, a
 * body of seven-byte service IDs or free bytes, and a trailing CRC. Outgoing messages come from
 * the public constructors, which all first check address, port and command through the private one
 * and then fill messageBody; getBuffer serializes header, body and CRC once and caches the result.
 * Incoming packets go through the DatagramPacket constructor, which checks token and CRC first and
 * only then reads header fields and body. getResourcesMessageBody turns the body back into
 * ResourceDescriptor objects bound to the sender's address and port.
 */
package com.selsavia.arch.messaging;

import com.selsavia.arch.util.crc.CrcManager;
import com.selsavia.arch.util.types.StringHelper;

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
 * Transforma mensagens recebidas via multicast em comandos para o sistema.
 */
public class MultiCastMessage
{
    /**
     * The logger category comes from a Class loaded by name through loadClass and kept in
     * multiCastMessageClass for later reads; if the class is not found, NoClassDefFoundError is
     * raised during class initialization.
     */
    private final static Log LOG = LogFactory
            .getLog(MultiCastMessage.multiCastMessageClass == null
            ? (multiCastMessageClass = loadClass(decode(toChars(""))))
            : MultiCastMessage.multiCastMessageClass);

    /**
     * Command codes travel as the four-character hex command field. COMMAND_PANIC is the only code
     * handled specially: the list and String constructors refuse it, and getBuffer gives it a
     * service count of zero.
     */
    public static final int COMMAND_ALIVE = 1;

    static final int COMMAND_REQUEST_RESOURCE = 2;

    public static final int COMMAND_SHUTDOWN = 9;

    static final int COMMAND_PANIC = 10;

    public static final int COMMAND_PROMOTE_TO_PRIMARY = 12;

    public static final int COMMAND_STORED_LIST_CHANGED = 13;
    

    /**
     * Comando que indica que um runner mudou de estado
     */
    public static final int COMMAND_RUNNER_CHANGED = 14;

    public static final int COMMAND_STW_BDAY_JUST_OPENED = 15;

    /**
     * Indica que algum COD mudou seu estado (connected/disconected).
     */
    public static final int COMMAND_COD_ROUTING = 16;

    public static final int COMMAND_TANDEM_CHANGED = 17;

    public static final int COMMAND_SW_CLOSED = 18;

    public static final int COMMANDD_SW_SIGOPENED = 19;

    public static final int COMMAND_VERIFY_POS_ENABLED = 20;

    public static final int COMMAND_RESPONSE_POS_ENABLED = 21;

    /**
     * Comando enviado por um POS informando que um pos foi inserido remotamente
     */
    public static final int COMMAND_VERIFY_POS_INSERT = 22;

    /**
     * Comando enviado em modo multicast em resposta a um COMMAND_VERIFY_POS_INSERT
     */
    public static final int COMMAND_RESPONSE_POS_INSERT = 23;

    public static final int COMMAND_WALK_THE_LINE_CHANGED = 24;

    public static final int COMMAND_DUAL_BUMP_CHANGED = 25;

    public static final int COMMAND_DUALDISPLAY_CHANGED = 26;

    public static final int COMMAND_DUALPOINT_DOUBLEBUMP_CHANGED = 28;

    public static final int COMMAND_MOBILE_PAYMENT_CHANGED = 29;

    public static final int COMMAND_PRINTONSERVE_CHANGED = 31;

    public static final int COMMAND_DTAUTOMERGE_CHANGED = 32;

    /**
     * Widths in characters of the header fields, in the order getBuffer writes them; numeric
     * fields are lowercase hex from Integer.toHexString, brought to these widths by
     * StringHelper.setZerosOnLeft.
     */
    public static final int TOKEN_LENGTH = 8;
    public static final int FULL_SIZE_LENGTH = 4;
    public static final int PORT_LENGTH = 4;
    public static final int COMMAND_LENGTH = 4;
    public static final int SERVICES_ID_QTD_LENGTH = 2;
    /**
     * 8 + 4 + 4 + 4 + 2 = 22, so the body always starts at offset 22 of a packet.
     */
    private static final int HEADER_LENGTH =
            TOKEN_LENGTH + FULL_SIZE_LENGTH + PORT_LENGTH +
            COMMAND_LENGTH + SERVICES_ID_QTD_LENGTH;

    /**
     * Each service ID fills seven body bytes, matching the split ResourceDescriptor makes after
     * the third character.
     */
    public static final int SERVICE_ID_LENGTH = 7;

    /**
     * Tamanho do nome do tipo de servico.
     * Ex: PAY,PAG
     */
    private static final int SERVICE_TYPE_LENGTH = 3;

    /**
     * Tamanho da numeracao do servico.
     */
    private static final int SERVICE_NUMBER_LENGTH = 4;

    /**
     * The CRC text comes last and covers every byte before it.
     */
    public static final int CRC_LENGTH = 8;

    /** Endereco de onde veio a mensagem*/
    private final String ipAddress;

    /** Porta de onde veio a mensagem*/
    private int port = 0;

    /** Comando da mensagem.*/
    private int command = 0;

    /** Quantidade de servicos no corpo*/
    private int serviceCount = 0;

    /** cada serviceID/tipoDeservico tem 7 chars*/
    private byte[] messageBody = null;

    /** Array de bytes do buffer*/
    private byte[] cachedBuffer = null;

    /**
     * Rejects a port of zero or less, a null or unresolvable address, and a negative command; a
     * resolution failure is wrapped with its cause.
     */
    private MultiCastMessage(final String ipAddress, int port, int command)
            throws MsgException
    {
        try
        {
            if ((port <= 0) || (ipAddress == null)
                    || (InetAddress.getByName(ipAddress) == null)
                    || (command < 0))
            {
                throw new MsgException(encodedStrings[6]);
            }
        }
        catch (final UnknownHostException e)
        {
            throw new MsgException(encodedStrings[1], e);
        }

        this.ipAddress = ipAddress;
        this.port = port;
        this.command = command;
    }


    /**
     * Every list element must be a ResourceDescriptor, or the cast fails. The body gets exactly
     * seven bytes per element. An ID whose getBytes yields fewer than seven bytes makes
     * System.arraycopy throw, and a longer one is cut to seven.
     */
    public MultiCastMessage(final String ipAddress, int port, int command,
            final List resources) throws MsgException
    {
        this(ipAddress, port, command);

        if (command == COMMAND_PANIC)
        {
            throw new MsgException(encodedStrings[0]);
        }

        if (resources == null)
        {
            throw new MsgException(encodedStrings[2], new String[]
            { encodedStrings[3], });
        }

        int index = 0;
        messageBody = new byte[resources.size() * MultiCastMessage.SERVICE_ID_LENGTH];

        for (final Iterator i = resources.iterator(); i.hasNext();)
        {
            final ResourceDescriptor descriptor = (ResourceDescriptor)i.next();
            final String serviceId = descriptor.getServiceID();

            copyServiceId(serviceId, index, MultiCastMessage.SERVICE_ID_LENGTH);
            index += MultiCastMessage.SERVICE_ID_LENGTH;
        }

        // Only an empty list reaches here with serviceCount still zero, because each copy raises
        // the count by one.
        if ((command != COMMAND_PANIC) && (serviceCount == 0))
        {
            throw new MsgException(encodedStrings[0]);
        }
    }


    /**
     * The whole string becomes the body. copyServiceId raises serviceCount to 1 here, so getBuffer
     * writes a service count of 1 whatever the body length.
     */
    public MultiCastMessage(final String ipAddress, int port, int command,
            final String body) throws MsgException
    {
        this(ipAddress, port, command);
        if (command == COMMAND_PANIC)
        {
            throw new MsgException(encodedStrings[0]);
        }

        if (body == null)
        {
            throw new MsgException(encodedStrings[0], new String[]
            { encodedStrings[7], });
        }
        
        messageBody = new byte[body.length()];
        copyServiceId(body, 0, body.length());
    }


    /**
     * The array is stored as given, and PANIC is accepted here. serviceCount stays zero, so
     * getBuffer derives the count as length / 7 and getResourcesMessageBody throws.
     */
    public MultiCastMessage(final String ipAddress, int port, int command,
            final byte[] body) throws MsgException
    {
        this(ipAddress, port, command);
        if (body == null)
        {
            throw new MsgException(encodedStrings[0]);
        }
        this.messageBody = body;

    }


    /**
     * Monta a mensagem a partir de um pacote recebido, validando token e CRC.
     */
    public MultiCastMessage(final DatagramPacket packet) throws MsgException
    {
        // The whole backing array is parsed, not just the received length. Port and command come
        // from the header text rather than from the packet's source port.
        final byte[] data = packet.getData();
        this.ipAddress = packet.getAddress().getHostAddress();

        // Verification must come first: readHeaderFields and readBody trust the token and the
        // full-size field that it checks.
        verifyPacket(data);
        readHeaderFields(data);
        readBody(data);
    }


    /**
     * Walks the body in seven-byte steps, so the number of descriptors follows the body length
     * rather than serviceCount. For example, a 21-byte body gives three. A length that is not a
     * multiple of seven makes readField throw on the last partial slot.
     */
    public List getResourcesMessageBody() throws MsgException
    {
        final List list = new ArrayList();

        if (serviceCount > 0)
        {
            for (int i = 0; i < messageBody.length; i +=
                    SERVICE_ID_LENGTH)
            {
                list.add(toResourceDescriptor(messageBody, i));
            }
        }
        else
        {
            throw new MsgException(encodedStrings[0]);
        }

        return list;
    }


    /**
     * Each ID is trimmed, and the sender address is resolved again for every descriptor.
     */
    private ResourceDescriptor toResourceDescriptor(byte[] messageBody2, int i)
            throws MsgException
    {
        final String serviceId =
                readField(messageBody2, i, SERVICE_ID_LENGTH);
        try
        {
            return new ResourceDescriptor(serviceId, InetAddress
                    .getByName(ipAddress), port);
        }
        catch (final UnknownHostException e)
        {
            throw new MsgException(encodedStrings[1], e);
        }
    }


    /**
     * Bytes are decoded with the platform default charset.
     */
    public String getStringMessageBody()
    {
        return new String(getMessageBody());
    }


    /**
     * Returns the internal array itself. Changes made through it after getBuffer has run are not
     * reflected in the cached buffer.
     */
    public byte[] getMessageBody()
    {
        return messageBody;
    }


    /**
     * Serializa a mensagem (cabecalho, corpo e CRC); o resultado fica em cache.
     */
    public byte[] getBuffer() throws MsgException
    {
        // The cache is built once; later calls return the same array even if state has changed.
        if (cachedBuffer == null)
        {
            final ByteArrayOutputStream stream =
                    new ByteArrayOutputStream(HEADER_LENGTH +
                            messageBody.length + CRC_LENGTH);

            try
            {
                // The token goes first; it is the same value verifyPacket compares against,
                // ignoring case.
                stream.write(encodedStrings[4].getBytes());

                // Full size counts header, body and CRC. For example, a 14-byte body gives 22 + 14
                // + 8 = 44, written as hex 2c.
                stream.write(StringHelper.setZerosOnLeft(Integer
                        .toHexString(HEADER_LENGTH + messageBody.length +
                                CRC_LENGTH), FULL_SIZE_LENGTH).getBytes());
                stream.write(StringHelper.setZerosOnLeft(Integer
                        .toHexString(port), PORT_LENGTH).getBytes());
                stream.write(StringHelper.setZerosOnLeft(Integer
                        .toHexString(command), COMMAND_LENGTH).getBytes());

                /* PANIC messages does not have services defined here */
                final int realServices =
                        (command == COMMAND_PANIC) ? 0
                        : (serviceCount > 0)
                        ? serviceCount : (messageBody.length /
                        SERVICE_ID_LENGTH);
                // PANIC always sends zero. Otherwise the stored serviceCount is used, or body
                // length / 7 when it is zero. The field is two hex characters wide.
                stream.write(StringHelper.setZerosOnLeft(Integer
                        .toHexString(realServices), SERVICES_ID_QTD_LENGTH)
                        .getBytes());

                stream.write(messageBody);

                // This snapshot holds header and body only, so the CRC is computed over exactly
                // those bytes. The stream then keeps growing, and the second snapshot adds the
                // CRC.
                cachedBuffer = stream.toByteArray();

                stream.write(CrcManager
                        .getHexValue(cachedBuffer, 0, cachedBuffer.length)
                        .getBytes());

                cachedBuffer = stream.toByteArray();
            }
            catch (final java.io.IOException e)
            {
                throw new MsgException(encodedStrings[6], e);
            }
        }

        return cachedBuffer;
    }


    public String getIPAdress()
    {
        return ipAddress;
    }


    public int getPort()
    {
        return port;
    }


    public int getCommand()
    {
        return command;
    }


    /**
     * Copies quantity bytes from the string's default-charset encoding into messageBody at index.
     * The count rises by one per call, whatever quantity is.
     */
    private void copyServiceId(final String serviceId, int index,
            int quantity)
    {
        System.arraycopy(serviceId.getBytes(), 0, messageBody, index,
                quantity);
        serviceCount++;
    }


    /**
     * Skips the token and full-size fields, then reads port at offset 12, command at 16 and
     * service count at 20, each as hex.
     */
    private void readHeaderFields(byte[] data) throws MsgException
    {
        int pos = TOKEN_LENGTH + FULL_SIZE_LENGTH;
        port = parseHexField(data, pos, PORT_LENGTH);
        pos += PORT_LENGTH;
        command = parseHexField(data, pos, COMMAND_LENGTH);
        pos += COMMAND_LENGTH;
        serviceCount = parseHexField(data, pos, SERVICES_ID_QTD_LENGTH);
    }


    /**
     * Body size is full size minus 30. For example, full size 2c (44) copies 14 bytes from offset
     * 22. A negative size, or one larger than the array allows, is rejected.
     */
    private void readBody(byte[] data) throws MsgException
    {
        final int fullSize = parseHexField(data, TOKEN_LENGTH, FULL_SIZE_LENGTH);
        final int messageBodySize = fullSize - HEADER_LENGTH - CRC_LENGTH;
        if ((messageBodySize < 0)
                || (messageBodySize > data.length - HEADER_LENGTH - CRC_LENGTH))
        {
            throw new MsgException(encodedStrings[6]);
        }
        messageBody = new byte[messageBodySize];
        System.arraycopy(data, HEADER_LENGTH, messageBody, 0,
                messageBody.length);
    }


    /**
     * Verifica o token e o CRC do pacote; pacotes invalidos sao logados e rejeitados.
     */
    private void verifyPacket(byte[] data) throws MsgException
    {

        // Needs at least 30 bytes and a matching token before the CRC is checked. The CRC is read
        // from fullLength - 8 and covers bytes 0 to fullLength - 9; readField rejects a full
        // length that falls outside the array.
        if ((data.length >= HEADER_LENGTH + CRC_LENGTH)
                && new String(data, 0, TOKEN_LENGTH)
                .equalsIgnoreCase(encodedStrings[4]))
        {
            final int fullLength =
                    parseHexField(data, TOKEN_LENGTH, FULL_SIZE_LENGTH);
            final String crc =
                    readField(data, fullLength - CRC_LENGTH, CRC_LENGTH);
            if (!CrcManager
                    .verify(crc, data, 0, fullLength - CRC_LENGTH))
            {
                throw new MsgException(encodedStrings[6]);
            }
        }
        else
        {
            // Trailing zero bytes, the unused tail of the receive buffer, are cut before the raw
            // text is logged.
            int trailing = data.length;
            while ((trailing > 0) && (data[trailing - 1] == 0))
            {
                trailing--;
            }
            LOG.warn(new StringBuffer().append(encodedStrings[5])
                    .append(new String(data, 0, trailing)).append("")
                    .toString());
            throw new MsgException(encodedStrings[6]);
        }
    }


    /**
     * Fields are trimmed before parsing, so space padding is accepted. Non-hex text becomes
     * MsgException with the parse error as cause.
     */
    private int parseHexField(byte[] data, int i, int length) throws MsgException
    {
        try
        {
            return Integer.parseInt(readField(data, i, length), 16);
        }
        catch (final NumberFormatException e)
        {
            throw new MsgException(encodedStrings[6], e);
        }
    }


    private int parseDecimalField(byte[] data, int i, int length)
            throws MsgException
    {
        return Integer.parseInt(readField(data, i, length));
    }


    /**
     * Le um campo de texto do array, sem espacos nas pontas.
     */
    private String readField(byte[] data, int i, int length)
            throws MsgException
    {
        // Refuses a null array, negative offset or length, and any range running past the end of
        // the array.
        if ((data == null) || (i < 0) || (length < 0) ||
                ((i + length) > data.length))
        {
            throw new MsgException(encodedStrings[6]);
        }

        return new String(data, i, length).trim();
    }


    /**
     * Combines the command number with the body decoded as text.
     */
    public String toString()
    {
        return new StringBuffer().append(encodedStrings[9]).append(command)
                .append(encodedStrings[8]).append(getStringMessageBody())
                .append("").toString();
    }

//----------------------------------------------------------------------------------------------------
// HELPER METHODS
//----------------------------------------------------------------------------------------------------

    /**
     * @see Class#forName(java.lang.String)
     * @param className
     * @return Class
     */
    static Class loadClass(final String className)
    {
        // A missing class is reported as NoClassDefFoundError carrying the original message.
        try
        {
            return Class.forName(className);
        }
        catch (final ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Set on first use by the LOG initializer and reused afterwards.
     */
    static Class multiCastMessageClass;

// ---------------------------------------------------------------------------
//  CRYPTO METHODS
// ---------------------------------------------------------------------------

    private static String[] encodedStrings = new String[]
    { decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")), };

    /**
     * Returns the characters of src. A one-character string first has that character XORed with
     * 0x35.
     */
    static private char[] toChars(String src)
    {
        final char[] data = src.toCharArray();
        if (data.length == 1)
            data[0] = (char)(data[0] ^ 0x35);
        return data;
    }

    /**
     * XORs each character in place with one of five values chosen by index modulo 5, so the array
     * passed in is overwritten; the result is interned.
     */
    static private String decode(char[] cipherChars)
    {
        int i = 0;
        final char[] data = cipherChars;
        final int encodedTextLen = data.length;
        while (i < encodedTextLen)
        {
            int xorSeq;
            switch (i % 5)
            {
                case 0:
                    xorSeq = (char)0x5c;
                    break;
                case 1:
                    xorSeq = (char)0x38;
                    break;
                case 2:
                    xorSeq = (char)0x40;
                    break;
                case 3:
                    xorSeq = (char)0x1c;
                    break;
                default:
                    xorSeq = (char)0x35;
                break;
            }

            data[i] = (char)(data[i] ^ xorSeq);
            ++ i;
        }

        return (new String(data)).intern();
    }
}
