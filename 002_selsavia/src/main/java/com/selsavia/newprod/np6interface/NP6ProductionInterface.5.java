package com.selsavia.newprod.np6interface;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.messaging.IMulticastListener;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.newprod.core.IProductionInterface;
import com.selsavia.newprod.core.Order;
import com.selsavia.newprod.core.ProductionCmd;
import com.selsavia.newprod.core.ProductionCmdParser;
import com.selsavia.newprod.core.ProductionProcessor;
import com.selsavia.newprod.persistence.IPersistenceRead;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;

public class NP6ProductionInterface implements IProductionInterface, IMulticastListener {
	private static final Log LOG;

	private ProductionCmdParser parser = new NP60ViewParser();
	private IPersistenceRead persistence = null;
	private static final SimpleDateFormat DATE;
	private static final String ORDER_ALREADY_CLOSED_ERROR;
	private static final String ORDER_ALREADY_RECALLED_ERROR;
	private static final String ORDER_IS_STORED_ERROR;
	private final StringBuffer hotlog = new StringBuffer();
	private StringBuffer traceBuffer = null;
	private boolean checkDayOpen = false;
	private boolean autoCondiments = true;
	private boolean traceEnabled = false;
	private static String[] strings;

	/**
	 * Handles a store request. Parameters 0 to 4 are orderKey, prodClass, major, minor and
	 * command, and the last three are booth, lane and version.
	 */
	public CommMessage processStore(final CommMessage msg) throws RecoverableException {
		boolean suspectCodeHit = NP60ViewXML._7_2;

		long pstart = System.currentTimeMillis();

		final String orderKey = msg.getParameterAsString(0);
		final String prodClass = msg.getParameterAsString(1);
		final String major = msg.getParameterAsString(2);
		final String minor = msg.getParameterAsString(3);
		final String command = msg.getParameterAsString(4);
		final boolean trace = isTraceKey(orderKey);
		// These last-three indexes assume at least three parameters. Fewer throws before anything
		// is processed.
		final String longBooth = msg.getParameterAsString(msg.getParameters().length-3);
		String lane = msg.getParameterAsString(msg.getParameters().length-2);
		final String version = msg.getParameterAsString(msg.getParameters().length-1);
		final ProductionCmd cmd = parseCmdFromMessage(msg);
		// For this version, an order key with no stored sequence number (negative) is not sent to
		// KVS. Every other version always sends.
		if (version != null && version.equals(strings[101])) {
			if (this.persistence.retrieveSeqNoForOrderKey(orderKey) < 0) {
				LOG.debug(strings[311]);
				cmd.setShouldSendToKvs(false);
				if (suspectCodeHit) {
					cmd.setShouldSendToKvs(true);
				}
			}
		} else {
			cmd.setShouldSendToKvs(true);
		}
		if (trace) {
			logHot(strings[313], msg.getSenderId(), msg.getDestinationId(), orderKey, prodClass, major, command, minor, null);
		}

		cmd.setParameter(strings[309], longBooth);

		mobile: {
			// A null, empty or strings[312] lane becomes strings[101] and skips the mobile
			// drive-through marking.
			if (lane == null || lane.equals(strings[312]) || lane.equals("")) {
				lane = strings[101];
				if (!suspectCodeHit) {
					break mobile;
				}
			}
			if (lane != null && lane.equals(strings[3])) {
				cmd.getOrder().updateHideMobileDT(1);
				cmd.getOrder().setMobileDT(true);
			}
		}

		// Throws NumberFormatException if parameter 4 is not an integer, before any processing
		// happens.
		CommMessage respMsg = checkStoredOrder(msg, cmd, Integer.parseInt(command));

		if (respMsg == null) {

			try {
				// An interrupt is swallowed without restoring the flag, and the reply is still
				// built from the command.
				ProductionProcessor.getInstance().processCmd(cmd, true);
			}
			catch (InterruptedException e) {
				//suppress
			}
			respMsg = replyForCmd(msg, cmd);

			logIfSlow(pstart, command, cmd, respMsg);
			appendTrace(msg, cmd, orderKey, prodClass, major, command, pstart);
			if (!trace)
				return respMsg;
			logOrder(strings[308], msg.getSenderId(), msg.getDestinationId(), cmd.getOrder());
			if (!suspectCodeHit) {
				return respMsg;
			}
		}

		if (trace) {
			logHot(strings[310], msg.getSenderId(), msg.getDestinationId(), orderKey, prodClass, major, command, minor, null);
		}
		return respMsg;
	}

