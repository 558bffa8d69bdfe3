/*
 * Runs a production area that numbers orders by major and minor, captures car pictures from
 * configured cameras and, when drive-through auto merge is on, exchanges events with a remote
 * server over HTTP. processCmd dispatches each ProductionCmd by its command number. Picture
 * requests go to PictureQueue channels, whose worker captures an image and resubmits the cmd to
 * ProductionProcessor as command 33. Event commands 84 to 86 are checked against a running event
 * sequence and can pull a missed backlog from the server. StoreAreaAdaptor owns the picture
 * queues, the set of order keys with a capture in flight and the server registration state, and
 * RegisterUrlsThread retries that registration in the background.
 */
package com.selsavia.newprod.core;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.services.Adaptor;
import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.datatypes.IDriverEventAdapter;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.ImageCaptureException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.jpos.wrappers.ImageCapture;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.messaging.ResourceLocator;
import com.selsavia.arch.product.Production;
import com.selsavia.arch.util.channel.POSChannel;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.thread.WorkerPool;
import com.selsavia.arch.util.thread.WorkerPoolChannel;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.drivers.general.UrlCameraDriver;
import com.selsavia.newprod.core.npsharp.NpSharpRouting;
import com.selsavia.newprod.persistence.IPersistenceRead;
import com.selsavia.newprod.persistence.QueueInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StoreArea extends ExpeditionArea {

	private static final Log LOG = LogFactory.getLog(StoreArea.class);

	public static final String CAR_RECOGNIZER_AUTO_MERGE_ON = decodeString(decodeChars(""));

	public static final String CAR_RECOGNIZER_EVENT = decodeString(decodeChars(""));

	public static final String CAR_RECOGNIZER_AUTO_MERGE_OFF = decodeString(decodeChars(""));

	/**
	 * Set only by loadAdaptors; while false, queuePictureCapture queues no automatic capture for
	 * command 0.
	 */
	private boolean pictureAutoMerge = false;

	/**
	 * Created by loadAdaptors; processCmd and the picture methods use it without a null check, so
	 * loadAdaptors must run before any command arrives.
	 */
	private StoreAreaAdaptor storeAdaptor;

	/**
	 * A fresh adaptor is built on each call and filled from the service's adaptors, which through
	 * registerAdapter and adaptorsLoaded creates the picture queues. The auto merge flag becomes
	 * true only when the configured parameter equals strings[29]; with no configuration it keeps
	 * its previous value, false on a new instance.
	 */
	protected void loadAdaptors(Service s) {
		storeAdaptor = new StoreAreaAdaptor();
		storeAdaptor.loadAdaptors(s.getAdaptors());
		if (s.getConfiguration() != null) {
			pictureAutoMerge = strings[29].equals(s.getConfiguration().getParameter(strings[30],
					strings[31], strings[32]));
		}
	}

	/**
	 * Returns the StoreAreaAdaptor so the instanceof checks in hasPictureQueue and hasPictureFor
	 * pass; before loadAdaptors it is null, and instanceof then yields false.
	 */
	protected ProductionArea.ProductionAdaptor getAdaptors() {
		return storeAdaptor;
	}

	public void processCmd(ProductionCmd cmd) throws RecoverableException {

		int cmdType = cmd.getHeader().getCommand();

		// Read up front for every command but used only by the event cases 84, 85 and 86 as the
		// incoming event sequence number.
		String status = (String) cmd.getParameter(strings[7]);

		switch (cmdType) {

		// Sets up auto merge (registration, ping, queue list upload) only when picture queues
		// exist.
		case 82: {
			processInitAutoMerge(cmd);
			break;
		}

		// Commands 81 and 87 both push the status carried in the cmd to every picture queue; 81 is
		// also what sendDisableCmd and RegisterUrlsThread submit.
		case 81:
		case 87: {
			processEnableAutoMerge(cmd);
			break;
		}

		// Ends a capture: the order key leaves processingOrderKeys so a later picture request for
		// the same order can be queued again, and the stored cmd is sent to the KVS. retrieveCmd
		// returns null after logging when the key cannot be read.
		case 77: {

			String id = (String) cmd.getParameter(strings[0]);

			ProductionCmd tmp = retrieveCmd(id);

			synchronized (storeAdaptor.processingOrderKeys) {
				if (storeAdaptor.processingOrderKeys.contains(id)) {
					storeAdaptor.processingOrderKeys.remove(id);
				}
			}

			sendToKvs(tmp);
			break;
		}

		// Picture request for the order key in strings[0]; without a stored cmd for that key the
		// request is dropped with a warning.
		case 32: {

			String id = (String) cmd.getParameter(strings[0]);

			ProductionCmd tmp = retrieveCmd(id);
			Order order = null;

			if (tmp != null) {
				order = tmp.getOrder();
			}
			else {
				LOG.warn(strings[1] + id + strings[5]);
				return;
			}

			if (order != null) {
				// stop here when the picture is handled by the auto merge
				if (canProcessWithoutMerge(tmp) == false) {
					return;
				}
				else {
					cmd.setParameter(strings[6], String.valueOf(order
							.getCarId()));
					cmd.setParameter(strings[4], new Integer(order.getSeqNo()));
				}
			}

			// A queue matches when its id is 0 or equals the cmd's camera id. The key is added
			// under the list's lock before work is queued; if another queue already added it, the
			// method returns. With queues 0 and 2 in that order and camera "2", queue 0 gets the
			// cmd and queue 2 then finds the key and stops, so only the first matching queue
			// captures.
			if (storeAdaptor.pictureQueue != null) {
				Iterator iter = storeAdaptor.pictureQueue.iterator();
				while (iter.hasNext()) {
					StoreArea.PictureQueue q = (StoreArea.PictureQueue) iter.next();

					// A queue with id 0 accepts any camera, otherwise the
					// camera id given in the cmd must match.
					if (q.getId() == 0
							|| q.getId() == StringHelper.parseInt((String) cmd
									.getParameter(strings[2]))) {
						synchronized (storeAdaptor.processingOrderKeys) {
							if (storeAdaptor.processingOrderKeys.contains(id)) {
								LOG.info(strings[3]);
								return;
							}
							else {
								storeAdaptor.processingOrderKeys.add(id);
							}
						}
						q.work(cmd);
					}
				}
			}
			break;
		}

		case 34:
			super.processCmd(cmd);
			break;

		// After base handling, each car named by the cmd's seqNo list is reported as done to the
		// server.
		case 23: {

			super.processCmd(cmd);
			clearCarMerges(cmd);
			break;
		}

		// Sent straight to the KVS without base processing.
		case 28: {

			sendToKvs(cmd);

			break;
		}

		// checkEventsSequence returns OK, SYNC or CANCEL. With lastEventSeq 10, status "11" is OK
		// and the stored order is processed now; "14" is SYNC and the backlog 11 to 14 is fetched
		// and attached as affected cmds; "10" is CANCEL and nothing happens.
		case 84: {

			int sequenceCheck = storeAdaptor.checkEventsSequence(status);

			if (sequenceCheck == StoreAreaAdaptor.OK) {
				processStoredCmd(cmd);
			}

			if (sequenceCheck == StoreAreaAdaptor.SYNC) {
				cmd.setAffectedCmds(storeAdaptor.buildEventCmds(status));
			}
			break;
		}

		// These two event types are not processed directly; an OK result only advances
		// lastEventSeq, and a SYNC result still pulls the backlog.
		case 85:
		case 86:

			if (storeAdaptor.checkEventsSequence(status) == StoreAreaAdaptor.SYNC) {
				cmd.setAffectedCmds(storeAdaptor.buildEventCmds(status));
			}
			break;
		// Base processing first, then the automatic picture capture for the new order.
		case 0:
			super.processCmd(cmd);
			queuePictureCapture(cmd);
			break;

		// The picture is deleted, if the order's state asks for it, before base handling runs.
		case 1:
		case 7:
		case 99:
			autoDelPicture(cmd);
			super.processCmd(cmd);
			break;

		case 72:
			super.processCmd(cmd);
			break;
		case 73:
			// State bit 4096 is set on the order before the base class sees it.
			cmd.getOrder().updateSaleState(4096);
			super.processCmd(cmd);

			break;
		default:
			super.processCmd(cmd);
			break;
		}
	}

	/**
	 * Reprocesses a stored order for event 84 and every other minor of the same major in this
	 * queue. A cmd without an order is rebuilt from persistence: the parameter in strings[6] is
	 * parsed as a seqNo, and a non-numeric value throws NumberFormatException, which is not caught
	 * here.
	 */
	private void processStoredCmd(ProductionCmd cmd) throws RecoverableException {
		IPersistenceRead reader = ProductionProcessor.getInstance()
				.getPersistenceReader();

		if (cmd.getOrder() == null) {
			String orderKey = (String) cmd.getParameter(strings[6]);

			int seqNo = Integer.parseInt(orderKey);
			ProductionCmd newCmd = reader.retrieveStoredCmd(getServiceId(),
					seqNo);
			if (newCmd == null || newCmd.getOrder() == null) {
				LOG.error(strings[27] + orderKey);
				return;
			}
			// After the copy, the command number and the key parameter are set again so the cmd
			// still reads as command 84 with the key it arrived with.
			cmd.copyAllData(newCmd);
			cmd.getHeader().setCommand(84);

			cmd.setParameter(strings[6], orderKey);

		}

		Order order = cmd.getOrder();

		updateTandem(order);

		processOrder(cmd);

		// Siblings are the other minors of this major in this queue. For major 12 with minors 0, 1
		// and 2 and an event for minor 1, minors 0 and 2 are reloaded, re-tandemed, reprocessed
		// and returned as affected cmds so the caller can publish them.
		QueueInfo infos[] = reader.retrieveInfoByMajorAndQueue(order.getMajor(),
				getServiceId());

		List affectedCmds = new ArrayList();
		for (int i = 0; i < infos.length; i++) {
			if (infos[i].getMinor() != order.getMinor()) {
				ProductionCmd newCmd = retrieveCmd(infos[i].getSeqNo());

				if (newCmd != null) {
					updateTandem(newCmd.getOrder());
					processOrder(newCmd);
					affectedCmds.add(newCmd);
				}
			}
		}
		if (affectedCmds.size() > 0) {
			cmd.setAffectedCmds(affectedCmds);
		}
	}

	/**
	 * The production state keeps only the bits in 0x7f8600 and gains 0x200000. The tandem is
	 * recomputed only when its subtype is not already 7, keeping its type and the order's minor,
	 * so a second call takes no new tandem sequence from persistence.
	 */
	private void updateTandem(Order order) throws RecoverableException {
		order.updateProductionState((order.getOrderState() & 0x7f8600) | 0x200000);

		if (Order.extractTandemSubType(order.getTandem()) != 7) {
			long tandem = Order
					.computeTandem(Order.extractTandemType(order.getTandem()),
							7L,
							retrieveNextTandemSeq(getServiceId()),
							order.getMinor());
			LOG.debug("" + getServiceId() + strings[40] + order.getOrderKey()
					+ strings[38] + order.getMajor() + strings[37]
					+ order.getTandem() + strings[39] + tandem);
			order.setTandem(tandem);
		}
	}

	/**
	 * Answers through the parameter strings[12]: strings[10] when no queue covers the order's
	 * camera or a read fails, strings[8] when no picture is stored, and strings[11] with the bytes
	 * set as payload. An order without a camera id is treated as matching any queue.
	 */
	protected void processGetPicture(ProductionCmd cmd) {
		try {
			if (!hasPictureQueue()) {
				cmd.setParameter(strings[12], strings[10]);
			}
			else {
				ProductionCmd storedCmd = retrieveCmd((String) cmd
						.getParameter(strings[0]));
				String cameraId = "";
				if (storedCmd.getOrder() != null) {
					cameraId = storedCmd.getOrder().getCameraId();
				}
				if (!hasPictureFor(cameraId)) {
					cmd.setParameter(strings[12], strings[10]);
				}
				else {
					IPersistenceRead reader = ProductionProcessor.getInstance()
							.getPersistenceReader();
					byte[] pic = reader.retrievePicture(getServiceId(),
							(String) cmd.getParameter(strings[0]));
					if (pic == null) {
						cmd.setParameter(strings[12], strings[8]);
					}
					else {
						cmd.setParameter(strings[12], strings[11]);
						cmd.setPayload(pic);
					}
				}
			}
		}
		catch (RecoverableException e) {
			cmd.setParameter(strings[12], strings[10]);
			LOG.error(strings[9], e);
		}
	}

	/**
	 * True only when the adaptor is loaded and adaptorsLoaded created a queue list, which it does
	 * only when at least one ImageCapture adapter registered.
	 */
	private boolean hasPictureQueue() {
		if (!(getAdaptors() instanceof StoreAreaAdaptor)) {
			return false;
		}
		StoreAreaAdaptor adaptors = (StoreAreaAdaptor) getAdaptors();

		if (adaptors != null && !adaptors.isPictureQueueEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * An empty camera id matches any queue list; otherwise a queue with id 0 or the same id must
	 * exist. With queues 1 and 2, camera "2" gives true and "3" gives false; adding a queue 0
	 * makes every camera match.
	 */
	private boolean hasPictureFor(String cameraId) {
		if (!(getAdaptors() instanceof StoreAreaAdaptor)) {
			return false;
		}
		StoreAreaAdaptor adaptors = (StoreAreaAdaptor) getAdaptors();

		if (adaptors != null && !adaptors.isPictureQueueEmpty()) {
			if (cameraId.equals("")) {
				return true;
			}
			List picQueues = adaptors.pictureQueue;
			for (Iterator itr = picQueues.iterator(); itr.hasNext();) {
				StoreArea.PictureQueue queue = (StoreArea.PictureQueue) itr.next();
				if (queue.getId() == 0
						|| queue.getId() == StringHelper.parseInt(cameraId))
					return true;
			}
		}
		return false;
	}

	/**
	 * Maps command numbers to order time events. Commands 0 and 7 record their event only once, so
	 * a repeat keeps the first timestamp. Commands 3, 4 and 5 share event 3; commands 84, 85 and
	 * 86 record 18, 19 and 20; unlisted commands fall to the superclass.
	 */
	protected void addTimeEvent(ProductionCmd cmd) {
		Order order = cmd.getOrder();

		if (order == null) {
			return;
		}

		ProductionCmd.TimeEvent timeEvent;

		switch (cmd.getHeader().getCommand()) {
		case 0:
			if (!order.hasTimeEvent(0)) {
				order.addTimeEvent(0);
			}
			break;

		case 1:
			order.addTimeEvent(1);
			break;

		case 2:
			order.addTimeEvent(2);
			break;

		case 3:
		case 4:
		case 5:
			order.addTimeEvent(3);
			break;

		case 6:
			// When the order was changed before its total, this event's timestamp becomes the
			// total-after-change time, and the flag is cleared either way.
			timeEvent = order.addTimeEvent(4);
			if (order.isChangedBeforeTotal()) {
				order.setTotalAfterChange(timeEvent.getTimeStamp());
			}
			order.setChangedBeforeTotal(false);
			break;

		case 7:
			if (!order.hasTimeEvent(5)) {
				order.addTimeEvent(5);
			}
			break;

		case 8:
			addOffsetTimeEvent(order, cmd);
			break;

		case 56:
			order.addTimeEvent(14);
			break;

		case 84:
			order.addTimeEvent(18);
			break;

		case 85:
			order.addTimeEvent(19);
			break;

		case 86:
			order.addTimeEvent(20);
			break;

		default:
			super.addTimeEvent(cmd);
			break;
		}
	}

	/**
	 * Records event 6 either without an explicit time or at event 5 plus the parameter's offset in
	 * milliseconds. With event 5 at time T and offset "1500", event 6 is stamped T plus 1.5
	 * seconds; a non-numeric offset throws NumberFormatException.
	 */
	private void addOffsetTimeEvent(Order order, ProductionCmd cmd) {
		// Optional offset in milliseconds, counted from time event 5.
		String prodStation = (String) cmd
				.getParameter(strings[26]);
		Date expediteTime = order
				.getTimeEvent(5);
		if (prodStation == null || prodStation.equals("")) {
			order.addTimeEvent(6);
		}
		else {
			Calendar cal = new GregorianCalendar();
			cal.setTime(expediteTime);
			cal.add(Calendar.MILLISECOND, Integer.parseInt(prodStation));
			order.addTimeEvent(6, cal.getTime());
		}
	}

	/**
	 * Acts only when picture queues exist and order.hasState(7168) holds. It submits command 35
	 * with the order key, originator and destination copied from the cmd; a failure is only
	 * logged, so processCmd still goes on to base handling.
	 */
	protected void autoDelPicture(ProductionCmd cmd) {
		if (storeAdaptor != null && storeAdaptor.pictureQueue != null) {
			Order order = cmd.getOrder();
			if (order == null)
				return;

			if (order.hasState(7168)) {
				ProductionCmd.Header hdr = cmd.getHeader();
				ProductionCmd delCmd = new ProductionCmd(new ProductionCmd.Header(
						35, hdr.getOriginator(), hdr
								.getDestination()));

				delCmd.setParameter(strings[0], cmd.getOrder().getOrderKey());
				try {
					ProductionProcessor.getInstance().processCmd(delCmd, false);
				}
				catch (Exception e) {
					LOG.warn(strings[14], e);
				}
			}
		}
	}

	/**
	 * Runs for command 0. canProcessWithoutMerge is called first, before the pictureAutoMerge
	 * check, so a picture transfer from minor 0 can happen even when automatic capture is off.
	 */
	private void queuePictureCapture(ProductionCmd cmd) {
		if (canProcessWithoutMerge(cmd) == false) {
			return;
		}

		if (pictureAutoMerge && storeAdaptor.pictureQueue != null) {

			ProductionCmd.Header hdr = cmd.getHeader();

			// The request is built as command 32 with the same key, camera and seqNo parameters
			// that case 32 of processCmd reads, and it uses the same first-matching-queue and
			// duplicate-key rules.
			ProductionCmd pictureCmd = new ProductionCmd(new ProductionCmd.Header(
					32, hdr.getOriginator(), hdr
							.getDestination()));

			String orderKey = cmd.getOrder().getOrderKey();

			pictureCmd.setParameter(strings[0], orderKey);
			pictureCmd.setParameter(strings[2], cmd.getOrder()
					.getCameraId());
			pictureCmd
					.setParameter(strings[4], new Integer(cmd.getOrder()
							.getSeqNo()));

			Iterator iter = storeAdaptor.pictureQueue.iterator();
			while (iter.hasNext()) {
				StoreArea.PictureQueue q = (StoreArea.PictureQueue) iter.next();

				// A queue with id 0 accepts any camera, otherwise the
				// camera id of the order must match.
				if (q
						.getId() == 0
						|| q
								.getId() == StringHelper.parseInt(cmd.getOrder()
								.getCameraId()))
				{
					synchronized (storeAdaptor.processingOrderKeys) {
						if (storeAdaptor.processingOrderKeys.contains(orderKey)) {
							LOG.info(strings[17]);
							return;
						}
						else {
							storeAdaptor.processingOrderKeys.add(orderKey);
						}
					}

					LOG.debug(strings[16] + orderKey);
					q.work(pictureCmd);
				}
			}
		}
	}

	/**
	 * Returns true unless DT auto merge is on and the order is inserted or has a minor above 0.
	 * Every path of the minor branch returns false, so a later minor never gets its own camera
	 * capture. The cmd must carry an order, since it is dereferenced without a check.
	 */
	private boolean canProcessWithoutMerge(ProductionCmd cmd) {

		if (ProductionProcessor.getInstance().isDTAutoMergeEnabled()
				&& cmd.getOrder().isInsertedOrder()) {

			// Inserted orders are not processed while auto merge is enabled.
			return false;
		}

		if (ProductionProcessor.getInstance().isDTAutoMergeEnabled()
				&& cmd.getOrder().getMinor() > 0) {

			/*
			 * Look up the minor 0 order of the same major and send its stored
			 * picture to this order.
			 */
			try {
				IPersistenceRead reader = ProductionProcessor.getInstance()
						.getPersistenceReader();

				QueueInfo infos[] = reader.retrieveInfoByMajorAndQueue(
						cmd.getOrder().getMajor(), getServiceId());

				// The loop stops at the first minor 0 entry of the major, whose stored cmd holds
				// the picture to reuse.
				int i = 0;
				for (i = 0; i < infos.length; i++) {
					if (infos[i].getMinor() == 0) {
						break;
					}
				}

				ProductionCmd picturelessCmd = reader
						.retrieveStoredCmd(infos[i].getSeqNo());
				if (picturelessCmd == null) {
					LOG.error(strings[24]
							+ cmd.getOrder().getOrderKey() + strings[18]
							+ cmd.getOrder().getMajor() + strings[20]);
					return false;
				}

				int carId = picturelessCmd.getOrder().getCarId();
				byte[] picData = reader.retrievePicture(getServiceId(),
						picturelessCmd.getOrder().getOrderKey());

				if (picData == null) {
					LOG.error(strings[21]
							+ picturelessCmd.getOrder().getOrderKey()
							+ strings[22] + cmd.getOrder().getOrderKey()
							+ strings[18] + cmd.getOrder().getMajor()
							+ strings[19]);
					return false;
				}

				// Command 33 carries minor 0's picture and car id together with this order's key
				// and seqNo, the same shape PictureWorker produces after a capture.
				ProductionCmd imageXferCmd = new ProductionCmd(new ProductionCmd.Header(
						33, cmd.getHeader()
								.getOriginator(), cmd.getHeader()
								.getDestination()));
				imageXferCmd.setPayload(picData);
				imageXferCmd.setParameter(strings[0], cmd.getOrder()
						.getOrderKey());
				imageXferCmd.setParameter(strings[6], new Integer(carId));
				imageXferCmd.setParameter(strings[4], new Integer(cmd
						.getOrder().getSeqNo()));

				ProductionProcessor.getInstance().processCmd(imageXferCmd, false);
				return false;
			}
			catch (Throwable e) {
				LOG.error(strings[23] + cmd.getOrder().getOrderKey(), e);
				return false;
			}
		}
		return true;
	}

	/**
	 * A product is sent only when the base check passes and its production has a KVS display
	 * flagged for the main screen; a missing production or display gives false.
	 */
	protected boolean canSendProduct(IProduct product) {
		if (super.canSendProduct(product)) {
			Production production = product.getProduction();
			if (production != null) {
				if (production.getKVSdisplay() != null) {
					return production.getKVSdisplay().getShowOnMain();
				}
			}
		}
		return false;
	}

	protected void processCleanupOrders(ProductionCmd cmd) {
		productionAreaCleanupOrders(cmd);
	}

	/**
	 * The parameter strings[4] lists seqNos separated by '|', such as "5|9", which sends car done
	 * for the orders stored at 5 and 9. A non-numeric part throws NumberFormatException.
	 */
	private void clearCarMerges(ProductionCmd cmd) {
		if (!ProductionProcessor.getInstance().isDTAutoMergeEnabled()) {
			return;
		}
		String seqNo = (String) cmd.getParameter(strings[4]);

		if (seqNo != null) {

			// This local array shadows the class field strings for the rest of the method.
			String[] strings = StringHelper.splitOnChar(seqNo, '|');

			for (int i = 0; i < strings.length; i++) {
				ProductionCmd tmp = retrieveCmd(Integer.parseInt(strings[i]));
				if (tmp != null) {
					if (tmp.getOrder() != null) {
						storeAdaptor.sendCarDone(tmp.getOrder().getCarId());
					}
				}
			}
		}
	}

	/**
	 * Assigns major and minor, records time events and routes the order or
	 * handles the KVS command, then sends it to the KVS when allowed.
	 */
	protected void processOrder(ProductionCmd cmd) throws RecoverableException {

		// Orders with hide mobile DT status 1 only get major and minor and stop here, unless track
		// sale status has bit 0x80 or 0x100. For example, 0x180 continues on the full path and
		// 0x40 returns early.
		if (cmd.getOrder() != null
				&& cmd.getOrder().getHideMobileDTStatus() == 1) {
			if ((cmd.getOrder().getTrackSaleStatus() & 0x80) > 0
					|| (cmd.getOrder().getTrackSaleStatus() & 0x100) > 0) {
				LOG.debug(strings[25] + cmd.getOrder().getOrderState());
			}
			else {
				assignMajorMinor(cmd);
				return;
			}
		}

		addTimeEvent(cmd);

		Order order = cmd.getOrder();

		if (order != null && storeAdaptor != null) {
			// sendEvents acts only for command 7 with a positive car id while registered and auto
			// merge is on.
			storeAdaptor.sendEvents(cmd, order.getCarId());
		}

		assignMajorMinor(cmd);

		// Evaluated once, after major and minor are assigned and before KVS handling or routing,
		// and reused for both blocks below.
		boolean canPush = canPushAway(cmd);

		if (cmd.isKvsCommand()) {
			processKvsCommand(cmd);

			// A KVS command 15 on an order with track sale state 8192 ends after
			// processKvsCommand, as does a cmd the NpSharp hook claims; neither reaches the KVS
			// send below.
			if (order != null && order.hasTrackSaleState(8192) 
					&& cmd.getHeader()!=null && cmd.getHeader().getCommand()==15) {
				return;
			}

			if (NpSharpRouting.getInstance().executeBeforeRouteHook(cmd)) {
				return;
			}
		}
		else {
			// Non-KVS cmds are routed and numbered; pushable ones also get bump-on-total, unless
			// already bumped from expedition, and go to the grill printer.
			routeCmd(cmd);
			handleTandemNumbering(cmd);
			if (canPush) {
				if (!order.isBumpedFromExpedition()) {
					handleBumpOnTotal(cmd);
				}
				sendToGrillPrinter(cmd);
			}
		}

		if (canPush) {

			checkOrderState(cmd);
			checkProductionStartTime(cmd);

			boolean canSendKvs = true;

			// verify if security is set on this status
			if (order != null && order.getGroupRouting() != null
					&& order.getMobileOrderStatus() == null
					&& !checkOption(getStatusIndex(order.getGroupRouting()), cmd)) {
				canSendKvs = false;
			}

			if (canSendKvs) {
				updateSubOrders(cmd);
				sendToKvs(cmd);
			}
		}
	}

	/**
	 * Reads the stored minor 0 cmd for the cmd's business day, destination and major, and returns
	 * its tandem, or -1 when none is stored or the read fails.
	 */
	protected long retrieveTandemOfMajorOrder(ProductionCmd cmd) {
		IPersistenceRead reader = ProductionProcessor.getInstance()
				.getPersistenceReader();
		long tandemNumber = -1;
		try {
			ProductionCmd majorCmd = reader.retrieveStoredCmd(cmd.getHeader()
					.getBusinessDay(), cmd.getHeader().getDestination(), cmd
					.getOrder().getMajor(), 0);

			if (majorCmd != null) {
				tandemNumber = majorCmd.getOrder().getTandem();
			}
		}
		catch (RecoverableException e) {
			LOG.debug(strings[28]);
		}
		return tandemNumber;
	}

	/**
	 * Returns an empty array instead of null on a persistence failure, so callers can iterate the
	 * result directly.
	 */
	protected QueueInfo[] retrieveQueueInfo(int minor) {
		try {
			return ProductionProcessor.getInstance().getPersistenceReader()
					.retrieveInfoSortedByTandem(getServiceId(), minor);
		}
		catch (RecoverableException e) {
			LOG.error(strings[13], e);
		}
		return new QueueInfo[0];
	}

	/**
	 * Retrieves a list of queue information skipping minors that have the
	 * supplied route status.
	 */
	public QueueInfo[] retrieveQueueInfoExcept(int status) {
		try {
			return ProductionProcessor.getInstance().getPersistenceReader()
					.retrieveRoutedInfoExceptStatus(getServiceId(), status);
		}
		catch (RecoverableException e) {
			LOG.error(strings[13], e);
		}
		return new QueueInfo[0];
	}

	/**
	 * Retrieves the ProductionCmd at the specified seqNo
	 * 
	 * @param seqNo
	 * 			The seqNo of the ProductionCmd to retrieve
	 * @return
	 * 			ProductionCmd, or null if it could not be read
	 */
	protected ProductionCmd retrieveCmd(int seqNo) {
		try {
			return ProductionProcessor.getInstance().getPersistenceReader()
					.retrieveStoredCmd(seqNo);
		}
		catch (RecoverableException e) {
			LOG.error(strings[15], e);
		}
		return null;
	}

	/**
	 * Resolves the key to a seqNo, then loads that cmd; a failure in either step is logged and
	 * gives null.
	 */
	protected ProductionCmd retrieveCmd(String orderKey) {
		try {
			IPersistenceRead reader = ProductionProcessor.getInstance()
					.getPersistenceReader();
			int seqNo = reader.retrieveSeqNoForOrderKey(orderKey);
			return retrieveCmd(seqNo);
		}
		catch (RecoverableException e) {
			LOG.error(strings[15], e);
		}
		return null;
	}

	private void routeCmd(ProductionCmd cmd) {
		ProductionRouter.getInstance().route(cmd, this.getServiceId());
	}

	/**
	 * Assigns the major and minor values for an order.
	 * If the major is -1 a new one is set, and the minor is set to 0.
	 * If the minor is -1 the last minor of the major is retrieved from
	 * persistence and the next one is set.
	 * 
	 * @param cmd
	 * 			The ProductionCmd to have major and minor values assigned to.
	 */
	private void assignMajorMinor(ProductionCmd cmd) throws RecoverableException {
		int major, minor;
		if (cmd.getOrder() == null) {
			return;
		}

		// A new major also sets minor 0, which makes the -1 check below false, so a new order
		// starts at minor 0.
		if (cmd.getOrder().getMajor() == -1) {
			major = ProductionProcessor.getInstance().getPersistenceReader()
					.retrieveNextMajor(getServiceId());
			cmd.getOrder().setMajor(major);
			cmd.getOrder().setMinor(0);
		}

		// The next minor follows the last stored one: major 12 whose last minor is 2 gets minor 3.
		if (cmd.getOrder().getMinor() == -1) {
			minor = ProductionProcessor.getInstance().getPersistenceReader()
					.retrieveLastMinor(getServiceId(), cmd.getOrder().getMajor());
			cmd.getOrder().setMinor(++minor);
		}

	}

	public boolean canHandleSkipCar(String deviceId) {
		return false;
	}

	protected boolean canChangeStatus(boolean c) {
		return false;
	}

	/**
	 * The status comes from the parameter strings[34] and must be present, because it is compared
	 * with equals. It chooses one of two log texts and is then pushed to every queue's capture
	 * device.
	 */
	protected void processEnableAutoMerge(ProductionCmd cmd) {
		if (!hasPictureQueue()) {
			return;
		}
		String status = (String) cmd.getParameter(strings[34]);

		LOG.info(strings[33]
				+ (status.equals(strings[29]) ? strings[35]
						: strings[36]));

		Iterator iter = storeAdaptor.pictureQueue.iterator();
		while (iter.hasNext()) {
			StoreArea.PictureQueue pQueue = (StoreArea.PictureQueue) iter.next();
			pQueue.setStatus(status);
		}
	}

	protected void processInitAutoMerge(ProductionCmd cmd) {
		if (!hasPictureQueue()) {
			return;
		}
		storeAdaptor.initAutoMerge();
	}

	/**
	 * After base initialization, each KVS entry of this area is given area type 3.
	 */
	public boolean onInitialize(Service service) {
		boolean initialized = super.onInitialize(service);
		if (kvs != null) {
			for (int i = 0; i < kvs.length; i++) {
				kvs[i].setAreaType(3);
			}
		}
		return initialized;
	}

	/**
	 * Worker channel for one camera: ProductionCmds posted through work are handled by a
	 * PictureWorker bound to the same ImageCapture. The queue id is the device id read at
	 * construction, and id 0 is treated by callers as accepting any camera.
	 */
	static final class PictureQueue extends WorkerPoolChannel {

		/**
		 * Passed to captureRawImage on each capture.
		 */
		private static final int DEFAULT_PICTURE_TIMEOUT = 5000;

		private int cameraId;

		/**
		 * Texts of this class, built once at load; index 1 prefixes each channel name, which then
		 * ends with the device id.
		 */
		private static String[] strings = { decodeString(decodeChars("")),
				decodeString(decodeChars("")) };

		private static final class PictureWorker implements WorkerPool.IWorker {

			private final ImageCapture deviceControl;

			private static String[] strings = { decodeString(decodeChars("")),
					decodeString(decodeChars("")), decodeString(decodeChars("")),
					decodeString(decodeChars("")),
					decodeString(decodeChars("")), decodeString(decodeChars("")),
					decodeString(decodeChars("")) };

			public PictureWorker(ImageCapture di) {
				deviceControl = di;
			}

			/**
			 * Acts only when the cmd's camera id is 0 or equals this device's id. A captured
			 * response rewrites the cmd in place as command 33 with the car id and picture bytes.
			 * A null response resubmits it unchanged as command 32, which processCmd then drops
			 * while the order key is still listed.
			 */
			public void work(Object work) {
				ProductionCmd source = (ProductionCmd) work;
				try {
					int cameraId = StringHelper.parseInt((String) source.getParameter(strings[4]));
					if (cameraId == 0 || this.deviceControl.getId() == cameraId) {

						// A car id already in the cmd is handed to the device before capturing.
						if (source.getParameter(strings[2]) != null) {
							String carId = (String) source.getParameter(strings[2]);
							this.deviceControl.setCarId(carId);
						}

						UrlCameraDriver.PictureResponse pictureResponse = this.deviceControl
								.captureRawImage(DEFAULT_PICTURE_TIMEOUT);
						if (pictureResponse != null) {
							byte[] picData = pictureResponse.getCarPicture();

							source.getHeader().setCommand(33);
							source.setParameter(strings[2], new Integer(pictureResponse
									.getCarId()));
							source.setPayload(picData);

							LOG.debug(strings[1] + pictureResponse.getCarId() + strings[6]
									+ source.getParameter(strings[5]));
						}

						try {
							ProductionProcessor.getInstance().processCmd(source, false);
						}
						catch (RecoverableException e) {
							LOG.warn(strings[3], e);
						}
						catch (InterruptedException e) {
							// interrupted, nothing to do
						}
					}
				}
				catch (ImageCaptureException e) {
					LOG.error(strings[0], e);
				}
			}

			/**
			 * Turns the text into a char array; a one-char input gets an extra XOR with 0x25
			 * before decodeString runs.
			 */
			private static char[] decodeChars(String data) {
				char[] result = data.toCharArray();
				if (result.length == 1) result[0] ^= 0x25;
				return result;
			}

			/**
			 * XORs each char in place with one of five keys picked by its index modulo 5; index 7
			 * gives 7 % 5 = 2 and key 0x54. The input array is overwritten, and the result is
			 * interned so equal texts share one instance.
			 */
			private static String decodeString(char[] data) {
				int len = data.length;
				int i = 0;
				char ch;
				while (len > i) {
					ch = data[i];
					switch (i % 5) {
					case 0 : {
						ch ^= 0x7C;
						break;
					}
					case 1 : {
						ch ^= 0x7E;
						break;
					}
					case 2 : {
						ch ^= 0x54;
						break;
					}
					case 3 : {
						ch ^= 0x09;
						break;
					}
					default : {
						ch ^= 0x25;
						break;
					}
					}
					data[i] = ch;
					i++;
				}
				String rv = new String(data);
				rv = rv.intern();
				return rv;
			}
		}

		/**
		 * Same device the worker uses; the getters below read its text id and URL for the queue
		 * XML, and setStatus forwards to it.
		 */
		private ImageCapture capture = null;

		private PictureQueue(ImageCapture deviceControl) {
			super(new POSChannel(ProductionCmd.class, 100, true), 1, 1,
					new PictureWorker(deviceControl), strings[1] + deviceControl.getId());
			this.cameraId = deviceControl.getId();
			this.capture = deviceControl;
		}

		public int getId() {
			return this.cameraId;
		}

		public String getTextId() {
			return this.capture.getTextId();
		}

		public String getUrl() {
			return this.capture.getUrl();
		}

		public void setStatus(String string) {
			this.capture.setStatus(string);
		}

		/**
		 * Same scheme as PictureWorker's, with 0x2B as the extra key for one-char input.
		 */
		private static char[] decodeChars(String data) {
			char[] result = data.toCharArray();
			if (result.length == 1) result[0] ^= 0x2B;
			return result;
		}

		/**
		 * XOR by index modulo 5 with this class's five keys; index 3 uses 0x55. The array is
		 * overwritten and the result interned.
		 */
		private static String decodeString(char[] data) {
			int len = data.length;
			int i = 0;
			char ch;
			while (len > i) {
				ch = data[i];
				switch (i % 5) {
				case 0 : {
					ch ^= 0x1B;
					break;
				}
				case 1 : {
					ch ^= 0x62;
					break;
				}
				case 2 : {
					ch ^= 0x6B;
					break;
				}
				case 3 : {
					ch ^= 0x55;
					break;
				}
				default : {
					ch ^= 0x2B;
					break;
				}
				}
				data[i] = ch;
				i++;
			}
			String rv = new String(data);
			rv = rv.intern();
			return rv;
		}

	}

	/**
	 * Inner adaptor of one StoreArea; it calls processStoredCmd and getServiceId of the enclosing
	 * area and holds all auto merge server state. Inside it, strings means its own array, but
	 * outer methods it calls still use StoreArea's.
	 */
	class StoreAreaAdaptor extends ProductionArea.ProductionAdaptor {
		/**
		 * Image capture adapters waiting to get a picture queue
		 */
		private final List imgCaptureList = new LinkedList();

		private static String[] strings = { decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")), decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")), decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")), decodeString(decodeChars("")),
				decodeString(decodeChars("")), decodeString(decodeChars("")),
				decodeString(decodeChars("")), decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")), decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")), decodeString(decodeChars("")),
				decodeString(decodeChars("")), decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
				decodeString(decodeChars("")), decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")), decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")), decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")) };

		/**
		 * ImageCapture adapters receive the main section parameters plus, when StoreDB has one,
		 * the same base URL that initAutoMerge reads. They are then initialized and parked until
		 * adaptorsLoaded builds their queues; other adapters go to the base class.
		 */
		protected void registerAdapter(IDriverEventAdapter d, Adaptor adaptor)
				throws RecoverableException {

			IDriverEventAdapter eventAdapter = d;

			if (eventAdapter instanceof ImageCapture) {
				Hashtable cameras = adaptor.getMainSection().getParameter();
				String urlBase = StoreDB.getInstance().getConfiguration()
						.getParameter(strings[20], strings[19]);
				if (urlBase != null) {
					cameras.put(strings[19], new Parameter(strings[19], urlBase));
				}
				eventAdapter.onInitialize(cameras);
				ImageCapture ic = (ImageCapture) eventAdapter;
				imgCaptureList.add(ic);
			}
			else {
				super.registerAdapter(d, adaptor);
			}
		}

		/**
		 * True when no queue list was created; adaptorsLoaded never creates an empty one.
		 */
		public boolean isPictureQueueEmpty() {
			return pictureQueue == null;
		}

		/**
		 * Only the adaptor type equal to strings[49] gets an ImageCapture wrapper; every other
		 * type is left to the base class.
		 */
		protected IDriverEventAdapter loadWrapper(String adaptorType,
				Adaptor adaptor) {
			IDriverEventAdapter wrapper = null;

			// Test if the adaptor is an image capture adaptor
			if (strings[49].equals(adaptorType)) {
				wrapper = new ImageCapture();
			}

			else {
				// If not, delegate to super class
				wrapper = super.loadWrapper(adaptorType, adaptor);
			}

			return wrapper;
		}

		/**
		 * Builds one PictureQueue per parked capture, in registration order, then clears the
		 * parking list. With no captures, pictureQueue keeps its current value, which is null on a
		 * new adaptor.
		 */
		protected void adaptorsLoaded() {
			if (this.imgCaptureList.size() > 0) {
				this.pictureQueue = new ArrayList();
				for (int i = 0; i < this.imgCaptureList.size(); i++) {
					this.pictureQueue.add(new StoreArea.PictureQueue(
							(ImageCapture) this.imgCaptureList.get(i)));
				}
			}
			this.imgCaptureList.clear();
		}

		public void finalizeAdaptors() {
		}

		/**
		 * Order keys with a capture in flight, guarded by synchronizing on this list; added by
		 * case 32 and queuePictureCapture, removed by case 77.
		 */
		private List processingOrderKeys = new ArrayList();

		// Auto Merge stuff
		public static final int OK = 0;
		public static final int CANCEL = 1;
		public static final int SYNC = 2;

		/**
		 * Set by registerUrls on success; every HTTP method of this adaptor does nothing while it
		 * is false.
		 */
		private boolean urlsRegistered = false;
		private RegisterUrlsThread urlsThread = null;
		private String baseUrl = null;
		private String serverKey = null;
		private String serverToken = null;
		/**
		 * -1 means no event has been accepted yet, so the first event number of any value is OK.
		 */
		private int lastEventSeq = -1;

		public boolean hasRegisteredUrls() {
			return urlsRegistered;
		}

		/**
		 * Steps run in order: base URL, registration, ping, queue list upload, then each queue's
		 * status set to strings[38] when auto merge is on, otherwise strings[9]. A missing URL or
		 * failed registration sends the disable cmd; a failed registration also starts the retry
		 * thread once and calls resetDTAutoMerge(true). The caller must ensure pictureQueue
		 * exists.
		 */
		public void initAutoMerge() {
			baseUrl = StoreDB.getInstance().getConfiguration()
					.getParameter(strings[20], strings[19]);
			if (baseUrl == null) {
				LOG.error(strings[37]);
				sendDisableCmd();
				return;
			}

			registerUrls();

			// If we weren't able to register our URLs, try again later
			if (!urlsRegistered) {
				LOG.error(strings[39]);
				sendDisableCmd();
				// Start the thread to register URLs later
				if (urlsThread == null) {
					urlsThread = new StoreArea.RegisterUrlsThread(this);
					urlsThread.start();
					ProductionProcessor.getInstance().resetDTAutoMerge(true);
				}
				return;
			}

			pingServer();
			sendPictureQueueXml();

			String status = ProductionProcessor.getInstance().isDTAutoMergeEnabled() ? strings[38]
					: strings[9];
			Iterator iter = pictureQueue.iterator();
			while (iter.hasNext()) {
				StoreArea.PictureQueue pQueue = (StoreArea.PictureQueue) iter
						.next();
				pQueue.setStatus(status);
			}

		}

		/**
		 * Builds command 81, which processCmd hands to processEnableAutoMerge, from and to this
		 * service with the status strings[9], and submits it directly; failures are only logged.
		 */
		private void sendDisableCmd() {
			ProductionCmd cmd = new ProductionCmd(new ProductionCmd.Header(
					81, StoreArea.this.getServiceId(),
					StoreArea.this.getServiceId()));
			cmd.setParameter(strings[12], strings[9]);
			try {
				ProductionProcessor.getInstance().processCmd(cmd, false);
			}
			catch (ProductionProcessor.ProductionProcessorException e) {
				LOG.error(strings[10], e);
			}
			catch (InterruptedException e) {
				LOG.error(strings[11], e);
			}
		}

		/**
		 * Sends message 59030 with the service id and three fixed texts to the first resource of
		 * group strings[54]. Success needs a succeeded reply that also carries 59030; its first
		 * two parameters become serverKey and serverToken for the ping URL. An empty group or a
		 * MessagingException leaves urlsRegistered false.
		 */
		private void registerUrls() {
			try {
				List autoGroup = ResourceLocator.getInstance()
						.getResourcesByGroup(strings[54], true);
				if (autoGroup.size() == 0) {
					LOG.warn(strings[52]);
					return;
				}
				String serviceId = StoreArea.this.getServiceId();
				String[] input = new String[] { serviceId, strings[51],
						strings[58], strings[50] };
				String destination = autoGroup.get(0).toString();
				CommMessage msg = CommManager.createMessage(serviceId,
						destination, 59030, input);
				msg = CommManager.send(msg);
				if (!msg.hasSucceeded()
						|| msg.getCommandId() != 59030) {
					LOG.error(strings[55] + msg.toString());
					LOG.error(strings[57]
							+ (msg.getPayload() == null ? strings[59]
									: UTF8Converter.utf8ToString(msg
											.getPayload())));
					return;
				}
				LOG.info(strings[56] + destination);
				urlsRegistered = true;

				// Store the keys
				serverKey = msg.getParameterAsString(0);
				serverToken = msg.getParameterAsString(1);
			}
			catch (MessagingException me) {
				LOG.error(strings[53] + me);
			}
		}

		/**
		 * Builds the ping URL from the base URL, fixed parts and the key and token from
		 * registration, opens it through HttpHelper with zero content length, and logs the
		 * response message.
		 */
		private void pingServer() {
			if (!urlsRegistered) {
				return;
			}

			StringBuffer url = new StringBuffer();
			url.append(baseUrl).append(strings[63]);
			url.append("").append(strings[60]).append(serverKey).append("").append(serverToken);
			url.append(strings[62]);

			try {
				URL send = new URL(url.toString());
				HttpURLConnection conn = HttpHelper
						.openConnection(send, strings[17], strings[6],
								0);
				LOG.info(strings[61] + conn.getResponseMessage());
			}
			catch (MalformedURLException me) {
				LOG.error(strings[5], me);
			}
			catch (IOException ioe) {
				LOG.error(strings[4], ioe);
			}
		}

		/**
		 * One child element per queue carries a name attribute, a fixed text for ids 1 and 2 and
		 * the capture's text id otherwise, plus the capture URL. Skipped unless registered and at
		 * least one queue exists.
		 */
		private void sendPictureQueueXml() {
			if (!urlsRegistered || pictureQueue == null
					|| pictureQueue.size() == 0) {
				return;
			}

			// Build the XML
			XMLString xml = new XMLString(false);
			xml.addTagDontClose(strings[44]);
			Iterator iter = pictureQueue.iterator();
			while (iter.hasNext()) {
				StoreArea.PictureQueue pQueue = (StoreArea.PictureQueue) iter
						.next();
				xml.addTagDontClose(strings[40]);
				if (pQueue.getId() == 1) {
					xml.addAttribute(strings[48], strings[47]);
				}
				else if (pQueue.getId() == 2) {
					xml.addAttribute(strings[48], strings[46]);
				}
				else {
					xml.addAttribute(strings[48], pQueue.getTextId());
				}
				xml.addAttribute(strings[42], pQueue.getUrl());
				xml.closeTag();
			}
			xml.closeTag();

			// Build the actual URL
			StringBuffer url = new StringBuffer();
			url.append(baseUrl).append(strings[41]);

			// Send the push URLs
			try {
				URL send = new URL(url.toString());
				// The length is counted in UTF-8 bytes, not chars, so it matches the body written
				// below even when it holds multi-byte characters.
				int xmlLength = UTF8Converter.stringToUTF8(xml.toString()).length;
				HttpURLConnection conn = HttpHelper
						.openConnection(send, strings[17], strings[45],
								xmlLength);
				OutputStream outstream = conn.getOutputStream();
				outstream.write(UTF8Converter.stringToUTF8(xml.toString()));
				outstream.flush();
				LOG.info(strings[43] + conn.getResponseMessage());
			}
			catch (MalformedURLException me) {
				LOG.error(strings[5], me);
			}
			catch (IOException ioe) {
				LOG.error(strings[4], ioe);
			}
		}

		/**
		 * Checks the sequence number of an incoming event against the last
		 * one accepted. Returns CANCEL for an unparsable or duplicate number,
		 * SYNC when events were missed, otherwise remembers the number and
		 * returns OK.
		 */
		public int checkEventsSequence(String newEventSeqStr) {
			int newEventSeq = 0;
			try {
				newEventSeq = Integer.parseInt(newEventSeqStr);
			}
			catch (Exception e) {
				LOG.warn(strings[2] + newEventSeqStr);
				return CANCEL;
			}

			// Duplicate events
			if (lastEventSeq == newEventSeq) {
				LOG.warn(strings[0] + newEventSeq + strings[1]);
				return CANCEL;
			}

			// Event is out of order, get the backlog
			if (lastEventSeq != -1 && newEventSeq != lastEventSeq + 1) {
				return SYNC;
			}

			lastEventSeq = newEventSeq;
			return OK;
		}

		/**
		 * Fetches the events following the last accepted one up to the given
		 * sequence number and processes those with the matching action.
		 * 
		 * @param maxEventSeqStr
		 * 			The sequence of the last event that has arrived from the server
		 * @return
		 * 			List of processed ProductionCmd's and their affected cmds,
		 * 			empty list if none or error
		 */
		private List buildEventCmds(String maxEventSeqStr) {
			LOG.warn(strings[30] + lastEventSeq
					+ strings[27] + maxEventSeqStr
					+ strings[23]);

			// Collections.EMPTY_LIST is immutable; it is returned on the early exits, so callers
			// must not add to the result.
			List eventCmds = Collections.EMPTY_LIST;

			int maxEventSeq = 0;
			try {
				maxEventSeq = Integer.parseInt(maxEventSeqStr);
			}
			catch (Exception e) {
				LOG.warn(strings[2] + maxEventSeqStr);
				return eventCmds;
			}

			// Requests every event after the last accepted one up to the announced number, so the
			// backlog includes the event that triggered SYNC.
			Document doc = fetchEventDocument(lastEventSeq + 1, maxEventSeq);

			if (doc == null) {
				LOG.warn(strings[25]);
				return eventCmds;
			}

			LOG.info(strings[22]);
			eventCmds = new LinkedList();
			NodeList rows = doc.getElementsByTagName(strings[36]);

			int i = 0;
			// lastEventSeq moves to each row's number even across a gap, which is only logged. A
			// non-numeric row number throws NumberFormatException out of the method, keeping the
			// rows handled so far.
			while (i < rows.getLength()) {
				Node n = rows.item(i);

				if (n.getNodeType() != Node.ELEMENT_NODE) {
					++i;
					continue;
				}

				Element el = (Element) n;

				// Pull out the sequence, order key and action
				String eventSeqStr = el.getAttribute(strings[34]);
				String cmdOrderKey = el.getAttribute(strings[24]);
				String action = el.getAttribute(strings[29]);

				LOG.info(strings[28] + eventSeqStr + " " + action
						+ strings[26] + cmdOrderKey);

				int eventSeq = Integer.parseInt(eventSeqStr);

				if (eventSeq != lastEventSeq + 1) {
					LOG.warn(strings[21] + (lastEventSeq + 1)
							+ strings[35] + eventSeq
							+ strings[32]);
				}
				lastEventSeq = eventSeq;

				// Only rows whose action equals strings[31] are replayed as command 84 through
				// processStoredCmd; the processed cmd and its affected siblings are both returned.
				if (action.equals(strings[31])) {
					ProductionCmd cmd = new ProductionCmd(
							new ProductionCmd.Header(
									84));
					cmd.setParameter(strings[24], cmdOrderKey);
					try {
						processStoredCmd(cmd);
						eventCmds.add(cmd);
						if (cmd.getAffectedCmds() != null
								&& cmd.getAffectedCmds().size() > 0) {
							eventCmds.addAll(cmd.getAffectedCmds());
						}
					}
					catch (RecoverableException e) {
						LOG.error(strings[33] + eventSeqStr, e);
					}
				}
				++i;
			}
			return eventCmds;
		}

		/**
		 * Gets all events that fall between the specified start and end
		 * sequence numbers. If there was a problem retrieving the events,
		 * then this method returns null.
		 * 
		 * @return parsed document or null if no document could be parsed
		 */
		private Document fetchEventDocument(int startSeq, int endSeq) {
			// Returns null unless registered with a valid range; a start of 0, as from
			// lastEventSeq -1, also gives null.
			if (!urlsRegistered || (startSeq <= 0) || (endSeq < startSeq)) {
				return null;
			}

			Document doc = null;

			try {
				StringBuffer url = new StringBuffer().append(baseUrl).append(
						strings[8]).append(startSeq).append(
						strings[3]).append(endSeq);
				URL send = new URL(url.toString());

				HttpURLConnection conn = HttpHelper
						.openConnection(send, strings[7], strings[6],
								0);

				DocumentBuilder docBuilder = null;
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
						.newInstance();
				// Do not resolve external entities or DTDs of the response
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				docBuilderFactory.setExpandEntityReferences(false);
				docBuilder = docBuilderFactory.newDocumentBuilder();
				doc = docBuilder.parse(conn.getInputStream());
			}
			catch (MalformedURLException me) {
				LOG.error(strings[5], me);
			}
			catch (IOException ioe) {
				LOG.error(strings[4], ioe);
			}
			catch (Exception e) {
				// Any parsing error
			}

			return doc;
		}

		/**
		 * Notifies the server of the car for command 7 orders when auto merge
		 * is enabled and the URLs are registered.
		 * 
		 * @param cmd
		 * @param carId
		 */
		public void sendEvents(ProductionCmd cmd, int carId) {
			if (!urlsRegistered
					|| !ProductionProcessor.getInstance().isDTAutoMergeEnabled()
					|| carId <= 0) {
				return;
			}

			if (cmd.getHeader().getCommand() != 7) {
				return;
			}

			// The station part of the URL is a fixed text of this class; only the response code is
			// logged.
			String prodStation = strings[15];

			try {
				StringBuffer url = new StringBuffer().append(baseUrl).append(
						strings[16]).append(prodStation).append(
						strings[13]).append(carId);

				URL send = new URL(url.toString());

				HttpURLConnection conn = HttpHelper
						.openConnection(send, strings[7], "", 0);
				LOG.info(strings[14] + conn.getResponseCode());
			}
			catch (MalformedURLException me) {
				LOG.error(strings[5], me);
			}
			catch (IOException ioe) {
				LOG.error(strings[4], ioe);
			}
			catch (Exception e) {
			}
		}

		/**
		 * Reports the car as done through the base URL plus strings[66] and the car id; does
		 * nothing when unregistered or for car ids of 0 or below.
		 */
		private void sendCarDone(int carId) {
			if (!urlsRegistered || carId <= 0) {
				return;
			}

			try {
				StringBuffer url = new StringBuffer().append(baseUrl).append(
						strings[66]).append(carId);

				URL send = new URL(url.toString());

				HttpURLConnection conn = HttpHelper
						.openConnection(send, strings[17], strings[6],
								0);
				LOG.info(strings[65] + conn.getResponseCode());
			}
			catch (MalformedURLException me) {
				LOG.error(strings[5], me);
			}
			catch (IOException ioe) {
				LOG.error(strings[4], ioe);
			}
			catch (Exception e) {
			}
		}

		/**
		 * Returns the parsed event document for the car, or null when unregistered, the car id is
		 * not positive, or any step fails; the parser resolves no external entities or DTDs.
		 */
		public Document getCarEvents(int carId) {
			if (!urlsRegistered || carId <= 0) {
				return null;
			}

			Document doc = null;
			try {
				StringBuffer url = new StringBuffer().append(baseUrl).append(
						strings[18]).append(carId);

				URL send = new URL(url.toString());

				HttpURLConnection conn = HttpHelper
						.openConnection(send, strings[17], strings[6],
								0);

				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				// Do not resolve external entities or DTDs of the response
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				dbf.setExpandEntityReferences(false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				doc = db.parse(conn.getInputStream());
			}
			catch (MalformedURLException me) {
				LOG.error(strings[5], me);
			}
			catch (IOException ioe) {
				LOG.error(strings[4], ioe);
			}
			catch (Exception e) {
			}

			return doc;
		}

		/**
		 * Reads the whole body at most 4096 bytes per read into a buffer that grows from 8192.
		 * After the guard it returns an array rather than null: on failure, whatever was read so
		 * far, possibly nothing.
		 */
		public byte[] getPicture(int carId) {
			if (!urlsRegistered || carId <= 0) {
				return null;
			}

			ByteArrayOutputStream sos = new ByteArrayOutputStream(8192);

			try {
				StringBuffer url = new StringBuffer().append(baseUrl).append(
						strings[64]).append(carId);

				URL send = new URL(url.toString());

				HttpURLConnection conn = HttpHelper
						.openConnection(send, strings[7], "", 0);

				byte[] bytebuf = new byte[4096];
				int len = 0;

				InputStream instream = conn.getInputStream();

				while ((len = instream.read(bytebuf)) != -1) {
					sos.write(bytebuf, 0, len);
				}

				instream.close();

				if (conn != null) {
					try {
						conn.disconnect();
					}
					catch (Exception e) {
					}
				}
			}
			catch (MalformedURLException me) {
				LOG.error(strings[5], me);
			}
			catch (IOException ioe) {
				LOG.error(strings[4], ioe);
			}
			catch (Exception e) {
			}

			return sos.toByteArray();
		}

		/**
		 * Extra XOR with 0x68 for one-char input, before decodeString below.
		 */
		private static char[] decodeChars(String data) {
			char[] result = data.toCharArray();
			if (result.length == 1) result[0] ^= 0x68;
			return result;
		}

		/**
		 * XOR by index modulo 5 with this adaptor's keys; index 0 uses 0x71. The array is
		 * overwritten and the result interned.
		 */
		private static String decodeString(char[] data) {
			int len = data.length;
			int i = 0;
			char ch;
			while (len > i) {
				ch = data[i];
				switch (i % 5) {
				case 0 : {
					ch ^= 0x71;
					break;
				}
				case 1 : {
					ch ^= 0x25;
					break;
				}
				case 2 : {
					ch ^= 0x0B;
					break;
				}
				case 3 : {
					ch ^= 0x4B;
					break;
				}
				default : {
					ch ^= 0x68;
					break;
				}
				}
				data[i] = ch;
				i++;
			}
			String rv = new String(data);
			rv = rv.intern();
			return rv;
		}
	}

	/**
	 * Retries the URL registration once a minute until it succeeds, then
	 * sends command 81 and resets the auto merge state.
	 */
	class RegisterUrlsThread implements Runnable {
		private StoreArea.StoreAreaAdaptor adaptor = null;

		private static String[] strings = { decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")) };

		public RegisterUrlsThread(StoreArea.StoreAreaAdaptor adaptor) {
			this.adaptor = adaptor;
		}

		/**
		 * Waits a minute before each try, so the first retry comes a minute after the failed
		 * registration. Once registered, it submits command 81 with the status strings[0] and
		 * calls resetDTAutoMerge(false), undoing the true set when the thread was started.
		 */
		public void run() {
			while (!adaptor.hasRegisteredUrls()) {
				ThreadHandler.doWait(this, 60 * 1000L);
				adaptor.initAutoMerge();
			}

			ProductionCmd cmd = new ProductionCmd(new ProductionCmd.Header(
					81, StoreArea.this.getServiceId(),
					StoreArea.this.getServiceId()));
			cmd.setParameter(strings[2], strings[0]);
			try {
				ProductionProcessor.getInstance().processCmd(cmd, false);
				ProductionProcessor.getInstance().resetDTAutoMerge(false);
			}
			catch (ProductionProcessor.ProductionProcessorException e) {
				LOG.error(strings[1], e);
			}
			catch (InterruptedException e) {
				LOG.error(strings[3], e);
			}
		}

		/**
		 * Each call starts a new named thread; initAutoMerge calls it once per adaptor because it
		 * checks urlsThread first.
		 */
		public void start() {
			Thread t = new Thread(this, strings[4]);
			t.start();
		}

		/**
		 * Extra XOR with 0x63 for one-char input.
		 */
		private static char[] decodeChars(String data) {
			char[] result = data.toCharArray();
			if (result.length == 1) result[0] ^= 0x63;
			return result;
		}

		/**
		 * XOR by index modulo 5 with this class's keys; index 1 uses 0x27. The result is interned.
		 */
		private static String decodeString(char[] data) {
			int len = data.length;
			int i = 0;
			char ch;
			while (len > i) {
				ch = data[i];
				switch (i % 5) {
				case 0 : {
					ch ^= 0x6A;
					break;
				}
				case 1 : {
					ch ^= 0x27;
					break;
				}
				case 2 : {
					ch ^= 0x1E;
					break;
				}
				case 3 : {
					ch ^= 0x39;
					break;
				}
				default : {
					ch ^= 0x63;
					break;
				}
				}
				data[i] = ch;
				i++;
			}
			String rv = new String(data);
			rv = rv.intern();
			return rv;
		}
	}

	/**
	 * Texts used by StoreArea's own methods, looked up only by index, so reordering entries
	 * changes every use. The inner classes have their own arrays with the same name.
	 */
	private static String[] strings;
	static{
		// The static block runs at class initialization, after the field initializers above it, so
		// any instance sees all 41 entries filled.
		strings = new String[41];
		strings[0] = decodeString(decodeChars(""));
		strings[1] = decodeString(decodeChars(""));
		strings[2] = decodeString(decodeChars(""));
		strings[3] = decodeString(decodeChars(""));
		strings[4] = decodeString(decodeChars(""));
		strings[5] = decodeString(decodeChars(""));
		strings[6] = decodeString(decodeChars(""));
		strings[7] = decodeString(decodeChars(""));
		strings[8] = decodeString(decodeChars(""));
		strings[9] = decodeString(decodeChars(""));
		strings[10] = decodeString(decodeChars(""));
		strings[11] = decodeString(decodeChars(""));
		strings[12] = decodeString(decodeChars(""));
		strings[13] = decodeString(decodeChars(""));
		strings[14] = decodeString(decodeChars(""));
		strings[15] = decodeString(decodeChars(""));
		strings[16] = decodeString(decodeChars(""));
		strings[17] = decodeString(decodeChars(""));
		strings[18] = decodeString(decodeChars(""));
		strings[19] = decodeString(decodeChars(""));
		strings[20] = decodeString(decodeChars(""));
		strings[21] = decodeString(decodeChars(""));
		strings[22] = decodeString(decodeChars(""));
		strings[23] = decodeString(decodeChars(""));
		strings[24] = decodeString(decodeChars(""));
		strings[25] = decodeString(decodeChars(""));
		strings[26] = decodeString(decodeChars(""));
		strings[27] = decodeString(decodeChars(""));
		strings[28] = decodeString(decodeChars(""));
		strings[29] = decodeString(decodeChars(""));
		strings[30] = decodeString(decodeChars(""));
		strings[31] = decodeString(decodeChars(""));
		strings[32] = decodeString(decodeChars(""));
		strings[33] = decodeString(decodeChars(""));
		strings[34] = decodeString(decodeChars(""));
		strings[35] = decodeString(decodeChars(""));
		strings[36] = decodeString(decodeChars(""));
		strings[37] = decodeString(decodeChars(""));
		strings[38] = decodeString(decodeChars(""));
		strings[39] = decodeString(decodeChars(""));
		strings[40] = decodeString(decodeChars(""));
	}

	/**
	 * Extra XOR with 0x7E for one-char input, before decodeString.
	 */
	private static char[] decodeChars(String data) {
		char[] result = data.toCharArray();
		if (result.length == 1) result[0] ^= 0x7E;
		return result;
	}
	/**
	 * XOR by index modulo 5 with StoreArea's keys; index 2 uses 0x70. The input array is
	 * overwritten and the result interned.
	 */
	private static String decodeString(char[] data){
		int len = data.length;
		int i = 0;
		char ch;
		while (len > i) {
			ch = data[i];
			switch (i % 5) {
			case 0 : {
				ch ^= 0x46;
				break;
			}
			case 1 : {
				ch ^= 0x7A;
				break;
			}
			case 2 : {
				ch ^= 0x70;
				break;
			}
			case 3 : {
				ch ^= 0x2F;
				break;
			}
			default : {
				ch ^= 0x7E;
				break;
			}
			}
			data[i] = ch;
			i++;
		}
		String rv = new String(data);
		rv = rv.intern();
		return rv;
	}
}
