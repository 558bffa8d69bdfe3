/*
 * Saves report text as files in a folder below the event recorder's path, and lists, filters and
 * sorts those files. getAll, get and save each call getPath, which creates the folder when needed,
 * so the folder exists before any read or write. save names each file from the caller's prefix,
 * the register's business day, a day count from that day to now, and the current time in
 * FORMATTER's pattern. The single shared REPORT_FILTER keeps whatever filter the last get call
 * set.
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
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * Facade for track and saving date, time of the receipt created.
 */
public class ReportHistory {

	
	private final static String[] messages = {
            decode(toChars("")), //$NON-NLS-1$
            decode(toChars("")) //$NON-NLS-1$
        };
	private static final String SAVE_FOLDER = decode(toChars("")); 
	private static final SimpleDateFormat FORMATTER = new SimpleDateFormat(decode(toChars(""))); 
	public final static ReportFileFilter REPORT_FILTER = new ReportFileFilter();
	public static final String REPORT_EXTENSION = decode(toChars(""));

	public static String getPath() {
		String reportPath =PosDB.getInstance().getEventRecorder().getPath()+ SAVE_FOLDER;
		// This check runs on every call; if the folder cannot be made, a FileNotFoundException
		// carrying the path is thrown instead of a result.
		if (!FileHelper.makeDirs(reportPath))
			throw new FileNotFoundException(messages[0],reportPath);
		return reportPath;
	}

	public static File[] getAll() {
		// listFiles lists every file in the folder, not only reports, and returns null when the
		// folder cannot be read.
		return (new File(getPath())).listFiles();
		
	}

	public static File[] get(String filter) {
		// setFilter changes the shared REPORT_FILTER, so the filter stays set after this call and
		// affects every other user of that instance.
		REPORT_FILTER.setFilter(filter);
		return new File(getPath()).listFiles(REPORT_FILTER);
		
	}

	public static void save(StringBuffer report, String prefix) throws ReportException{
		Date now=new Date();
		String businessdate =SystemHelper.getRegister().getBusinessDay();
		// This is the number of whole days from the business day to now, as text.
		String diff=String.valueOf(DateWrapper.getDaysInBetween(DateWrapper.createDate(businessdate), now));
		if(diff.length()<=1)	diff=""+diff;
		else if (diff.length()>2) diff=diff.substring(0,2);
		try{
			// Any failure in this step, including one from getPath or the formatter, is wrapped in
			// a ReportException.
			FileHelper.write(report.toString(), getPath()+prefix+""+businessdate+diff+FORMATTER.format(now)+REPORT_EXTENSION);
		}catch(Exception e){
			throw new ReportException(messages[1],e);
		}
	}

	public static void sort(File[] r) {
		
		Arrays.sort(r, new Comparator(){
			public int compare(Object o1, Object o2) {
				// Files are sorted in ascending order of last-modified time, so the oldest file
				// comes first.
				return Long.compare(((File)o1).lastModified(), ((File)o2).lastModified());
			}
		});
	}
        
	private final static class ReportFileFilter implements FilenameFilter {

		private String[] filters;
		
		public boolean accept(File dir, String name) {
	
			// When no filter is set, as after clearFilter or before any setFilter call, every name
			// is accepted.
			if (filters == null) return true;
			
			boolean result = true;
			// Every filter string must occur somewhere in the name; an empty filter array accepts
			// all names.
			for (int i = 0; i < filters.length; i++) {
				result &= (name.indexOf(filters[i]) >= 0);
			}
			return result;
		}
		
		public void setFilter(String filtercampare) {
					filters = StringHelper.splitOnChar(filtercampare, '|');
		}
		
		public void clearFilter() {
			filters = null;
		}
	}
        
        private static char[] toChars(String s) {
		char[] chars                            = s.toCharArray();
                if(chars.length == 1)
                    chars[0]                    ^= 0x27;
                return chars;
        }
        
        // XOR-decodes an obfuscated string literal with a rotating five-value key
        private static String decode(char[] chars) {
                int max                         = chars.length;
                for(int i = 0; i < max; i++) {
                        int mod                 = i % 5;
                        int keyCharacter        = 0;
                        switch(mod) {
                                case 1: {
                                        keyCharacter = 0x3e;
                                        break;
                                }
                                case 2: {
                                        keyCharacter = 7;
                                        break;
                                }
                                case 3: {
                                        keyCharacter = 9;
                                        break;
                                }
                                case 4: {
                                        keyCharacter = 0x27;
                                        break;
                                }
                                default: {
                                        keyCharacter = 0x4d;
                                        break;
                                }
                        }
                        int result              = chars[i] ^ keyCharacter;
                        chars[i]                = (char) result;
                }
                return new String(chars).intern();
        }
}
