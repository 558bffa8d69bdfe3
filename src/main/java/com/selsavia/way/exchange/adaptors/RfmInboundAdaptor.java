package com.selsavia.way.exchange.adaptors;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.services.Member;
import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.config.wrappers.services.UsedService;
import com.selsavia.arch.datatypes.IExchangeAdaptor;
import com.selsavia.arch.exception.recoverable.FileServerConnectionException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.update.UpdatePackageGenerator;
import com.selsavia.arch.update.UpdaterUtil;
import com.selsavia.arch.util.FileUpdateHelper;
import com.selsavia.arch.util.applyUpdate.ApplyUpdateHelper;
import com.selsavia.arch.util.script.ReportFormatter;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.way.core.WayController;
import com.selsavia.way.exchange.HttpsCertTruster;
import com.selsavia.way.presentation.UiConnector;
import com.selsavia.way.update.IUpdateAdaptor;
import com.selsavia.way.update.UpdateServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Exchange adaptor for RFM. It fetches update packages from the RFM server,
 * placing them on the 'incoming' directory to be processed by the Update
 * Manager.
 */
public class RfmInboundAdaptor implements IExchangeAdaptor, IUpdateAdaptor {
	public static final String SAVED_RESULT_FILE_NAME = decode(toChars(""));
	/** Directory for control files used by PathWay itself. */
	public static final String DIR_CONTROL = decode(toChars(""));
	/** Directory for files received through the RFM server. */
	public static final String DIR_INCOMING = decode(toChars(""));
	/** Directory for history files from processed RFM packages. */
	public static final String DIR_HISTORY = decode(toChars(""));
	/** Directory for files to send to the RFM server. */
	public static final String DIR_TOSEND = decode(toChars(""));
	/** Directory for backup copies of sent files. */
	public static final String DIR_BACKUP = decode(toChars(""));
	/** Control file with list of downloaded files. */
	public static final String FILE_CONTROL = decode(toChars(""));
	/** Extension used to identify trigger files for RFM packages */
	private static final String EXT_TRIGGER = decode(toChars(""));
	/** Location of connector implementation. */
	private static final String PARAM_CLASS_CONNECTOR = decode(toChars(""));
	/** Host of the RFM server. */
	private static final String PARAM_RFM_HOST = decode(toChars(""));
	/** Username used to log into the RFM server with the connector. */
	private static final String PARAM_RFM_USER = decode(toChars(""));
	/** Password used to log into the RFM server with the connector. */
	private static final String PARAM_RFM_PWD = decode(toChars(""));
	/** HSU used to access the RFM server. */
	private static final String PARAM_RFM_HSU = decode(toChars(""));
	/**
	 * Full path to the PathWay directory where files from RFM should be placed.
	 */
	private static final String PARAM_RFM_INBOUND_PATH = decode(toChars(""));
	/** Number of seconds between checks to the RFM server. */
	private static final String PARAM_CHECK_INTERVAL = decode(toChars(""));
	/** Number of seconds before checking for the first time. */
	private static final String PARAM_INITIAL_DELAY = decode(toChars(""));
	/** Number of days of received files to keep on disk. */
	private static final String PARAM_DAYS_TO_KEEP_ON_DISK = decode(toChars(""));
	/**
	 * Number of seconds left to reuse a previous download list (only works for
	 * an immediate re-connection).
	 */
	private static final String PARAM_CACHE_TIMEOUT = decode(toChars(""));
	/**
	 * List of suffixes (separated with |) which should be "ignored" - it is not
	 * just filtered, but useless data is not downloaded at all.
	 */
	private static final String PARAM_IGNORE = decode(toChars(""));
	/**
	 * List of services (separated with |) to filter for "product images"
	 * packages.
	 */
	private static final String PARAM_FILTER_IMGS = decode(toChars(""));
	/** Entry keyword for product images packages. */
	private static final String KEYWORD_IMAGES_FILE = decode(toChars(""));
	/** Entry keyword for HOT product images packages. */
	private static final String KEYWORD_HOT_IMAGES_FILE = decode(toChars(""));
	/** Encoded texts used by this class. */
	private static final String STRINGS[] = new String[73];