	/**
	 * Logs only past 500 ms. A non-numeric command leaves cmdId at 0 and appends no command text,
	 * so a 731 ms store logs 731.
	 */
	private void logIfSlow(final long pstart, final String command, final ProductionCmd cmd, final CommMessage respMsg) {
		boolean suspectCodeHit = NP60ViewXML._7_2;

		long delay = System.currentTimeMillis() - pstart;
		if (delay > 500) {
			int cmdId = 0;

			try {
				cmdId = Integer.parseInt(command);
			}
			catch (Throwable t) {
				LOG.error(strings[51]);
			}

			final StringBuffer sbBuff = new StringBuffer(strings[50]);

			switch (cmdId) {
				case 2:
					sbBuff.append(strings[53]);
					if (!suspectCodeHit) {
						break;
					}
				case 64:
					sbBuff.append(strings[55]);
					if (!suspectCodeHit) {
						break;
					}
				case 128:
					sbBuff.append(strings[49]);
			}

			sbBuff.append(strings[52]).append(delay).append(strings[54]);
			sbBuff.append(respMsg.getParameterAsString(2)).append("(");
			sbBuff.append(cmd.getHeader().getCommand()).append(")");

			LOG.debug(sbBuff.toString());
		}
	}

	/**
	 * An order key may carry a suborder suffix, so "A_3" clears element 3 of order "A". A leading
	 * underscore is not split, and a non-numeric suffix ends in an unsuccessful reply.
	 */
	public CommMessage processProdClearOrder(final CommMessage msg) {
		try {
			String orderKey = msg.getParameterAsString(0);

			int element = 0;

			if (orderKey.indexOf("_") > 0) {
				element = Integer.parseInt(orderKey.substring(orderKey.indexOf("_") + 1));
				orderKey = orderKey.substring(0, orderKey.indexOf("_"));
			}

			final int retrieveSeqNoForOrderKey = this.persistence.retrieveSeqNoForOrderKey(orderKey);
			ProductionCmd orderCwObj = this.persistence.retrieveStoredCmd(retrieveSeqNoForOrderKey);

			if (orderCwObj == null) {
				return msg.replyUnsuccessfully(strings[166].getBytes());
			}

			// Command 73 is reused on the stored command, which is not copied here.
			orderCwObj.getHeader().setCommand(73);
			orderCwObj.getHeader().setSuborderId(element);

			ProductionProcessor.getInstance().processCmd(orderCwObj, true);

			LOG.info(new StringBuffer().append(strings[168]).append(orderKey).append(strings[167]).append(msg.getSenderId()).append(strings[169])
					.append(ProductionCmd.Header.COMMANDS[orderCwObj.getHeader().getCommand()]).append("(").append(orderCwObj.getHeader().getCommand()).append(")").toString());
			return msg.replySuccessfully();
		}
		catch (Throwable _x) {
			return msg.replyUnsuccessfully(strings[166], _x);
		}
	}

	private void appendTrace(final CommMessage msg, final ProductionCmd cmd, final String orderKey, final String prodClass, final String major, final String minor, final long pstart) {
		if (this.traceEnabled) {
			this.traceBuffer.append(strings[68]).append(ProductionCmd.Header.COMMANDS[cmd.getHeader().getCommand()]);
			this.traceBuffer.append(strings[65]).append(msg.getSenderId());
			this.traceBuffer.append(strings[69]).append(msg.getDestinationId());
			this.traceBuffer.append(strings[70]).append(orderKey).append(strings[67]).append(prodClass).append("/").append(major);
			this.traceBuffer.append(strings[66]).append(minor);
			this.traceBuffer.append(strings[64]).append(pstart);
			LOG.debug(this.traceBuffer.toString());
			// Keeps the first six characters as the prefix for the next trace line. This needs
			// traceBuffer set whenever tracing is on.
			this.traceBuffer.setLength(6);
		}
	}

