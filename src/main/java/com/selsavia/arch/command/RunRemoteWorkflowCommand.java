/*
 * Sends a request to run a named workflow from an originator node to one or more target nodes,
 * then blocks until every reached target has answered or a timeout passes. Each command takes an
 * id from a static counter, appends it to the message parameters, and registers its
 * WorkflowRequest in a shared static table. When an answer arrives, notify finds the request by
 * that id, records the target's result and wakes the waiting thread. process registers, sends
 * through a worker pool with the originator served last, waits, then judges success; retry waits
 * once more and release drops the table entry.
 */
package com.selsavia.arch.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.ActionCommandInterface;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.thread.WorkerPool;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.way.core.NodeInformation;
import com.selsavia.way.core.WayController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RunRemoteWorkflowCommand implements ActionCommandInterface {

	private static final Log LOG = LogFactory.getLog(RunRemoteWorkflowCommand.class);
	/**
	 * In-flight requests keyed by their Integer id, shared by all instances; every access
	 * synchronizes on the table itself, and trimRequests keeps its size bounded.
	 */
	private static Hashtable requests = new Hashtable();
	/**
	 * Each constructor takes the current value and increments it, so ids grow in creation order,
	 * which trimRequests relies on to find the oldest entry.
	 */
	private static int nextId = 0;
	/**
	 * Stays null when a constructor gets a timeout of -1; hasTimedOut, isRequestSent, retry and
	 * release check for that and return early.
	 */
	private WorkflowRequest request = null;
	private String label;
	public static final String FAILED = decode(prepare(""));
	public static final String SUCCEEDED = decode(prepare(""));
	public static final String ERROR = decode(prepare(""));
	/**
	 * When true, hasSucceeded needs only one target to succeed instead of all of them.
	 */
	private boolean forcedCall;

	public boolean isForcedCall() {
		return forcedCall;
	}
	public void setForcedCall(boolean forcedCall) {
		this.forcedCall = forcedCall;
	}

	public RunRemoteWorkflowCommand(String originator, String target,
									String workflow, long timeout)
			throws MessagingException {
		super();
		// Sending a workflow to the originator itself is refused; the exception carries the target
		// name as its parameter.
		if (originator.equals(target)) {
			throw new MessagingException(TEXTS[9], new String[] { target });
		}
		Integer idRequest = new Integer(RunRemoteWorkflowCommand.nextId++);
		// The id travels with the message as its only parameter; notify later looks the request up
		// under the same Integer id.
		String[] params = new String[] { idRequest.toString() };
		if (timeout != -1) {
			request = new WorkflowRequest(idRequest, originator, target, workflow,
					params, timeout);
		}
		forcedCall = false;
	}

	public RunRemoteWorkflowCommand(String originator, String target,
									String workflow, String[] params, long timeout)
			throws MessagingException {
		super();
		if (originator.equals(target)) {
			throw new MessagingException(TEXTS[9], new String[] { target });
		}
		Integer idRequest = new Integer(RunRemoteWorkflowCommand.nextId++);
		// Copies the caller's parameters and appends the id last, e.g. {"a","b"} with id 7 gives
		// {"a","b","7"}; an empty array gives just {"7"}, as the constructors without parameters
		// do.
		String[] possibleParams = new String[params.length + 1];
		System.arraycopy(params, 0, possibleParams, 0, params.length);
		possibleParams[possibleParams.length - 1] = idRequest.toString();

		if (timeout != -1) {
			request = new WorkflowRequest(idRequest, originator, target, workflow,
					possibleParams, timeout);
		}
		forcedCall = false;
	}

	public RunRemoteWorkflowCommand(String originator, String target,
									String workflow, long timeout, boolean forcedCall)
			throws MessagingException {
		super();
		if (originator.equals(target)) {
			throw new MessagingException(TEXTS[9], new String[] { target });
		}
		Integer idRequest = new Integer(RunRemoteWorkflowCommand.nextId++);
		String[] params = new String[] { idRequest.toString() };
		if (timeout != -1) {
			request = new WorkflowRequest(idRequest, originator, target, workflow,
					params, timeout);
		}
		this.forcedCall = forcedCall;

	}

	public RunRemoteWorkflowCommand(String originator, String target,
									String workflow, String[] params, long timeout, boolean forcedCall)
			throws MessagingException {
		super();
		if (originator.equals(target)) {
			throw new MessagingException(TEXTS[9], new String[] { target });
		}
		Integer idRequest = new Integer(RunRemoteWorkflowCommand.nextId++);
		String[] possibleParams = new String[params.length + 1];
		System.arraycopy(params, 0, possibleParams, 0, params.length);
		possibleParams[possibleParams.length - 1] = idRequest.toString();

		if (timeout != -1) {
			request = new WorkflowRequest(idRequest, originator, target, workflow,
					possibleParams, timeout);
		}
		this.forcedCall = forcedCall;

	}

	/**
	 * Looks the request up under the table lock, records this target's result, and wakes waiters
	 * only once every sent target has responded. Ids no longer in the table, because they were
	 * completed, released or trimmed, are silently ignored.
	 */
	public static void notify(Integer requestId, String targetId,
							  boolean succeeded, byte[] responseData, String errorMessage) {

		WorkflowRequest req = null;
		RunRemoteWorkflowCommand.LOG.debug(TEXTS[4] + requestId.toString() + TEXTS[2] + targetId + TEXTS[1] + succeeded + TEXTS[0] + responseData + TEXTS[3] + errorMessage);
		synchronized (RunRemoteWorkflowCommand.requests) {
			req = (WorkflowRequest) RunRemoteWorkflowCommand.requests.get(requestId);
		}

		if (req == null) {
			return;
		}

		req.setResponseData(targetId, succeeded, errorMessage, responseData);

		// notifyAll must run while holding the request's monitor, the same one waitForResponse
		// waits on.
		boolean completed = req.isCompleted();
		synchronized (req) {
			if (completed) {
				req.notifyAll();
			}
		}
	}

	/**
	 * Registering before sending lets an answer that arrives during performRemoteWorkflow still
	 * find the request. If every sent target has already answered when sending ends, no wait
	 * happens; the result is true only when complete and successful, which also removes the entry.
	 */
	public boolean process() throws RecoverableException {

		synchronized (RunRemoteWorkflowCommand.requests) {
			RunRemoteWorkflowCommand.requests.put(request.getId(), request);
			trimRequests();
		}

		performRemoteWorkflow();

		if (!request.isCompleted()) {
			waitForResponse();
		}

		return completeIfSucceeded();
	}

	// Keeps the request registry bounded by dropping the oldest request.
	private void trimRequests() {

		// process calls this right after each insertion and at most one entry is removed per call,
		// so the table holds no more than 15 entries afterwards.
		if (RunRemoteWorkflowCommand.requests.size() <= 15) {
			return;
		}

		Integer minValue = null;
		WorkflowRequest tmp = null;
		Integer tmpId = null;

		// The lowest id is the oldest request because ids come from an increasing counter; with
		// ids 3 to 18 present, 3 is removed.
		for (Iterator iter = RunRemoteWorkflowCommand.requests.values().iterator(); iter.hasNext();) {
			tmp = (WorkflowRequest) iter.next();
			tmpId = tmp.getId();
			if ((minValue == null) || (tmpId.intValue() < minValue.intValue())) {
				minValue = tmpId;
			}
		}

		RunRemoteWorkflowCommand.requests.remove(minValue);
	}

	private void waitForResponse() {
		synchronized (request) {
			try {
				// The timeout is in seconds, so 30 waits up to 30000 ms; a timeout of 0 waits
				// until notified. There is no loop, so callers recheck isCompleted after it
				// returns, and an interrupt is only logged.
				request.wait(request.getTimeout() * 1000);
			} catch (InterruptedException e) {
				LOG.warn(TEXTS[6] + request + TEXTS[5], e);
			}
		}
	}

	/**
	 * Gives one readable message per target that was not sent, did not answer, or failed.
	 */
	public List getMessage() {
		return request.getMessageList();
	}

	public String getWkfSessionXML() {
		return request.getWkfSessionXML();
	}

	public WorkflowRequest getRequest() {
		return request;
	}

	/**
	 * A request still incomplete after waiting counts as timed out; without a request the answer
	 * is false.
	 */
	public boolean hasTimedOut() {
		if (request == null) {
			return false;
		}
		return !request.isCompleted();
	}

	public boolean isRequestSent() {
		if (request == null) {
			return false;
		}
		return request.isRequestSent();
	}

	/**
	 * Returns true at once if the request completed successfully since the last check; otherwise
	 * waits one more timeout period and checks again.
	 */
	public boolean retry() {

		if (request == null) {
			return false;
		}

		if (completeIfSucceeded()) {
			return true;
		}

		LOG.info(TEXTS[8] + request);
		waitForResponse();
		return completeIfSucceeded();
	}

	/**
	 * Needed after a failed process or retry, because completeIfSucceeded removes the table entry
	 * only on success.
	 */
	public void release() {

		if (request == null) {
			return;
		}

		synchronized (RunRemoteWorkflowCommand.requests) {
			RunRemoteWorkflowCommand.requests.remove(request.getId());
		}
	}

	private boolean completeIfSucceeded() {
		if (request.isCompleted() && request.hasSucceeded()) {
			synchronized (RunRemoteWorkflowCommand.requests) {
				RunRemoteWorkflowCommand.requests.remove(request.getId());
			}
			return true;
		}
		return false;
	}

	/**
	 * Per-target state of one command: which nodes were sent the message, which answered, and with
	 * what result and data.
	 */
	public class WorkflowRequest {

		private Integer id;
		private String workflow;
		private String sender;
		private String[] params;
		private long timeout;
		private long created;
		/**
		 * Maps node name to its Request; built once in the constructor, and its keys never change
		 * afterwards.
		 */
		private HashMap targets = null;

		private static String[] labels = { decode(prepare("")), decode(prepare("")),
				decode(prepare("")),
				decode(prepare("")),
				decode(prepare("")),
				decode(prepare("")), decode(prepare("")),
				decode(prepare("")), decode(prepare("")),
				decode(prepare("")), decode(prepare("")),
				decode(prepare("")), decode(prepare("")), decode(prepare("")),
				decode(prepare("")), decode(prepare("")), decode(prepare("")) };
		
		public WorkflowRequest(Integer id, String sender, String target,
							   String workflow, String[] params, long timeout) {
			super();
			this.id = id;
			this.sender = sender;
			targets = buildTargets(target);
			this.workflow = workflow;
			this.params = params;
			this.timeout = timeout;
			created = System.currentTimeMillis();
		}

		/**
		 * Called from performRemoteWorkflow for each successful acknowledgement, keyed by the
		 * acknowledgement's sender id.
		 */
		public void setSent(String target) {
			Request req = (Request) targets.get(target);
			req.sent = true;
		}

		public void setResponseData(String target, boolean succeeded,
									String errorMessage, byte[] responseData) {
			Request req = (Request) targets.get(target);
			req.responded = true;
			req.succeeded = succeeded;
			req.errorMessage = errorMessage;
			req.responseData = responseData;
		}

		public Integer getId() {
			return id;
		}

		public String getWorkflow() {
			return workflow;
		}

		public String[] getParams() {
			return params;
		}

		public long getTimeout() {
			return timeout;
		}

		public long getCreated() {
			return created;
		}

		/**
		 * Each target adds at most one message, chosen by its first failing stage: not sent, sent
		 * but unanswered, or answered with failure. A failure uses the target's own error text
		 * when non-empty. Successful targets add nothing, so an all-successful request yields an
		 * empty list.
		 */
		public List getMessageList() {
			List toReturn = new ArrayList();
			Request tmpR = null;
			for (Iterator iter = targets.values().iterator(); iter.hasNext();) {
				tmpR = (Request) iter.next();
				if (!tmpR.sent) {
					toReturn.add(labels[4] + tmpR.nodeName
							+ labels[7] + workflow);
				} else if (!tmpR.responded) {
					toReturn.add(labels[3] + tmpR.nodeName
							+ labels[7] + workflow);
				} else if (!tmpR.succeeded) {
					if (tmpR.errorMessage != null && !tmpR.errorMessage.equals("")) {
						toReturn.add(tmpR.errorMessage);
					} else {
						toReturn.add(labels[5] + tmpR.nodeName
								+ labels[6] + workflow);
					}
				}
			}
			return toReturn;
		}

	
		/**
		 * Wraps each target's raw response bytes, turned into text with the platform default
		 * charset, inside one enclosing tag; targets without response data are skipped.
		 */
		public  String getWkfSessionXML() {
			XMLString str = new XMLString(1024);
			Request tmpR = null;
			str.addTagDontClose(labels[8]);

			for (Iterator iter = targets.values().iterator(); iter.hasNext();) {
				tmpR = (Request) iter.next();
				if (tmpR.responseData == null) {
					continue;
				}
				str.addXML(new String(tmpR.responseData));
			}

			str.closeTag();
			return str.toString();
		}
		/**
		 * Only targets that were sent but have not answered block completion; an unsent target
		 * counts as done, so with A answered and B unsent the result is true.
		 */
		public boolean isCompleted() {
			Request tmpR = null;
			for (Iterator iter = targets.values().iterator(); iter.hasNext();) {
				tmpR = (Request) iter.next();
				if (tmpR.sent && !tmpR.responded) {
					RunRemoteWorkflowCommand.LOG.debug(labels[2] + tmpR.nodeName + "");
					return false;
				}
			}

			return true;
		}

		/**
		 * Reads the enclosing command's forcedCall. With A succeeded and B failed, forcedCall
		 * gives true and otherwise false; unsent or unanswered targets count as not succeeded.
		 * With no targets, the normal mode gives true and forcedCall gives false.
		 */
		public boolean hasSucceeded() {
			Request tmpR = null;
			if (forcedCall) {
				for (Iterator iter = targets.values().iterator(); iter.hasNext();) {
					tmpR = (Request) iter.next();
					if (tmpR.succeeded) {
						return true;
					}
				}
				return false;
			} 

			for (Iterator iter = targets.values().iterator(); iter.hasNext();) {
				tmpR = (Request) iter.next();
				if (!tmpR.succeeded) {
					return false;
				}
			}
			return true;
		}

		public boolean isRequestSent() {
			Request tmpR = null;
			for (Iterator iter = targets.values().iterator(); iter.hasNext();) {
				tmpR = (Request) iter.next();
				if (!tmpR.sent) {
					return false;
				}
			}
			return true;
		}

		/**
		 * One special target value maps to the current node's name, another expands into every
		 * controlled node known to WayController, and any other value is taken as a single node
		 * name.
		 */
		private HashMap buildTargets(String target) {

			HashMap toReturn = new HashMap();
			Request tmpR = null;
			String tmpS = null;
			if (target.equals(labels[1])) {
				target = WayController.getCurrentWayName();
				toReturn.put(target, new Request(target));
				return toReturn;
			}
			if (target.equals(labels[0])) {
				for (Iterator iter = WayController.getInstance().getAllControlledPOS(); iter.hasNext();) {
					tmpR = new Request(((NodeInformation) iter.next())
							.getNodeName());
					tmpS = tmpR.nodeName;
					// Keying by node name collapses duplicate node names into one entry.
					toReturn.put(tmpS, tmpR);
				}
			} else {
				tmpR = new Request(target);
				tmpS = tmpR.nodeName;
				toReturn.put(tmpS, tmpR);
			}

			return toReturn;
		}

		/**
		 * Used in log messages by retry and waitForResponse.
		 */
		public String toString() {
			StringBuffer buff = new StringBuffer();

			buff.append(labels[11]);
			buff.append(id);
			buff.append(labels[15]);
			buff.append(workflow);
			buff.append(labels[16]);
			buff.append(sender);
			buff.append(labels[14]);
			buff.append(labels[13]);
			buff.append(timeout);
			buff.append(labels[10]);
			buff.append(isCompleted());
			buff.append(labels[12]);
			buff.append(hasSucceeded());
			buff.append(labels[9]);

			for (int i = 0; params != null && i < params.length; i++) {
				buff.append(params[i]);
				if (i < params.length - 1) {
					buff.append("");
				}
			}
			buff.append("");

			return buff.toString();
		}

		// Reverses the XOR encoding of this class's string table.
		private static char[] prepare(final String input) {
			// Only an input of exactly one character is altered; any other length passes through
			// unchanged.
			char[] data = input.toCharArray();
			if (data.length == 1) {
				data[0] ^= 0x7C;
			}
			return data;
		}

		private static String decode(final char[] data) {
			final int n = data.length;
			for (int i = 0; i < n; i++) {
				// The XOR key cycles through five values by character index modulo 5, and the
				// result is interned.
				data[i] ^= (char) (i % 5 == 0 ? 0x28 : i % 5 == 1 ? 0x40 : i % 5 == 2 ? 0x7B : i % 5 == 3 ? 0x5D : 0x7C);
			}
			return new String(data).intern();
		}
	
		/**
		 * Mutable status of one target, read and written directly through its fields by the
		 * enclosing request.
		 */
		private class Request {

			private String nodeName = null;
			private boolean sent = false;
			private boolean responded = false;
			private boolean succeeded = false;
			private String errorMessage = null;
			private byte[] responseData = null;

			public Request(String nodeName) {
				this.nodeName = nodeName;
			}
		}

	}

	/**
	 * Pool worker that sends the message to one target node name; all workers add to the same
	 * synchronized acknowledgement list.
	 */
	private class AsyncSender implements WorkerPool.IWorker {
		private final List ackList;

		private AsyncSender(List ackList) {
			this.ackList = ackList;
		}

		public void work(Object node) {
			String nodeName = (String) node;
			sendToTarget(nodeName, ackList);
		}
	}

	/**
	 * Marks as sent each target whose acknowledgement succeeded. A failed acknowledgement leaves
	 * its target unsent, so isCompleted does not wait for it and getMessageList reports it as not
	 * sent. An exception while marking is logged and the remaining acknowledgements are skipped.
	 */
	public void performRemoteWorkflow() {

		CommMessage[] ackMsg;

		ackMsg = sendMessageToAll();

		try {
			for (int i = 0, n = ackMsg.length; i < n; i++) {
				if (ackMsg[i].hasSucceeded()) {
					request.setSent(ackMsg[i].getSenderId());
				}
				Thread.yield();
			}
		} catch (Exception e) {
			LOG.error(TEXTS[7], e);
		}
	}

	

	
	 /**
	  * Hands every target except the originator to a worker pool, waits until the pool is idle,
	  * stops its workers, and then sends to the originator on the calling thread. Acknowledgements
	  * come back in the order they were added. A target whose queuing is interrupted gets no
	  * acknowledgement.
	  */
	 protected CommMessage[] sendMessageToAll() {

		 RunRemoteWorkflowCommand.LOG.debug(TEXTS[19] + request.workflow
				 + TEXTS[27] + request.sender
				 + TEXTS[25]);

		 // Synchronized because pool workers add to it concurrently.
		 final List ackList = Collections.synchronizedList(new ArrayList());
		 String originatorTarget = null;
		 WorkerPool reader = new WorkerPool(3, 15, new AsyncSender(ackList),
				 TEXTS[22]);

		 for (Iterator iter = request.targets.keySet().iterator(); iter.hasNext();) {  
			 String nextTarget = (String) iter.next();
			 if (request.sender != null && nextTarget.equals(request.sender) == true) {
				 // The originator is served last, after the pool has finished.
				 originatorTarget = nextTarget;
			 } else {
				 try {
					 reader.work(nextTarget);
				 } catch (InterruptedException ex) {
				 }
			 }     
		 }
		 try {
			 RunRemoteWorkflowCommand.LOG.debug(TEXTS[24]);
			 reader.waitIdle();
			 RunRemoteWorkflowCommand.LOG.debug(TEXTS[21]);
			 reader.stopWorkers();
		 } catch (InterruptedException ex) {
		 }
		 if(originatorTarget != null){
			 RunRemoteWorkflowCommand.LOG.debug(TEXTS[20] + 
					 originatorTarget);
			 sendToTarget(originatorTarget, ackList);
		 }   
		 RunRemoteWorkflowCommand.LOG.debug(TEXTS[26] 
				 + ackList.size() + TEXTS[23]);
		 return (CommMessage[]) ackList.toArray(new CommMessage[ackList.size()]);
	 }

	/**
	 * Builds a message carrying the request parameters and the workflow name's bytes, sends it,
	 * and records the acknowledgement. If anything fails once the message exists, an unsuccessful
	 * reply built from that message is added instead. If building that reply fails too, the error
	 * is only logged and nothing is added.
	 */
	private void sendToTarget(String target, List ackList) {
		String nextTarget = target;

		CommMessage msg = null;
		CommMessage ack = null;
		try {
			msg = CommManager.createMessage(request.sender, nextTarget,
					23001, request.params,
					request.workflow.getBytes());
			RunRemoteWorkflowCommand.LOG.debug(TEXTS[14] + label
					+ TEXTS[18] + request.sender + TEXTS[11]
							+ 23001);
			ack = CommManager.send(msg);
			RunRemoteWorkflowCommand.LOG.debug(TEXTS[16] + ack.getSenderId() + TEXTS[12] + ack.hasSucceeded());
			ackList.add(ack);
		} catch (Throwable ex) {
			try {
				RunRemoteWorkflowCommand.LOG.error(TEXTS[15] + target + TEXTS[17] + ex.getMessage());
				ack = msg.replyUnsuccessfully(TEXTS[13].getBytes());
				ackList.add(ack);
			} catch (Exception ex1) {
				LOG.error(TEXTS[10], ex1);
			}

		}
	}

	/**
	 * Text fragments for log messages, built once at class initialisation through prepare and
	 * decode and read by index.
	 */
	private static final String[] TEXTS = { decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")) };

	   // Reverses the XOR encoding of the string table.
	   private static char[] prepare(final String input) {
		   char[] data = input.toCharArray();
		   if (data.length == 1) {
			   data[0] ^= 0x7E;
		   }
		   return data;
	   }

	   private static String decode(final char[] data) {
		   final int n = data.length;
		   for (int i=0; i < n; i++) {
			   data[i] ^= (char)(i%5==0?0x7F:i%5==1?07:i%5==2?0x74:i%5==3?0x12:0x7E);
		   }
		   return new String(data).intern();
	   }

}
