package com.selsavia.newprod.core;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.unrecoverable.ConfigRepositoryException;
import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;
import com.selsavia.newprod.persistence.IPersistenceNode;
import com.selsavia.newprod.persistence.IPersistenceWrite;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;

public class ProductionProcessor extends AbstractDestroyableSingleton
{
    private IPersistenceNode persistenceNode = null;
    private Date businessDay = null;
    private boolean walkTheLineAllowed = true;
    private boolean removeUndoInterval = false;
    private String autoMergeMode = null;
    private boolean extraFlag = false;
    private long storedTimeA;
    private long storedTimeB;
    private DateFormat dateFormat = new SimpleDateFormat(strings[136]);

    protected IPersistenceWrite getPersistenceWriter()
    {
        return requirePersistenceNode();
    }

    public Date getBusinessDay() {
        // With no business day set, each call returns the current time.
        return businessDay == null
                ? new Date()
                : businessDay;
    }

    public int getDTStoreMode() {
        return SystemHelper.getDTStoreMode();
    }

    private boolean isRunnerAllowed() {
        return !strings[4].equals(StoreDB.getInstance().getConfig().getParameter(strings[49], strings[234]));
    }

    public boolean isRTMConfigured() {
        return Loader.getInstance().isRtmConfigured();
    }

    /**
     * @return The stored RTM status. If RTM is configured, the status defaults to 1,
     * otherwise it defaults to -1.
     */
    public int isRTMEnabled() {
        return this.isRTMConfigured() ?
                getIntSetting(RTM_STATUS, 1):
                this.isRTMConfigured() ?
                        0:
                        getIntSetting(RTM_STATUS, -1);
    }

    private final static String RUNNER_ENABLED;
    
    public boolean isRunnerEnabled() {
        // The setting is read, and created if absent, before the config check runs.
        return getIntSetting(RUNNER_ENABLED, 0) == 1 && isRunnerAllowed();
    }

    private final static String DUAL_DISPLAY_ENABLED;

    public boolean isDualDisplayEnabled() {
        return getIntSetting(DUAL_DISPLAY_ENABLED, 0) == 1;
    }

    private boolean isDualPointConfigured() {
        return strings[26].equals(StoreDB.getInstance().getConfig().getParameter(strings[49], strings[223], strings[4]));

    }
    private final static String DUALPOINT_DOUBLEBUMP_ENABLED;

    public boolean isDualPointDoubleBumpEnabled() {
        // A stored 1 alone is not enough: the dual point config parameter must also match.
        return getIntSetting(DUALPOINT_DOUBLEBUMP_ENABLED, 1) == 1 && isDualPointConfigured();
    }

    private final static String PRINTONSERVE_ENABLED;
    public boolean isPrintOnServeEnabled() {
        return getIntSetting(PRINTONSERVE_ENABLED, 1) == 1;
    }
    
    private final static String TANDEM_ENABLED;

    public boolean isTandemEnabled() {
        return getIntSetting(TANDEM_ENABLED, 1) == 1;
    }

    private final static String DAY_OPENED;

    public boolean isDayOpened() {
        return getIntSetting(DAY_OPENED, 0) == 1;
    }

    private final static String WALK_THE_LINE_ENABLED;

    public boolean isWalkTheLineEnabled() {
        return getIntSetting(WALK_THE_LINE_ENABLED, 0) == 1 && walkTheLineAllowed;
    }


    private final static String DUAL_BUMP_AVAILABLE;
    /**
     * Availability is stored as an int, while the enabled flag below is stored as boolean text.
     */
    public boolean isDualBumpAvailable() {
        return getIntSetting(DUAL_BUMP_AVAILABLE, 0) == 1;
    }

    private final static String DUAL_BUMP_ENABLED;
    public boolean isDualBumpEnabled() {
        // The enabled setting is only read, and so only created, once dual bump is available.
        return isDualBumpAvailable() && getBooleanSetting(DUAL_BUMP_ENABLED, true);
    }

    /**
     * The parameter is read once and cached, so config changes after the first call are not seen.
     * An unrecognised value is logged and then treated as off.
     */
    private boolean isAutoMergeMode(){
        if (this.autoMergeMode == null){
            this.autoMergeMode = StoreDB.getInstance().getConfig().getParameter(strings[68], strings[69], strings[4]);
            if (!this.autoMergeMode.equals(strings[26])
                    && !this.autoMergeMode.equals(strings[4])){
                LOG.error(strings[67]);
            }
        }

        return this.autoMergeMode.equals(strings[26]);
    }

