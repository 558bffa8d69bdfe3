/*
 * Runs an open-all or close-all operation across the POS nodes the controller manages, in two
 * rounds: a preparatory command whose replies decide whether the executing command is sent, unless
 * force overrides that. sendMessageToAll pings each eligible node, then hands the nodes to a
 * WorkerPool whose AsyncSender workers call sendMessageToPos and append replies to one
 * synchronized list; the targetPos node is sent to last, on the calling thread. Each reply becomes
 * a Result parsed from its XML payload and is sorted into the failed and succeeded sets, which
 * getSummaryMsg and confirmFailedResults read afterwards. process must run first, since only it
 * fills those sets and unavailableList.
 */
package com.selsavia.way.command;

import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.messaging.ActionCommandInterface;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.thread.WorkerPool;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.arch.util.xml.XMLElement;
import com.selsavia.arch.util.xml.XMLEnhanced;
import com.selsavia.way.core.NodeInformation;
import com.selsavia.way.core.WayController;
import com.selsavia.way.presentation.UiConnector;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Opens/ Closes all POS
 * 
 */
public class PosOpenCloseAllPosCommand implements ActionCommandInterface {
  /**
   * Name of a node that is held back from the pool and messaged on the calling thread after all
   * pooled sends finish; null means no node is held back.
   */
  private String targetPos;
  private String wayName;
  private String command;
  /**
   * When true, the executing round is sent even if the preparatory round reported unavailable
   * POSs; when opening, it also skips the preparatory round entirely.
   */
  private boolean force;
  /**
   * param1 is the first message parameter in both rounds and the notification text; param3 travels
   * with the preparatory round and param2 with the executing round.
   */
  private String param1;
  private String param2;
  private String param3;
  /**
   * Filled from executing-round replies and updated by confirmFailedResults; Result equality is by
   * POS id, so adding a Result for a POS already present keeps the earlier Result.
   */
  private Set failedList = new HashSet();
  private Set succeededList = new HashSet();
  /**
   * Set by process to the POSs that failed the preparatory round; null until process runs.
   */
  private Collection unavailableList;
  /**
   * Starts at construction time and is folded with reply dates during closing; getBusinessDay
   * returns it.
   */
  private Date latestDate = new Date();
  private static final Log LOG = LogFactory.getLog(PosOpenCloseAllPosCommand.class);
  /**
   * OPEN_ALL and CLOSE_ALL are matched against command, SUCCEEDED and FAILED against the first
   * parameter of a reply.
   */
  public static final String OPEN_ALL = unmask(prepare(""));
  public static final String CLOSE_ALL = unmask(prepare(""));
  public static final String SUCCEEDED = unmask(prepare(""));
  public static final String FAILED = unmask(prepare(""));
  public static final String ERROR = unmask(prepare(""));
  /**
   * Compared with each node's business day in shouldSkip and sent as a message parameter.
   */
  private String businessDay;

  /**
   * Masked string table
   */
  private static final String[] STRINGS = {
      unmask(prepare("")), unmask(prepare("")), unmask(prepare("")), unmask(prepare("")), unmask(prepare("")),
      unmask(prepare("")), unmask(prepare("")), unmask(prepare("")), unmask(prepare("")), unmask(prepare("")),
      unmask(prepare("")), unmask(prepare("")), unmask(prepare("")), unmask(prepare("")), unmask(prepare("")),
      unmask(prepare("")), unmask(prepare("")), unmask(prepare("")), unmask(prepare("")), unmask(prepare("")),
      unmask(prepare("")), unmask(prepare("")), unmask(prepare("")), unmask(prepare("")), unmask(prepare("")),
      unmask(prepare("")), unmask(prepare("")), unmask(prepare("")), unmask(prepare("")), unmask(prepare("")),
      unmask(prepare("")), unmask(prepare("")), unmask(prepare("")), unmask(prepare("")), unmask(prepare("")),
      unmask(prepare("")), unmask(prepare("")), unmask(prepare("")), unmask(prepare("")), unmask(prepare("")),
      unmask(prepare("")), unmask(prepare("")), unmask(prepare("")), unmask(prepare("")), unmask(prepare("")),
      unmask(prepare("")), unmask(prepare("")), unmask(prepare("")), unmask(prepare(""))};

