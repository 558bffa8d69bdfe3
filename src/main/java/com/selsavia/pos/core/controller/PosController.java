package com.selsavia.pos.core.controller;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.StoreType;
import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.config.wrappers.services.Member;
import com.selsavia.arch.config.wrappers.services.Section;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.config.wrappers.services.UsedService;
import com.selsavia.arch.config.wrappers.services.UsedServices;
import com.selsavia.arch.datatypes.IAction;
import com.selsavia.arch.datatypes.IActionParameter;
import com.selsavia.arch.datatypes.ICrewMember;
import com.selsavia.arch.datatypes.IOrderSummary;
import com.selsavia.arch.datatypes.IPOSControllerEvent;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.datatypes.ITransaction;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.exception.recoverable.ScriptException;
import com.selsavia.arch.exception.recoverable.XMLException;
import com.selsavia.arch.exception.unrecoverable.TransactionException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.wrappers.DriverCollection;
import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.loader.PanicHandler;
import com.selsavia.arch.loader.SimulatorHelper;
import com.selsavia.arch.loader.SplashController;
import com.selsavia.arch.loader.AbstractService;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.IMulticastListener;
import com.selsavia.arch.messaging.MsgException;
import com.selsavia.arch.messaging.MultiCastMessage;
import com.selsavia.arch.messaging.ResourceLocator;
import com.selsavia.arch.services.update.UpdatePosData;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.factory.ObjectFactory;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.arch.util.posuid.PosUID;
import com.selsavia.arch.util.regins.RegisterInsertHelper;
import com.selsavia.arch.util.script.NPSProcessor;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.ui.UiConnector;
import com.selsavia.arch.util.ui.UiSyncConnector;
import com.selsavia.arch.view.GrillScriptHandler;
import com.selsavia.arch.view.TransactionViewParser;
import com.selsavia.arch.workflowctl.BusinessObjectRepository;
import com.selsavia.arch.workflowctl.WflQueueMgr;
import com.selsavia.pos.NewPOS;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.Rebuilder;
import com.selsavia.pos.core.SessionFinder;
import com.selsavia.pos.core.TransactionUpdateNotifier;
import com.selsavia.pos.core.accounting.ProductMix;
import com.selsavia.pos.core.action.PosAction;
import com.selsavia.pos.core.command.PrintCommand;
import com.selsavia.pos.core.command.PrinterFlowControl;
import com.selsavia.pos.core.command.QueryQueueCommand;
import com.selsavia.pos.core.command.QueryStatusOrderCommand;
import com.selsavia.pos.core.data.Action;
import com.selsavia.pos.core.data.Parameter;
import com.selsavia.pos.core.eventlog.listeners.ITelogListener;
import com.selsavia.pos.core.newtransaction.TransactionAVM;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;
import com.selsavia.pos.workflowcmd.JposAdaptersHelper;
import com.selsavia.pos.workflowcmd.PrintingHelper;
import com.selsavia.pos.workflowcmd.TELogHandler;
import com.selsavia.pos.workflowcmd.VoidHelper;

import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Main POS application controller. The system startup is done from here.
 */
