package com.selsavia.arch.util;

import com.selsavia.arch.util.types.StringHelper;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Helper methods for file downloads
 */
public class FileUpdateHelper {

    public static final SimpleDateFormat TIMESTAMP_DATE_FORMATTER = new SimpleDateFormat(decode(encodeChars("")));
    public static final SimpleDateFormat EFFECTIVE_DATE_DATE_FORMATTER = new SimpleDateFormat(decode(encodeChars("")));

    public static final SimpleDateFormat DL_TIMESTAMP_DATE_FORMATTER = new SimpleDateFormat(decode(encodeChars("")));
    public static final SimpleDateFormat DL_EFFECTIVE_DATE_DATE_FORMATTER = new SimpleDateFormat(decode(encodeChars("")));

    /**
     * This will check to make sure the download directory exists and create it
     * if it does not and then return whether or not the dir exits
     *
     * @param dirPath path to the directory to check
     * @return if the directory exists
     */
    public static boolean assertDirectoryExists(String dirPath) {
        File dir = new File(dirPath);
        dir.mkdirs();
        return dir.isDirectory();
    }

    /**
     * Get the download list cleaned up. Redundant downloads, downloads not yet in effect
     * and unknown file types are removed from the downloads list; entries already present
     * in the files collection are left out of the result.
     *
     * @param files a list of files already in the local file system
     * @param downloads a list of file entries that are advertised for download from server
     * @return a cleaned up list of download files i.e. files we actually want to download
     */
    public static List getFilesToDownload(Collection files, List downloads) {
        //Removing redundant downloads of the first known extension
        FileUpdateHelper.removeRedundantDownloads(downloads, strings[0]);
        //Removing packages that are not yet in effect
        removeFutureImages(downloads);
        //Removing unknown file extensions
        removeUnknownFiles(downloads);
        //The result download file list
        List filteredDownloads = new LinkedList();

        for (Iterator it = downloads.iterator(); it.hasNext();) {
            String download = it.next().toString();

            //Skip files that were already downloaded
            if (files.contains(download)) {
                continue;
            }
            if (download.indexOf("") > -1) {
                filteredDownloads.add(download);
            }
        }
        return filteredDownloads;
    }

    /**
     * Remove all unknown file extensions from downloads list
     *
     * @param downloads a list of downloads entries
     */
    private static void removeUnknownFiles(List downloads) {
        String file;
        for (Iterator it = downloads.iterator(); it.hasNext();) {
            file = (String)it.next();
            if( !file.endsWith(strings[0])  &&
                !file.endsWith(strings[2]) &&
                !file.endsWith(strings[1])
            ) {
                it.remove();
            }
        }
    }

    /**
     * Method to remove future download images, always modify downloads list by reference
     *
     * @param downloads a list of downloads entries
     */
    private static void removeFutureImages(List downloads) {
        String download;
        for (Iterator it = downloads.iterator(); it.hasNext();) {
            download = (String) it.next();
            try {
                if((download.endsWith(strings[2]) || download.endsWith(strings[1])) &&
                !isDownloadForToday(download)) {
                    it.remove();
                }
            } catch (ParseException e) {
                // entries with an unparsable date are kept
                ;
            }
        }
    }

    /**
     * If collection downloads contains more than one entry with the same extension 
     * then only the entry with the latest timestamp is kept in the downloads list 
     *
     * @param downloads a list of downloads entries
     * @param extension a downloads file extension to match
     */
    private static void removeRedundantDownloads(List downloads, String extension) {
        String download;
        Date prevDownloadDate = null;
        String prevDownload = null;
        List previusSameExtensionTVDownloads = new ArrayList();
        //Iterate over downloads list and remove all previous downloads leaving only the latest one
        for (Iterator it = downloads.iterator(); it.hasNext();) {
            download = (String)it.next();
            try {
                if(download.endsWith((extension)) && isDownloadForToday(download)) {
                    Date theDownloadDate = getDownloadTimeStamp(download);
                    if(prevDownload != null) { //Must have prevDownload
                        if(prevDownloadDate.before(theDownloadDate)) {
                            previusSameExtensionTVDownloads.add(prevDownload);
                        } else {
                            //This one is not the latest, the previous one stays the latest
                            it.remove();
                            continue;
                        }
                    }
                    prevDownload  = download;//For next pass through loop
                    prevDownloadDate = theDownloadDate;//For the next pass through loop
                }
            } catch (ParseException e) {
                // entries with an unparsable date are kept
                ;
            }
        }
        // Finally remove all items in previusSameExtensionTVDownloads from downloads
        downloads.removeAll(previusSameExtensionTVDownloads);
    }

