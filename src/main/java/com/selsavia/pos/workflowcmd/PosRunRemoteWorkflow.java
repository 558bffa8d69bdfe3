package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.command.RunRemoteWorkflowCommand;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**POS_RunRemoteWorkflow ( Destination , WorkFlowID , Parameters , WaitTime , TimeOutDlgMsg)
    Destination = The address of the POS on which this task is to be performed,
                  or a keyword that routes the request to the Waystation of
                  this POS.
    WorkFlowID = The ID of the workflow to be performed.
    Parameters = The parameters of the workflow.  Multiple parameters should be 
                 delimited by a comma.
    WaitTime   = The time the initiating task should wait for a response
                 before issuing a time-out warning.
    TimeOutDlgMsg = Optional message issued to the operator if the time waited
                    is more than the WaitTime.
    
    <p>Return Codes :
    true - processed successfully
    false - can't process the remote workflow for whatever reason
 */
public class PosRunRemoteWorkflow implements IBusinessObject {

    private static final Log LOG = LogFactory.getLog(PosRunRemoteWorkflow.class);

    /* Command Input Parameter */
    private static final int PARAM_DEST = 0;
    private static final int PARAM_WORKFLOW = 1;
    private static final int PARAM_PARAMS = 2;
    private static final int PARAM_TIMEOUT = 3;
    private static final int PARAM_MESSAGE = 4;

    private static String[] strings = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    /** {@inheritDoc} */
    public boolean open() {
        return true;
    }

    /** {@inheritDoc} */
    public boolean execute(final String[] parameters) throws RecoverableException {
        
        // check parameters
        ParameterAssertionHelper.validateMinimumIncomingParameters(parameters, 4);
        
        // get the id of this POS
        String myId = BusinessObjectHelper.getRegister().getPosId();
        
        String dest = parameters[PARAM_DEST];
        if (dest.equalsIgnoreCase(PosRunRemoteWorkflow.strings[1])) {
            dest = BusinessObjectHelper.getRegister().getWayStationName();
        }
        
        String workflow = ParameterAssertionHelper.parseToString(parameters, PARAM_WORKFLOW);
        String[] params = ParameterAssertionHelper.parseToStringArray(parameters, PARAM_PARAMS, true, ',');
        
        int timeout = ParameterAssertionHelper.parseToInteger(parameters, PARAM_TIMEOUT);
        
        String timeOutMsg = null;
        if (parameters.length > 4) {
            String msgProperty = ParameterAssertionHelper.parseToString(parameters, PARAM_MESSAGE);
            timeOutMsg = I18nMessage.getInstance().getTextMessage(msgProperty);
        }
        else {
            String[] extParam = {workflow,  Integer.toString(timeout)};
            timeOutMsg = I18nMessage.getInstance().getTextMessage(
                    PosRunRemoteWorkflow.strings[4], extParam);
        }
       
        RunRemoteWorkflowCommand runCmd = null;
        if (params.length == 1 && (params[0] == null || params[0].equals(""))) {
        	runCmd = new RunRemoteWorkflowCommand(myId, dest, workflow, timeout);
        }
        else {
            runCmd = new RunRemoteWorkflowCommand(myId, dest, workflow, params, timeout);
        }
        
        if (runCmd.process()) {
            return true;
        }
        
        if (!runCmd.isRequestSent()) {
            String[] wfBuff = {workflow , dest};
            String msg = I18nMessage.getInstance().getTextMessage(
                    PosRunRemoteWorkflow.strings[0], wfBuff);
            if (runCmd.getMessage() != null){
                msg += "\n" + runCmd.getMessage();
            }
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(msg);
            return false;
        }
        
        if (runCmd.hasTimedOut()) {
            // warning to cashier
            boolean responseReceived = false;
            while (!responseReceived) {
                boolean tryAgain = BusinessObjectHelper.getSynchronousUi()
                        .showYesNoDialog(timeOutMsg);

                // try again or send release command
                if (tryAgain) {
                    responseReceived = runCmd.retry();
                } else {
                    runCmd.release();
                    break;
                }
            }
            return responseReceived;
        }
        
        RunRemoteWorkflowCommand.WorkflowRequest request = runCmd.getRequest();
        
        LOG.error(PosRunRemoteWorkflow.strings[3] + request);
        
        String[] wfBuff = {workflow , dest};
        String msg = I18nMessage.getInstance().getTextMessage(
                PosRunRemoteWorkflow.strings[2], wfBuff);
        BusinessObjectHelper.getSynchronousUi().showMessageDialog(msg);
        return false;
       
    }

    /** {@inheritDoc} */
    public void close() {
    }

    /** {@inheritDoc} */
    public int getProperties() {
        return 0;
    }

    /** {@inheritDoc} */
    public String getAuthorization(String actionName) {
        return BusinessObjectHelper.getAuthorization(this, actionName);
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x32;
        }
        return cs;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 50;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
