/*
 * Carries one batch of UI actions from the core to the presentation layer and, optionally, a reply
 * back. Each setter stores its payload and raises the flag in selectedCommands at the index named
 * by the matching constant, so whoever reads getSelectedCommands learns which payloads were filled
 * in; nothing in this class clears a flag. setResponse stores the reply before calling the
 * inherited doNofifyAll, so any code woken by that call can already read getResponse.
 */
package com.selsavia.way.presentation;

import com.selsavia.arch.util.channel.POSChannelMonitor;
import com.selsavia.way.core.dataTypes.INodeStatus;

import java.util.ArrayList;

public class UiRequest extends POSChannelMonitor {
  /**
   * Size of selectedCommands; each request-type constant below is an index from 0 to 9 into that
   * array.
   */
  public static final int REQUESTS_QUANTITY = 10;

  public static final int COMMAND = 0,
      UPDATE_POS_LIST = 1,
      UPDATE_POS_NODE = 2,
      LOAD_SCREEN = 3,
      MODAL_DIALOG = 4,
      USER_INPUT = 5,
      MESSAGE_DIALOG = 6,
      PASS_INPUT = 7,
      SYS_MESSAGE = 8,
      YES_NO_MESSAGE = 9;

  /**
   * Argument values for setCommand, separate from the request-type indexes above.
   */
  public static final int COMMAND_LOCK = 0,
      COMMAND_UNLOCK = 1;

  private int command;
  private ArrayList nodesList;
  private INodeStatus node;
  private int screen;
  private DialogProperties dialogProperties;
  private InputDialogProperties inputDialogProperties;
  private String messageDialog, systemMessage;

  /**
   * One flag per request type, false until the matching setter runs. getSelectedCommands returns
   * this array itself, so changes made by callers show up here.
   */
  private boolean[] selectedCommands = new boolean[REQUESTS_QUANTITY];
  private Object response = null;
  private boolean synchronous;

  public void setCommand(int command) {
    this.command = command;
    this.selectedCommands[COMMAND] = true;
  }

  public void setNodesList(ArrayList nodesList) {
    this.nodesList = nodesList;
    this.selectedCommands[UPDATE_POS_LIST] = true;
  }

  public void setNode(INodeStatus node) {
    this.node = node;
    this.selectedCommands[UPDATE_POS_NODE] = true;
  }

  public void setScreen(int screen) {
    this.screen = screen;
    this.selectedCommands[LOAD_SCREEN] = true;
  }

  public void setDialogProperties(DialogProperties dialogProperties) {
    this.dialogProperties = dialogProperties;
    this.selectedCommands[MODAL_DIALOG] = true;
  }

  public InputDialogProperties getInputDialogProperties() {
    return inputDialogProperties;
  }

  public void setInputDialogProperties(InputDialogProperties inputDialogProperties) {
    this.inputDialogProperties = inputDialogProperties;
    this.selectedCommands[USER_INPUT] = true;
  }

  /**
   * Shares inputDialogProperties with setInputDialogProperties; only the raised flag, PASS_INPUT
   * rather than USER_INPUT, tells a password prompt apart.
   */
  public void setPasswordDialogProperties(InputDialogProperties inputDialogProperties) {
    this.inputDialogProperties = inputDialogProperties;
    this.selectedCommands[PASS_INPUT] = true;
  }

  public String getMessageDialog() {
    return messageDialog;
  }

  public void setMessageDialog(String messageDialog) {
    this.messageDialog = messageDialog;
    this.selectedCommands[MESSAGE_DIALOG] = true;
  }

  public void setResponse(Object response) {
    this.response = response;
    doNofifyAll();
  }

  public int getCommand() {
    return command;
  }

  public boolean[] getSelectedCommands() {
    return selectedCommands;
  }

  public ArrayList getNodesList() {
    return nodesList;
  }

  public INodeStatus getNode() {
    return node;
  }

  public int getScreen() {
    return screen;
  }

  public DialogProperties getDialogProperties() {
    return dialogProperties;
  }

  public Object getResponse() {
    return response;
  }

  public boolean isSynchronous() {
    return synchronous;
  }

  public void setSynchronous(boolean synchronous) {
    this.synchronous = synchronous;
  }

  public String getSystemMessage() {
    return systemMessage;
  }

  public void setSystemMessage(String systemMessage) {
    this.systemMessage = systemMessage;
    this.selectedCommands[SYS_MESSAGE] = true;
  }

  /**
   * Reuses the systemMessage field, so a question and a system message set on the same request
   * overwrite each other; the YES_NO_MESSAGE flag, rather than SYS_MESSAGE, marks the text as a
   * question.
   */
  public void setQuestionText(String questionText) {
    this.systemMessage = questionText;
    this.selectedCommands[YES_NO_MESSAGE] = true;
    
  }
}