  /**
   * @param targetPos -
   *          String
   * @param wayName -
   *          String
   * @param command -
   *          String
   * @param force -
   *          boolean
   * @param param1 -
   *          String
   * @param param2 -
   *          String
   * @param param3 -
   *          String
   * @param businessDay 
   */
  public PosOpenCloseAllPosCommand(String targetPos, 
      String wayName,
      String command,
      boolean force,
      String param1,
      String param2,
      String param3, 
      String businessDay) {
    // Only stores the arguments; no node is contacted until process runs.
    this.targetPos = targetPos;
    this.wayName = wayName;
    this.command = command;
    this.force = force;
    this.param1 = param1;
    this.param2 = param2;
    this.param3 = param3;
    this.businessDay = businessDay;
  }

  /**
   * Process commands
   * 
   * @return true if no POS is left unavailable
   */
  public boolean process() {
    // The open branch returns after its own notification, so each call notifies the nodes once.
    if (command.equals(OPEN_ALL)) {
      unavailableList = performAllPosOpening(force, param1, param2, param3);
      notifyAllPos();
      // True when no POS failed the preparatory round; a forced opening never sends that round, so
      // it always returns true.
      return unavailableList.isEmpty();
    }
    if (command.equals(CLOSE_ALL)) {
      // Unlike opening, closing always sends the preparatory round, whatever force is.
      unavailableList = performAllPosClosing(force, param1, param2, param3);
    }
    notifyAllPos();
    return unavailableList.isEmpty();
  }

  /**
   * Sends a notification message to all controlled POSs that are not skipped
   */
  private void notifyAllPos() {
    // Re-reads the node list and applies shouldSkip to each node's current state, so nodes marked
    // down during the rounds are included here.
    Iterator controlledPOSs = WayController.getInstance().getAllControlledPOS();
    while (controlledPOSs.hasNext()) {
      NodeInformation node = (NodeInformation) controlledPOSs.next();
      if (shouldSkip(node)) {
        continue;
      }
      try {
        String message = param1;
        String system = STRINGS[11];
        String xml = businessDay;
        String date = STRINGS[35];
        String sender = WayController.getCurrentWayName();
        // Each notification uses command id 19024 with param1, a fixed entry, businessDay and
        // another fixed entry; a send failure is only logged so the remaining nodes still get
        // theirs.
        CommMessage msg = CommManager.createMessage(
            sender, 
            node.getNodeName(), 
            19024, 
            new String[] { message, system, xml, date });
        CommManager.send(msg);
      } catch (MessagingException e) {
        LOG.warn(STRINGS[34] + node.getNodeName(), e);
      }
    }
  }

  /**
   * Shows the summary messages
   */
  public void showSummaryMsg() {
    // Summary is built with disconnected false, so the disconnected text is never shown from here.
    String summaryMsg = getSummaryMsg(false);
    LOG.debug(STRINGS[18] + summaryMsg);
    UiConnector.showMessageDialog(summaryMsg, true);
  }

  /**
   * Returns the summary messages
   * 
   * @param disconnected -
   *          boolean
   * @return String -
   */
  public String getSummaryMsg(boolean disconnected) {
    String msg;
    int nOK = getSucceededList().size();
    int nNOK = getFailedList().size();
    // The total comes from the controller rather than from the replies, so it can differ from nOK
    // + nNOK.
    int nTotal = WayController.getInstance().getQtyControlledPOS();
    // With no failures the text reports nOK, e.g. "5"; with failures it reports nNOK and nTotal,
    // e.g. 2 of 10 passes "2" and "10"; open and close each use their own message keys.
    if (nNOK == 0){
      if (disconnected) {
        msg = STRINGS[11];
      } else if (command.equals(OPEN_ALL)) {
        msg = I18nMessage.getInstance().getTextMessage(STRINGS[33], new String[] { Integer.toString(nOK) });
      } else {
        msg = I18nMessage.getInstance().getTextMessage(STRINGS[32], new String[] { Integer.toString(nOK) });
      }
    } else if (command.equals(OPEN_ALL)) {
      msg = I18nMessage.getInstance().getTextMessage(STRINGS[30],
          new String[] { Integer.toString(nNOK), Integer.toString(nTotal) });
    } else {
      msg = I18nMessage.getInstance().getTextMessage(STRINGS[31],
          new String[] { Integer.toString(nNOK), Integer.toString(nTotal) });
    }
    return msg;
  }

