/*
 * Takes update packages dropped into an incoming folder, rejects ones whose timestamp was seen
 * before, and copies each new package into one outgoing folder per target service, recording which
 * targets still have to take it. checkNewIncoming drives the work under a file lock: for each
 * trigger file it reads the package, dispatches copies, notifies the HotUpdateServer, and then
 * deletes both files. Service names come from the store configuration and are reloaded whenever a
 * register is inserted or removed. servicesMutex guards the name arrays, while the PersistentVo
 * instance guards the sequence, the history lists and database writes, and it is saved to a file
 * by Java serialization.
 */
package com.selsavia.way.update;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.services.Member;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.config.wrappers.services.UsedService;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.update.PackageFormatException;
import com.selsavia.arch.update.UpdatePackage;
import com.selsavia.arch.update.UpdatePackageGenerator;
import com.selsavia.arch.update.UpdaterUtil;
import com.selsavia.arch.util.script.ReportFormatter;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.way.core.IRegisterInsertListener;
import com.selsavia.way.core.WayController;
import com.selsavia.way.presentation.UiConnector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.channels.FileLock;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class UpdateServer implements IRegisterInsertListener {

	public static boolean loopGuard;
	
	/**
	 * Built once at class initialisation; entries are picked by index for log text, i18n keys, a
	 * file extension and a service name.
	 */
	private static final String[] messages = getMessageVector();
	
	private static final Log LOG = LogFactory.getLog(UpdateServer.cachedClass$com$selsavia$way$update$UpdateServer == null ? (UpdateServer.cachedClass$com$selsavia$way$update$UpdateServer = classForName(decrypt(toChars(""))))  : UpdateServer.cachedClass$com$selsavia$way$update$UpdateServer);
	
	private static final String DIR_INCOMING = decrypt(toChars(""));

	private static final String DIR_OUTGOING = decrypt(toChars(""));

	private static final String DIR_CONTROL = decrypt(toChars(""));

	private static final String DIR_HOT_UPDT = decrypt(toChars(""));
	
	private static final String FILE_DB = decrypt(toChars(""));

	private static final String FILE_LOCK = decrypt(toChars(""));

	public static final String EXT_TRIGGER = decrypt(toChars(""));
	
	/**
	 * Caps applied by purgeDatabase, which drops the oldest entries first: 10 activation records
	 * and 100 timestamp records.
	 */
	private static final int MAX_HISTORY_SIZE = 10;
	private static final int MAX_TS_HISTORY_SIZE = 100;

	private final HotUpdateServer hotUpdtServer;

	private final File dirBase;
	private final File dirIncoming;
	private final File dirOutgoing;
	private final File dirControl;
	private final File dbFile;
	private final File lockFile;
	
	/**
	 * Also returned by getDatabaseLock, so code outside this class can synchronize on the same
	 * monitor before touching the lists it gets from the getters.
	 */
	private final PersistentVo vo;
	
	private final Object servicesMutex = new Object();
	
	/**
	 * Non-null only between a successful acquireLock and the matching releaseLock inside
	 * checkNewIncoming.
	 */
	private FileLock lockHandle;
	private String[] serviceNames;
	private String[] serviceAliases;
	
	/**
	 * -1 means no acquisition time is recorded; otherwise releaseLock logs how many milliseconds
	 * the lock was held.
	 */
	private long lockAcquiredAt = -1;

	UpdateServer(File dirBase) throws IOException {
		this.dirBase = dirBase;
		dirIncoming = new File(this.dirBase, DIR_INCOMING);
		dirOutgoing = new File(this.dirBase, DIR_OUTGOING);
		dirControl = new File(this.dirBase, DIR_CONTROL);
		dbFile = new File(dirControl, FILE_DB);
		lockFile = new File(dirControl, FILE_LOCK);
		// The hot update server gets a lock file at the same path as lockFile, so both coordinate
		// on one file.
		hotUpdtServer = new HotUpdateServer(new File(dirBase, DIR_HOT_UPDT), new File(dirControl, FILE_LOCK));
		// The database is loaded before the purge steps below, which edit its lists; a missing
		// file yields an empty database.
		vo = loadDatabase();
		WayController.getInstance().addRegisterInsertListener(this);
		
		// Service names must be loaded before purgeStaleTargets, which builds its set of valid
		// targets from serviceNames.
		loadServices();
		assertFolders(new File[] { dirIncoming, dirOutgoing, dirControl });
		purgeStaleTargets();
		purgeDatabase();
	}
	
	void checkNewIncoming() {
		try {
			// If the lock cannot be obtained, the hot update server is told and no file is
			// processed; the finally block still runs releaseLock, which finds no handle and only
			// logs.
			if (!acquireLock()) {
				hotUpdtServer.filelockRequired();
				return;
			}
			// each package is announced by a trigger file named after it plus EXT_TRIGGER
			File files[] = UpdaterUtil.listFilesOnly(dirIncoming, EXT_TRIGGER);
			for (int i=0; i<files.length; i++) {
				File trigger = files[i];
				LOG.info(messages[24] + trigger.getName());
				// The package path is the trigger path with EXT_TRIGGER cut off, matching how
				// addIncomingUpdate names its triggers.
				File pkgFile = new File(trigger.getPath().substring(0, trigger.getPath().length() - EXT_TRIGGER.length()));
				processIncomingFile(pkgFile);
				// Both files are deleted whatever processIncomingFile did, so a package that
				// failed is not picked up again on a later run.
				trigger.delete();
				pkgFile.delete();
				UpdateStatusEvent.getInstance().purgeOldEvents();
			}
			// Thread.interrupted also clears the interrupt flag; when set, hot update future data
			// is skipped for this run, and the lock is still released.
			if (Thread.interrupted()) return;
			hotUpdtServer.handleFutureData();
		}
		finally {
			releaseLock();
		}
	}

	void markUpdateAsSent(File archivo) throws IOException {
		// Throws only when delete fails and the file still exists, so a file that is already gone
		// counts as sent.
		if (!archivo.delete() && archivo.isFile()) throw new IOException(messages[7] + archivo);
	}
	
	public HotUpdateServer getHotUpdateServer() {
		return hotUpdtServer;
	}

	/**
	 * Returns the array itself; loadServices always assigns new arrays instead of refilling old
	 * ones, so an array already handed out does not change on reload.
	 */
	public String[] getStoServices() {
		synchronized (servicesMutex) {
			return serviceNames;
		}
	}

	public String[] getStoAliases() {
		synchronized (servicesMutex) {
			return serviceAliases;
		}
	}

	public File getBaseFolder() {
		return dirBase;
	}

	/**
	 * Fills a full-size array and trims it; for example, with 5 services of which 2 have pending
	 * files, the 2 names are copied into a new array of length 2.
	 */
	public String[] getPendingTargetsToSend() {
		synchronized (servicesMutex) {
			String[] result = new String[serviceNames.length];
			int targetCount = 0;
			for (int i=0; i<serviceNames.length; i++) {
				// Pending updates are files with the extension dispatchPackage gives its copies.
				File[] updates = UpdaterUtil.listFilesOnly(new File(dirOutgoing, serviceNames[i]), messages[8]);
				if (updates.length > 0) result[targetCount++] = serviceNames[i];
			}
			if (targetCount == result.length) return result;
			String[] resultExact = new String[targetCount];
			System.arraycopy(result, 0, resultExact, 0, targetCount);
			return resultExact;
		}
	}

	public File[] getPendingUpdatesToSend(String idTarget) {
		return UpdaterUtil.listFilesOnly(new File(dirOutgoing, idTarget), messages[8]);
	}
	
	public void addIncomingUpdate(File srcFile) throws IOException {
		LOG.info(messages[14] + srcFile);
		File destFile = new File(dirIncoming, srcFile.getName());
		int counter = 1;
		// If the name is taken, digits are appended: "a" becomes "a1", then "a2"; after "a99" the
		// loop stops and the move is tried even if that name exists.
		while (destFile.exists() && counter < 100) {
			destFile = new File(dirIncoming, srcFile.getName() + "" + counter++);
		}
		if (counter > 1) LOG.info(messages[13] + destFile.getName());
		if (!FileHelper.move(srcFile, destFile)) {
			throw new IOException(messages[16] + srcFile + messages[15] + dirIncoming);
		}
		// The trigger is created only after the package is in place, so checkNewIncoming does not
		// find a trigger before its package has been moved; if the trigger cannot be made, the
		// moved package is deleted again.
		File destTrigger = new File(dirIncoming, destFile.getName() + EXT_TRIGGER);
		destTrigger.createNewFile();
		if (!destTrigger.isFile()) {
			destFile.delete();
			throw new IOException(messages[12] + destTrigger);
		}
	}
	
	public File getIncomingUpdatesFolder() {
		return dirIncoming;
	}
	
	/**
	 * Returns the live list, not a copy; synchronize on getDatabaseLock() when reading or changing
	 * it.
	 */
	public List getActivationHistory() {
		return vo.activationHistory;
	}
	
	public List getPendingActivations() {
		return vo.pendingActivations;
	}
	
	public Object getDatabaseLock() {
		return vo;
	}
	
	public void saveDatabase() throws IOException {
		// The stream is opened, and the file truncated, before the lock on vo is taken; only the
		// write itself is inside the lock.
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(dbFile));
		synchronized (vo) {
			try {
				oos.writeObject(vo);
			}
			finally {
				UpdaterUtil.close(oos);
			}
		}
	}
	
	/**
	 * Removes pending activations whose target lists are empty, then trims both histories from the
	 * front; for example, 13 activation records lose the 3 oldest.
	 */
	public void purgeDatabase() {
		synchronized (vo) {
			Iterator iPend = vo.pendingActivations.iterator();
			while (iPend.hasNext()) {
				if (((PendingActivation) iPend.next()).pendingTargets.size() == 0) iPend.remove();
				if (loopGuard) break;
			}
			while (vo.activationHistory.size() > MAX_HISTORY_SIZE) {
				vo.activationHistory.remove(0);
				if (loopGuard) break;
			}
			while (vo.timestampHistory.size() > MAX_TS_HISTORY_SIZE) {
				vo.timestampHistory.remove(0);
				if (loopGuard) break;
			}
		}
	}
	
	private void releaseLock() {
		try {
			if (lockHandle != null) {
				UpdateLockControl.releaseLock(lockHandle);
				lockHandle = null;
				if (lockAcquiredAt > -1) {
					long millsUsed = System.currentTimeMillis() - lockAcquiredAt;
					lockAcquiredAt = -1;
					LOG.debug(messages[20] + lockFile.getPath() + messages[17] + millsUsed);
				}
				else LOG.debug(messages[18] + lockFile.getPath());
			}
			else LOG.debug(messages[19]);
		}
		catch (Exception e) {
			LOG.fatal(messages[21], e);
		}
	}
	
	private boolean acquireLock() {
		try {
			// A first attempt is made; only if it returns null is a second call made with other
			// wait arguments, and only its failure makes the method give up.
			lockHandle = UpdateLockControl.acquireLock(lockFile.getPath(), 0, 1);
			if (lockHandle == null) {
				LOG.info(messages[28]);
				lockHandle = UpdateLockControl.acquireLock(lockFile.getPath(), 1000, 300);
				LOG.info(messages[29]);
				if (lockHandle == null) {
					LOG.error(messages[27]);
					return false;
				}
			}
			// Set only on success, so releaseLock reports a hold time only for a lock this method
			// actually obtained.
			lockAcquiredAt = System.currentTimeMillis();
			LOG.debug(messages[25] + lockFile.getPath());
			return true;
		}
		catch (Exception e) {
			LOG.error(messages[26], e);
			return false;
		}
	}

	private void purgeStaleTargets() {
		Set allTargets;
		// Names are copied into a set first, so the services mutex is released before the lock on
		// vo is taken and the two locks are never held together.
		synchronized (servicesMutex) {
			allTargets = new HashSet(serviceNames.length * 2);
			for (int i=0; i<serviceNames.length; i++) allTargets.add(serviceNames[i]);
		}
		synchronized (vo) {
			Iterator iter = vo.pendingActivations.iterator();
			while (iter.hasNext()) {
				PendingActivation pAct = (PendingActivation) iter.next();
				purgeInexistentTargets(allTargets, pAct.pendingTargets.iterator());
				if (loopGuard) break;
			}
			iter = vo.activationHistory.iterator();
			while (iter.hasNext()) {
				Activation act = (Activation) iter.next();
				purgeInexistentTargets(allTargets, act.getActivationTargets().iterator());
				purgeInexistentTargets(allTargets, act.getRollbackTargets().iterator());
				if (loopGuard) break;
			}
		}
	}
	
	private static void purgeInexistentTargets(Set allTargets, Iterator iTargets) {
		while (iTargets.hasNext()) {
			// Entries are compared by toString, which works both for plain target names and for
			// ActivationTarget, whose toString returns its id.
			if (!allTargets.contains(iTargets.next().toString())) iTargets.remove();
			if (loopGuard) break;
		}
	}
	
	private PersistentVo loadDatabase() throws IOException {
		if (!dbFile.exists()) return new PersistentVo();
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(dbFile));
		PersistentVo fileVo = null;
		try {
			fileVo = (PersistentVo) ois.readObject();
		}
		catch (ClassNotFoundException e) {
			throw new IOException(messages[33] + e);
		}
		finally {
			UpdaterUtil.close(ois);
		}
		// timestampHistory is the only non-final list in PersistentVo, so a database file that
		// carries no value for it is given a fresh list here.
		if (fileVo.timestampHistory == null) fileVo.timestampHistory = new LinkedList();
		return fileVo;
	}
	
	private static boolean assertFolders(File[] dirs) {
		for (int i=0; i<dirs.length; i++) {
			dirs[i].mkdirs();
			if (!dirs[i].isDirectory()) {
				LOG.error(messages[32] + dirs[i]);
				UiConnector.showMessage(I18nMessage.getInstance().getTextMessage(messages[31]));
				return false;
			}
			if (loopGuard) break;
		}
		return true;
	}
	
	private int nextSequence() {
		synchronized (vo) {
			vo.sequence++;
			// On overflow the counter wraps negative: Integer.MAX_VALUE plus one becomes
			// Integer.MIN_VALUE and is reset to 1.
			if (vo.sequence < 0) {
				LOG.info(messages[10] + vo.sequence + messages[11]);
				vo.sequence = 1;
			}
			try {
				saveDatabase();
			}
			catch (Exception e) {
				// A failed save is only logged; the new number is still returned and used.
				LOG.error(messages[9], e);
			}
			return vo.sequence;
		}
	}
	
	private void loadServices() {
		synchronized (servicesMutex) {
			// The services come from the current way's entry in the store configuration; if the
			// used service or its member list is missing, both arrays end up empty.
			UsedService usedService = ((Service) StoreDB.getInstance().getServices().getService().get(WayController.getCurrentWayName())).getUsedServices().getUsedService(messages[30]);
			List services = null;
			if (usedService == null || usedService.getMember() == null) services = new LinkedList();
			else services = usedService.getMember();
			serviceNames = new String[services.size()];
			serviceAliases = new String[services.size()];
			int i = 0;
			Iterator iter = services.iterator();
			while (iter.hasNext()) {
				Member member = (Member) iter.next();
				// serviceNames and serviceAliases are filled at the same index, so alias i belongs
				// to name i.
				serviceNames[i] = getServiceName(messages[30], member.getName());
				serviceAliases[i] = member.getAlias();
				i++;
				if (loopGuard) break;
			}
		}
	}
	
	private static String getServiceName(String prefix, String slot) {
		return prefix + ReportFormatter.setZerosOnLeft(slot, 4);
	}

	
	private int dispatchPackage(UpdatePackage pkgFile) throws IOException {
		int id = nextSequence();
		// The copy's file name joins the new id, the effective date, the timestamp and the
		// outgoing extension, with no separator between them.
		String newName = id + "" + pkgFile.getEffectiveDate() + "" + pkgFile.getTimestamp() + messages[8];

		// Non-numeric date or timestamp fields throw here after a sequence number has already been
		// used; processIncomingFile's generic catch then only logs.
		PkgData pkgData = new PkgData(id, Integer.parseInt(pkgFile.getEffectiveDate()), Long.parseLong(pkgFile.getTimestamp()));

		// no explicit targets means all services; unknown targets are dropped
		String[] targets = pkgFile.getTargets();
		synchronized (servicesMutex) {
			if (targets == null || targets.length == 0) {
				// A clone is used because unknown targets are nulled in place below; without it,
				// serviceNames itself would be emptied.
				targets = serviceNames.clone();
			}
			else {
				for (int i=0; i<targets.length; i++) {
					boolean targetOk = false;
					for (int j=0; j<serviceNames.length; j++) {
						if (serviceNames[j].equals(targets[i])) {
							targetOk = true;
							break;
						}
						if (loopGuard) break;
					}
					// An unknown name becomes null in the array returned by getTargets and is
					// skipped when copies are written.
					if (!targetOk) targets[i] = null;
				}
			}
		}

		boolean updateSent = false;
		synchronized (vo) {
			PendingActivation pActivation = new PendingActivation(pkgData);
			for (int i=0; i<targets.length; i++) {
				String target = targets[i];
				if (target != null) {
					updateSent = true;
					writeTargetPackage(id, pkgFile, target, newName);
					pActivation.pendingTargets.add(target);
				}
				if (loopGuard) break;
			}
			// Only when at least one copy was written is the pending record stored and saved;
			// otherwise a no-targets status event is registered and the sequence number stays
			// used.
			if (updateSent) {
				vo.pendingActivations.add(pActivation);
				saveDatabase();
			}
			else {
				UpdateStatusEvent.getInstance().registerEvent(pkgFile.getEffectiveDate(), pkgFile.getTimestamp(), UpdateStatusEvent.ERR_PKG_NO_TARGETS);
			}
		}
		return id;
	}
	
	private void writeTargetPackage(int id, UpdatePackage pkgFile, String target, String newName) throws IOException {
		File targetDir = new File(dirOutgoing, target);
		targetDir.mkdirs();
		File updateCopy = new File(targetDir, newName);
		UpdatePackageGenerator genCopy = null;
		try {
			genCopy = new UpdatePackageGenerator(updateCopy);
			// copyDataFrom carries over the header data, then the id is replaced with this
			// dispatch's sequence number.
			genCopy.copyDataFrom(pkgFile, false);
			genCopy.setId(id);
			byte[] buffer = new byte[2048];
			List entryList = pkgFile.getEntryList();
			Iterator iter = entryList.iterator();
			while (iter.hasNext()) {
				UpdatePackage.Entry entry = (UpdatePackage.Entry) iter.next();
				// Each target's copy holds only the entries meant for it; the buffer is reused for
				// all entries.
				if (!isEntryForTarget(entry, target)) continue;
				genCopy.addEntry(entry.getType(), entry.getOperation(), entry.getName(), entry.getPath(), entry.getTargets(), pkgFile.getEntryInputStream(entry), buffer);
				if (loopGuard) break;
			}
			genCopy.finalizePackage();
		}
		finally {
			UpdaterUtil.close(genCopy);
		}
	}

	
	private boolean isEntryForTarget(UpdatePackage.Entry entry, String target) {
		// An entry with no targets goes to every target.
		if (entry.getTargets() == null || entry.getTargets().length == 0) return true;
		String[] targets = entry.getTargets();
		for (int i=0; i<targets.length; i++) {
			if (target.equals(targets[i])) return true;
			if (loopGuard) break;
		}
		return false;
	}

	
	private void processIncomingFile(File pkgFile) {
		String fileName = pkgFile.getName();
		// fileId is the name up to the first dot and date is its first 8 characters; for
		// "abcdefghij.x" they are "abcdefghij" and "abcdefgh". Both are used only for status
		// events when the package header cannot be used.
		String fileId = fileName.indexOf('.') >= 0 ? fileName.substring(0, fileName.indexOf('.')) : fileName;
		String date = fileName.length() > 8 ? fileName.substring(0, 8) : fileName;
		// A trigger whose package file is missing records both a received event and an error
		// event.
		if (!pkgFile.isFile()) {
			LOG.warn(messages[5] + fileName + messages[3]);
			UpdateStatusEvent.getInstance().registerEvent(date, fileId, UpdateStatusEvent.PKG_RECEIVED_STORE);
			UpdateStatusEvent.getInstance().registerEvent(date, fileId, UpdateStatusEvent.ERR_NO_PKG_FOR_CTL);
			return;
		}
		UpdatePackage pkg = null;
		try {
			pkg = new UpdatePackage(pkgFile);

			UpdateStatusEvent.getInstance().registerEvent(pkg.getEffectiveDate(), pkg.getTimestamp(), UpdateStatusEvent.PKG_RECEIVED_STORE);

			if (isNewPackage(fileName, pkg)) {
				int dispatchId = dispatchPackage(pkg);
				LOG.info(messages[4] + pkgFile.getName() + messages[6] + dispatchId);
				hotUpdtServer.handleIncomingPkg(pkg);
			}
		}
		catch (PackageFormatException pfe) {
			LOG.error(messages[4] + pkgFile.getName() + messages[1], pfe);
			UpdateStatusEvent.getInstance().registerEvent(date, fileId, UpdateStatusEvent.PKG_RECEIVED_STORE);
			UpdateStatusEvent.getInstance().registerEvent(date, fileId, UpdateStatusEvent.ERR_PKG_IVALID_FORMAT);
		}
		catch (Exception e) {
			// Any other failure, including I/O errors from dispatching, is only logged and
			// registers no status event.
			LOG.error(messages[0] + pkgFile.getName() + messages[2], e);
		}
		finally {
			UpdaterUtil.close(pkg);
		}
	}
	
	private boolean isNewPackage(String pkgFileName, UpdatePackage pkg) {
		Long timestamp = new Long(pkg.getTimestamp());
		boolean isDuplicated = false;
		synchronized (vo) {
			// The first check looks for the timestamp joined with the description, the form this
			// method adds below.
			isDuplicated = vo.timestampHistory.contains(timestamp + "" + pkg.getDescription());
		}
		if (isDuplicated) {
			LOG.warn(messages[4] + pkgFileName + messages[22]);
			UpdateStatusEvent.getInstance().registerEvent(pkg.getEffectiveDate(), pkg.getTimestamp(), UpdateStatusEvent.ERR_PKG_DUP_TIMESTAMP);
			return false;
		}
		synchronized (vo) {
			// The shown code adds only joined strings, so this check on the bare Long can match
			// only entries that were read from an existing database file.
			isDuplicated = vo.timestampHistory.contains(timestamp);
		}
		if (isDuplicated) {
			LOG.warn(messages[4] + pkgFileName + messages[23]);
			UpdateStatusEvent.getInstance().registerEvent(pkg.getEffectiveDate(), pkg.getTimestamp(), UpdateStatusEvent.ERR_PKG_DUP_TIMESTAMP);
			return false;
		}
		synchronized (vo) {
			// The record is kept in memory here and reaches the file only on a later saveDatabase,
			// such as the one dispatchPackage does after writing copies.
			vo.timestampHistory.add(timestamp + "" + pkg.getDescription());
		}
		return true;
	}
	
	/**
	 * Any register insert or removal reloads the whole service list from the configuration.
	 */
	public void registerInserted(String serv, String name) {
		loadServices();
	}

	public void registerRemoved(String serv, String name) {
		loadServices();
	}
	
	/**
	 * Identifies a dispatched package; equals and hashCode use only the id, so two instances with
	 * the same id are equal even if their date or timestamp differ.
	 */
	public static final class PkgData implements Serializable {
		private static final long serialVersionUID = 4658897412563258462L;
		private final int id, effectiveDate;
		private final long timestamp;
		public PkgData(int id, int effectiveDate, long timestamp) {
			this.id = id;
			this.effectiveDate = effectiveDate;
			this.timestamp = timestamp;
		}
		public int getEffectiveDate() {
			return effectiveDate;
		}
		public int getId() {
			return id;
		}
		public long getTimestamp() {
			return timestamp;
		}
		public int hashCode() {
			return id;
		}						
		public boolean equals(Object obj) {
			return obj instanceof PkgData && ((PkgData) obj).id == id;
		}
	}
	
	/**
	 * Holds the target names that still have to take a package; purgeDatabase drops the record
	 * once the list is empty.
	 */
	public static final class PendingActivation implements Serializable {
		private static final long serialVersionUID = 7518466698772331451L;
		private final PkgData pkg;
		private final List pendingTargets;
		private PendingActivation(PkgData pkg) {
			this.pkg = pkg;
			pendingTargets = new LinkedList();
		}
		public List getPendingTargets() {
			return pendingTargets;
		}
		public PkgData getPkg() {
			return pkg;
		}
	}
	
	/**
	 * One target's part in an activation; toString returns the target id so stale-target purging
	 * can compare it against service names.
	 */
	public static final class ActivationTarget implements Serializable {
		private static final long serialVersionUID = 5262345162158746326L;
		private final String targetId;
		private final List pkgsActivated;
		private boolean failed;
		public ActivationTarget(String targetId) {
			this.targetId = targetId;
			pkgsActivated = new LinkedList();
		}
		public boolean isFailed() {
			return failed;
		}
		public void setFailed(boolean failed) {
			this.failed = failed;
		}
		public List getPkgsActivated() {
			return pkgsActivated;
		}
		public String getTargetId() {
			return targetId;
		}
		public String toString() {
			return targetId;
		}
	}
	
	/**
	 * Records one activation with the targets that activated and those that rolled back;
	 * purgeStaleTargets removes targets no longer configured from both lists.
	 */
	public static final class Activation implements Serializable {
		private static final long serialVersionUID = 2154876852196314789L;
		private final long activationId;
		private final List activationTargets;
		private final List rollbackTargets;
		public Activation(long activationId) {
			this.activationId = activationId;
			activationTargets = new LinkedList();
			rollbackTargets = new LinkedList();
		}
		public long getActivationId() {
			return activationId;
		}
		public List getActivationTargets() {
			return activationTargets;
		}
		public List getRollbackTargets() {
			return rollbackTargets;
		}
	}
	
	/**
	 * The root object written to and read from the database file; its fixed serialVersionUID means
	 * field changes must stay readable from existing files.
	 */
	private static final class PersistentVo implements Serializable {
		private static final long serialVersionUID = -6897421538463217586L;
		private int sequence;
		private final List activationHistory = new LinkedList();
		private final List pendingActivations = new LinkedList();
		private List timestampHistory = new LinkedList();
	}


 /**
  * classForName turns ClassNotFoundException into NoClassDefFoundError; getMessageVector fills the
  * 34 messages entries; decrypt XORs each char with a key picked by its position modulo 5 and
  * interns the result.
  */
 static java.lang.Class cachedClass$com$selsavia$way$update$UpdateServer; static java.lang.Class classForName(String classname){	try	{		return java.lang.Class.forName(classname);	}	catch (java.lang.ClassNotFoundException cnfe)	{		throw new java.lang.NoClassDefFoundError(cnfe.getMessage());	} } private static String[] getMessageVector() { String[] strings = new String[34]; strings[0] = decrypt(toChars("")); strings[1] = decrypt(toChars("")); strings[2] = decrypt(toChars("")); strings[3] = decrypt(toChars("")); strings[4] = decrypt(toChars("")); strings[5] = decrypt(toChars("")); strings[6] = decrypt(toChars("")); strings[7] = decrypt(toChars("")); strings[8] = decrypt(toChars("")); strings[9] = decrypt(toChars("")); strings[10] = decrypt(toChars("")); strings[11] = decrypt(toChars("")); strings[12] = decrypt(toChars("")); strings[13] = decrypt(toChars("")); strings[14] = decrypt(toChars("")); strings[15] = decrypt(toChars("")); strings[16] = decrypt(toChars("")); strings[17] = decrypt(toChars("")); strings[18] = decrypt(toChars("")); strings[19] = decrypt(toChars("")); strings[20] = decrypt(toChars("")); strings[21] = decrypt(toChars("")); strings[22] = decrypt(toChars("")); strings[23] = decrypt(toChars("")); strings[24] = decrypt(toChars("")); strings[25] = decrypt(toChars("")); strings[26] = decrypt(toChars("")); strings[27] = decrypt(toChars("")); strings[28] = decrypt(toChars("")); strings[29] = decrypt(toChars("")); strings[30] = decrypt(toChars("")); strings[31] = decrypt(toChars("")); strings[32] = decrypt(toChars("")); strings[33] = decrypt(toChars("")); return strings; }private static char[] toChars(String s) {	char[] chars = s.toCharArray();if (chars.length == 1) chars[0] = (char) (((int) chars[0]) ^ 119);return chars;}private static String decrypt(char[] chars) {for (int i=0, l=chars.length; i<l; i++) {char c = chars[i];switch (i % 5) {case 0:c ^= 75;break;case 1:c ^= 57;break;case 2:c ^= 119;break;case 3:c ^= 66;break;default:c ^= 119;break;}chars[i] = c;}return (new String(chars)).intern(); }
}
