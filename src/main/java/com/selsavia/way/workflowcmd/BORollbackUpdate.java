package com.selsavia.way.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.services.update.UpdatePosData;
import com.selsavia.arch.util.applyUpdate.ApplyUpdateHelper;
import com.selsavia.arch.util.thread.WorkerPool;
import com.selsavia.arch.util.thread.WorkerPool.IWorker;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.way.command.RollbackUpdateCommand;
import com.selsavia.way.core.WayController;
import com.selsavia.way.presentation.UiConnector;
import com.selsavia.way.update.UpdateServer;
import com.selsavia.way.update.UpdateServer.Activation;
import com.selsavia.way.update.UpdateServer.ActivationTarget;
import com.selsavia.way.update.UpdateServer.PkgData;
import com.selsavia.way.update.UpdateStatusEvent;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BORollbackUpdate implements IBusinessObject {
    private static final Log LOG = LogFactory.getLog(BORollbackUpdate.class);
    //parameter flags
    private static final String[] FLAGS = new String[] { $("") };
    //command line parameters flags
    private static final int FORCED = 0;
    //keys to access command line parameters
    private static final int PARAM_FLAGS = 0;
    private static final int PARAM_ACTIV_ID = 1;
    private static final int PARAM_UPDT_LIST = 2;

    public static final int TOTAL_PARAMS = 3;

    private static String $(String s) {
        return s;
    }

    private static String[] strings = new String[] { $(""), $(""), $(""), $(""), $(""),
                                                     $(""), $(""), $(""), $(""),$("") };

    /**
     * Open the business object. For Workflow software device (POS driver) open
     * operations cannot fail.
     * 
     * @return true
     */
    public boolean open() {
        return true;
    }

    /**
     * Does nothing.
     */
    public void close() {
    }

    /**
     * Returns the properties of this business object.
     * 
     * @return 0
     */
    public int getProperties() {
        return 0;
    }

    /**
     * @see IBusinessObject#getAuthorization(String)
     * @return null
     */
    public String getAuthorization(String uid) {
        return null;
    }

    /**
     * Executes the rollback update process.
     * 
     * @param params command line parameters.
     * @return true if the update was aborted or reports are shown;
     *         false if reboot is requested.
     */
    public boolean execute(String[] params) throws RecoverableException {
        try {
            Map msgs = executeRollbackUpdate(params);

            // Stops the update, if the update hasn't been done.
            if (msgs == null) {
                return true;
            } else {
                showResult(msgs);
                if (hasRebootMessage(msgs))
                    return false;
                else
                    return true;
            }
        } finally {
            UiConnector.clearMessage();
        }
    }

    /**
     * Executes the rollback update process.
     * 
     * @param params command line parameters.
     * @return Map with One entry by Store service. The Key is the Service Name and
     * the Message is the result of the rollback operation.
     */
    public static Map executeRollbackUpdate(String[] params) {
        Map messages = new Hashtable(25);

        Activation activation = findActivation(params);
        if (activation == null) {
            populateMessages(messages, strings[2]);
            return messages;
        }
        String updateList = findUpdateList(params);

        LOG.info(strings[0] + (hasFlag(params, PARAM_FLAGS)));
        //if not forced, ask the user before proceeding
        if (!BOApplyUpdate.canUpdate(params, messages))
            return messages;

        //to show possible error messages from canUpdate
        messages.clear();

        try {
            requestRollback(messages, activation, updateList);
        } catch (InterruptedException ex) {
            LOG.warn(strings[1]);
        }

        return messages;
    }

    /**
     * Forwards ROLLBACK_UPDATE_COMMAND to all Stores.
     * @param messages Map to put the message resulting when the result of processing the command on Stores.
     * If necessary, duplicates that command, one for each connected Store skipping stores already
     * done for this activation.
     */
    private static void requestRollback(Map messages, Activation activation, String updateList)
        throws InterruptedException {
        final String sender = WayController.getCurrentWayName();
        final UpdateServer server = WayController.getInstance().getUpdateManager().getUpdateServer();
        final Object DB_LOCK = server.getDatabaseLock();
        final List targets = activation.getActivationTargets();
        final String activationId = activation.getActivationId() + "";
        final String paramUpdtList = updateList;
        final boolean[] needSave = new boolean[1];

        IWorker worker = new IWorker() {
            //the worker's own messages, distinct from the enclosing class's
            private String[] strings = new String[] { $(""), $(""), $(""), $("") };

            public void work(Object obj) {
                ActivationTarget target = (ActivationTarget) obj;
                String targetId = target.getTargetId();
                RollbackUpdateCommand wayCmd = null;

                try {
                    wayCmd = new RollbackUpdateCommand(sender, targetId, activationId, paramUpdtList);
                    wayCmd.process();

                    messages.put(targetId, wayCmd.getResult());
                    if (strings[2].equals(wayCmd.getResult()) || strings[1].equals(wayCmd.getResult())) {
                        synchronized (DB_LOCK) {
                            needSave[0] = true;
                            activation.getRollbackTargets().add(targetId);
                        }
                    }
                } catch (RecoverableException ex) {
                    LOG.error(strings[0] + targetId, ex);
                    messages.put(targetId, strings[3]);
                }
            }
        };
        WorkerPool wp =
            new WorkerPool(targets.size(), targets.size(), worker,
                           strings[5]);

            //skip stores already done on this activation
            synchronized (DB_LOCK) {
                for (Iterator i = targets.iterator(); i.hasNext(); ) {
                    ActivationTarget target = (ActivationTarget) i.next();
                    if (!activation.getRollbackTargets().contains(target.getTargetId())) {
                        wp.work(target);
                    } else {
                        messages.put(target.getTargetId(), strings[2]);
                    }
                }
            }

        wp.waitIdle();
        wp.stopWorkers();
        try {
            server.saveDatabase();
        } catch (IOException ex) {
            LOG.error(strings[4], ex);
        }

        if (needSave[0]) {
            outputUpdateStatusEvents(activation);
        }
    }

    /**
     * Outputs the UpdateStatusEvents for the Packages involved in the given
     * activation, as fully or partially uninstalled.
     */
    private static void outputUpdateStatusEvents(Activation activation) {
        //search through Packages involved in activation
        Set pkgSet = new HashSet();

        for (Iterator i = activation.getActivationTargets().iterator(); i.hasNext();) {
            ActivationTarget target = (ActivationTarget) i.next();
            for (Iterator k = target.getPkgsActivated().iterator(); k.hasNext();) {
                pkgSet.add(k.next());
            }
        }

        //registers one entry on status file by pkg, with its related target ids.
        UpdateServer server = WayController.getInstance().getUpdateManager().getUpdateServer();
        Object DB_LOCK = server.getDatabaseLock();
        for (Iterator i = pkgSet.iterator(); i.hasNext(); ) {
            PkgData pkgData = (PkgData) i.next();
            Set targets = new HashSet();
            Set rollbacks = new HashSet();

            //find all Stores where this Pkg was applied successfully, and the
            //rollbacks of the activations that applied it.
            synchronized (DB_LOCK) {
                for (Iterator k = server.getActivationHistory().iterator(); k.hasNext();) {
                    Activation act = (Activation) k.next();

                    for (Iterator m = act.getActivationTargets().iterator(); m.hasNext(); ) {
                        ActivationTarget tgt = (ActivationTarget) m.next();

                        //check if Pkg was applied on this target
                        if (!tgt.isFailed() && tgt.getPkgsActivated().contains(pkgData)) {
                            targets.add(tgt.getTargetId());
                            rollbacks.addAll(act.getRollbackTargets());
                        }
                    }
                }
            }

            if (targets.size() == rollbacks.size()) {
                //generates a new entry for this Pkg on statusfile.
                UpdateStatusEvent.getInstance().registerEvent(pkgData.getEffectiveDate() + "",
                    pkgData.getTimestamp() + "",
                    UpdateStatusEvent.PKG_FULLY_UNINSTALLED);

            } else {
                //for packages with partial rollbacks, list the Stores still having this Pkg
                targets.removeAll(rollbacks);

                StringBuffer sb = new StringBuffer(64);
                for (Iterator k = targets.iterator(); k.hasNext();) {
                    sb.append(sb.length() > 0 ? strings[6] : strings[7]).
                        append(BOApplyUpdate.aliasOrId(k.next().toString()));
                }
                sb.append(')');

                UpdateStatusEvent.getInstance().registerEvent(pkgData.getEffectiveDate() + "",
                    pkgData.getTimestamp() + "",
                    UpdateStatusEvent.PKG_PARTIALLY_UNINSTALLED,
                    null,
                    sb.toString());
            }
        }
    }

    /**
     * Gets a Service Value Map and fill it with one entry by Store service.
     * @param messages Map for putting Service name and service response.
     * @param message Store service response.
     */
    private static void populateMessages(Map messages, String message) {
        String[] stores =
            WayController.getInstance().getUpdateManager().getUpdateServer().
            getStoServices();

        for (int i = 0; i < stores.length; i++) {
            messages.put(stores[i], message);
        }
    }

    /**
     * Finds UpdateList parameter; if none was found, defaults to an empty string.
     * @param params String array with command line parameters.
     * @return String with UpdateList parameter.
     */
    private static String findUpdateList(String[] params) {
        String updateList = getParam(params, PARAM_UPDT_LIST);
        if (updateList == null || updateList.trim().length() == 0) {
            updateList = "";
        }
        return updateList;
    }

    /**
     * Finds back the Activation, either by using the ActivationId parameter
     * or by simply picking the last one on the Activation History.
     * @param params String array with command line parameters.
     * @return Activation sought, or null if nothing found or it is already fully rolled back.
     */
    private static Activation findActivation(String[] params) {
        String activId = getParam(params, PARAM_ACTIV_ID);

        UpdateServer server = WayController.getInstance().getUpdateManager().getUpdateServer();
        synchronized (server.getDatabaseLock()) {
            List hist = server.getActivationHistory();

            if (hist.size() > 0) {
                Activation act = null;

                if (activId == null || activId.trim().length() == 0) {
                    //if no id was passed, assumes the last activation
                    act = (Activation) hist.get(hist.size() - 1);
                } else {
                    //an id was passed, search history for it
                    for (Iterator i = hist.iterator(); i.hasNext();) {
                        Activation tmp = (Activation) i.next();
                        if (activId.equals(tmp.getActivationId() + "")) {
                            act = tmp;
                            break;
                        }
                    }
                }

                if (act != null && act.getActivationTargets().size() != act.getRollbackTargets().size())
                    return act;
            }
        }
        return null;
    }

    /**
     * @param msgs Map with the output of the POSServers update.
     * @return true if any value message in msgs is a <i>Reboot required</i> message. false otherwise.
     */
    public static boolean hasRebootMessage(Map msgs) {
        for (Iterator i = msgs.values().iterator(); i.hasNext();) {
            Object obj = i.next();
            if (isRebootMessage(obj))
                return true;
        }
        return false;
    }

    /**
     * @param params command line parameters array.
     * @return i'th parameter, or null if there is none.
     */
    private static String getParam(String[] params, int index) {
        return (params != null && params.length > index) ?
            params[index] : null;
    }

    private static boolean isRebootMessage(Object obj) {
        return strings[3].equals(obj);
    }

    /**
     * Shows result to store staff.
     * @param values a Map with One entry by Store service. The Key is the Service Name and
     * the Message is the result of the update operation.
     */
    private static void showResult(Map values) {
        if (values == null)
            return; //update canceled

        //add pre-configured aliases to Map
        BOApplyUpdate.appendAliases(values);

        //format response and show
        String result = ApplyUpdateHelper.formatResult(values);

        UpdatePosData data = UpdatePosData.getUpdatePosData();
        if (data == null || !data.hasApplyedUpdate()) {
            UiConnector.showMessageDialog(result, false);
        } else {
            // Does not show the message in a dialog, save it in a file.
            File UpdateServerLog =
                new File(StoreDB.getInstance().getResourcesLocation(),
                         strings[9]);
            try {
                UpdateServerLog.createNewFile();
                FileHelper.write(result,
                                 UpdateServerLog.getAbsolutePath());
            } catch (IOException ex) {
                LOG.warn(strings[8], ex);
            }
        }
    }

    /**
     * @param args command line parameters array.
     * @param element index of the possible flag.
     * @return true if the first parameter contains the flag FLAGS[element].
     */
    private static boolean hasFlag(String[] args, int element) {
        return (args != null && args.length > 0 && args[0] != null && args[0].indexOf(FLAGS[element]) != -1);
    }
}
