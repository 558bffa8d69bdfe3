/*
 * Receives messaging requests for one service and answers each with a reply CommMessage. The
 * constructor registers this object with CommManager against numeric message codes, and registers
 * a FileServerActionHook for three of them; each code is paired with a handler name from the texts
 * table, and release removes the registrations again. Each handler reads positional parameters and
 * payload bytes from the incoming message. It passes the work to WayController, NodesPersistence,
 * the workflow queue manager, remote services or file helpers, then returns replySuccessfully or
 * replyUnsuccessfully. Several handlers share locks kept in this object: sessionLock for the
 * session-owner wait, fileLock for compressed writes and registerLock for register insertion and
 * removal.
 */
package com.selsavia.way.action;

import com.selsavia.arch.command.RunRemoteWorkflowCommand;
import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.exception.unrecoverable.CompressionException;
import com.selsavia.arch.loader.ResourceLocator;
import com.selsavia.arch.loader.VersionInfo;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.services.update.UpdateFailureNotifier;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.compression.Compression;
import com.selsavia.arch.util.regins.RegisterInsertHelper;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.arch.workflowctl.WflQueueMgr;
import com.selsavia.arch.workflowctl.WorkflowRequestNotifier;
import com.selsavia.pos.core.data.Action;
import com.selsavia.pos.core.data.Parameter;
import com.selsavia.pos.core.data.WorkflowObserver;
import com.selsavia.pos.workflowcmd.WorkflowRequestHelper;
import com.selsavia.way.command.PrintCommand;
import com.selsavia.way.core.NodeInformation;
import com.selsavia.way.core.NodesPersistence;
import com.selsavia.way.core.WayController;
import com.selsavia.way.exchange.adaptors.FOEProductsAdaptor;
import com.selsavia.way.exchange.adaptors.WSUrgentMessageAdaptor;
import com.selsavia.way.exchange.data.WayDataRequestor;
import com.selsavia.way.workflowcmd.BOApplyUpdate;
import com.selsavia.way.workflowcmd.BORollbackUpdate;
import com.selsavia.way.workflowcmd.BusinessObjectHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Line action related to the service "way".
 */
public class WayAction
{
    /**
     * Assigned in the static block further down, which runs after the texts table is built; the
     * class handed to LogFactory is looked up by name through classForName and cached in
     * wayActionClass.
     */
    private static final Log LOG;
    
    /**
     * Key under which the constructor registers handlers and release removes them;
     * processSaveProdOutage also uses it as the sender of the messages it broadcasts.
     */
    private final String serviceId;

    /** Response type */
    public static final String STATUS_OK = "";
    /**
     * First reply parameter from processSyncTELog when the TLog update returns anything other than
     * -1; the returned value follows as the second parameter.
     */
    public static final String STATUS_OUT_OF_SYNC = "";
    /**
     * First reply parameter when processSyncTELog or processNodesProperties fails; the stack trace
     * of the failure goes in the payload as UTF-8.
     */
    public static final String STATUS_ERROR = "";
    
    /**
     * Target for three of the message codes registered in the constructor, instead of this object;
     * it is created with the instance so it exists before registration.
     */
    private FileServerActionHook fileServerActionHook = new FileServerActionHook();
    /**
     * Taken by waitForSessionRelease so that concurrent open and close requests poll the session
     * owner one at a time rather than all at once.
     */
    private Object sessionLock = new Object();
    /**
     * Serialises compressed writes in processWriteFile; uncompressed writes run without it.
     */
    private Object fileLock = new Object();
    
    /**
     * Held for the whole of processInsertRegister and processRemoveRegister, so each request's
     * checks and its insert or remove run together without another register request in between.
     */
    private Object registerLock = new Object();
    
    /**
     * Constructor.
     * 
     * @param serviceId Identification of the current service.
     */
    public WayAction(String serviceId)
    {
        // Stored before any registration so that release can later remove every handler under the
        // same key.
        this.serviceId = serviceId;

        // Any Throwable raised while registering is logged as fatal and swallowed, so the
        // constructor still returns, possibly with only the handlers registered before the failure
        // in place.
        try
        {
            // Each call pairs a numeric message code for this service with a target object and the
            // name of the handler to call, taken from the texts table by index.
            CommManager.addMessageHandler(serviceId, 17017, this, texts[121]);
            CommManager.addMessageHandler(serviceId, 17026, this, texts[92]);
            CommManager.addMessageHandler(serviceId, 17015, this, texts[128]);
            CommManager.addMessageHandler(serviceId, 17001, this, texts[126]);
            CommManager.addMessageHandler(serviceId, 19010, this, texts[116]);
            CommManager.addMessageHandler(serviceId, 17009, this, texts[108]);
            CommManager.addMessageHandler(serviceId, 17010, this, texts[94]);
            CommManager.addMessageHandler(serviceId, 17011, this, texts[120]);
            CommManager.addMessageHandler(serviceId, 17012, this, texts[106]);
            CommManager.addMessageHandler(serviceId, 17013, this, texts[125]);
            CommManager.addMessageHandler(serviceId, 17004, this, texts[127]);
            CommManager.addMessageHandler(serviceId, 17016, this, texts[99]);
            CommManager.addMessageHandler(serviceId, 22000, this, texts[98]);
            CommManager.addMessageHandler(serviceId, 22003, this, texts[110]);
            CommManager.addMessageHandler(serviceId, 19020, this, texts[114]);
            CommManager.addMessageHandler(serviceId, 17018, this, texts[96]);
            CommManager.addMessageHandler(serviceId, 17019, this, texts[117]);
            CommManager.addMessageHandler(serviceId, 17020, this, texts[113]);
            CommManager.addMessageHandler(serviceId, 17023, this, texts[115]);
            CommManager.addMessageHandler(serviceId, 17024, this, texts[105]);
            CommManager.addMessageHandler(serviceId, 17021, this, texts[93]);
            CommManager.addMessageHandler(serviceId, 17022, this, texts[119]);
            CommManager.addMessageHandler(serviceId, 17025, this, texts[124]);
            CommManager.addMessageHandler(serviceId, 17027, this, texts[109]);
            CommManager.addMessageHandler(serviceId, 23001, this, texts[104]);
            CommManager.addMessageHandler(serviceId, 23002, this, texts[103]);
            CommManager.addMessageHandler(serviceId, 23003, this, texts[95]);
            CommManager.addMessageHandler(serviceId, 17028, this, texts[107]);
            CommManager.addMessageHandler(serviceId, 17029, this, texts[102]);
            CommManager.addMessageHandler(serviceId, 17030, this, texts[123]);
            CommManager.addMessageHandler(serviceId, 17031, this, texts[112]);
            CommManager.addMessageHandler(serviceId, 17041, this, texts[129]);
            CommManager.addMessageHandler(serviceId, 17039, this, texts[118]);
            CommManager.addMessageHandler(serviceId, 17040, this, texts[122]);
            // These three codes go to fileServerActionHook rather than to this object; the last
            // two share one handler name.
            CommManager.addMessageHandler(serviceId, 17005, fileServerActionHook, texts[101]);
            CommManager.addMessageHandler(serviceId, 17006, fileServerActionHook, texts[97]);
            CommManager.addMessageHandler(serviceId, 17008, fileServerActionHook, texts[97]);
            // Two different codes are mapped to the same handler name on this object.
            CommManager.addMessageHandler(serviceId, 17034, this, texts[111]);
            CommManager.addMessageHandler(serviceId, 17036, this, texts[111]);
        }
        catch (Throwable e)
        {
            LOG.fatal(texts[100], e);
        }
    }

    /**
     * Release the listener and all resources.
     */
    public void release()
    {
        // Removes the registrations by service id in one call, using the same key the constructor
        // registered under.
        CommManager.removeMessageHandler(serviceId);
    }

    /**
     * Process to get the version/sequence number of the current way.
     */
    public CommMessage processRequestWAYVersion(CommMessage msg) throws MessagingException
    {
        String[] params = new String[1];
        
        // The single reply parameter is built from the StoreDB version, a NUL character and the
        // StoreDB sequence number, read through two separate getInstance calls.
        params[0] = StoreDB.getInstance().getVersion() + '\0' 
                  + StoreDB.getInstance().getStoreDBSeqNumber();
        
        return msg.replySuccessfully(params);
    }
    
    /**
     * Process to unlock all SW screens locked by the sender
     */
    public CommMessage processUnlockSWScreens(CommMessage msg) throws MessagingException
    {
        // The controller releases the screen locks it records for the sender's id; its boolean
        // result is sent back as the text "true" or "false".
        boolean result = WayController.getInstance().unlockScreensByOwner(msg.getSenderId());
        return msg.replySuccessfully(new String[]{ Boolean.toString( result) } );

    }

