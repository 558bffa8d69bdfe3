package com.selsavia.arch.services.update;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.Localization;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.ui.UiSyncConnector;
import com.selsavia.arch.workflowctl.WflQueueMgr;
import com.selsavia.pos.workflowcmd.PosRollbackUpdate;
import com.selsavia.way.core.WayController;
import com.selsavia.way.presentation.UiConnector;
import com.selsavia.way.workflowcmd.BOApplyUpdate;
import com.selsavia.way.workflowcmd.BORollbackUpdate;

import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Responsible by notify the PosService, the BackOffice Service or the user that
 * some update patch has failed at some point of execution.
 */
public final class UpdateFailureNotifier extends AbstractDestroyableSingleton {
    private static final Log LOG = LogFactory.getLog(UpdateFailureNotifier.class);

    private static UpdateFailureNotifier instance = new UpdateFailureNotifier();
    /** Set used to inform already notified activationIds. */
    private final Set notified = new TreeSet();

    /**
     * Private constructor: Singleton pattern.
     */
    private UpdateFailureNotifier() {

    }

    /**
     * Called when the system is shutting down. This release static resources.
     */
    public void destroySingleton() {
        instance = new UpdateFailureNotifier();
    }

    /**
     * Informs that an error message has to be presented to the user. If
     * askUser=true then spawn a daemon thread to ask the user a confirmation to
     * finish the pending scheduled updates.
     *
     * @param serviceId
     *            The BackOffice id of the service.
     * @param activationId
     *            The date String value of the patch activation.
     * @param failedPatches
     *            The failed patches composing the package instance.
     * @param errorMessages
     *            The error messages informing the reason of failure.
     * @param askUser
     *            If true this spawn a daemon thread to asking the user to
     *            finish the current update.
     */
    public synchronized void notifyUpdateFailure(String serviceId, String activationId, String[] failedPatches, String[] errorMessages, boolean askUser) {
        if (!notified.contains(activationId)) {
            notified.add(activationId);
            if (askUser) {
                new UserNotifierDaemon(activationId).start();
            }
        }

        dispatchFailure(serviceId, activationId, failedPatches, errorMessages);
    }

    /**
     * If there is a current way then call BOApplyUpdate.updateFailed
     * method. Otherwise spawn a WayNotifierDaemon in order to notify the
     * BackOffice Way.
     *
     * @param serviceId
     *            The BackOffice id of the service.
     * @param activationId
     *            The date String value of the patch activation.
     * @param failedPatches
     *            The failed patches composing the package instance.
     * @param errorMessages
     *            The error messages informing the reason of failure.
     */
    private void dispatchFailure(String serviceId, String activationId, String[] failedPatches, String[] errorMessages) {
        String workflow = WayController.getCurrentWayName();

        if (workflow != null) {
            BOApplyUpdate.updateFailed(serviceId, activationId, failedPatches, errorMessages);
        } else {
            (new WayNotifierDaemon(serviceId, activationId, failedPatches, errorMessages)).start();
        }
    }

    /**
     * Get a shared singleton instance.
     */
    public static UpdateFailureNotifier getInstance() {
        return instance;
    }

    /**
     * Daemon responsible by sending the updateFailed() to the BackOffice
     * until it has been received.
     */
    private static final class WayNotifierDaemon extends AbstractPosThread {
        /** Time limit after the activation, 15 minutes. */
        private static final long TIME_LIMIT = 15L * 60L * 1000L;

        private final String serviceId;
        private final String activationId;
        private final String failureList;
        private final String messageList;
        private final long timeLimit;
        private boolean running = true;

        private static String[] strings = { unpack(unpack("")), unpack(unpack("")), unpack(unpack("")), unpack(unpack("")), unpack(unpack("")) };

