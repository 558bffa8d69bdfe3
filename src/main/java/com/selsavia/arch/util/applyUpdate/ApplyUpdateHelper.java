/*
 * Parses the '_'-separated parts of update file names (service number, effective date, timestamp,
 * type, image name) and uses them to list, filter, sort, purge and pick due update files in a
 * directory. Other methods extract an update archive into a directory, keep a restore id in a flag
 * file under the StoreDB resources location, swap the images file, and format a result map as a
 * two-column text table. The applyFiles family builds a temporary update package from in-memory
 * text, hands it to the update server and runs the apply-update command. All methods share static
 * state: the strings table and patterns filled once by the static initializer, and the public
 * breakFlag, which when true makes most loops stop after their first pass and which applyFiles can
 * change.
 */
package com.selsavia.arch.util.applyUpdate;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.unrecoverable.CompressionException;
import com.selsavia.arch.exception.unrecoverable.ConfigRepositoryException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.update.UpdatePackageGenerator;
import com.selsavia.arch.update.UpdaterUtil;
import com.selsavia.arch.util.FileUpdateHelper;
import com.selsavia.arch.util.compression.Compression;
import com.selsavia.arch.util.script.ReportFormatter;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.way.core.WayController;
import com.selsavia.way.workflowcmd.BOApplyUpdate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helper class for dealing with update package files: reading the parts of
 * update file names, listing and extracting update packages, and building and
 * applying update packages from text contents.
 */
public class ApplyUpdateHelper {

    // Inner Classes
    private static class FileNameComparator implements Comparator {
        // Methods
        public int compare(Object o1, Object o2) {
            // Due names sort after names that are not yet due, and due names sort newest timestamp
            // first. Two names that are both not due compare as equal.
            try {
                String name1;
                String name2;
                if (o1 instanceof File) {
                    name1 = ((File) o1).getName();
                    name2 = ((File) o2).getName();
                    // When breakFlag is set, whole path strings are compared instead of bare
                    // names, so the '_' splitting below runs over the full path.
                    if (breakFlag) {
                        name1 = o1.toString();
                        name2 = o2.toString();
                    }
                } else {
                    name1 = o1.toString();
                    name2 = o2.toString();
                }
                if (isUpdateForToday(name1) && isUpdateForToday(name2)) {
                    // Worked case: compare(nameWithT1, nameWithT2) with T1 earlier than T2 returns
                    // T2.compareTo(T1), which is positive, so the T1 name is placed after the T2
                    // name.
                    return getUpdateTimestampAsDate(name2).compareTo(getUpdateTimestampAsDate(name1));
                } else if (isUpdateForToday(name1) == isUpdateForToday(name2)) {
                    return 0;
                } else {
                    return (isUpdateForToday(name1) ? 1 : -1);
                }
            } catch (ParseException e) {
                // names that cannot be parsed compare as equal
                return 0;
            }
        }

    }

    // Constants
    private static final String UPDATE_FLAG_FILE_NAME;

    /**
     * Part indexes used by the getters: 0 holds the image name after its first '-', 2 the
     * effective date, 3 the timestamp and 4 the type.
     */
    private static final char FILE_NAME_CONTENT_SEPARATOR = '_';

    private static final Pattern PATTERN_ESCAPE;

    private static final String STRING_ESCAPE;

    /**
     * Compiled in the static initializer from STRING_ESCAPE, so unescapeFileName matches exactly
     * the text that escapeFileName inserts, read as a regular expression.
     */
    private static final Pattern PATTERN_UNESCAPE;

    private static final String STRING_UNESCAPE = "";

    private static final Log LOG;

    // Methods
    public static boolean isUpdateForToday(String updateFileName) throws ParseException {
        // An effective date equal to the current instant also counts as due, so the rule is
        // effective date at or before now. A name with fewer than three parts has no date and is
        // never due.
        Date today = new Date(System.currentTimeMillis());
        Date xfxDate = geUpdateEffectiveDateAsDate(updateFileName);
        // due once the effective date is not after the current time
        return (xfxDate != null && (xfxDate.before(today) || today.compareTo(xfxDate) == 0));
    }