	static {
		STRINGS[0] = decode(toChars(""));
		STRINGS[1] = decode(toChars(""));
		STRINGS[2] = decode(toChars(""));
		STRINGS[3] = decode(toChars(""));
		STRINGS[4] = decode(toChars(""));
		STRINGS[5] = decode(toChars(""));
		STRINGS[6] = decode(toChars(""));
		STRINGS[7] = decode(toChars(""));
		STRINGS[8] = decode(toChars(""));
		STRINGS[9] = decode(toChars(""));
		STRINGS[10] = decode(toChars(""));
		STRINGS[11] = decode(toChars(""));
		STRINGS[12] = decode(toChars(""));
		STRINGS[13] = decode(toChars(""));
		STRINGS[14] = decode(toChars(""));
		STRINGS[15] = decode(toChars(""));
		STRINGS[16] = decode(toChars(""));
		STRINGS[17] = decode(toChars(""));
		STRINGS[18] = decode(toChars(""));
		STRINGS[19] = decode(toChars(""));
		STRINGS[20] = decode(toChars(""));
		STRINGS[21] = decode(toChars(""));
		STRINGS[22] = decode(toChars(""));
		STRINGS[23] = decode(toChars(""));
		STRINGS[24] = decode(toChars(""));
		STRINGS[25] = decode(toChars(""));
		STRINGS[26] = decode(toChars(""));
		STRINGS[27] = decode(toChars(""));
		STRINGS[28] = decode(toChars(""));
		STRINGS[29] = decode(toChars(""));
		STRINGS[30] = decode(toChars(""));
		STRINGS[31] = decode(toChars(""));
		STRINGS[32] = decode(toChars(""));
		STRINGS[33] = decode(toChars(""));
		STRINGS[34] = decode(toChars(""));
		STRINGS[35] = decode(toChars(""));
		STRINGS[36] = decode(toChars(""));
		STRINGS[37] = decode(toChars(""));
		STRINGS[38] = decode(toChars(""));
		STRINGS[39] = decode(toChars(""));
		STRINGS[40] = decode(toChars(""));
		STRINGS[41] = decode(toChars(""));
		STRINGS[42] = decode(toChars(""));
		STRINGS[43] = decode(toChars(""));
		STRINGS[44] = decode(toChars(""));
		STRINGS[45] = decode(toChars(""));
		STRINGS[46] = decode(toChars(""));
		STRINGS[47] = decode(toChars(""));
		STRINGS[48] = decode(toChars(""));
		STRINGS[49] = decode(toChars(""));
		STRINGS[50] = decode(toChars(""));
		STRINGS[51] = decode(toChars(""));
		STRINGS[52] = decode(toChars(""));
		STRINGS[53] = decode(toChars(""));
		STRINGS[54] = decode(toChars(""));
		STRINGS[55] = decode(toChars(""));
		STRINGS[56] = decode(toChars(""));
		STRINGS[57] = decode(toChars(""));
		STRINGS[58] = decode(toChars(""));
		STRINGS[59] = decode(toChars(""));
		STRINGS[60] = decode(toChars(""));
		STRINGS[61] = decode(toChars(""));
		STRINGS[62] = decode(toChars(""));
		STRINGS[63] = decode(toChars(""));
		STRINGS[64] = decode(toChars(""));
		STRINGS[65] = decode(toChars(""));
		STRINGS[66] = decode(toChars(""));
		STRINGS[67] = decode(toChars(""));
		STRINGS[68] = decode(toChars(""));
		STRINGS[69] = decode(toChars(""));
		STRINGS[70] = decode(toChars(""));
		STRINGS[71] = decode(toChars(""));
		STRINGS[72] = decode(toChars(""));
	}

	private static final Log LOG = LogFactory.getLog(loadClass(decode(toChars(""))));
	/** Last instance that was successfully started. */
	private static RfmInboundAdaptor lastStartedInstance = null;
	/** Host of the RFM server. */
	private String rfmHost = "";
	/** Username used to log into the RFM server. */
	private String rfmUser = "";
	/** Password used to log into the RFM server. */
	private String rfmPassword = "";
	/** HSU used to access the RFM server. */
	private String rfmHsu = "";
	/** Full path where files from RFM should be placed (PathWay directory). */
	private String inboundPath = STRINGS[72];
	/** List of suffixes which should be ignored. */
	private String[] ignoredSuffixes = new String[0];
	/** Base directory for operation. */
	private File baseDir;
	/** Private directory for control files used by PathWay itself. */
	private File controlDir;
	/** Public directory for files received through the RFM server. */
	private File incomingDir;
	/** History files from processed RFM packages. */
	private File historyDir;
	/** Directory for files to send to the RFM server. */
	private File toSendDir;
	/** Directory for backup copies of sent files. */
	private File backupDir;
	/** Control file with list of downloaded files */
	private File controlFile;
	/** Location of the 'connector' implementation. */
	private String connectorClassName = STRINGS[71];
	/** One minute expresed in milisseconds. */
	private static final int ONE_MINUTE = 60 * 1000;
	/** Minimum time interval in milisseconds between checks to the server. */
	private int checkIntervalMs = 10 * 60 * ONE_MINUTE; // 10 hours
	/** Initial delay (after starting) before the first check to the server. */
	private int initialDelayMs = ONE_MINUTE;
	/** Number of days of trigger files to keep on disk (history). */
	private int daysToKeepOnDisk = 10;
	/**
	 * Time interval in milisseconds for reuse of previously downloaded
	 * information
	 */
	private int cacheTimeoutMs = 10 * ONE_MINUTE;
	/**
	 * System time from last data synchronization with the server, or zero if
	 * never synchronized.
	 */
	private long lastSyncTime = 0;
	/**
	 * System time from last check (synchronization) with the server, OK or not.
	 */
	private long lastCheckTime = 0;
	private boolean updateInProgress = false;
	/** Value to control the application of {@link #initialDelayMs}. */
	private boolean firstCheck = true;
	private ServerConnector serverConnector = null;
	/** List of previously downloaded files. */
	private Collection downloadedFiles = new ArrayList(0);
	/** All member names (for the services compatible with RFM operation). */
	private String[] memberServiceNames;
	/**
	 * List of services to target in the update packages of product images.
	 */
	private String[] imageTargets = null;