        /**
         * Default constructor.
         *
         * @param serviceId
         *            The BackOffice id of the service.
         * @param activationId
         *            The date String value of the patch activation.
         * @param failedPatches
         *            The failed patches composing the package instance.
         * @param errorMessages
         *            The error messages informing the reason of failure.
         */
        public WayNotifierDaemon(String serviceId, String activationId, String[] failedPatches, String[] errorMessages) {
            super(strings[4], true);
            this.serviceId = serviceId;
            this.activationId = activationId;
            this.failureList = StringHelper.join(failedPatches, '|');
            this.messageList = StringHelper.join(errorMessages, '|');
            this.timeLimit = DateWrapper.createDateByMask(strings[3], activationId).getTime() + TIME_LIMIT;
            setDaemon(true);
        }

        /**
         * Daemon executor that loops every second and send a
         * notification telling that the patch #x has failed. This task ends if
         * and only if the BackOffice received the notification or if the time
         * limit of 15 minutes after the activation is reached.
         */
        @Override
        public void run() {
            boolean success = false;

            while (running && !success) {
                if (System.currentTimeMillis() > timeLimit) {
                    LOG.warn(strings[2] + activationId + strings[1]);
                    break;
                }

                success = sendNotification();
                // wait
                doWait(1000L);
            }
        }

        /**
         * Send the notification to BackOffice. If fails to call it or if the
         * wayStationName is null returns false.
         */
        private boolean sendNotification() {
            String wayStationName = SystemHelper.getRegister().getWayStationName();

            if (wayStationName != null) {
                String posId = SystemHelper.getRegister().getPosId();

                try {
                    String methodId = strings[0];
                    String[] params = new String[] { serviceId, activationId, failureList, messageList, methodId };

                    CommMessage msg = new CommMessage(posId, wayStationName, 19020, params);
                    return CommManager.send(msg).hasSucceeded();
                } catch (Exception e) {
                    return false;
                }
            } else {
                return false;
            }
        }

        /**
         * Just a synchronized waiting method.
         */
        private synchronized void doWait(long l) {
            try {
                wait(l);
            } catch (InterruptedException e) {
                // do nothing
            }
        }

        /**
         * Allow the graceful stop of the PosService system.
         */
        public void stopThread() {
            running = false;
        }

        private static char[] unpack(String s) {
            char[] cs = s.toCharArray();
            if (cs.length == 1) {
                cs[0] ^= 0x22;
            }
            return cs;
        }

        private static String unpack(char[] cs) {
            for (int i = 0, len = cs.length; i < len; i++) {
                switch (i % 5) {
                case 0:
                    cs[i] ^= 0x43;
                    break;
                case 1:
                    cs[i] ^= 0x4c;
                    break;
                case 2:
                    cs[i] ^= 0x41;
                    break;
                case 3:
                    cs[i] ^= 0x3f;
                    break;
                default:
                    cs[i] ^= 0x22;
                    break;
                }
            }
            return (new String(cs)).intern();
        }
    }

    /**
     * Daemon responsible by ask the user for confirmation when the update has
     * failed.
     */
    private static final class UserNotifierDaemon extends AbstractPosThread {
        /** Time limit after the activation, 15 minutes. */
        private static final long TIME_LIMIT = 15L * 60L * 1000L;

        private final String activationId;

        private final long timeLimit;

        private boolean running = true;

        private static String[] strings = { unpack(unpack("")), unpack(unpack("")), unpack(unpack("")), unpack(unpack("")), unpack(unpack("")), unpack(unpack("")), unpack(unpack("")), unpack(unpack("")), unpack(unpack("")), unpack(unpack("")) };

        /**
         * Default constructor.
         *
         * @param activationId
         *            The date String value of the patch activation.
         */
        public UserNotifierDaemon(String activationId) {
            super(strings[7], true);
            this.activationId = activationId;
            this.timeLimit = DateWrapper.createDateByMask(strings[3], activationId).getTime() + TIME_LIMIT;
            setDaemon(true);
        }