  /**
   * @param wayName -
   *          String
   * @param command -
   *          int
   * @param param1 -
   *          String
   * @param param2 -
   *          String
   * @return -
   */
  @SuppressWarnings("unchecked")
  protected CommMessage[] sendMessageToAll(String wayName, int command, String param1, String param2) {
    LOG.debug(STRINGS[5] + command + STRINGS[15] + param2 + STRINGS[48] + targetPos + STRINGS[46]);
    // Synchronized because pool worker threads add replies concurrently.
    final List results = Collections.synchronizedList(new ArrayList());
    NodeInformation deviceDown = null;
    Iterator controlledPOSs = WayController.getInstance().getAllControlledPOS();
    while (controlledPOSs.hasNext()) {
      NodeInformation node = (NodeInformation) controlledPOSs.next();
      if (shouldSkip(node)) {
        continue;
      }
      // Nodes that do not answer the ping get network status 0 and a UI refresh; shouldSkip does
      // not skip status 0, so they are still messaged below.
      boolean isAlive = CommManager.ping(wayName, node.getNodeName());
      LOG.debug(STRINGS[36] + node.getNodeName() + STRINGS[41] + (isAlive ? STRINGS[40] : STRINGS[38]) + STRINGS[42]);
      if (!isAlive) {
        node.setNetworkStatus(0);
        UiConnector.updatePosProperties(node);
      }
    }
    // A single AsyncSender holds the command and parameters shared by every send; the pool passes
    // each node to its work method.
    final WorkerPool mthPool =
        new WorkerPool(3, 15, new AsyncSender(
                wayName, command, param1, param2, results),
                STRINGS[45]);

    controlledPOSs = WayController.getInstance().getAllControlledPOS();
    while (controlledPOSs.hasNext()) {
      final NodeInformation node = (NodeInformation) controlledPOSs.next();
      if (shouldSkip(node)) {
        continue;
      }
      // The target node is only remembered here and is sent to after the pool is idle.
      if ((targetPos != null) && node.getNodeName().equals(targetPos)) {
        deviceDown = node;
        continue;
      }
      try {
        mthPool.work(node);
      } catch (InterruptedException e) {
      }
    }

    try {
      LOG.debug(STRINGS[39]);
      // waitIdle must come before stopWorkers and before results is read, so every queued node has
      // finished adding its reply.
      mthPool.waitIdle();
      LOG.debug(STRINGS[37]);
      mthPool.stopWorkers();
    } catch (InterruptedException e) {
    }

    if (deviceDown != null) {
      LOG.debug(STRINGS[43] + deviceDown.getNodeName());
      // Sent on this thread after the pool, so the target node's reply is the last entry in
      // results.
      sendMessageToPos(deviceDown, wayName, command, param1, param2, results);
    }
    LOG.debug(STRINGS[44] + results.size() + STRINGS[47]);
    // Replies are in completion order, one per node for which sendMessageToPos added an entry.
    return (CommMessage[]) results.toArray(new CommMessage[results.size()]);
  }

  /**
   * Tells if skip message or not
   * 
   * @param node -
   *          NodeInformation
   * @return boolean -
   */
  private boolean shouldSkip(NodeInformation node) {
    // Tablets are always skipped; other nodes are skipped only while network status is 1.
    if (node.isTablet()) {
      return true;
    }
    if (node.getNetworkStatus() == 1) {
      // Closing skips a node on a different business day, or on the same day with status 5; e.g.
      // with businessDay X, a node on day Y is skipped and a node on X with status 3 is messaged.
      if (command.equals(CLOSE_ALL)
          && (!businessDay.equals(node.getBusinessDay()) || (businessDay
          .equals(node.getBusinessDay()) && node
          .getPosCurrentStatus() == 5))) {
        return true;
      }
      // Opening skips nodes already on this business day with status 1 or 2.
      if (command.equals(OPEN_ALL)
          && (node.getPosCurrentStatus() == 1 || node.getPosCurrentStatus() == 2)
          && businessDay.equals(node.getBusinessDay())) {
        return true;
      }
    }
    return false;
  }