	private synchronized void execute() {
		LOG.debug(STRINGS[64]);
		boolean fullSync = false;
		updateInProgress = true;

		try {
			if (lastSyncTime == 0
					|| System.currentTimeMillis() - lastSyncTime >= cacheTimeoutMs) {
				fullSync = true;
			}

			boolean imagesProcessed = false;

			if (fullSync && serverConnector != null) {
				// synchronize file list with the server

				LOG.debug(STRINGS[63]);
				List toDownload = fetchDownloadList();

				LOG.debug(STRINGS[62]);
				imagesProcessed = removeUnlisted(toDownload);

				LOG.debug(STRINGS[60]);
				boolean downloadedFiles = downloadNewFiles(filterFilesToDownload(toDownload));

				if (downloadedFiles) {
					LOG.debug(STRINGS[59]);
				}
			}

			logStatus(STRINGS[61]);

			File[] pkgTriggers;

			pkgTriggers = findTriggeredPackages(STRINGS[4]);
			applyPackages(pkgTriggers);

			pkgTriggers = findTriggeredPackages(STRINGS[0]);
			packageImages(pkgTriggers, imagesProcessed);

			pkgTriggers = findTriggeredPackages(STRINGS[2]);
			packageHotImages(pkgTriggers, imagesProcessed);

			logStatus(STRINGS[65]);

			removeOldFiles();

		} finally {
			LOG.debug(STRINGS[58]);
			if (fullSync) {
				lastSyncTime = System.currentTimeMillis();
			}
			updateInProgress = false;
			lastCheckTime = System.currentTimeMillis();
		}
	}

	private boolean removeUnlisted(List downloadList) {
		if (downloadList == null || downloadList.size() == 0) {
			return false;
		}

		Set imgFiles = new HashSet(downloadList.size() / 10);
		Set hotImgFiles = new HashSet(downloadList.size() / 10);

		for (Iterator it = downloadList.iterator(); it.hasNext();) {
			String fileName = (String) it.next(); 
			String dirName = FileUpdateHelper.getDownloadType(fileName);

			if (STRINGS[0].equals(dirName)) {
				imgFiles.add(FileUpdateHelper.getDownloadFileName(fileName));
			} else if (STRINGS[2].equals(dirName)) {
				hotImgFiles.add(FileUpdateHelper.getDownloadFileName(fileName));
			}
		}

		boolean anyRemoved = false;

		// retrieve sets of existing files
		File[] existingImgs = new File(historyDir, STRINGS[0]).listFiles();
		File[] existingHotImgs = new File(historyDir, STRINGS[2]).listFiles();

		LOG.info(STRINGS[1]);
		anyRemoved = anyRemoved | deleteUnlisted(existingImgs, imgFiles);
		LOG.info(STRINGS[3]);
		return anyRemoved | deleteUnlisted(existingHotImgs, hotImgFiles);
	}

	/**
	 * Delete from disk files in an array that aren't listed in a Set of names
	 * 
	 * @param toCheck
	 * @param validNames
	 * @return true if any file was removed
	 */
	private boolean deleteUnlisted(File[] toCheck, Set validNames) {
		boolean anyRemoved = false;

		for (int i = 0; toCheck != null && i < toCheck.length; i++) {
			if (toCheck[i].isFile()) {
				String shortName = toCheck[i].getName();

				if (!validNames.contains(shortName)) {
					// not found... remove it!
					LOG.info(STRINGS[20] + shortName);
					toCheck[i].delete();
					anyRemoved = true;
				}
			}
		}

		return anyRemoved;
	}

	/**
	 * Get list of files available for transfer on the server. This always gets
	 * data from the server, not a previously fetched list.
	 * 
	 * @return
	 */
	private List fetchDownloadList() {
		LOG.trace(STRINGS[39]);
		// return an empty list, if an error occurs
		List result = new LinkedList();

		try {
			result = serverConnector.getListToDownload(rfmUser, rfmPassword,
					rfmHsu);

			if (result != null && result.size() == 1) {
				result.remove(STRINGS[40]);
			}
		} catch (Exception e) {
			LOG.error(STRINGS[41], e);
		}

		return result;
	}