	private void logOrder(final String prefix, final String from, final String to, final Order order) {
		if (order != null) {
			logHot(prefix, from, to, order.getOrderKey(), order.getMajor() + "", order.getMinor() + "", order.getOrderState() + "", order.getBooth() + "", order.getTandem() + "");
			if (!NP60ViewXML._7_2) {
				return;
			}
		}
		// The shared buffer is cleared first so earlier text is not repeated.
		this.hotlog.setLength(0);
		LOG.info(this.hotlog.append(prefix).append(" ").append(strings[109]).append(strings[110]).append(from).append("/").append(to));
	}

	private void logHot(final String prefix, final String from, final String to, final String orderKey, final String prodClass, final String major, final String minor, final String kvs, final String tandem) {
		this.hotlog.setLength(0);
		LOG.info(this.hotlog.append(prefix).append(" ").append(orderKey).append(strings[288]).append(prodClass).append("/").append(major).append(strings[289])
				.append(minor).append(strings[287]).append(kvs).append(strings[110]).append(from).append("/").append(to).append(strings[286])
				.append(tandem));
	}

	/**
	 * Returns null to let the store proceed, or a rejection reply that processStore sends back
	 * without processing the command. The reply is a code plus a sender or config value, with the
	 * saved XML as payload where there is one.
	 */
	private CommMessage checkStoredOrder(final CommMessage msg, final ProductionCmd cmd, final int commandId) throws RecoverableException {
		final Order order = cmd.getOrder();

		final int seqNo = order.getSeqNo();

		// A seqNo of -1 is a new order. Only keys starting with strings[301] are checked against
		// the till list and the open business day.
		if (seqNo == -1) {
			if (order.getOrderKey() != null && order.getOrderKey().startsWith(strings[301])) {
				String tillNos = this.persistence.retrieveConfig(null, strings[174]);

				if (tillNos != null && tillNos.indexOf(ServiceKey.getServiceKey(order.getOrderKey())) >= 0) {
					tillNos = this.persistence.retrieveConfig(null, strings[174]);

					if (tillNos == null) {
						tillNos = strings[173];
					}

					return msg.replyUnsuccessfully(new String[] { "2", tillNos } , null);
				}

				if (!ProductionProcessor.getInstance().isDayOpened() && this.checkDayOpen) {
					return msg.replyUnsuccessfully(new String[] { "1", DATE.format(ProductionProcessor.getInstance().getBusinessDay())} , null);
				}
			}

			return null;
		}
		final ProductionCmd cmdOnFile = this.persistence.retrieveStoredCmd(seqNo);
		if (cmdOnFile == null) {
			return null;
		}
		final Order orderOnFile = cmdOnFile.getOrder();
		final String newSrc = cmdOnFile.getHeader().getOriginator();

		// A stored originator with the strings[294] prefix skips every ownership and stored-state
		// check.
		if (newSrc.startsWith(strings[294])) {
			return null;
		}
		try {
			if (!msg.getSenderId().equals(newSrc)) {

				if (orderOnFile.hasState(6592)) {
					LOG.warn(new StringBuffer().append(strings[298]).append(msg.getSenderId()).append(strings[295])
							.append(newSrc).append(strings[299]).append(orderOnFile.getOrderKey()).append(strings[297])
							.append(orderOnFile.getOrderState()).toString());
					return msg.replyUnsuccessfully(new String[] { ORDER_ALREADY_CLOSED_ERROR, newSrc } , UTF8Converter.stringToUTF8(savedXmlBuffer(cmdOnFile).toString()));
				}
				// When another sender owns the order, message 1011 asks it to hand the order back.
				// It is tried up to three times, and only a read timeout on the third try raises
				// an exception.
				final CommMessage newmsg = CommManager.createMessage(msg.getDestinationId(), newSrc, 1011, new String[] { orderOnFile.getOrderKey() } );

				try {
					CommMessage respMsg = null;
					int tries = 1;
					while (tries <= 3) {
						respMsg = CommManager.send(newmsg, 200, 400);
						if (respMsg != null && respMsg.hasSucceeded()) {
							break;
						}
						final String ret = UTF8Converter.utf8ToString(respMsg.getPayload());
						final boolean success = CommMessage.ERROR_CODE_SOCKET_READ_TIMEOUT.equals(ret);
						if (success && tries == 3) {
							throw new MessagingException(new StringBuffer().append(strings[296]).append(CommMessage.ERROR_CODE_SOCKET_READ_TIMEOUT).toString());
						}
						tries++;
						if (NP60ViewXML._7_2) {
							break;
						}
					}
					if (respMsg.hasSucceeded()) {
						final ProductionCmd cmdFromMsg = parseCmdFromMessage(respMsg);
						try {
							ProductionProcessor.getInstance().processCmd(cmdFromMsg, true);
						}
						catch (InterruptedException e) {
							//suppress
						}
						LOG.warn(new StringBuffer().append(strings[298]).append(msg.getSenderId()).append(strings[300])
								.append(newSrc).append(strings[299]).append(orderOnFile.getOrderKey()).append(strings[297])
								.append(orderOnFile.getOrderState()).toString());
						return msg.replyUnsuccessfully(new String[] { ORDER_ALREADY_RECALLED_ERROR, newSrc } , UTF8Converter.stringToUTF8(savedXmlBuffer(cmdFromMsg).toString()));
					}
				}
				catch (final MessagingException e) {
					LOG.debug(new StringBuffer().append(strings[303]).append(orderOnFile.getOrderKey()).append(strings[305]).append(newSrc).append(strings[304]).toString(), e);
				}
			}

			// An order in state 64 accepts only commands 64 and 16 and rejects everything else.
			if (orderOnFile.hasState(64)) {
				if (commandId != 64 && commandId != 16) {
					LOG.warn(new StringBuffer().append(strings[298]).append(msg.getSenderId())
							.append(strings[302]).append(commandId).append(strings[299]).append(orderOnFile.getOrderKey())
							.append(strings[297]).append(orderOnFile.getOrderState()).toString());
					return msg.replyUnsuccessfully(new String[] { ORDER_IS_STORED_ERROR, newSrc } , UTF8Converter.stringToUTF8(savedXmlBuffer(cmdOnFile).toString()));
				}
			}
		}
		catch (final IOException e) {
			return msg.replyUnsuccessfully(e);
		}

		return null;
	}

