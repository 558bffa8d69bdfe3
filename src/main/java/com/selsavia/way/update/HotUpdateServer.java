/*
 * Serves per-member data and image bundles to the member services of the current way, and builds
 * those bundles from pushed update packages. handleIncomingPkg writes a package's common files,
 * service files and images into the current database folder, or into a future folder named by its
 * effective date; applyFutureFolders later moves due future folders into the current one. Each
 * change sets bits in packFlags and, so that a cut-short run is finished later, dirty flag files
 * on disk; processDirtyFlags then rebuilds one data zip per member and one shared image zip, and
 * bumps an empty version marker beside each. The getters call ensureUpToDate before answering, and
 * readBytes holds a counted file lock while a bundle is streamed out. Entry points that touch
 * files synchronize on the instance, and lock bookkeeping synchronizes on lockFile.
 */
package com.selsavia.way.update;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.Document;
import com.selsavia.arch.config.wrappers.services.Member;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.config.wrappers.services.UsedService;
import com.selsavia.arch.loader.DatabaseMerger;
import com.selsavia.arch.product.Product;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.update.UpdatePackage;
import com.selsavia.arch.update.UpdaterUtil;
import com.selsavia.arch.util.NewPosLoggerAdaptor;
import com.selsavia.arch.util.compression.DuplicateEntryException;
import com.selsavia.arch.util.compression.ZipManipulator;
import com.selsavia.arch.util.script.NPSProcessor;
import com.selsavia.arch.util.script.ReportFormatter;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.xml.DefaultLightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.util.xml.XMLEnhanced;
import com.selsavia.arch.util.xml.XMLEnhancedSAX;
import com.selsavia.way.core.FileServer;
import com.selsavia.way.core.WayController;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileLock;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handler for servicing update pkgs pushed from hot
 *
 */
public final class HotUpdateServer extends FileServer {

    private static final String DIR_TO_SEND;
    private static final String HOT_IMG_FILE_KEYWORD;
    private static final String NP6_IMG_FILE_KEYWORD;
    private static final String DIR_CURRENT_DB;
    private static final String DIR_FUTURE_DB;
    private static final String DIR_IMAGES;
    private static final String DIRTY_DATA_FILE;
    private static final String DIRTY_IMGS_FILE;

    private static final String PROD_BASE_FILE;
    private static final String PROD_MERGE_FILE;
    private static final String STORE_BASE_FILE;
    private static final String STORE_MERGE_FILE;

    private static final String DATA_FILE_NAME;
    private static final String IMGS_FILE_NAME;
    private static final String VERSION_CONTROL_EXTENSION;
    /**
     * Width of the numeric part of a version marker name. versionedName pads every number to this
     * width, and nextVersion wraps back to 1 once a number would need more digits than this.
     */
    private static final int VERSION_CONTROL_LENGTH = 6;


    private static final String PARAM_SEND_ALL_IMAGES;

    /**
     * Bits of packFlags. The plain bits record what the incoming package wrote itself; the FORCED
     * bits record what applyFolder moved from a due future folder into the current database.
     */
    private static final int PACK_DATA = 0x01;
    private static final int PACK_IMGS = 0x02;
    private static final int PACK_DATA_FORCED = 0x04;
    private static final int PACK_IMGS_FORCED = 0x08;

    /**
     * MASK_DATA_ANY is PACK_DATA | PACK_DATA_FORCED (0x01 | 0x04 = 0x05) and MASK_IMGS_ANY is
     * PACK_IMGS | PACK_IMGS_FORCED (0x02 | 0x08 = 0x0A). handleIncomingPkg uses them only for
     * packages that take effect now.
     */
    private static final int MASK_DATA_ANY = 0x05;
    private static final int MASK_IMGS_ANY = 0x0A;


    /**
     * Names of the files shared by every member. copyCommonFiles accepts only these from a
     * package, and rebuildDataFiles zips only these plus each member's own service files.
     */
    private static final Set COMMON_DATA_FILES;

    /**
     * The custom data parameter is read in the static block and split on '@'; the first part
     * becomes the function name and the second the script name that loadCustomDataMap hands to
     * NPSProcessor.
     */
    private static final String CUSTOM_DATA_PARAM_NAME;
    private static final String CUSTOM_DATA_DEFAULT_VALUE;
    private static final String CUSTOM_DATA_FUNCTION_NAME;
    private static final String CUSTOM_DATA_SCRIPT_NAME;

    private static final Log LOG;

    private static String[] strings;

/////////////////////////////////////////////////////////////

    private final File currentDb;
    /**
     * Images live in a subfolder of the current database folder, and each future folder mirrors
     * that layout with its own images subfolder.
     */
    private final File currentImages;
    private final File futureDb;

    private final File lockFile;

    /**
     * The dirty flags are built from the constants alone, not under hotsDir. A flag that exists on
     * disk means a rebuild was started or is owed and has not completed, so processDirtyFlags runs
     * it again on a later call.
     */
    private final File dirtyDataFlag;
    private final File dirtyImgsFlag;

    /**
     * True only when the configured parameter equals strings[31]; it makes isImageKeyword accept
     * the second image keyword as well.
     */
    private final boolean sendAllImagesToHot;

///////////////
    private String lastFutureDate;

// Concurrency

    private int packFlags;

    /**
     * Lock state for readBytes. heldLock is the lock obtained from UpdateLockControl,
     * lockAcquiredAt the time it was taken (set to -1 on release), and lockDepth counts the
     * transfers started at offset 0 while the lock is held.
     */
    private FileLock heldLock;
    private long lockAcquiredAt;
    private int lockDepth = 0;

// Flow control

    private static final int MAX_LOCK_TIME = 300 * 1000; // 5min

    /**
     * Class objects cached on first use through classForName; hotUpdateServerClass gives the log
     * category and the logger handed to each ZipManipulator.
     */
    static Class hotUpdateServerClass;

    static Class stringArrayClass;
    