	/**
	 * Find packages in a directory which have a corresponding trigger file
	 * (same name as the package plus the trigger extension).
	 * 
	 * @return triggered packages (trigger files are NOT returned)
	 */
	private File[] findTriggeredPackages(String srcDir) {
		File triggerFile;
		File pkgFile;
		File pkgDir = new File(incomingDir, srcDir);
		File[] files = null;
		List triggeredFiles = new LinkedList();

		if (pkgDir.isDirectory()) {
			files = pkgDir.listFiles();

			for (int i = 0; files != null && i < files.length; i++) {
				if (!files[i].isFile()
						|| !files[i].getName().toLowerCase().endsWith(
								EXT_TRIGGER)) {
					continue;
				}

				// we have a trigger file!
				triggerFile = files[i];

				// find corresponding package file
				pkgFile = new File(triggerFile.getPath().substring(
						0,
						triggerFile.getPath().length() - EXT_TRIGGER.length()));

				if (pkgFile.isFile()) {
					triggeredFiles.add(pkgFile);
				} else {
					// no package... remove trigger
					LOG.info(STRINGS[52] + triggerFile);
					triggerFile.delete();
				}
			}
		}

		return (File[]) triggeredFiles
				.toArray(new File[triggeredFiles.size()]);
	}

	/**
	 * Update list os known downloaded files, in memory and on disk.
	 */
	private void recordDownloaded(List localNames) {
		LOG.trace(STRINGS[11]);
		downloadedFiles.addAll(localNames);

		try {
			FileHelper.saveAsList(downloadedFiles, controlFile);
		} catch (IOException e) {
			LOG.fatal(STRINGS[12], e);
		}
	}

	/**
	 * Retrieve files from the server.
	 * 
	 * @param filesToDownload
	 * @return true if some command was sent to the server, even if no files were
	 *         downloaded.
	 */
	private boolean downloadNewFiles(List filesToDownload) {
		if (filesToDownload == null || filesToDownload.size() == 0) {
			// no commands send to the server, nothing to do.
			return false;
		}

		LOG.trace(STRINGS[67]);
		try {
			List downloaded = serverConnector.downloadFiles(rfmUser,
					rfmPassword, rfmHsu, incomingDir, filesToDownload);

			recordDownloaded(downloaded);
			LOG.trace(STRINGS[68]);

			if (downloaded.size() < filesToDownload.size()) {
				LOG
						.warn(STRINGS[69]
								+ (filesToDownload.size() - downloaded.size()));
			}
		} catch (FileServerConnectionException e) {
			LOG.error(STRINGS[70], e);

			return false;
		}

		return true;
	}

	/**
	 * Select only the list of files which haven't been downloaded yet.
	 * 
	 * @param fullList
	 * @return
	 */
	private List filterFilesToDownload(List fullList) {
		List filteredList = new ArrayList(0);

		if (fullList != null) {
			removeIgnored(fullList);

			int fullSize = (fullList != null ? fullList.size() : 0);
			LOG.trace(STRINGS[45] + fullSize);

			int downloadedSize = (downloadedFiles != null ? downloadedFiles
					.size() : 0);
			LOG.trace(STRINGS[44] + downloadedSize);

			filteredList = FileUpdateHelper.getFilesToDownload(downloadedFiles,
					fullList);

			int filteredSize = (filteredList != null ? filteredList.size() : 0);
			if (filteredSize > 0) {
				LOG.trace(STRINGS[43] + filteredSize);
			}
		}

		if (filteredList == null || filteredList.size() == 0) {
			LOG.trace(STRINGS[46]);
		}

		return filteredList;
	}

	/**
	 * Remove from the given list all files that shold be ignored.
	 * 
	 * @param fullList
	 */
	private void removeIgnored(List fullList) {
		if (ignoredSuffixes.length > 0) {
			for (Iterator it = fullList.iterator(); it.hasNext();) {
				String fileName = (String) it.next();

				for (int i = 0; i < ignoredSuffixes.length; i++) {
					if (fileName.endsWith(ignoredSuffixes[i])) {
						it.remove();
						break;
					}
				}
			}
		}
	}

	/**
	 * Remove old files from the 'history' directory.
	 */
	private void removeOldFiles() {
		LOG.info(STRINGS[56] + daysToKeepOnDisk + STRINGS[55]);
		File pkgDir = new File(historyDir, STRINGS[4]);

		// remove package files older than the business day minus the days to keep
		String wayCurrentDate = WayController.getInstance().getWayBusinessDay();
		Date wayDate = (wayCurrentDate != null ? DateWrapper
				.createDate(wayCurrentDate) : new Date());
		int numRemoved = FileUpdateHelper.removeOldFiles(pkgDir,
				daysToKeepOnDisk, wayDate);

		if (numRemoved <= 0) {
			LOG.trace(STRINGS[53]);
		} else {
			LOG.trace(STRINGS[54] + numRemoved);
		}
	}

	/**
	 * Move a package file to the history directory and delete its trigger
	 * file.
	 * 
	 * @param pkg -
	 *            package to move.
	 */
	private void moveToHistory(File pkg) {
		// identify to which subdirectory the pkg corresponds
		String subDir = pkg.getParentFile().getName();

		File destDir = new File(historyDir, subDir);
		File histItem = new File(destDir, pkg.getName());
		destDir.mkdirs();

		File oldTrg = new File(pkg.getPath() + EXT_TRIGGER);
		oldTrg.delete();

		// move files
		if (!FileHelper.move(pkg, histItem)) {
			LOG.error(STRINGS[21]
					+ pkg.getName());

			// remove file from the "incoming" directory, to avoid an
			// endless loop with a invalid/unkown file.
			pkg.delete();
		}
	}

