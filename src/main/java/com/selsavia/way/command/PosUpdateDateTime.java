/*
 * Sends the current date and time to every POS node the way controller manages, one message per
 * node, and sorts each node into a success list or a failure list with its reason. process fills
 * the three lists as it goes and never clears them, so repeated calls on one instance add to the
 * earlier results. The caller reads the outcome through the three getters after process returns.
 */
package com.selsavia.way.command;

import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.way.core.NodeInformation;
import com.selsavia.way.core.WayController;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosUpdateDateTime extends AbstractActionCommandWay
{
    private static final Log LOG = LogFactory.getLog(PosUpdateDateTime.class);
    
    /**
     * failedIds and failedReasons stay parallel: whenever a name is added here, a reason is added
     * to failedReasons right after it, so reason i belongs to id i.
     */
    private List failedIds = new ArrayList();
    private List failedReasons = new ArrayList();
    private List succeededIds = new ArrayList();

    private static String[] strings = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    public boolean process()
    {
        for (final Iterator iNodeList = WayController.getInstance().getAllControlledPOS(); iNodeList.hasNext(); )
        {
            NodeInformation nodeInfo = null;
            try
            {
                // The time is formatted inside the loop, so each node receives the clock value at
                // the moment its own message is built, not the time the loop started.
                String formatDate = DateWrapper.formatDate(strings[6], new Date());
                nodeInfo = (NodeInformation)iNodeList.next();
                // Message code 17014 carries the formatted date as its only parameter, addressed
                // from this way's id to the node's name.
                final CommMessage updateCommand = CommManager.createMessage(getWayId(), nodeInfo.getNodeName(), 
                      17014, new String[]{formatDate});
                
                LOG.debug(strings[5] + formatDate + strings[0] + nodeInfo.getNodeName() + strings[2]);

                final CommMessage updateAck = CommManager.send(updateCommand);
                if (updateAck.hasSucceeded())
                {
                    succeededIds.add(nodeInfo.getNodeName());
                }
                else
                {
                    failedIds.add(nodeInfo.getNodeName());
                    // A failed acknowledgement's payload is converted from UTF-8 and kept as the
                    // failure reason.
                    failedReasons.add(UTF8Converter.utf8ToString(updateAck.getPayload()));
                }
            }
            catch (Throwable t)
            {
                // If the failure happened before next() assigned nodeInfo, getNodeName throws
                // here; the inner catch then only logs, and no id or reason is recorded.
                try
                {
                    failedIds.add(nodeInfo.getNodeName());
                    failedReasons.add(t.getMessage());
                    LOG.error(strings[4] + nodeInfo.getNodeName()
                            + strings[3] + t.getMessage());
                }
                catch (Exception ex)
                {
                    LOG.error(strings[1], ex);
                }
            }
        }

        // Also true when there are no controlled nodes, because the loop never runs and failedIds
        // stays empty.
        return failedIds.size() == 0;
    }

    public List getSucceededList()
    {
        return succeededIds;
    }

    public List getFailedIds()
    {
        return failedIds;
    }

    public List getFailedReasons()
    {
        return failedReasons;
    }

    /**
     * A one-character input has its single char XORed with 0x7b before decode applies its
     * positional keys.
     */
    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x7b;
        }
        return chars;
    }

    // Restores an entry of the string table.
    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            // The key depends on the position modulo 5, so five keys repeat along the string; for
            // example, position 7 gives 7 % 5 = 2 and key 44.
            switch (i % 5)
            {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