        /**
         * Daemon executor that loops every second trying to ask the user
         * about the failed update. This task ends if and only if the user was
         * asked or if the time limit of 15 minutes after the activation is
         * reached.
         */
        @Override
        public void run() {
            boolean success = false;

            // choose which way queue must be used
            WflQueueMgr mgr = null;
            boolean doReverseOverride = false;
            if (WflQueueMgr.hasInstance(0)) {
                mgr = WflQueueMgr.getInstance(0);
            } else if (WflQueueMgr.hasInstance(1)) {
                doReverseOverride = true;
                mgr = WflQueueMgr.getInstance(1);
            } else {
                LOG.error(strings[2]);
                return;
            }

            while (running && !success) {
                if (System.currentTimeMillis() > timeLimit) {
                    LOG.warn(strings[0] + activationId + strings[1]);
                    break;
                }

                success = tryNotify(mgr, doReverseOverride);
                // wait
                doWait(1000L);
            }
        }

        /**
         * First verify if there is Way connection before asking the user about
         * the rollback (when systemChoice=false). Queue empty is verified in
         * both cases.
         *
         * @param mgr
         *            Manager of the queue. (way or way_reverse queue)
         * @param systemChoice
         *            true if the way reverse queue is used, otherwise false.
         * @return true after asking the user or if was forbidden to do it.
         */
        private boolean tryNotify(WflQueueMgr mgr, boolean systemChoice) {
            if (!systemChoice) {
                // first check the Way connection
                String posId = SystemHelper.getRegister().getPosId();
                String wayStationName = SystemHelper.getRegister().getWayStationName();

                if (wayStationName == null) {
                    return false;
                } else {
                    boolean online = CommManager.ping(posId, wayStationName);

                    if (!online) {
                        // try again
                        online = CommManager.ping(posId, wayStationName);
                        if (!online) {
                            return false;
                        }
                    }
                }
            }

            // only display message if there is no other action running
            if (!mgr.isExecutingAnyAction()) {
                // check again after a short wait
                doWait(100);
                if (!mgr.isExecutingAnyAction()) {
                    synchronized (mgr.getMutex()) {
                        Localization locale = StoreDB.getInstance().getStoreProfile().getLocalization();
                        String localDate = DateWrapper.format(activationId, strings[3], locale.getDateFormat() + " " + locale.getTimeFormat());

                        String msg = I18nMessage.getInstance().getTextMessage(strings[4], new String[] { localDate });

                        boolean accepted = false;

                        if (systemChoice) {
                            accepted = UiConnector.showYesNoQuestion(msg);
                        } else {
                            accepted = UiSyncConnector.getInstance().showYesNoDialog(msg);
                        }

                        if (accepted) {
                            LOG.info(strings[5]);
                            rollback(systemChoice);
                        } else {
                            LOG.info(strings[6]);
                        }
                    }

                    return true;
                }
            }
            return false;
        }

        /**
         * Executes the rollback BusinessAction.
         *
         * @param fromWay
         *            If true calls the BackOffice Way Service Rollback,
         *            otherwise the POS one.
         */
        private void rollback(boolean fromWay) {
            String[] params = new String[] { strings[8], activationId, "" };
            try {
                if (fromWay) {
                    (new BORollbackUpdate()).execute(params);
                } else {
                    (new PosRollbackUpdate()).execute(params);
                }
            } catch (Exception e) {
                LOG.fatal(strings[9], e);
            }
        }

        /**
         * Just a synchronized waiting method.
         */
        private synchronized void doWait(long l) {
            try {
                wait(l);
            } catch (InterruptedException e) {
                // do nothing
            }
        }

        /**
         * Allow the graceful stop of the PosService system.
         */
        public void stopThread() {
            running = false;
        }

        private static char[] unpack(String s) {
            char[] cs = s.toCharArray();
            if (cs.length == 1) {
                cs[0] ^= 0x3a;
            }
            return cs;
        }

        private static String unpack(char[] cs) {
            for (int i = 0, len = cs.length; i < len; i++) {
                switch (i % 5) {
                case 0:
                    cs[i] ^= 0x7a;
                    break;
                case 1:
                    cs[i] ^= 0x29;
                    break;
                case 2:
                    cs[i] ^= 0x11;
                    break;
                case 3:
                    cs[i] ^= 0x3a;
                    break;
                default:
                    cs[i] ^= 0x3a;
                    break;
                }
            }
            return (new String(cs)).intern();
        }
    }
}
