/*
 * Runs one apply-update cycle over the stores known to the update server. It optionally checks for
 * new updates, then checks that the controlled POS nodes allow an update. Each store with due
 * pending packages gets an ApplyUpdateCommand on its own thread, and the cycle waits for all of
 * them. The per-store result messages collected by those threads then drive the activation
 * history, the removal of pending targets, the database purge and save, and the update status
 * events. Restart requests follow unless the DONT_RESTART flag is set. The methods here that read
 * or change the update server's activations and pending activations do so under its database lock.
 */
package com.selsavia.way.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.services.update.UpdatePosData;
import com.selsavia.arch.util.applyUpdate.ApplyUpdateHelper;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.way.command.ApplyUpdateCommand;
import com.selsavia.way.core.HistoricalNodeInformation;
import com.selsavia.way.core.NodeInformation;
import com.selsavia.way.core.WayController;
import com.selsavia.way.presentation.UiConnector;
import com.selsavia.way.update.UpdateServer;
import com.selsavia.way.update.UpdateServer.Activation;
import com.selsavia.way.update.UpdateServer.ActivationTarget;
import com.selsavia.way.update.UpdateServer.PendingActivation;
import com.selsavia.way.update.UpdateServer.PkgData;
import com.selsavia.way.update.UpdateStatusEvent;
import com.selsavia.way.update.UpdateStatusEvent.Event;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Business-object entry point: open always succeeds, and execute runs the cycle and reports
 * whether no store asked for a reboot.
 */
public class BOApplyUpdate implements IBusinessObject {

	/**
	 * Filled lazily by the LOG initializer below, so the logger's class is looked up by name only
	 * once.
	 */
	static Class applyUpdateClass;

	/**
	 * Resolves the logging class through classForName, so an unknown name fails class
	 * initialisation with NoClassDefFoundError.
	 */
	static final Log LOG = LogFactory.getLog( applyUpdateClass == null ? (applyUpdateClass = classForName(decrypt(toChars("")))) : applyUpdateClass);

	/**
	 * Indexed by the flag constants below; hasFlag looks for each entry as a substring of the
	 * first parameter.
	 */
	public static final String[] FLAGS = {decrypt(toChars("")), 
												decrypt(toChars("")), 
												  decrypt(toChars("")),
												    decrypt(toChars("")),
												 decrypt(toChars("")),
												decrypt(toChars(""))};
	/**
	 * Positions in FLAGS, not bit values; several flags can appear together in one flag string.
	 */
	public static final int DONT_DOWNLOAD = 0;
	public static final int DONT_CHECK_NEW = 1;
	public static final int DONT_APPLY = 2;
	public static final int DONT_RESTART = 3;	
	public static final int FORCED = 4;
	public static final int EXTENDED_TIMEOUT = 5;

	/**
	 * Positions inside the params array: flag string, business day, requestor id.
	 */
	public static final int PARAM_FLAGS = 0;
	public static final int PARAM_BUSINESS_DAY = 1;
	public static final int PARAM_REQUESTOR_ID = 2;

