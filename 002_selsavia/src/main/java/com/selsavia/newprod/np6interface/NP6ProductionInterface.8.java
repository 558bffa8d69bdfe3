package com.selsavia.newprod.np6interface;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.Queue;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.messaging.IMulticastListener;
import com.selsavia.arch.messaging.MultiCastMessage;
import com.selsavia.arch.messaging.ResourceLocator;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.newprod.core.IProductionArea;
import com.selsavia.newprod.core.IProductionInterface;
import com.selsavia.newprod.core.Order;
import com.selsavia.newprod.core.ProductionCmd;
import com.selsavia.newprod.core.ProductionProcessor;
import com.selsavia.newprod.persistence.IPersistenceRead;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * This class turns incoming requests into ProductionCmd objects for ProductionProcessor and
 * answers the sender. As a multicast listener, it also opens and closes the business day.
 */
public class NP6ProductionInterface implements IProductionInterface,
		IMulticastListener {
	private static final Log LOG;
	private IPersistenceRead _1_2 = null;
	private IProductionArea[] _2_2;
	private static final SimpleDateFormat DATE;
	private boolean _7_2 = false;
	private static String[] z;

	/**
	 * Processes the remove mobile payment request and returns the response
	 * message containing the order key, the mobile payment status and, when
	 * present, the mobile payment description.
	 * 
	 * @param reqMsg incoming message
	 * @return The response message
	 * @throws RecoverableException throws if failed to reply to the message
	 */
	public CommMessage processRemoveMobilePayment(CommMessage reqMsg)
			throws RecoverableException {

		try {
			String transactionId = reqMsg.getParameterAsString(0);
			int cmdId = _1_2.retrieveSeqNoForOrderKey(transactionId);

			// If the transaction is not stored, stop here and reply immediately
			if (cmdId == -1) {
				// The same code 1 answers both an unknown key and a stored command with no order.
				return reqMsg.replyUnsuccessfully(new Integer(1));
			}

			// Otherwise, sends the command to production and waits for the reply
			ProductionCmd cmd = _1_2.retrieveStoredCmd(cmdId);
			// Description and status are read before the command is processed, so the reply
			// carries them as retrieved from storage.
			if (cmd.getOrder()==null) {
				return reqMsg.replyUnsuccessfully(new Integer(1));
			} else {
				String mobPayTenDesc = cmd.getOrder().getMobilePayment();
				int paymentStatus = cmd.getOrder().getMobilePaymentStatus();
				// The stored command is sent again with only its command id replaced. true makes
				// the call wait for production.
				cmd.getHeader().setCommand(75);
				ProductionProcessor.getInstance().processCmd(cmd, true);
				if (mobPayTenDesc != null) {
					// The description is added to the reply only when it is non-null.
					return reqMsg.replySuccessfully(new String[] { transactionId, Integer.toString(paymentStatus) }, mobPayTenDesc);
				} else {
					return reqMsg
							.replySuccessfully(new String[] { transactionId, Integer.toString(paymentStatus) });
				}
			}

		} catch (Throwable e) {
			// Any failure, including a null stored command, becomes a failure reply. Only failing
			// to reply is surfaced as RecoverableException.
			return reqMsg.replyUnsuccessfully(z[316], e);
		}
	}

	
	
	/**
	 * Used to enable/disable the production of DT orders with the auto-merge feature
	 * @param reqMsg incoming message, its first parameter is the flag
	 * @return reply message
	 * @throws RecoverableException throws if failed to reply to the message
	 */
	public CommMessage processEnableDtAutoMerge(CommMessage reqMsg) throws RecoverableException{
		try {
			// No order is attached, and the numeric header fields are -1.
			ProductionCmd.Header cmdHeader = new ProductionCmd.Header(-1,
					81, reqMsg.getSenderId(),
					reqMsg.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(cmdHeader, (Order) null, null);
			
			String mergeEnableFlag = reqMsg.getParameterAsString(0);
			// The flag string is passed on unchecked.
			cmd.setParameter(z[48], mergeEnableFlag);
			ProductionProcessor.getInstance().processCmd(cmd, true);
			return reqMsg.replySuccessfully();
		} catch (Throwable e) {
		    return reqMsg.replyUnsuccessfully(z[85], e);
		}
	}


	/**
	 * Processes incoming messages notifying a WEB event taken place at a POS.
	 * 
	 * @param reqMsg original message, sent by POS
	 * @return reply message
	 * @throws RecoverableException
	 *             throws if failed to reply to the sender
	 */
	public CommMessage processWebEvent(CommMessage reqMsg) throws RecoverableException {

		try {
			String webInfo = reqMsg.getParameterAsString(0);
			// A missing event type is logged and answered as a failure, not thrown.
			if (webInfo == null) {
				String errMsg = z[161] + reqMsg.getSenderId() //$NON-NLS-1$
						+ z[159] + reqMsg.getDestinationId() + z[150];
				LOG.warn(errMsg);
				return reqMsg.replyUnsuccessfully(UTF8Converter.stringToUTF8(errMsg));
			}
			LOG.info(z[154] + webInfo //$NON-NLS-1$
					+ z[159] + reqMsg.getDestinationId() //$NON-NLS-1$
					+ z[160] + Arrays.asList(reqMsg.getParameters()));

			if (z[146].equals(webInfo)) {
				// Retrieves the key=value parameters to send to destination
				String[] parms = reqMsg.getParameters();
				Map values = new HashMap();
				// Parameters after the first must be key=value lines, split at the first '=';
				// "a=b=c" gives key "a" and value "b=c". A line without '=' throws, which ends in
				// the generic failure reply below. A repeated key keeps its last value.
				for (int i = 1; i < parms.length; i++) {
					String line = parms[i];
					int ind = line.indexOf("=");
					values.put(line.substring(0, ind), line.substring(ind + 1, line.length()));
					if (NP60ViewXML._7_2) {
						break;
					}
				}
				// If the order type key is absent, orderType is null and the equals call throws,
				// which also ends in the generic failure reply.
				String orderType = (String) values.get(z[153]);
				if (orderType.equals(z[155])) {
					// The order type selects command 84, 85 or 86, and any other type is rejected.
					return _0_18(84,
							reqMsg, values);
				} else if (orderType.equals(z[152])) {
					return _0_18(85,
							reqMsg, values);
				} else if (orderType.equals(z[148])) {
					return _0_18(86,
							reqMsg, values);
				} else {
					String errMsg = z[156]
							+ webInfo + z[14]
							+ reqMsg.getSenderId() + z[159]
							+ reqMsg.getDestinationId() + z[158]
							+ orderType;
					LOG.warn(errMsg);
					return reqMsg.replyUnsuccessfully(UTF8Converter
							.stringToUTF8(errMsg));
				}
			} else if (z[157].equals(webInfo)) {
				// These two event types become the same status query, differing only in its
				// parameter.
				return _0_19(reqMsg, z[3]);
			} else if (z[147].equals(webInfo)) {
				return _0_19(reqMsg, z[101]);
			} else {
				String errMsg = z[156] + webInfo + z[14]
						+ reqMsg.getSenderId() + z[159] + reqMsg.getDestinationId()
						+ z[149];
				LOG.warn(errMsg);
				return reqMsg.replyUnsuccessfully(UTF8Converter
						.stringToUTF8(errMsg));
			}
		} catch (Throwable e) {
			return reqMsg.replyUnsuccessfully(z[151], e);
		}
	}

	/**
	 * Helper method to send web commands to production
	 * 
	 * @param cmndId
	 *            Command Id
	 * @param reqMsg
	 *            Original Message
	 * @param values
	 *            Map of values to include in the command's parameters
	 * @return reply message
	 * @throws RecoverableException
	 *             throws if failed to reply to the sender
	 */
	private CommMessage _0_18(int cmndId, CommMessage reqMsg, Map values)
			throws RecoverableException {
		final int STATUS_ERROR = -1;
		try {
			// retrieves the id for the original command
			int origCmndId = STATUS_ERROR;
			try {
				// A missing or non-numeric id throws NumberFormatException, so the sentinel never
				// reaches the lookup below.
				origCmndId = Integer.parseInt((String) values
						.get(z[278]));
			} catch (Exception e) {
				String errMsg = z[279];
				LOG.error(errMsg);
				return reqMsg.replyUnsuccessfully(UTF8Converter
						.stringToUTF8(errMsg));
			}

			// If the command was not found stops here
			ProductionCmd cmd = _1_2.retrieveStoredCmd(reqMsg
					.getDestinationId(), origCmndId);
			if (cmd == null) {
				String errMsg = z[280];
				LOG.error(errMsg);
				return reqMsg.replyUnsuccessfully(UTF8Converter
						.stringToUTF8(errMsg));
			} else { // Otherwise sends the command
				// The stored command is reused and retargeted. Every map entry is copied onto it,
				// including the id and order type keys.
				cmd.getHeader().setDestination(reqMsg.getDestinationId());
				cmd.getHeader().setCommand(cmndId);
				for (Iterator i = values.entrySet().iterator(); i.hasNext();) {
					Map.Entry entry = (Map.Entry) i.next();
					cmd.setParameter((String) entry.getKey(), (String) entry
							.getValue());
					if (NP60ViewXML._7_2) {
						break;
					}
				}
				ProductionProcessor.getInstance().processCmd(cmd, true);
				return reqMsg.replySuccessfully();
			}
		} catch (Throwable e) {
			return reqMsg.replyUnsuccessfully(z[151],e);
		}
	}

	/**
	 * Sends a web status query to production and replies with its outcome
	 * 
	 * @param reqMsg
	 *            incoming message
	 * @param queryType
	 *            value to be included in the command's parameters
	 * @return reply message
	 * @throws RecoverableException
	 *             throws if failed to reply to the sender
	 */
	private CommMessage _0_19(CommMessage reqMsg, String queryType)
			throws RecoverableException {
		try {
			ProductionCmd.Header cmdHeader = new ProductionCmd.Header(-1,
					87, reqMsg.getSenderId(),
					reqMsg.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(cmdHeader, (Order) null, null);
			cmd.setParameter(z[48], queryType);
			ProductionProcessor.getInstance().processCmd(cmd, true);
			// The header status is read after the synchronous call, and only 0 counts as success.
			if (cmd.getHeader().getStatusReturn() == 0) {
				if (queryType.equals(z[3])) {
					LOG.info(z[390]);
					if (NP60ViewXML._7_2) {
						LOG.info(z[394]);
					}
				} else {
					LOG.info(z[394]);
				}
				return reqMsg.replySuccessfully(new String[]{z[389]});

			} else {
				String errMsg = z[392];
				LOG.error(errMsg);
				return reqMsg.replyUnsuccessfully(new String[]{z[391]},
						UTF8Converter.stringToUTF8(errMsg));
			}
		} catch (Throwable e) {

			// Unlike the other handlers, this reply carries a fixed message, not the caught
			// exception.
			String errorMsg = z[393];
			LOG.error(errorMsg);
			return reqMsg.replyUnsuccessfully(new String[]{z[391]},
					UTF8Converter.stringToUTF8(errorMsg));
		}

	}

	public CommMessage processCYTStart(CommMessage reqMsg)
			throws RecoverableException {

		// This is read before the try, so anything it throws is not turned into a failure reply.
		final String dispatcher = reqMsg.getParameterAsString(0);
		try {
			LOG.debug(z[138] + dispatcher);
			ProductionCmd.Header cmdHeader = new ProductionCmd.Header(-1,
					92, reqMsg.getSenderId(),
					reqMsg.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(cmdHeader, (Order) null, null);
			cmd.setParameter(z[131], dispatcher);
			ProductionProcessor.getInstance().processCmd(cmd, true);
			return reqMsg.replySuccessfully();
		} catch (Throwable e) {
		    return reqMsg.replyUnsuccessfully(z[139], e);
		}
	}

	public CommMessage processCYTBumpAlert(CommMessage reqMsg)
			throws RecoverableException {
		String dispatcher = reqMsg.getParameterAsString(0);
		int suborderId = 0;
		try {
			ProductionCmd.Header cmdHeader = new ProductionCmd.Header(-1,
					94, reqMsg.getSenderId(),
					reqMsg.getDestinationId(), null, -1, null);
			LOG.debug(z[272]+dispatcher);
			// an optional "_<suborderId>" suffix carries the suborder id
			if (dispatcher.indexOf("_")>0){
				suborderId = Integer.parseInt(dispatcher.substring(dispatcher.indexOf("_")+1));
				dispatcher = dispatcher.substring(0,dispatcher.indexOf("_"));
			}
			cmdHeader.setSuborderId(suborderId);
			ProductionCmd cmd = new ProductionCmd(cmdHeader, (Order) null, null);
			cmd.setParameter(z[131], dispatcher);
			ProductionProcessor.getInstance().processCmd(cmd, true);
			return reqMsg.replySuccessfully();
		} catch (Throwable e) {
		    return reqMsg.replyUnsuccessfully(z[273], e);
		}
	}

	public CommMessage processCYTStop(CommMessage reqMsg)
			throws RecoverableException {
		final String dispatcher = reqMsg.getParameterAsString(0);
		try {
			LOG.debug(z[145] + dispatcher);
			ProductionCmd.Header cmdHeader = new ProductionCmd.Header(-1,
					95, reqMsg.getSenderId(),
					reqMsg.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(cmdHeader, (Order) null, null);
			cmd.setParameter(z[131], dispatcher);
			ProductionProcessor.getInstance().processCmd(cmd, true);
			return reqMsg.replySuccessfully();
		} catch (Throwable e) {
		    return reqMsg.replyUnsuccessfully(z[144], e);
		}
	}

	public CommMessage processCYTReset(CommMessage reqMsg)
			throws RecoverableException {
		final String dispatcher = reqMsg.getParameterAsString(0);
		try {
			LOG.debug(z[135] + dispatcher);
			ProductionCmd.Header cmdHeader = new ProductionCmd.Header(-1,
					96, reqMsg.getSenderId(),
					reqMsg.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(cmdHeader, (Order) null, null);
			cmd.setParameter(z[131], dispatcher);
			ProductionProcessor.getInstance().processCmd(cmd, true);
			LOG.debug(z[136]);
			return reqMsg.replySuccessfully();
		} catch (Throwable e) {
		    return reqMsg.replyUnsuccessfully(z[137], e);
		}
	}

	public CommMessage processCYTAlertCell(CommMessage reqMsg)
			throws RecoverableException {
		// The payload is decoded before the try, so a decoding failure escapes instead of being
		// answered.
		final String alertCell = UTF8Converter.utf8ToString(reqMsg.getPayload());
		try {
			LOG.debug(z[25]);
			ProductionCmd.Header cmdHeader = new ProductionCmd.Header(-1,
					93, reqMsg.getSenderId(),
					reqMsg.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(cmdHeader, (Order) null, null);
			cmd.setParameter(z[24], alertCell);
			// false: the reply is sent without waiting for production.
			ProductionProcessor.getInstance().processCmd(cmd, false);
			return reqMsg.replySuccessfully();
		} catch (Throwable e) {
		    return reqMsg.replyUnsuccessfully(z[23], e);
		}
	}

	public CommMessage processRefreshOrder(CommMessage reqMsg) {
		String orderIdentifier = reqMsg.getParameterAsString(0);
		// Only the text before the first dot is kept, so "1234.5" becomes "1234". A dot at index 0
		// is left in place.
		if (orderIdentifier.indexOf(".") > 0) {
			orderIdentifier = orderIdentifier.substring(0, orderIdentifier.indexOf("."));
		}
		try {
			// The seq no is not checked for -1 here, unlike in processRemoveMobilePayment.
			int cmdId = _1_2
					.retrieveSeqNoForOrderKey(orderIdentifier);
			CommMessage response;
			ProductionCmd.Header cmdHeader = new ProductionCmd.Header(
					99, reqMsg.getSenderId(),
					reqMsg.getDestinationId());
			// The order serves only to carry the seq no, and every other field is -1, null or
			// false.
			Order order = new Order(-1, -1, -1, -1, cmdId, -1, -1, -1, false,
					null, null, -1);
			ProductionCmd cmd = new ProductionCmd(cmdHeader, order, null);

			ProductionProcessor.getInstance().processCmd(cmd, false);
			response = reqMsg.replySuccessfully();

			return response;
		} catch (Throwable e) {
		    return reqMsg.replyUnsuccessfully(z[72], e);
		}

	}

	public CommMessage processCreateSubOrder(CommMessage reqMsg) {
		String orderIdentifier = reqMsg.getParameterAsString(0);
		int suborderId = reqMsg.getParameterAsInt(1);
		try {
			int cmdId = _1_2
					.retrieveSeqNoForOrderKey(orderIdentifier);
			CommMessage response;
			ProductionCmd.Header cmdHeader = new ProductionCmd.Header(
					100, reqMsg.getSenderId(),
					reqMsg.getDestinationId());
			// The suborder id is taken as given, with no range check.
			cmdHeader.setSuborderId(suborderId);
			Order order = new Order(-1, -1, -1, -1, cmdId, -1, -1, -1, false,
					null, null, -1);
			ProductionCmd cmd = new ProductionCmd(cmdHeader, order, null);

			ProductionProcessor.getInstance().processCmd(cmd, false);
			response = reqMsg.replySuccessfully();

			return response;
		} catch (Throwable e) {
		    return reqMsg.replyUnsuccessfully(z[72], e);
		}
	}

	public void panicWarning(MultiCastMessage multicastMsg) {

	}

	public void resourceLocatorUpdated(MultiCastMessage arg0) {

	}

	public void unknownCommandReceived(MultiCastMessage multicastMsg) {
		// Commands 15 and 19 both open the business day, and the flag parameter is true only for
		// 15. Every other command is ignored.
		switch (multicastMsg.getCommand()) {
		case 15:
		case 19: {
			try {
				// The body must match the DATE pattern, or the parse throws and the event is only
				// logged.
				Date parsedDate = DATE.parse(multicastMsg
						.getStringMessageBody());
				ProductionCmd cmd = ProductionProcessor.getInstance()
						.createBDayOpenCmd(parsedDate);
				cmd.setParameter(z[364],
						Boolean.toString(multicastMsg.getCommand() == 15));
				ProductionProcessor.getInstance().processCmd(cmd, false);
				// Returning here keeps the success path out of the close case below.
				return;
			} catch (Throwable e) {
				LOG.warn(z[365],  e); //$NON-NLS-1$
				if (!NP60ViewXML._7_2) {
					return;
				}
			}
		}
		case 18: {
			try {
				Date parsedDate = DATE.parse(multicastMsg
						.getStringMessageBody());
				ProductionCmd cmd = ProductionProcessor.getInstance()
						.createBDayCloseCmd(parsedDate);
				
				ProductionProcessor.getInstance().processCmd(cmd, false);
			} catch (Throwable e) {
				LOG.warn(z[363], e); //$NON-NLS-1$
			}
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Notifies the resources of the configured group, stopping at the first
	 * one that answers
	 * 
	 * @return true if the first answering resource acknowledged the notification
	 */
	public boolean notifyRPS() {
		try {
			// The source is the first production area. An empty array throws, and the catch below
			// turns that into false.
			String source = _2_2[0].getServiceId();
			// checks if there are resources to be notified
			List rps = ResourceLocator.getInstance().getResourcesByGroup(z[382],
					true);
			if (rps.isEmpty()) {
				LOG.info(z[375]); //$NON-NLS-1$
				return false;
			}

			// Otherwise notifies them
			for (Iterator irps = rps.iterator(); irps.hasNext();) {
				String serviceId = irps.next().toString();

				// checks that the resource answers
				CommMessage req1 = CommManager.createMessage(source,
						serviceId, 59105, UTF8Converter
								.stringToUTF8(z[374])); //$NON-NLS-1$
				CommMessage resp = CommManager.send(req1);

				if (resp.getPayload() != null) {
					// notify it
					req1 = CommManager.createMessage(source, serviceId,
							59101, UTF8Converter
									.stringToUTF8(z[380])); //$NON-NLS-1$
					resp = CommManager.send(req1);
					// Success means the reply carries the same command id as the request.
					boolean status = req1.getCommandId() == resp.getCommandId();
					if (status) {
						LOG.info(z[378]); //$NON-NLS-1$
						if (!NP60ViewXML._7_2) {
							return status;
						}
					}
					LOG.warn(z[381] + serviceId + z[379]
							+ UTF8Converter.utf8ToString(resp.getPayload()));
					return status;
				}
			}
			LOG.info(z[376]); //$NON-NLS-1$
			return false;
		} catch (Exception e) {
			LOG.warn(z[377], e);
			return false;
		}

	}
	
	/**
	 * Sends the payload to every production queue whose name matches the
	 * first parameter.
	 * @param reqMsg incoming message
	 * @return reply message
	 * @throws RecoverableException throws if failed to reply to the message
	 */
	public CommMessage sendKvsMessage(CommMessage reqMsg) throws RecoverableException {
		final String alertCell = UTF8Converter.utf8ToString(reqMsg.getPayload());
		final String que = reqMsg.getParameterAsString(0);
		// Without a production name table nothing is sent, yet the reply is still successful.
		if ((StoreDB.getInstance().getProduction() != null)
				&& (StoreDB.getInstance().getProduction().getNameTable() != null)) {
		ArrayList<Queue> QueList
			= (ArrayList<Queue>) StoreDB.getInstance().getProduction().getNameTable().getQueue();
		// for each queue with the requested name
			for (Queue queue : QueList) {
				// Every queue with an exactly equal name gets its own command addressed to that
				// queue's id.
				if (queue.getName().equals(que)) {
					ProductionCmd.Header cmdHeader = new ProductionCmd.Header(-1,
							98, reqMsg.getSenderId(),
							queue.getId(), null, -1, null);
					ProductionCmd cmd = new ProductionCmd(cmdHeader, (Order) null, null);
					cmd.setParameter(z[372], alertCell);
					// Only an interruption is caught here, and the loop then moves on to the next
					// queue.
					try {
						ProductionProcessor.getInstance().processCmd(cmd, true);
					} catch (InterruptedException ex) {
						// log the exception instead of swallowing it
						LOG.debug(z[373] + ex);
						if (NP60ViewXML._7_2) {
							break;
						}
					}
				}
			}
		}
		return reqMsg.replySuccessfully();
	}

	/**
	 * Sets the visibility flag of a stored order.
	 */
	public CommMessage processSetOrbVisible(CommMessage reqMsg)
			throws RecoverableException {
		String orderIdentifier = reqMsg.getParameterAsString(0);
		Boolean visible = reqMsg.getParameterAsBoolean(1);
		try {
			// Retrieves from the DB the seqno and the queue of the order
			int seqNo;
			List infoOrder = _1_2
					.retrieveSeqNoAndQUEForKey(orderIdentifier);
			// The failure text is encoded with the platform default charset, not UTF8Converter.
			if (infoOrder.isEmpty()) {
				return reqMsg
						.replyUnsuccessfully(z[71].getBytes());
			} else {
				// retrieves the seqno and builds the command
				seqNo = Integer.parseInt((String) infoOrder.get(0));
				ProductionCmd.Header cmdHeader = new ProductionCmd.Header(
						101, reqMsg.getSenderId(),
						(String) infoOrder.get(1));
				Order order = new Order(-1, -1, -1, -1, seqNo, -1, -1, -1,
						false, null, null, -1);

				// processes the command without waiting
				ProductionCmd cmd = new ProductionCmd(cmdHeader, order, null);
				cmd.setParameter(z[73], visible);
				ProductionProcessor.getInstance().processCmd(cmd, false);
				return reqMsg.replySuccessfully();
			}
		} catch (Throwable e) {
			return reqMsg.replyUnsuccessfully(z[72], e);
		}
	}

	/***************************************************************************
	 * ENCRYPTED STRINGS FOLLOWS
	 **************************************************************************/

	static Class class$(String name) {
		// The checked exception becomes an Error, so callers need no handler.
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException cnfe) {
			// Transform this into a class that exists.
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	/**
	 * A one-character input has that character XORed with 91. Longer input is returned unchanged.
	 */
	private static char[] z(String packed) {
		char[] data = packed.toCharArray();
		if (data.length == 1)
			data[0] ^= 91;
		return data;
	}

	/**
	 * Each char is XORed with one of five keys chosen by index modulo 5, in place. For example,
	 * index 7 gives 7 % 5 = 2 and uses 'J'. Applying the same pass twice restores the input.
	 */
	private static String z(char[] strings) {
		for (int i = 0, length = strings.length; i < length; ++i) {
			switch (i % 5) {
			case 0:
				strings[i] ^= 95;
				break;
			case 1:
				strings[i] ^= 'S';
				break;
			case 2:
				strings[i] ^= 'J';
				break;
			case 3:
				strings[i] ^= 29;
				break;
			default:
				strings[i] ^= 91;
			}
		}
		// Interning makes equal results share one instance.
		return new String(strings).intern();
	}
}