  /**
   * @param node -
   *          NodeInformation
   * @param wayName -
   *          String
   * @param command -
   *          int
   * @param param1 -
   *          String
   * @param param2 -
   *          String
   * @param results -
   *          List
   */
  private void sendMessageToPos(NodeInformation node, String wayName, int command, String param1, String param2, List results) {
    // Stays null until createMessage succeeds.
    CommMessage commMessage = null;
    try {
      // Parameters in order: param1, the current sync date-time, businessDay or a fixed entry when
      // it is null, then param2.
      commMessage = CommManager.createMessage(wayName, node.getNodeName(),
          command, new String[] { param1, DateWrapper.getDateTimeToSync(), 
          businessDay == null ? STRINGS[11] : businessDay, param2 });
      LOG.debug(STRINGS[5] + targetPos + STRINGS[15] + wayName + "" + param1 + STRINGS[14] + command + STRINGS[7] + node.getNodeName() + STRINGS[10]);
      // The reply is recorded as the node's result; any Throwable below is turned into an
      // unsuccessful reply built from the outgoing message, so a failed node still yields an
      // entry.
      CommMessage ack = CommManager.send(commMessage);
      LOG.debug(STRINGS[6] + ack.getSenderId() + STRINGS[4] + ack.hasSucceeded());
      results.add(ack);
    } catch (Throwable e) {
      try {
        LOG.error(STRINGS[13] + node.getNodeName() + STRINGS[12] + e.getMessage());
        results.add(commMessage.replyUnsuccessfully(STRINGS[8].getBytes()));
      } catch (Exception e1) {
        // If even the failure reply cannot be built, only a log line is written and this node has
        // no entry in results.
        LOG.error(STRINGS[9], e1);
      }
    }
  }

  /**
   * Performs the opening of all POSs.
   * 
   * @param force -
   *          boolean
   * @param param1 -
   *          String
   * @param param2 -
   *          String
   * @param param3 -
   *          String
   * @return Collection -
   */
  public Collection performAllPosOpening(boolean force, String param1, String param2, String param3) {
    // Unless forced, command 19005 is sent with param3; a reply that did not succeed or whose
    // first parameter is FAILED marks its POS unavailable, and any such POS blocks the executing
    // command 19006 with param2.
    LOG.debug(STRINGS[16] + force + "");
    Set unavailablePos = new HashSet();
    try {
      CommMessage[] results = null;
      if (force == false) {
        results = sendMessageToAll(wayName, 19005, param1, param3);
        for (int i = 0; i < results.length; i++) {
          if (!results[i].hasSucceeded()) {
            unavailablePos.add(toResult(results[i].getSenderId(), results[i].getPayload()));
          } else if (results[i].getParameters()[0].equals(FAILED)) {
            unavailablePos.add(toResult(results[i].getSenderId(), results[i].getPayload()));
          }
          Thread.yield();
        }
      }
      if (unavailablePos.isEmpty() || force) {
        results = sendMessageToAll(wayName, 19006, param1, param2);
      }
      // When the executing round was not sent, results still holds the preparatory replies, and
      // those are what get sorted below.
      for (int i = 0; i < results.length; i++) {
        if (!results[i].hasSucceeded()) {
          failedList.add(toResult(results[i].getSenderId(), results[i].getPayload()));
        } else if (results[i].getParameters()[0].equals(SUCCEEDED)) {
          succeededList.add(toResult(results[i].getSenderId(), results[i].getPayload()));
        } else {
          failedList.add(toResult(results[i].getSenderId(), results[i].getPayload()));
        }
        Thread.yield();
      }
    } catch (Throwable e) {
      // Any Throwable ends the sorting early; the unavailable POSs gathered so far are still
      // returned.
      LOG.error(STRINGS[17], e);
    }
    return unavailablePos;
  }

  /**
   * @param senderId -
   *          String
   * @param array -
   *          byte[]
   * @return -
   */
  private Result toResult(String senderId, byte[] array) {
    // The payload is decoded as UTF-8 and parsed by the Result constructor.
    return new Result(senderId, UTF8Converter.utf8ToString(array));
  }