	/**
	 * Decompresses the XML saved under strings[12] into a buffer sized 512.
	 */
	private StringBuffer savedXmlBuffer(final ProductionCmd cmdOnFile) throws IOException {
		final String xmlOnFile = (String)cmdOnFile.getParameter(strings[12]);
		final StringBuffer xmlBufferOnFile = new StringBuffer(512);
		decompressSavedXml(xmlBufferOnFile, xmlOnFile);
		return xmlBufferOnFile;
	}

	/**
	 * A status equal to strings[3] replies unsuccessfully with the strings[120] text. Otherwise
	 * the reply carries major, minor, key, station, car and seqNo.
	 */
	private CommMessage replyForCmd(final CommMessage msg, final ProductionCmd cmd) throws MessagingException {
		final String status = ((String)cmd.getParameter(strings[119]));

		if (strings[3].equals(status)) {
			return msg.replyUnsuccessfully(UTF8Converter.stringToUTF8(((String)cmd.getParameter(strings[120]))));
		}

		final Order order = cmd.getOrder();

		// Command 2 or transaction kind 9 multicasts message 13 carrying the destination.
		if (cmd.isCommand(2) || (order.getTransactionKind() == 9)) {
			CommManager.send(SystemHelper.createSimpleMulticastMessage(13, cmd.getHeader().getDestination().getBytes()));
		}

		String station = cmd.getOrder().getProductionSide();

		// A blank station is sent as one space so the reply field is never empty.
		if ((station == null) || (station.length() == 0)) {
			station = " ";
		}

		final int car = cmd.getOrder().getCarId();

		return msg.replySuccessfully(new String[] { Integer.toString(order.getMajor()), Integer.toString(order.getMinor()), order.getOrderKey(), station, Integer.toString(car), Integer.toString(order.getSeqNo()) } );
	}