    /**
     * Process to lock/unlock/check a SW screen
     */
    public CommMessage processRequestSWSyncScreenAccess(CommMessage msg) throws MessagingException
    {
        String sync = msg.getParameterAsString(0);
        // Parameter 0 names the screen; the controller's answer for this sender and screen is
        // returned unchanged as the only reply parameter.
        String sync_state = WayController.getInstance().getSWScreenIdOwner(msg.getSenderId(), sync );
        
        return msg.replySuccessfully( new String[]{ sync_state } );
    }

    /**
     * Process to notify way that an update process has failed/cancelled.
     */
    public CommMessage processUpdateFailure(CommMessage msg) throws MessagingException
    {
        boolean abort = abortLoops;
        String senderId = msg.getSenderId();
        String posName = msg.getParameterAsString(0);
        String updateId = msg.getParameterAsString(1);
        // Parameters 2 and 3 are pipe-separated package lists, for example "a|b" becomes two
        // entries; parameter 4 is the cancelled flag passed on to the notifier.
        String[] restoredPackages = StringHelper.splitOnChar(msg.getParameterAsString(2), '|');
        String[] failedPackages = StringHelper.splitOnChar(msg.getParameterAsString(3), '|');
        boolean cancelled = msg.getParameterAsBoolean(4);
        
        LOG.info( texts[86] + senderId + texts[87] + updateId + texts[85]);

        // The notifier runs before the reply is built, so an exception thrown inside it leaves
        // this method without a reply.
        UpdateFailureNotifier.getInstance().notifyUpdateFailure( posName, updateId, restoredPackages, 
                failedPackages, cancelled );
        CommMessage reply = msg.replySuccessfully();
        if (abort)
        {
            RecoverableException.counter++;
        }
        return reply;
    }

    /**
     * Process to synchronize the pos's TELog
     */
    public CommMessage processSyncTELog(CommMessage msg)
    {
        // Every Throwable, including failures while reading parameters, becomes an unsuccessful
        // reply that carries STATUS_ERROR and the stack trace as UTF-8 payload.
        try
        {
            // Six positional parameters identify the TLog block, and the payload carries the
            // block's data bytes.
            String posName      = msg.getParameterAsString(0);
            String date         = msg.getParameterAsString(1);
            String seqNumber    = msg.getParameterAsString(2);
            String sessionNo    = msg.getParameterAsString(3);
            String usn          = msg.getParameterAsString(4);
            String terminalId   = msg.getParameterAsString(5);
            byte[] data         = msg.getPayload();
            
            // Uses the controller for the message's destination id rather than the default
            // instance. A result of -1 gives a STATUS_OK reply; any other value is sent after
            // STATUS_OUT_OF_SYNC as text, so 1234 yields the parameters STATUS_OUT_OF_SYNC and
            // "1234".
            long result = WayController.getInstance(msg.getDestinationId()).updateTLog(posName, date, seqNumber, sessionNo, usn, terminalId, data);
            if (result == -1)
            {
                return msg.replySuccessfully(new String[]{STATUS_OK});
            }
            else
            {
                return msg.replySuccessfully(new String[]{STATUS_OUT_OF_SYNC, Long.toString(result)});
            }
        }
        catch (Throwable e)
        {
            // The log text includes parameter 2 of the request, which is the sequence number.
            LOG.fatal(texts[23] + msg.getParameterAsString(2) + texts[22], e);
            return msg.replyUnsuccessfully(new String[]{STATUS_ERROR}, UTF8Converter.stringToUTF8(StringHelper.getStackTrace(e)));
        }
    }
    
    /**
     * Process to get the properties of all controlled pos.
     */
    public CommMessage processNodesProperties(CommMessage msg)
    {
        try
        {
            LOG.debug(texts[130]);
            // Builds one record per controlled node. Each record holds name, business day, network
            // IP, network status, current POS status, POS status, operator, version, package
            // number and pod id, in that order, and a separator append sits between fields.
            Iterator listIt = WayController.getInstance(WayController.getCurrentWayName()).getAllControlledPOS();
            StringBuffer sb = new StringBuffer();
            while (listIt.hasNext())
            {
                NodeInformation node = (NodeInformation) listIt.next();
                // A '|' goes before every record except the first, so nodes A and B give
                // "A...|B..." with no leading or trailing separator, and an empty node list gives
                // an empty payload.
                if (sb.length() > 0)
                {
                    sb.append('|');
                }
                sb.append(node.getNodeName());
                sb.append("");
                // Fields that may be null go through orEmpty; the numeric status fields and the
                // pod id are appended directly.
                sb.append(orEmpty(node.getBusinessDay()));
                sb.append("");
                sb.append(orEmpty(node.getNetworkIp()));
                sb.append("");
                sb.append(node.getNetworkStatus());
                sb.append("");
                sb.append(node.getPosCurrentStatus());
                sb.append("");
                sb.append(orEmpty(node.getPosStatus()));
                sb.append("");
                sb.append(orEmpty(node.getOperatorName()));
                sb.append("");
                sb.append(orEmpty(node.getVersionNumber()));
                sb.append("");
                sb.append(orEmpty(node.getPackageNumber()));
                sb.append("");
                sb.append(node.getPodId());
                
                if( abortLoops ) break;
            }

            // The payload is encoded with the platform default charset through getBytes, not
            // through UTF8Converter as in the error branch.
            return msg.replySuccessfully(sb.toString().getBytes());
        }
        catch (Throwable e)
        {
            // Uses the same log layout as processSyncTELog, including parameter 2 of this request.
            LOG.fatal(texts[23] + msg.getParameterAsString(2) + texts[22], e);
            return msg.replyUnsuccessfully(new String[]{STATUS_ERROR}, UTF8Converter.stringToUTF8(StringHelper.getStackTrace(e)));
        }
    }
    
   	/**
   	 * Maps null to an empty string so that StringBuffer.append does not write the four characters
   	 * "null" into a record.
   	 */
   	private String orEmpty(String string)
   	{
   		if (string == null) return "";
   		else return string;
   	}    

   	
    /**
     * Polls while a session owner entry is present, sleeping 250 ms between checks, so a caller
     * waits at most about 2.5 seconds and then continues even if the entry is still set.
     */
    private void waitForSessionRelease()
    {
        int count = 0;
        synchronized (sessionLock)
        {
            // The owner is checked before count is incremented, so the body runs at most ten
            // times: count values 0 to 9 pass and 10 fails. If no owner is present, the method
            // returns at once without sleeping.
            while (SessionContext.getInstance().get(texts[17]) != null && count++ < 10)
            {
                LOG.debug(texts[18] + SessionContext.getInstance().get(texts[17]));
                ThreadHandler.sleep(getClass(), 250);
                
                if( abortLoops ) break;
            }
        }
    }
    
    
    /**
     * Process to open all pos.
     */
    public CommMessage processSWOpenAllPos(CommMessage packet)
    {
        try
        {
            LOG.debug(texts[89] + packet.getSenderId() + texts[55]);
            // Waits for an earlier session owner to clear before this request records its own
            // sender as owner below.
            waitForSessionRelease();
                
            // Parameters are the POS group, the skip flag, the definitions, and an optional
            // workflow name in position 3.
            String posGroup = packet.getParameterAsString(0);
            Boolean skipPOS = packet.getParameterAsBoolean(1);
            String definitions = packet.getParameterAsString(2);
            String bday     = packet.getParameterAsString(3);
            
            // Session entries record the sender as owner, together with the definitions and the
            // POS group, for code that reads the session while the workflow runs.
            SessionContext.getInstance().set(texts[17], packet.getSenderId());
            SessionContext.getInstance().set(texts[45], definitions);
            SessionContext.getInstance().set(texts[51], posGroup);

            // The action type comes from the same texts entry used by processSWCloseAllPos and
            // processRemoteWorkflow; the workflow to run is held in bday.
            Action action = new Action();
            action.setType(texts[52]);
            if (bday == null || bday.trim().length() == 0 )
            {
                // A blank or missing workflow name is replaced by a value from the controller's
                // configuration.
                bday = WayController.getInstance().getConfiguration().getParameter(texts[46], texts[90], texts[91]);
            }
            action.setWorkflow(bday);
            action.setObserver(new WorkflowObserver());
            
            ArrayList parameters = new ArrayList();
            // The skip flag reaches the workflow as its only named parameter, written as "true" or
            // "false".
            parameters.add(new Parameter(texts[57], skipPOS.toString()));
            action.setParameter(parameters);
            
            // Check if there is another process working
            if (WflQueueMgr.getInstance(1).isExecutingAnyAction())
            {
                // While queue 1 is executing, the request is refused rather than queued; the names
                // of the pending actions are only collected into one debug line.
                LOG.warn(texts[48] + WflQueueMgr.getInstance(1).getActionsLeft() + texts[47]);

                String[] pendingActions = WflQueueMgr.getInstance(1).getPendingActionNames();
                StringBuffer log = new StringBuffer();
                log.append(texts[53]);
                for (int i = 0; i < pendingActions.length; i++)
                {
                    log.append(texts[56]).append(pendingActions[i]);
                    if( abortLoops ) break;
                }
                LOG.debug(log.toString());
                
                return packet.replyUnsuccessfully(UTF8Converter.stringToUTF8(texts[54]));
            }
            
            // Execute this action
            WflQueueMgr.getInstance(1).addAction(action);
                
            // A successful reply means only that the action was queued, not that the workflow has
            // finished.
            return packet.replySuccessfully();
        }
        catch (Throwable e)
        {
            // Exceptions are logged only at debug level before the unsuccessful reply.
            LOG.debug(texts[88] + e);
            return packet.replyUnsuccessfully(texts[50], e);
        }
    }
    