    /**
     * Check if download entity is a download for today
     *
     * @param download the download entry
     * @return true if the entity is for download today false otherwise
     */
    public static boolean isDownloadForToday(String download) throws ParseException {
        Date today = new Date();
        Date downloadDate = FileUpdateHelper.getDownloadEffectiveDate(download);
        return downloadDate.before(today) || today.compareTo(downloadDate) == 0 ? true : false;
    }

    /**
     * Parse out the TimeStamp from the download entry
     *
     * @param name a '|' separated download entry
     * @return the date from the third field
     * @throws ParseException if the string cannot be parsed
     */
    public static Date getDownloadTimeStamp(String name) throws ParseException {
        String parts[] = StringHelper.splitOnChar(name, '|');
        String sDate = parts[2];
        return DL_TIMESTAMP_DATE_FORMATTER.parse(sDate);
    }

    /**
     * Parse out the Type from the download entry
     *
     * @param name the download entry
     * @return The download type
     */
    public static String getDownloadType(String name) {
        String parts[] = StringHelper.splitOnChar(name, '|');
        String downloadType = parts[3];
        return downloadType;
    }

    /**
     * Get the actual file name, the portion of the download entry
     * up to the first '|' character
     *
     * @param name the download entry
     * @return The actual file name
     */
    public static String getDownloadFileName(String name) {
        return name.substring(0, name.indexOf('|'));
    }

    /**
     * Parse out the effective date from the download entry
     *
     * @param name a '|' separated download entry
     * @return the date from the second field
     * @throws ParseException if the string cannot be parsed
     */
    public static Date getDownloadEffectiveDate(String name) throws ParseException {
        String parts[] = StringHelper.splitOnChar(name, '|');
        String sDate = parts[1];
        return DL_EFFECTIVE_DATE_DATE_FORMATTER.parse(sDate);
    }

    /**
     * Parse out the effective date from the '_' separated file name and delete the file
     * if it's older than the number of days supplied.
     *
     * @param dirToCheck the directory to search
     * @param days the number of days old a file should be to be deleted
     * @param today the reference date
     * @return number of files deleted from the dir
     */
    public static int removeOldFiles(File dirToCheck, int days, Date today) {
        File[] files = dirToCheck.listFiles();
        //This is basically checking that the effective date of the file
        //is more than days days ago, if so, it will be deleted otherwise
        //left alone.
        Date safetyDate = new Date(today.getTime() - (days * 24L * 60 * 60 * 1000));
        int fileCnt = 0;
        Date effectiveDate = null;
        
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile()) {
                String[] nameParts = StringHelper.splitOnChar(files[i].getName(), '_');
                //Lets make sure we can delete the files only in the correct format
                try {
                    if (nameParts.length > 3) {
                        effectiveDate = EFFECTIVE_DATE_DATE_FORMATTER.parse(nameParts[2]);
                        if (effectiveDate.before(safetyDate)) {
                            files[i].delete();
                            fileCnt++;
                        }
                    }
                } catch (ParseException e) {
                    //We will do nothing, just means that it will not be deleted
                }
            }
        }
        return fileCnt;
    }
    
    

    //Encoded Strings
    private static String[] strings = {
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars(""))
    };
    
    
    /**
     * Applies the extra mask used for strings shorter than two characters;
     * longer strings are returned unchanged.
     *
     * @param str the encoded string
     *
     * @return the characters of the string
     **/
    private static char[] encodeChars(String str) {
        char[] ch = str.toCharArray();

        if (ch.length == 1) {
            ch[0] ^= 0x75;
        }

        return ch;
    }

    /**
     * Decode an array of characters with the rotating key.
     *
     * @param ch an encoded character array
     * @return the interned decoded string
     **/
    private static String decode(char[] ch) {
        // decode the array.

        for (int i = 0; i < ch.length; i++) {
            switch (i % 5) {
                case 0: ch[i] ^= 0x51;
                    break;
                case 1: ch[i] ^= 0x65;
                    break;
                case 2: ch[i] ^= 0x7A;
                    break;
                case 3: ch[i] ^= 0x13;
                    break;
                default: ch[i] ^= 0x75;
            }
        }

        return (new String(ch)).intern();
    }
}