  /**
   * Performs the closing of all POSs.
   * 
   * @param force -
   *          boolean
   * @param param1 -
   *          String
   * @param param2 -
   *          String
   * @param param3 -
   *          String
   * @return Collection -
   */
  public Collection performAllPosClosing(boolean force, String param1, String param2, String param3) {
    LOG.debug(STRINGS[3]);
    Set unavailablePos = new HashSet();
    try {
      LOG.debug(STRINGS[2]);
      // Preparatory command 19007 goes with param3; failed or FAILED replies mark the POS
      // unavailable, the rest have their date folded into latestDate through
      // DateWrapper.getGreatest.
      CommMessage[] results = sendMessageToAll(wayName, 19007, param1, param3);
      for (int i = 0; i < results.length; i++) {
        if (!results[i].hasSucceeded() || results[i].getParameters()[0].equals(FAILED)) {
          unavailablePos.add(toResult(results[i].getSenderId(), results[i].getPayload()));
        } else {
          Result result = toResult(results[i].getSenderId(), results[i].getPayload());
          if (latestDate == null) {
            latestDate = result.getDate();
          } else {
            latestDate = DateWrapper.getGreatest(latestDate, result.getDate());
          }
        }
      }
      // The executing command 19008 with param2 is sent only when no POS is unavailable or force
      // is set; otherwise the preparatory replies are sorted below.
      if (unavailablePos.size() == 0 || force) {
        LOG.debug(STRINGS[1]);
        results = sendMessageToAll(wayName, 19008, param1, param2);
      }
      for (int i = 0; i < results.length; i++) {
        if (!results[i].hasSucceeded()) {
          failedList.add(toResult(results[i].getSenderId(), results[i].getPayload()));
        } else if (results[i].getParameters()[0].equals(FAILED)) {
          failedList.add(toResult(results[i].getSenderId(), results[i].getPayload()));
        } else if (results[i].getParameters()[0].equals(SUCCEEDED)) {
          Result result = toResult(results[i].getSenderId(), results[i].getPayload());
          if (latestDate == null) {
            latestDate = result.getDate();
          } else {
            latestDate = DateWrapper.getGreatest(latestDate, result.getDate());
          }
          succeededList.add(result);
        }
      }
    } catch (Exception e) {
      // Exceptions are logged and the unavailable POSs gathered so far are returned.
      LOG.error(STRINGS[0], e);
    }
    return unavailablePos;
  }

  /**
   *  Method run by the thread pool for asynchronous message sending
   *
   */
  private class AsyncSender implements WorkerPool.IWorker {
    /**
     * Built with wayName, the command, param1 as mngId and param2 as sndWFName, plus the shared
     * synchronized result list.
     */
    private final String senderName;

    private final int cmd;

    private final String mngId;

    private final String sndWFName;

    private final List ackList;

    /**
     * @param senderName
     *          the sending WF name
     * @param cmd
     *          command to be sent
     * @param mngId
     *          the handle sending the message
     * @param sndWFName
     *          the sender name to be sent to the receiver
     * @param ackList
     *          A synchronized list to which the message results will be added
     */
    private AsyncSender(String senderName, int cmd, String mngId, String sndWFName,
        List ackList) {
      this.senderName = senderName;
      this.cmd = cmd;
      this.mngId = mngId;
      this.sndWFName = sndWFName;
      this.ackList = ackList;
    }

    /**
     * @see com.selsavia.arch.util.thread.WorkerPool.IWorker#work(java.lang.Object)
     */

    public void work(Object aNode) {
      // Being an inner class, it calls the enclosing sendMessageToPos, which reads the enclosing
      // businessDay and targetPos.
      NodeInformation node = (NodeInformation) aNode;
      sendMessageToPos(node, senderName, cmd, mngId, sndWFName, ackList);
    }
  }