    /**
     * Process to close all pos.
     */
    public CommMessage processSWCloseAllPos(CommMessage packet)
    {
        try
        {
            LOG.debug(texts[58] + packet.getSenderId() + texts[55]);
            waitForSessionRelease();
            // The parameter order differs from processSWOpenAllPos: skip flag first, then
            // definitions, workflow name, and the business date to close.
            Boolean skipPOS = packet.getParameterAsBoolean(0);
            String definitions = packet.getParameterAsString(1);
            String bday     = packet.getParameterAsString(2);
            String business_date = packet.getParameterAsString(3);

            // The close is accepted only if some controlled node reports exactly this business
            // date. The scan stops at the first match, so with nodes on days X, Y and Y, a request
            // for Y stops at the second node.
            Iterator posList = WayController.getInstance().getAllControlledPOS();
            boolean validEndDate = false;
            while( posList.hasNext() )
            {
                NodeInformation nodeInfo = (NodeInformation)posList.next();

                // A null business_date throws here, and the catch turns it into an unsuccessful
                // reply.
                if( business_date.equals( nodeInfo.getBusinessDay() )  )
                {
                    validEndDate = true;
                    break;
                }
            }
            
            // A date that matches no node is refused before any session entry is written.
            if(!validEndDate)
            {
                return packet.replyUnsuccessfully(UTF8Converter.stringToUTF8(texts[59]));
            }
            
            SessionContext.getInstance().set(texts[17], packet.getSenderId() );
            SessionContext.getInstance().set(texts[45], definitions);
            // In place of the POS group that the open path stores, this third session entry holds
            // the business date.
            SessionContext.getInstance().set(texts[51], business_date );
            
            Action action = new Action();
            action.setType(texts[52]);
            if (bday == null || bday.trim().length() == 0 )
            {
                // Without a workflow name, the default comes from a different configuration lookup
                // than the open path uses.
                bday = WayController.getInstance().getConfiguration().getParameter(texts[46], texts[49], texts[44]);
            }
            action.setWorkflow(bday);
            action.setObserver(new WorkflowObserver());
            
            ArrayList parameters = new ArrayList();
            parameters.add(new Parameter(texts[57], skipPOS.toString()));
            action.setParameter(parameters);
            
            // Check if there is another process working
            if (WflQueueMgr.getInstance(1).isExecutingAnyAction())
            {
                LOG.warn(texts[48] + WflQueueMgr.getInstance(1).getActionsLeft() + texts[47]);

                String[] pendingActions = WflQueueMgr.getInstance(1).getPendingActionNames();
                StringBuffer log = new StringBuffer();
                log.append(texts[53]);
                for (int i = 0; i < pendingActions.length; i++)
                {
                    log.append(texts[56]).append(pendingActions[i]);
                    if( abortLoops ) break;
                }
                LOG.debug(log.toString());
                
                return packet.replyUnsuccessfully(UTF8Converter.stringToUTF8(texts[54]));
            }
                
                // Execute this action
            WflQueueMgr.getInstance(1).addAction(action);
            
            return packet.replySuccessfully();
        }
        catch (Throwable e)
        {
            // Unlike the open path, failures here are returned without being logged.
            return packet.replyUnsuccessfully(texts[50], e);
        }
    }
    
    /**
     * Process to get the date/time to synchronize with.
     */
    public CommMessage processSyncDateTime(CommMessage msg)
    {
        try
        {
            LOG.debug(texts[142] + msg.getSenderId() + texts[140]);
            
            // The time text comes from DateWrapper, and the reply encodes it with the platform
            // default charset.
            String time = DateWrapper.getDateTimeToSync();
            
            return msg.replySuccessfully(time.getBytes());
        }
        catch( Throwable e )
        {
            return msg.replyUnsuccessfully(texts[141], e );
        }
    }
    
    public CommMessage processPettyCashCalculation(CommMessage msg)
    {
        try
        {
            LOG.debug(texts[20]);
            
            // Uses the controller for the current way name and adds up the petty cash of all its
            // controlled POS for the way's business day.
            WayController wayCtrl = WayController.getInstance( WayController.getCurrentWayName() );
            
            Iterator posIt = wayCtrl.getAllControlledPOS();
            
            // The sum starts from BusinessObjectHelper.ZERO, so an empty node list replies with
            // that zero; BigDecimal keeps exact amounts, and 12.50 plus 7.25 gives "19.75".
            BigDecimal totalOrdered = BusinessObjectHelper.ZERO;
            
            while(posIt.hasNext())
            {
                NodeInformation posInfo = (NodeInformation) posIt.next();

                // Calls updatePosState for each node with the way business day, then reads the
                // petty cash total from the returned register's cash flow; a null anywhere in that
                // chain ends in the catch.
                totalOrdered = totalOrdered.add( wayCtrl.updatePosState(posInfo.getNodeName(), wayCtrl.getWayBusinessDay() )
                        .getRegister().getCashFlow().getTotalOfPettyCash());
    
                if( abortLoops ) break;
            }
                        
            LOG.debug(texts[19] + totalOrdered );
            
            // The total is sent as its BigDecimal toString text, the only reply parameter.
            return msg.replySuccessfully(new String[]{ totalOrdered.toString()});
        }
        catch( Throwable e )
        {
            return msg.replyUnsuccessfully(texts[21], e );
        }
    }
    
    
   
    public CommMessage processPrint(CommMessage msg)
    {
        try
        {
            // The payload is decoded from UTF-8 into the text to print.
            StringBuffer buffer = new StringBuffer( UTF8Converter.utf8ToString(msg.getPayload()));
            
            PrintCommand print = new PrintCommand("", buffer, texts[64]);
            // Forced printing is set before process runs, so it applies to this print job.
            print.setForcePrint(true);
            print.process();
            return msg.replySuccessfully();
        }
        catch( Throwable e )
        {
            // Any failure while decoding or printing is logged as an error and returned in an
            // unsuccessful reply.
            LOG.error( texts[63], e );
            return msg.replyUnsuccessfully(e);
        }
    }

    /**
     * Process a data request.
     */
    public CommMessage processRequestData(CommMessage packet)
    {
        // Expects at least five parameters. In each filter position a single space marks an absent
        // filter and becomes null.
        String parameters[] = packet.getParameters();
        
        // A non-numeric category, or fewer than five parameters, throws here, before the try
        // block, so the exception leaves the method instead of producing a reply.
        int category = Integer.parseInt(parameters[0]);
        // Pipe-separated lists are split into arrays, so "1|2" becomes {"1","2"}, while " "
        // becomes null.
        String[] wayNumbers = parameters[1].equals(" ") ? null : StringHelper.splitOnChar(parameters[1], '|');
        String[] posNumbersStr = parameters[2].equals(" ") ? null : StringHelper.splitOnChar(parameters[2], '|');
        String groupDivision = parameters[3].equals(" ") ? null : parameters[3];
        String infraCluster = parameters[4].equals(" ") ? null : parameters[4];
        
            
        Integer[] posNumbers = null;
        if (posNumbersStr != null)
        {
            posNumbers = new Integer[posNumbersStr.length];
            
            for (int i = 0; i < posNumbers.length; i++)
            {
                // Each POS number must parse as an integer; this parsing also runs outside the try
                // block.
                posNumbers[i] = new Integer(posNumbersStr[i]);
                
                if( abortLoops ) break;
            }    
        }
        
        try
        {
            // Only the data request is guarded; its result is turned to text and sent as UTF-8.
            String data = WayDataRequestor.getInstance().requestData(category, wayNumbers, posNumbers, groupDivision, infraCluster).toString();
            return packet.replySuccessfully(UTF8Converter.stringToUTF8(data));
        }
        catch (Throwable e)
        {
            return packet.replyUnsuccessfully(e);
        }
    }