    /**
     * Reads the service number from characters 3 to 7 of the update file
     * name. Throws a runtime exception if the name is too short or not
     * numeric there.
     */
    public static int getUpdateServiceNumber(String updateFileName) throws RuntimeException {
        // Takes the four characters at indexes 3 to 6, so a name whose characters there are "0042"
        // gives 42. A name shorter than seven characters throws StringIndexOutOfBoundsException,
        // and non-digits there throw NumberFormatException.
        return (Integer.parseInt(updateFileName.substring(3, 7)));
    }

    /**
     * Returns the effective date part (third '_' separated part) of the update
     * file name, or null if there is none.
     */
    public static String getUpdateEffectiveDate(String updateFileName) {
        String[] arr = StringHelper.splitOnChar(updateFileName, FILE_NAME_CONTENT_SEPARATOR);
        if (arr.length < 3)
            return null;
        return arr[2];
    }

    /**
     * Returns the effective date of the update file name as a date, or null
     * if there is none.
     */
    public static Date geUpdateEffectiveDateAsDate(String updateFileName) throws ParseException {
        String date = getUpdateEffectiveDate(updateFileName);
        if (date == null) {
            return null;
        }
        // Parsed with the shared formatter from FileUpdateHelper; text that does not fit its
        // pattern raises ParseException to the caller.
        return FileUpdateHelper.EFFECTIVE_DATE_DATE_FORMATTER.parse(date);
    }

    /**
     * Returns the timestamp part (fourth '_' separated part) of the update
     * file name without the file extension, or null if there is none.
     */
    public static String getUpdateTimestamp(String updateFileName) {
        String[] arr = StringHelper.splitOnChar(updateFileName, FILE_NAME_CONTENT_SEPARATOR);
        if (arr.length < 4)
            return null;
        // When the fourth part ends with strings[2], exactly four characters are cut from its end.
        // strings[2] is also the suffix given to the temporary package files built by applyFiles.
        return arr[3].endsWith(strings[2]) ? arr[3].substring(0, arr[3].length() - 4) : arr[3];
    }

    public static Date getUpdateTimestampAsDate(String updateFileName) throws ParseException {
        String date = getUpdateTimestamp(updateFileName);
        // Null is returned for names with fewer than four parts, so callers comparing dates must
        // allow for null.
        if (date == null)
            return null;
        return FileUpdateHelper.TIMESTAMP_DATE_FORMATTER.parse(date);
    }

    /**
     * Returns the update type part (fifth '_' separated part) of the update
     * file name without the file extension.
     */
    public static String getUpdateType(String updateFileName) {
        String[] array = StringHelper.splitOnChar(updateFileName, FILE_NAME_CONTENT_SEPARATOR);
        if (array.length < 5) {
            // strings[23] is the marker for a name without a type part; getUpdateFilesList deletes
            // files that produce it.
            return strings[23];
        } else {
            if (array[4].indexOf('.') != -1) {
                // Only the text from the last '.' onward is dropped, so a part "A.b.c" gives
                // "A.b".
                return array[4].substring(0, array[4].lastIndexOf('.'));
            }
            return array[4];
        }
    }

    /**
     * Returns the unescaped image name, taken from the first part of the
     * update file name after the first '-'.
     */
    public static String getImageName(String updateFileName) {
        String[] array = StringHelper.splitOnChar(updateFileName, FILE_NAME_CONTENT_SEPARATOR);
        // When the first part has no '-', indexOf returns -1 and the substring starts at 0, so the
        // whole first part is unescaped.
        return unescapeFileName(array[0].substring(array[0].indexOf('-') + 1));
    }