  /**
   * Confirm status of failed operations
   * 
   * @param operationID -
   *          String
   */
  public void confirmFailedResults(String operationID) {
    // With attempts pre-incremented against 3, at most two passes run; the loop stops early when
    // both sets are empty, so with no failures nothing is sent.
    LOG.debug(STRINGS[23]);
    CommMessage msg = null;
    Set failedResults = new HashSet();
    Object[] resultToProcess = {};
    int attempts = 0;
    while (++attempts < 3 && (failedResults.size() > 0 || failedList.size() > 0)) {
      // Each pass works on a snapshot of failedList, or of failedResults when failedList is empty,
      // so the sets can change while it runs.
      resultToProcess = (failedList.size() > 0 ? failedList : failedResults).toArray();
      for (int i = 0; resultToProcess != null && i < resultToProcess.length; i++) {
        try {
          String posId = ((Result) resultToProcess[i]).getPosId();
          msg =
              CommManager.createMessage(wayName, posId,
                  19009,
                  new String[] { operationID });
          LOG.debug(STRINGS[28] + posId + STRINGS[29]);
          msg = CommManager.send(msg);
          // The first reply parameter picks the outcome; since Result equality is by POS id, each
          // add or remove moves that POS's entry between the sets, and unrecognised values are
          // only logged.
          String success = msg.getParameters()[0];
          Result ack = toResult(posId, msg.getPayload());
          LOG.debug(STRINGS[25] + posId + STRINGS[26] + msg.getCommandId() + STRINGS[24] + success + STRINGS[27] + UTF8Converter.utf8ToString(msg.getPayload()) + "");
          // An unsuccessful reply puts the POS back in failedList and drops it from failedResults.
          if (!msg.hasSucceeded()) {
            failedList.add(ack);
            failedResults.remove(ack);
          } else if (success.equals("")) {
            failedList.add(ack);
            succeededList.remove(ack);
            failedResults.remove(ack);
          } else if (success.equals("")) {
            failedResults.remove(ack);
          } else if (success.equals("")) {
            failedResults.add(ack);
          } else {
            LOG.error(STRINGS[21] + success + STRINGS[22] + posId + STRINGS[19]);
          }
        } catch (Exception e) {
          LOG.error(STRINGS[20] + e.getMessage() + "");
        }
        Thread.yield();
      }
      // Waits 5000 ms after every pass, including the last.
      ThreadHandler.sleep(this.getClass(), 5000L);
      Thread.yield();
    }
  }

  /**
   * @return -
   */
  public Collection getUnavailableList() {
    // Null until process has run.
    return unavailableList;
  }

  /**
   * @return -
   */
  public Set getFailedList() {
    return failedList;
  }

  /**
   * @return -
   */
  public Set getSucceededList() {
    return succeededList;
  }

  /**
   * @return -
   */
  public Date getBusinessDay() {
    // Returns latestDate, a Date, not the businessDay string passed to the constructor.
    return latestDate;
  }