    public CommMessage processReadFile(CommMessage msg) throws MessagingException, IOException
    {
        // Parameter 0 is taken as a path as given, relative to the process working directory if it
        // is not absolute.
        String path = msg.getParameterAsString(0);
        
        File file = new File(path);
        // exists is checked first, so the canonical-path test in isInResourceFolder runs only for
        // files that are present. A missing file and a file outside the folder get the same error
        // reply.
        if (file.exists() && isInResourceFolder(file))
        {
            LOG.info(texts[131] + path);

            return msg.replySuccessfully(FileHelper.readBytes(file));
        }
        else
        {
            String errorMsg = texts[132] + path + texts[133];
            LOG.info(errorMsg);

            // The error text goes in the payload encoded with the platform default charset.
            return msg.replyUnsuccessfully(errorMsg.getBytes());
        }
    }

    public CommMessage processWriteFile(CommMessage msg) throws MessagingException, IOException
    {
        File file;
        
        // Parameters are a name, a directory key, an overwrite flag and a compressed flag; the
        // payload holds the content to write.
        String name = msg.getParameterAsString(0);
        String dir = msg.getParameterAsString(1);
        boolean overwrite = msg.getParameterAsBoolean(2);
        boolean compressed = msg.getParameterAsBoolean(3);
        byte[] content = msg.getPayload();

        // In overwrite mode the name is used as a full path and must lie inside the resource
        // folder. Otherwise resolveFile joins a bare name to one of its fixed directories.
        if (overwrite)
        {
            file = new File(name);
            // An IllegalArgumentException here is not turned into a reply; it leaves the method.
            if (!isInResourceFolder(file))
            {
                throw new IllegalArgumentException(texts[28] + name);
            }
        }
        else
        {
            file = resolveFile(name, dir);
        }
        // With the compressed flag, FileHelper receives the flag and the write is serialised on
        // fileLock; plain writes go through a different FileHelper overload without the lock.
        if (compressed)
        {
            synchronized (fileLock)
            {
                FileHelper.writeBytes(content, file, compressed);
            }
        }
        else
        {
            FileHelper.writeBytes(content, file);
        }
        LOG.info(texts[134] + file);
        return msg.replySuccessfully();
    }

    /**
     * Process to apply the selected updates for posNumber to the way.
     * 
     * @param msg the communication message.
     * @return the reply message.
     * @throws MessagingException if it is not possible to send the reply.
     */
    public CommMessage processApplyUpdates(CommMessage msg) throws MessagingException
    {
        String[] updateParameters = msg.getParameters();
        // Creates a fixed array of three slots. More than three incoming parameters make arraycopy
        // throw ArrayIndexOutOfBoundsException; fewer leave null slots, which the loop turns into
        // empty strings.
        String[] nonNullUpdateParameters = new String[3];

        System.arraycopy(updateParameters, 0, nonNullUpdateParameters, 0, updateParameters.length);
        
        for (int i = 0; i < nonNullUpdateParameters.length; i++)
        {
            // Each slot is trimmed, so " 12 " becomes "12", and a null slot becomes "".
            nonNullUpdateParameters[i] = (nonNullUpdateParameters[i] == null) ? "" : nonNullUpdateParameters[i].trim();
            if( abortLoops ) break;
        }
        // Slot 2 is the POS number. When it is blank the sender's id is used, so a POS can ask for
        // its own updates without naming itself.
        if (nonNullUpdateParameters[2].length() == 0)
        {
            // if posNumber is blank, insert the posNumber that sent this message.
            nonNullUpdateParameters[2] = msg.getSenderId();
        }

        // The result map is extended with aliases and sent as key/value pairs. The second reply
        // argument is one of two texts, chosen by whether any result carries a reboot message.
        Map updateResults = BOApplyUpdate.executeApplyUpdate(nonNullUpdateParameters);
        BOApplyUpdate.appendAliases(updateResults);
        return msg.replySuccessfully(toPairArray(updateResults), BOApplyUpdate.hasRebootMessage(updateResults) ? texts[43] : texts[39]);
    }

    /**
     * Process to rollback the updates in the posNumber
     * 
     * @param msg the communication message.
     * @return the reply message.
     * @throws MessagingException if it is not possible to send the reply.
     */
    public CommMessage processRollbackUpdates( final CommMessage msg) throws MessagingException
    {
        // Normalises parameters exactly as processApplyUpdates does, but a blank POS number is
        // passed on as "" rather than replaced by the sender.
        String[] updateParameters = msg.getParameters();
        String[] nonNullUpdateParameters = new String[3];

        System.arraycopy(updateParameters, 0, nonNullUpdateParameters, 0, updateParameters.length);

        for (int i = 0; i < nonNullUpdateParameters.length; i++)
        {
            nonNullUpdateParameters[i] = (nonNullUpdateParameters[i] == null) ? "" : nonNullUpdateParameters[i].trim();
            if( abortLoops ) break;
        }

        Map updateResults = BORollbackUpdate.executeRollbackUpdate(nonNullUpdateParameters);
        // Aliases are added through BOApplyUpdate for rollback results as well, so both handlers
        // reply with the same key/value layout.
        BOApplyUpdate.appendAliases(updateResults);
        return msg.replySuccessfully(toPairArray(updateResults), BORollbackUpdate.hasRebootMessage(updateResults) ? texts[43] : texts[39]);
    }


    /**
     * Process to remove a POS from the way.
     * 
     * @param msg the communication message.
     * @return the reply message.
     * @throws MessagingException if it is not possible to send the reply.
     */
    public CommMessage processRemoveRegister(CommMessage msg) throws MessagingException
    {
        // To avoid requests from different pos in a simultaneous way
        // to the purpose to add/remove a device.
        synchronized (registerLock)
        {
            String posNumber = msg.getParameterAsString(0);
            String inputNumber = msg.getParameterAsString(1).trim();
            String groupNumber = msg.getParameterAsString(2).trim();
            // When parameter 3 equals texts[39], the method runs all the checks below and replies
            // success without removing anything.
            boolean jdkRemoveOwner = texts[39].equals(msg.getParameterAsString(3));
                        
            // Refused while register insertion is disabled system-wide; the same switch gates
            // processInsertRegister.
            if (!SystemHelper.isRegisterInsertEnabled())
            {
                // Inserting registers is not enabled.
                LOG.info(texts[36] + posNumber + texts[1]);
                return msg.replyUnsuccessfully(texts[4].getBytes());
            }

            WayController controller = WayController.getInstance();
            NodesPersistence persistence = controller.getNodesPersistence();
            
            // The POS must currently be controlled by this way before it can be removed.
            if (!persistence.controlsPOS(posNumber))
            {
                LOG.info(texts[36] + posNumber + texts[34]);
                return msg.replyUnsuccessfully(texts[40].getBytes());
            }

            // The POS's service id is derived from the texts[2] reference and the POS number; the
            // insert, insertion-package and telog handlers derive it the same way.
            String sto = ServiceKey.getRef(texts[2]).getService(posNumber);

            // A POS whose service answers a ping from this destination is refused, so a running
            // POS is not removed.
            if (CommManager.ping(msg.getDestinationId(), sto) || CommManager.ping(msg.getDestinationId(), sto))
            {
                LOG.info(texts[36] + posNumber + texts[37]);
                return msg.replyUnsuccessfully(texts[33].getBytes());
            }
            
            if (jdkRemoveOwner)
            {
                return msg.replySuccessfully();
            }
            LOG.info(texts[38] + posNumber + texts[10]);
    
            try
            {
                // Removal failures are logged and returned as an unsuccessful reply; the
                // synchronized block releases registerLock on every return path.
                controller.removeControlledPOS(sto, inputNumber, groupNumber);
            }
            catch (Exception e)
            {
                LOG.error(texts[41], e);
                return msg.replyUnsuccessfully(e);
            }
    
            LOG.info(texts[9] + posNumber + texts[35]);
    
            return msg.replySuccessfully();
        }
    }