    private final static String DT_AUTOMERGE_ENABLED;
    public boolean isDTAutoMergeEnabled() {
        // Because of short-circuiting, the two stored settings are only read, and so only created,
        // when auto-merge mode is on.
        return isAutoMergeMode()
                && getIntSetting(DT_AUTOMERGE_ENABLED, 1) == 1
                && getIntSetting(DT_AUTO_MERGE_EXTERNALAPP_ACTIVE, 1) == 1;
    }

    private final static String RESET_DT_AUTO_MERGE;
                                                            
    /**
     * This method will turn off/on the DT auto merge temporarily.
     * @param reset
     */
    public void resetDTAutoMerge(boolean reset) {
        try {
            // Turning the flag off removes the key rather than storing a different value.
            if (reset) {
                requirePersistenceNode().saveConfig(null, RESET_DT_AUTO_MERGE, strings[26]);
            } else {
                requirePersistenceNode().removeConfig(null, RESET_DT_AUTO_MERGE);
            }
        } catch (ConfigRepositoryException e) {
            LOG.error(strings[29], e);
        } catch (RecoverableException e) {
            LOG.error(strings[30], e);
        }
    }

    /**
     * A failed save is only logged, and the caller is not told.
     */
    public void saveExpoRouting(String key, String value) {
        try {
            requirePersistenceNode().saveConfig(null, key, value);
        } catch (RecoverableException e) {
            LOG.error(strings[34] + key + strings[35] + value + "\'", e);
        }
    }
    
    /**
     * A read failure returns 0 whatever the default is, so flags tested with "== 1" read as off.
     */
    private int getIntSetting(final String key, final int deflt) {
        try {
            return Integer.parseInt(getOrCreateSetting(key, Integer.toString(deflt)));
        } catch (RecoverableException e) {
            LOG.warn(strings[140] + key + strings[139]);
            return 0;    // failsafe
        }
    }


    /**
     * Any stored text other than "true" (ignoring case) gives false.
     */
    private boolean getBooleanSetting(final String key, final boolean deflt) {
        try {
            return Boolean.valueOf(getOrCreateSetting(key, Boolean.toString(deflt)));
        } catch (RecoverableException e) {
            LOG.warn(strings[140] + key + strings[139]);
            return false;    // failsafe
        }
    }


    /**
     * The first read of a missing key stores the default. Later reads return that stored value
     * even if the default passed in changes.
     */
    private String getOrCreateSetting(final String key, final String deflt) throws RecoverableException {
        final IPersistenceNode n = requirePersistenceNode();
        final String v = n.retrieveConfig(null, key);
        if (v == null) {
            n.saveConfig(null, key, deflt);
            return deflt;
        } else {
            return v;
        }
    }


    private boolean getBooleanStored(final String key) {
        try {
            final IPersistenceNode n = requirePersistenceNode();
            return Boolean.valueOf(n.retrieveConfig(null, key));
        } catch (RecoverableException e) {
            LOG.warn(strings[140] + key + strings[139]);
            return false;    // failsafe
        }
    }

    private final static String DT_AUTO_MERGE_EXTERNALAPP_ACTIVE;

    public boolean removeUndoInterval() {
        return removeUndoInterval;
    }

    public void setRemoveUndoInterval(boolean removeUndoInterval) {
        this.removeUndoInterval = removeUndoInterval;
    }

    private final static String RTM_STATUS;

    private static String[]    strings;

    private static final Log                LOG;

    private IPersistenceNode requirePersistenceNode()
            throws ConfigRepositoryException
    {
        // Every settings read and write goes through here, so none of them work until a node is
        // set.
        if (persistenceNode == null) throw new ConfigRepositoryException(strings[175]);
        return persistenceNode;
    }

    // Configured interval in hours (1..72, default 24) converted to milliseconds.
    private long getConfiguredIntervalMillis() {
        int h = StoreDB.getInstance().getConfig().getParameterAsInt(strings[49], strings[134], 24);
        // The product is computed in int and cannot overflow here, since 72 h gives 259,200,000
        // ms. Any hour value outside 1..72 falls back to 24 h, which is 86,400,000 ms.
        return (h <= 72 && h >= 1) ? h * 3600000 : 86400000;
    }
}
