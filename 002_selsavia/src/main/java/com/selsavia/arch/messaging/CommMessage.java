package com.selsavia.arch.messaging;

import com.selsavia.arch.datatypes.IServiceCode;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.util.crc.CrcManager;
import com.selsavia.arch.util.script.ReportFormatter;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.utf.UTF8Converter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommMessage {
    protected static final int CMD_PING = 65335;
    public static final int CMD_ERROR = 0; // 0

    public static final int CMD_PROD_STORE = CMD_ERROR + 1; // 1

    public static final int CMD_CALL_CENTER_NP6 = CMD_PROD_STORE + 12; // 13

    public static final int CMD_PROD_NOTIFY_SUCCESS = 15001;
    public static final int CMD_PROD_UNAVAILABLE_STATUS = CMD_PROD_NOTIFY_SUCCESS + 1;
    public static final int CMD_PROD_BACKUP = CMD_PROD_UNAVAILABLE_STATUS + 1;
    public static final int CMD_PROD_SWITCH_TO_PRIMARY = CMD_PROD_BACKUP + 1;
    public static final int CMD_PROD_QUERY_DATA = CMD_PROD_SWITCH_TO_PRIMARY + 1;
    public static final int CMD_PROD_PULL_ORDERS = CMD_PROD_QUERY_DATA + 1;

    public static final int CMD_PROD_GET_PROPERTIES = CMD_PROD_PULL_ORDERS + 1;

    public static final int CMD_BEEP = 1007;
    public static final int CMD_SPEED_OF_SERVICE = 1008;
    public static final int CMD_PRINTER_PRINT = 10010;

    public static final int CMD_QUE_QUERY_ORDER = 1011;                     // used to query existence of an order number, in the KQ.
    public static final int CMD_QUE_QUERY_STATUS_ORDER = 1012;                     // used to query status of an order number, in the KQ.
    public static final int CMD_QUE_FORCE_TANDEM = 1014;
    public static final int CMD_QUERY_QUEUE_KEY = 1015;
    public static final int CMD_QUE_RECALL = 1016;
    public static final int CMD_MFY_RETRIEVE_BE_LOG = 1017;
    public static final int CMD_QUE_QUERY_ORDER_ATTRIBUTE = 1018;           // used to query an order attribute, in the KQE.

    public static final int CMD_KVS_HELD = 10000;                           // used to allow the KVS to set an order on HELD.
    public static final int CMD_KVS_NEXT = CMD_KVS_HELD + 1;                       // used to allow KVS to NEXT.
    public static final int CMD_KVS_RECALL = CMD_KVS_NEXT + 1;                       // used to allow KVS to recall the last order.
    public static final int CMD_KVS_ZOOM = CMD_KVS_RECALL + 1;
    public static final int CMD_KVS_SERVE = CMD_KVS_ZOOM + 1;                   //used to allow the user to SERVE
    public static final int CMD_KVS_SOFT_BUMP_BUTTON = CMD_KVS_SERVE + 1;
    public static final int CMD_KVS_UNDO = CMD_KVS_SOFT_BUMP_BUTTON + 1;                    //used to allow the user to UNDO
    public static final int CMD_KVS_NEXT_EXECUTE = CMD_KVS_UNDO + 1;                //used when receives a NEXT calling code.
    public static final int CMD_KVS_ZOOM_EXECUTE = CMD_KVS_NEXT_EXECUTE + 1;
    public static final int CMD_KVS_RECALL_EXECUTE = CMD_KVS_ZOOM_EXECUTE + 1;
    public static final int CMD_KVS_SUBSCRIBE = CMD_KVS_RECALL_EXECUTE + 1;
    public static final int CMD_KVS_SEND_RECEIVE_ORDER = CMD_KVS_SUBSCRIBE + 1;
    public static final int CMD_KVS_ROTATE = CMD_KVS_SEND_RECEIVE_ORDER + 1;                //used when receives a ROTATE calling code.
    public static final int CMD_KVS_SOFT_BUMP = CMD_KVS_ROTATE + 1;                         //used when receives a SOFT_BUMP calling code.
    public static final int CMD_KVS_REFRESH_ORDERS = CMD_KVS_SOFT_BUMP + 1;

    public static final int CMD_WAY_BACKOFFICE_REQUEST = CMD_ERROR + 20; //20

    public static final int CMD_WAY_SYNC_TELOG = 17001; // 17001
    public static final int CMD_WAY_GENERATION_REPORT_FROM_POS = CMD_WAY_SYNC_TELOG + 1; // 17002
    public static final int CMD_WAY_VERIFY_REPORT_GENERATION = CMD_WAY_GENERATION_REPORT_FROM_POS + 1; // 17003
    public static final int CMD_WAY_APPLY_UPDATES = CMD_WAY_VERIFY_REPORT_GENERATION + 1;
    public static final int CMD_WAY_FILE_SERVER_LIST = CMD_WAY_APPLY_UPDATES + 1;
    public static final int CMD_WAY_FILE_SERVER_GET = CMD_WAY_FILE_SERVER_LIST + 1;
    public static final int CMD_WAY_LIST_SERVER_UNAVAILABLE = CMD_WAY_FILE_SERVER_GET + 1;
    public static final int CMD_WAY_FILE_SERVER_DELETE = CMD_WAY_LIST_SERVER_UNAVAILABLE + 1;
    public static final int CMD_WAY_PRINT = CMD_WAY_FILE_SERVER_DELETE + 1;
    public static final int CMD_WAY_GET_SW_AMOUNT_PETTY_CASH = CMD_WAY_PRINT + 1;
    public static final int CMD_WAY_REQUEST_DATA = CMD_WAY_GET_SW_AMOUNT_PETTY_CASH + 1;
    public static final int CMD_WAY_SW_OPEN_DAY = CMD_WAY_REQUEST_DATA + 1;
    public static final int CMD_WAY_SW_CLOSE_DAY = CMD_WAY_SW_OPEN_DAY + 1;
    public static final int CMD_WAY_SW_UPDATE_DATE_TIME = CMD_WAY_SW_CLOSE_DAY + 1;
    public static final int CMD_WAY_GET_NODES_PROPERTIES = CMD_WAY_SW_UPDATE_DATE_TIME + 1;

    public static final int CMD_SET_DATA = 18000;
    public static final int SET_SIDE_ONOFF_DATA = CMD_SET_DATA + 1;
    public static final int SET_ONOFF_AMOUNT_DISPLAY = SET_SIDE_ONOFF_DATA + 1;
    public static final int SET_CLEANUP_ORDERS = SET_ONOFF_AMOUNT_DISPLAY + 1;
    public static final int SET_KVS_TIMES_AVERAGE = SET_CLEANUP_ORDERS + 1;
    public static final int DISABLE_ORDER_GRILL_LINE_COLOR = SET_KVS_TIMES_AVERAGE + 1;
    public static final int ENABLE_ORDER_GRILL_LINE_COLOR = DISABLE_ORDER_GRILL_LINE_COLOR + 1;

    public static final int CMD_POS_APPLY_UPDATE_FILES = 19000;
    public static final int CMD_POS_RESTART_AFTER_UPDATE = CMD_POS_APPLY_UPDATE_FILES + 1;
    public static final int CMD_POS_UPDATE_WS_NAME = CMD_POS_RESTART_AFTER_UPDATE + 1;
    public static final int CMD_POS_UPDATE_FILE = CMD_POS_UPDATE_WS_NAME + 1;
    public static final int CMD_POS_UPDATE_USER_SECURITY_FILE = CMD_POS_UPDATE_FILE + 1;
    public static final int CMD_POS_VERIFY_CAN_OPEN = CMD_POS_UPDATE_USER_SECURITY_FILE + 1;
    public static final int CMD_POS_OPEN = CMD_POS_VERIFY_CAN_OPEN + 1;
    public static final int CMD_POS_VERIFY_CAN_CLOSE = CMD_POS_OPEN + 1;
    public static final int CMD_POS_CLOSE = CMD_POS_VERIFY_CAN_CLOSE + 1;
    public static final int CMD_POS_VERIFY_LAST_OPERATION_STATUS = CMD_POS_CLOSE + 1;
    public static final int CMD_POS_SYNC_DATE_TIME = CMD_POS_VERIFY_LAST_OPERATION_STATUS + 1;
    public static final int CMD_POS_SW_OPEN_RESULT = CMD_POS_SYNC_DATE_TIME + 1;
    public static final int CMD_POS_REQUEST_TELOG = CMD_POS_SW_OPEN_RESULT + 1;
    public static final int CMD_POS_SW_CLOSE_RESULT = CMD_POS_REQUEST_TELOG + 1;
    public static final int CMD_POS_DRAWER_COUNT = CMD_POS_SW_CLOSE_RESULT + 1;
    public static final int CMD_POS_UPDATE_FILE_BEGIN = CMD_POS_DRAWER_COUNT + 1;
    public static final int CMD_POS_UPDATE_FILE_PART = CMD_POS_UPDATE_FILE_BEGIN + 1;
    public static final int CMD_POS_UPDATE_FILE_END = CMD_POS_UPDATE_FILE_PART + 1;

    public static final int CMD_PRINTER_PRINT_RECEIPT_BEGIN = 20000 + 1;
    public static final int CMD_PRINTER_PRINT_RECEIPT_ITEM = CMD_PRINTER_PRINT_RECEIPT_BEGIN + 1;
    public static final int CMD_PRINTER_SET_POS_ID = CMD_PRINTER_PRINT_RECEIPT_ITEM + 1;
    public static final int CMD_PRINTER_PRINT_RECEIPT_VOID_ITEM = CMD_PRINTER_SET_POS_ID + 1;
    public static final int CMD_PRINTER_PRINT_RECEIPT_VOID_COUPON = CMD_PRINTER_PRINT_RECEIPT_VOID_ITEM + 1;
    public static final int CMD_PRINTER_PRINT_RECEIPT_END = CMD_PRINTER_PRINT_RECEIPT_VOID_COUPON + 1;               // used to mark the end of the receipt.
    public static final int CMD_PRINTER_IS_READY = CMD_PRINTER_PRINT_RECEIPT_END + 1;
    public static final int CMD_PRINTER_PROCESS_ITEMS = CMD_PRINTER_IS_READY + 1;                                       // used to ask the printer task to process events.
    public static final int CMD_PRINTER_DIRECT_IO = CMD_PRINTER_PROCESS_ITEMS + 1;
    public static final int CMD_PRINTER_GET_INFO = CMD_PRINTER_DIRECT_IO + 1;
    public static final int CMD_PRINTER_GET_CURRENT_GT = CMD_PRINTER_GET_INFO + 1;
    public static final int CMD_PRINTER_GET_CURRENT_VOIDED_RECEIPTS_AMOUNT = CMD_PRINTER_GET_CURRENT_GT + 1;
    public static final int CMD_PRINTER_SET_DATETIME = CMD_PRINTER_GET_CURRENT_VOIDED_RECEIPTS_AMOUNT + 1;
    public static final int CMD_PRINTER_GET_CURRENT_COUPON = CMD_PRINTER_SET_DATETIME + 1;
    public static final int CMD_PRINTER_PRINT_BANK_CHECK = CMD_PRINTER_GET_CURRENT_COUPON + 1;
    public static final int CMD_PRINTER_BEGIN_OF_DAY = CMD_PRINTER_PRINT_BANK_CHECK + 1;                            // used to print a BOD on the printer.
    public static final int CMD_PRINTER_PRINT_SKIM = CMD_PRINTER_BEGIN_OF_DAY + 1;                                  // used to ask the printer to print a SKIM report.
    public static final int CMD_PRINTER_PRINT_OPERATOR_SHIFT = CMD_PRINTER_PRINT_SKIM + 1;                          // used to ask the printer to print a Operator Shift report.
    public static final int CMD_PRINTER_PRINT_Z_REPORT = CMD_PRINTER_PRINT_OPERATOR_SHIFT + 1;                      // used to ask the printer to print a Z report.
    public static final int CMD_PRINTER_PRINT_MEMORY_DUMP = CMD_PRINTER_PRINT_Z_REPORT + 1;                         // used to ask the printer to print a Memory Dump report.
    public static final int CMD_PRINTER_PRINT_MEMORY_X = CMD_PRINTER_PRINT_MEMORY_DUMP + 1;                         // used to ask the printer to print a Memory X report.
    public static final int CMD_PRINTER_SHUTDOWN = CMD_PRINTER_PRINT_MEMORY_X + 1;                                  // used to ask the printer to shutdown itself.
    public static final int CMD_PRINTER_GET_DAYLIGHT_SAVINGS = CMD_PRINTER_SHUTDOWN + 1;
    public static final int CMD_PRINTER_GET_PRINTER_VOIDED = CMD_PRINTER_GET_DAYLIGHT_SAVINGS + 1;

    public static final int CMD_CUSTOM = 20100;
    public static final int CMD_FILE_TRANSFER = 20150;

    public static final int CMD_STO_CHECK_UPDATE = 21001;

    public static final int CMD_SEND_GENERIC_FILE = 22000;

    private static final Log LOG = LogFactory.getLog(CommMessage.class);

    public static final int SENDER_DESTINATION_SIZE = 7;
    public static final int HEADER_SIZE = 38;
    public static final int CRC_SIZE = 8;

    public static final int BUFFER_MAX_SIZE = 8;
    public static final int CMD_MAX_SIZE = 4;
    public static final int PARMAMETERS_MAX_SIZE = 4;

    public static final int MAX_NUMBER_OF_CMDS = 65535;
    public static final int MAX_PARAMETER_SIZE = 65535;

    public static final Integer ERROR_CODE_SOCKET_READ_TIMEOUT = new Integer(1);

    private static final char PARAMETER_DIVISOR = '\u0000';
    private static final String REGX_PARAMETERS_DIVISOR = "[" + PARAMETER_DIVISOR + "]";

    private String senderId;
    private String destinationId;

    private int commandId;

    private String parameters[] = new String[0];

    private byte[] payload = new byte[0];

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    private int offset = 0;

    private CommMessage() {
    }

    private void handleConstruction(String senderId, String destinationId, int type, String parameters[], byte[] payload)
            throws MessagingException {
        this.senderId = senderId;
        this.destinationId = destinationId;
        commandId = type;
        this.parameters = (parameters == null) ? this.parameters : parameters;
        this.payload = (payload == null) ? this.payload : payload;
        validateIntegrity();
    }

    public CommMessage(String senderId, String destinationId, int type, String[] parameters, byte[] payload)
            throws MessagingException {
        handleConstruction(senderId, destinationId, type, parameters, payload);
    }

    /**
     * Builds a message with parameters and no payload.
     *
     * @param senderId      the sender id.
     * @param destinationId the destination id.
     * @param commandId     the command id.
     * @param parameters    the parameters.
     * @throws MessagingException if the message can't be built because of an error
     *                            with the message structure.
     */
    public CommMessage(String senderId, String destinationId, int commandId, String[] parameters)
            throws MessagingException {
        if (parameters == null) {
            throw new MessagingException("10122");
        }
        handleConstruction(senderId, destinationId, commandId, parameters, null);
    }

    public CommMessage(InputStream is) throws IOException, MessagingException {
        if (is == null) {
            throw new RuntimeException("Can't create a message from a stream in a null state !");
        } else {
            int read = 0;
            byte[] startBuffer = new byte[HEADER_SIZE];

            for (int n; read < HEADER_SIZE; read += n) {
                n = is.read(startBuffer, read, HEADER_SIZE - read);
                if (n < 0) {
                    throw new EOFException("Stream ended before the message was complete !");
                }
            }
            offset = 0;

            String token = new String(startBuffer, offset, "05ce7611".length());
            offset += "05ce7611".length();

            if (token.equalsIgnoreCase("05ce7611")) {
                int packageSize = Integer.parseInt(new String(startBuffer, offset, BUFFER_MAX_SIZE).trim(), 16);
                offset += BUFFER_MAX_SIZE;
                if (packageSize < HEADER_SIZE + CRC_SIZE) {
                    throw new RuntimeException("Invalid message size '" + packageSize + "' !");
                }
                byte[] crcBuffer = new byte[CRC_SIZE];
                int type = -1;
                int parmSize = 0;

                // the header was already read, so only the body bytes are read here.
                byte[] buffer = readMessageBody(is, startBuffer, packageSize - CRC_SIZE);

                for (int j = 0, n; j < CRC_SIZE; j += n) { /* wait CRC to be read */
                    n = is.read(crcBuffer, j, CRC_SIZE - j);
                    if (n < 0) {
                        throw new EOFException("Stream ended before the message was complete !");
                    }
                }
                if (!CrcManager.verify(new String(crcBuffer), buffer, 0, buffer.length)) {
                    throw new RuntimeException("Invalid CRC !");
                }

                senderId = new String(buffer, offset, SENDER_DESTINATION_SIZE);
                offset += SENDER_DESTINATION_SIZE;
                destinationId = new String(buffer, offset, SENDER_DESTINATION_SIZE);
                offset += SENDER_DESTINATION_SIZE;
                String hexa = new String(buffer, offset, CMD_MAX_SIZE).trim();
                type = Integer.parseInt(hexa, 16);
                offset += CMD_MAX_SIZE;
                parmSize = Integer.parseInt(new String(buffer, offset, PARMAMETERS_MAX_SIZE).trim(), 16);
                offset += PARMAMETERS_MAX_SIZE;
                if (parmSize < 0 || parmSize > packageSize - (HEADER_SIZE + CRC_SIZE)) {
                    throw new RuntimeException("Invalid parameters size '" + parmSize + "' !");
                }

                payload = new byte[packageSize - (HEADER_SIZE + parmSize + CRC_SIZE)];

                String parms = UTF8Converter.utf8ToString(buffer, offset, parmSize);
                offset += parmSize;

                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buffer, offset, payload.length);

                byteArrayInputStream.read(payload, 0, payload.length);
                handleConstruction(senderId, destinationId, type, (parms.length() == 0) ? null
                        : parms.split(REGX_PARAMETERS_DIVISOR), payload);

            } else {
                throw new RuntimeException("Invalid message token '" + token + "' !");
            }
        }
    }

    private static byte[] readMessageBody(InputStream is, byte[] header, int length) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(length, 8192));
        body.write(header, 0, HEADER_SIZE);
        byte[] chunk = new byte[8192];
        while (body.size() < length) {
            int n = is.read(chunk, 0, Math.min(chunk.length, length - body.size()));
            if (n < 0) {
                throw new EOFException("Stream ended before the message was complete !");
            }
            body.write(chunk, 0, n);
        }
        return body.toByteArray();
    }

    /**
     * Builds a binary payload (non-utf8) message.
     *
     * @param senderId      the sender id.
     * @param destinationId the destination id.
     * @param type          the command id.
     * @param payload       the binary payload.
     * @throws MessagingException if the message can't be built because of an error
     *                            with the message structure.
     */
    public CommMessage(String senderId, String destinationId, int type, byte[] payload) throws MessagingException {
        if (payload == null) {
            throw new MessagingException("10123");
        }
        handleConstruction(senderId, destinationId, type, null, payload);
    }

    /**
     * Builds a command with no parameters and no payload.
     *
     * @param senderId      the sender id.
     * @param destinationId the destination id.
     * @param type          the command id.
     * @throws MessagingException if the message can't be built because of an error
     *                            with the message structure.
     */
    public CommMessage(String senderId, String destinationId, int type) throws MessagingException {
        handleConstruction(senderId, destinationId, type, null, null);
    }

    /**
     * Builds a text payload (non-utf8) message.
     *
     * @param senderId      the sender id.
     * @param destinationId the destination id.
     * @param type          the command id.
     * @param payload       the string payload.
     * @throws MessagingException if the message can't be built because of an error
     *                            with the message structure.
     */
    public CommMessage(String senderId, String destinationId, int type, String payload) throws MessagingException {
        if (payload == null) {
            throw new MessagingException("10123");
        }
        handleConstruction(senderId, destinationId, type, null, payload.getBytes());
    }

    /**
     * Builds a text payload (non-utf8) message with parameters.
     *
     * @param senderId      the sender id.
     * @param destinationId the destination id.
     * @param type          the command id.
     * @param parameters    the parameters.
     * @param payload       the payload.
     * @throws MessagingException if the message can't be built because of an error
     *                            with the message structure.
     */
    public CommMessage(String senderId, String destinationId, int type, String[] parameters, String payload)
            throws MessagingException {
        if (parameters == null) {
            throw new MessagingException("10122");
        } else if (payload == null) {
            throw new MessagingException("10123");
        }
        handleConstruction(senderId, destinationId, type, parameters, payload.getBytes());
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[] createBuffer() throws IOException {
        return createBuffer(destinationId);
    }

    /**
     * Builds the wire buffer of this message, using the given value as the
     * destination ID.
     */
    public byte[] createBuffer(String destinationId) throws IOException {
        byte[] parametersBuffer = mountParameters();
        int bufferSize = HEADER_SIZE + parametersBuffer.length + payload.length + CRC_SIZE;
        buffer.reset();

        // write the token.
        buffer.write("05ce7611".getBytes());
        // 8 bytes
        buffer.write(ReportFormatter.setOnLeft(Integer.toHexString(bufferSize), BUFFER_MAX_SIZE).getBytes()); // 8
        // bytes.
        buffer.write(ReportFormatter.setOnLeft(senderId, SENDER_DESTINATION_SIZE).getBytes()); // 7
        // bytes.
        buffer.write(ReportFormatter.setOnLeft(destinationId, SENDER_DESTINATION_SIZE).getBytes()); // 7
        // bytes.
        buffer.write(ReportFormatter.setOnLeft(Integer.toHexString(commandId), CMD_MAX_SIZE).getBytes()); // 4
        // bytes.
        buffer.write(ReportFormatter.setOnLeft(Integer.toHexString(parametersBuffer.length), PARMAMETERS_MAX_SIZE)
                .getBytes()); // 4
        // bytes.
        buffer.write(parametersBuffer);
        buffer.write(this.payload);
        buffer.write(CrcManager.getHexValue(buffer.toByteArray(), 0, buffer.size()).getBytes()); // 8
        // bytes.
        if (buffer.size() != bufferSize) {
            throw new RuntimeException("Message buffer is corrupted in its size !");
        }
        return buffer.toByteArray();
    }

    private void validateIntegrity() throws MessagingException {
        if (senderId == null || senderId.length() != SENDER_DESTINATION_SIZE) {
            throw new MessagingException("10114", new String[]{senderId});
        }

        if (destinationId == null || destinationId.length() != SENDER_DESTINATION_SIZE) {
            if (destinationId == null) {
                throw new MessagingException("10115", new String[]{destinationId});
            } else if (!isDestinationIdAServiceCode()) {
                throw new MessagingException("10116", new String[]{destinationId});
            }
        }

        if (commandId < 0 || commandId > MAX_NUMBER_OF_CMDS) {
            throw new MessagingException("10117", new String[]{Integer.toString(commandId)});
        }

        for (int i = 0; i < parameters.length; ++i) {
            if (parameters[i] == null || parameters[i].length() == 0) {
                throw new MessagingException("10118", new String[]{Integer.toString(i)});
            }
        }
    }

    private boolean isDestinationIdAServiceCode() {
        boolean isServiceCode = false;

        for (int i = 0; !isServiceCode && i < IServiceCode.DEFAULT_SERVICES.length; ++i) {
            isServiceCode = destinationId.equals(IServiceCode.DEFAULT_SERVICES[i])
                    && destinationId.length() == IServiceCode.DEFAULT_SERVICES[i].length();
        }

        for (int i = 0; !isServiceCode && i < IServiceCode.SPECIAL_SERVICES.length; ++i) {
            isServiceCode = destinationId.equals(IServiceCode.SPECIAL_SERVICES[i])
                    && destinationId.length() == IServiceCode.SPECIAL_SERVICES[i].length();
        }

        return isServiceCode;
    }

    private byte[] mountParameters() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(parameters.length * 32); // 32
        // bytes
        // average.

        if (parameters.length > 0) {
            for (int i = 0; i < parameters.length; ++i) {
                try {
                    buffer.write(UTF8Converter.stringToUTF8(parameters[i]));
                    buffer.write(PARAMETER_DIVISOR);
                } catch (IOException e) {
                    // never happens...
                }
            }
            buffer.write(PARAMETER_DIVISOR);
        }

        return buffer.toByteArray();
    }

    public String[] getParameters() {
        return parameters;
    }

    /**
     * Retrieves a parameter from a message based on its index.
     *
     * @param index the index of the paramater.
     * @return the value of the parameter or null.
     */
    public String getParameterAsString(int index) {
        return (index >= parameters.length) ? null : parameters[index];
    }

    /**
     * Retrieves a boolean parameter from a message.
     *
     * @param index the parameter index.
     * @return a boolean value or null.
     */
    public Boolean getParameterAsBoolean(int index) {
        return (index >= parameters.length) ? null : Boolean.valueOf(parameters[index]);
    }

    public BigDecimal getParameterAsBigDecimal(int index) {
        return (index >= parameters.length) ? null : new BigDecimal(parameters[index]);
    }

    public Long getParameterAsLong(int index) {
        return (index >= parameters.length) ? null : new Long(parameters[index]);
    }

    public Integer getParameterAsInteger(int index) {
        return (index >= parameters.length) ? null : Integer.valueOf(parameters[index]);
    }

    public int getParameterAsInt(int index) {
        return getParameterAsInteger(index);
    }

    public CommMessage replySuccessfully(String[] parameters) throws MessagingException {
        return new CommMessage(getDestinationId(), getSenderId(), getCommandId(), parameters);
    }

    public CommMessage replySuccessfully() throws MessagingException {
        return new CommMessage(getDestinationId(), getSenderId(), getCommandId());
    }

    public CommMessage replySuccessfully(String[] parameters, String payload) throws MessagingException {
        return new CommMessage(getDestinationId(), getSenderId(), getCommandId(), parameters, payload);
    }

    public CommMessage replySuccessfully(String[] parameters, byte[] payload) throws MessagingException {
        return new CommMessage(getDestinationId(), getSenderId(), getCommandId(), parameters, payload);
    }

    public CommMessage replySuccessfully(byte[] payload) throws MessagingException {
        return new CommMessage(getDestinationId(), getSenderId(), getCommandId(), this.parameters, payload);
    }

    public CommMessage replySuccessfully(String payload) throws MessagingException {
        return new CommMessage(getDestinationId(), getSenderId(), getCommandId(), this.parameters, payload);
    }

    /**
     * Builds an unsuccessfull message based upon the error.
     *
     * @param error actual error occurring.
     */
    public CommMessage replyUnsuccessfully(Throwable error) {
        LOG.warn("Couldn't reply due to the next error: ", error);
        return replyUnsuccessfully(UTF8Converter.stringToUTF8(StringHelper.getStackTrace(error)));
    }

    /**
     * Builds a unsuccessfull message with the specified error code.
     *
     * @param errorCode the error code to be sent.
     * @return a CommMessage object.
     */
    public CommMessage replyUnsuccessfully(Integer errorCode) {
        return replyUnsuccessfully(errorCode.toString().getBytes());
    }

    /**
     * Builds an unsuccessfull reply for this message, but logging the error
     * that caused it.
     *
     * @param message message to be logged.
     * @param error   actual error to be logged and sent to the other side.
     * @return a MessageObject properly built. The error object will be inside
     * the payload.
     */
    public CommMessage replyUnsuccessfully(String message, Throwable error) {
        LOG.warn(message, error);
        return replyUnsuccessfully(UTF8Converter.stringToUTF8(StringHelper.getStackTrace(error)));
    }

    public CommMessage replyUnsuccessfully(byte[] payload) {
        CommMessage cm = null;

        try {
            cm = new CommMessage(getDestinationId(), getSenderId(), CMD_ERROR, payload);
        } catch (Throwable t) {
            cm = replyUnsuccessfullyForInternalError(t);
        }

        return cm;
    }

    private CommMessage replyUnsuccessfullyForInternalError(Throwable t) {
        CommMessage cm = new CommMessage();

        cm.senderId = destinationId;
        cm.destinationId = senderId;
        cm.commandId = CMD_ERROR;
        cm.payload = UTF8Converter.stringToUTF8(StringHelper.getStackTrace(t));

        return cm;
    }

    public CommMessage replyUnsuccessfully(String[] parameters, byte[] payload) {
        CommMessage cm = null;

        try {
            cm = new CommMessage(getDestinationId(), getSenderId(), CMD_ERROR, parameters, payload);
        } catch (Throwable t) {
            cm = replyUnsuccessfullyForInternalError(t);
        }

        return cm;
    }

    public CommMessage changeDestinationId(String destinationId) {
        CommMessage cm = new CommMessage();

        cm.senderId = senderId;
        cm.destinationId = destinationId;
        cm.commandId = commandId;
        cm.parameters = parameters;
        cm.payload = payload;

        return cm;
    }

    public int getCommandId() {
        return commandId;
    }

    public boolean hasSucceeded() {
        return commandId != CMD_ERROR;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public String getSenderId() {
        return senderId;
    }

    private String getParamatersDebug() {
        StringBuffer buffer = new StringBuffer("[");

        for (int i = 0; i < parameters.length; ++i) {
            buffer.append(("'" + parameters[i] + "'") + ((i + 1 < parameters.length) ? ", " : ""));
        }
        buffer.append("]");

        return buffer.toString();
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("\n--------------------------- (TCP-IP) MESSAGE DETAILS ---------------------------");
        buffer.append("\nSender id.....: " + senderId);
        buffer.append("\nDestination id: " + destinationId);
        buffer.append("\nCommand id....: " + commandId);
        buffer.append("\nParameters....: " + getParamatersDebug());
        buffer.append("\nPayload size..: " + payload.length);
        buffer.append("\n--------------------------- (TCP-IP) MESSAGE DETAILS ---------------------------");
        return buffer.toString();
    }
}