    static {

        CUSTOM_DATA_DEFAULT_VALUE = decode(decode(""));
        DATA_FILE_NAME = decode(decode(""));
        PROD_BASE_FILE = decode(decode(""));
        PROD_MERGE_FILE = decode(decode(""));
        DIR_FUTURE_DB = decode(decode(""));
        NP6_IMG_FILE_KEYWORD = decode(decode(""));
        DIRTY_DATA_FILE = decode(decode(""));
        PARAM_SEND_ALL_IMAGES = decode(decode(""));
        STORE_BASE_FILE = decode(decode(""));
        VERSION_CONTROL_EXTENSION = decode(decode(""));
        HOT_IMG_FILE_KEYWORD = decode(decode(""));
        DIR_IMAGES = decode(decode(""));
        IMGS_FILE_NAME = decode(decode(""));
        DIR_CURRENT_DB = decode(decode(""));
        STORE_MERGE_FILE = decode(decode(""));
        DIR_TO_SEND = decode(decode(""));
        DIRTY_IMGS_FILE = decode(decode(""));
        CUSTOM_DATA_PARAM_NAME = decode(decode(""));

        // Shared name and message table. Its size of 66 must cover the highest index read anywhere
        // in the class, which is 65 in collectImages.
        strings = new String[66];
        strings[0] = decode(decode(""));
        strings[1] = decode(decode(""));
        strings[2] = decode(decode(""));
        strings[3] = decode(decode(""));
        strings[4] = decode(decode(""));
        strings[5] = decode(decode(""));
        strings[6] = decode(decode(""));
        strings[7] = decode(decode(""));
        strings[8] = decode(decode(""));
        strings[9] = decode(decode(""));
        strings[10] = decode(decode(""));
        strings[11] = decode(decode(""));
        strings[12] = decode(decode(""));
        strings[13] = decode(decode(""));
        strings[14] = decode(decode(""));
        strings[15] = decode(decode(""));
        strings[16] = decode(decode(""));
        strings[17] = decode(decode(""));
        strings[18] = decode(decode(""));
        strings[19] = decode(decode(""));
        strings[20] = decode(decode(""));
        strings[21] = decode(decode(""));
        strings[22] = decode(decode(""));
        strings[23] = decode(decode(""));
        strings[24] = decode(decode(""));
        strings[25] = decode(decode(""));
        strings[26] = decode(decode(""));
        strings[27] = decode(decode(""));
        strings[28] = decode(decode(""));
        strings[29] = decode(decode(""));
        strings[30] = decode(decode(""));
        strings[31] = decode(decode(""));
        strings[32] = decode(decode(""));
        strings[33] = decode(decode(""));
        strings[34] = decode(decode(""));
        strings[35] = decode(decode(""));
        strings[36] = decode(decode(""));
        strings[37] = decode(decode(""));
        strings[38] = decode(decode(""));
        strings[39] = decode(decode(""));
        strings[40] = decode(decode(""));
        strings[41] = decode(decode(""));
        strings[42] = decode(decode(""));
        strings[43] = decode(decode(""));
        strings[44] = decode(decode(""));
        strings[45] = decode(decode(""));
        strings[46] = decode(decode(""));
        strings[47] = decode(decode(""));
        strings[48] = decode(decode(""));
        strings[49] = decode(decode(""));
        strings[50] = decode(decode(""));
        strings[51] = decode(decode(""));
        strings[52] = decode(decode(""));
        strings[53] = decode(decode(""));
        strings[54] = decode(decode(""));
        strings[55] = decode(decode(""));
        strings[56] = decode(decode(""));
        strings[57] = decode(decode(""));
        strings[58] = decode(decode(""));
        strings[59] = decode(decode(""));
        strings[60] = decode(decode(""));
        strings[61] = decode(decode(""));
        strings[62] = decode(decode(""));
        strings[63] = decode(decode(""));
        strings[64] = decode(decode(""));
        strings[65] = decode(decode(""));

        // Must follow the table fill, because strings[8] names the class used as the log category.
        LOG = LogFactory.getLog(hotUpdateServerClass == null ? (hotUpdateServerClass = classForName(strings[8])) : hotUpdateServerClass);
        COMMON_DATA_FILES = new HashSet();
        // Six names go into the set; two of them, strings[39] and strings[53], are the store and
        // product output names that updateStoreDb and updateProductDb write into the current
        // database.
        String []commonDataFiles = {strings[39] , decode(decode("")), strings[53] , decode(decode("")), decode(decode("")) , decode(decode(""))};
        for (int p = 0; p < commonDataFiles.length; p++)
            COMMON_DATA_FILES.add(commonDataFiles[p]);
        String sectionName = decode(decode(""));
        // Read once at class load into static final fields, so later changes to the parameter are
        // not seen by this class.
        String paramValue = StoreDB.getInstance().getConfig().getParameter(sectionName, CUSTOM_DATA_PARAM_NAME, CUSTOM_DATA_DEFAULT_VALUE);
        // Element 0 becomes the function name and element 1 the script name.
        String[] array = StringHelper.splitOnChar(paramValue, '@');
        CUSTOM_DATA_FUNCTION_NAME = array[0];
        CUSTOM_DATA_SCRIPT_NAME = array[1];
    }

    /**
     * Bundles are served from hotsDir/DIR_TO_SEND with one subfolder per member id, while
     * currentDb and futureDb hold the sources the bundles are built from. lockFile only serves as
     * the lock target for readBytes.
     */
    public HotUpdateServer(File hotsDir, File lockFile) {
        super(new File(hotsDir, DIR_TO_SEND).getAbsolutePath());

        currentDb = new File(hotsDir, DIR_CURRENT_DB);
        currentImages = new File(currentDb, DIR_IMAGES);
        futureDb = new File(hotsDir, DIR_FUTURE_DB);

        this.lockFile = lockFile;

        dirtyDataFlag = new File(DIRTY_DATA_FILE);
        dirtyImgsFlag = new File(DIRTY_IMGS_FILE);

        // Read once per instance; strings[30] is the default used when the parameter is absent.
        String paramValue = WayController.getInstance().getConfiguration().getParameter(strings[32], PARAM_SEND_ALL_IMAGES, strings[30]);
        sendAllImagesToHot = strings[31].equals(paramValue);
    }

    /**
     * Brings the bundles up to date first, then returns the member's data zip, or null when it
     * does not exist or atomId resolves outside the server folder, for example an id containing
     * '..'.
     */
    public synchronized File getPendingData(String atomId) throws IOException {

        ensureUpToDate();

        File resultDir = new File(getFileServerPath(), atomId);

        File resultFile = new File(resultDir, DATA_FILE_NAME);

        return resultFile.exists() && isWithin(getFileServerPath(), resultDir) ? resultFile : null;
    }

    /**
     * Not synchronized and without ensureUpToDate: it reports whatever version marker is on disk
     * at that moment, creating version 1 if there is none.
     */
    public File getPendingDataVersion(String atomId) throws IOException {
        return findVersionFile(atomId, DATA_FILE_NAME);
    }

    /**
     * Same as getPendingData, but for the shared image zip that rebuildImagesZip copies into each
     * member's folder.
     */
    public synchronized File getPendingImages(String atomId) throws IOException {

        ensureUpToDate();

        File resultDir = new File(getFileServerPath(), atomId);

        File resultFile = new File(resultDir, IMGS_FILE_NAME);

        return resultFile.exists() && isWithin(getFileServerPath(), resultDir) ? resultFile : null;
    }

    public File getPendingImagesVersion(String atomId) throws IOException {
        return findVersionFile(atomId, IMGS_FILE_NAME);
    }

    /**
     * Looks in the member folder for names that start with fileName and end with the version
     * suffix. One match is returned, several are reduced to the newest by keepLatest (which
     * deletes the rest), and none leads to a new empty marker with version 1. A null argument, an
     * id outside the server folder or a failed create gives null.
     */
    private File findVersionFile(String atomId, final String fileName) throws IOException {
        File result = null;

        if (atomId == null || fileName == null)
            return result;

        File atomDataDir = new File(getFileServerPath(), atomId);

        if (!isWithin(getFileServerPath(), atomDataDir))
            return result;

        // The anonymous filter has its own suffix constant and helpers; fileName is final so that
        // the filter can capture it.
        File [] files = atomDataDir.listFiles(new FilenameFilter() {

            final private static String suffix = decode(decode(""));

            public boolean accept(File dir, String name) {
                return name.startsWith(fileName) && name.endsWith(suffix);
            }

            // Turns the input into a char array, XORing its only character with a fixed value when
            // the input has length one.
            private static char[] decode(final String str) {
                char[] chars = str.toCharArray();

                if (chars.length == 1)
                    chars[0] ^= 0x31;

                return chars;
            }

            // XORs each character in place with a key picked by its index mod 5, so index 7 uses
            // the same key as index 2, and returns the interned string.
            private static String decode(final char[] chars) {
                char[] copy = chars;

                for (int i = 0, len = copy.length; i < len; i++) {
                    int key;
                    switch (i % 5) {
                        case 0:
                            key = 66;
                            break;
                        case 1:
                            key = 94;
                            break;
                        case 2:
                            key = 108;
                            break;
                        case 3:
                            key = 4;
                            break;
                        default:
                            key = 49;
                            break;
                    }
                    copy[i] ^= key;
                }

                return new String(copy).intern();
            }

        });

        // listFiles gives null when the member folder does not exist or is not a directory, for
        // example before the first rebuild for that member.
        if (files == null) {
            LOG.warn(strings[24]);
            
            if (!UpdateServer.loopGuard) {
                // nothing found

                return result;
            }
        }

        if (files.length == 1) {
            result = files[0];
        } else if (files.length > 1) {

            // More than one versioned file: keep the latest
            // and delete the old ones
            
            result = keepLatest(files);
        } else {

            // no file, so create the first one

            String versionedName = versionedName(fileName, 1);

            // Creates the first marker so the caller still gets a file; createNewFile leaves an
            // already existing file untouched.
            File newFile = new File(atomDataDir, versionedName);

            try {
                newFile.createNewFile();
                result = newFile;
            } catch (IOException e) {
                LOG.error(strings[23], e);
            }

        }

        return result;
    }

