/*
 * Reads this class's settings from one section of the StoreDB configuration and edits POS database
 * XML: createNewPosDb keeps and updates two named entries, and modifyPosDbState sets a state
 * attribute or builds a minimal document. uploadPosDb drops a content file and a marker file into
 * a configured folder. processSendBigPackage hands work to AsyncPkgSender, which runs on its own
 * thread. That thread creates a temp file and fills an UpdatePackageGenerator with data files and
 * then software files, then finalizes and sends the package through UpdateFileCommand and deletes
 * the temp file. Every string constant is built once at class initialization by
 * decode(toChars(...)), and methods read the constants by array index.
 */
package com.selsavia.arch.util.regins;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.StoreDetails;
import com.selsavia.arch.loader.ResourceLocator;
import com.selsavia.arch.update.UpdatePackageGenerator;
import com.selsavia.arch.update.UpdaterUtil;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.way.command.UpdateFileCommand;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

public final class RegisterInsertHelper {
    /**
     * loadClass turns a ClassNotFoundException into NoClassDefFoundError, so a bad class name
     * fails class initialization rather than returning null.
     */
    private static final Log LOG = LogFactory.getLog(loadClass(decode(toChars(""))));

    /**
     * Every PARAM_ key below is looked up under this one section by getConfig.
     */
    private static final String CONFIG_SECTION = decode(toChars(""));

    private static final String PARAM_ENABLED = decode(toChars(""));
    private static final String PARAM_VERIFICATION_TIMEOUT = decode(toChars(""));
    private static final String PARAM_SCRIPT_BEFORE_INSERT = decode(toChars(""));
    private static final String PARAM_SCRIPT_AFTER_INSERT = decode(toChars(""));
    private static final String PARAM_REMOVED_MAIN_SCR = decode(toChars(""));
    private static final String PARAM_DEFAULT_POSDATA = decode(toChars(""));
    private static final String PARAM_HISTORY_SIZE = decode(toChars(""));
    private static final String PARAM_UPLOAD_POSDB_PATH = decode(toChars(""));

    /**
     * Constants are read by position. Inserting or reordering an element shifts every STRINGS[n]
     * use in the methods below.
     */
    private static final String[] STRINGS = new String[] {
        /*  0 */ decode(toChars(""))
        ,/*  1 */ decode(toChars(""))
        ,/*  2 */ decode(toChars(""))
        ,/*  3 */ decode(toChars(""))
        ,/*  4 */ decode(toChars(""))
        ,/*  5 */ decode(toChars(""))
        ,/*  6 */ decode(toChars(""))
        ,/*  7 */ decode(toChars(""))
        ,/*  8 */ decode(toChars(""))
        ,/*  9 */ decode(toChars(""))
        ,/* 10 */ decode(toChars(""))
        ,/* 11 */ decode(toChars(""))
        ,/* 12 */ decode(toChars(""))
        ,/* 13 */ decode(toChars(""))
        ,/* 14 */ decode(toChars(""))
        ,/* 15 */ decode(toChars(""))
        ,/* 16 */ decode(toChars(""))
        ,/* 17 */ decode(toChars(""))
        ,/* 18 */ decode(toChars(""))
        ,/* 19 */ decode(toChars(""))
        ,/* 20 */ decode(toChars(""))
        ,/* 21 */ decode(toChars(""))
        ,/* 22 */ decode(toChars(""))
        ,/* 23 */ decode(toChars(""))
        ,/* 24 */ decode(toChars(""))
        ,/* 25 */ decode(toChars(""))
        ,/* 26 */ decode(toChars(""))
        ,/* 27 */ decode(toChars(""))
        ,/* 28 */ decode(toChars(""))
        ,/* 29 */ decode(toChars(""))
    };

    /**
     * Goes to the StoreDB singleton on every call and keeps no copy in this class.
     */
    private static String getConfig(String key, String defValue) {
        return StoreDB.getInstance().getConfig().getParameter(CONFIG_SECTION, key, defValue);
    }