	public static final int TOTAL_PARAMS = 3;	
	/**
	 * SimpleDateFormat is not thread-safe, so createNewActivationId synchronises on it. Its output
	 * is later passed to Long.parseLong, so the pattern must produce digits only.
	 */
	private static final SimpleDateFormat ACTIVATION_FORMATTER = new SimpleDateFormat(decrypt(toChars("")));
	/**
	 * Looked up by position throughout the class. Index 12 is the status treated as a reboot
	 * request, and index 16 is the status recorded for a store with nothing to activate; both
	 * count as success.
	 */
	private static String[] strings = { 
		decrypt(toChars("")), 
		decrypt(toChars("")),
		decrypt(toChars("")), 
		decrypt(toChars("")), 
		decrypt(toChars("")),
		decrypt(toChars("")), 
		decrypt(toChars("")), 
		decrypt(toChars("")),
		decrypt(toChars("")), 
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")), 
		decrypt(toChars("")),
		decrypt(toChars("")), 
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")), 
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars(""))
		};

	public boolean open() {
		return true;
	}

	/**
	 * Returns true when nothing was applied or no store answered with the reboot status, and false
	 * otherwise. The finally block clears the UI message even if the cycle throws.
	 */
	public boolean execute(String[] params) throws RecoverableException {
		try {
			LOG.info(strings[19] + Arrays.asList(params));
			// A null map means the DONT_APPLY flag stopped the cycle after the update check, so
			// there is nothing to show.
			Map result = executeApplyUpdate(params);
			if (result == null ) {
				return true;
			}
			showResult(result);
			if (hasRebootMessage(result)) {
				return false;
			} else  {
				return true;
			}
		} finally {
			UiConnector.clearMessage();
		}
	}

	 
	/**
	Executes the apply update procedures.
	@param params (Array of strings containing {flag string, business day, requestor id}).
	@return Map of store names to result messages, or null when no update is applied.
	*/
	public static synchronized Map executeApplyUpdate(String[] params) {
		Map<String, String> result;
		// Converts command line to upper case for convenience of processing;
		if (params != null && params.length > 0) {
			// Upper-cases the caller's own array in place, so every later hasFlag call and the
			// caller see the upper-cased flag string.
			params[PARAM_FLAGS] = params[PARAM_FLAGS].toUpperCase();
		}
		// Runs before the DONT_APPLY test, so new updates can be fetched even when nothing is
		// applied.
		checkNewUpdates(params);
		if (hasFlag(params, DONT_APPLY)) {
			LOG.info(strings[18]);
			return null;
		} else {
			boolean tb = false;
			NodeInformation nn = null;
			// Scans the controlled nodes for one whose name equals the requestor id and which is a
			// tablet; the scan stops at the first such node.
			Iterator iter = WayController.getInstance().getAllControlledPOS();
			while (iter.hasNext()) {
				nn = (NodeInformation) iter.next();
				if (params.length > PARAM_REQUESTOR_ID && nn.getNodeName().equals(params[PARAM_REQUESTOR_ID]) && nn.isTablet()) {
					tb = true;
					break;
				}
			}
			// Tablet path: skips the canUpdate checks and passes the tablet's node name so
			// requestUpdate can narrow the stores to the one whose alias ends with it.
			if (tb) {
				result = new HashMap<String, String>();
				result.clear();
				String activationId = createNewActivationId();
				String businessDay = getActivationBusinessDay(params);
				String requestorId = getRequestorId(params);
				if (hasFlag(params, EXTENDED_TIMEOUT)) {
					requestUpdate(result, activationId, businessDay, requestorId, true, nn.getNodeName());
				} else {
					requestUpdate(result, activationId, businessDay, requestorId, false, nn.getNodeName());
				}
				if (!hasFlag(params, BOApplyUpdate.DONT_RESTART)) {
					requestRestart(nn.getNodeName());
				}
				return result;
			}
			// Non-tablet path: canUpdate writes its per-node errors into this same map, so a
			// blocked update returns those errors as the result.
			result = new HashMap<String, String>();
			if (!canUpdate(params, result)) {
				LOG.info(strings[17]);
				return result;
			} else {
				result.clear();
				// Clear Old Results.
				// Create New Activation Id.
				String activationId = createNewActivationId();
				// Determine the business day of this activation cycle.
				String businessDay = getActivationBusinessDay(params);
				// Process Requestor Id parameter.
				String requestorId = getRequestorId(params);
				// Execute Activation.
				if (hasFlag(params, EXTENDED_TIMEOUT)) {
					// EXTENDED TIMEOUT.
					requestUpdate(result, activationId, businessDay, requestorId, true);
				} else {// SMALL TIMEOUT
					requestUpdate(result, activationId, businessDay, requestorId, false);
				}
				// The restart comes only after requestUpdate has joined all its threads and
				// recorded the results.
				if (!hasFlag(params, DONT_RESTART)) {
					requestRestart();

				}
			}
		}
		return result;
	}

	/**
	Verifies if any member needs to be restarted.
	@param result Map containing application update result. Keys are update store names and values are response statuses.
	@return true if any components needs to be restarted.
	*/
	public static boolean hasRebootMessage(Map result) {
		// Stops at the first value equal to the reboot status; an empty map yields false.
		for (Iterator it = result.values().iterator(); it.hasNext();) {
			if (isRebootMessage(it.next())) {
				return true;
			}
		}
		return false;
	}

	/**
	Appends the store alias to every result key whose store has one.
	@param result Apply update execution return value, keys are store names and values are response status.
	*/
	public static void appendAliases(Map result) {
		// The store-name and alias arrays are read as parallel arrays, so the alias at index i
		// belongs to the store at index i.
		UpdateServer upds = WayController.getInstance().getUpdateManager().getUpdateServer();
		String[] storeNames = upds.getStoServices();
		String[] storeAliases = upds.getStoAliases();
		for (int i = 0; i < storeNames.length; i++) {
			if (storeAliases[i] != null && storeAliases[i].length() > 0) {
				// Removes the entry and puts it back under a key built from the store name and its
				// alias. Stores with an empty alias, or with no entry in the map, are left as they
				// are.
				Object oldObj = result.remove(storeNames[i]);
				if (oldObj != null) {
					result.put(storeNames[i] + "" + storeAliases[i] + "", oldObj);
				}
			}
		}
	}

	/**
	Update service has informed it is failed. Answer this message.
	@param serviceName Service that notified the error.
	@param activationId Activation that generated the error.
	@param pkgsIds Packages that presented error.
	@param infoMessages Messages detailing the error
	*/
	public static void updateFailed(String serviceName, String activationId, String[] pkgsIds, String[] infoMessages) {
		// The activation id must be numeric; a non-numeric id throws NumberFormatException before
		// any lookup.
		long actId = Long.parseLong(activationId);
		UpdateServer upds = WayController.getInstance().getUpdateManager().getUpdateServer();
		Activation act = null;
		synchronized (upds.getDatabaseLock()) {
			List activations = upds.getActivationHistory();
			// Check the most recent activation first.
			act = (Activation) activations.get(activations.size() - 1);
			// The most recent activation is checked first because failures usually belong to it;
			// the full scan below runs only when it does not match.
			if (act.getActivationId() != actId) {
				act = null;
				// Otherwise search the whole activation history.
				for (Iterator it = activations.iterator(); it.hasNext();) {
					Activation aux = (Activation) it.next();
					if (aux.getActivationId() == actId) {
						act = aux;
						break;
					}
				}
			}
		}
		// An id that is in no activation is only logged, and no status event is registered.
		if (act != null) {
			outputFailedEvents(serviceName, act, pkgsIds, infoMessages);
		} else {
			LOG.error(strings[9] + activationId + strings[10]);
		}
	}

	/**
	 * Returns the alias of the first store whose name is a prefix of id, or id itself when that
	 * store has no alias or no store matches. For example, id "S1-7" with store "S1" aliased
	 * "Front" gives "Front". Store order matters: a shorter name listed earlier wins over a longer
	 * one.
	 */
	public static String aliasOrId(String id) {
		UpdateServer upds = WayController.getInstance().getUpdateManager().getUpdateServer();
		String[] storeNames = upds.getStoServices();
		String[] storeAliases = upds.getStoAliases();
		for (int i = 0; i < storeNames.length; i++) {
			if (id.startsWith(storeNames[i])) {
				if (storeAliases[i] != null && storeAliases[i].length() > 0) {
					return storeAliases[i];
				} else {
					return id;
				}
			}
		}
		return id;				
	}

	private static void outputFailedEvents(String serviceName, Activation act, String[] pkgsIds, String[] infoMessages) {
		// These three arrays run parallel to pkgsIds and are filled by discoverFailureData.
		int[] effectiveDates = new int[pkgsIds.length];
		long[] timestamps = new long[pkgsIds.length];
		Event[] events = new Event[pkgsIds.length];
		discoverFailureData(act, pkgsIds, effectiveDates, timestamps, events);		
		for (int i = 0; i < pkgsIds.length; i++) {
			// A timestamp of -1 means the package was found in none of the activation's targets,
			// so it is logged instead of being registered as an event.
			if (timestamps[i] != -1) {
				String description = "";
				// infoMessages may be shorter than pkgsIds; packages without a message get an
				// empty detail text.
				if (infoMessages.length > i) {
					description = infoMessages[i];
				}
				description = strings[0] + aliasOrId(serviceName) + strings[2] + description + "";
				UpdateStatusEvent.getInstance().registerEvent(effectiveDates[i] + "", timestamps[i] + "", events[i], null, description);				
			} else {
				LOG.error(strings[1] + pkgsIds[i] + strings[3]);
			}
		}
	}

	/**
	 * For each package id, looks through the activation's targets for that package. It keeps the
	 * effective date and timestamp from the first target that holds it. The event is full-install
	 * failure unless a target holding the package is marked failed, which switches it to
	 * partial-install failure and stops the scan.
	 */
	private static void discoverFailureData(Activation act, String[] pkgsIds, int[] effectiveDates, long[] timestamps, Event[] events) {
		int i;
		Iterator it;
		UpdateServer upds = WayController.getInstance().getUpdateManager().getUpdateServer();
		synchronized (upds.getDatabaseLock()) {
			for (i = 0; i < pkgsIds.length; i++) {
				// The filter carries only the id, with -1 in the other fields, and indexOf finds
				// the stored entry through PkgData equality. Package ids must parse as int.
				PkgData pkgFilter = new PkgData(Integer.parseInt(pkgsIds[i]), -1, -1L);
				Event evt = UpdateStatusEvent.ERR_PKG_FULL_INSTALL_FAIL;
				int date = -1;
				long timestamp = -1L;
				it = act.getActivationTargets().iterator();
				while (it.hasNext()) {
					ActivationTarget actTar = (ActivationTarget) it.next();
					int index = actTar.getPkgsActivated().indexOf(pkgFilter);
					if (index != -1) {
						// Keep the data of the first activation of this package found
						if (date == -1 || timestamp == -1) {
							PkgData pkg = (PkgData) actTar.getPkgsActivated().get(index);
							date = pkg.getEffectiveDate();
							timestamp = pkg.getTimestamp();
						}
						// A failed target marks the failure as partial
						if (actTar.isFailed()) {
							evt = UpdateStatusEvent.ERR_PKG_PART_INSTALL_FAIL;
							break;
						}
					}
				}
				effectiveDates[i] = date;
				timestamps[i] = timestamp;
				events[i] = evt;
			}
		}
	}

	/**
	 * Falls back to the current way name when the requestor id is missing, null or empty.
	 */
	private static String getRequestorId(String[] params) {
		if (params != null && 
			params.length > PARAM_REQUESTOR_ID &&
			params[PARAM_REQUESTOR_ID] != null && 
			params[PARAM_REQUESTOR_ID].length() > 0) {
			return params[PARAM_REQUESTOR_ID];
		}
                return WayController.getCurrentWayName();        
	}

	/**
	 * Uses the given business day if present, otherwise the last STW open date, otherwise today
	 * formatted with the pattern at strings[11]. The value must parse as an int in
	 * getPackagesToActivate.
	 */
	private static String getActivationBusinessDay(String[] params) {
		if (params != null && 
			params.length > PARAM_BUSINESS_DAY &&
			params[PARAM_BUSINESS_DAY] != null && 
			params[PARAM_BUSINESS_DAY].length() > 0) {
			return params[PARAM_BUSINESS_DAY];
		} else {
			String d = WayController.getInstance().getLastStwOpenDate();
			if (d != null) {
				return d;
			} else  {
				return DateWrapper.formatDate(strings[11], new Date());
			}
		}
	}

	/**
	 * The activation id is the current time in the formatter's pattern, so two calls that format
	 * to the same text get the same id.
	 */
	private static String createNewActivationId() {
		synchronized (ACTIVATION_FORMATTER) {
			return ACTIVATION_FORMATTER.format(new Date());
		}
	}

	/**
	Asks every update store to restart; the store of the local update service is restarted last.
	*/
	private static void requestRestart() {
		requestRestart(null);
	}

	/**
	 * Builds one restart command per store and processes each one at once. The exception is the
	 * store whose name matches the UpdatePosData service name: its command is held back and
	 * processed after all the others. A RecoverableException for one store is logged and the loop
	 * goes on.
	 */
	private static void requestRestart(String updateServiceTarget) {
                WayController wayController = WayController.getInstance();
                String nodeName = wayController.getCurrentWayName();
                String[] storeNames = wayController.getUpdateManager().getUpdateServer().getStoServices();
                ApplyUpdateCommand command = null;
                for (int i = 0; i < storeNames.length; i++) {
                        try {
                                ApplyUpdateCommand comm = new ApplyUpdateCommand(nodeName, storeNames[i]);                      
                                UpdatePosData info = UpdatePosData.getUpdatePosData();
                                // When UpdatePosData is null, no command is held back and every
                                // store is restarted in list order.
                                if (storeNames[i] != null && info != null && 
                                        storeNames[i].equals(info.getServiceName())) {
                                        command = comm;                                
                                } else {
                                        LOG.info(strings[5] + storeNames[i]);
                                        comm.process();                                        
                                }
                        } catch (RecoverableException e) {
                                LOG.warn(strings[4] + storeNames + strings[6], e);
                        }
                }
                if (command != null) {
                        try {
                                LOG.info(strings[5] + UpdatePosData.getUpdatePosData().getServiceName());
                                command.process();
                        } catch (RecoverableException e) {
                                LOG.warn(strings[4] + storeNames + strings[6], e);
                        }
                }
	}

	private static void requestUpdate(Map result, String activationId, String businessDay, String requestorId, boolean useExtendedTimeout) {
		requestUpdate(result, activationId, businessDay, requestorId, useExtendedTimeout, null);
	}
	/**
	 * With a storeid, the store list shrinks to the first store whose alias ends with storeid; if
	 * none matches, all stores stay in the list. It then starts one thread for each store that has
	 * due packages and waits for those threads before recording history and events.
	 */
	private static void requestUpdate(Map result, String activationId, String businessDay, String requestorId, boolean useExtendedTimeout, String storeid) {
		int i;		
		UiConnector.showMessage(I18nMessage.getInstance().getTextMessage(strings[25]));
		UpdateServer upds = WayController.getInstance().getUpdateManager().getUpdateServer();
		String[] storeNames = upds.getStoServices();
		if (storeid != null) {
			String[] storeAliases = upds.getStoAliases();
			for (i = 0; i < storeNames.length; i++) {
				if (storeAliases[i] != null && storeAliases[i].endsWith(storeid)) {
					// Replaces the whole list with this single store, so only that store is
					// updated or reported.
					storeNames = new String[] {storeNames[i]};
					break;
				}
			}
		}
		// List of package ids to be activated in each session
		Map pkgsByStore = getPackagesToActivate(businessDay, upds);
		// Execute updates in each session
		Thread[] threads = new Thread[storeNames.length];
		boolean commandExecuted = false;
		for (i = 0; i < storeNames.length; i++) {
			List pkgs = (List) pkgsByStore.get(storeNames[i]);
			// If there are no updates to be activated in this session, 
			// it counts as successfully activated
			if (pkgs != null && pkgs.size() > 0) {
				threads[i] = sendInSeparatedThread(storeNames[i], pkgs, activationId, result, requestorId, useExtendedTimeout);
				// If at least one command is executed, waits execution otherwise not.
				commandExecuted = true;
			} else {
				// A store with no due packages gets the no-package status at once, which the later
				// steps count as activated.
				result.put(storeNames[i], strings[16]);
			}
		}
		// When no thread was started, history and events are left untouched, and the UI message is
		// cleared later by execute's finally block.
		if (commandExecuted) {
			for (i = 0; i < threads.length; i++) {
				if (threads[i] != null) {
					try {
						// Waits for each started thread in turn; an interrupt ends the wait on
						// that thread only and moves on to the next.
						threads[i].join();
					} catch (InterruptedException exc1) {
					}
				}
			}
			// History must be written before events, because findPackage reads the latest
			// activation, which updateActivationHistory has just appended.
			updateActivationHistory(result, activationId, pkgsByStore);
			outputUpdateStatusEvents(result, pkgsByStore);
			UiConnector.showMessage("");
		}
	}

	/**
	 * Groups the pending package ids by target store, keeping only packages whose effective date
	 * is on or before the business day as an int. For example, with business day 105, packages
	 * effective on 100 and 105 are taken and one effective on 110 is not. A package pending for
	 * several stores appears in each store's list, stored as a String id.
	 */
	private static Map getPackagesToActivate(String businessDay, UpdateServer upds) {
		int activateDate;
		Map pkgsByStore;
		pkgsByStore = new HashMap(25);
		activateDate = Integer.parseInt(businessDay);
		synchronized (upds.getDatabaseLock()) {
			// Process pending list to define pkgs to activate
			for (Iterator it = upds.getPendingActivations().iterator(); it.hasNext();) {
				PendingActivation pa = (PendingActivation) it.next();
				if (pa.getPkg().getEffectiveDate() <= activateDate) {
					for (Iterator pendingTargets = pa.getPendingTargets().iterator(); pendingTargets.hasNext();) {
						String storeId = (String) pendingTargets.next();
						List pendingPkgs = (List) pkgsByStore.get(storeId);
						if (pendingPkgs == null) {
							pendingPkgs = new LinkedList();
							pkgsByStore.put(storeId, pendingPkgs);
						}
						pendingPkgs.add(pa.getPkg().getId() + "");
					}
				}
			}
		}
		return pkgsByStore;
	}

	
	/**
	 * Turns the store-to-packages map into a package-to-stores map and registers one event per
	 * package. A package counts as activated if at least one of its stores ended with the reboot
	 * or no-package status. Every other store goes into the reason text, and a non-empty reason
	 * turns the event from fully into partially activated. For example, package 7 on store A
	 * (reboot) and store B (other status) gives a partial event whose reason names B's alias. A
	 * package with no successful store gets no event here.
	 */
	private static void outputUpdateStatusEvents(Map result, Map pkgsByStore) {
		Map storesByPkg;
		storesByPkg = new HashMap();
		// Build pkg → stores map
		for (Iterator it = pkgsByStore.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String sto = (String) entry.getKey();
			List pkgs = (List) entry.getValue();
			for (Iterator pkgIt = pkgs.iterator(); pkgIt.hasNext();) {
				String pkg = (String) pkgIt.next();				
				List stores = (List) storesByPkg.get(pkg);
				if (stores == null) {
					stores = new LinkedList();
					storesByPkg.put(pkg, stores);
				}
				stores.add(sto);
			}
		}
		for (Iterator it = storesByPkg.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String pkg = (String) entry.getKey();
			List stores = (List) entry.getValue();
			boolean activated = false;
			StringBuffer reason = new StringBuffer(64);
			for (Iterator it2 = stores.iterator(); it2.hasNext();) {
				String store = (String) it2.next();
				// A reboot request or the no-package status counts as activated; other stores are listed in the reason.
				String resultMsg = (String) result.get(store);
				if (strings[12].equals(resultMsg) || strings[16].equals(resultMsg) ) {
					activated = true;
					continue;
				}
				// The first store name is preceded by strings[0] and each later one by the
				// separator at strings[20]; a ')' is appended before the reason is registered.
				reason.append(reason.length() > 0 ? strings[20] : strings[0]);		
				reason.append(aliasOrId(store));				
			}
			if (activated) {
				// Date and timestamp are null when the package is not in the latest activation.
				PkgData pkgData = findPackage(pkg);
				String date = pkgData != null ? pkgData.getEffectiveDate() + "" : null;
				String timestamp = pkgData != null ? pkgData.getTimestamp() + "" : null;
				if (reason.length() == 0) {
					UpdateStatusEvent.getInstance().registerEvent(date, timestamp, UpdateStatusEvent.PKG_FULLY_ACTIVATED);
				} else {
					reason.append(')');
					UpdateStatusEvent.getInstance().registerEvent(date, timestamp, UpdateStatusEvent.PKG_PARTIALLY_ACTIVATED, null, reason.toString());				
				}
			}
		}
	}

	/**
	 * Looks only in the most recent activation and returns the first package with the matching id,
	 * or null.
	 */
	private static PkgData findPackage(String pkgId) {
		int pkgId1 = Integer.parseInt(pkgId);
		UpdateServer upds = WayController.getInstance().getUpdateManager().getUpdateServer();
		synchronized (upds.getDatabaseLock()) {
			List activations = upds.getActivationHistory();
			Activation act = (Activation) activations.get(activations.size() - 1);	
			for (Iterator it = act.getActivationTargets().iterator(); it.hasNext();) {
				ActivationTarget target = (ActivationTarget) it.next();			
				for (Iterator it2 = target.getPkgsActivated().iterator(); it2.hasNext();) {
					PkgData pkg = (PkgData) it2.next();
					if (pkg.getId() == pkgId1) {
						return pkg;
					}
				}
			}
		}
		return null;
	}
	
	
	
	/**
	 * Builds one Activation for this id with a target for each result store that had packages. A
	 * target is marked failed unless the store reached the reboot or no-package status. Only
	 * successful targets are removed from each package's pending targets, but every target records
	 * its packages. The activation is appended only if it has targets; the database is then purged
	 * and saved under the same lock.
	 */
	private static void updateActivationHistory(Map result, String activationId, Map pkgsByStore) {
		UpdateServer upds = WayController.getInstance().getUpdateManager().getUpdateServer();
		synchronized (upds.getDatabaseLock()) {
			Activation act = new Activation(Long.parseLong(activationId));
			for (Iterator it = result.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				String store = (String) entry.getKey();
				String resultStatus = (String) entry.getValue();
				ActivationTarget tg = new ActivationTarget(store);
				List activatedPkgs = (List) pkgsByStore.get(store);
				if (activatedPkgs == null || activatedPkgs.size() <= 0) {
					continue;
				}
				act.getActivationTargets().add(tg);
				boolean readyToReboot = strings[12].equals(resultStatus) ||
										strings[16].equals(resultStatus) ;
				tg.setFailed(!readyToReboot);
				for (Iterator it2 = activatedPkgs.iterator(); it2.hasNext();) {
					int pkg = Integer.parseInt(it2.next().toString());
					// Scans every pending activation for each package id, so a package present in
					// several pending entries is handled in each of them.
					for (Iterator itp = upds.getPendingActivations().iterator(); itp.hasNext();) {
						PendingActivation pa = (PendingActivation) itp.next();
						if (pa.getPkg().getId() == pkg) {
							if (readyToReboot) {
								pa.getPendingTargets().remove(store);
							}
							tg.getPkgsActivated().add(pa.getPkg());
						}
					}
				}
			}
			if (act.getActivationTargets().size() > 0) {
				upds.getActivationHistory().add(act);			
			}
			// after removing successfully activations from pending activations, clean database 
			upds.purgeDatabase();				
			try {
				// A save failure is only logged: the in-memory changes stay, but the next
				// successful save is needed to persist them.
				upds.saveDatabase();
			} catch (IOException e) {
				LOG.error(strings[15], e);
			}		
		}
	}



	/**
	 * Returns true only when no errors were recorded. Errors go into the caller's map, keyed by
	 * node name or POS id. If a last STW open date is known, each node's state is checked through
	 * canUpdateBusinessDate. Otherwise, unless the FORCED flag is set, only nodes with network
	 * status 0 are rejected.
	 */
	static boolean canUpdate(String[] params, Map errors) {
		boolean forced;
		UiConnector.showMessage(I18nMessage.getInstance().getTextMessage(strings[7]));
		forced = hasFlag(params, FORCED);
		WayController wayController = WayController.getInstance();
		String openDateTime = wayController.getLastStwOpenDate();
		if (openDateTime != null) {
			canUpdateBusinessDate(errors, forced, wayController, openDateTime);
			UiConnector.showMessage("");
			return errors.size() == 0;
		}
		if (!forced) {
			for (Iterator it = wayController.getAllControlledPOS(); it.hasNext();) {
				NodeInformation node = (NodeInformation) it.next();					
				if (node.getNetworkStatus() == 0) {
					errors.put(node.getNodeName(), strings[8]);
				}
			}
		}		
		UiConnector.showMessage("");
		return errors.size() == 0;
	}

	/**
	 * Skips tablets and refreshes every other node's state for the open date. A node with network
	 * status 1 and an open transaction is rejected even when the update is forced. Without FORCED,
	 * a node with network status 0, or with a POS status other than 0, 4 or 5, is also rejected. A
	 * RecoverableException while refreshing records an error under the node name, forced or not.
	 */
	private static void canUpdateBusinessDate(Map errors, boolean forced, WayController wayController, String openDateTime) {
		for (Iterator it = wayController.getAllControlledPOS(); it.hasNext();) {						
			NodeInformation node = (NodeInformation) it.next();
			try {
				// Tablets are skipped
				if (!node.isTablet()) {
					HistoricalNodeInformation histNode = wayController.updatePosState(node.getNodeName(), openDateTime);
					IRegister register = histNode.getRegister();

					if (histNode.getNetworkStatus() == 1 && register.getCurrentTransaction() != null) { 						
						errors.put(register.getPosId(), strings[22]);
						continue;
					}

					if (!forced) {
						if (histNode.getNetworkStatus() == 0) {
							errors.put(register.getPosId(), strings[8]);
						} else if (register.getPosStatus() != 5 && 
								register.getPosStatus() != 0 && 
								register.getPosStatus() != 4 ) {
							errors.put(register.getPosId(), strings[21] );														
						}						
					}
				}
			} catch (RecoverableException e) {
				errors.put(node.getNodeName(), strings[8]);
			}																		
		}
	}

	/**
	 * Comparing from the constant side means a null value simply yields false.
	 */
	private static boolean isRebootMessage(Object val) {
		return strings[12].equals(val);		
	}

	/**
	 * Starts a named thread that sends the apply-update command to one store and writes the
	 * returned message into result under that store's id. Any exception stores the failure text
	 * strings[1] from the thread's own table instead and logs it.
	 */
	private static Thread sendInSeparatedThread(final String serviceId, final List pkgIds, final String activationId, final Map result, final String requestorId, final boolean useExtendedTimeout) {

		class RestartThread extends Thread {

			RestartThread(String threadName) {
				super(threadName);
			}

			/**
			 * The local class's own text table, built with its own helper methods so it does not
			 * depend on the outer table.
			 */
			private static String[] strings = { 
				decrypt1(toChars1("")),
				decrypt1(toChars1("")) 
			};

			public void run() {
				try {
					String returnMessage = sendMessageToMember(serviceId, pkgIds, activationId, requestorId, useExtendedTimeout);
					result.put(serviceId, returnMessage);
				} catch (Exception rec) {
					result.put(serviceId, strings[1]);
					LOG.error(strings[0], rec);
				}
			}
			
			/**
			 * Only a one-character input is changed, XOR-ed with 0x51; longer or empty inputs pass
			 * through unchanged.
			 */
			private static char[] toChars1(String str) {
				char[] chars = str.toCharArray();
				if (chars.length == 1) {
					chars[0] ^= (char)0x51;
				}
				return chars;
			}
	
			/**
			 * XORs each character with a key picked by its position modulo 5 from 97, 71, 25, 91
			 * and 81. For example, position 7 gives 7 % 5 = 2, so key 25. The result is interned.
			 */
			private static String decrypt1(char[] cleanChars) {
				int len = cleanChars.length;
				char[] encoded = new char[len];
				for (int i = 0; i < len; i++) {
					char cleanChar = cleanChars[i];
					switch (i % 5) {
						case 0:
							cleanChar ^= (char)97;
							break;
						case 1:
							cleanChar ^= (char)71;
							break;
						case 2:
							cleanChar ^= (char)25;
							break;
						case 3:
							cleanChar ^= (char)91;
							break;
						case 4:
							cleanChar ^= (char)81;
							break;
						default:
					}
					encoded[i] = cleanChar;
				}			
				return new String(encoded).intern();
			}
	
		}

		// The thread name is strings[14] followed by the store id, so each store's thread can be
		// told apart in logs.
		Thread restartThread = new RestartThread(strings[14] + serviceId);
		restartThread.start();
		return restartThread;
	}

	/**
	 * The check is skipped when either DONT_CHECK_NEW or DONT_DOWNLOAD is among the flags.
	 */
	private static void checkNewUpdates(String[] params) {
		if (!hasFlag(params, DONT_CHECK_NEW) && 
			!hasFlag(params, DONT_DOWNLOAD)) {
			LOG.info(strings[27]);
			UiConnector.showMessage(I18nMessage.getInstance().getTextMessage(strings[26]));
			WayController.getInstance().getUpdateManager().checkNewUpdates();
			UiConnector.showMessage("");
		} else {
			LOG.info(strings[28]);
		}
	}

	/**
	 * A null requestor falls back to the sender, the current way name. A RecoverableException from
	 * process is only logged, and the command's result message is still returned, so the caller
	 * sees whatever message the command holds.
	 */
	static String sendMessageToMember(String receiverId, List pkgIds, String activationId, String requestorId, boolean useExtendendTimeout) throws MessagingException {
		String senderId = WayController.getCurrentWayName();
		if (requestorId == null) {
			requestorId = senderId;
		}
		ApplyUpdateCommand comm = new ApplyUpdateCommand(senderId, receiverId, pkgIds, activationId, requestorId, useExtendendTimeout);
		try {
			comm.process();			
		} catch (RecoverableException e) {
			LOG.warn(strings[13] + useExtendendTimeout + "", e);
		}
		return comm.getResultMessage();
        }

	/**
	 * Appends aliases to the keys (changing the caller's map) and formats the result. When
	 * UpdatePosData reports an applied update, the text goes to the file strings[24] under the
	 * resources location; otherwise it is shown in a dialog. A file write failure is logged and no
	 * dialog is shown instead.
	 */
	private static void showResult(Map result) {
		if (result == null) {
			return;
		}
		appendAliases(result);
		String output = ApplyUpdateHelper.formatResult(result);
		UpdatePosData info = UpdatePosData.getUpdatePosData();
		if (info != null && info.hasApplyedUpdate()) {
			File resultFile = new File(StoreDB.getInstance().getResourcesLocation(), strings[24]);
			try {
				resultFile.createNewFile();
				FileHelper.write(output, resultFile.getAbsolutePath());
				return;
			} catch (IOException e) {
				LOG.warn(strings[23], e);
				return;
			}
		}
		UiConnector.showMessageDialog(output, false);
	}

	/**
	 * Substring test on the first parameter, so flags may appear in any order and next to other
	 * text. Null params, empty params or a null first entry yield false.
	 */
	private static boolean hasFlag(String[] params, int flag) {
		return params != null && params.length > 0 && params[0] != null && 
			params[0].indexOf(FLAGS[flag]) != -1;
	}

	public void close() {
	}

	public int getProperties() {
		return 0;
	}

	public String getAuthorization(String authorizationGroup) {
		return null;
	}

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so a failure during
	 * static initialisation surfaces as an Error.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Only a one-character input is changed, XOR-ed with 0x2f; longer or empty inputs pass through
	 * unchanged.
	 */
	private static char[] toChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= (char)0x2f;
		}
		return chars;
	}

	/**
	 * XORs each character with a key picked by its position modulo 5 from 116, 121, 44, 1 and 47.
	 * For example, position 6 gives 6 % 5 = 1, so key 121. The result is interned.
	 */
	private static String decrypt(char[] cleanChars) {
		int len = cleanChars.length;
		char[] encoded = new char[len];
		for (int i = 0; i < len; i++) {
			char cleanChar = cleanChars[i];
			switch (i % 5) {
				case 0:
					cleanChar ^= (char)116;
					break;
				case 1:
					cleanChar ^= (char)121;
					break;
				case 2:
					cleanChar ^= (char)44;
					break;
				case 3:
					cleanChar ^= (char)1;
					break;
				case 4:
					cleanChar ^= (char)47;
					break;
				default:
			}
			encoded[i] = cleanChar;
		}			
		return new String(encoded).intern();
	}
	
}