	/** Convert from RFM's package timestamp to the format used by PathWay. */
	private static String convertRfmPkgTimestamp(String timestamp) {
		String conversion = timestamp;

		// complete a short timestamp with the missing trailing characters
		if (timestamp.length() < 17) {
			conversion += STRINGS[19].substring(timestamp.length());
		}

		return conversion;
	}

	/**
	 * Apply packages to this node, creating one update package for each
	 * received. This method does NOT apply the packages immediatelly, but lets
	 * the UpdateManager take care of it at later time.
	 * 
	 * @param pkgFiles -
	 *            packages ready to be imported by the update manager.
	 */
	private void applyPackages(File[] pkgFiles) {
		if (pkgFiles.length <= 0) {
			return;
		}

		try {
			UpdateServer updateServer = WayController.getInstance()
					.getUpdateManager().getUpdateServer();

			LOG.info(STRINGS[35]);

			for (int i = 0; i < pkgFiles.length; i++) {
				// process one package of items ready to be applied.
				String pkgName = pkgFiles[i].getName();
				LOG.info(STRINGS[37] + pkgName);

				// effective date and timestamp are obtained from the RFM
				// package name.
				String uniformVersion = ApplyUpdateHelper
						.getUpdateEffectiveDate(pkgName);
				String timestamp = convertRfmPkgTimestamp(ApplyUpdateHelper
						.getUpdateTimestamp(pkgName));
				UpdatePackageGenerator up = null;

				// use a temporary file for the new package
				File tmpFile = File.createTempFile(STRINGS[16],
						STRINGS[13]);
				try {
					up = new UpdatePackageGenerator(tmpFile);
					up.setDescription("", STRINGS[38]);
					up.setType(0);
					up.setEffectiveDate(uniformVersion);
					up.setTimestamp(timestamp);

					// convert data from the RFM package
					ExportPackageHandler.convertDataPackage(pkgFiles[i], up);

					up.finalizePackage();

					updateServer.addIncomingUpdate(tmpFile);

					// move original RFM file to history directory
					moveToHistory(pkgFiles[i]);
				} finally {
					UpdaterUtil.close(up);
					tmpFile.delete();
				}
			}
		} catch (IOException e) {
			LOG.fatal(STRINGS[36], e);
		}
	}

	/**
	 * Move triggered product images files to the history directory and convert
	 * the images directory to a PathWay compatible update package.
	 * 
	 * @param imageTriggers -
	 *            image packages ready to be imported by the update manager.
	 * @param anyDownloaded -
	 *            true if some file was processed recently.
	 */
	private void packageImages(File[] imageTriggers, boolean anyDownloaded) {
		if (!anyDownloaded && imageTriggers.length <= 0) {
			// nothing!
			return;
		}

		try {
			// all files from the images directory go into one PathWay
			// package file, with only one timestamp and one version.
			for (int i = 0; i < imageTriggers.length; i++) {
				moveToHistory(imageTriggers[i]);
			}

			LOG.info(STRINGS[15]);

			// moves files from the images directory to a single file
			File imagesHgd = ExportPackageHandler.generateImagesPackage(
					new File(historyDir, STRINGS[0]), STRINGS[14]);

			LOG.info(STRINGS[17]);

			// use a temporary file for the new package
			File tmpFile = File.createTempFile(STRINGS[16], STRINGS[13]);
			buildImagesPackage(imagesHgd, tmpFile, false);

			WayController.getInstance().getUpdateManager()
					.getUpdateServer().addIncomingUpdate(tmpFile);
		} catch (Exception e) {
			LOG.error(STRINGS[18], e);
		}
	}

	/**
	 * Move triggered HOT product images files to the history directory and
	 * convert the hot-images directory to a PathWay compatible update package.
	 * 
	 * @param imageTriggers -
	 *            image packages ready to be imported by the update manager.
	 * @param anyDownloaded -
	 *            true if some file was processed recently.
	 */
	private void packageHotImages(File[] imageTriggers, boolean anyDownloaded) {
		if (!anyDownloaded && imageTriggers.length <= 0) {
			return;
		}

		// all files from the hot-images directory go into one PathWay
		// package file, with only one timestamp and one version.
		LOG.info(STRINGS[32]);

		try {
			for (int i = 0; i < imageTriggers.length; i++) {
				moveToHistory(imageTriggers[i]);
			}

			// moves files from the images directory to a single file
			File imagesHgd = ExportPackageHandler.generateImagesPackage(
					new File(historyDir, STRINGS[2]), STRINGS[34]);

			LOG.info(STRINGS[33]);

			// use a temporary file for the new package
			File tmpFile = File.createTempFile(STRINGS[16], STRINGS[13]);
			buildImagesPackage(imagesHgd, tmpFile, true);

			WayController.getInstance().getUpdateManager().getUpdateServer()
					.addIncomingUpdate(tmpFile);
		} catch (Exception e) {
			LOG.error(STRINGS[31], e);
		}
	}