    /**
     * True only on an exact match with STRINGS[29]. STRINGS[28] is used when the key is absent.
     * Calling equals on the constant means a null from getConfig gives false instead of a
     * NullPointerException.
     */
    public static boolean getConfigEnabled() {
        return STRINGS[29].equals(getConfig(PARAM_ENABLED, STRINGS[28]));
    }

    /**
     * This getter and the other String getters default to null, so callers must treat null as "not
     * configured".
     */
    public static String getConfigScriptBeforeInsert() {
        return getConfig(PARAM_SCRIPT_BEFORE_INSERT, null);
    }

    public static String getConfigScriptAfterInsert() {
        return getConfig(PARAM_SCRIPT_AFTER_INSERT, null);
    }

    /**
     * Integer.parseInt throws NumberFormatException if the configured text is not a decimal
     * integer. STRINGS[1] is the default.
     */
    public static int getConfigVerificationTimeout() {
        return Integer.parseInt(getConfig(PARAM_VERIFICATION_TIMEOUT, STRINGS[1]));
    }

    public static String getConfigDefaultPosdata() {
        return getConfig(PARAM_DEFAULT_POSDATA, null);
    }

    public static String getConfigRemovedMainScreen() {
        return getConfig(PARAM_REMOVED_MAIN_SCR, null);
    }

    /**
     * Parsed the same way as the timeout, with STRINGS[0] as the default.
     */
    public static int getConfigHistorySize() {
        return Integer.parseInt(getConfig(PARAM_HISTORY_SIZE, STRINGS[0]));
    }

    /**
     * A null result makes uploadPosDb do nothing.
     */
    public static String getConfigUploadPosdbPath() {
        return getConfig(PARAM_UPLOAD_POSDB_PATH, null);
    }

    /**
     * Walks from the root child STRINGS[12] to its child STRINGS[23], then across the STRINGS[22]
     * entries. Both lastName and mainScreen are written into value attributes. The output is
     * pretty-printed with an indent of 4.
     */
    public static byte[] createNewPosDb(byte[] data, String lastName, String mainScreen) throws XmlException, IOException {
        XmlObject xmlObject = XmlObject.Factory.parse(new ByteArrayInputStream(data));
        XmlCursor cursor = xmlObject.newCursor();
        // Each flag records whether its required entry was seen, and both are checked after the
        // walk.
        boolean foundFirstKey = false;
        boolean foundSecondKey = false;

        QName nameAttr = new QName(STRINGS[24]);
        QName valueAttr = new QName(STRINGS[25]);
        // toChild moves the cursor only if the child exists. If any level is missing, the loop is
        // skipped, both flags stay false, and the method throws.
        if (cursor.toChild(STRINGS[12])) {
            cursor.setAttributeText(valueAttr, lastName);

            if (cursor.toChild(STRINGS[23])) {
                if (cursor.toChild(STRINGS[22])) {
                    // keep only the two known entries, updating their values, and drop the rest
                    boolean removed;
                    // Because && binds tighter than ||, a removal that leaves the cursor on the
                    // start of the next entry tests that entry without moving. A kept entry
                    // reaches the condition with removed false, so toNextSibling advances instead.
                    // Example: with entries A(kept), B(dropped), C, the walk goes A →
                    // toNextSibling → B removed → C tested. The loop ends when toNextSibling finds
                    // no further entry.
                    do {
                        removed = false;
                        // An entry without the name attribute gives a null key, and key.equals
                        // then throws NullPointerException.
                        String key = cursor.getAttributeText(nameAttr);
                        
                        if (key.equals(STRINGS[20])) {
                            foundFirstKey = true;
                            cursor.setAttributeText(valueAttr, lastName);
                            // Inside a do-while, continue jumps to the loop condition, with
                            // removed still false.
                            continue;
                        }

                        if (key.equals(STRINGS[27])) {
                            foundSecondKey = true;
                            cursor.setAttributeText(valueAttr, mainScreen);
                            continue;
                        }

                        // removal leaves the cursor on the next token, which may already be the next entry
                        cursor.removeXml();
                        removed = true;
                    } while (removed && cursor.isStart() && new QName(STRINGS[22]).equals(cursor.getName()) || cursor.toNextSibling(STRINGS[22]));
                }
            }
        }
        // Released before the two checks below, so those IOExceptions do not leave the cursor
        // open.
        cursor.dispose();

        // If both entries are missing, only the STRINGS[26] message is reported.
        if (!foundFirstKey) {
            throw new IOException(STRINGS[26]);
        }

        if (!foundSecondKey) {
            throw new IOException(STRINGS[21]);
        }

        // The buffer is presized to the input length and grows if the output is larger.
        ByteArrayOutputStream baso = new ByteArrayOutputStream(data.length);
        xmlObject.save(baso, new XmlOptions().setSaveNamespacesFirst().setSavePrettyPrint().setSavePrettyPrintIndent(4));
        return baso.toByteArray();
    }