	private String extractTagValue(final String xmlSrcPram) {
		if (xmlSrcPram.indexOf(strings[315]) == -1) {
			return null;
		}
		final int ver = xmlSrcPram.indexOf(strings[315]) + 19;
		int cnt = 0;
		while (xmlSrcPram.charAt(ver + cnt) != '"') {
			cnt++;
			if (NP60ViewXML._7_2) {
				break;
			}
		}
		return xmlSrcPram.substring(xmlSrcPram.indexOf(strings[315]) + 18, ver + cnt);
	}

	/**
	 * A null payload gives a null command. Parameters 3, 6 and 8 are booth, camera and KVS status.
	 */
	private ProductionCmd parseCmdFromMessage(final CommMessage msg) throws RecoverableException {
		final String xml1 = UTF8Converter.utf8ToString(msg.getPayload());

		if (xml1 == null) {
			return null;
		}
		return parseStoredCmd(xml1, msg.getSenderId(), msg.getDestinationId(), msg.getParameterAsString(3), msg.getParameterAsString(6), msg.getParameterAsString(8));
	}

	/**
	 * The parser is shared, so parse calls are serialized on it. A non-numeric booth throws
	 * NumberFormatException, but a non-numeric KVS status is only logged.
	 */
	public ProductionCmd parseStoredCmd(final String xml, final String fmt, final String to, final String booth, final String camera, final String orderKbsStatus) throws RecoverableException {
		ProductionCmd cmd = null;

		synchronized (this.parser) {
			cmd = this.parser.parse(xml);
		}

		final Order order = cmd.getOrder();

		// A seqNo of 0 means unset, so it is looked up by order key. The lookup may return a
		// negative value.
		if (order.getSeqNo() == 0) {
			order.setSeqNo(this.persistence.retrieveSeqNoForOrderKey(order.getOrderKey()));
		}
		order.setPosSource(fmt);

		final int tandem = booth == null ? -1 : Integer.parseInt(booth);

		if (tandem != -1) {
			order.setBooth(tandem);
		}
		order.fillMissingComponents();

		if (this.autoCondiments && fmt.startsWith(strings[301])) {
			order.fillMissingAutoCondiments();
		}
		collectClassifications(order, order.getItems());
		cmd.getHeader().setOriginator(fmt);
		cmd.getHeader().setDestination(to);

		// Must follow setting the booth and filling components, because the derived command
		// depends on the order's final state.
		final int command = deriveCommand(order);

		cmd.getHeader().setCommand(command);

		if (camera != null) {
			order.setCameraId(camera);
		}

		if(orderKbsStatus!=null){
			try{
				int kvsOrderStatus = Integer.parseInt(orderKbsStatus);
				cmd.setParameter(strings[75], new Integer(kvsOrderStatus));

				// KVS status 6 maps to 128 and 5 maps to 4096. Other values only set the
				// parameter.
				if (kvsOrderStatus == 6) {
					cmd.getOrder().setKvsStatus(128);
				}
				if (kvsOrderStatus == 5) {
					cmd.getOrder().setKvsStatus(4096);
				}
			}
			catch (NumberFormatException n){
				LOG.warn(new StringBuffer().append(strings[306]).append(orderKbsStatus).append(strings[307]).toString());
			}
		}
		consolidateItems(order.getItems());

		return cmd;
	}

	/**
	 * Merges equal items into the first occurrence and removes the duplicates, keeping first-seen
	 * order, so [A, B, A, A] becomes [A, B] with A consolidated twice. Each pass over j is
	 * quadratic in the item count.
	 */
	private static void consolidateItems(final List items) {
		boolean suspectCodeHit = NP60ViewXML._7_2;

		int i = 0;
		while (i < items.size()) {
			final Order.Component item = (Order.Component)items.get(i);
			int j = i + 1;
			while (j < items.size()) {
				final Order.Component nextItem = (Order.Component)items.get(j);

				if (item.equals(nextItem)) {
					item.consolidateWith(nextItem);
					items.remove(j);
					// The removal shifts the next item into slot j, so stepping back keeps the j++
					// below from skipping it.
					j--;
				}
				j++;
				if (suspectCodeHit) {
					break;
				}
			}
			i++;
			if (suspectCodeHit) {
				return;
			}
		}
	}