public abstract class PosController extends AbstractService implements
		IPOSControllerEvent, IMulticastListener {

	// Package that the COD listeners belong to.
	private static final String PACKAGE = decode(decode(""));

	private static final String UID_FILE = decode(decode(""));

	private static final String UID_FLG = decode(decode(""));

	/**
	 * This file is present after a workstation gets inserted with Register
	 * Insert enabled. It indicates that the process "After Register Insert" is
	 * necessary.
	 */
	public static final String FLAG_AFTER_INSERT = decode(decode(""));

	private String panicServiceName = null;

	private String panicHostAddress = null;

	private String panicHostAddress2 = null;

	private long panicTime = 0;

	/** Indicates that the ping loop is running. */
	private boolean running = false;

	/** The service that we are running on. */
	private static Service theService = null;

	/** Class logger */
	private static final Log LOG = LogFactory.getLog(PosController.class);

	private static final String LOGOUT_MESSAGE = decode(decode(""));

	/** Stores the current local address */
	private String localAddress;

	/** The action that communicates with other POSes and Managers */
	private PosAction posAction = null;

	/** The unique id of this POS. */
	private PosUID posUid;

	/**
	 * Indicates if this POS is offline, that is, disconnected from the
	 * network.
	 */
	private boolean offline = false;

	/** Current list of orders that are on the Queue. */
	private static ArrayList lstStoredOrdersLst = null;

	/** Encoded string table. */
	private static String[] strings;

	static {
		String[] table = new String[132];
		table[0] = decode(decode(""));
		table[1] = decode(decode(""));
		table[2] = decode(decode(""));
		table[3] = decode(decode(""));
		table[4] = decode(decode(""));
		table[5] = decode(decode(""));
		table[6] = decode(decode(""));
		table[7] = decode(decode(""));
		table[8] = decode(decode(""));
		table[9] = decode(decode(""));
		table[10] = decode(decode(""));
		table[11] = decode(decode(""));
		table[12] = decode(decode(""));
		table[13] = decode(decode(""));
		table[14] = decode(decode(""));
		table[15] = decode(decode(""));
		table[16] = decode(decode(""));
		table[17] = decode(decode(""));
		table[18] = decode(decode(""));
		table[19] = decode(decode(""));
		table[20] = decode(decode(""));
		table[21] = decode(decode(""));
		table[22] = decode(decode(""));
		table[23] = decode(decode(""));
		table[24] = decode(decode(""));
		table[25] = decode(decode(""));
		table[26] = decode(decode(""));
		table[27] = decode(decode(""));
		table[28] = decode(decode(""));
		table[29] = decode(decode(""));
		table[30] = decode(decode(""));
		table[31] = decode(decode(""));
		table[32] = decode(decode(""));
		table[33] = decode(decode(""));
		table[34] = decode(decode(""));
		table[35] = decode(decode(""));
		table[36] = decode(decode(""));
		table[37] = decode(decode(""));
		table[38] = decode(decode(""));
		table[39] = decode(decode(""));
		table[40] = decode(decode(""));
		table[41] = decode(decode(""));
		table[42] = decode(decode(""));
		table[43] = decode(decode(""));
		table[44] = decode(decode(""));
		table[45] = decode(decode(""));
		table[46] = decode(decode(""));
		table[47] = decode(decode(""));
		table[48] = decode(decode(""));
		table[49] = decode(decode(""));
		table[50] = decode(decode(""));
		table[51] = decode(decode(""));
		table[52] = decode(decode(""));
		table[53] = decode(decode(""));
		table[54] = decode(decode(""));
		table[55] = decode(decode(""));
		table[56] = decode(decode(""));
		table[57] = decode(decode(""));
		table[58] = decode(decode(""));
		table[59] = decode(decode(""));
		table[60] = decode(decode(""));
		table[61] = decode(decode(""));
		table[62] = decode(decode(""));
		table[63] = decode(decode(""));
		table[64] = decode(decode(""));
		table[65] = decode(decode(""));
		table[66] = decode(decode(""));
		table[67] = decode(decode(""));
		table[68] = decode(decode(""));
		table[69] = decode(decode(""));
		table[70] = decode(decode(""));
		table[71] = decode(decode(""));
		table[72] = decode(decode(""));
		table[73] = decode(decode(""));
		table[74] = decode(decode(""));
		table[75] = decode(decode(""));
		table[76] = decode(decode(""));
		table[77] = decode(decode(""));
		table[78] = decode(decode(""));
		table[79] = decode(decode(""));
		table[80] = decode(decode(""));
		table[81] = decode(decode(""));
		table[82] = decode(decode(""));
		table[83] = decode(decode(""));
		table[84] = decode(decode(""));
		table[85] = decode(decode(""));
		table[86] = decode(decode(""));
		table[87] = decode(decode(""));
		table[88] = decode(decode(""));
		table[89] = decode(decode(""));
		table[90] = decode(decode(""));
		table[91] = decode(decode(""));
		table[92] = decode(decode(""));
		table[93] = decode(decode(""));
		table[94] = decode(decode(""));
		table[95] = decode(decode(""));
		table[96] = decode(decode(""));
		table[97] = decode(decode(""));
		table[98] = decode(decode(""));
		table[99] = decode(decode(""));
		table[100] = decode(decode(""));
		table[101] = decode(decode(""));
		table[102] = decode(decode(""));
		table[103] = decode(decode(""));
		table[104] = decode(decode(""));
		table[105] = decode(decode(""));
		table[106] = decode(decode(""));
		table[107] = decode(decode(""));
		table[108] = decode(decode(""));
		table[109] = decode(decode(""));
		table[110] = decode(decode(""));
		table[111] = decode(decode(""));
		table[112] = decode(decode(""));
		table[113] = decode(decode(""));
		table[114] = decode(decode(""));
		table[115] = decode(decode(""));
		table[116] = decode(decode(""));
		table[117] = decode(decode(""));
		table[118] = decode(decode(""));
		table[119] = decode(decode(""));
		table[120] = decode(decode(""));
		table[121] = decode(decode(""));
		table[122] = decode(decode(""));
		table[123] = decode(decode(""));
		table[124] = decode(decode(""));
		table[125] = decode(decode(""));
		table[126] = decode(decode(""));
		table[127] = decode(decode(""));
		table[128] = decode(decode(""));
		table[129] = decode(decode(""));
		table[130] = decode(decode(""));
		table[131] = decode(decode(""));
		strings = table;
	}

	/**
	 * @see com.selsavia.arch.datatypes.IPOSControllerEvent#onInitialize(com.selsavia.arch.config.wrappers.services.Service)
	 */
	public boolean onInitialize(Service svc) {
		theService = svc;
		ServiceKey ref = ServiceKey.getRef();
		try {
			SplashController.addMessage(I18nMessage.getInstance().getTextMessage(
					strings[87]));

			// Loads PosDB
			PosDB.getInstance().load(svc);

			// Gets the local address that this service is running on.
			localAddress = ref.getId(ref.getKey(svc.getName()));

			// We have to set the correspondent pos session id now
			SessionFinder.getInstance().setSessionId(getLocalAddress());

			// Needs to set pos id for Tlog Handling, used for Tlog group number
			// generation
			TransactionTelogHelper.setPosIdNumber((int) ServiceKey
					.getIdNumber(localAddress));

			// Gets the event recorder configuration.
			Hashtable config = ((Section) svc.getConfiguration().getSection()
					.get(strings[91])).getParameter();

			// Load the event recorder.
			PosDB.getInstance().getEventRecorder().onInitialize(config);

			// Loads/creates the POS UID.
			loadPosUid();

			// Loads the local currency that we are running.
			String currency = svc.getConfiguration().getParameter(
					strings[94],
					strings[88],
					strings[10]);

			// Checks if we are running Navy mode.
			if (ForeignCurrencyHelper.isNavyBase()) {
				currency = strings[8];
			}

			// Put this information in the session.
			SessionContext.getInstance().set(
					strings[90], currency);

			// Loads the configuration of the Product Mix.
			ProductMix.loadConfiguration();

			// Sets the configured parameters for the current session.
			loadSessionParameters();

			// Loads the Rebuilder.
			if (initializeRebuilder()) {
				SplashController.addMessage(I18nMessage.getInstance()
						.getTextMessage(
								strings[84],
								new String[] { getLocalAddress() }));
			} else {
				throw new TransactionException(
						strings[82]);
			}

			// get Pod name from DB
			String podName = PosDB.getInstance()
					.getParameter(
							strings[83],
							strings[86]);

			// check if this is business logic startup , if so, log a Tlog
			// for the Pod
			if (SystemHelper.getRegister().getPodId() == -1) {

				// need to insert a Tlog to record this change
				CoreEntityHelper.commit(TELogHandler.createTlogChangePod(podName));

				LOG
						.trace(
								strings[89]
								+ podName
								+ strings[93]
								+ podName
								+ strings[92]
								+ IOrderSummary.SALE_TYPES_STR[((Integer) SessionContext
										.getInstance().get(
												strings[51]))
										.intValue()]);
			}

			BusinessObjectHelper.setDlvMainScreen();
			BusinessObjectHelper.setTabletMainScreen();

			processFlagAfterInsert();

			connectRegisterInsert();
			// The POS needs sending alive messages only after alive
			// messages are enabled.
			if (!offline) {

				// Subscribe the POS resource.
				CommManager.subscribeResource(svc.getType(), Integer
						.parseInt(svc.getName(), 10), svc
						.getUsedServices());

				posAction = new PosAction(svc.getKey(), posUid.getPosUID());
				ResourceLocator.getInstance().addMulticastListener(this);
			}

			WflQueueMgr.getInstance(0);

			return true;
		} catch (Throwable e) {
			LOG
					.fatal(strings[85], e);
			return false;
		}

	}

	private void processFlagAfterInsert() {
		if (SystemHelper.isRegisterInsertEnabled()) {
			File flagFile = new File(FLAG_AFTER_INSERT);
			boolean exists = flagFile.exists();
			flagFile.delete();
			if (flagFile.exists()) {
				LOG.error(
						strings[120]);
			}
			// Only execute the process when flag existed
			if (exists) {
				LOG.info(
						strings[119]);
				String scriptName = RegisterInsertHelper
						.getConfigScriptAfterInsert();
				if (scriptName != null && scriptName.trim().length() > 0) {
					try {
						NPSProcessor.executeFunction(scriptName,
								new Object[] {}, Void.TYPE, false);
						LOG
								.info(
										strings[118]
										+ scriptName);
					} catch (ScriptException e) {
						LOG.error(
								strings[117]
								+ scriptName
								+ strings[100],
								e);
					}
				}
			}
		}
	}

	private void connectRegisterInsert() throws MessagingException,
			InterruptedException {
		if (SystemHelper.isRegisterInsertEnabled()) {

			ResourceLocator.getInstance().setAliveDisabled(true);
			CommManager.connect();

			// If the POS is not enabled to accept communications, we will set
			// offline mode.
			if (verifyPosEnabled()) {

				// The POS needs sending alive messages only after
				// alive
				// messages are enabled.
				CommManager.setShouldEnableAliveMessages(true);
			} else {
				offline = true;
			}
		}
	}

	/**
	 * Verifies if this POS is enabled to accept communication from other
	 * members on the Network. Without any response until the timeout the POS
	 * is considered enabled.
	 */
	private boolean verifyPosEnabled() throws MessagingException,
			InterruptedException {
		RegisterInsertMulticastListener mlistener = new RegisterInsertMulticastListener(
				posUid.getPosUID());
		ResourceLocator.getInstance().addMulticastListener(mlistener);
		try {
			MultiCastMessage msg = SystemHelper.createSimpleMulticastMessage(
					20, posUid
							.getPosUID().getBytes());

			// Set the max number of seconds to retry verification
			int timeout = RegisterInsertHelper.getConfigVerificationTimeout();

			LOG.debug(
					strings[40] + timeout
							+ strings[42]
							+ msg);

			// Tries for x times
			for (int i = 0; i < timeout; i++) {

				// Sends MULTICAST for Verify POS
				CommManager.send(msg);

				// Waits for MULTICAST RESPONSE
				synchronized (mlistener.verifyPosEnabledMutex) {
					if (mlistener.posEnabled == null) {
						mlistener.verifyPosEnabledMutex.wait(1000); // tries for
																	// 1
																	// second
					}
				}

				// Stops when reponse received and returns the reponse
				if (mlistener.posEnabled != null) {
					return mlistener.posEnabled.booleanValue();
				}

				if (i % 2 == 0) {
					SplashController.addMessage(I18nMessage.getInstance()
							.getTextMessage(strings[41]));
				}
			}

			return true;
		} finally {
			ResourceLocator.getInstance().removeMulticastListener(mlistener);
		}
	}

	private static final class RegisterInsertMulticastListener implements
			IMulticastListener {

		private final Object verifyPosEnabledMutex = new Object();

		private final String posUID;

		private Boolean posEnabled = null;

		private static String TEXT = decode(decode(""));

		public RegisterInsertMulticastListener(String posUID) {
			this.posUID = posUID;
		}

		public void resourceLocatorUpdated(MultiCastMessage message) {
		}

		public void panicWarning(MultiCastMessage message) {
		}

		/**
		 * Stores the response to the Verify POS Enabled request of this POS and
		 * wakes up the waiting thread.
		 */
		public void unknownCommandReceived(MultiCastMessage message) {
			if (message
					.getCommand() == 21
					&& posEnabled == null) {
				String[] posInfo = StringHelper.splitOnChar(new String(message
						.getMessageBody()), '|');
				String uid = posInfo[0];
				if (posUID.equals(uid)) {
					LOG.debug(
							TEXT
									+ message);
					posEnabled = Boolean.valueOf(posInfo[1]);
					synchronized (verifyPosEnabledMutex) {
						verifyPosEnabledMutex.notifyAll();
					}
				}
			}
		}

		// Decodes the encoded string literal.
		private static char[] decode(String s) {
			char[] chars = s.toCharArray();
			if (chars.length == 1) {
				chars[0] ^= 0x32;
			}
			return chars;
		}

		private static String decode(char[] chars) {
			char[] cs = chars;
			int n = chars.length;
			for (int i = 0; i < n; i++) {
				switch (i % 5) {
				case 0:
					cs[i] ^= 50;
					break;
				case 1:
					cs[i] ^= 14;
					break;
				case 2:
					cs[i] ^= 49;
					break;
				case 3:
					cs[i] ^= 45;
					break;
				default:
					cs[i] ^= 50;
					break;
				}
			}
			return new String(cs).intern();
		}
	}

	/**
	 * Generates (for the first time) or loads the POS UID.
	 * 
	 * @throws IOException
	 *             Error persisting the PosUID.
	 */
	private void loadPosUid() throws IOException {
		// Needed Variables initialization
		String eventLogFileLocation = PosDB.getInstance().getEventRecorder()
				.getPath();
		File uidFile = new File(eventLogFileLocation, UID_FILE);
		File flagFile = new File(eventLogFileLocation, UID_FLG);
		int posNumber = (int) ServiceKey.getIdNumber(localAddress);
		long storeNumber = Long.parseLong(StoreDB.getInstance()
				.getStoreProfile().getStoreDetails().getStoreId());
		boolean flgExists = flagFile.exists();
		boolean uidFileExists = uidFile.exists();

		// Creating a UID for the first time
		if (!flgExists && !uidFileExists) {
			posUid = new PosUID(posNumber, storeNumber);
			// Writes the UID_FILE
			FileHelper.writeBytes(posUid.getPosUID().getBytes(), uidFile);
			flagFile.createNewFile();
			LOG.info(
					strings[97] + posUid
							.getPosUID());
		} else {
			try {
				if (!flgExists) {
					// The flag_file does not exist but the uid_file does.
					flagFile.createNewFile();
				}
				if (!uidFileExists) {
					// The flag_file exists but the uid_file does not.
					throw new Error(
							strings[96]);
				} else {
					// Loads the POS UID
					posUid = new PosUID(FileHelper.read(uidFile));
					if (!SimulatorHelper.getInstance().getDynamicMode()
							.isOnSimulation(localAddress)) {
						// This is not simulation, therefore a test for
						// consistency should be performed.
						if (posUid.getPosNumber() != posNumber) {
							throw new Error(
									strings[102]
											+ posUid.getPosNumber()
											+ strings[99]
											+ posNumber
											+ strings[100]);
						}
						if (posUid.getStoreNumber() != storeNumber) {
							throw new Error(
									strings[105]
											+ posUid.getStoreNumber()
											+ strings[99]
											+ storeNumber
											+ strings[100]);
						}
						LOG.info(
								strings[106]
								+ posUid.getPosUID());
					} else {
						// Simulation
						LOG.info(
								strings[103]
								+ posUid.getPosUID());
					}
				}
			} catch (Throwable tr) {
				LOG.fatal(
						strings[101],
						tr);

				PanicHandler.displayPanicMessage(tr.getMessage() + strings[98],
						92);

				SplashController.close();

				throw new Error(
						strings[104]);
			}
		}
		SessionContext.getInstance().set(
				strings[95], posUid.getPosUID());
	}

	/**
	 * Subscribes all the customer displays present
	 * on the current POS configuration to the TransactionUpdateNotifier so they
	 * are automatically updated with the orders.
	 * 
	 * 
	 * @param svc
	 *            The POS service where it is running.
	 */
	private void subscribeCustomerDisplays(Service svc) {

		// Gets the drivers from the PosDB object.
		DriverCollection _drivers = PosDB.getInstance().getAdaptorManager()
				.getDrivers();

		// Subscribes to all Customer Display devices
		java.util.List cdNames = _drivers.getCustomerDisplayNames();
		if (cdNames.size() > 0) {

			CustomerDisplayListener cDisplayListener = new CustomerDisplayListener();

			// Subscribe on TransactionUpdateNotifier
			TransactionUpdateNotifier.getInstance()
					.subscribe(cDisplayListener);

			Iterator i = cdNames.iterator();
			while (i.hasNext()) {
				String key = (String) i.next();
				cDisplayListener.add(_drivers.getCustomerDisplay(key));
			}

		}

		AbstractCODListener codListener = null;

		if (svc.getUsedServices() != null) {
			UsedService usedKDS = svc.getUsedServices().getUsedService(
					strings[26]);

			if ((usedKDS != null) && (usedKDS.getMember() != null)
					&& (usedKDS.getMember().size() > 0)) {

				subscribeCodListener(codListener, usedKDS.getMember());
			}
		}

		if (codListener == null) {
			String grillName = StoreDB
					.getInstance()
					.getConfiguration()
					.getParameter(
							strings[14],
							strings[123]);
			String grillPort = StoreDB
					.getInstance()
					.getConfiguration()
					.getParameter(
							strings[14],
							strings[125]);
			if (grillName != null && grillPort != null) {
				subscribeCodListener(codListener, null);
			}
		}

	}

	private void subscribeCodListener(AbstractCODListener codListener,
			ArrayList members) {

		String codListenerName = PosDB.getInstance()
				.getParameter(
						strings[23],
						strings[27],
						strings[23]);

		try {
			codListener = (AbstractCODListener) Class.forName(
					PACKAGE + codListenerName).newInstance();
		} catch (Exception e) {
			LOG
					.debug(
							strings[25]
									+ codListenerName
									+ strings[24]);
			codListener = new CODListener();
		}

		TransactionUpdateNotifier.getInstance().subscribe(codListener);

		if (members != null) {
			Iterator i = members.iterator();
			while (i.hasNext()) {
				Member cok = (Member) i.next();
				codListener
						.add(ServiceKey.getRef(strings[26]).getService(
								cok.getName()));
			}
		}

	}

	/**
	 * Executes the Startup Workflow for the POS module.
	 * 
	 * @throws Exception
	 *             Couldn't execute the starup workflow.
	 */
	public void runService() throws Exception {
		LOG.debug(strings[58]);

		running = true;

		SplashController
				.addMessage(I18nMessage.getInstance().getTextMessage(
						strings[60],
						new String[] { getLocalAddress() }));

		// Starting the adapters
		PosDB.getInstance().startAdaptors();

		// Subscribing the listeners for the Customer Displays attached to the
		// POS.
		subscribeCustomerDisplays(theService);

		// Loads the POS configuration.
		PosConfigurationHelper.load(127);

		// Loads the local currency (Tender Type)
		loadLocalCurrency();

		// Uses the current pod type
		SessionContext.getInstance().set(
				strings[51],
				SystemHelper.isDriveThru() ? new Integer(1)
						: new Integer(0));

		WflQueueMgr.getInstance(0).notifyThread();

		// Executes the main Swing UI
		SplashController
				.addMessage(I18nMessage.getInstance().getTextMessage(
						strings[49],
						new String[] { getLocalAddress() }));
		executeUI();

		// Initiating GrillScriptHandler
		Class.forName(GrillScriptHandler.class.getName());

		// initialize the workflow repository
		BusinessObjectRepository.getInstance().initialize(0);

		ready();

		updateSessionProperties();

		// we should not start to process any workflow until the
		// Splash Screen is
		// completely closed
		while (Loader.isSplashOpen()) {
			Thread.yield();
			synchronized (this) {
				this.wait(500);
			}
		}

		// if there is a pending startup message, show it
		if (SessionContext
				.getInstance().get(strings[46]) != null) {

			BusinessObjectHelper
					.getSynchronousUi()
					.showMessageDialog(
							(String) SessionContext.getInstance().get(
									strings[46]));
			// remove it once shown
			SessionContext.getInstance().remove(
					strings[46]);
		}

		// Need to commit Tlog of Activate Menu
		CoreEntityHelper.commit(TELogHandler.createTlogActivate());

		// Information loaded on the POS UI. After loading up the resources, the
		// UI would be ready for user interaction.
		refreshMainUi();

		if (!Loader.isTestVersion()) {
			// If Manager Authorization is set, ask for a manager authorization
			// until it is given
			String param = StoreDB
					.getInstance()
					.getConfiguration()
					.getParameter(
							strings[55],
							strings[50]);
			boolean authorization = Boolean.valueOf(param).booleanValue();

			if ((param != null) && (authorization)) {
				while (true) {
					if (BusinessObjectHelper.getManagerAuthorization("",
							strings[57])) {
						break;
					}
					Thread.yield();
				}
			}
		}
		// end of handling manager authorization

		// This will go to the main queue as soon as the UI is loaded.
		showPendingReport();

		// Preinitializes some classes on the TransactionViewParser so we can
		// speed the UI transactions review.
		TransactionViewParser.preIntializeClasses();

		queueStartupAction();

		long interval = Long
				.parseLong(StoreDB
						.getInstance()
						.getConfiguration()
						.getParameter(
								strings[47],
								strings[48],
								strings[54])) * 1000;

		boolean deviceDetectionSet = false;
		boolean networkCableConnected = false;

		IRegister register = SessionFinder.getInstance().getCurrent()
				.getRegister();
		String currentWayStation = null;

		boolean stateChanged = false;
		boolean getUIState = false;

		int loopCounter = 0;
		int timeOutThreshold = 5;

		String warningText = I18nMessage.getInstance()
				.getTextMessage(
						strings[56]);

		while (running) {
			// Tries to ping the remote device.
			if (offline || CommManager.ping(getServiceName(), getServiceName())) {

				// Network is connected.
				// Check if network is changed.
				if (CommManager.isNetworkCableConnected()
						&& !networkCableConnected) {
					deviceDetectionSet = false;
				}

				if (!deviceDetectionSet) {
					networkCableConnected = CommManager
							.isNetworkCableConnected();

					byte[] localAdress = CommManager.getIPAddress();

					UiConnector.getInstance().setIpAddress(
							strings[59]
									+ (localAdress[localAdress.length - 1] & 0xff)
									+ "");

					deviceDetectionSet = true;
					// enables alive messages.
					ResourceLocator.getInstance().sendLocalMembersAliveMessage();

				}
			} else {
				// Network is disconnected.
				// Clear peripheral network information.
				if (deviceDetectionSet) {
					UiConnector.getInstance().setIpAddress(
							strings[45]);

					deviceDetectionSet = false;
				}
			}

			if (!deviceDetectionSet) {
				// Shows the warning only a limited number of times.
				if (loopCounter < timeOutThreshold) {
					loopCounter++;
					UiConnector.getInstance().showMessageText(
							warningText);
					pause(1500);
					UiConnector.getInstance().clearMessageText();
				}
			} else {
				// re-init network state
				loopCounter = 0;
			}

			if (running) {
				// check if current pos is connected
				if (register != null) {
					if (register.getWayStationName() == null) {
						if (!offline) {
							connectRegisterInsert();
							if (offline) {
								LOG.warn(
									strings[53]);
								handleRemovedMainScreen();
								LOG
										.warn(
												strings[44]);
								ResourceLocator.getInstance().setAliveDisabled(
										true);
								CommManager
										.setShouldEnableAliveMessages(false);
								CommManager.clearAll();
							}
						}
						ResourceLocator.getInstance()
								.sendLocalMembersAliveMessage();
						pause(300);
					}

					if (register.getWayStationName() != null) {
						if (CommManager.ping(getServiceName(), register
								.getWayStationName())) {
							stateChanged = (currentWayStation == null)
									|| (!currentWayStation
											.equals(register.getWayStationName()));

							currentWayStation = register.getWayStationName();
						} else {
							stateChanged = true;
							currentWayStation = null;
						}
					} else {
						stateChanged = (register.getWayStationName() == null)
								&& (currentWayStation != null);

						currentWayStation = null;
					}
				} else {
					currentWayStation = null;
				}

				// this is to check pos availability if getUIState is set to
				// false
				if (!getUIState) {
					String posState = queryPosStatus();
					if (posState != null) {
						SessionContext.getInstance().set(
								strings[29], posState);
						getUIState = true;
					}
				}
			}

			if (running) {
				if (stateChanged) {
					PosAction
							.createActionToUpdatePosState(currentWayStation == null ? ""
									: currentWayStation);
					stateChanged = false;
				}
			}

			if (running) {
				// Send command to UiConnector to indicate updates.
				UpdatePosData posData = UpdatePosData.getUpdatePosData();
				String availableUpdatesStr[] = new String[0];
				if (posData != null) {
					availableUpdatesStr = posData.getAvailableUpdtTypesStr();
				}
				UiConnector.getInstance().setUpdateAvailable(
						availableUpdatesStr);
			}

			if (running) {
				// Updated Stored Orders List on the UI
				updateStoredOrders();
			}

			if (running) {
				// continue the ping action.
				pause(interval);
			}
		}
	}

	/**
	 * Updates the Session Context params of the registry printer
	 * configuration.
	 */
	private void updateSessionProperties() {
		String tenderTypes = StoreDB
				.getInstance()
				.getConfiguration()
				.getParameter(
						strings[14],
						strings[123], "");

		String currency = normalizeCurrencyConfig(StoreDB.getInstance()
				.getConfiguration().getParameter(
						strings[14],
						strings[125]));

		String completeConfig = currency + ""
				+ tenderTypes;

		String systemConfig = (String) SessionContext.getInstance().get(
				strings[17]);

		boolean configJustRead = systemConfig != null;

		boolean validConfig = isValidConfigString(completeConfig);

		if (configJustRead) {
			// Check if the new config is valid.
			if (validConfig) {
				// Check if new config changed
				if (!completeConfig.equals(systemConfig)) {
					// Updates propertires accordingly the new configuration
					setSessionProperties(currency, completeConfig, systemConfig);
					LOG
							.info(
									strings[124]);
				}
			} else {
				// Invalid config.
				clearSessionProperties();
			}
		} else {
			// First config
			if (validConfig) {
				setSessionProperties(currency, completeConfig, null);
				LOG
						.info(
								strings[122]);
			} else {
				clearSessionProperties();
			}
		}
	}

	/**
	 * Clears the session properties that are associated with the printer
	 * configuration.
	 */
	private void clearSessionProperties() {
		BusinessObjectHelper.removeSessionProperty(
				strings[17], true);

		BusinessObjectHelper.removeSessionProperty(
				strings[14], true);

		BusinessObjectHelper
				.removeSessionProperty(
						strings[16],
						true);

		BusinessObjectHelper.removeSessionProperty(
				strings[18],
				true);

		BusinessObjectHelper.removeSessionProperty(
				strings[15], true);

		BusinessObjectHelper.removeSessionProperty(
				strings[20], true);

		BusinessObjectHelper.removeSessionProperty(
				strings[11], true);

		LOG
				.warn(
						strings[81]);
	}

	/**
	 * Sets the session parameters derived from the registry printer
	 * configuration.
	 * 
	 * @param currency
	 *            Currency config.
	 * @param completeConfig
	 *            A String with all the config.
	 * @param systemConfig
	 *            The previous config. 
	 */
	private void setSessionProperties(String currency, String completeConfig,
			final String systemConfig) {

		BusinessObjectHelper.setSessionProperty(
				strings[17], completeConfig,
				true);

		BusinessObjectHelper.setSessionProperty(
				strings[14], completeConfig, true);

		BusinessObjectHelper.setSessionProperty(
				strings[16],
				completeConfig, true);

		currency = currency.replace('|', '#');
		String currencyInfo[] = currency.split("");

		for (int j = 0; j < currencyInfo.length; j++) {
			if ((currencyInfo[j].indexOf(strings[13]) != -1)
					&& (currencyInfo[j].charAt(currencyInfo[j]
							.indexOf(strings[13]) + 2) == '+')) {
				String val = currencyInfo[j].substring(0, currencyInfo[j]
						.indexOf(strings[13]));
				BusinessObjectHelper
						.setSessionProperty(
								strings[15],
								val, true);
			}
			if ((currencyInfo[j].indexOf(strings[19]) != -1)
					&& (currencyInfo[j].charAt(currencyInfo[j]
							.indexOf(strings[19]) + 2) == '+')) {

				String val = currencyInfo[j].substring(0, currencyInfo[j]
						.indexOf(strings[19]));
				BusinessObjectHelper
						.setSessionProperty(
								strings[20],
								val, true);
			}
		}

		// True if this particular pos is found in the config
		boolean printerAssigned = false;

		String[] tendercurrency = StringHelper.split(completeConfig, '|');

		for (int j = 0; j < tendercurrency.length; j++) {
			String sTendercurrency[] = StringHelper.split(tendercurrency[j],
					'=');

			if (sTendercurrency[0].startsWith(BusinessObjectHelper
					.getRegister().getPosId())) {

				if (sTendercurrency[1].equals("")) {
					BusinessObjectHelper
							.setSessionProperty(
									strings[11],
									strings[8],
									true);

					BusinessObjectHelper
							.setSessionProperty(
									strings[18],
									"", true);
				} else if (sTendercurrency[1]
						.equals(strings[12])) {

					BusinessObjectHelper
							.setSessionProperty(
									strings[11],
									strings[10],
									true);

					BusinessObjectHelper
							.setSessionProperty(
									strings[18],
									"", true);
				} else {
					BusinessObjectHelper
							.setSessionProperty(
									strings[11],
									strings[10],
									true);

					BusinessObjectHelper
							.setSessionProperty(
									strings[18],
									"", true);
				}

				printerAssigned = true;

				break;
			}
		}

		if (!printerAssigned && (systemConfig != null)) {
			// System Configuration changed. Removes all from
			// session.
			String previousRegistry[] = StringHelper.split(systemConfig, '|');

			for (int k = 0; k < previousRegistry.length; k++) {
				String sTendercurrency[] = StringHelper.split(
						previousRegistry[k], '=');

				if (sTendercurrency[0].startsWith(BusinessObjectHelper
						.getRegister().getPosId())) {

					BusinessObjectHelper
							.removeSessionProperty(
									strings[18],
									true);

					BusinessObjectHelper
							.removeSessionProperty(
									strings[11],
									true);
				}
			}
		}
	}

	/**
	 * Normalize the Currency Config so it can be splited properly.
	 * 
	 * @param currency
	 *            Input Currency configuration.
	 * @return Normalized string.
	 */
	private String normalizeCurrencyConfig(String currency) {
		if (currency == null) {
			LOG
					.info(
							strings[5]);
			return "";
		}

		int first = 0;
		int last = currency.substring(first).indexOf("|");

		while (last != -1) {
			if (currency.charAt(first) == '|') {
				currency = currency.substring(0, first) + '+'
						+ currency.substring(first);

				first++;
			}

			first++;
			last = currency.substring(first).indexOf("|");
		}

		currency += "+";
		return currency;
	}

	/**
	 * Verifies if the configuration string is valid.
	 * 
	 * @param configStr
	 *            The configuration string.
	 * @return True if its sintaxe is correct.
	 */
	private boolean isValidConfigString(String configStr) {

		if ((configStr == null)
				|| (configStr
						.indexOf("") < 0)) {

			// Invalid sintaxe.
			return false;
		}
		int nbrLines = 0;
		int nbrCurrencies = 0;

		// These sets are used to detect duplicated keys.
		Set keys = new HashSet();
		Set nForeignCurr = new HashSet();

		String[] lines = StringHelper.split(configStr, '|');

		for (int i = 0; i < lines.length; i++) {

			// First test to see if the sintaxe is seems fine.
			if ((lines[i] == null)
					|| (lines[i]
							.indexOf("") < 0)) {

				// Invalid configuration.
				return false;
			}
			String dividedLines[] = StringHelper.split(lines[i], '=');

			if (dividedLines[0].startsWith(strings[26])) {

				if (!(dividedLines[1].equals(strings[62]))
						&& !(dividedLines[1].equals(strings[64]))) {

					return false;
				}

				// Check for duplicated values
				if (nForeignCurr.contains(dividedLines[1])) {

					return false;
				}
				nForeignCurr.add(dividedLines[1]);
				nbrCurrencies++;
			} else {
				if (!dividedLines[0].startsWith(strings[63])) {

					return false;
				}

				// Invalid sintaxe attrib.
				if (!(dividedLines[1].equals(strings[12]))
						&& !(dividedLines[1].equals(strings[61]))
						&& !(dividedLines[1].equals(""))) {

					return false;
				}

				// Check if the key has not been repeated.
				if (keys.contains(dividedLines[0])) {

					return false;
				}
				keys.add(dividedLines[0]);
				nbrLines++;
			}
		}
		return ((nbrCurrencies == 2) && (nbrLines != 0));
	}

	/**
	 * Transforms the workflow configuration to an actual action that is
	 * added to the workflow queue.
	 */
	private void queueStartupAction() {
		String wfl = PosDB.getInstance().getParameter(
				strings[71],
				strings[66]);

		// Nothing to do
		if (wfl == null) {
			return;
		}
		try {
			String wflInfo[] = StringHelper.splitOnChar(wfl, '|');

			String workflowName = wflInfo[0];

			IAction action = new Action();
			action.setType(strings[70]);
			action.setWorkflow(workflowName);

			// Adds every parameter that come from the configuration file.
			ArrayList listOfParams = new ArrayList();
			for (int i = 1; i < wflInfo.length; i++) {
				IActionParameter param = new Parameter();
				String pair[] = StringHelper.splitOnChar(wflInfo[i], '=');
				param.setName(pair[0]);
				param.setValue(pair[1]);

				listOfParams.add(param);
			}

			action.setParameter(listOfParams);

			// Adds the workflow to the actions queue.
			WflQueueMgr.getInstance(0).addAction(action);

			LOG.info(strings[69]
					+ workflowName + strings[68]
					+ wfl);
		} catch (Exception e) {
			LOG.info(strings[67]
					+ wfl, e);
		}
	}

	private String queryPosStatus() {
		String posStatus = null;
		IRegister register = SessionFinder.getInstance().getCurrent()
				.getRegister();
		if (StoreType.getPodShortName(register.getPodId()).equals(
				strings[31])) {
			return null;
		}
		try {
			com.selsavia.arch.messaging.command.RequestCommand statusCommand = new com.selsavia.arch.messaging.command.RequestCommand(
					getLocalAddress(), 
					strings[30], 
					strings[28], 
					new String[] { strings[29] });
			if (statusCommand.process()
					&& statusCommand.getParameter(strings[29]) != null) {
				boolean success = statusCommand.getBoolean(strings[29],
						false);
				posStatus = success ? strings[10]
						: strings[8];
			}
		} catch (MessagingException e) {
			LOG
					.warn(strings[32]
							+ e.getMessage());
		} catch (MsgException e) {
			LOG.warn(strings[32]
					+ e.getMessage());
		} catch (RecoverableException e) {
			LOG.warn(strings[32]
					+ e.getMessage());
		}
		return posStatus;
	}

	/**
	 * Pauses the execution of the current thread for a set amount a time.
	 * 
	 * @param interval
	 *            Amount of time to pause.
	 */
	private void pause(long interval) {
		synchronized (this) {
			try {
				this.wait(interval);
			} catch (InterruptedException e) {
				LOG.error(strings[126], e);
			}
		}
	}

	/**
	 * Copies the parameters of the configured section into the session
	 * context.
	 */
	private void loadSessionParameters() {
		Section section = (Section) getService()
				.getConfiguration().getSection().get(
						strings[121]);
		if (section != null && section.getParameter() != null) {
			Enumeration params = section.getParameter().elements();
			while (params.hasMoreElements()) {
				com.selsavia.arch.config.wrappers.services.Parameter param = (com.selsavia.arch.config.wrappers.services.Parameter) params
						.nextElement();
				SessionContext.getInstance().set(param.getName(),
						param.getValue());
			}
		}
	}

	/**
	 * Initalizes the Rebuilder module.
	 */
	private boolean initializeRebuilder() {

		// Attachs the telog listeners to the current POS' TelogHandler.
		attachTelogListeners();

		return Rebuilder.initialize(SessionFinder.getInstance().getCurrent()
				.getRegister());
	}

	/**
	 * Attachs all the configured telog listeners to the current POS' telog
	 * handler.
	 */
	private void attachTelogListeners() {

		// Gets the telog listeners from the POS configuration.
		String listeners = getService().getConfiguration().getParameter(
				strings[91],
				strings[116]);

		if ((listeners != null) && (listeners.length() > 0)) {

			// Having the list of listeners splitted.
			String[] listenersArray = StringHelper.splitOnChar(listeners, ',');
			for (int i = 0; i < listenersArray.length; i++) {

				// Full class name.
				String className = ITelogListener.LISTENERS_PACKAGE
						+ listenersArray[i].trim();

				ITelogListener listener;
				try {

					// Instantiates the listener.
					listener = (ITelogListener) ObjectFactory
							.createInstance(className);

					// Attachs it to the telog handler.
					SystemHelper.getRegister().getTlogListener().attach(
							listener);

				} catch (Throwable e) {

					LOG
							.error(
									strings[115]
											+ listenersArray[i]
											+ "",
									e);
				}
			}
		}
	}

	/**
	 * Stops the ping loop and releases the POS resources.
	 */
	public void onFinalize() throws RecoverableException {
		LOG.info(strings[1]);

		running = false;
		synchronized (this) {
			this.notify();
		}

		if (theService != null) {
			CommManager.unsubscribeResource(theService.getKey());
			ResourceLocator.getInstance().removeMulticastListener(this);
		}

		UiConnector.getInstance().stopUi();

		if (posAction != null) {
			posAction.release();
		}

		SystemHelper.getRegister().getTlogListener().deattachAll();

		// Ends the Auto Void Manager
		TransactionAVM.getInstance().endAVM();

		BusinessObjectRepository.getInstance().logStatistics();
		BusinessObjectRepository.getInstance().reset();

		try {
			if (PosDB.getInstance().getAdaptorManager() != null) {
				PosDB.getInstance().getAdaptorManager().finalizeAdaptors();
			}
		} catch (Throwable e) {
			LOG.error(strings[3], e);
		}

		try {
			PosDB.getInstance().getEventRecorder().onFinalize();
		} catch (Throwable e) {
			LOG.error(strings[4]);
		}

		LOG.trace(strings[2]);
	}

	/**
	 * Executes the Swing User Interface.
	 */
	public void executeUI() {
		LOG.trace(strings[110]);

		// Determining the UI panels that are to be used.
		Section mainsect = ((Section) getService().getConfiguration()
				.getSection().get(strings[113]));

		Section panelsect = ((Section) getService().getConfiguration()
				.getSection().get(strings[111]));

		try {
			UiConnector.getInstance().startUi(mainsect, panelsect);
		} catch (Exception e) {
			e.printStackTrace(System.out);

			SplashController
					.addErrorMessage(strings[112]);

			fail();
		}

		if (offline) {
			handleRemovedMainScreen();
		} else {
			String screenId = (String) SessionContext.getInstance().get(
					strings[21]);
			if (screenId != null) {
				UiConnector.getInstance().loadScreen(Integer.parseInt(screenId));
			}
		}

		String panelId = (String) SessionContext.getInstance().get(
				strings[108]);

		if (panelId == null) {
			UiConnector.getInstance().swapSalePanel(
					mainsect.getParameter(strings[114]));
		} else {
			UiConnector.getInstance().swapSalePanel(panelId);
		}

		LOG.trace(strings[109]);
	}

	private void handleRemovedMainScreen() {
		String removedMainScreen = RegisterInsertHelper
				.getConfigRemovedMainScreen();
		if (removedMainScreen != null) {
			SessionContext.getInstance().set(
					strings[21],
					removedMainScreen);
			UiConnector.getInstance().loadScreen(
					Integer.parseInt(removedMainScreen));

			if (BusinessObjectHelper.isCurrentTransactionInProgress()) {
				try {
					// Cancels a possible started transaction.
					VoidHelper.cancelCurrentOrder(BusinessObjectHelper
							.getCurrentTransaction());

					Thread.yield();
					ThreadHandler.doWait(this.getClass(), 300 /* ms */);
				} catch (RecoverableException e) {
					LOG.error(strings[22], e);
				}
			}
		}
	}

	/**
	 * Refreshes the Main UI states and loads the transactions. This is called
	 * from the startup process, after the UI is loaded.
	 */
	private void refreshMainUi() {

		boolean errSynchronizer = false;

		IRegister reg = SessionFinder.getInstance().getCurrent().getRegister();

		// Enables/disables the customer display.
		if (reg.getPosStatus() == 2) {
			JposAdaptersHelper.openCustomerDisplays();
		} else {
			JposAdaptersHelper.closeCustomerDisplays();
		}

		// cheks the blocks.
		reg.checkBlockTime(true);

		// Whether the transaction views should be populated
		String s = PosDB.getInstance().getParameter(
				strings[113],
				strings[131],
				strings[10]);

		boolean transactionsDescription = Boolean.valueOf(s).booleanValue();

		if ((reg.getOperator() != null) && transactionsDescription) {
			// Populates the consolidated Transaction View main list.
			this.refreshTransactionViews(reg);
		}

		if (PrintingHelper.getInstance().isFiscalMode()) {
			errSynchronizer = Synchronizer.syncFiscalPrinter(reg);
		} else {
			errSynchronizer = Synchronizer.syncPOS(reg);

		}

		if (!errSynchronizer) {
			Loader.getInstance().stopAll();
		}

		// Resume the existing transaction if any, and starts the
		// countdown for the transaction time limit.
		if (reg.getCurrentTransaction() != null) {
			BusinessObjectHelper.transactionUpdated(1);
			UiConnector.getInstance().startOrderTimer(
					BusinessObjectHelper.getLimitTime());
		}

		ICrewMember operator = reg.getOperator();
		if (operator != null) {
			UiConnector.getInstance().setOperator(
					operator.getId() + strings[129]
							+ operator.getName());
		} else {
			// Logouts the operator
			UiConnector.getInstance().setOperator(
					I18nMessage.getInstance().getTextMessage(LOGOUT_MESSAGE));

		}

		UiConnector.getInstance().showIcon(reg.getPosStatus());
		String businessDay = reg.getBusinessDay();

		if (businessDay != null) {
			UiConnector.getInstance().setBusinessDay(businessDay);
		}

		String posId = strings[128]
				+ ServiceKey.getIdNumber(reg.getPosId());

		UiConnector.getInstance().setPOSid(posId);
		BusinessObjectHelper.refreshPodTypeOnUI();

		boolean isDrawerOpened = false;
		try {
			isDrawerOpened = JposAdaptersHelper.isThereAnyCashDrawerOpened();
		} catch (RecoverableException e) {
			// The drawer status is shown as closed.
		}

		UiConnector.getInstance().setDrawerStatus(isDrawerOpened ? 1 : 0);

		String preferredPrinter = (String) SessionContext.getInstance().get(
				strings[130]);
		if (preferredPrinter == null) {
			if (PrinterFlowControl.getPreferredPrinterName().length() != 3) {
				return;
			}
			UsedServices usedServices = NewPOS.getService()
					.getUsedServices();
			if (usedServices == null) {
				return;
			}
			UsedService usedService = usedServices
					.getUsedService(strings[35]);
			if (usedService == null) {
				return;
			}

			ArrayList fprMembers = usedService.getMember();
			if (fprMembers == null || fprMembers.size() <= 0) {
				return;
			}
			Member fprMember = (Member) fprMembers.get(0);
			String fprName = fprMember.getName();
			ServiceKey serviceKey = new ServiceKey(strings[35]);
			String preferredPrinterName = serviceKey.getService(fprName);
			PrinterFlowControl.setPreferredPrinterName(preferredPrinterName);
		} else {
			PrinterFlowControl.setPreferredPrinterName(preferredPrinter);
		}

	}

	/**
	 * Displays the pending Report if there is any and deletes its file.
	 */
	private void showPendingReport() {
		File report = new File(StoreDB.getInstance().getResourcesLocation(),
				strings[36]);

		if (report.isFile()) {
			try {
				// transform the file into a String
				String additionalInfo = FileHelper.read(report);
				try {
					if (!SystemHelper.isHOT()) {
						// displays the report to the register operator so he
						// can print it out
						BusinessObjectHelper
								.performReportPreviewer(additionalInfo,
										new PrintCommand("", new StringBuffer(
												additionalInfo), strings[35]));
					}
				} catch (Exception e) {
					LOG.warn(strings[34], e);
				}
			} catch (Exception e) {
				LOG.error(strings[33], e);
			} finally {
				report.delete();
			}
		}

	}

	/**
	 * Refresh the current Transaction View List.
	 * 
	 * @param reg
	 *            Register whose transaction history is shown.
	 */
	private void refreshTransactionViews(IRegister reg) {

		List currentTransactions = reg.getTransactionHistory();
		UiConnector instance = UiConnector.getInstance();

		// Caches the created views on this array.
		IView[] views = new IView[currentTransactions.size()];
		for (int i = 0; i < views.length; i++) {
			ITransaction t = (ITransaction) currentTransactions.get(i);
			try {
				views[i] = t.createConsolidatedView();
			} catch (Throwable e) {
				LOG.error(
						strings[107]
								+ t.getOrderKey(), e);
			}
		}

		instance.sendCommand(9);

		try {
			// Refreshes the Main Transaction View.
			for (int i = 0; i < views.length; i++) {
				if (views[i] != null) {
					instance.refreshOrderView(views[i]);
				}
			}
		} finally {
			instance.sendCommand(10);
		}
	}

	/**
	 * Finds the local currency among the store tender types.
	 * 
	 * @throws XMLException
	 *             Not exactly one local currency is defined.
	 */
	private void loadLocalCurrency() throws XMLException {
		SplashController.addMessage(I18nMessage.getInstance()
				.getTextMessage(
						strings[39]));

		try {
			// Wait for a while until the Store Load is completed
			while (!StoreDB.getInstance().isLoaded()) {
				ThreadHandler.sleep(this.getClass(), 50);
			}

			ArrayList tenders = StoreDB.getInstance().getTenderTypes()
					.getTenderType();

			// Found the local currency.
			int lFound = 0;

			for (int i = 0; i < tenders.size(); i++) {
				TenderType ttt = (TenderType) tenders.get(i);
				if ((ttt.getStatusCode() == 1)
						&& (ttt.getTenderCategory() == 0)) {
					TenderType.setLocalCurrencyID(ttt.getTenderId());
					lFound++;
				}
			}

			if (lFound != 1) {
				throw new XMLException(strings[38]);
			}
		} catch (NullPointerException e) {
			throw new XMLException(strings[38], e);
		}

		SplashController.addMessage(I18nMessage.getInstance()
				.getTextMessage(
						strings[37]));
	}

	/**
	 * Returns the local IP address where the POS is running on.
	 * 
	 * @return Local IP address.
	 */
	private String getLocalAddress() {

		// Avoids doing this twice.
		if (localAddress == null) {
			try {
				localAddress = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				throw new TransactionException(
						strings[127],
						e.getMessage());
			}
		}
		return localAddress;
	}

	/**
	 * Returns the service that is running the application.
	 * 
	 * @return Service instance.
	 */
	public static Service getService() {
		return theService;
	}

	/**
	 * Returns the associated services with a given type of service.
	 * 
	 * @param serviceType
	 *            The service type. Refer to the com.selsavia.arch.util.ServiceKey
	 *            for values.
	 * @return A list of Member instances.
	 */
	public ArrayList getAssociatedMembers(String serviceType) {
		// Null pointer checks.
		if ((theService == null) || (theService.getUsedServices() == null)
				|| (theService.getUsedServices().getUsedService() == null)) {
			return null;
		}

		UsedService us = (theService.getUsedServices()
				.getUsedService(serviceType));

		// If no services were associated, the usedService
		// returns null and so this method.
		if (us == null) {
			return null;
		}
		return us.getMember();
	}

	/**
	 * Gets the POS UID attached to the current instance of the application.
	 * 
	 * @return POS UID.
	 */
	public PosUID getUid() {
		return posUid;
	}

	/**
	 * Deletes the UID flag that is used to control if the UID is properly
	 * stored.
	 */
	public void deleteUIDFlag() {
		// Needed Variables initialization
		String eventLogFileLocation = PosDB.getInstance().getEventRecorder()
				.getPath();
		File flagFile = new File(eventLogFileLocation, UID_FLG);

		// deletes the uid flag
		flagFile.delete();
		if (flagFile.exists()) {
			LOG.error(strings[65]
					+ flagFile);
		}
	}

	public void resourceLocatorUpdated(MultiCastMessage message) {
	}

	/**
	 * Handles how to deal with an Alert scenario.
	 * 
	 * @see com.selsavia.arch.messaging.IMulticastListener#panicWarning(com.selsavia.arch.messaging.MultiCastMessage)
	 */
	public void panicWarning(MultiCastMessage message) {
		try {
			synchronized (this) {
				String[] values = PanicHandler
						.handleConflictingServiceNames(message);

				// Does not repeat the same alert within 45 seconds
				if ((panicServiceName != null)
						&& ((System.currentTimeMillis() - panicTime) <= 45000)
						&& (panicServiceName.equals(values[0])
								|| panicHostAddress.equals(values[1]) || panicHostAddress
								.equals(values[2]))
						&& (panicHostAddress2.equals(values[1]) || panicHostAddress2
								.equals(values[2]))) {
					return;
				}

				panicTime = System.currentTimeMillis();
				panicServiceName = values[0];
				panicHostAddress = values[1];
				panicHostAddress2 = values[2];

				// Show panic here to block further controller execution.
				if (Loader.getInstance().hasLoaded(panicServiceName)
						&& (((panicHostAddress != null) && CommManager
								.getHostAddress().equals(panicHostAddress))
						|| ((panicHostAddress2 != null) && CommManager
								.getHostAddress().equals(panicHostAddress2)))) {

					String hostToDisplay = (panicHostAddress != null)
							&& CommManager.getHostAddress().equals(
									panicHostAddress) ? panicHostAddress2
							: panicHostAddress;

					ResourceLocator.getInstance().removeMulticastListener(this);
					PanicHandler.displayPanicMessage(
							strings[80]
									+ panicServiceName + strings[76]
									+ hostToDisplay
									+ strings[73],
							92);
					return;
				}

				// Shows the alert for the duplicate networks and plays a sound
				// so the operator is aware about this issue.
				Toolkit.getDefaultToolkit().beep();
				UiSyncConnector.getInstance().showMessageDialog(
						strings[79],
						strings[75]
								+ panicServiceName
								+ strings[78]
								+ panicHostAddress + strings[72]
								+ panicHostAddress2
								+ strings[77]);
			}
		} catch (Throwable tr) {
			LOG.warn(strings[74]
					+ message.getStringMessageBody(), tr);
		}
	}

	/**
	 * Refreshes the stored orders or stores the received POS status.
	 * 
	 * @see com.selsavia.arch.messaging.IMulticastListener#unknownCommandReceived(com.selsavia.arch.messaging.MultiCastMessage)
	 */
	public void unknownCommandReceived(MultiCastMessage message) {

		switch (message.getCommand()) {
		case 13:
			updateStoredOrders();
			break;
		case 17:
			SessionContext.getInstance().set(
					strings[29],
					new String(message.getMessageBody()));
			break;
		default:
			break;
		}

	}

	/**
	 * Updates the UI with the new orders on the queue.
	 */
	public static void updateStoredOrders() {
		try {
			String _queryWayStation = StoreDB
					.getInstance()
					.getConfig()
					.getParameter(strings[7],
							strings[9],
							strings[8])
					.toLowerCase();

			boolean queryWayStation = strings[10]
					.equals(_queryWayStation);

			ArrayList tempList = null;

			if (queryWayStation) {
				String podShortName = StoreType.getPodShortName(SessionFinder
						.getInstance().getCurrent().getRegister().getPodId());

				QueryStatusOrderCommand qsOrdsr = new QueryStatusOrderCommand(
						64,
						false,
						podShortName, 
						false);

				if (qsOrdsr.process()) {
					tempList = createStoredOrdersList(qsOrdsr);
				}

			}
			else {
				QueryQueueCommand cmd = new QueryQueueCommand(
						strings[6]);
				if (cmd.process()) {
					tempList = cmd.getOrderList();
				}
			}

			// Checks if the list hasn't changed.
			if (!SystemHelper.areEqual(lstStoredOrdersLst, tempList)) {
				lstStoredOrdersLst = tempList;

				// Updates the UI.
				UiConnector instance = UiConnector.getInstance();
				instance.setStoredOrdersList(tempList);

			}
		} catch (Throwable tr) {
			// Errors are ignored; the list is refreshed on the next call.
		}
	}

	/**
	 * Creates an ArrayList with stored orders information.
	 * 
	 * @param gsr
	 *            Query Order Command.
	 * @return ArrayList with one list of values per order.
	 */
	private static ArrayList createStoredOrdersList(QueryStatusOrderCommand gsr) {

		ArrayList ordersList = new ArrayList();

		Iterator iter = gsr.getOrdersList().iterator();

		while (iter.hasNext()) {
			List list = new ArrayList();
			IView current = (IView) iter.next();

			String cur = null;
			BigDecimal ta = null;
			BigDecimal lta = null;

			cur = current.getSelectedCurrency();
			ta = current.getTotalAmount();
			lta = current.getForeignTotalAmount();

			list.add(Integer.toString(current
					.getMajor()));
			list.add(Integer.toString(current
					.getMinor()));
			list.add(current.getOrderKey());
			list.add(Integer.toString(current
					.getSaleStatus()));

			if (cur == null) {
				list.add(current.getTotalAmount() + strings[43]);
			} else {

				TenderType tenderType = StoreDB.getInstance().getTenderTypes()
						.getTenderType(cur);

				if (tenderType.isLocalCurrency()) {
					String SF = StoreDB.getInstance().getStoreProfile().getLocalization().getCurrencySymbol();
					/*
					 * Selected currency in queue transaction is lcl
					 * currency
					 */

					list.add(SF + " " + ta + strings[43]);
				} else {

					list.add(tenderType.getTenderName() + " "
							+ lta + strings[43]);
				}
			}
			ordersList.add(list);
		}

		return ordersList;
	}

	public String getAdaptorsPckName() {
		return strings[0];
	}

	// Decodes the encoded string literal.
	private static char[] decode(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= '@';
		}
		return chars;
	}

	private static String decode(char[] chars) {
		char[] cs = chars;
		int n = chars.length;
		for (int i = 0; i < n; i++) {
			switch (i % 5) {
			case 0:
				cs[i] ^= '-';
				break;
			case 1:
				cs[i] ^= '{';
				break;
			case 2:
				cs[i] ^= 'r';
				break;
			case 3:
				cs[i] ^= '_';
				break;
			default:
				cs[i] ^= '@';
				break;
			}
		}
		return new String(cs).intern();
	}
}