	/**
	 * Build update package for images.
	 * 
	 * @param imagesHgd
	 * @param pkgFile
	 * @param hotImages
	 * @throws IOException
	 */
	private void buildImagesPackage(File imagesHgd, File pkgFile,
			boolean hotImages) throws IOException {
		UpdatePackageGenerator up = null;
		Date now = new Date();
		String fileKeyword = (hotImages ? KEYWORD_HOT_IMAGES_FILE
				: KEYWORD_IMAGES_FILE);

		try {
			up = new UpdatePackageGenerator(pkgFile);
			up.setDescription("", STRINGS[48]);
			up.setOnFailure(0);
			up.setType(1);
			up.setEffectiveDate(now);
			up.setTimestamp(now);

			if (hotImages) {
				up.setTargets(new String[] { STRINGS[2] });
			} else {
				up.setTargets(this.imageTargets);
			}

			up.addEntry(0, 0, fileKeyword, "",
					new FileInputStream(imagesHgd),
					null);
			up.finalizePackage();

		} finally {
			UpdaterUtil.close(up);
		}
	}

	private static String getServiceName(String prefix, String memberName) {
		return prefix + ReportFormatter.setZerosOnLeft(memberName, 4);
	}

	public boolean start(Map autoStartArguments) {
		LOG.info(STRINGS[26]);

		rfmHost = ((Parameter) autoStartArguments.get(PARAM_RFM_HOST)).getValue();
		rfmUser = ((Parameter) autoStartArguments.get(PARAM_RFM_USER)).getValue();
		rfmPassword = ((Parameter) autoStartArguments.get(PARAM_RFM_PWD))
				.getValue();
		rfmHsu = ((Parameter) autoStartArguments.get(PARAM_RFM_HSU)).getValue();

		loadParameters(autoStartArguments);
		loadMemberServiceNames();

		baseDir = new File(inboundPath);
		controlDir = new File(baseDir, DIR_CONTROL);
		controlFile = new File(controlDir, FILE_CONTROL);
		incomingDir = new File(baseDir, DIR_INCOMING);
		historyDir = new File(baseDir, DIR_HISTORY);
		toSendDir = new File(baseDir, DIR_TOSEND);
		backupDir = new File(baseDir, DIR_BACKUP);

		File pkgDir = new File(incomingDir, STRINGS[4]);
		File imagesDir = new File(incomingDir, STRINGS[0]);
		File hotImagesDir = new File(incomingDir, STRINGS[2]);

		// ensure all dependent directories are created
		if (!ensureDirectories(new File[] { baseDir, controlDir, incomingDir,
				historyDir, toSendDir, backupDir, pkgDir, imagesDir,
				hotImagesDir })) {
			return false;
		}

		// ensure all dependent files are created
		if (!ensureFiles(new File[] { controlFile })) {
			return false;
		}

		logStatus(STRINGS[28]);
		try {
			LOG.info(STRINGS[30]);
			this.downloadedFiles = new TreeSet();
			FileHelper.readAsList(controlFile, this.downloadedFiles);
			LOG.info(STRINGS[29] + downloadedFiles.size());
		} catch (IOException e) {
			LOG.error(STRINGS[27], e);
			UiConnector.showMessage(I18nMessage.getInstance().getTextMessage(STRINGS[9]));

			return false;
		}

		// if some property isn't defined, or their values are empty,
		// the connector is created without a host.
		if (this.anyEmpty(new String[] { rfmHost, rfmHsu, rfmPassword,
				rfmUser })) {
			LOG.warn(STRINGS[25]);
			LOG.info(STRINGS[23]);
			this.serverConnector = new ServerConnector(connectorClassName);
		} else {
			try {
				this.serverConnector = new ServerConnector(connectorClassName,
						rfmHost);
			} catch (Throwable e) {
				this.serverConnector = null;

				LOG.fatal(STRINGS[24] + rfmHost);
				UiConnector.showMessage(I18nMessage.getInstance().getTextMessage(STRINGS[9]));
			}
		}

		HttpsCertTruster.checkIgnoreCertificates();
		lastCheckTime = System.currentTimeMillis();

		WayController.getInstance().getUpdateManager()
				.registerUpdateAdaptor(this);
		LOG.debug(STRINGS[22]);

		lastStartedInstance = this;

		showSavedResult();

		return true;
	}