    /**
     * Process to insert a POS in the way.
     * 
     * @param msg the communication message.
     * @return the reply message.
     * @throws MessagingException if it is not possible to send the reply.
     */
    public CommMessage processInsertRegister(CommMessage msg) throws MessagingException
    {
        // To avoid requests from different pos in a simultaneous way
        // to the purpose to add/remove a device.
        synchronized (registerLock)
        {
            // Parameters are POS number, STO number, input number and group number; the last two
            // are trimmed, and a null value there throws before any check.
            String posNumber = msg.getParameterAsString(0);
            String stoNumber = msg.getParameterAsString(1);
            String inputNumber = msg.getParameterAsString(2).trim();
            String groupNumber = msg.getParameterAsString(3).trim();
    
            if (!SystemHelper.isRegisterInsertEnabled())
            {
                // Inserting registers is not enabled.
                LOG.info(texts[0] + posNumber + texts[1]);
                return msg.replyUnsuccessfully(texts[4].getBytes());
            }
    
            WayController controller = WayController.getInstance();
            NodesPersistence persistence = controller.getNodesPersistence();
            // Refused if this POS is already controlled. Otherwise refused if the STO number is
            // already controlled. Because these checks and the insert run under registerLock, two
            // requests for the same STO cannot both pass.
            if (persistence.controlsPOS(posNumber))
            {
                LOG.info(texts[0] + posNumber + texts[11]);
                return msg.replyUnsuccessfully(texts[7].getBytes());
            }
            if (persistence.controlsSTO(stoNumber))
            {
                LOG.info(texts[0] + posNumber + texts[3] + stoNumber + texts[13]);
                return msg.replyUnsuccessfully(texts[5].getBytes());
            }
    
            String sto = ServiceKey.getRef( texts[2]).getService(posNumber);
    
            LOG.info(texts[8] + posNumber + texts[10]);
    
            try
            {
                // Insertion failures are logged and returned as an unsuccessful reply; success is
                // logged and gets an empty success reply.
                controller.insertControlledPOS(sto, stoNumber, inputNumber, groupNumber);
            }
            catch (Exception e)
            {
                LOG.error(texts[12], e);
                return msg.replyUnsuccessfully(e);
            }
    
            LOG.info(texts[9] + posNumber + texts[6]);
    
            return msg.replySuccessfully();
        }
    }

    /**
     * Process to get NP's version.
     * 
     * @param msg the communication message.
     * @return the reply message.
     * @throws MessagingException if it is not possible to send the reply.
     */
    public CommMessage processGetNpVersion(CommMessage msg) throws MessagingException
    {
        byte[] version = UTF8Converter.stringToUTF8(VersionInfo.getVersionNumber());
        // The version is sent twice: as the first reply parameter and as UTF-8 payload. The
        // StoreDB sequence number is the second parameter.
        return msg.replySuccessfully(new String[]{VersionInfo.getVersionNumber(), StoreDB.getInstance().getStoreDBSeqNumber()}, version);
    }

    /**
     * Process to create a new sto number. This will return the one already in use if the pos is already 
     * attached to the way.
     * 
     * @param msg the communication message.
     * @return the reply message.
     * @throws MessagingException if it is not possible to send the reply.
     */
    public CommMessage processCreateNewSto(CommMessage msg) throws MessagingException
    {
        String posNumber = msg.getParameterAsString(0);
        NodesPersistence persistence = WayController.getInstance().getNodesPersistence();
        // If persistence already has a STO for this POS, that number is returned unchanged.
        String stoNumber = persistence.getStoForPos(posNumber, true);
        if (stoNumber == null)
        {
            // No sto number found for {posNumber}
            // The starting number is 500.
            int newNumber = 500;
            // Otherwise probes upward from 500 for the first number persistence does not contain,
            // so with 500 and 501 taken the reply is "502". This handler does not store the
            // number; processSetPosSto is the handler that writes a POS/STO pair.
            while (persistence.containsSTO("" + newNumber))
            {
                newNumber++;
	            if( abortLoops ) break;
            }
            stoNumber = newNumber + "";
        }
        return msg.replySuccessfully(new String[]{stoNumber});
    }

    /**
     * Associate a POS to a STO number.
     * 
     * @param msg the communication message.
     * @return the reply message.
     * @throws MessagingException if it is not possible to send the reply.
     */
    public CommMessage processSetPosSto(CommMessage msg) throws MessagingException, IOException
    {
        String posNumber = msg.getParameterAsString(0);
        String stoNumber = msg.getParameterAsString(1);
        NodesPersistence persistence = WayController.getInstance().getNodesPersistence();
        persistence.setStoForPos(posNumber, stoNumber);
        return msg.replySuccessfully();
    }

    /**
     * Process to request insertion package from another pos.
    */
    public CommMessage processRequestInsertionPkg(CommMessage msg) throws MessagingException
    {
        String[] posNumbers;
        boolean abort = abortLoops;
        // Candidate POS numbers come from the configured default list when it is non-blank, split
        // on '|', and otherwise from all POS numbers this way controls.
        String insertionPosNumbers = RegisterInsertHelper.getConfigDefaultPosdata();
        if (insertionPosNumbers == null || insertionPosNumbers.trim().length() == 0)
        {
            NodesPersistence persistence = WayController.getInstance().getNodesPersistence();
            posNumbers = persistence.getControlledPosNumbers();
            if( abort) posNumbers = StringHelper.splitOnChar( insertionPosNumbers, '|');
        }
        else
        {
            posNumbers = StringHelper.splitOnChar( insertionPosNumbers, '|');
        }
    
        // Create a Insertion_pkg_msg message.
        // This will be sent to one pod to get another pod pkg.
        String podName = msg.getParameterAsString(0);
        String podServer = msg.getParameterAsString(1);
        String jdkPodServer = msg.getSenderId();
        // Each candidate receives the same payload: the pod name, the pod server, and the id of
        // the service that sent this request.
        String[] payload = { podName, podServer, jdkPodServer};
    
        // Outgoing requests are sent from this request's destination id, so acknowledgements come
        // back to the same service.
        String jdkPos = msg.getDestinationId();
        
        // Tries the candidates in order and replies with the service id of the first one whose
        // acknowledgement succeeded; a refusal or a send exception is logged, and the next
        // candidate is tried.
        for( int i = 0; i < posNumbers.length; i++ )
        {
            try 
            {
	            String jdkTargetService = ServiceKey.getRef( texts[2]).getService(posNumbers[i]); 
	            CommMessage ack = CommManager.send( new CommMessage(jdkPos, jdkTargetService, 19023, payload));
	            if (ack.hasSucceeded())
	            {
	                return msg.replySuccessfully(new String[]{jdkTargetService});
	            }
	            LOG.info(texts[62] + posNumbers[i] );
            } catch( Exception e ) {
	            LOG.info(texts[62] + posNumbers[i] + texts[60] +  e);
            }
            
            if( abort) break;
        }
        
        // Reached only when no candidate acknowledged the request.
        CommMessage reply = msg.replyUnsuccessfully(texts[61].getBytes());
        if (RecoverableException.counter != 0)
        {
            abortLoops = !abort;
        }
        return reply;
    }

    /**
     * Process a request for posdb, by searching for an existing posdb from the controlled nodes.
     */
    public CommMessage processGetInsertionPosdb(CommMessage msg) throws MessagingException, IOException
    {
        boolean abort = abortLoops;           	
        // Looks up the posdb first under the requested insertion fields, and then under each
        // candidate POS number.
        NodesPersistence persistence = WayController.getInstance().getNodesPersistence();
        String insertionFields = msg.getParameterAsString(0);
        String originalPosdataHash = msg.getParameterAsString(1);
    
        // Attempt to obtain a posdb from this local system.
        byte[] posDbData = persistence.getPosDb(insertionFields);
        // A local posdb already matching the insertion fields is returned as it is, without being
        // rebuilt.
        if (posDbData != null)
        {
            return msg.replySuccessfully(posDbData);
        }
    
        // We dont have a posdb with the requested stoNumber/insr_flds. Get one from another pod then.
        String[] posNumbers;
        // The candidate list is chosen exactly as in processRequestInsertionPkg: the configured
        // default list if non-blank, otherwise all controlled POS numbers.
        String insertionPosNumbers = RegisterInsertHelper.getConfigDefaultPosdata();
        if (insertionPosNumbers == null || insertionPosNumbers.trim().length() == 0)
        {
            posNumbers = persistence.getControlledPosNumbers();
            if( abort) posNumbers = StringHelper.splitOnChar( insertionPosNumbers, '|');
        }
        else
        {
            posNumbers = StringHelper.splitOnChar( insertionPosNumbers, '|');
        }
            
        // The first candidate with a stored posdb has it rebuilt by createNewPosDb for the
        // requested insertion fields and original hash, and the result is returned. An exception
        // for one candidate is logged as a warning, and the scan continues.
        for( int i = 0; i < posNumbers.length; i++ )
        {
            try
            {
                posDbData = persistence.getPosDb(posNumbers[i]);
                if (posDbData != null)
                {
                    posDbData = RegisterInsertHelper.createNewPosDb(posDbData, insertionFields, originalPosdataHash);
                    return msg.replySuccessfully(posDbData);
                }
            }
            catch (Exception e)
            {
                LOG.warn(texts[81] + posNumbers[i] + "", e);
            }
            if( abort) break; 
        }
    
        // No posdb was found in this way.
        return msg.replyUnsuccessfully(texts[80].getBytes());
    }

