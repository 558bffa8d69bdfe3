/*
 * Receives update package files into an incoming folder, either whole or in parts, and moves the
 * packages whose ids are chosen into a per-package staging folder under a fixed base path, from
 * which a restart picks them up. onInitialize registers the single instance, subscribes for
 * messages and resolves the incoming folder from configuration. runService then waits for all
 * services to load and, if a marker file from the previous run exists, sends a notice listing the
 * applied update ids read from that package's properties file. The updateFolder object doubles as
 * the lock that serializes writes, moves and scans of the incoming folder. Rollback writes a
 * marker file into the staging folder and restarts.
 */
package com.selsavia.arch.services.update;

import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.loader.Restarter;
import com.selsavia.arch.loader.AbstractService;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.update.UpdatePackage;
import com.selsavia.arch.update.UpdaterUtil;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.workflowctl.WflQueueMgr;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdatePosData extends AbstractService
{
    private static final Log LOG = LogFactory.getLog(UpdatePosData.class);
    /**
     * Created in onInitialize from the service key and released in onFinalize.
     */
    private UpdateServiceAction updateAction;
    private static final String MULTI_PART_PATH = decodeText(decodeChars(""));
    private static final String SECTION_NAME = decodeText(decodeChars(""));
    private static final String INCOMING_UPDATE_FOLDER = decodeText(decodeChars(""));
    /**
     * Default incoming folder, replaced in onInitialize by the configured path. It can read
     * strings at construction because the static block below has already run when the class was
     * initialized. The File object is also the monitor for every operation on the folder.
     */
    private File updateFolder = new File(strings[23]);
    private Service service;
    private String serviceKey;
    /**
     * Single registered instance; set in onInitialize, cleared in onFinalize, so getUpdatePosData
     * returns null outside that span.
     */
    private static UpdatePosData instance = null;
    /**
     * Set by applyUpdate once at least one file has been moved; never reset.
     */
    private boolean applied = false;
    private boolean restartInProgress = false;
    /**
     * File names already inspected by checkAvailableTypes, so each package file is opened at most
     * once per instance.
     */
    private final Set checkedPkgs = new HashSet();
    /**
     * One flag per entry of UpdatePackage.TYPES, at the same index. Flags are only ever set, never
     * cleared, even after the package that set them is moved away.
     */
    private final boolean[] availableUpdtTypes = new boolean[UpdatePackage.TYPES.length];
    private boolean appliedAfterStart = false;

    public boolean onInitialize(Service service)
    {
        this.service = service;
        this.serviceKey = service.getKey();
        restartInProgress = false;

        LOG.trace(strings[17] + serviceKey + strings[18]);

        try
        {
            // A second initialization while an instance is registered throws here; the catch below
            // logs it and returns false.
            if (instance != null)
            {
                throw new RuntimeException(strings[22]);
            }

            instance = this;

            // A service name that is not an integer throws NumberFormatException, which is also
            // caught and reported as a failed initialization.
            CommManager.subscribeResource(this.service.getType(),
                    Integer.parseInt(this.service.getName()),
                    this.service.getUsedServices());

            updateAction = new UpdateServiceAction(this.service.getKey());

            // Falls back to the current default path when the configuration has no entry.
            String folderPath = service.getConfiguration().getParameter(SECTION_NAME, INCOMING_UPDATE_FOLDER, updateFolder.getPath());
            updateFolder = new File(folderPath);
            // The result of mkdirs is ignored; the isDirectory check decides success, so an
            // already existing folder also passes.
            updateFolder.mkdirs();
            if (!updateFolder.isDirectory())
            {
                LOG.error(strings[21] + updateFolder);
                return false;
            }

            LOG.info(strings[20] + updateFolder);
            LOG.info(strings[19]);

            return true;

        }
        catch (Exception exc)
        {
            LOG.fatal(strings[16], exc);
            return false;
        }
    }

    public static UpdatePosData getUpdatePosData()
    {
        return instance;
    }

    public boolean hasAppliedAfterStart()
    {
        // Also true when the marker file from the previous run is still present, i.e. before
        // runService has consumed and deleted it.
        return appliedAfterStart || new File(strings[27]).exists();
    }

    public void runService() throws Exception
    {
        ready();

        // Polls once per second on this object's monitor until the loader reports all services
        // started, so the notice below can be delivered.
        while (!Loader.hasLoadedAllServices())
        {
            synchronized (this)
            {
                wait(1000);
            }
        }

        // The finally block deletes this marker whether or not the notice was sent, so the notice
        // is attempted at most once per marker.
        File msgFile = new File(strings[27]);
        try
        {
            if (msgFile.isFile())
            {
                appliedAfterStart = true;
                // The marker holds the package name and destination key separated by '|'. Fewer
                // than two fields throws ArrayIndexOutOfBoundsException, which the catch below
                // logs.
                String[] fileValues = StringHelper.splitOnChar(FileHelper.read(msgFile), '|');
                String pkgName = fileValues[0];
                String destKey = fileValues[1];
                // Same staging location applyUpdate moves package files into.
                File pkgFolder = new File(strings[6], pkgName);
                if (pkgFolder.isDirectory())
                {
                    File propsFile = new File(pkgFolder, strings[28]);
                    if (propsFile.isFile())
                    {
                        Properties props = new Properties();
                        InputStream in = new BufferedInputStream(new FileInputStream(propsFile));
                        try
                        {
                            props.load(in);
                        }
                        finally
                        {
                            UpdaterUtil.close(in);
                        }
                        List updateIdList = new LinkedList();
                        List descriptionList = new LinkedList();
                        // Fills the two lists in parallel: entry n of descriptionList describes
                        // entry n of updateIdList.
                        collectUpdates(props, updateIdList, descriptionList);

                        // No notice is sent when no property qualifies.
                        if (updateIdList.size() > 0)
                        {
                            sendUpdateNotice(pkgName, updateIdList, descriptionList, destKey);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            LOG.error(strings[29], e);
        }
        finally
        {
            msgFile.delete();
        }
    }

    private void collectUpdates(Properties props, List result,
                                List descriptionList)
    {
        // Order follows Properties' hash iteration, so the ids come out in no defined order.
        for (Iterator eit=props.entrySet().iterator(); eit.hasNext(); )
        {
            Map.Entry e = (Map.Entry) eit.next();
            String key = e.getKey().toString();
            if (key.startsWith(strings[26]) &&
                key.endsWith(strings[25]) &&
                isValidKey(e.getValue().toString()))
            {
                // The id is the segment after the first dot: a qualifying key of the form A.42.B
                // yields "42".
                String id = StringHelper.splitOnChar(key, '.')[1];
                String description = getDescription(props, id);
                result.add(id);
                descriptionList.add(description);
            }
        }
    }

    private String getDescription(Properties props, String id)
    {
        // The description key for an id is built from the same prefix plus the id plus a fixed
        // suffix.
        String descriptionKey = strings[26] + id +
                strings[39];
        String i18nKey = props.getProperty(descriptionKey);
        // A missing or blank entry gives an empty description rather than failing.
        if (i18nKey == null || i18nKey.trim().length() == 0)
        {
            return "";
        }
        List paramList = new LinkedList();
        // Message parameters are read from the description key with 0 to 9 appended. Reading stops
        // at the first gap: if entries 0 and 1 exist but 2 does not, entry 3 is ignored.
        for (int i = 0; i < 10; i++)
        {
            String value = props.getProperty(descriptionKey + "" + i);
            if (value == null)
            {
                break;
            }
            paramList.add(value);
        }
        String[] params = (String[]) paramList.toArray(new String[paramList.size()]);
        return I18nMessage.getInstance().getTextMessage(i18nKey, params);
    }

    private boolean isValidKey(String str)
    {
        // Exactly two values disqualify an entry; the comparison is case-sensitive, and every
        // other value is accepted.
        String[] keys = new String[] {strings[31], strings[30]};
        for (int i = 0; i < keys.length; i++)
        {
            if (str.equals(keys[i]))
            {
                return false;
            }
        }
        return true;
    }

    private void sendUpdateNotice(String pkgName, List updateIdList,
                                  List descriptionList, String destKey)
    {
        boolean sent = false;
        int errorCount = 0;
        // Ids and descriptions travel as two '|'-joined strings in the same order, so the receiver
        // can pair them by position.
        String updateIdsStr = StringHelper.join((String[]) updateIdList.toArray(new String[updateIdList.size()]), '|');
        String descriptionsStr = StringHelper.join((String[]) descriptionList.toArray(new String[descriptionList.size()]), '|');
        // Only MessagingException is retried, every 3 seconds, up to 100 failures. That is at
        // least 300 seconds of sleeping before giving up; other exceptions propagate to
        // runService's catch.
        do
        {
            try
            {
                CommManager.send(CommManager.createMessage(serviceKey,
                                                           destKey,
                                                           19020,
                                                           new String[]
                                                           {
                                                               serviceKey,
                                                               pkgName,
                                                               updateIdsStr,
                                                               descriptionsStr,
                                                               strings[13]
                                                           }));
                sent = true;
            }
            catch (MessagingException e)
            {
                errorCount++;
                ThreadHandler.sleep(getClass(), 3000);
            }
        }
        while (!sent && errorCount < 100);

        // After the retries are exhausted the failure is only logged; the caller still deletes the
        // marker.
        if (!sent)
        {
            LOG.error(strings[11] + destKey + strings[14] + pkgName + strings[12]);
        }
    }

    public void persistUpdateFile(String fileName, byte[] bytes)
    {
        File updateFile = new File(updateFolder, fileName);

        try
        {
            // Rejects names resolving outside the folder, such as "../x". The IOException is
            // logged below and not rethrown, so the caller gets no signal.
            checkWithinFolder(updateFolder, updateFile);
            // Writing under the folder lock keeps applyUpdate and the scans from seeing a
            // half-written file.
            synchronized (updateFolder)
            {
                FileHelper.writeBytes(bytes, updateFile);
            }
        }
        catch (FileNotFoundException e)
        {
            LOG.error(strings[24] + updateFile, e);
        }
        catch (IOException e)
        {
            LOG.error(strings[24] + updateFile, e);
        }
    }

    public void persistMultiPartUpdateFile(String fileName, byte[] bytes,
                                           int msgType)
    {
        // Parts accumulate in a subfolder so that only complete files ever appear directly in
        // updateFolder.
        File partialFolder = new File(updateFolder, MULTI_PART_PATH);
        File partFile = new File(partialFolder, fileName);

        try
        {
            checkWithinFolder(partialFolder, partFile);
            // The final destination is checked too, because the last part is moved there under the
            // same name.
            checkWithinFolder(updateFolder, new File(updateFolder, fileName));

            // Type 19015 starts a file and overwrites any earlier part, 19016 appends, and 19017
            // appends the last part and moves the whole file into the incoming folder. Any other
            // type writes nothing.
            if (msgType == 19015)
            {
                FileHelper.writeBytes(bytes, partFile);
            }

            if (msgType == 19016)
            {
                FileHelper.writeBytes(bytes, partFile, true);
            }

            if (msgType == 19017)
            {
                FileHelper.writeBytes(bytes, partFile, true);
                File destFile = new File(updateFolder, fileName);

                // Only the move takes the folder lock; the part writes touch just the subfolder.
                synchronized (updateFolder)
                {
                    if (!FileHelper.move(partFile, destFile))
                    {
                        // If the move fails, the assembled file stays in the part folder and the
                        // failure is only logged.
                        LOG.error(strings[34] + partFile + strings[35] + destFile);
                    }
                }
            }
        }
        catch (IOException e)
        {
            LOG.error(strings[36] + partFile, e);
        }
    }

    private static void checkWithinFolder(File folder, File file) throws IOException
    {
        // Canonical paths resolve ".." and symbolic links before the comparison.
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Appending the separator makes "/upd" reject "/updates2/x". The folder itself is rejected
        // too, because its path lacks the trailing separator.
        if (!filePath.startsWith(folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator))
        {
            throw new IOException("File is not inside folder " + folder + ": " + file);
        }
    }

    public void onFinalize() throws Exception
    {
        LOG.info(strings[15] + getServiceName());
        // Clearing the instance lets a later onInitialize register again.
        instance = null;

        if (updateAction != null)
        {
            updateAction.release();
        }
        CommManager.unsubscribeResource(service.getKey());
    }

    public Service getService()
    {
        return service;
    }

    /**
     * Applies the updates with the given ids for the specified package.
     *
     * @param pkgName package to be applied.
     * @param ids array of ids to be applied
     * @return true if update package successfully applied, false otherwise
     * @throws Exception if any unexpected error occurs
     */
    public synchronized boolean applyUpdate(String pkgName, String[] ids) throws Exception
    {
        LOG.info(strings[10]);
        setStatus(strings[4]);
        int matches = 0;

        // Holding the folder lock keeps files from arriving or being moved by the multi-part
        // handler while the listing is walked.
        synchronized (updateFolder)
        {
            File[] allPackages = UpdaterUtil.listFilesOnly(updateFolder);
            File restarterTargetFolder = new File(strings[6], pkgName);
            for (int i=0; i<allPackages.length; i++)
            {

                // A file is moved when its id matches any requested id.
                String id = UpdaterUtil.getId(allPackages[i]);
                for (int j=0; j<ids.length; j++)
                {
                    if (id.equals(ids[j]))
                    {
                        File destFile = new File(restarterTargetFolder, allPackages[i].getName());
                        // The staging folder is created lazily on the first match, so a call with
                        // no matches leaves nothing on disk.
                        if (matches++ == 0)
                        {
                            restarterTargetFolder.mkdirs();
                            if (!restarterTargetFolder.isDirectory())
                            {
                                LOG.error(strings[5] + restarterTargetFolder);
                                return false;
                            }
                        }

                        try
                        {
                            // A failed move aborts the whole call with false.
                            FileHelper.moveOrError(allPackages[i], destFile);
                        }
                        catch (IOException ioe)
                        {
                            LOG.error(strings[1] + allPackages[i] + strings[8] + destFile + "", ioe);
                            return false;
                        }
                    }
                }
            }
        }

        // No matching file means nothing is staged; the status records it and no dialog is shown.
        if (matches == 0)
        {
            setStatus(strings[9]);
            LOG.info(strings[2]);
            return false;
        }

        applied = true;
        // The dialog is shown only when SystemHelper.isHOT() is true. This method does not restart
        // the process itself.
        if (SystemHelper.isHOT())
        {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[0]));
        }
        setStatus(strings[3]);
        LOG.info(strings[7]);
        return true;
    }

    public synchronized String rollbackUpdate(String pkgName, String username)
    {
        // Three outcomes: this default is kept when writing the marker fails, one value means a
        // restart was requested, and another means no staged folder exists for the package.
        String ret = strings[4];
        File temp = new File(strings[6], pkgName);

        if (temp.isDirectory())
        {
            File abortFile = new File(temp, strings[45]);
            try
            {
                LOG.info(strings[40] + abortFile + strings[18]);
                // The username is stored in the platform default charset. restart() runs only
                // after the write succeeded.
                FileHelper.writeBytes(username.getBytes(), abortFile);
                ret = strings[43];
                LOG.info(strings[42]);
                restart();
            }
            catch (IOException e)
            {
                LOG.error(strings[46] + abortFile + strings[33], e);
            }
        }
        else
        {
            ret = strings[41];
            LOG.info(strings[44]);
        }
        return ret;
    }

    public boolean hasAvailableUpdates()
    {
        File[] allPackages = UpdaterUtil.listFilesOnly(updateFolder);
        // When the register has no business day, today's date formatted with a fixed pattern is
        // used instead.
        String businessDay = SystemHelper.getRegister().getBusinessDay();
        if (businessDay == null)
        {
            businessDay = DateWrapper.formatDate(strings[38], new Date());
        }

        for (int i=0; i<allPackages.length; i++)
        {
            String date =  UpdaterUtil.getEffectiveDate(allPackages[i]);
            // Dates are compared as strings, so effective dates and the business day must share an
            // equal-width, most-significant-first format for this to match date order. One package
            // effective on or before the business day is enough.
            if (date.compareTo(businessDay) <= 0)
            {
                return true;
            }
        }

        return false;
    }

    public boolean hasApplyedUpdate()
    {
        return applied;
    }

    private void setStatus(String status)
    {
        SessionContext.getInstance().set(strings[37], status);
    }

    public boolean isRestartInProgress()
    {
        return restartInProgress;
    }

    public void restart()
    {
        // Default exit code for a restart; rollbackUpdate uses this overload.
        restart(91);
    }

    public void restart(final int exitCode)
    {
        // Only the first call starts the restart thread; the flag is never reset, so later calls
        // are ignored for the life of the process.
        if (!restartInProgress)
        {
            restartInProgress = true;
            final Runnable removeMsg = new RestartRunner(exitCode);
            new Thread(removeMsg).start();
        }
    }

    public boolean[] getAvailableUpdtTypes()
    {
        checkAvailableTypes();
        // Returns the internal array itself, so callers see later updates and any change they make
        // affects this object.
        return availableUpdtTypes;
    }

    public String[] getAvailableUpdtTypesStr()
    {
        checkAvailableTypes();
        // Two passes: count the set flags, then fill an array of that size. Flags [true, false,
        // true] yield TYPES[0] and TYPES[2].
        int vectorSize = 0;
        for (int i=0; i<availableUpdtTypes.length; i++)
        {
            if (availableUpdtTypes[i])
            {
                vectorSize++;
            }
        }

        String[] updtTypes = new String[vectorSize];
        int updtTypesIdx = 0;
        for (int i=0; i<availableUpdtTypes.length; i++)
        {
            if (availableUpdtTypes[i])
            {
                updtTypes[updtTypesIdx++] = UpdatePackage.TYPES[i];
            }
        }
        return updtTypes;
    }

    private void checkAvailableTypes()
    {
        synchronized (updateFolder)
        {
            // Only names not yet in checkedPkgs are listed, so repeated calls open new files only.
            File[] files = updateFolder.listFiles(new FilenameFilter()
            {
                public boolean accept(File dir, String name)
                {
                    return !checkedPkgs.contains(name);
                }
            });

            for (int i=0; i<files.length; i++)
            {
                // Directories are skipped but not recorded, so they are listed again on every
                // call.
                if (files[i].isFile())
                {
                    String pkgName = files[i].getName();
                    UpdatePackage pkg = null;
                    try
                    {
                        // The name is recorded before the package is opened, so a package that
                        // fails to open is logged once and never retried.
                        checkedPkgs.add(pkgName);
                        pkg = new UpdatePackage(files[i]);
                        boolean[] pkgTypes = pkg.getType();
                        for (int j=0; j<pkgTypes.length; j++)
                        {
                            // Flags are merged with OR, so a type stays available once any package
                            // has offered it.
                            availableUpdtTypes[j] |= pkgTypes[j];
                        }
                    }
                    catch (Exception e)
                    {
                        LOG.error(strings[32] + pkgName + strings[33], e);
                    }
                    finally
                    {
                        // Closes the package in finally even when reading its types failed.
                        UpdaterUtil.close(pkg);
                    }
                }
            }
        }
    }

    static Class classOf(String className)
    {
        try
        {
            return Class.forName(className);
        } catch (ClassNotFoundException e)
        {
            // Turns the checked exception into an error, so callers need no try block.
            throw new NoClassDefFoundError(e.getMessage());
        }

    }
    public static int breakFlag = 0;

    /**
     * Runs the restart off the caller's thread so that rollbackUpdate can return its status first.
     */
    private static final class RestartRunner implements Runnable
    {
        private final int exitCode;
        private RestartRunner(int exitCode)
        {
            this.exitCode = exitCode;
        }
        public void run()
        {
            ThreadHandler.sleep(getClass(), 50);
            WflQueueMgr wflQueueMgr = null;
            // When both queue managers exist, the one with index 1 takes precedence because it is
            // checked last.
            if (WflQueueMgr.hasInstance(0))
            {
                wflQueueMgr = WflQueueMgr.getInstance(0);
            }

            if (WflQueueMgr.hasInstance(1))
            {
                wflQueueMgr = WflQueueMgr.getInstance(1);
            }

            if (wflQueueMgr != null)
            {
                synchronized (wflQueueMgr.getMutex())
                {
                    // If an action is running, waits on the queue mutex with a limit of 15000 ms,
                    // then restarts regardless of whether the action has finished.
                    if (wflQueueMgr.isExecutingAnyAction())
                    {
                        ThreadHandler.doWait(wflQueueMgr.getMutex(), 15000);
                    }
                }
            }
            Restarter.restartNewPOS(exitCode);
        }
    }

    /**
     * Filled once by the static block below; its fixed indices are used throughout the class.
     */
    private static String[] strings;

    static
    {
        String[] S = new String[47];
        S[0] = decodeText(decodeChars(""));
        S[1] = decodeText(decodeChars(""));
        S[2] = decodeText(decodeChars(""));
        S[3] = decodeText(decodeChars(""));
        S[4] = decodeText(decodeChars(""));
        S[5] = decodeText(decodeChars(""));
        S[6] = decodeText(decodeChars(""));
        S[7] = decodeText(decodeChars(""));
        S[8] = decodeText(decodeChars(""));
        S[9] = decodeText(decodeChars(""));
        S[10] = decodeText(decodeChars(""));
        S[11] = decodeText(decodeChars(""));
        S[12] = decodeText(decodeChars(""));
        S[13] = decodeText(decodeChars(""));
        S[14] = decodeText(decodeChars(""));
        S[15] = decodeText(decodeChars(""));
        S[16] = decodeText(decodeChars(""));
        S[17] = decodeText(decodeChars(""));
        S[18] = decodeText(decodeChars(""));
        S[19] = decodeText(decodeChars(""));
        S[20] = decodeText(decodeChars(""));
        S[21] = decodeText(decodeChars(""));
        S[22] = decodeText(decodeChars(""));
        S[23] = decodeText(decodeChars(""));
        S[24] = decodeText(decodeChars(""));
        S[25] = decodeText(decodeChars(""));
        S[26] = decodeText(decodeChars(""));
        S[27] = decodeText(decodeChars(""));
        S[28] = decodeText(decodeChars(""));
        S[29] = decodeText(decodeChars(""));
        S[30] = decodeText(decodeChars(""));
        S[31] = decodeText(decodeChars(""));
        S[32] = decodeText(decodeChars(""));
        S[33] = decodeText(decodeChars(""));
        S[34] = decodeText(decodeChars(""));
        S[35] = decodeText(decodeChars(""));
        S[36] = decodeText(decodeChars(""));
        S[37] = decodeText(decodeChars(""));
        S[38] = decodeText(decodeChars(""));
        S[39] = decodeText(decodeChars(""));
        S[40] = decodeText(decodeChars(""));
        S[41] = decodeText(decodeChars(""));
        S[42] = decodeText(decodeChars(""));
        S[43] = decodeText(decodeChars(""));
        S[44] = decodeText(decodeChars(""));
        S[45] = decodeText(decodeChars(""));
        S[46] = decodeText(decodeChars(""));
        // Published only after every entry is set, so no code reads a half-filled table.
        strings = S;
    }

    private static char[] decodeChars(String str)
    {
        char[] chars = str.toCharArray();
        // A single-character input gets an extra XOR with a fixed constant before decodeText;
        // longer inputs pass through unchanged.
        if (chars.length == 1)
        {
            chars[0] ^= 0x25;
        }
        return chars;
    }

    // Undoes the repeating five-key XOR mask of an embedded string
    private static String decodeText(char[] chars)
    {
        // Modifies the given array in place.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            // The key is chosen by position modulo 5, so the sixth character reuses the first key.
            switch (i % 5)
            {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