    /**
     * Returns at once. The caller gets no result, and failures on the worker thread are only
     * logged.
     */
    public static void processSendBigPackage(boolean isSoftware, boolean isData, String fromStore, String destination) {
        new AsyncPkgSender(isSoftware, isData, fromStore, destination).start();
    }
    
    /**
     * ownPosdb picks one of two state values. rawState is used only when defaultDb is null.
     */
    public static byte[] modifyPosDbState(byte[] defaultDb, String rawState, boolean ownPosdb) throws IOException {
        String odbState = ownPosdb ? STRINGS[17] : STRINGS[13];

        if (defaultDb == null) {
            // Concatenates five constants with rawState and the state into a new document.
            // getBytes throws UnsupportedEncodingException, an IOException, if STRINGS[11] is not
            // a known charset name.
            return (new StringBuffer().append(STRINGS[10]).append(rawState).append(STRINGS[16]).append(odbState).append(STRINGS[15]).toString()).getBytes(STRINGS[11]);
        }

        try {
            XmlObject xmlObject = XmlObject.Factory.parse(new ByteArrayInputStream(defaultDb));
            XmlCursor cursor = xmlObject.newCursor();

            QName stateAttr = new QName(STRINGS[19]);
            // This IOException is not caught by the XmlException handler below, so it reaches the
            // caller unwrapped.
            if (cursor.toChild(STRINGS[12])) {
                cursor.setAttributeText(stateAttr, odbState);
            } else {
                throw new IOException(STRINGS[14]);
            }

            // Ten bytes of slack cover the usual growth from the attribute edit, and the stream
            // grows past that if needed.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(defaultDb.length + 10);
            xmlObject.save(baos, new XmlOptions().setSaveNamespacesFirst().setSavePrettyPrint().setSavePrettyPrintIndent(4));
            return baos.toByteArray();
        } catch (XmlException e) {
            // The parse failure is kept as the cause of the IOException the method declares.
            throw (IOException) new IOException(STRINGS[18]).initCause(e);
        }
    }

    /**
     * Does nothing when no upload path is configured. The return value of mkdirs is ignored.
     */
    public static void uploadPosDb(byte[] posdbContent) throws IOException {
        String uploadPath = getConfigUploadPosdbPath();
        if (uploadPath != null) {
            File path = new File(uploadPath);
            path.mkdirs();

            StoreDetails details = StoreDB.getInstance().getStoreProfile().getStoreDetails();
            String date = DateWrapper.formatDate(STRINGS[2], new Date());
            // Keeps the first 15 characters of the formatted time. A formatted string shorter than
            // that throws StringIndexOutOfBoundsException.
            String time = DateWrapper.formatDate(STRINGS[9], new Date()).substring(0, 15);
            // The base name is country_storeId_date_time plus STRINGS[8]. The two files below
            // append different suffixes to it.
            String fname = new StringBuffer().append(details.getCountry()).append('_').append(details.getStoreId()).append('_').append(date).append('_').append(time).append(STRINGS[8]).toString();
            FileHelper.writeBytes(posdbContent, new File(uploadPath, new StringBuffer().append(fname).append(STRINGS[3]).toString()));
            // The empty marker is created only after writeBytes has returned, so it exists only
            // once the content write has finished. createNewFile returns false and is ignored if
            // the marker already exists.
            new File(uploadPath, new StringBuffer().append(fname).append(STRINGS[5]).toString()).createNewFile();
            LOG.info(new StringBuffer().append(STRINGS[6]).append(fname).append(STRINGS[7]).append(uploadPath).append(STRINGS[4]).toString());
        }
    }