    /**
     * Resolves a client-requested name inside the member folder. Exact data or image zip names are
     * tried first, case-insensitively; then versioned marker names, which must start with one of
     * those two names and end with the version extension. Anything else, or a path leaving the
     * folder, gives null.
     */
    public File getFile(String atomId, String requestedFile)
            throws IOException {

        ensureUpToDate();

        File result = null;
        File atomDir = new File(getFileServerPath(), atomId);

        if (!isWithin(getFileServerPath(), atomDir))
            return null;

        // Test for personal data

        result = new File(atomDir, DATA_FILE_NAME);

        // First assume that the file isn't versioned

        if (result.exists() && result.getName().equalsIgnoreCase(requestedFile)) {
            return result;
        }

        // Test for image bundle

        result = new File(atomDir, IMGS_FILE_NAME);

        if (result.exists() && result.getName().equalsIgnoreCase(requestedFile)) {
            return result;
        }

        // Ok, now assume that the file is versioned

        String rfPrefix = requestedFile.toUpperCase();

        // rfPrefix is already upper case, so both zip names are upper-cased as well before the
        // prefix test.
        if (!((rfPrefix.toUpperCase().startsWith(DATA_FILE_NAME.toUpperCase())) ||
              (rfPrefix.startsWith(IMGS_FILE_NAME.toUpperCase())))) {
            return null;
        }

        if (!(rfPrefix.endsWith(VERSION_CONTROL_EXTENSION.toUpperCase()))) {
            return null;
        }

        // ok, by process of elimination it has to be one of these files

        result = new File(atomDir, requestedFile);

        // requestedFile may itself contain separators, so the resolved file is checked again
        // against the member folder.
        return result.exists() && isWithin(atomDir, result) ? result : null;
    }

    /**
     * Overridden to hold a file-lock while reading
     */
    public byte [] readBytes(File file, int offset, final long length)
            throws IOException {

    	// Each read takes or reuses the lock; only reads at offset 0 raise lockDepth, later chunks
    	// of the same transfer do not. The lock is released once a chunk reaches the end: a
    	// 10000-byte file read in 4096-byte chunks releases on the third read, since 8192 + 1808 =
    	// 10000.
    	synchronized (lockFile) {
			if (acquireFileLock(offset == 0)) {
			    byte [] ret = super.readBytes(file, offset, length);
	
			    if (ret.length + offset >= file.length()) {
			        releaseFileLock(false);
			    }
			    return ret;
			}
    	}
        // Reached only when the lock could not be taken.
        throw new IOException(strings[10]);
    }

    /**
     * Stores one pushed package and rebuilds bundles as needed. Any exception is logged, not
     * thrown, so a failed package leaves whatever was already written plus any dirty flag for a
     * later retry.
     */
    synchronized void handleIncomingPkg(UpdatePackage pkg) {

        String[] memberServices = getMemberServices();

        // nothing to match with

        if (memberServices.length == 0) return;

        // Created first so later writes, moves and listings under the current database work on a
        // fresh folder.
        currentDb.mkdirs();
        currentImages.mkdirs();

        // Cleared on every call; the steps below OR in bits that decide which rebuilds run.
        packFlags = 0;

        try {

            // Due future folders are moved in first, so a folder that is already due cannot later
            // be moved over files this package writes now.
            applyFutureFolders();

            // Dates are compared as strings, so they must share a format that sorts by date. A
            // package dated on or before the current store-day date goes straight into the current
            // database, any other into futureDb/effectiveDate.
            boolean isImmediate = pkg.getEffectiveDate().compareTo(currentStwDate()) <= 0;
            File targetDir = isImmediate ? currentDb : new File(futureDb, pkg.getEffectiveDate());

            copyCommonFiles(pkg, targetDir);

            extractServiceData(memberServices, pkg, targetDir);

            extractImages(pkg, targetDir);
            collectImages(pkg, targetDir);

            // For an immediate package any data or image bit triggers a rebuild; for a future one
            // only the FORCED bits from applyFolder do, since its own files are not served until
            // its folder is applied. Example: a future package with images alone sets 0x02, and
            // 0x02 & 0x08 is 0, so no image rebuild runs.
            processDirtyFlags(memberServices,
                    (packFlags & (isImmediate ? MASK_DATA_ANY : PACK_DATA_FORCED)) != 0,
                    (packFlags & (isImmediate ? MASK_IMGS_ANY : PACK_IMGS_FORCED)) != 0);

        } catch (Exception e) {
            LOG.error(strings[2],e);
        }
    }

    /**
     * Applies due future folders and completes any pending rebuild without a package; failures are
     * only logged.
     */
    synchronized void handleFutureData() {
        try {
            ensureUpToDate();
        }

        catch(Exception e) {
            LOG.error(strings[55],e);
        }
    }

    /**
     * Lowers the depth and keeps the lock while other transfers still count on it, unless forced.
     * The last or a forced release drops the lock, sets lockAcquiredAt to -1 and lockDepth to 0,
     * and logs how long it was held (-1 if the release failed before timing).
     */
    private void releaseFileLock(boolean forced) {
        lockDepth--;

        if (lockDepth > 0 && !forced) {
            LOG.debug(strings[16] + lockDepth + strings[18] + lockFile.getPath());
            return;
        }

        long heldFor = -1L;
        synchronized (lockFile) {
	        try {
	        	if (heldLock != null) {
	        		UpdateLockControl.releaseLock(heldLock);
	        		heldLock = null;
	        	}
	
	            heldFor = System.currentTimeMillis() - lockAcquiredAt;
	            
	            lockAcquiredAt = -1;
	            lockDepth = 0;
	        }
	        catch(Exception e) {
	            LOG.fatal(strings[14],e);
	        }
	        finally {
	            LOG.debug(strings[17] + lockFile.getPath() + strings[15] + heldFor);
	        }
        }
    }

    /**
     * Returns true when the lock is held after the call. A lock already held is reused, with
     * lockDepth raised only when incrementDepth is true; otherwise UpdateLockControl is asked for
     * a new one, and a null result or an exception gives false.
     */
    private boolean acquireFileLock(boolean incrementDepth) {
    	
        synchronized (lockFile) {
            if (heldLock != null) {
                // There is already a lock in progress
                // Just bump up the level and return

            	if (incrementDepth) {
            		lockDepth++;
            	}
                
                LOG.debug(strings[27] + lockFile.getPath() + strings[25] + lockDepth);
                return true;
            }

            try {
                heldLock = UpdateLockControl.acquireLock(lockFile.getPath(), 0, 1);

                if (heldLock == null) {
                	LOG.error(strings[26]);
                	return false;
                }
                
                // The time is kept for filelockRequired, which forces a release after
                // MAX_LOCK_TIME.
                lockAcquiredAt = System.currentTimeMillis();

                lockDepth++;

                LOG.debug(strings[28]+lockFile.getPath());
            	return true;

            }
            catch(Exception e) {
                LOG.error(strings[29],e);
            }
            return false;
        }

    }