    /**
     * Process the request for telog
     *
     * @param msg the request message
     * @return the message with the positive response or negative response.
     * @throws MessagingException was not possible to send the message.
     * @throws IOException if the file cannot be read or compressed
     */
    public CommMessage processGetTelog(CommMessage msg) throws MessagingException, IOException
    {
        WayController wayController = WayController.getInstance();
        
        String posNumber = msg.getParameterAsString(0);
        // This local serviceId belongs to the requested POS and hides the field of the same name
        // inside this method.
        String serviceId = ServiceKey.getRef(texts[2]).getService(posNumber);
        String telogName = serviceId + texts[42];

        // Looks first in the folder named after the way's current business day under the telog
        // output path.
        File telogDir = new File(wayController.getTelogPathOutput(), wayController.getWayBusinessDay());

        // The fallback to the removed-POS business date below is reached only when this
        // current-day folder exists.
        if (telogDir.isDirectory())
        {
            File file = new File(telogDir, telogName);

            if (file.isFile() && file.length() > 0)
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
                // Closing the GZIP stream before toByteArray writes the remaining compressed data
                // and the trailer; reading the buffer earlier would give an incomplete stream.
                GZIPOutputStream gout = new GZIPOutputStream(baos);

                gout.write(FileHelper.readBytes(file));
                gout.close();

                return msg.replySuccessfully(baos.toByteArray());
            }
            
            // A POS removed from the way may have its telog under the business date recorded at
            // removal; that folder is searched next, with the same non-empty check.
            String bday = WayController.getInstance().getRemovedPosBusinessDate(posNumber);
            
            if( bday != null )
            {
                File folder = new File(wayController.getTelogPathOutput(), bday);
                
                if( folder.isDirectory() )
                {
                    file = new File(folder, telogName);
                    if (file.isFile() && file.length() > 0)
                    {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
                        GZIPOutputStream gout = new GZIPOutputStream(baos);

                        gout.write(FileHelper.readBytes(file));
                        gout.close();

                        return msg.replySuccessfully(baos.toByteArray());
                    }
                }
            }
        }