	private boolean anyEmpty(String[] strings) {
		for (int i = 0; i < strings.length; i++) {
			// some property is null or a zero-length string
			if (strings[i] == null || strings[i].length() <= 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Check if a result from a previous operation was stored, and show it to
	 * the user.
	 */
	private void showSavedResult() {
		File resultFile = new File(StoreDB.getInstance()
				.getResourcesLocation(), SAVED_RESULT_FILE_NAME);

		if (resultFile.exists()) {
			try {
				String messages = FileHelper.read(resultFile);
				resultFile.delete();

				UiConnector.showMessageDialog(messages, false);
			} catch (Exception e) {
				LOG.error(STRINGS[47], e);
			}
		}
	}

	/**
	 * Log the number of files in each history subdirectory.
	 * 
	 * @param additionalMessage
	 */
	private void logStatus(String additionalMessage) {
		final String dirNames[] = { STRINGS[4], STRINGS[0],
				STRINGS[2] };

		StringBuffer logBuffer = new StringBuffer();
		logBuffer.append(STRINGS[6]);

		for (int i = 0; i < dirNames.length; i++) {
			logBuffer.append(STRINGS[5]).append(dirNames[i]).append(
					STRINGS[7]);
			logBuffer.append(UpdaterUtil.listFilesOnly(
					new File(historyDir, dirNames[i])).length);
			logBuffer.append("");
		}

		logBuffer.append("");

		if (additionalMessage != null) {
			logBuffer.append(" ").append(additionalMessage).append("");
		}

		LOG.info(logBuffer);
	}

	/**
	 * Ensure directories exist. Makes all directories to send/receive files.
	 * 
	 * @return true if all directories could be created or already existed.
	 */
	private boolean ensureDirectories(File[] dirs) {
		for (int i = 0; i < dirs.length; i++) {
			dirs[i].mkdirs();

			if (!dirs[i].isDirectory()) {
				LOG.error(STRINGS[10]
						+ dirs[i]);

				UiConnector.showMessage(I18nMessage.getInstance().getTextMessage(STRINGS[9]));

				return false;
			}
		}

		return true;
	}

	private boolean ensureFiles(File[] files) {
		for (int i = 0; i < files.length; i++) {
			files[i].getParentFile().mkdirs();

			try {
				files[i].createNewFile();
			} catch (Exception e) {
				LOG.error(STRINGS[42] + files[i], e);

				UiConnector.showMessage(I18nMessage.getInstance().getTextMessage(STRINGS[9]));

				return false;
			}
		}
		return true;
	}

	/**
	 * Load names of member services. If member services don't exist, the array
	 * is filled with 0 elements.
	 */
	private void loadMemberServiceNames() {
		UsedService usedService = ((Service) StoreDB.getInstance()
				.getServices().getService().get(
						WayController.getCurrentWayName()))
				.getUsedServices().getUsedService(STRINGS[2]);

		if (usedService == null || usedService.getMember() == null) {
			this.memberServiceNames = new String[0];
		} else {
			ArrayList members = usedService.getMember();
			this.memberServiceNames = new String[members.size()];

			for (int i = 0; i < memberServiceNames.length; i++) 
			{
				Member member = (Member) members.get(i);
				this.memberServiceNames[i] = getServiceName(STRINGS[57],
						member.getName());
			}
		}
	}

	private void loadParameters(Map mapParams) 
	{
		connectorClassName = getStringParam(mapParams, PARAM_CLASS_CONNECTOR,
				connectorClassName);
		inboundPath = getStringParam(mapParams, PARAM_RFM_INBOUND_PATH,
				inboundPath);
		daysToKeepOnDisk = getIntParam(mapParams, PARAM_DAYS_TO_KEEP_ON_DISK,
				daysToKeepOnDisk);

		checkIntervalMs = 1000 * getIntParam(mapParams, PARAM_CHECK_INTERVAL,
				checkIntervalMs / 1000);

		initialDelayMs = 1000 * getIntParam(mapParams, PARAM_INITIAL_DELAY,
				initialDelayMs / 1000);

		cacheTimeoutMs = 1000 * getIntParam(mapParams, PARAM_CACHE_TIMEOUT,
				cacheTimeoutMs / 1000);

		String ignoredString = getStringParam(mapParams, PARAM_IGNORE, "");
		ignoredString = ignoredString.toUpperCase();
		ignoredSuffixes = StringHelper.splitOnChar(ignoredString, '|');

		// a zero-length string mustn't be used as a filter.
		if (ignoredSuffixes.length == 1 && ignoredSuffixes[0].length() == 0) {
			ignoredSuffixes = new String[0];
		}

		loadImageTargets(mapParams);
	}

	/**
	 * Load the list of services targeted by product images packages: all
	 * store services whose names are not in the filter parameter.
	 */
	private void loadImageTargets(Map mapParams) {
		String imageFilter = getStringParam(mapParams, PARAM_FILTER_IMGS, null);

		if (imageFilter != null && imageFilter.length() > 0) 
		{
			String[] filteredMembers = StringHelper.splitOnChar(imageFilter,
					'|');
			String[] stoServices = WayController.getInstance()
					.getUpdateManager().getUpdateServer().getStoServices();

			// all service names (targets) which are not filtered out should be
			// here.
			List filteredTargets = new LinkedList();

			for (int i = 0; i < stoServices.length; i++) {
				boolean isTarget = true;

				for (int f = 0; f < filteredMembers.length
						&& isTarget; f++) 
				{
					if (stoServices[i].equals(filteredMembers[f])){
						// the service has its name in the filter list.
						isTarget = false;
					}
				}

				if (isTarget) {
					filteredTargets.add(stoServices[i]);
				}
			}

			// target images to the remaining services.
			this.imageTargets = (String[]) filteredTargets
					.toArray(new String[filteredTargets.size()]);
		}

		// if imageFilter is null or an zero-length string, this method doesn't
		// do anything.
	}

	/**
	 * Get parameter object by name and ensures the returned object isn't null
	 * (null object or null values are simply replaced by "defaultValue")
	 */
	private String getStringParam(Map mapParams, String paramName,
			String defaultValue) {
		Parameter param = null;

		if ((param = (Parameter) mapParams.get(paramName)) != null
				&& param.getValue() != null) {
			return param.getValue();
		}

		return defaultValue;
	}

	/**
	 * Get parameter object by name and returns the parameter intValue or
	 * "defaultValue" if the value isn't set.
	 */
	private int getIntParam(Map mapParams, String paramName, int defaultValue) {
		Parameter param = null;

		if ((param = (Parameter) mapParams.get(paramName)) != null
				&& (param.getValue() != null)
				&& !"".equals(param.getValue())){
			return Integer.parseInt(param.getValue());
		}

		return defaultValue;
	}

	public boolean stop() {
		WayController.getInstance().getUpdateManager().unregisterUpdateAdaptor(
				this);
		LOG.trace(STRINGS[66]);
		return true;
	}

	/** All files in the subdirectories of the toSend directory are returned. */
	public File[] getFilesToSend() {
		LinkedList files = new LinkedList();
		File eDir = this.toSendDir;
		File[] mDirs = eDir.listFiles();
		File[] mFiles;

		for (int m = 0; mDirs != null && m < mDirs.length; m++) {
			if (mDirs[m].isDirectory()) {
				mFiles = mDirs[m].listFiles();

				for (int f = 0; mFiles != null && f < mFiles.length; f++) {
					if (mFiles[f].isFile()) {
						files.add(mFiles[f]);
					}
				}
			}
		}

		return (File[]) files.toArray(new File[files.size()]);
	}

	/** Only files from a subdirectory of toSendDir are returned. */
	public File[] getFilesToSend(String subdirectoryName) {
		LinkedList files = new LinkedList();
		File eDir = new File(this.toSendDir, subdirectoryName);
		File[] cFiles = eDir.listFiles();

		for (int c = 0; cFiles != null && c < cFiles.length; c++) {
			if (cFiles[c].isFile()) {
				files.add(cFiles[c]);
			}
		}

		return (File[]) files.toArray(new File[files.size()]);
	}

	public String getInboundPath() {
		return inboundPath;
	}

	public boolean isUpdateProcessInProgress() {
		return updateInProgress;
	}

	/**
	 * @return the lastStartedInstance
	 */
	public static RfmInboundAdaptor getLastStartedInstance() {
		return lastStartedInstance;
	}

	public static RfmInboundAdaptor getInstance() {
		return getLastStartedInstance();
	}

	public boolean checkNewUpdates(UpdateServer updateServer, boolean immediate) {
		try {
			long delay = (firstCheck ? initialDelayMs : checkIntervalMs);

			if (immediate
					|| System.currentTimeMillis() >= (lastCheckTime + delay)) {
				firstCheck = false;
				if (immediate) {
					UiConnector.showMessage(I18nMessage.getInstance().getTextMessage(STRINGS[49]));
				}

				execute();

				if (immediate) {
					UiConnector.showMessage("");
				}
			}

			return true;
		} catch (Throwable e) {
			LOG.fatal(STRINGS[51], e);

			UiConnector
					.showMessage(I18nMessage
							.getInstance()
							.getTextMessage(
									STRINGS[50],
									new Object[] { "" + e
											+ "" }));
		}

		return false;
	}

	public String getAdaptorDescription() {
		return STRINGS[8];
	}

	public void importPackageFile(File pkgFile) throws IOException {
		File dstDir = new File(incomingDir, STRINGS[4]);
		File dstFile = new File(dstDir, pkgFile.getName());
		File trgFile = new File(dstDir, pkgFile.getName() + EXT_TRIGGER);

		FileHelper.copy(pkgFile, dstFile);
		FileHelper.writeBytes(new byte[0], trgFile);
	}

	/**
	 * Load a class by name.
	 * 
	 * @throws NoClassDefFoundError
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();

		if (chars.length == 1) {
			chars[0] ^= 'z';
		}

		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0, length= chars.length; i < length; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 15;
				break;
			case 1:
				chars[i] ^= 79;
				break;
			case 2:
				chars[i] ^= 75;
				break;
			case 3:
				chars[i] ^= 62;
				break;
			default:
				chars[i] ^= 'z';
				break;
			}
		}

		return new String(chars).intern();
	}
}
