/*
 * Stores printed invoice text as files in a folder under the event recorder's path, and lists,
 * filters, sorts and deletes those files. Every other method starts with getPath, which rebuilds
 * the folder path and creates it on each call, so a folder that cannot be created surfaces as
 * FileNotFoundException everywhere. save writes one file per receipt id. get lists names through
 * one shared static filter whose criteria it sets just before listing. delete24h removes files
 * modified before the day preceding a given date.
 */
package com.selsavia.arch.util;

import com.selsavia.arch.exception.recoverable.ReportException;
import com.selsavia.arch.exception.unrecoverable.FileNotFoundException;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.pos.core.controller.PosDB;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * Save invoice print history.
 */
public class InvoiceHistory {

	/**
	 * Appended to the receipt id in save to form each report file name.
	 */
	public static final String REPORT_EXTENSION = decode(toChars(""));
	
	/**
	 * Appended directly to the recorder path with no separator added here, so it must carry any
	 * separator it needs.
	 */
	private static final String SAVE_FOLDER = decode(toChars(""));
	/**
	 * messages[0] is the ReportException text used by save; messages[1] is the
	 * FileNotFoundException text used by getPath.
	 */
	private final static String[] messages = {
            decode(toChars("")), //$NON-NLS-1$
            decode(toChars("")) //$NON-NLS-1$
        };
	/**
	 * One shared instance; get overwrites its criteria on each call, so it always holds the last
	 * filter given.
	 */
	public final static InvoiceFileFilter REPORT_FILTER = new InvoiceFileFilter();

	public static String getPath() {
		
		// Recomputed on every call, so a change in the recorder's path takes effect at once.
		String reportPath = PosDB.getInstance().getEventRecorder().getPath() + SAVE_FOLDER;
		// A false result from makeDirs aborts every caller, including save, list and delete
		// methods.
		if (!FileHelper.makeDirs(reportPath))
			throw new FileNotFoundException(messages[1],reportPath);
		return reportPath;
	}

	public static File[] getAll() {
		// Lists every entry in the folder, not only report files; File.listFiles returns null on
		// an I/O error.
		return (new File(getPath())).listFiles();
		
	}

	public static File[] get(String filter) {
		// Criteria must be set before listing, since the filter reads them during listFiles.
		REPORT_FILTER.setFilter(filter);
		return new File(getPath()).listFiles(REPORT_FILTER);
		
	}

	public static void save(String report, String receiptId) throws ReportException{
		try{
			// The file name is folder path + receiptId + REPORT_EXTENSION, so saving the same
			// receipt id again targets the same file.
			FileHelper.write(report, getPath()+receiptId+REPORT_EXTENSION);
		}catch(Exception e){
			// Any failure, including a FileNotFoundException from getPath, is wrapped with
			// messages[0].
			throw new ReportException(messages[0],e);
		}
	}

	public static void sort(File[] r) {

		// Sorts the array in place, newest first: comparing o2 before o1 reverses the order, so
		// files modified at 200 and 100 come out as 200, then 100.
		Arrays.sort(r, new Comparator(){
			public int compare(Object o1, Object o2) {
				return Long.compare(((File)o2).lastModified(), ((File)o1).lastModified());
			}
		});
	}

	public static void delete() {
		
		// Removes the whole folder; the next getPath call creates it again.
		FileHelper.deletePath(getPath());
	}

	/**
	 * delete file created before last day.
	 */
	public static void delete24h(Date d) {
	
		File f = new File(getPath());
		if(f.isDirectory()){
			File[] flist = f.listFiles();
			for(int i = 0; i < flist.length; i++){
				// Only files strictly older than the threshold are removed; a file modified
				// exactly at getYesterday(d) is kept.
				if(flist[i].lastModified()<DateWrapper.getYesterday(d).getTime()){//before last day
					flist[i].delete();
				}
			}
		}
	}
	
	/**
	 * Accepts a name only when it contains every '|'-separated part; with filter "A|B", "xAyB"
	 * passes but "xAy" does not.
	 */
	private static final class InvoiceFileFilter implements FilenameFilter {

		private String[] filters;
		
		public boolean accept(File dir, String name) {
	
			// Before setFilter is first called, every name passes.
			if (filters == null) return true;
			
			boolean result = true;
			for (int i = 0; i < filters.length; i++) {
				result &= (name.indexOf(filters[i]) >= 0);
			}
			return result;
		}
		
		public void setFilter(String filtercampare) {
					// Splits the criteria on '|' into the parts accept checks one by one.
					filters = StringHelper.splitOnChar(filtercampare, '|');
		}
		
	}
        
        /**
         * Returns the string's characters; only a single-character array has its one character
         * XORed with 0x74.
         */
        private static char[] toChars(String s) {
		char[] chars                            = s.toCharArray();
                if(chars.length == 1)
                    chars[0]                    ^= 0x74;
                return chars;
        }
        
        // XOR-decodes an obfuscated string literal with a rotating five-value key
        private static String decode(char[] chars) {
                // Each character is XORed in place with a key picked by index mod 5: 0x1e, 0x22,
                // 0x41, 0x4e, 0x74 in turn. The result is interned.
                int max                         = chars.length;
                for(int i = 0; i < max; i++) {
                        int mod                 = i % 5;
                        int keyCharacter        = 0;
                        switch(mod) {
                                case 1: {
                                        keyCharacter = 0x22;
                                        break;
                                }
                                case 2: {
                                        keyCharacter = 0x41;
                                        break;
                                }
                                case 3: {
                                        keyCharacter = 0x4e;
                                        break;
                                }
                                case 4: {
                                        keyCharacter = 0x74;
                                        break;
                                }
                                default: {
                                        keyCharacter = 0x1e;
                                        break;
                                }
                        }
                        int result              = chars[i] ^ keyCharacter;
                        chars[i]                = (char) result;
                }
                return new String(chars).intern();
        }
}