    /**
     * Holds its inputs in final fields set before start, so run reads values fixed at
     * construction.
     */
    private static final class AsyncPkgSender extends AbstractPosThread {
        private final boolean updateSoftware;
        private final boolean updateData;
        private final String sender;
        private final String destination;

        /**
         * Cleared by stopThread. It is checked before each phase and on every loop step of the
         * file traversal.
         */
        private boolean running = true;

        private static final String[] TEXTS = new String[] {
            /*  0 */ decode(toChars(""))
            ,/*  1 */ decode(toChars(""))
            ,/*  2 */ decode(toChars(""))
            ,/*  3 */ decode(toChars(""))
            ,/*  4 */ decode(toChars(""))
            ,/*  5 */ decode(toChars(""))
            ,/*  6 */ decode(toChars(""))
            ,/*  7 */ decode(toChars(""))
            ,/*  8 */ decode(toChars(""))
            ,/*  9 */ decode(toChars(""))
            ,/* 10 */ decode(toChars(""))
            ,/* 11 */ decode(toChars(""))
            ,/* 12 */ decode(toChars(""))
            ,/* 13 */ decode(toChars(""))
            ,/* 14 */ decode(toChars(""))
            ,/* 15 */ decode(toChars(""))
            ,/* 16 */ decode(toChars(""))
        };
    
        private AsyncPkgSender(boolean updateSoftware, boolean updateData, String sender, String destination) {
            // Passes the thread name TEXTS[0] and a true flag to AbstractPosThread.
            super(TEXTS[0], true);
            this.updateSoftware = updateSoftware;
            this.updateData = updateData;
            this.sender = sender;
            this.destination = destination;
        }
    
        public void run() {
            LOG.info(new StringBuffer().append(TEXTS[11]).append(destination).append(TEXTS[7]).append(updateSoftware).append(TEXTS[10]).append(updateData).toString());
            
            // On failure, createTempPackage has already called unsubscribe, so this path returns
            // without calling it again.
            File outFile = createTempPackage();
            if (outFile == null) {
                return;
            }
            UpdatePackageGenerator ug = null;
            try {
                ug = createGenerator(outFile);
                // Data entries are added before software entries. Each phase calls setType, so
                // when both run, the type last set is 2.
                if (running && updateData) {
                    addDataEntries(ug);
                }
                if (running && updateSoftware) {
                    addSoftwareEntries(ug);
                }
    
                // If stopped during the build, the package is neither finalized nor sent, and the
                // finally block still deletes the temp file.
                if (running) {
                    ug.finalizePackage();
                    
                    LOG.info(TEXTS[9]);
    
                    UpdateFileCommand command = new UpdateFileCommand(sender, destination, outFile);
                    // A false result is only logged and the send is not retried.
                    if (!command.process()) {
                       LOG.warn(TEXTS[12]);
                    }
                }
            } catch (Exception e) {
                // Any exception during generation or sending is logged, and the finally block
                // still runs.
                LOG.error(TEXTS[8], e);
            } finally {
                UpdaterUtil.close(ug);
                outFile.delete();
            }

            // unsubscribe is skipped when stopThread has cleared the flag.
            if (running) {
                unsubscribe();
            }
        }

        /**
         * The id is always 1, and both the effective date and the timestamp are set to the current
         * time.
         */
        private UpdatePackageGenerator createGenerator(File outFile) throws IOException {
            UpdatePackageGenerator ug;
            ug = new UpdatePackageGenerator(outFile);
            ug.setDescription("", TEXTS[6]);
            ug.setEffectiveDate(new Date());
            ug.setTimestamp(new Date());
            ug.setId(1);
            return ug;
        }

        /**
         * The temp file is named with prefix TEXTS[5] and suffix TEXTS[4]. On failure it logs,
         * unsubscribes and returns null.
         */
        private File createTempPackage() {
            try {
                return File.createTempFile(TEXTS[5], TEXTS[4]);
            } catch (Exception e) {
                LOG.error(TEXTS[3], e);
                unsubscribe();
                return null;
            }
        }