  /**
   * Converts a masked literal to characters; a single character is flipped first.
   */
  private static char[] prepare(String s) {
    // Copies the characters; a one-character string has that character XORed with 0x77 first.
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x77;
    }
    return chars;
  }

  /**
   * Unmasks the characters with a rotating XOR key and interns the result.
   */
  private static String unmask(char[] chars) {
    // Each character is XORed with a key picked by its index modulo 5, e.g. index 7 gives 7 % 5 =
    // 2 and key 75; the result is interned so equal values share one instance.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 16;
          break;
        case 1:
          key = 59;
          break;
        case 2:
          key = 75;
          break;
        case 3:
          key = 14;
          break;
        default:
          key = 119;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * Store information about the POS Open Close
   *
   */
  public class Result {
    /**
     * XML representing the result to the current POS is processing
     */
    private XMLEnhanced xml = null;
    /**
     * Current date of the result
     */
    private Date date = null;
    /**
     * The ID of the POS on which the action is taking place
     */
    private String posId = null;
    /**
     * The message to display
     */
    private String message = null;
    /**
     * The operation ID
     */
    private String operationId = null;
    /**
     * The operation status
     */
    private String operationStatus = null;
    /**
     * The initial GT value
     */
    private BigDecimal initialGT = new BigDecimal(0);
    /**
     * The initial TC value
     */
    private Long initialTC = new Long(0);
    
    /**
     * The opened day
     */
    private String openedDay = null;

    /**
     * The warnings reported by the POS
     */
    private List warnings = new LinkedList();

    /**
     * Masked string table
     */
    private static String[] STRINGS = {
        unmask(prepare("")), unmask(prepare("")), unmask(prepare("")), unmask(prepare("")),
        unmask(prepare("")), unmask(prepare("")), unmask(prepare("")), unmask(prepare("")),
        unmask(prepare("")), unmask(prepare("")), unmask(prepare("")), unmask(prepare("")),
        unmask(prepare("")), unmask(prepare("")), unmask(prepare("")), unmask(prepare(""))};
    
    /**
     * Creates a result from the POS reply
     * 
     * @param posId -
     *          String
     * @param message -
     *          String
     */
    Result(String posId, String message) {
      // A null message, or one equal to a fixed entry, skips parsing and leaves the defaults: null
      // date and ids, zero GT and TC, no warnings.
      this.posId = posId;
      this.message = message;
      if ((message == null) || message.equals(STRINGS[3])){
        return;
      }
      try { 
        // Parse or conversion errors are logged, not thrown; fields assigned before the error keep
        // their values.
        this.xml = new XMLEnhanced(new StringBuffer(message));
        parseXml();
      } catch (Throwable e){
        LOG.error(STRINGS[2] + posId + STRINGS[1] + message + "");
        LOG.error(STRINGS[0], e);
      }
    }

    /**
     * Parse the XML
     */
    private void parseXml() {

      // Every matching element overwrites the scalar fields, so the last one wins, while warnings
      // accumulate across all of them as three-string arrays.
      Vector listRest = xml.find(STRINGS[4]);
      for (Iterator itRest = listRest.iterator(); itRest.hasNext();) {
        XMLElement elemenRest = (XMLElement) itRest.next();
        message = elemenRest.getAttribute(STRINGS[6]);
        operationId = elemenRest.getAttribute(STRINGS[15]);
        operationStatus = elemenRest.getAttribute(STRINGS[13]);
        date = DateWrapper.createDateByMask(STRINGS[8], (elemenRest.getAttribute(STRINGS[12])));
        // new BigDecimal throws on a missing or malformed attribute, which the constructor
        // catches.
        initialGT = new BigDecimal((elemenRest.getAttribute(STRINGS[5])));
        // Long.decode also accepts hex and octal forms, e.g. "0x1F" gives 31.
        initialTC = Long.decode((elemenRest.getAttribute(STRINGS[14])));
        openedDay = elemenRest.getAttribute(STRINGS[11]);
        
        Collection listElem = elemenRest.find(STRINGS[10]);
        for (Iterator itElem = listElem.iterator(); itElem.hasNext();) {
          XMLElement elementElem = (XMLElement) itElem.next();
          warnings.add(new String [] {
            elementElem.getAttribute(STRINGS[7]),
            elementElem.getAttribute(STRINGS[9]),
            elementElem.getAttribute(STRINGS[6])}
          );
        }
      }    
    }
    
    /**
     * @return -
     */
    public Long getInitialTC() {
      return initialTC;
    }
    
    /**
     * @return -
     */
    public BigDecimal getInitialGT() {
      return initialGT;
    }
    
    /**
     * @return  -
     */
    public String getPosId(){
      return posId;
    }
    
    /**
     * @return  -
     */
    public String getOperationId() {
      return operationId;
    } 
    
    /**
     * @return -
     */
    public String getOperationStatus() {
      return operationStatus;
    }
    
    /**
     * @return  -
     */
    public String getMessage(){
      return message;
    } 
  
    /**
     * @return  -
     */
    public Date getDate(){
      return date;
    }    

    public String getOpenedDay() {
      return openedDay;
    }
    
    
    /**
     * @return  -
     */
    public XMLEnhanced getXML(){
      return xml;
    }   
    
    /**
     * @return -
     */
    public List getWarnings(){
      return warnings;
    }
    
    /**
     * @param o -
     * @return boolean -
     */
    public boolean equals(Object o) {
      if(o instanceof Result) {
        // Two Results for the same POS are equal whatever their content, which makes each set hold
        // one entry per POS.
        return ((Result)o).toString().equals(this.toString());
      }
      return false;
    }
    
    /**
     * @return -
     */
    public int hashCode(){
      // Matches equals by hashing the POS id.
      return this.toString().hashCode();
    }
    
    /**
     * @return -
     */
    public String toString(){
      return posId;
    }

    /**
     * Converts a masked literal to characters; a single character is flipped first.
     */
    private static char[] prepare(String s) {
      // Same scheme as the outer prepare but XORs a single character with 0xe.
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
        chars[0] ^= 0xe;
      }
      return chars;
    }

    /**
     * Unmasks the characters with a rotating XOR key and interns the result.
     */
    private static String unmask(char[] chars) {
      // Same rotation as the outer unmask with its own five keys, e.g. index 3 gives key 87.
      for (int i = 0; i < chars.length; i++) {
        int key;
        switch (i % 5) {
          case 0:
            key = 53;
            break;
          case 1:
            key = 6;
            break;
          case 2:
            key = 3;
            break;
          case 3:
            key = 87;
            break;
          default:
            key = 14;
            break;
        }
        chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
    }
  }
}
