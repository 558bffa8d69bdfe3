/*
 * Records update-package lifecycle events as files. Each registerEvent call builds an XML document
 * from the store's country and id, the package and event timestamps and the event's own XML
 * fragment. It writes that document into an events folder under the update server's base folder,
 * then creates an empty companion file beside it. The single instance reads the folder and store
 * identifiers once, when it is built, and destroySingleton replaces it with a freshly built one.
 * purgeOldEvents trims the folder by deleting files ranked past the 200 most recently modified.
 */
package com.selsavia.way.update;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.update.UpdaterUtil;
import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.way.core.WayController;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdateStatusEvent extends AbstractDestroyableSingleton {

    /**
     * The logger's class is resolved by name through loadClass, so a name that does not resolve
     * fails class initialisation with NoClassDefFoundError.
     */
    private static final Log LOG = LogFactory.getLog(loadClass(decipher(toChars(""))));

    private static final int MAX_EVENTS = 100;

    private static final String EXT_STATUS = decipher(toChars(""));
    private static final String DIR_EVENTS = decipher(toChars(""));
    private static final String EXT_CTRL = decipher(toChars(""));

    /**
     * Shared text table indexed by registerEvent for tag names, log text and the date pattern;
     * indices 0 to 11 are all used.
     */
    private static String[] strs = { decipher( toChars( "" ) ),
        decipher( toChars( "" ) ),
        decipher( toChars( "" ) ),
        decipher( toChars( "" ) ),
        decipher( toChars( "" ) ),
        decipher( toChars( "" ) ),
        decipher( toChars( "" ) ),
        decipher( toChars( "" ) ),
        decipher( toChars( "" ) ),
        decipher( toChars( "" ) ),
        decipher( toChars( "" ) ),
        decipher( toChars( "" ) ) };

    public static final Event PKG_RECEIVED_STORE = new Event(1100, decipher(toChars("")));
    public static final Event PKG_PARTIALLY_SENT = new Event(1200, decipher(toChars("")));
    public static final Event PKG_FULLY_SENT = new Event(1300, decipher(toChars("")));
    public static final Event PKG_PARTIALLY_ACTIVATED = new Event(1400, decipher(toChars("")));
    public static final Event PKG_FULLY_ACTIVATED = new Event(1500, decipher(toChars("")));
    public static final Event PKG_PARTIALLY_UNINSTALLED = new Event(1600, decipher(toChars("")));
    public static final Event PKG_FULLY_UNINSTALLED = new Event(1700, decipher(toChars("")));

    public static final Event URGENT_MESSAGE_RECEIVED = new Event(1950, decipher(toChars("")));
    public static final Event URGENT_MESSAGE_CONFIRMED = new Event(1955, decipher(toChars("")));

    /**
     * Error constants are ErrorEvent instances, so toXML puts their code, timestamp and text in
     * its second block instead of its first.
     */
    public static final Event ERR_NO_PKG_FOR_CTL = new ErrorEvent(1101, decipher(toChars("")));
    public static final Event ERR_PKG_IVALID_FORMAT = new ErrorEvent(1102, decipher(toChars("")));
    public static final Event ERR_PKG_NO_TARGETS = new ErrorEvent(1103, decipher(toChars("")));
    public static final Event ERR_PKG_DUP_TIMESTAMP = new ErrorEvent(1104, decipher(toChars("")));

    public static final Event ERR_PKG_PART_INSTALL_FAIL = new ErrorEvent(1401, decipher(toChars("")));
    public static final Event ERR_PKG_FULL_INSTALL_FAIL = new ErrorEvent(1501, decipher(toChars("")));

    /**
     * Created eagerly when the class loads, so the controller and store database must already
     * answer at that point.
     */
    private static UpdateStatusEvent instance = new UpdateStatusEvent();
    private final File folder;
    private final String countryISO;
    private final String storeNumber;

    private UpdateStatusEvent() {
        File baseFolder = WayController.getInstance().getUpdateManager().getUpdateServer().getBaseFolder();
        folder = new File(baseFolder, DIR_EVENTS);
        countryISO = StoreDB.getInstance().getStoreProfile().getStoreDetails().getCountry();
        storeNumber = StoreDB.getInstance().getStoreProfile().getStoreDetails().getStoreId();

        // Creates the events folder and any missing parents so the writes in registerEvent have a
        // place to land.
        folder.mkdirs();
    }

    /**
     * @param eventTimestamp <code>null</code> means now
     * @param aditionalYouSee <code>null</code> empty string is used
     */
    public void registerEvent(String source, String packageTimestamp, Event event, String eventTimestamp, String aditionalYouSee) {
        // ######## PREPARE DATA ########

        if (eventTimestamp == null)
            eventTimestamp = DateWrapper.formatDate(strs[4], new Date());

        if (aditionalYouSee == null)
            aditionalYouSee = "";

        // cut of seconds if present
        if (packageTimestamp.length() != 15)
            packageTimestamp = packageTimestamp.substring(0, 15);
        // As with the package timestamp, any length other than 15 is cut to the first 15
        // characters, so a 17-character value loses its last two; a value shorter than 15 throws
        // StringIndexOutOfBoundsException.
        if (eventTimestamp.length() != 15)
            eventTimestamp = eventTimestamp.substring(0, 15);

        LOG.info(strs[2] + packageTimestamp + strs[3] + event.getCode() + "");

        // ######## CREATE XML ########

        XMLString sb = new XMLString(strs[8], true);

        // Both tags stay open: the inner one is closed after the timestamp tags, and the outer one
        // is closed after the event fragment.
        sb.addTagDontClose(strs[0]);
        sb.addTagDontClose(strs[11]);

        sb.addTag(strs[7], countryISO);
        sb.addTag(strs[1], storeNumber);
        // Identity comparison works because events are shared constants; urgent-message events
        // file the package timestamp under a different tag.
        if (event == URGENT_MESSAGE_RECEIVED || event == URGENT_MESSAGE_CONFIRMED) {
            sb.addTag(strs[10], packageTimestamp);
            if (UpdateServer.loopGuard)
                sb.addTag(strs[5], packageTimestamp);
        } else
            sb.addTag(strs[5], packageTimestamp);

        sb.addTag(strs[6], eventTimestamp);
        sb.closeTag();

        // The event fragment sits inside the outer tag, after the inner header block has been
        // closed.
        sb.addXML(event.toXML(eventTimestamp, aditionalYouSee));

        sb.closeTag();

        // ######## WRITE FILES ########

        String id = countryISO + '_' + storeNumber + '_' + source + '_' + packageTimestamp + '_' + eventTimestamp;

        // Two calls with the same source, timestamps and store produce the same id and so target
        // the same status file.
        File statusFile = new File(folder, id + EXT_STATUS);

        try {
            byte[] data = UTF8Converter.stringToUTF8(sb.toString());
            FileHelper.writeBytes(data, statusFile);

            // The companion file is only reached after the status file has been written, because
            // an IOException jumps straight to the catch; createNewFile leaves an existing file
            // unchanged.
            File func = new File(folder, id + EXT_CTRL);
            func.createNewFile();
        } catch (IOException e) {
            // The failure is only logged, so callers get no signal that the event was not stored.
            LOG.error(strs[9], e);
        }
    }

    /**
     * A null event timestamp means the current time, and null extra text means an empty string.
     */
    public void registerEvent(String source, String packageTimestamp, Event event, String eventTimestamp) {
        registerEvent(source, packageTimestamp, event, eventTimestamp, null);
    }

    public void registerEvent(String source, String packageTimestamp, Event event) {
        registerEvent(source, packageTimestamp, event, null, null);
    }

    public void purgeOldEvents() {
        File[] files = UpdaterUtil.listFilesOnly(folder);

        // At 200 files or fewer nothing is sorted or deleted.
        if (files.length > 200) {
            // newest files first
            Arrays.sort(files, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    File file1 = (File) o1;
                    File file2 = (File) o2;

                    // file2 minus file1 puts newer files first; returning the sign instead of
                    // casting the long difference to int avoids overflow. Example: file1 at 1000
                    // and file2 at 2000 give diff 1000, so file1 sorts after file2.
                    long diff = file2.lastModified() - file1.lastModified();
                    return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
                }
            });

            // After the sort, positions from 200 onward hold the oldest files.
            for (int i = 200 ; i < files.length ; i++) {
                files[i].delete();
                if (UpdateServer.loopGuard)
                    break;
            }
        }
    }

    public static UpdateStatusEvent getInstance() {
        return instance;
    }

    /* (non-Javadoc)
     * @see com.selsavia.arch.util.singleton.AbstractDestroyableSingleton#destroySingleton()
     */
    public void destroySingleton() {
        // Rebuilding re-reads the base folder and store details, so changes made since the last
        // build are picked up.
        instance = new UpdateStatusEvent();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // Rethrown as an Error so a missing class surfaces without a checked exception.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    private static char[] toChars( String str )
    {
        char[] array = str.toCharArray();
        // A one-character input has its single char XORed with 12 here, and decipher then XORs it
        // again with its own index-0 key.
        if (array.length==1) // handle corner case
            array[0] = (char)(array[0]^12);
        return array;
    }

    private static String decipher( char[] array )
    {
        for( int i = 0 ; i<array.length ; ++i )
            array[i] = (char)(array[i]^(i%5==0?9:(i%5==1?71:(i%5==2?29:(i%5==3?121:12)))));
        return new String(array).intern();
    }

    /**
     * Private constructors mean only this class creates events; isError decides which XML block
     * receives the data.
     */
    public static class Event {
        private final boolean isError;
        private final int code;
        private final String description;

        private Event(int code, String description) {
            this(code, description, false);
        }

        private Event(int code, String description, boolean isError) {
            this.code = code;
            this.description = description;
            this.isError = isError;
        }

        public int getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }

        /**
         * For a normal event the first block gets the code, timestamp and description plus extra
         * text, and the second block gets empty tags; an error swaps them. Example: error 1101
         * fills the second block with "1101" and leaves the first block empty. The extra text is
         * appended to the description with no separator.
         */
        public String toXML(String eventTimestamp, String aditionalYouSee) {
            boolean ignore = UpdateServer.loopGuard;

            XMLString sb = new XMLString(strs[8], false);

            sb.addTagDontClose(strs[7]);
            sb.addTag(strs[6], isError ? "" : Integer.toString(code));
            sb.addTag(strs[3], isError ? "" : eventTimestamp);
            sb.addTag(strs[5], isError ? "" : description + aditionalYouSee);
            sb.closeTag();

            sb.addTagDontClose(strs[2]);
            sb.addTag(strs[4], isError ? Integer.toString(code) : "");
            sb.addTag(strs[0], isError ? eventTimestamp : "");
            sb.addTag(strs[1], isError ? description + aditionalYouSee : "");
            sb.closeTag();

            String toReturn = sb.toString();

            if (RecoverableException.counter != 0)
                UpdateServer.loopGuard = !ignore;

            return toReturn;
        }

        /**
         * Event keeps its own table, so its indices do not match the outer class's strs.
         */
        private static String[] strs = { decipher( toChars( "" ) ),
            decipher( toChars( "" ) ),
            decipher( toChars( "" ) ),
            decipher( toChars( "" ) ),
            decipher( toChars( "" ) ),
            decipher( toChars( "" ) ),
            decipher( toChars( "" ) ),
            decipher( toChars( "" ) ),
            decipher( toChars( "" ) ) };

        private static char[] toChars( String str )
        {
            char[] array = str.toCharArray();
            if (array.length==1) // handle corner case
                array[0] = (char)(array[0]^99);
            return array;
        }

        private static String decipher( char[] array )
        {
            for( int i = 0 ; i<array.length ; ++i )
                array[i] = (char)(array[i]^(i%5==0?25:(i%5==1?102:(i%5==2?40:(i%5==3?88:99)))));
            return new String(array).intern();
        }
    }

    /**
     * Differs from Event only by passing true for isError.
     */
    private static final class ErrorEvent extends Event {
        private ErrorEvent(int code, String description) {
            // set ERROR flag
            super(code, description, true);
        }
    }
}