        /**
         * TEXTS[16] is a relative path, so File resolves it against the process working directory.
         * Two file names are excluded, and entries land under TEXTS[13].
         */
        private void addSoftwareEntries(UpdatePackageGenerator ug) throws IOException {
            ug.setType(2);
            File softwareDir = new File(TEXTS[16]);
            byte[] buffer = new byte[8192];
            Set ignoreLibs = new HashSet();
            ignoreLibs.add(TEXTS[14]);
            ignoreLibs.add(TEXTS[15]);
            addFiles(ug, softwareDir, TEXTS[13], buffer, ignoreLibs);
        }

        /**
         * Files are read from ResourceLocator's location, one name is excluded, and entries land
         * under TEXTS[2]. The single 8192-byte buffer is reused for every entry in the recursion.
         */
        private void addDataEntries(UpdatePackageGenerator ug) throws IOException {
            ug.setType(0);
            File dataDir = new File(ResourceLocator.getResourceLocation());
            byte[] buffer = new byte[8192];
            Set ignoreFiles = new HashSet();
            ignoreFiles.add(TEXTS[1]);
            addFiles(ug, dataDir, TEXTS[2], buffer, ignoreFiles);
        }

        /**
         * Depth-first walk that adds a directory's files before recursing into its subfolders.
         * Example: a.txt and sub/b.txt under destDir D become a.txt in D and b.txt in D/sub.
         * Ignored names are matched by bare file name at every depth, and a null set includes
         * everything.
         */
        private void addFiles(UpdatePackageGenerator ug, File dataDir, String destDir, byte[] buffer, Set ignoreFiles) throws IOException {
            File[] files = UpdaterUtil.listFilesOnly(dataDir);
            for (int i = 0; running && i < files.length; i++) {
                String name = files[i].getName();
                if (ignoreFiles == null || !ignoreFiles.contains(name)) {
                    ug.addEntry(0, 0, name, destDir, new FileInputStream(files[i]), buffer);
                }
            }
            File[] dirs = UpdaterUtil.listFoldersOnly(dataDir);
            for (int i = 0; running && i < dirs.length; i++) {
                String baseDir = new StringBuffer().append(destDir).append('/').append(dirs[i].getName()).toString();
                addFiles(ug, dirs[i], baseDir, buffer, ignoreFiles);
            }
        }

        /**
         * The flag is only cleared here. The worker notices it at its next check, after any entry
         * already in progress.
         */
        public void stopThread() {
            running = false;
        }

        /**
         * Only a one-character input has its character XORed with 'L' before decoding. Longer or
         * empty inputs pass through as a plain char array.
         */
        private static char[] toChars(String s)
        {
            char ac[] = s.toCharArray();
            if(ac.length == 1)
                ac[0] ^= 'L';
            return ac;
        }

        // Reverses the XOR obfuscation applied to the string constants.
        private static String decode(char ac[])
        {
            for(int i = 0; i < ac.length; i++)
            {
                int key;
                // The key cycles with position modulo 5, so characters 0, 5, 10 and so on share a
                // key. Interning makes equal results share one String instance.
                switch(i % 5)
                {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 76;
                    break;
                }
                ac[i] ^= key;
            }
            return (new String(ac)).intern();
        }
    }

    /**
     * Rethrows as NoClassDefFoundError, an unchecked error, which lets it be called from a static
     * field initializer. The original message is kept.
     */
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Same rule as the inner class's toChars but with the constant '1'. Each class decodes its own
     * constants with its own pair of methods.
     */
    private static char[] toChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= '1';
        return ac;
    }

    // Reverses the XOR obfuscation applied to the string constants.
    private static String decode(char ac[])
    {
        for(int i = 0; i < ac.length; i++)
        {
            int key;
            // Uses a different five-key cycle from AsyncPkgSender.decode, so constants cannot be
            // decoded with the other class's method.
            switch(i % 5)
            {
            case 0:
                key = 6;
                break;
            case 1:
                key = 34;
                break;
            case 2:
                key = 69;
                break;
            case 3:
                key = 95;
                break;
            default:
                key = 49;
                break;
            }
            ac[i] ^= key;
        }
        return (new String(ac)).intern();
    }
}
