package com.selsavia.way.workflowcmd;

import com.selsavia.arch.command.RunRemoteWorkflowCommand;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.workflowctl.CommonParameterHelper;
import com.selsavia.way.core.WayController;
import com.selsavia.way.presentation.UiConnector;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BORunRemoteWorkflow implements IBusinessObject {

  private static final Log LOG = LogFactory.getLog(BORunRemoteWorkflow.class);

  /**
   * The destination on who to run the remote flow.
   */
  private static final int PARAM_DEST = 0;
  /**
   * The name of the flow to launch.
   */
  private static final int PARAM_WORKFLOW = 1;
  /**
   * An array where each substring represents the logical name of a parameter required by the remote workflow.
   */
  private static final int PARAM_PARAMS = 2;
  /**
   * Time until a time out occurs.
   */
  private static final int PARAM_TIMEOUT = 3;
  /**
   * Message to be showed when the remote call temporarily failed.
   */
  private static final int PARAM_MESSAGE = 4;
  /**
   * If its true, if a timeout occurs, gives the user the option of calling again.
   */
  private static final int PARAM_KEEP_TRYING = 5;
  /**
   * Marks the remote call as forced.
   */
  private static final int PARAM_FORCED_CALL = 6;

  public boolean execute(String[] params) throws RecoverableException {
    CommonParameterHelper.validateMinimumIncomingParameters(params, 4);

    String currentService = WayController.getInstance().getServiceName();
    String destination = params[PARAM_DEST];
    String workflow = CommonParameterHelper.parseToString(params, PARAM_WORKFLOW);
    boolean forcedCall = false;
    try {
      String forcedCallParam = CommonParameterHelper.parseToString(params, PARAM_FORCED_CALL);
      forcedCall = forcedCallParam.equalsIgnoreCase($(""));
    } catch (Exception e) {
      //Parameter not sent. Default is false. No more actions are required in this point.
    }
    String[] parameters = CommonParameterHelper.parseToStringArray(params, PARAM_PARAMS, true, ',');
    int timeout = CommonParameterHelper.parseToInteger(params, PARAM_TIMEOUT);
    boolean cantKeepTrying = WayController.getInstance().getConfiguration().
        getParameter($(""), $(""),
                     $("")).
        equals($(""));

    String message = null;
    if (params.length > PARAM_MESSAGE) {
      String logicalName = CommonParameterHelper.parseToString(params, PARAM_MESSAGE);
      if (logicalName != null && logicalName.trim().length() > 0) {
        message = I18nMessage.getInstance().getTextMessage(logicalName);
      }
    }

    if (message == null)
      message = I18nMessage.getInstance().getTextMessage($(""),
          new String[] {workflow, Integer.toString(timeout)});

    boolean keepTrying = true;
    if (params.length > PARAM_KEEP_TRYING)
      keepTrying = CommonParameterHelper.parseToBoolean(params, PARAM_KEEP_TRYING);

    RunRemoteWorkflowCommand command = null;
    if (parameters.length == 1 && (parameters[0] == null || parameters[0].equals("")))
      command = new RunRemoteWorkflowCommand(currentService, destination, workflow, timeout, forcedCall);
    else
      command = new RunRemoteWorkflowCommand(currentService, destination, workflow, parameters, timeout, forcedCall);

    if (command.process()) {
      String wkfSessionXML = command.getWkfSessionXML();
      return BusinessObjectHelper.after(true, this, new String[] {workflow, wkfSessionXML});
    } else {
      if (!command.isRequestSent()) {
        String[] replacements = new String[] {workflow, destination};
        String msg = I18nMessage.getInstance().getTextMessage($(""), replacements);
        if (command.getMessage() != null)
          msg = msg + "\n" + command.getMessage();

        //Could not send the request to the designated service
        UiConnector.showMessageDialog(msg, true);
        //error
        return BusinessObjectHelper.after(false, this, params);
      } else {
        if (command.hasTimedOut()) {
          if (cantKeepTrying) {
            //after timeout and no retries, workflow is ended.
            UiConnector.showMessageDialog(I18nMessage.getInstance().getTextMessage($(""),
                new String[] {workflow, Integer.toString(timeout)}), true);
            //error, timeout
            return BusinessObjectHelper.after(false, this, params);
          }

          boolean retry = false;
          while (keepTrying && !retry) {
            if (UiConnector.showYesNoQuestion(message)) {
              //asks if user wants to retry
              retry = command.retry();
            } else {
              //or finalize transaction
              command.release();
              break;
            }
          }

          //inform user the reply was not received
          UiConnector.showMessageDialog(joinLines(command.getMessage()), true);

          if (retry) {
            String wkfSessionXML = command.getWkfSessionXML();
            return BusinessObjectHelper.after(retry, this, new String[] {workflow, wkfSessionXML});
          } else
            return BusinessObjectHelper.after(retry, this, params);
        } else {
          RunRemoteWorkflowCommand.WorkflowRequest request = command.getRequest();
          LOG.error($("") + request);

          String[] replacements = new String[] {workflow, destination};
          //Business rules failure by workflow
          UiConnector.showMessageDialog(I18nMessage.getInstance().getTextMessage($(""), replacements), true);
          return BusinessObjectHelper.after(false, this, params);
        }
      }
    }
  }

  private String joinLines(List message) {
    StringBuffer sb = new StringBuffer();
    for (Iterator i = message.iterator(); i.hasNext(); ) {
      sb.append((String) i.next());
      if (i.hasNext()) {
        sb.append("\n");
      }
    }
    return sb.toString();
  }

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
   * @return 1
   */
  public int getProperties() {
    return 1;
  }

  /**
   * @see IBusinessObject#getAuthorization(String)
   * @return null
   */
  public String getAuthorization(String uid) {
    return null;
  }

private static String $(String s) {
  return s.intern();
}
}