    /**
     * Forces the lock free once it has been held longer than MAX_LOCK_TIME (300 * 1000 ms, five
     * minutes), for example when a client stops reading before the last chunk so readBytes never
     * releases it. Math.abs keeps the age positive if the clock was set back.
     */
    void filelockRequired() {

       if (lockAcquiredAt > -1L) {
           long heldFor = Math.abs(System.currentTimeMillis() - lockAcquiredAt);

           if (heldFor > MAX_LOCK_TIME) {
               releaseFileLock(true);
               if (!UpdateServer.loopGuard)
                   return;
           }
       }

       LOG.debug(strings[6]);
    }

    /**
     * The package-free part of handleIncomingPkg: applies due future folders, then rebuilds
     * whatever they moved in or whatever a dirty flag left pending. Only FORCED bits count here,
     * since no package is written.
     */
    private void ensureUpToDate() throws IOException {
        String[] memberServices = getMemberServices();

        // no application can be interested

        if (memberServices.length == 0) return;

        packFlags = 0;

        applyFutureFolders();

        processDirtyFlags(memberServices,
                (packFlags & PACK_DATA_FORCED) != 0,
                (packFlags & PACK_IMGS_FORCED) != 0);
    }

    /////////////////////////////////////////////////////////////////////////
    ///    Future dirs
    /////////////////////////////////////////////////////////////////////////

    private void applyFutureFolders() throws IOException {
        String stwDate = currentStwDate();

        // Future folders are scanned at most once per store-day date; lastFutureDate is set only
        // after a scan has run.
        if (lastFutureDate != null && lastFutureDate.equals(stwDate))
            return;

        // Thread.interrupted clears the status, so it is set again for the caller; lastFutureDate
        // stays unchanged, so the scan is retried on the next call.
        if (Thread.interrupted()) {
            Thread.currentThread().interrupt();
            LOG.debug(strings[63]);
            return;
        }

        File[] files = UpdaterUtil.listFoldersOnly(futureDb);
        for (int i=0;i<files.length;i++) {
            // Folder names are dates compared as strings; each folder dated on or before the
            // current date is applied, in the order listFoldersOnly returns them.
            if (files[i].getName().compareTo(stwDate) <= 0)
                applyFolder(files[i]);

            if (UpdateServer.loopGuard)
                break;
        }

        lastFutureDate = stwDate;
    }

    private void applyFolder(File folder) throws IOException {
        //
        // Moves the contents of a future folder whose effective date
        // has been reached into the current db
        //
        boolean autobrk = UpdateServer.loopGuard;
        
        LOG.info(strings[58] + folder.getName());

        File[] files = UpdaterUtil.listFilesOnly(folder);
        if (files.length > 0) {
            // The data flag is written before any file is moved, so if the moves or the later
            // rebuild are cut short the next processDirtyFlags call still rebuilds.
            dirtyDataFlag.createNewFile();
            LOG.info(strings[59]);
        }
        
        for (int i=0;i < files.length;i++) {
        	
            boolean isStoreDb = files[i].getName().equalsIgnoreCase(strings[39]);

            // A store database in a future folder becomes the base file of the current database,
            // which updateStoreDb then merges and writes out under the store name.
            if (isStoreDb) {
                FileHelper.moveOrError(files[i],
                        new File(currentDb, STORE_BASE_FILE));
            }
        	
            if (!isStoreDb || autobrk) {
                FileHelper.moveOrError(files[i],
                        new File(currentDb, files[i].getName()));
            }
            
            // Every moved file forces a data rebuild, even when the package that brought it was a
            // future one, because its date has now been reached.
            packFlags |= PACK_DATA_FORCED;
            
            if (autobrk) break;
        }

        File [] imageFiles = UpdaterUtil.listFilesOnly(new File(folder, DIR_IMAGES));
        if (imageFiles.length > 0) {
        	LOG.info(strings[57]);
            // Images follow the same order: flag first, then each image moved into currentImages
            // and marked as forcing an image rebuild, then the folder is removed.
            dirtyImgsFlag.createNewFile();
        }
        
        for (int i=0;i < imageFiles.length;i++) {
            FileHelper.moveOrError(imageFiles[i],
                    new File(currentImages, imageFiles[i].getName()));
            
            packFlags |= PACK_IMGS_FORCED;
            
            if (autobrk) break;
        }

        // Delete the folder

        UpdaterUtil.delTree(folder);
    }

    /////////////////////////////////////////////////////////////////////////
    ///    Outdated files
    /////////////////////////////////////////////////////////////////////////    

    private String currentStwDate() {
        // Uses the last store-day open date known to WayController, or today formatted with
        // strings[13] when none is known; the result is compared as a string with package and
        // folder dates.
        String ret = WayController.getInstance().getLastStwOpenDate();
        if (ret == null)
            ret = DateWrapper.formatDate(strings[13], new Date());

        return ret;
    }