	/**
	 * Recurses into child components first, then adds each '|'-separated classification once.
	 * "a|b" adds a and b unless already present.
	 */
	private void collectClassifications(final Order order, final List items) {
		boolean suspectCodeHit = NP60ViewXML._7_2;

		itemLoop:
		for (final Iterator i = items.iterator(); i.hasNext();) {
			final Order.Component item = (Order.Component)i.next();

			collectClassifications(order, item.getComponents());

			final IProduct product = item.getProduct();
			if (product != null && (product.getClassification() != null || suspectCodeHit)) {
				final String[] s = StringHelper.split(product.getClassification(), '|');
				for(int j = 0; j < s.length; j++) {
					if (!order.containsProdClassification(s[j])) {
						order.addProdClassification(s[j]);
					}
					if (suspectCodeHit) {
						break itemLoop;
					}
				}
			}
		}
	}

	/**
	 * Checks run in a fixed priority order and the first match wins: seqNo -1 gives 0, then state
	 * 64 gives 2, state 2 gives 6, state 8320 gives 7, state 256 gives 8, and anything else gives
	 * 1. Reordering the checks changes the command chosen for orders with several states.
	 */
	private int deriveCommand(final Order order) {
		boolean suspectCodeHit = NP60ViewXML._7_2;

		int command = 1;

		if (order.getSeqNo() == -1) {
			command = 0;
			if (!suspectCodeHit) {
				return command;
			}
		}

		if (order.hasState(64)) {
			command = 2;
			if (!suspectCodeHit) {
				return command;
			}
		}

		if (order.hasState(2)) {
			command = 6;
			if (!suspectCodeHit) {
				return command;
			}
		}

		if (order.hasState(8320)) {
			command = 7;
			if (!suspectCodeHit) {
				return command;
			}
		}

		if (order.hasState(256)) {
			command = 8;
		}

		return command;
	}

	public CommMessage processKVSHeld(CommMessage msg) {
		try {
			String orderKey = msg.getParameterAsString(0);

			int vectorElement = 0;

			if (orderKey.indexOf("_") > 0) {
				vectorElement = Integer.parseInt(orderKey.substring(orderKey.indexOf("_") + 1));
				orderKey = orderKey.substring(0, orderKey.indexOf("_"));
			}

			int seqNbr = this.persistence.retrieveSeqNoForOrderKey(orderKey);
			// The order carries only the sequence number, and every other field is -1 or null.
			Order order = new Order(-1, -1, -1, -1, seqNbr, -1, -1, -1, false, null, null, -1);
			ProductionCmd.Header header = new ProductionCmd.Header(-1, 15, msg.getSenderId(), msg.getDestinationId(), null, -1, null);

			header.setSuborderId(vectorElement);

			ProductionCmd cmd = new ProductionCmd(header, order, null);

			ProductionProcessor.getInstance().processCmd(cmd, true);

			return msg.replySuccessfully();
		}
		catch (Throwable _x) {
			return msg.replyUnsuccessfully(strings[290], _x);
		}
	}

	public CommMessage processKVSChangeParkedLocation(CommMessage msg) {
		try {
			String orderKey = msg.getParameterAsString(0);

			int vectorElement = 0;

			if (orderKey.indexOf("_") > 0) {
				vectorElement = Integer.parseInt(orderKey.substring(orderKey.indexOf("_") + 1));
				orderKey = orderKey.substring(0, orderKey.indexOf("_"));
			}

			int seqNbr = this.persistence.retrieveSeqNoForOrderKey(orderKey);
			Order order = new Order(-1, -1, -1, -1, seqNbr, -1, -1, -1, false, null, null, -1);
			ProductionCmd.Header header = new ProductionCmd.Header(-1, 76, msg.getSenderId(), msg.getDestinationId(), null, -1, null);

			header.setSuborderId(vectorElement);

			ProductionCmd cmd = new ProductionCmd(header, order, null);

			ProductionProcessor.getInstance().processCmd(cmd, true);

			return msg.replySuccessfully();
		}
		catch (Throwable _x) {
			return msg.replyUnsuccessfully(strings[118], _x);
		}
	}
}