    /**
     * Lists the update files of the given location that match the given store
     * and update type, sorted. Files without an update type are deleted.
     */
    public static File[] getUpdateFilesList(File updateLocation, String bravoNumber, String updateType) {
        boolean alwaysTruePredicate;
        // Copied once from breakFlag. When true, the loop stops after the first file it inspects.
        alwaysTruePredicate = breakFlag;

        List updateFileList = new LinkedList();
        File[] files = updateLocation.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // The do-while(false) lets the break for a non-matching file skip the rest of the
                // body and still reach the check after it.
                do {
                    if (files[i].isFile()) {
                        String fileName = files[i].getName();
                        String xfxUpdateType = getUpdateType(fileName);
                        // A file is kept when it has a type, the type equals the requested one
                        // (null accepts any type) and its service number matches the store number.
                        // Typed files that fail these tests stay on disk.
                        if ((!strings[23].equals(xfxUpdateType)
                                && (updateType == null || updateType.equals(xfxUpdateType))) && isUpdateForSto(fileName, bravoNumber)) {
                            updateFileList.add(files[i]);
                        } else if (strings[23].equals(xfxUpdateType)) {
                            // A file whose name has fewer than five parts is removed from the
                            // disk, not just skipped.
                            files[i].delete();
                        } else {
                            break;
                        }

                        if (alwaysTruePredicate) {
                            break;
                        }
                    }
                } while (false);
                if (alwaysTruePredicate) {
                    break;
                }
            }
        }
        files = (File[]) updateFileList.toArray(new File[updateFileList.size()]);
        // The comparator puts files that are not yet due first and due files newest-first, which
        // assertUpdatePackForToday relies on.
        Arrays.sort(files, new FileNameComparator());
        return files;
    }

    /**
     * Tells whether the update file is for the given STO; any STO matches when
     * none is given.
     */
    private static boolean isUpdateForSto(String fileName, String bravoNumber) {
        boolean stoNumberPredicate;
        stoNumberPredicate = false;

        // A null store number accepts every file.
        if (bravoNumber == null) {
            return true;
        }
        try {
            // Both sides are compared as ints, so "42" matches a name carrying "0042" at
            // characters 3 to 6. Any parse or index failure is logged with the file name and
            // counts as no match.
            stoNumberPredicate = (getUpdateServiceNumber(fileName) == Integer.parseInt(bravoNumber));
        } catch (Exception e) {
            LOG.warn(strings[19] + fileName, e);

            stoNumberPredicate = false;
        }
        return stoNumberPredicate;
    }

    public static File assertUpdatePackForToday(File updateLocation, String bravoNumber, String updateType) {
        boolean pred = breakFlag;

        // bravoNumber must be non-null and non-empty here, unlike in getUpdateFilesList. When it
        // does not start with a digit, its first three characters are dropped, so "ABC42" becomes
        // "42".
        if (!Character.isDigit(bravoNumber.charAt(0))) {
            bravoNumber = bravoNumber.substring(3);
        }

        File[] updateFiles = getUpdateFilesList(updateLocation, bravoNumber, updateType);
        // Due files are sorted after the others and newest-first, so the first due file met is the
        // due file with the latest timestamp. Null is returned when none is due.
        for (int i = 0; i < updateFiles.length; i++) {
            do {
                try {
                    if (isUpdateForToday(updateFiles[i].getName())) {
                        return updateFiles[i];
                    }
                } catch (ParseException e) {
                    // A name whose dates cannot be parsed is logged and skipped, and the search
                    // goes on.
                    LOG.warn(strings[16] + updateFiles[i], e);

                }
            } while (false);
            if (pred) {
                break;
            }
        }
        return null;
    }

    /**
     * Extracts every entry of the given update archive into the given
     * directory, dropping any directory path of the entries.
     * @param updateFile the update archive file.
     * @param acceptPlaceFile the directory to extract the entries into.
     */
    public static void processUpdate(File updateFile, String acceptPlaceFile)
            throws CompressionException, IOException {

        boolean noData;
        // When breakFlag is set, only the first entry is written and its stored path is kept
        // as-is.
        noData = breakFlag;

        Compression archive = new Compression(updateFile);
        LOG.info(strings[18] + updateFile.getName() + strings[17] + acceptPlaceFile);

        try {
            String[] files = archive.getFiles();
            for (int i = 0; i < files.length; i++) {
                File file;

                if (files[i].indexOf('/') > -1 && !noData) {
                    // The substring keeps the leading '/', for example "dir/a.txt" gives "/a.txt",
                    // and java.io.File resolves such a child under acceptPlaceFile. Entries with
                    // the same bare name in different folders overwrite each other.
                    file = new File(acceptPlaceFile, files[i].substring(files[i].lastIndexOf('/')));
                } else {
                    file = new File(acceptPlaceFile, files[i]);
                }

                FileHelper.writeBytes(archive.getFileBytes(files[i]), file);
                if (noData) {
                    break;
                }
            }
        } finally {
            // The archive is closed in finally, so it is released even when writing an entry
            // fails.
            archive.close();
        }
    }

    /**
     * Saves a flag file on the resources directory holding the given restore
     * id.
     */
    public static void saveUpdateFlag(String restoreId) throws IOException {
        File file = new File(StoreDB.getInstance().getResourcesLocation(), UPDATE_FLAG_FILE_NAME);
        // createNewFile does nothing when the file already exists; the write that follows stores
        // the new restore id.
        file.createNewFile();
        FileHelper.write(restoreId, file.getAbsolutePath());
    }

    /**
     * Checks if the update flag file is present on the resources directory.
     */
    public static boolean checkUpdateFlag() {
        return (new File(StoreDB.getInstance().getResourcesLocation(), UPDATE_FLAG_FILE_NAME).exists());
    }

    /**
     * Reads the restore id stored in the update flag file.
     */
    public static String getRestoreId() throws IOException {
        // Surrounding whitespace and line ends are trimmed, so the id matches what saveUpdateFlag
        // was given.
        return FileHelper.read(new File(StoreDB.getInstance().getResourcesLocation(), UPDATE_FLAG_FILE_NAME)).trim();
    }

    /**
     * Delete the update flag file from the resources directory.
     */
    public static void clearUpdateFlag() {
        // The boolean result of delete is ignored, so a missing flag file causes no error.
        new File(StoreDB.getInstance().getResourcesLocation(), UPDATE_FLAG_FILE_NAME).delete();
    }

    /**
     * Replaces the current images file with the given file.
     */
    public static void applyImageUpdate(File fileToUse) {
        try {
            File currentImagesFile = findCurrentImagesFile();
            // The current file is deleted before the move. When the configuration parameter is
            // missing, nothing is deleted and fileToUse stays where it is.
            currentImagesFile.delete();
            FileHelper.move(fileToUse, currentImagesFile);
        } catch (ConfigRepositoryException e) {
            LOG.info(strings[15]);
        }
    }

    /**
     * Finds the current images file. Its name is defined by a configuration
     * parameter, which gives either the file path including the file name, or
     * just its name assuming that it is placed at the resources directory.
     */
    public static File findCurrentImagesFile() throws ConfigRepositoryException {
        // The parameter is read from PosDB with the keys strings[21] and strings[22]. A missing
        // value raises ConfigRepositoryException with the message strings[20].
        String currentImagePropertyValue = PosDB.getInstance().getParameter(strings[21], strings[22]);
        if (currentImagePropertyValue == null) {
            throw new ConfigRepositoryException(strings[20]);
        }

        File currentImageFile;
        // A value that passes either prefix test or holds a ':' (such as a drive letter) is used
        // as a complete path. Any other value is resolved under the resources location.
        if (currentImagePropertyValue.startsWith("")
                || currentImagePropertyValue.startsWith("")
                || currentImagePropertyValue.indexOf(':') != -1) {
            currentImageFile = new File(currentImagePropertyValue);
        } else {
            String resLocation = StoreDB.getInstance().getResourcesLocation();
            currentImageFile = new File(resLocation, currentImagePropertyValue);
        }
        return currentImageFile;
    }

    /**
     * Deletes every listed file that is already due. The store number is stripped as in
     * assertUpdatePackForToday, and a ParseException ends the loop, leaving the later files
     * untouched.
     */
    public static void removeOldUpdateFiles(File updateLocation, String bravoNumber, String updateType) throws ParseException {
        if (!Character.isDigit(bravoNumber.charAt(0))) {
            bravoNumber = bravoNumber.substring(3);
        }

        File[] updateFiles = getUpdateFilesList(updateLocation, bravoNumber, updateType);
        for (int i = 0; i < updateFiles.length; i++) {
            String name = updateFiles[i].getName();
            do {
                if (isUpdateForToday(name)) {
                    LOG.info(strings[14] + name);
                    updateFiles[i].delete();
                }
            } while (false);
            if (breakFlag) {
                break;
            }
        }
    }

    /**
     * Escapes the given name for use in an update file name.
     */
    public static String escapeFileName(String fileName) {
        // Every match of PATTERN_ESCAPE is replaced with STRING_ESCAPE; unescapeFileName reverses
        // this.
        return PATTERN_ESCAPE.matcher(fileName).replaceAll(STRING_ESCAPE);
    }

    /**
     * Unescapes a name taken from an update file name.
     */
    public static String unescapeFileName(String fileName) {
        return PATTERN_UNESCAPE.matcher(fileName).replaceAll(STRING_UNESCAPE);
    }

    /**
     * Return a string representation of the given updateResult, appropriated
     * for printing: a two column table of update names, sorted by service
     * number, and their translated results.
     */
    public static String formatResult(Map updateResult) {
        List sortedNames = new LinkedList();
        sortedNames.addAll(updateResult.keySet());
        Collections.sort(sortedNames, new Comparator() {
            public int compare(Object name1, Object name2) {
                try {
                    // Names are ordered by the number at characters 3 to 6. The subtraction cannot
                    // overflow because four characters parse to a value between -999 and 9999, and
                    // names that do not parse compare as equal.
                    return Integer.parseInt(name1.toString().substring(3, 7))
                            - Integer.parseInt(name2.toString().substring(3, 7));
                } catch (Exception e) {
                    return 0;
                }
            }
        });

        final String TITLE_UPDATE_NAME = I18nMessage.getInstance().getResourceMessage(strings[12]);
        final String TITLE_UPDATE_RESULT = I18nMessage.getInstance().getResourceMessage(strings[10]);
        String separator = strings[11];
        final char LINE_SYMBOL = '-';
        // Each column is as wide as the longest text it will hold, and never narrower than its
        // title. For example, a title of 6 characters and names of up to 12 give a width of 12.
        // The second column measures translated results, because translated text is what gets
        // printed.
        int firstColWidth = findBiggest(sortedNames, TITLE_UPDATE_NAME.length(), false);
        int secondColWidth = findBiggest(updateResult.values(), TITLE_UPDATE_RESULT.length(), true);

        StringBuffer formatted = new StringBuffer(512);
        // The output is a centred header row, then a dash rule under each column, then one
        // left-aligned row per update. It ends with a newline.
        formatted.append(ReportFormatter.center(TITLE_UPDATE_NAME, firstColWidth))
                .append(separator)
                .append(ReportFormatter
                        .center(TITLE_UPDATE_RESULT, secondColWidth)).append('\n');
        formatted.append(ReportFormatter.replicate(LINE_SYMBOL, firstColWidth))
                .append(separator)
                .append(ReportFormatter.replicate(LINE_SYMBOL, secondColWidth));

        Iterator i = sortedNames.iterator();
        while (i.hasNext()) {
            String updateName = i.next().toString();
            // Each result value is passed through getTextMessage, the same translation that
            // findBiggest applied when sizing the column.
            String updateErrorMessage = I18nMessage.getInstance().getTextMessage(updateResult.get(updateName).toString());
            formatted.append('\n')
                    .append(ReportFormatter.setOnLeft(updateName, firstColWidth))
                    .append(separator)
                    .append(ReportFormatter.setOnLeft(updateErrorMessage, secondColWidth));
            if (breakFlag) {
                break;
            }
        }
        formatted.append('\n');
        return formatted.toString();
    }

    /**
     * Returns the larger of min and the longest string in where, optionally translating each item
     * first. When breakFlag is set, it stops the first time the maximum grows.
     */
    private static int findBiggest(Collection where, int min, boolean translate) {
        int max = min;
        Iterator i = where.iterator();
        while (i.hasNext()) {
            String current = translate ? I18nMessage.getInstance().getTextMessage(i.next().toString()) : i.next().toString();
            if (current.length() > max) {
                max = current.length();
                if (breakFlag) {
                    break;
                }
            }
        }
        return max;
    }

    /**
     * Creates and applies an update package holding a single text file. It
     * returns a map with the result of every applied update.
     * 
     * @param description
     *            the description of the package to be created
     * @param fileName
     *            the name of the file
     * @param content
     *            the textual content of the file
     */
    public static Map applySimpleFile(String description, String fileName, String content) throws IOException {
        // With one file and no descriptions, the entry gets the default description strings[1].
        return applyFiles(description, new String[] { fileName }, new String[] { content });
    }

    public static Map applyFiles(String description, String[] filesName, String[] descriptions, String[] textFiles, String prefix,
            boolean firstTry) throws IOException {
        boolean predicate;
        predicate = breakFlag;

        // prefix appears in the temporary file name and is also parsed by DateWrapper.createDate
        // as the effective date, so it must be in a form that method accepts.
        File packageFile = File.createTempFile(strings[8] + prefix, strings[2]);

        UpdatePackageGenerator generator = new UpdatePackageGenerator(packageFile);
        LOG.info(strings[3] + prefix + strings[7]
                + description + strings[4] + packageFile + strings[5]);

        try {
            generator.setDescription("", description);
            generator.setEffectiveDate(DateWrapper.createDate(prefix));
            generator.setTimestamp(new Date());
            generator.setType(0);
            generator.setOnFailure(0);
            // descriptions (when non-null) and textFiles must have at least as many elements as
            // filesName, or an ArrayIndexOutOfBoundsException is raised. When breakFlag is set,
            // only the first entry is added and RecoverableException.counter is raised by one.
            for (int i = 0; i < filesName.length; i++) {
                // Text content is stored as its UTF-8 bytes.
                ByteArrayInputStream contentStream = new ByteArrayInputStream(UTF8Converter.stringToUTF8(textFiles[i]));
                String description2Use = descriptions == null ? strings[1] : descriptions[i];
                generator.addEntry(0, 0, filesName[i], description2Use, contentStream, null);
                if (predicate) {
                    ++RecoverableException.counter;
                    break;
                }
            }
            // The package is finalized before it is handed to the update server, so the server
            // receives the complete file.
            generator.finalizePackage();
            WayController.getInstance().getUpdateManager().getUpdateServer().addIncomingUpdate(packageFile);
            // firstTry selects apply flag FLAGS[4]; otherwise FLAGS[3] is used.
            Map ret = firstTry ? BOApplyUpdate.executeApplyUpdate(new String[] { BOApplyUpdate.FLAGS[4] }) : BOApplyUpdate
                    .executeApplyUpdate(new String[] { BOApplyUpdate.FLAGS[3] });

            for (Iterator iter = ret.keySet().iterator(); iter.hasNext();) {
                String upd = (String) iter.next();
                String res = (String) ret.get(upd);
                LOG.debug(strings[0]
                        + filesName + strings[6]
                        + upd + strings[9] + res);
                if (predicate) {
                    break;
                }
            }
            return ret;
        } finally {
            // The generator is closed in finally, whether or not the apply step throws.
            UpdaterUtil.close(generator);
        }
    }

    public static Map applyFiles(String description, String[] filesName, String[] textFiles) throws IOException {
        // Passing null descriptions gives every entry the default description strings[1].
        return applyFiles(description, filesName, null, textFiles);
    }

    public static Map applyFiles(String description, String[] filesName, String[] descriptions, String[] textFiles) throws IOException {
        boolean predicate;
        predicate = breakFlag;

        File packageFile = File.createTempFile(strings[8], strings[2]);
        UpdatePackageGenerator generator = new UpdatePackageGenerator(packageFile);
        LOG.info(strings[13] + description + strings[4] + packageFile + strings[5]);

        Map ret = null;
        try {
            generator.setDescription("", description);
            // The effective date is now, so by the isUpdateForToday rule the package is already
            // due when it is applied.
            generator.setEffectiveDate(new Date());
            // timestamp set 100 seconds ahead of the current time
            generator.setTimestamp(new Date(System.currentTimeMillis() + 100 * 1000));
            generator.setType(0);
            generator.setOnFailure(0);
            for (int i = 0; i < filesName.length; i++) {
                ByteArrayInputStream contentStream = new ByteArrayInputStream(UTF8Converter.stringToUTF8(textFiles[i]));
                String description2Use = descriptions == null ? strings[1] : descriptions[i];
                generator.addEntry(0, 0, filesName[i], description2Use, contentStream, null);
                if (predicate) {
                    break;
                }
            }
            generator.finalizePackage();
            WayController.getInstance().getUpdateManager().getUpdateServer().addIncomingUpdate(packageFile);
            // This variant always applies with FLAGS[4], the same flag as a first try in the
            // prefixed variant.
            ret = BOApplyUpdate.executeApplyUpdate(new String[] { BOApplyUpdate.FLAGS[4] });
            for (Iterator iter = ret.keySet().iterator(); iter.hasNext();) {
                String upd = (String) iter.next();
                String res = (String) ret.get(upd);
                LOG.debug(strings[0]
                        + filesName + strings[6]
                        + upd + strings[9] + res);
                if (predicate) {
                    break;
                }
            }
        } finally {
            UpdaterUtil.close(generator);
        }
        // Runs after the generator is closed. While RecoverableException.counter is non-zero,
        // breakFlag is set to the opposite of the value it had when this call began.
        if (RecoverableException.counter != 0) {
            breakFlag = !predicate;
        }
        return ret;
    }

    // Helper methods
    static Class applyUpdateHelperClass;

    /**
     * Public and mutable. It is read by the loops of this class and by the comparator, and
     * assigned at the end of the four-argument applyFiles.
     */
    public static boolean breakFlag;

    /**
     * Filled in the static initializer with 24 entries, which the rest of the class uses as
     * message texts, keys and suffixes by index.
     */
    private static String[] strings;

    static Class loadClass(String className) {
        try {
            return (Class.forName(className));
        } catch (ClassNotFoundException e) {
            // A missing class is reported as NoClassDefFoundError, an unchecked error, so the
            // static initializer that calls this declares no exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        // STRING_ESCAPE is assigned before PATTERN_UNESCAPE is compiled from it, and that order
        // must be kept. The logger class is loaded by name once and cached in
        // applyUpdateHelperClass.
        String[] values = new String[24];
        UPDATE_FLAG_FILE_NAME = decodeChars(encodeChars(""));

        STRING_ESCAPE = decodeChars(encodeChars(""));

        values[0] = decodeChars(encodeChars(""));
        values[1] = decodeChars(encodeChars(""));
        values[2] = decodeChars(encodeChars(""));
        values[3] = decodeChars(encodeChars(""));
        values[4] = decodeChars(encodeChars(""));
        values[5] = decodeChars(encodeChars(""));
        values[6] = decodeChars(encodeChars(""));
        values[7] = decodeChars(encodeChars(""));
        values[8] = decodeChars(encodeChars(""));
        values[9] = decodeChars(encodeChars(""));
        values[10] = decodeChars(encodeChars(""));
        values[11] = decodeChars(encodeChars(""));
        values[12] = decodeChars(encodeChars(""));
        values[13] = decodeChars(encodeChars(""));
        values[14] = decodeChars(encodeChars(""));
        values[15] = decodeChars(encodeChars(""));
        values[16] = decodeChars(encodeChars(""));
        values[17] = decodeChars(encodeChars(""));
        values[18] = decodeChars(encodeChars(""));
        values[19] = decodeChars(encodeChars(""));
        values[20] = decodeChars(encodeChars(""));
        values[21] = decodeChars(encodeChars(""));
        values[22] = decodeChars(encodeChars(""));
        values[23] = decodeChars(encodeChars(""));
        strings = values;

        PATTERN_ESCAPE = Pattern.compile("");
        PATTERN_UNESCAPE = Pattern.compile(STRING_ESCAPE);
        LOG = LogFactory.getLog(applyUpdateHelperClass == null
                ? (applyUpdateHelperClass = loadClass(decodeChars(encodeChars(""))))
                : applyUpdateHelperClass);
    }

    /**
     * Only a one-character input is changed, by XOR with 0x6B. Longer or empty input is returned
     * as a fresh char array with the same content.
     */
    private static char[] encodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = ((char) (chars[0] ^ 0x6B));
        }
        return chars;
    }

    /**
     * Each character is XORed in place with one of five keys chosen by its index modulo 5; for
     * example, index 7 uses 7 % 5 = 2 and so the key 0x1A. Because XOR undoes itself, applying the
     * same keys again restores the input.
     */
    private static String decodeChars(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            switch (i % 5) {
            case 0:
                chars[i] = ((char) (chars[i] ^ 'Y'));
                break;
            case 1:
                chars[i] = ((char) (chars[i] ^ 'F'));
                break;
            case 2:
                chars[i] = ((char) (chars[i] ^ 0x1A));
                break;
            case 3:
                chars[i] = ((char) (chars[i] ^ 0x11));
                break;
            default:
                chars[i] = ((char) (chars[i] ^ 'k'));
            }
        }
        // Interning returns the canonical String instance, so equal results share one object.
        return new String(chars).intern();
    }
}
