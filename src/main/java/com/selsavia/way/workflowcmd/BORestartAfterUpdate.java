/*
 * Applies pending updates to every service the update server lists for the current way, holding
 * back the command for the update-pos service until all other services have been handled. A
 * failure on one service is logged and the loop moves on, so one bad service never stops the rest.
 * Log texts come from a static string table built when the class loads.
 */
package com.selsavia.way.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.services.update.UpdatePosData;
import com.selsavia.way.command.ApplyUpdateCommand;
import com.selsavia.way.core.WayController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** IBusinessObject; triggers the update on all services of the update server.
 */
public class BORestartAfterUpdate implements IBusinessObject
{

    /** The Constant LOG. */
    private static final Log LOG = LogFactory.getLog(BORestartAfterUpdate.class);

    /* (non-Javadoc)
     * @see com.selsavia.arch.datatypes.IBusinessObject#execute(java.lang.String[])
     */
    public boolean execute(String[] saData) throws RecoverableException
    {
        String wayName = WayController.getCurrentWayName();
        String[] services = WayController.getInstance().getUpdateManager().getUpdateServer().getStoServices();
        ApplyUpdateCommand updatePosCmd = null;
        // The command is built before the service-name check so the deferred update-pos command
        // can be kept. A null entry skips that check and is processed like any other service.
        for (int x = 0; x < services.length; x++)
        {
            ApplyUpdateCommand cmd = null;
            try
            {
                cmd = new ApplyUpdateCommand(wayName, services[x]);
                // the update action for the update pos service goes last
                if (services[x] != null && services[x].equals(UpdatePosData.getUpdatePosData().getServiceName()))
                {
                    // If several entries match the update-pos service name, each overwrites the
                    // last, so only the last matching command runs.
                    updatePosCmd = cmd;
                    continue;
                }
                LOG.info(BORestartAfterUpdate.strings[1] + services[x]);
                cmd.process();
            }
            catch (RecoverableException e)
            {
                // Only RecoverableException is caught here, so the remaining services still get
                // their update.
                LOG.warn (BORestartAfterUpdate.strings[0], e);
            }
        }

        // Stays null when no listed service matched the update-pos name, and then nothing extra
        // runs.
        if (updatePosCmd != null)
        {
            try
            {
                LOG.info(BORestartAfterUpdate.strings[1] + UpdatePosData.getUpdatePosData().getServiceName());
                updatePosCmd.process();
            }
            catch (RecoverableException e)
            {
                LOG.warn (BORestartAfterUpdate.strings[0], e);
            }
        }
        // Returns true even when some updates failed; failures show only in the log.
        return true;
    }

    /* (non-Javadoc)
     * @see com.selsavia.arch.datatypes.IBusinessObject#getProperties()
     */
    public int getProperties()
    {
        return 0;
    }

    /* (non-Javadoc)
     * @see com.selsavia.arch.datatypes.IBusinessObject#getAuthorization(java.lang.String)
     */
    public String getAuthorization(String id)
    {
        return null;
    }

    /* (non-Javadoc)
     * @see com.selsavia.arch.datatypes.IBusinessObject#open()
     */
    public boolean open()
    {
        return true;
    }

    /* (non-Javadoc)
     * @see com.selsavia.arch.datatypes.IBusinessObject#close()
     */
    public void close()
    {
    }

    /**
     * Index 1 prefixes the service name in the info lines and index 0 is the warning text.
     */
    private static String[] strings =
    {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
    };

    /**
     * Only a one-character input is changed here, by XOR with 103.
     */
    private static char[] encodeChars(String string)
    {
        char[] text = string.toCharArray();
        if (text.length == 1)
            text[0] ^= 103;
        return text;
    }

    private static String decodeString(char[] encodedChars)
    {
        char[] text = encodedChars;
        // The XOR key cycles over five values by position; for example position 7 gives 7 % 5 = 2
        // and uses 103. The passed array is changed in place.
        for (int i= 0, len= text.length; i < len; i++)
            text[i] ^= i % 5 == 0 ? 120 : i % 5 == 1 ? 102 : i % 5 == 2 ? 103 : i % 5 == 3 ? 4 : 103;
        return new String(text).intern();
    }
    
}