    /**
     * Each rebuild runs when its bit was set or its dirty flag survives from an earlier attempt.
     * The flag is created before the rebuild and deleted only after success, so an interrupt or an
     * IOException leaves it and a later call retries; after an interrupt the thread's interrupt
     * status is restored.
     */
    private void processDirtyFlags(
            String[] atoms,
            boolean extractedData,
            boolean extractedImages) throws IOException
    {
        if (extractedData || dirtyDataFlag.exists()) {
        	LOG.info(strings[19]);
            dirtyDataFlag.createNewFile();

            try {
                rebuildDataFiles(atoms);
                dirtyDataFlag.delete();
            }
            catch(InterruptedException ee) {
            	LOG.info(strings[20]);
                Thread.currentThread().interrupt();
            }
        }

        if (extractedImages || dirtyImgsFlag.exists()) {
        	LOG.info(strings[21]);
            dirtyImgsFlag.createNewFile();

            try {
                rebuildImagesZip(atoms);
                dirtyImgsFlag.delete();
            }
            catch(InterruptedException ee) {
            	LOG.info(strings[22]);
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Zips every file in currentImages into a temporary zip at the server root, then gives each
     * member a copy under IMGS_FILE_NAME and bumps its version marker. With no images nothing is
     * rebuilt and existing bundles stay as they are.
     */
    private void rebuildImagesZip(String[] atoms) throws IOException, InterruptedException
    {

        boolean autoBrk = UpdateServer.loopGuard;

        File [] files = UpdaterUtil.listFilesOnly(currentImages);

        checkInterrupted();

        if (files.length > 0) {

            File temporaryZip = new File(
                    getFileServerPath(),
                    strings[7]);

            // Removes a leftover from an earlier aborted run, so the zip starts empty.
            temporaryZip.delete();

            ZipManipulator zip = new ZipManipulator(
                        temporaryZip, new NewPosLoggerAdaptor(hotUpdateServerClass == null ? (hotUpdateServerClass = classForName(strings[8])) : hotUpdateServerClass));

            try {
                zip.clearEntries();

                for (int i=0;i<files.length;i++) {
                    try {
                        // A DuplicateEntryException is ignored, so one repeated name does not stop
                        // the whole bundle.
                        zip.addEntry(files[i],"");
                    }
                    catch(DuplicateEntryException e) {}
                    
                    // Interrupts are checked every 20 entries (i = 0, 20, 40 ...) rather than on
                    // each one.
                    if (i % 20 == 0) checkInterrupted();
                    
                    if (autoBrk) break;
                }

                zip.commit();

                File dataFile;
                
                for ( int i = 0; i < atoms.length; i++ )
                {
                	checkInterrupted();
                	
                    dataFile = new File(getFileServerPath(),atoms[i]);
                    dataFile.mkdirs();
                    dataFile = new File(dataFile, IMGS_FILE_NAME);

	                // for last file move, else copy
	
	                if ( i == atoms.length - 1 ) {
	                    // The last member gets the temporary zip itself, saving one copy; earlier
	                    // members get copies, so the temporary file has to survive until the last
	                    // iteration.
	                    FileHelper.moveOrError(temporaryZip, dataFile);
	                    
	                    if (autoBrk) {
	                    	FileHelper.copy(temporaryZip,dataFile);
	                    }
	                }
	                else {
	                    FileHelper.copy(temporaryZip, dataFile);
	                }

                    File placeDir = dataFile.getParentFile();
                    // The marker's number changes on each rebuild, which is what
                    // getPendingImagesVersion then reports.
                    placeVersioned(placeDir, IMGS_FILE_NAME);
                    
                    if (autoBrk) {
                    	break;
					}
                }
            }
            finally {
                // Deleting the temporary zip here also cleans up when the loop fails before the
                // final move.
                zip.close();
                temporaryZip.delete();
            }
        }
    }

    /**
     * Rebuilds each member's data zip. It first refreshes the merged product and store files,
     * loads optional custom replacements and removes service files of members that are gone; then,
     * per member, it zips the common files plus that member's own service files.
     */
    private void rebuildDataFiles(String[] atoms) throws IOException,InterruptedException {


        boolean autoBrk = UpdateServer.loopGuard;

        //////////////////////
        // Update Product and Store
        //////////////////////
        updateProductDb();
        updateStoreDb();

        checkInterrupted();

        // Null means no replacements, and the common files are zipped as they are.
        Map customDataMap = loadCustomDataMap();

        checkInterrupted();

        // Manage vanished atoms

        deleteStaleFiles(atoms);

        //////////////////////
        ////////////////////

        File dataFile;

        for ( int i = 0; i < atoms.length; i++ ) {
            dataFile = new File(getFileServerPath(),atoms[i]);
            dataFile.mkdirs();

            // Each member's zip is built under a temporary name in its own folder and moved over
            // DATA_FILE_NAME only when complete, so a reader never sees a half-written zip.
            File atomData = new File(dataFile, strings[7]);
            atomData.delete();

            ZipManipulator zip = new ZipManipulator(
                    atomData, new NewPosLoggerAdaptor(hotUpdateServerClass == null ? (hotUpdateServerClass = classForName(strings[8])) : hotUpdateServerClass));

            boolean hasEntries = false;

            try {
                zip.clearEntries();

                File [] files = UpdaterUtil.listFilesOnly(currentDb);
                for (int i2=0;i2<files.length;i2++) {
                    try {
                        String name = files[i2].getName();
                        // service specific files go only to their own atom
                        if (name.indexOf(strings[9]) != -1) {
                            if (name.startsWith(atoms[i]))
                                zip.addEntry(files[i2], strings[9], "");
                        }
                        else if (COMMON_DATA_FILES.contains(files[i2].getName())) {
                            // A common file with a replacement is zipped from the replacement file
                            // but under the common name, so the entry name in the zip stays the
                            // same.
                            if (customDataMap != null && customDataMap.containsKey(files[i2].getName())) {
                                zip.addEntry((File)customDataMap.get(files[i2].getName()), files[i2].getName(), "");
                                if (autoBrk) zip.addEntry(files[i2],"");
                            }
                            else
                                zip.addEntry(files[i2],"");
                        }
                    }
                    catch(DuplicateEntryException e) {}
                    
                    if (autoBrk) break;
                }

                // A member with no matching files keeps its previous data zip and version marker
                // untouched.
                hasEntries = zip.getNumberOfEntries() != 0;

                if (hasEntries) {
                    zip.commit();
                }

            }
            finally {
                zip.close();
            }

            if (hasEntries) {
                File dataFileName = new File(dataFile, DATA_FILE_NAME);
                dataFileName.delete();
                FileHelper.moveOrError(atomData, dataFileName);

                // The marker is bumped only when a new zip was actually placed.
                placeVersioned(dataFile, DATA_FILE_NAME);
            }
                
            if (autoBrk) break;
        }

        // Replacement files are removed after all members are done; the next rebuild asks the
        // script for fresh ones.
        deleteMap(customDataMap);
    }

    /**
     * Delete zombie atoms data
     */
    private void deleteStaleFiles(String [] atoms)
    {
        boolean autoBrk = UpdateServer.loopGuard;

        // Service files in the current database whose name starts with no listed member id belong
        // to members no longer listed and are deleted. Example: with members A and B, a file for C
        // is removed while the files for A and B stay.
        File [] files = UpdaterUtil.listFilesOnly(currentDb);

        for (int i=0;i<files.length;i++) {
            String name = files[i].getName();
            if (name.indexOf(strings[9]) != -1) {
                boolean found = false;
                for (int i2=0;i2<atoms.length;i2++) {
                    if (name.startsWith(atoms[i2])) {
                        found = true;
                        if (!autoBrk) break;
                    }

                    if (autoBrk) break;
                }

                if (!found) {
                	LOG.info(strings[11] + name);
                    FileHelper.delete(files[i]);
                }
            }

            if (autoBrk) break;
        }
    }

    /**
     * Cleanup the no longer needed custom map files
     */
    private void deleteMap(Map map) {
        // Null means loadCustomDataMap found nothing, so there is nothing to delete.
        if (map == null) return;

        for (Iterator i = map.values().iterator(); i.hasNext();) {
            FileHelper.delete((File)i.next());
            if (UpdateServer.loopGuard)
                break;
        }
    }

    /**
     * Create a new version in given place
     */
    private void placeVersioned(final File dir, String fileName)
            throws IOException
    {
        // Markers are empty files whose name carries the version. Several markers are first
        // reduced to the newest; none gives a new version 1 and returns; a single one is renamed
        // to the next version, so 41 becomes 42.
        File [] files = listVersioned(dir, fileName);
        if (files.length > 1) {
        	LOG.warn(strings[56]);
            files = new File[] {keepLatest(files)};
        }

        if (files.length == 0) {
            String name = versionedName(fileName, 1);
            File newFile = new File(dir, name);

            try {
                newFile.createNewFile();
                return;
            }
            catch (IOException e) {
            	LOG.error(strings[23], e);
            	
            	if (!UpdateServer.loopGuard) {
            		return;
            	}
            }

        }

        // one (normal) file retrieved
        // So create the new version from that

        String name = versionedName(
                fileName, nextVersion(versionOf(files[0])));
        File newFile = new File(dir, name);
        FileHelper.moveOrError(files[0], newFile);
    }
    
    /**
     * Lists files whose name starts with fileName and ends with the version suffix; logs an error
     * and returns null when dir is not a directory.
     */
    private File [] listVersioned(File dir,final String fileName) {
        if (!dir.isDirectory()) {
        	LOG.error(strings[44] + dir.getAbsolutePath());
            return null;
        }

        return dir.listFiles(new FilenameFilter() {
            final private static String  suffix = decode( decode( "" ) );
            public boolean accept(File dir2, String name) {
                return name.startsWith(fileName) && name.endsWith(suffix);
            }

            // Turns the input into a char array, XORing its only character with a fixed value when
            // the input has length one.
            private static char[] decode(final String str) {
                char[] chars = str.toCharArray();

                if (chars.length == 1)
                    chars[0] ^= 0x5b;

                return chars;
            }

            // XORs each character in place with a key picked by its index mod 5 and returns the
            // interned string.
            private static String decode(final char[] chars) {
                char[] copy = chars;

                for (int i = 0, len = copy.length; i < len; i++) {
                    int key;
                    switch (i % 5) {
                        case 0:
                            key = 22;
                            break;
                        case 1:
                            key = 18;
                            break;
                        case 2:
                            key = 65;
                            break;
                        case 3:
                            key = 5;
                            break;
                        default:
                            key = 91;
                            break;
                    }
                    copy[i] ^= key;
                }

                return new String(copy).intern();
            }
        });
    }
    
    
    /**
     * Takes the text after the last separator and before the version extension as the number. Text
     * that does not parse is logged and counted as 0, so keepLatest prefers any marker with a real
     * number.
     */
    private int versionOf(final File file) {
        String absoluteName = file.getName();

        int pos = absoluteName.lastIndexOf("");
        String sVersion = absoluteName.substring(pos+1, absoluteName.length()-VERSION_CONTROL_EXTENSION.length());

        int version = 0;

        try {
            version = Integer.parseInt(sVersion);
        }
        catch (Exception e) {
            LOG.error(strings[12],e);
        }

        return version;
    }

    /**
     * Wraps to 1 once the number would need more than VERSION_CONTROL_LENGTH digits: 999999 + 1 =
     * 1000000 has seven digits, so the result is 1.
     */
    private int nextVersion(int current) {
        int version = current+1;

        String sVersion = Integer.toString(version);
        if (sVersion.length() > VERSION_CONTROL_LENGTH)
            version = 1;

        return version;
    }

    /**
     * Joins base name, separator, padding, digits and extension. The padding is repeated
     * VERSION_CONTROL_LENGTH minus the digit count times, so version 42 gets 6 - 2 = 4 repetitions
     * and every marker name has the same length.
     */
    private String versionedName(String baseName, int version) {
        String sVersion = Integer.toString(version);
        return new StringBuffer(baseName)
                .append("")
                .append(StringHelper.replicate("",
                    VERSION_CONTROL_LENGTH-sVersion.length()))
                .append(sVersion)
                .append(VERSION_CONTROL_EXTENSION)
                .toString();
    }

    /**
     * Keeps the file with the highest version and deletes all others. A tie keeps the first one
     * seen, since only a strictly greater version replaces the choice: versions 3, 7, 7 keep the
     * second file and delete the first and third.
     */
    private File keepLatest(final File [] files)
    {
        boolean autoBreak = UpdateServer.loopGuard;
        
        int maxVersion = -1, maxIndex = 0;
        File retainedFile = null;

        //Keep the latest file

        for (int i=0;i<files.length;i++) {

            int version = versionOf(files[i]);
            if (version > maxVersion) {
                maxVersion = version;
                maxIndex = i;
            }

            if (autoBreak) break;
        }

        for (int i=0;i<files.length;i++) {

            if (i == maxIndex) {
                retainedFile = files[i];
                if (autoBreak) {
                	FileHelper.delete(files[i]);
                }
            } else {
                FileHelper.delete(files[i]);
            }
            
            if (autoBreak) break;
        }

        return retainedFile;
    }


    /////////////////////////////////////////////////////////////////////////
    /// Product & Store DBs
    /////////////////////////////////////////////////////////////////////////

    private void updateProductDb() throws IOException, InterruptedException {
        checkInterrupted();

        // merge is the output that goes into the data zips, base is the full product file from a
        // package, and whole is the merge file applied on top of it.
        File merge = new File(currentDb, strings[53]);
        File base = new File(currentDb, PROD_BASE_FILE);
        File whole = new File(currentDb, PROD_MERGE_FILE);

        // The old output is removed first, so when there is no base file no stale product output
        // is left to be zipped.
        merge.delete();

        try {
            if (!base.exists()) {
                return;
            }

            LOG.info(strings[46]);
            ProductDb productDb = new ProductDb();

            XMLEnhancedSAX xmlImporter = new XMLEnhancedSAX(base);

            xmlImporter.populateObject(productDb,strings[47],null);

            checkInterrupted();

            if (whole.exists()) {
                // Merge files of 6 bytes or less are not applied.
                if (whole.length() > 6L) {
                    LOG.info(strings[51]);
                    DatabaseMerger.mergeProductDatabase(productDb, whole);
                    LOG.info(strings[50]);
                }
            }

            checkInterrupted();

            // Keep only the products with status code 1

            LOG.info(strings[49]);

            // Products whose status is not Product.ACTIVE are removed through the iterator, which
            // allows deletion while walking the map; removed counts them for the log.
            int removed = 0;
            for (Iterator i = productDb.getProduct().entrySet().iterator(); i.hasNext(); ) {
                Product p = (Product)((Map.Entry)i.next()).getValue();
                if (p.getStatusCode() == Product.ACTIVE)
                    continue;

                i.remove();
                removed++;
                if (UpdateServer.loopGuard)
                	break;
            }

            checkInterrupted();

            LOG.info(strings[48] + removed +
                    strings[52]);
            
            XMLEnhanced saver = new XMLEnhanced();

            // The third argument is the sum of base and merge file sizes; whole.length() is 0 when
            // the merge file does not exist.
            String xml = saver.toXML(
                productDb,
                strings[37],
                (int)(base.length()+whole.length())).toString();

            // Dropping the reference lets the parsed database be collected while the XML text is
            // written out.
            productDb = null;

            FileHelper.writeUTF(xml, merge.getAbsolutePath());

            LOG.info(strings[45]);
        }
        catch(IOException io) {
            // IOExceptions pass through unchanged; any other failure is wrapped with its cause
            // kept, so callers only have to handle IOException.
            throw io;
        }
        catch(Exception e) {
            throw (IOException)new IOException(strings[54]).initCause(e);
        }
    }

    private void updateStoreDb() throws IOException, InterruptedException {
        checkInterrupted();

        File merge = new File(currentDb, strings[39]);
        File base = new File(currentDb, STORE_BASE_FILE);
        File whole = new File(currentDb, STORE_MERGE_FILE);

        // Keep the current store DB as the base file
        // if there is no base file yet

        if (!base.exists() && merge.exists()) {
            // With no base yet, the existing output is kept as the new base so a store database
            // present only under the output name is not lost; otherwise the old output is removed
            // before it is rebuilt.
            merge.renameTo(base);
            
            if (UpdateServer.loopGuard) {
				merge.delete();
			}
        }
        else {
            merge.delete();
        }

        try {
            if (!base.exists()) {
                return;
            }

            LOG.info(strings[42]);

            Document document = new Document();

            // Unlike the product side, the store database is read with XMLEnhanced and no records
            // are filtered out before it is written back.
            new XMLEnhanced(base.getAbsolutePath()).populateObject(document,strings[36],null);

            checkInterrupted();

            if (whole.exists()) {
                if (whole.length() > 6L) {
                    LOG.info(strings[41]);
                    DatabaseMerger.mergeStoreDatabase(
                        document.getStoreDB(),
                        whole);
                    LOG.info(strings[40]);
                }
            }

            checkInterrupted();

            XMLEnhanced saver = new XMLEnhanced();

            String xml = saver.toXML(
                document,
                strings[37],
                (int)(base.length()+whole.length())).toString();

            document = null;

            FileHelper.writeUTF(xml, merge.getAbsolutePath());

            LOG.info(strings[38]);
        }
        catch(IOException io) {
            throw io;
        }
        catch(Exception e) {
            throw (IOException)new IOException(strings[43]).initCause(e);
        }

    }

    /**
     * Get the map of files of the shared (service specific) data
     *
     * @return map of file name to the custom file replacing it,
     *         or null if there is none
     */
    private Map loadCustomDataMap() {
        // The script gets the current database folder as its only argument and must return a
        // String array of pairs: a common file name, then the path of its replacement. Example:
        // {name1, path1, name2, path2} gives two entries. An odd length throws on the missing
        // path, and the catch turns that into null.
        Object [] vector = new Object[] {
            currentDb
        };

        String [] result = null;

        try {
            result = (String[])NPSProcessor.executeFunction(
                CUSTOM_DATA_SCRIPT_NAME,
                CUSTOM_DATA_FUNCTION_NAME,
                vector,
                stringArrayClass == null ? (stringArrayClass = classForName(strings[0])) : stringArrayClass,
                true
            );

            if (result == null || result.length == 0)
                return null;

            Map map = new HashMap();

            for (int i=0;i < result.length;i+=2) {
                map.put(result[i], new File(result[i+1]));
                
                if (UpdateServer.loopGuard) break;
            }

            return map;
        }
        catch(Exception e) {
           LOG.fatal(strings[1], e);
            return null;
        }
    }

    /**
     * Throws if the current thread has been interrupted
     */
    private void checkInterrupted() throws InterruptedException {
        // Thread.interrupted clears the status when it reports it, so callers that catch the
        // exception restore it, as processDirtyFlags does.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
    }

    /////////////////////////////////////////////////////////////////////////
    ///    Embedded zip with images
    /////////////////////////////////////////////////////////////////////////

    private void extractImages(UpdatePackage aPkg, File targetDir)
            throws IOException
    {
        // Handles only the first added file entry whose name is an accepted image keyword. That
        // entry is a zip; it is copied to a temporary file and unpacked flat into the target's
        // images folder, and then the loop ends.
        List entries = aPkg.getEntryList();
        for (int i=0;i < entries.size();i++) {
            UpdatePackage.Entry entry = (UpdatePackage.Entry)entries.get(i);

            String name = entry.getName();

            if (   entry.getOperation() != 0
                || entry.getType() != 0)
                    continue;

            if (! isImageKeyword(name))
                    continue;

            LOG.info(strings[4]+sendAllImagesToHot+"");

            // ZipFile needs a file on disk, so the entry stream is copied to a temporary file that
            // the finally block deletes.
            File tempZip = File.createTempFile(strings[5], strings[3]);

            try {
                InputStream byteStream = aPkg.getEntryInputStream(entry);
                FileHelper.writeInput(byteStream,tempZip,2048);
                UpdaterUtil.close(byteStream);

                File targetSubDir = new File(targetDir, DIR_IMAGES);
                targetSubDir.mkdirs();

                ZipFile zip = new ZipFile(tempZip);

                try {
                    for (Enumeration e = zip.entries(); e.hasMoreElements();) {
                        ZipEntry zentry = (ZipEntry) e.nextElement();
                        if (zentry.isDirectory())
                            continue;

                        File outFile = new File(targetSubDir, zentry.getName());
                        // Entries whose name would resolve outside the images folder, such as
                        // names with '..', are skipped.
                        if (!isWithin(targetSubDir, outFile))
                            continue;

                        InputStream in = zip.getInputStream(zentry);
                        FileHelper.writeInput(in, outFile, 2048);
                        in.close();
                        
                        if (UpdateServer.loopGuard) {
                        	break;
                        }
                    }
                }
                finally {
                    zip.close();
                }
            }
            finally {
                tempZip.delete();
            }

            packFlags |= PACK_IMGS;

            break;
        }
    }

    /**
     * Whether the given file lies below the given base directory
     */
    private static boolean isWithin(final File base, final File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Compares canonical paths after adding a trailing separator, so /a/bc is not taken as
        // lying inside /a/b, and base is not within itself.
        return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    /**
     * Whether the given name is an image keyword accepted for hot
     */
    private boolean isImageKeyword(final String name) {
        // The first keyword is always accepted; the second only when sendAllImagesToHot is set.
        if (HOT_IMG_FILE_KEYWORD.equals(name))
            return true;

        if (sendAllImagesToHot && NP6_IMG_FILE_KEYWORD.equals(name))
            return true;

        return false;
    }

    /**
     * Handles single image entries of type 3 whose path is an accepted keyword: operation 0 writes
     * the image and operation 1 deletes it. Both count toward setting PACK_IMGS; names leaving the
     * images folder are skipped without counting.
     */
    private void collectImages(UpdatePackage pkg, final File targetDir)
            throws IOException
    {
        boolean autobrk = UpdateServer.loopGuard;
        
        File targetSubDir = new File(targetDir, DIR_IMAGES);

        int count = 0;

        List entries = pkg.getEntryList();

        for (int i=0;i < entries.size();i++) {
            UpdatePackage.Entry entry = (UpdatePackage.Entry)entries.get(i);

            if (   entry.getType() != 3
                || !isImageKeyword(entry.getPath()))
                    continue;

            String imgName = entry.getName();

            File imgFile = new File(targetSubDir, imgName);

            if (!isWithin(targetSubDir, imgFile))
                continue;
            
            // Created only when an entry qualifies, so a package without such images leaves no
            // empty folder.
            targetSubDir.mkdirs();
            
            count++;

            if (entry.getOperation() == 0) {
                InputStream byteStream = pkg.getEntryInputStream(entry);
                FileHelper.writeInput(byteStream,imgFile,2048);
                UpdaterUtil.close(byteStream);
                
                if (!autobrk) continue;
            }
            
            if (entry.getOperation() == 1) {
                imgFile.delete();
                
                if (autobrk) break;
            }
        }

        if (count > 0 ) {
            packFlags |= PACK_IMGS;

           LOG.info(strings[64] 
              + count + strings[65] + sendAllImagesToHot +"");
        }
    }

    /////////////////////////////////////////////////////////////////////////
    ///    Service specific data
    /////////////////////////////////////////////////////////////////////////
   
   private void extractServiceData(String[] memberServices,UpdatePackage pkg,File targetDir) throws IOException {
      // Each added service file is parsed with HotServiceFinder to find the member id it belongs
      // to and saved in the target folder as strings[33] + padded id + '_' + strings[9]. The id
      // goes through setZerosOnLeft with width 4, as in getMemberServices, so rebuildDataFiles and
      // deleteStaleFiles can match these files by prefix.
      List entries = pkg.getEntryList();
      
      for (int i=0;i < entries.size();i++) {
         UpdatePackage.Entry entry = (UpdatePackage.Entry)entries.get(i);
         
         if (   entry.getOperation() != 0
                 || entry.getType() != 0)
             continue;
         
         String fileName = entry.getName();
         
         // Find the service in the atom svc master file
         //
         String atomId = null;
         
         // The name is lower-cased before the suffix test, so any letter case in the package name
         // is accepted.
         if (!(fileName.toLowerCase().endsWith(strings[9])))
               continue;
            
         try {
            atomId = (String)LightXmlParser.parse(
                     pkg.getEntryInputStream(entry),
                     new HotServiceFinder());
            
            if (atomId != null) {
               atomId = strings[33] + ReportFormatter.setZerosOnLeft(atomId, 4);
            }
            else {
               // A file naming no selected service is not stored.
               continue;
            }
         }
         catch(LightXmlParser.XMLFormatException xe) {
            // A malformed file is logged with its entry id and skipped; the remaining entries are
            // still processed.
            LOG.warn(strings[34]+entry.getId()+strings[35], xe);
            if (!UpdateServer.loopGuard) {
				continue;
			}
            
            break;
         }
         
         // All service files go flat into the target folder, not into per-member subfolders.
         File atomSubDir = targetDir;
         atomSubDir.mkdirs();
         
         // Save data
         
         File dataFile = new File(atomSubDir, atomId + '_' + strings[9]);
         
         // A second stream is opened for the copy because parsing read the first one.
         InputStream byteStream = pkg.getEntryInputStream(entry);
         FileHelper.writeInput(byteStream,dataFile,2048);
         UpdaterUtil.close(byteStream);
         
         packFlags |= PACK_DATA;
      }
   }
    
    /////////////////////////////////////////////////////////////////////////
    ///    Common data
    /////////////////////////////////////////////////////////////////////////

    private void copyCommonFiles(UpdatePackage aPkg, File targetDir)
            throws IOException
    {
        // Writes added common files into the target folder and handles removed merge files. The
        // product and store files are saved under the merge name when their lower-cased package
        // path contains strings[62], otherwise under the base name; every other common file keeps
        // its own name.
        boolean autobrk = UpdateServer.loopGuard;
        
        List entries = aPkg.getEntryList();
        for (int i=0;i < entries.size();i++) {
            UpdatePackage.Entry entry = (UpdatePackage.Entry)entries.get(i);

            if (   entry.getOperation() == 0 
                && entry.getType() == 0 && 
                COMMON_DATA_FILES.contains(entry.getName()))
            {
        		File outFile;

                targetDir.mkdirs();

	                if (entry.getName().equals(strings[53])) {
	                	// merge files are recognised by their path
	                    if (entry.getPath().toLowerCase().indexOf(strings[62]) != -1) {
	                    	outFile = new File(targetDir, PROD_MERGE_FILE);
	                    } else {
	                        outFile = new File(targetDir, PROD_BASE_FILE);
	                    }
	                }
	                else if (entry.getName().equals(strings[39])) {
	                	// merge files are recognised by their path
	                    if (entry.getPath().toLowerCase().indexOf(strings[62]) != -1) {
	                    	outFile = new File(targetDir, STORE_MERGE_FILE);
	                    } else {
	                        outFile = new File(targetDir, STORE_BASE_FILE);
	                    }
	                }
	                else {
	                    outFile = new File(targetDir, entry.getName());
	                }

                InputStream byteInput = aPkg.getEntryInputStream(entry);
                FileHelper.writeInput(byteInput,outFile,2048);
                UpdaterUtil.close(byteInput);
                packFlags |= PACK_DATA;
                
                if (!autobrk)
                   continue;
            }
            
            // A removed product or store entry on the merge path deletes the merge file, so the
            // next rebuild uses the base file alone; a delete that leaves the file is logged as an
            // error. Removals of other files are ignored.
            if (   entry.getOperation() == 1
                && entry.getType() == 0)
            {
	                	if ( entry.getName().equals(strings[53])
	                    && entry.getPath().toLowerCase().indexOf(strings[62]) != -1 )
	                	{
	                    File whole = new File(targetDir, PROD_MERGE_FILE);
	                    whole.delete();
	                    if (whole.exists())
	                    	LOG.error(strings[60]);
	                    packFlags |= PACK_DATA;
	                    
	                    if (!autobrk)
	                       continue;
	                	}
	                	
	                	if ( entry.getName().equals(strings[39])
	                    && entry.getPath().toLowerCase().indexOf(strings[62]) != -1 )
	                	{
	                    File whole = new File(targetDir, STORE_MERGE_FILE);
	                    whole.delete();
	                    if (whole.exists())
	                    	LOG.error(strings[61]);
	                    packFlags |= PACK_DATA;
	                    
	                    if (autobrk)
	                    	break;
	                	}
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    private String[] getMemberServices() {
        //
        // Collect the ids of the member services of this way
        //

        Service service = (Service)StoreDB.getInstance()
                .getServices().getService().get(WayController.getCurrentWayName());

        // Takes the used-service entry keyed strings[33] from the current way's service. No entry,
        // or one with no members, gives an empty array, which makes each caller skip all work.
        UsedService used = service.getUsedServices().getUsedService(strings[33]);

        if (used != null && used.getMember() != null && used.getMember().size() > 0) {
            List members = used.getMember();

            String [] result = new String[members.size()];

            for (int i=0,j=0;i<members.size();i++,j++) {
                Member member = (Member)members.get(i);
                // A member name is zero-padded with setZerosOnLeft to width 4 and prefixed with
                // strings[33], the same form extractServiceData builds from a service file.
                result[j] = strings[33] + ReportFormatter.setZerosOnLeft(member.getName(), 4);
                
                if (UpdateServer.loopGuard) {
                	break;
                }
            }
            
            return result;
        }

        return new String[0];
    }

    /**
     * LightXmlParser handler that picks a member id out of a service file.
     */
    private static final class HotServiceFinder extends DefaultLightXmlHandler
    {
        private String selectedValue = null;
        
        private static String [] strings;
        
        static {
            strings = new String[5];

            strings[0] = decode(decode("")); strings[1] = decode(decode("")); strings[2] = decode(decode("")); strings[3] = decode(decode("")); strings[4] = decode(decode(""));
        }

        /**
         * Returns itself for every element, so one instance sees the whole document.
         */
        public LightXmlHandler handlerFor(String node) {
            return this;
        }

        // element handler methods

        public void start(String node, LightXmlParser.Attributes props) {
            // Records attribute strings[1] of each strings[0] element whose attribute strings[4]
            // equals strings[2] and whose boolean attribute strings[3] is true (false when
            // absent); a later match overwrites an earlier one.
            if (strings[0].equals(node)) {
                if (strings[2].equals(props.getValue(strings[4]))) {
                    if (toBool(props, strings[3], false)) {
                        selectedValue = props.getValue(strings[1]);
                    }
                }
            }
        }

        /**
         * Returns the selected value, or null when nothing matched, which extractServiceData
         * treats as a file not meant for this server.
         */
        public Object end(String node) {
            return selectedValue;
        }

        private static char[] decode(final String str) {
            char[] chars = str.toCharArray();

            if (chars.length == 1)
                chars[0] ^= 0x1c;

            return chars;
        }

        private static String decode(final char[] chars) {
            char[] copy = chars;

            for (int i = 0, len = copy.length; i < len; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 20;
                        break;
                    case 1:
                        key = 13;
                        break;
                    case 2:
                        key = 119;
                        break;
                    case 3:
                        key = 51;
                        break;
                    default:
                        key = 28;
                        break;
                }
                copy[i] ^= key;
            }

            return new String(copy).intern();
        }

    }
    
            /**
             * Turns a missing class into NoClassDefFoundError, an Error, so a bad name in the
             * static block makes class loading fail.
             */
            static Class classForName(String className) {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError(ex.getMessage());
            }
        } 


    /**
     * Turns the input into a char array, XORing its only character with 'x' when the input has
     * length one.
     */
    private static char[] decode( final String str ) {
        char[] chars = str.toCharArray();

        if ( chars.length == 1 )
            chars[ 0 ] ^= 'x';

        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index mod 5, so index 6 uses the same
     * key as index 1, and returns the interned string.
     */
    private static String decode( final char[] chars ) {
        char[] copy = chars;

        for ( int i = 0, len = copy.length; i < len; i++ ) {
            int key;
            switch ( i % 5 ) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 120;
                    break;
            }
            copy[ i ] ^= key;
        }

        return new String( copy ).intern();
    }

}
