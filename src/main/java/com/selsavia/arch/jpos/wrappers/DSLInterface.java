package com.selsavia.arch.jpos.wrappers;

import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.messaging.MsgException;
import com.selsavia.arch.messaging.MsgManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Client side of the driver host process (com.selsavia.drivers.NewPOSDriverMgr): sends its commands
 * (load 20001, claim 20002, unload 20004, execute 20005) to the driver service and hands the events it
 * dispatches back (20007) to the registered DSL driver of the logical name.
 * The two service ids are settings: system properties dsl.serviceId (this side) and dsl.driverServiceId.
 */
public class DSLInterface {
    public static final int CMD_LOAD_DRIVER = 20001;
    public static final int CMD_CLAIM = 20002;
    public static final int CMD_UNLOAD_DRIVER = 20004;
    public static final int CMD_EXEC_DRIVER = 20005;
    public static final int CMD_DISPATCH_EVENT = 20007;

    /** Code of a response when the driver host could not be reached or gave no code. */
    public static final int ERR_NO_RESPONSE = -1;

    /** A device adapter whose driver runs in the driver host; receives the driver's events. */
    public interface DSLDriver {
        void event(int eventID, byte[] payload);

        boolean start(com.selsavia.arch.config.wrappers.services.Adaptor reference);
    }

    /** The driver host's answer: code 0 on success, and the driver's payload. */
    public static class DriverResponse {
        private final int code;
        private final byte[] payload;

        public DriverResponse(int code, byte[] payload) {
            this.code = code;
            this.payload = payload == null ? new byte[0] : payload;
        }

        public int getCode() {
            return code;
        }

        public byte[] getPayload() {
            return payload;
        }
    }

    private static final Log LOG = LogFactory.getLog(DSLInterface.class);

    private static DSLInterface instance;

    private final String serviceId;
    private final String driverServiceId;
    private final Map drivers = new HashMap();
    private boolean listening = false;

    DSLInterface(String serviceId, String driverServiceId) {
        this.serviceId = serviceId;
        this.driverServiceId = driverServiceId;
    }

    public static synchronized DSLInterface getInstance() {
        if (instance == null) {
            instance = new DSLInterface(System.getProperty("dsl.serviceId", "POS_DSL"),
                    System.getProperty("dsl.driverServiceId", "NP_DRIVERS"));
        }
        return instance;
    }

    /** Loads the driver of the logical name in the driver host; 0 when loaded. */
    public int loadDriver(String logicalName, DSLDriver driver) {
        synchronized (drivers) {
            drivers.put(logicalName, driver);
        }
        try {
            listen();
        } catch (MsgException e) {
            LOG.warn("Cannot receive driver events for " + logicalName, e);
        }
        return send(CMD_LOAD_DRIVER, new String[]{logicalName}).getCode();
    }

    public DriverResponse claim(String logicalName, int timeout) {
        return send(CMD_CLAIM, new String[]{logicalName, String.valueOf(timeout)});
    }

    /** Runs a driver command; the driver gets the parameters after the logical name and the command. */
    public DriverResponse execCmd(String logicalName, int cmd, String[] params) {
        int n = params == null ? 0 : params.length;
        String[] all = new String[n + 2];
        all[0] = logicalName;
        all[1] = String.valueOf(cmd);
        if (n > 0) System.arraycopy(params, 0, all, 2, n);
        return send(CMD_EXEC_DRIVER, all);
    }

    /** Unloads the driver of the logical name; 0 when the driver host did it. */
    public int unloadDriver(String logicalName, DSLDriver driver) {
        synchronized (drivers) {
            if (drivers.get(logicalName) == driver) drivers.remove(logicalName);
        }
        return send(CMD_UNLOAD_DRIVER, new String[]{logicalName}).getCode();
    }

    /** Handler of command 20007: parameters logical name and event code, the payload is the event's value. */
    public CommMessage processEvent(CommMessage msg) {
        String logicalName = String.valueOf(msg.getParameterAsString(0));
        DSLDriver driver;
        synchronized (drivers) {
            driver = (DSLDriver) drivers.get(logicalName);
        }
        if (driver == null) {
            return msg.replyUnsuccessfully(logicalName.getBytes());
        }
        driver.event(msg.getParameterAsInt(1), msg.getPayload());
        return msg.replySuccessfully();
    }

    private synchronized void listen() throws MsgException {
        if (!listening) {
            MsgManager.subscribeResource(serviceId);
            MsgManager.addMessageHandler(serviceId, CMD_DISPATCH_EVENT, this, "processEvent");
            listening = true;
        }
    }

    private DriverResponse send(int command, String[] params) {
        try {
            CommMessage reply = MsgManager.send(new CommMessage(serviceId, driverServiceId, command, params));
            if (reply.hasSucceeded()) {
                return new DriverResponse(0, reply.getPayload());
            }
            // a failed reply carries the driver's code as second parameter, when the driver gave one
            String[] answer = reply.getParameters();
            int code = ERR_NO_RESPONSE;
            if (answer != null && answer.length > 1) {
                try {
                    code = Integer.parseInt(answer[1]);
                } catch (NumberFormatException e) {
                    code = ERR_NO_RESPONSE;
                }
            }
            return new DriverResponse(code == 0 ? ERR_NO_RESPONSE : code, reply.getPayload());
        } catch (MsgException e) {
            LOG.warn("Driver host " + driverServiceId + " not reached for command " + command, e);
            return new DriverResponse(ERR_NO_RESPONSE, null);
        }
    }
}