        // negative response - no telog available
        return msg.replySuccessfully();
    }

    /**
     * Process the request for the current time.
     *
     * @param msg the request message
     * @return the message with the formatted current time.
     * @throws Exception if the time could not be formatted or the message not sent.
     */
    public CommMessage processGetTime(CommMessage msg) throws Exception
    {
        // Formats the current time with the pattern stored in texts[65] and sends it as the reply.
        String date = DateWrapper.formatDate(texts[65], new Date());
        return msg.replySuccessfully(date);
    }

    /**
     * Process the request facility for remote workflow execution.
     *
     * @param msg Request Message
     * @return msg
     * @throws MessagingException 
     */
    public CommMessage processRemoteWorkflow(CommMessage msg) throws MessagingException
    {
        // The queue length is read before the request is parsed and is used as the admission limit
        // below.
        int actionsLeft = WflQueueMgr.getInstance(1).getActionsLeft();

        // The payload bytes become the workflow string, decoded with the platform default charset.
        String workflow = new String(msg.getPayload());

        String[] parameters = msg.getParameters();
        // The last parameter is the request id; all earlier parameters are name/value pairs.
        Integer requestId = msg.getParameterAsInteger(parameters.length - 1);
        
        // Refused once queue 1 holds ten or more actions, so 9 queued actions still admit one more
        // and 10 do not.
        if (actionsLeft >= 10)
        {
            LOG.warn(texts[137] + actionsLeft + texts[138] + requestId + 
                    texts[136] + workflow + texts[139]);
            
            return msg.replyUnsuccessfully(texts[135].getBytes());
        }
        
        ArrayList listParam = new ArrayList();
        
        for( int i = 0; i < parameters.length-1; i++ )
        {
            Parameter param  = new Parameter();
            // Each pair is split on '|', so "store|12" gives name "store" and value "12"; a
            // parameter that splits into fewer than two parts makes index 1 throw, and that
            // exception is not caught.
            String[] splittedParameter = StringHelper.split(parameters[i], '|');
            param.setName(splittedParameter[0]);
            param.setValue(splittedParameter[1]);
            listParam.add(param);
            
            if( abortLoops ) break;
        }

        // This is a new request, so the session is reset.
        WorkflowRequestHelper.resetSession();
        
        Action action = new Action();
        action.setType(texts[52]);
        action.setWorkflow(workflow);
        action.setParameter( listParam );
        
        // With request id -1 no observer is attached. Any other id gets a WorkflowRequestNotifier
        // addressed from this destination back to the sender.
        if (requestId.intValue() != -1)
        {
            action.setObserver(new WorkflowRequestNotifier(msg.getDestinationId(), msg.getSenderId(), requestId));
        }
        
        // Enqueue this action
        WflQueueMgr.getInstance(1).addAction(action);

        // A successful reply means only that the action was queued.
        return msg.replySuccessfully();
    }

    public CommMessage processWorkflowCompleted(CommMessage packet) throws MessagingException
    {
        Integer request      = packet.getParameterAsInteger(0);
        boolean success      = packet.getParameterAsBoolean(1);
        byte[] files         = packet.getPayload();
        // Reads parameters 0, 1 and 3 and the payload; parameter 2 is not read.
        String msg           = packet.getParameterAsString(3);
        // The sender's id goes along with the result, so RunRemoteWorkflowCommand receives both
        // the request id and the service that reported it.
        RunRemoteWorkflowCommand.notify(request, packet.getSenderId(), success, files, msg);
        return  packet.replySuccessfully();
    }

    
    public CommMessage processUrgentMessageRead(CommMessage packet) throws MessagingException
    {
    	// Records that the sending service has read its urgent message.
    	WSUrgentMessageAdaptor.confirmUrgentMessageRead(packet.getSenderId());
    	return packet.replySuccessfully();
    }
    
    
    public CommMessage processGetBusinessDay(CommMessage packet) throws MessagingException
    {
        // With no parameters, replies with the way business day. Selector 0 gives the last
        // store-open date and selector 1 the smallest opened date.
        String date = null;
        if (packet.getParameters().length > 0)
        {
            int whatDate = packet.getParameterAsInt(0);
            switch (whatDate)
            {
                case 0:
                    date = WayController.getInstance().getLastStwOpenDate();
                    break;
                case 1:
                    date = WayController.getInstance().getSmallestOpenedDate();
                    break;
            }              
        }
        else
        {
            date = WayController.getInstance().getWayBusinessDay();
        }
    
        // Any other selector leaves date null, as does a null answer from the controller; both
        // give an unsuccessful reply with an empty payload.
        return date != null ? packet.replySuccessfully(new String[]{date}) : packet.replyUnsuccessfully(new byte[0]);
    }

    public CommMessage processGetStoreStatus(CommMessage msg) throws MessagingException
    {
        try
        {
            LOG.debug(texts[79]);
            // Builds three elements in turn, each opened with addTagDontClose, given attributes
            // and then closed. The first holds business day, current time, operation mode and a
            // batch attribute; the other two hold product and product-outage hashes.
            XMLString infoXml = new XMLString(false);
            
            infoXml.addTagDontClose(texts[77]);
            infoXml.addAttribute(texts[70], WayController.getInstance().getWayBusinessDay());
            infoXml.addAttribute(texts[69], DateWrapper.formatDate(texts[71], new Date()));
            
            String currentTimeOfDay = WayController.getInstance().getCurrentTimeOfDay();
            
            String operationMode = null;
            
            if(currentTimeOfDay.equals(""))
            {
                operationMode = SystemHelper.isBreakfastPeriod(new Date()) ? "" : "";
            }
            else if(currentTimeOfDay.equals(""))
            {
                operationMode = "";
            }
            else if(currentTimeOfDay.equals(""))
            {
                operationMode = "";
            }
            else
            {
                operationMode = "";
            }
            
            infoXml.addAttribute(texts[72], operationMode);

            Iterator posList = WayController.getInstance(WayController.getCurrentWayName()).getAllControlledPOS();
            
            // The batch attribute is added exactly once: inside the loop at the first node whose
            // current status is 1 or 2, or after the loop when no node has either status.
            boolean batchTypes = false;
            while (posList.hasNext())
            {
                NodeInformation node = (NodeInformation) posList.next();
                if (node.getPosCurrentStatus() == 1 ||
                    node.getPosCurrentStatus() == 2 )
                {
                    infoXml.addAttribute(texts[68], "");
                    batchTypes = true;
                    break;
                }
            }
            if (!batchTypes)
            {
                infoXml.addAttribute(texts[68], "");
            }
            infoXml.closeTag();
            
            infoXml.addTagDontClose(texts[76]);
            // A null hash is written as an empty attribute value instead of failing; the outage
            // hash below is read twice, once for the test and once for the value.
            infoXml.addAttribute(texts[78], FOEProductsAdaptor.getProductHash() == null ? "" : FOEProductsAdaptor.getProductHash());
            infoXml.closeTag();

            infoXml.addTagDontClose(texts[74]);
            infoXml.addAttribute(texts[78], WayController.getInstance().getProdOutageHash() == null ? "" : WayController.getInstance().getProdOutageHash());
            infoXml.closeTag();

            LOG.debug(texts[75]);
            
            return msg.replySuccessfully(UTF8Converter.stringToUTF8(infoXml.toString()));
        }
        catch(NullPointerException npe)
        {
            // Only a NullPointerException is turned into this fixed failure reply; other runtime
            // exceptions leave the method.
            String failureMessage = texts[73];
            LOG.warn( failureMessage );
            return msg.replyUnsuccessfully(failureMessage.getBytes());
        }
    }
    

    /**
     * Handler used when the foe sends the current day status.
     * 
     * @param returnMessage the reply message
     * @return The return message with success.
     * @throws MessagingException if its not possible to send the message back
     */
    public CommMessage processChangeTimeOfDay(CommMessage returnMessage) throws MessagingException
	{
	    // The payload is the time-of-day status as UTF-8 text, which the controller persists; the
	    // reply has no content.
	    WayController.getInstance().persistTimeOfDay(UTF8Converter.utf8ToString(returnMessage.getPayload()));
	    return returnMessage.replySuccessfully();
	}
    
    /**
     * Handler used when some pos is requesting the current day status.
     * 
     * @param returnMessage the reply message
     * @return The return message with success.
     * @throws MessagingException if its not possible to send the message back
     */
    public CommMessage processGetTimeOfDay(CommMessage returnMessage) throws MessagingException
    {
        String day = WayController.getInstance().getCurrentTimeOfDay();
        // Sends the current time of day encoded with the platform default charset.
        return returnMessage.replySuccessfully(day.getBytes());
    }

    public CommMessage processGetProdOutage(CommMessage msg) throws MessagingException, IOException
    {
        WayController wayController = WayController.getInstance();
        
        // Without a product outage file, the reply is unsuccessful and carries a fixed warning
        // text.
        File productOutage = wayController.getProductOutage();
        if (productOutage == null)
        {
            final String msgPROD_NOT_FOUND = texts[16];
            LOG.warn(msgPROD_NOT_FOUND);
            return msg.replyUnsuccessfully(msgPROD_NOT_FOUND.getBytes());
        }
        File zippedProductOutage = null;
        String sendingUnit = msg.getSenderId();
        // Senders whose id starts with texts[2] receive the raw file. All others receive a zipped
        // copy written next to it and read back from disk.
        if (sendingUnit.startsWith(texts[2]))
        {
            return msg.replySuccessfully(FileHelper.readBytes(productOutage));
        }
        try
        {
            // The zip path is the parent directory with texts[15] appended by string
            // concatenation, so each call overwrites the same zip file.
            zippedProductOutage = new File(productOutage.getParent() + texts[15]);
            Compression zippedFile;
            zippedFile = new Compression(1);
            zippedFile.addFile(productOutage);
            zippedFile.zip(zippedProductOutage.getAbsolutePath(), true);
            return msg.replySuccessfully(FileHelper.readBytes(zippedProductOutage));
        }
        catch (CompressionException e)
        {
            final String msgPRODOUTAGE_ZIP_ERROR = texts[14];
            LOG.warn(msgPRODOUTAGE_ZIP_ERROR);
            return msg.replyUnsuccessfully(msgPRODOUTAGE_ZIP_ERROR.getBytes());
        }
    }

    public CommMessage processSaveProdOutage(CommMessage returnMessage) throws MessagingException
    {
        WayController wayController = WayController.getInstance();
        
        //read the msg.payload and save product outage file.
        byte[] prodOutageBytes = returnMessage.getPayload();        
        // The received file is saved before the broadcast, so the services notified below can find
        // it.
        wayController.saveProductOutage(prodOutageBytes);

        final int MAX_TIME_FOR_CHECK_WAIT_BEFORE_EXTRACT_DATA = 250;
        // Collects the services under texts[66] that answer within 250 ms; slower services are not
        // notified.
        String[] jdkJdkTargetServices = CommManager.getAliveServiceIds(serviceId, texts[66], MAX_TIME_FOR_CHECK_WAIT_BEFORE_EXTRACT_DATA);
        
        try
        {
            // The try surrounds the whole loop, so one send failure stops the broadcast at that
            // service. It is logged as a warning, and the reply still succeeds.
            for( int i = 0; i < jdkJdkTargetServices.length; i++ ) 
            {
                CommMessage msgSAVE_PRODOUTAGE = CommManager.createMessage(serviceId, jdkJdkTargetServices[i], 40004);
                CommManager.send(msgSAVE_PRODOUTAGE);
                
                if( abortLoops ) break;
            }
        }
        catch (MessagingException e)
        {
            LOG.warn(texts[67]);
        }

        // The reply carries the current time of day as text, not a confirmation of the broadcast.
        return returnMessage.replySuccessfully(WayController.getInstance().getCurrentTimeOfDay().getBytes());
    }

    public CommMessage processGetProductDB(CommMessage returnMessage) throws MessagingException, IOException
    {
        // Unlike processGetProdOutage there is no raw-file branch; every caller gets the zipped
        // copy, written next to the merged product file.
        File productDBFile = FOEProductsAdaptor.getProductMergedFile();
        if (productDBFile == null)
        {
            final String msgPROD_NOT_FOUND = texts[83];
            LOG.warn(msgPROD_NOT_FOUND);
            return returnMessage.replyUnsuccessfully(msgPROD_NOT_FOUND.getBytes());
        }
        File zippedProductDB = null;
        try
        {
            zippedProductDB = new File(productDBFile.getParent() + texts[82]);
            Compression zippedFile;
            zippedFile = new Compression(1);
            zippedFile.addFile(productDBFile);
            zippedFile.zip(zippedProductDB.getAbsolutePath(), true);
            return returnMessage.replySuccessfully(FileHelper.readBytes(zippedProductDB));
        }
        catch (CompressionException e)
        {
            final String msgPRODUCT_ZIP_ERROR = texts[84];
            LOG.warn(msgPRODUCT_ZIP_ERROR);
            return returnMessage.replyUnsuccessfully(msgPRODUCT_ZIP_ERROR.getBytes());
        }
    }

    private String[] toPairArray(Map map)
    {
        // The array has two slots per entry, filled as key, value, key, value in the map's
        // iteration order, so {a=1, b=2} may give [a, 1, b, 2]. A key or value that is not a
        // String makes the cast throw ClassCastException.
        String[] array = new String[map.size() * 2];
        int i = 0;
        Iterator it = map.keySet().iterator();

        while (it.hasNext())
        {
            String key = (String)it.next();
            array[i++] = key;
            array[i++] = (String)map.get(key);
            
            if( abortLoops ) break;
        }
        return array;
    }

    private File resolveFile(String name, String dir)
    {
        // Reject names containing path separators.
        if (name.indexOf('/') != -1 || name.indexOf('\\') != -1)
        {
            throw new IllegalArgumentException(texts[28] + name);
        }
    
        // A null or unknown dir fails every equals test and ends in the final
        // IllegalArgumentException; each known key maps to one fixed base directory.
        if (texts[32].equals(dir))
        {
            return new File(texts[31], name);
        }
        else if (texts[27].equals(dir))
        {
            return new File(ResourceLocator.getResourceLocation(), name);
        }
        else if (texts[25].equals(dir))
        {
            // The suffix is appended to the resource location by string concatenation, so it
            // carries its own separator if one is needed.
            return new File(ResourceLocator.getResourceLocation() + texts[24], name);
        }
        else if (texts[26].equals(dir))
        {
            return new File(ResourceLocator.getResourceLocation() + texts[29], name);
        }
        else
        {
            throw new IllegalArgumentException(texts[30] + dir);
        }
    }

    /**
     * Whether the given file lies inside the resource folder.
     */
    private static boolean isInResourceFolder(File file) throws IOException
    {
        // Compares canonical paths, which resolve ".." and symbolic links. Adding File.separator
        // to the base keeps a sibling such as "resources2" from matching a base "resources"; the
        // base folder itself does not match either.
        return file.getCanonicalPath().startsWith(new File(ResourceLocator.getResourceLocation()).getCanonicalPath() + File.separator);
    }

    /**
     * Cached Class for the logger, filled on first use in the static block.
     */
    static Class wayActionClass; 
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Converts ClassNotFoundException into an Error; thrown from the static block, that
            // error propagates out of class initialisation.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public static boolean abortLoops;

    /**
     * Texts for logs, replies, keys and handler names, each built during class initialisation by
     * toChars and decode. Code refers to them only by index, so inserting or reordering entries
     * changes every use that follows.
     */
    private static String[] texts = { decode(toChars("")), // 0 0
            decode(toChars("")), // 1 1
            decode(toChars("")), // 2 2
            decode(toChars("")), // 3 3
            decode(toChars("")), // 4 4
            decode(toChars("")), // 5 5
            decode(toChars("")), // 6 6
            decode(toChars("")), // 7 7
            decode(toChars("")), // 8 8
            decode(toChars("")), // 9 9
            decode(toChars("")), // 10 10
            decode(toChars("")), // 11 11
            decode(toChars("")), // 12 12
            decode(toChars("")), // 13 13
            decode(toChars("")), // 14 14
            decode(toChars("")), // 15 15
            decode(toChars("")), // 16 16
            decode(toChars("")), // 17 17
            decode(toChars("")), // 18 18
            decode(toChars("")), // 19 19
            decode(toChars("")), // 20 20
            decode(toChars("")), // 21 21
            decode(toChars("")), // 22 22
            decode(toChars("")), // 23 23
            decode(toChars("")), // 24 24
            decode(toChars("")), // 25 25
            decode(toChars("")), // 26 26
            decode(toChars("")), // 27 27
            decode(toChars("")), // 28 28
            decode(toChars("")), // 29 29
            decode(toChars("")), // 30 30
            decode(toChars("")), // 31 31
            decode(toChars("")), // 32 32
            decode(toChars("")), // 33 33
            decode(toChars("")), // 34 34
            decode(toChars("")), // 35 35
            decode(toChars("")), // 36 36
            decode(toChars("")), // 37 37
            decode(toChars("")), // 38 38
            decode(toChars("")), // 39 39
            decode(toChars("")), // 40 40
            decode(toChars("")), // 41 41
            decode(toChars("")), // 42 42
            decode(toChars("")), // 43 43
            decode(toChars("")), // 44 44
            decode(toChars("")), // 45 45
            decode(toChars("")), // 46 46
            decode(toChars("")), // 47 47
            decode(toChars("")), // 48 48
            decode(toChars("")), // 49 49
            decode(toChars("")), // 50 50
            decode(toChars("")), // 51 51
            decode(toChars("")), // 52 52
            decode(toChars("")), // 53 53
            decode(toChars("")), // 54 54
            decode(toChars("")), // 55 55
            decode(toChars("")), // 56 56
            decode(toChars("")), // 57 57
            decode(toChars("")), // 58 58
            decode(toChars("")), // 59 59
            decode(toChars("")), // 60 60
            decode(toChars("")), // 61 61
            decode(toChars("")), // 62 62
            decode(toChars("")), // 63 63
            decode(toChars("")), // 64 64
            decode(toChars("")), // 65 65
            decode(toChars("")), // 66 66
            decode(toChars("")), // 67 67
            decode(toChars("")), // 68 68
            decode(toChars("")), // 69 69
            decode(toChars("")), // 70 70
            decode(toChars("")), // 71 71
            decode(toChars("")), // 72 72
            decode(toChars("")), // 73 73
            decode(toChars("")), // 74 74
            decode(toChars("")), // 75 75
            decode(toChars("")), // 76 76
            decode(toChars("")), // 77 77
            decode(toChars("")), // 78 78
            decode(toChars("")), // 79 79
            decode(toChars("")), // 80 80
            decode(toChars("")), // 81 81
            decode(toChars("")), // 82 82
            decode(toChars("")), // 83 83
            decode(toChars("")), // 84 84
            decode(toChars("")), // 85 85
            decode(toChars("")), // 86 86
            decode(toChars("")), // 87 87
            decode(toChars("")), // 88 88
            decode(toChars("")), // 89 89
            decode(toChars("")), // 90 90
            decode(toChars("")), // 91 91
            decode(toChars("")), // 92 92
            decode(toChars("")), // 93 93
            decode(toChars("")), // 94 94
            decode(toChars("")), // 95 95
            decode(toChars("")), // 96 96
            decode(toChars("")), // 97 97
            decode(toChars("")), // 98 98
            decode(toChars("")), // 99 99
            decode(toChars("")), // 100 100
            decode(toChars("")), // 101 101
            decode(toChars("")), // 102 102
            decode(toChars("")), // 103 103
            decode(toChars("")), // 104 104
            decode(toChars("")), // 105 105
            decode(toChars("")), // 106 106
            decode(toChars("")), // 107 107
            decode(toChars("")), // 108 108
            decode(toChars("")), // 109 109
            decode(toChars("")), // 110 110
            decode(toChars("")), // 111 111
            decode(toChars("")), // 112 112
            decode(toChars("")), // 113 113
            decode(toChars("")), // 114 114
            decode(toChars("")), // 115 115
            decode(toChars("")), // 116 116
            decode(toChars("")), // 117 117
            decode(toChars("")), // 118 118
            decode(toChars("")), // 119 119
            decode(toChars("")), // 120 120
            decode(toChars("")), // 121 121
            decode(toChars("")), // 122 122
            decode(toChars("")), // 123 123
            decode(toChars("")), // 124 124
            decode(toChars("")), // 125 125
            decode(toChars("")), // 126 126
            decode(toChars("")), // 127 127
            decode(toChars("")), // 128 128
            decode(toChars("")), // 129 129
            decode(toChars("")), // 130 130
            decode(toChars("")), // 131 131
            decode(toChars("")), // 132 132
            decode(toChars("")), // 133 133
            decode(toChars("")), // 134 134
            decode(toChars("")), // 135 135
            decode(toChars("")), // 136 136
            decode(toChars("")), // 137 137
            decode(toChars("")), // 138 138
            decode(toChars("")), // 139 139
            decode(toChars("")), // 140 140
            decode(toChars("")), // 141 141
            decode(toChars(""))};// 142 142

    static
    {
        // Static initialisers run in source order, so the texts array already exists when this
        // block assigns LOG.
        LOG = LogFactory.getLog( wayActionClass == null ? (wayActionClass = classForName(decode(toChars("")))) : wayActionClass);
    }
    
    /**
     * Copies the string into a new char array that decode then changes in place.
     */
    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        int minLength = 2;
        // Only a one-character input has its character XOR-ed with 0x26 here; empty and longer
        // inputs pass through unchanged.
        if (chars.length == minLength - 1)
        {
            chars[0] ^= 0x26;
        }
        return chars;
    }

    private static String decode(final char[] s)
    {
        int l = s.length;
        for (int i = 0; i < l; i++)
        {
            final int data;
            // The XOR key for each character depends on its index modulo 5; index 7, for example,
            // gives remainder 2 and so uses the third key.
            switch(i % 5){
				 case 0 : data = 113; break;
				 case 1 : data = 96; break;
				 case 2 : data = 108; break;
				 case 3 : data = 66; break;
				 default : data = 38;
			}
            s[i] ^= data;
        }
        // Interns the result, so equal texts share one String instance.
        return new String(s).intern();
    }
}
