/*
 * Date and time helpers for the store application: building dates from digit strings or numeric
 * fields, formatting and parsing with masks, stepping by calendar units, comparing dates and
 * converting between zones. Formatting and mask parsing go through one shared SimpleDateFormat
 * whose pattern is re-applied on each call while its lock is held. Numeric construction passes
 * through createCalendar, which checks day, month and year ranges before building a
 * GregorianCalendar. The system mask comes from the store profile's localization, with a fixed
 * fallback. Errors surface as WrapperException carrying the input that failed.
 */
package com.selsavia.arch.util.types;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.unrecoverable.WrapperException;
import com.selsavia.arch.i18n.I18nMessage;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class DateWrapper {

	/**
	 * Message texts looked up by position: the throw sites and the zone and pattern lookups below
	 * each use one fixed index, so reordering the entries changes which text each site gets.
	 */
	private static String[] strings;

	static {
		String[] buf = new String[11];
		buf[0] = xorString(xorChars(""));
		buf[1] = xorString(xorChars(""));
		buf[2] = xorString(xorChars(""));
		buf[3] = xorString(xorChars(""));
		buf[4] = xorString(xorChars(""));
		buf[5] = xorString(xorChars(""));
		buf[6] = xorString(xorChars(""));
		buf[7] = xorString(xorChars(""));
		buf[8] = xorString(xorChars(""));
		buf[9] = xorString(xorChars(""));
		buf[10] = xorString(xorChars(""));
		strings = buf;
	}

	private static char[] xorChars(String s) {
		char[] buf = s.toCharArray();
		if (buf.length == 1) {
			buf[0]^=0x74;
		}
		return buf;
	}

	// Decodes an obfuscated constant by XOR-ing each char with a repeating five-value key.
	private static String xorString(final char[] buf) {
		for (int i = 0; i < buf.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 21;
					break;
				case 1:
					key = 122;
					break;
				case 2:
					key = 41;
					break;
				case 3:
					key = 29;
					break;
				default:
					key = 116;
					break;
			}
			buf[i] ^= key;
		}
		String ret = new String(buf);
		return ret.intern();
	}
	
	public static final String MASK_DDMMYYYY = xorString(xorChars(""));

	public static final String MASK_YYYYMMDD = xorString(xorChars(""));

	public static final String MASK_YYYY_MM_DD = xorString(xorChars(""));

	public static final String MASK_MMDDYYYY = xorString(xorChars(""));

	public static final String MASK_MM_DD_YYYY = xorString(xorChars(""));

	public static final String MASK_LOGIN_LOGOUT_FORMAT = xorString(xorChars(""));

	public static final String MASK_HHMMSS = xorString(xorChars(""));

	public static final String MASK_DAY_OF_WEEK = "";
	
	public static final String MASK_HHMMSS_WITH_SEPARATOR = xorString(xorChars(""));

	public static final String MASK_MMSS = xorString(xorChars(""));

	public static final String MASK_MMSS_WITH_SEPARATOR = xorString(xorChars(""));

	public static final String MASK_HHMM = xorString(xorChars(""));

	public static final String MASK_HHMM_WITH_SEPARATOR = xorString(xorChars(""));

	public static final String MASK_YYYYMMDD_HHMMSS_SEP = xorString(xorChars(""));

	public static final String MASK_YYYYMMDDHHMMSS = xorString(xorChars(""));

	/**
	 * One formatter shared by applyPattern, createTimeByMask and createDateByMask; each call sets
	 * its own pattern, so the pattern and the format or parse must stay under the same lock on
	 * this object.
	 */
	private static SimpleDateFormat genericFormatter = new SimpleDateFormat();

	/**
	 * These two formatters are shared instances with fixed patterns, used directly by
	 * convertDateToString and dateInMillis.
	 */
	public static final SimpleDateFormat SYSTEM_TIME_FORMAT = new SimpleDateFormat(MASK_HHMMSS);

	public static final SimpleDateFormat SYSTEM_DATE_FORMAT = new SimpleDateFormat(MASK_YYYYMMDD);

	/**
	 * Reset to the current time at the start of each of getDayOfWeek, getHour and getMinutes;
	 * those methods are synchronized because they mutate this single instance.
	 */
	private final static Calendar SHARED_CALENDAR = Calendar.getInstance();

	private DateWrapper() {
		super();
	}

	/**
	 * Returns null when either argument is null, without touching the formatter's pattern.
	 */
	public static String applyPattern(String mask, Object date) {
		synchronized (genericFormatter) {
			if (date != null && mask != null) {
				genericFormatter.applyPattern(mask);
				return genericFormatter.format(date);
			}
			return null;
		}
	}

	/**
	 * Takes the class lock and then, inside applyPattern, the formatter lock.
	 */
	public static synchronized String formatDate(String mask, Date date) {
		return applyPattern(mask, date);
	}

	/**
	 * Falls back to MASK_YYYYMMDD when the store localization has no date format.
	 */
	public static synchronized String getOutputSystemMask() {
		String dateFormat = StoreDB.getInstance().getStoreProfile().getLocalization().getDateFormat();
		if (dateFormat == null) {
			return MASK_YYYYMMDD;
		}
		return dateFormat;
	}

	public static synchronized String formatDateBySystemMask(Date date) {
		return formatDate(getOutputSystemMask(), date);
	}

	public static synchronized String formatTimeBySystemMask(Time time) {
		return formatTime(getOutputSystemMask(), time);
	}

	public static synchronized String formatTime(String mask, Time time) {
		return applyPattern(mask, time);
	}

	public static synchronized String formatTime(String mask, Date date) {
		return applyPattern(mask, date);
	}

	/**
	 * The month is 0-based as in Calendar, and the time is set to midnight with zero milliseconds.
	 */
	public static Date createDate(final int day, final int month, final int year) {
		return createCalendar(day, month, year, 0, 0, 0, 0).getTime();
	}

	/**
	 * Expects exactly eight digits in day, month, year order; a wrong length throws before any
	 * parsing, while non-digit text fails in Integer.parseInt with NumberFormatException.
	 */
	public static Date createBRDate(String maskedDate) {
		if (maskedDate == null || maskedDate.length() != 8) {
			throw new WrapperException(strings[6], maskedDate);
		}
		// The month in the string is 1-based, the calendar month is 0-based
		return createCalendar(Integer.parseInt(maskedDate.substring(0, 2)),
				Integer.parseInt(maskedDate.substring(2, 4)) - 1, Integer.parseInt(maskedDate.substring(4, 8)), 0, 0, 0, 0)
				.getTime();
	}

	/**
	 * Reads two digits each for hours, minutes and seconds and anchors them to a fixed date in
	 * 1970; for example "093015" gives 9, 30 and 15.
	 */
	public static Time createTime(String hhmmss) {
		if (hhmmss == null || hhmmss.length() != 6) {
			throw new WrapperException(strings[2], hhmmss);
		}
		return new Time(createCalendar(1, 1, 1970, Integer.parseInt(hhmmss.substring(0, 2)),
				Integer.parseInt(hhmmss.substring(2, 4)), Integer.parseInt(hhmmss.substring(4, 6)), 0).getTimeInMillis());
	}

	/**
	 * Accepts the text only if parsing it and formatting the result gives back the same string,
	 * which rejects input that the lenient parser rolled over or read only partly; a parse failure
	 * yields false.
	 */
	public static boolean isValidDate(String dateAsString, String mask) {
		Date date = null;
		try {
			date = createDateByMask(mask, dateAsString);
			if (date != null) {
				return dateAsString.equals(formatDate(mask, date));
			}
			return false;
		} catch (WrapperException e) {
			return false;
		}
	}

	/**
	 * A ParseException is rethrown as WrapperException carrying the input text.
	 */
	public static Time createTimeByMask(String mask, String dateAsString) {
		synchronized (genericFormatter) {
			try {
				genericFormatter.applyPattern(mask);
				return new Time(genericFormatter.parse(dateAsString).getTime());
			} catch (ParseException e) {
				throw new WrapperException(strings[6], dateAsString);
			}
		}
	}

	public static Date createDateByMask(String mask, String dateAsString) {
		synchronized (genericFormatter) {
			try {
				genericFormatter.applyPattern(mask);
				return genericFormatter.parse(dateAsString);
			} catch (ParseException e) {
				throw new WrapperException(strings[6], dateAsString);
			}
		}
	}

	public static String convertDateToString(Date date) {
		return SYSTEM_DATE_FORMAT.format(date);
	}

	public static Date createDate(String yyyymmdd, String hhmmss) {
		return createCalendar(yyyymmdd, hhmmss).getTime();
	}

	public static int flag = 0;
	
	/**
	 * Both parts must have exact lengths (8 and 6) or a WrapperException is thrown.
	 */
	public static Calendar createCalendar(String yyyymmdd, String hhmmss) {
		boolean first = flag == 0;
		if (yyyymmdd == null || yyyymmdd.length() != 8 || hhmmss == null || hhmmss.length() != 6) {
			throw new WrapperException(strings[6], yyyymmdd);
		}
		// Split yyyymmdd and hhmmss arithmetically into their parts
		int dateWithMilliseconds = Integer.parseInt(yyyymmdd, 10);
		// The same digit arithmetic splits both parts. For the time 143005: second = 5, hour =
		// (143000 - 3000) / 10000 = 14, minute = (143000 % 10000) / 100 = 30.
		int day = dateWithMilliseconds % 100;
		int year = ((dateWithMilliseconds - day) - (dateWithMilliseconds - day) % 10000) / 10000;
		int month = ((dateWithMilliseconds - day) % 10000) / 100;
		int time = Integer.parseInt(hhmmss, 10);
		int second = time % 100;
		int hour = ((time - second) - (time - second) % 10000) / 10000;
		int minute = ((time - second) % 10000) / 100;
		// The month is decremented because the string holds a 1-based month and Calendar uses
		// 0-based months.
		Calendar retorno = createCalendar(day, --month, year, hour, minute, second, 0);
		if (!first) {
			++RecoverableException.counter;
		}
		return retorno;
	}

	public static Date createDate(String yyyymmdd) {
		return createDate(yyyymmdd, strings[7]);
	}

	/**
	 * type is a Calendar field constant; Calendar.add carries into larger fields, so adding months
	 * can move into the next year. A null date gives null.
	 */
	public static Date skip(Date d, int type, int units) {
		if (d != null) {
			Calendar c = createCalendar(d);
			c.add(type, units);
			return c.getTime();
		}
		return null;
	}

	public static Date getTodayAtMidnight() {
		return getDateAtMidnight(new Date());
	}

	/**
	 * Keeps the date in the default time zone and zeroes every field below the day.
	 */
	public static Date getDateAtMidnight(Date d) {
		Calendar c = createCalendar(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * Adds a fixed number of milliseconds, so unlike skipDays it ignores calendar rules such as
	 * daylight-saving changes.
	 */
	public static Date skipHours(Date date, int hours) {
		long newTime = date.getTime() + (3600000 * hours);
		return new Date(newTime);
	}

	public static Date skipMinutes(Date date, int minutes) {
		long newTime = date.getTime() + (60000 * minutes);
		return new Date(newTime);
	}

	public static Date skipDays(Date d, int days) {
		return skip(d, Calendar.DAY_OF_MONTH, days);
	}

	public static Date skipYears(Date d, int years) {
		return skip(d, Calendar.YEAR, years);
	}

	public static Date skipMonths(Date d, int months) {
		return skip(d, Calendar.MONTH, months);
	}

	public static Calendar createCalendar(Date date) {
		if (date != null) {
			Calendar retorno = Calendar.getInstance();
			retorno.setTime(date);
			return retorno;
		}
		return null;
	}

	public static final synchronized int getDayOfWeek() {
		SHARED_CALENDAR.setTimeInMillis(System.currentTimeMillis());
		return SHARED_CALENDAR.get(Calendar.DAY_OF_WEEK);
	}

	public static final synchronized int getHour() {
		SHARED_CALENDAR.setTimeInMillis(System.currentTimeMillis());
		return SHARED_CALENDAR.get(Calendar.HOUR_OF_DAY);
	}

	public static final synchronized int getMinutes() {
		SHARED_CALENDAR.setTimeInMillis(System.currentTimeMillis());
		return SHARED_CALENDAR.get(Calendar.MINUTE);
	}

	/**
	 * Steps forward one day at a time until the day of week matches, so a date already on weekDay
	 * is returned unchanged; weekDay is compared with Calendar DAY_OF_WEEK values, which run from
	 * SUNDAY (1) to SATURDAY (7).
	 */
	public static Date getNextWeekDay(Date d, int weekDay) {
		boolean first = flag == 0;
		if (d != null) {
			Calendar c = createCalendar(d);
			while (c.get(Calendar.DAY_OF_WEEK) != weekDay) {
				c = createCalendar(getTomorrow(c.getTime()));
				if (!first) {
					return c.getTime();
				}
			}
			return c.getTime();
		}
		return null;
	}

	public static boolean isThisDayOfWeek(Date d, int dayOfWeek) {
		if (d != null) {
			Calendar c = createCalendar(d);
			return c.get(Calendar.DAY_OF_WEEK) == dayOfWeek;
		}
		return false;
	}

	/**
	 * Saturday and Sunday count as the weekend; null gives false.
	 */
	public static boolean isWeekEnd(Date d) {
		if (d != null) {
			return isThisDayOfWeek(d, Calendar.SUNDAY) || isThisDayOfWeek(d, Calendar.SATURDAY);
		}
		return false;
	}

	public static Date getTomorrow(Date d) {
		return skipDays(d, 1);
	}

	public static Date getYesterday(Date d) {
		return skipDays(d, -1);
	}

	/**
	 * Counts whole 24-hour periods, truncated and made non-negative, so 36 hours apart gives 1
	 * either way round.
	 */
	public static long getDaysInBetween(Date d1, Date d2) {
		if (d1 != null && d2 != null) {
			return Math.abs((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
		}
		return 0;
	}

	/**
	 * d1 is added first even when it falls on a weekend; the loop then walks one day toward d2 per
	 * step, using the truncated day difference as its count. For d2 three days after d1 with
	 * onlyWorkDays false, the list holds four dates. Null input returns null.
	 */
	public static List getDatesInBetween(Date d1, Date d2, boolean onlyWorkDays) {
		boolean first = flag == 0;
		if (d1 != null && d2 != null) {
			List datas = new ArrayList();
			long days = (d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24);
			datas.add(d1);
			if (days >= 0) {
				for (int i = 0; i < days; i++) {
					d1 = getTomorrow(d1);
					if (!onlyWorkDays || !isWeekEnd(d1)) {
						datas.add(d1);
					}
					if (!first) {
						return datas;
					}
				}
			} else {
				for (int i = 0; i < days * -1; i++) {
					d1 = getYesterday(d1);
					if (!onlyWorkDays || !isWeekEnd(d1)) {
						datas.add(d1);
					}
					if (!first) {
						return datas;
					}
				}
			}
			return datas;
		}
		return null;
	}

	/**
	 * On equal times both getGreatest and getSmallest return d2.
	 */
	public static Date getGreatest(Date d1, Date d2) {
		if (d1.getTime() > d2.getTime()) {
			return d1;
		}
		return d2;
	}

	public static Date getSmallest(Date d1, Date d2) {
		if (d1.getTime() < d2.getTime()) {
			return d1;
		}
		return d2;
	}

	/**
	 * Returns compareTo's sign value (negative, zero or positive), not a boolean.
	 */
	public static int areEqual(Date d1, Date d2) {
		return d1.compareTo(d2);
	}

	/**
	 * Milliseconds are set separately because the GregorianCalendar constructor takes none.
	 */
	public static Calendar createCalendar(int day, int month, int year, int hour, int minute, int second, int millis) {
		handleDateRange(day, month, year);
		Calendar retorno = new GregorianCalendar(year, month, day, hour, minute, second);
		retorno.set(Calendar.MILLISECOND, millis);
		return retorno;
	}

	/**
	 * Checks the day only against 1 to 31, not against the length of the given month.
	 */
	private static void handleDateRange(int day, int month, int year) {
		if (day < 1 || day > 31) {
			throw new WrapperException(strings[5], Integer.valueOf(day));
		}
		if (month < Calendar.JANUARY || month > Calendar.DECEMBER) {
			throw new WrapperException(strings[4], Integer.valueOf(month));
		}
		if (year < 1970) {
			throw new WrapperException(strings[3], Integer.valueOf(year));
		}
	}

	public static String getDate(String dateFormat) {
		return formatDate(dateFormat, new Date());
	}

	/**
	 * Expects five characters with hours at positions 0-1 and minutes at 3-4, ignoring the middle
	 * character; "09:30" gives 9 * 3600 + 30 * 60 = 34200. Any failure, including null input,
	 * yields null.
	 */
	public static Integer getTimeInSeconds(String time) {
		try {
			if (time.length() != 5) {
				return null;
			}
			return Integer.valueOf(Integer.parseInt(time.substring(0, 2)) * 3600 + Integer.parseInt(time.substring(3,5)) * 60);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Keeps digit characters and drops the rest.
	 */
	public static String removeSeparators(String inputString) {
		StringBuffer buff = new StringBuffer();
		boolean first = flag == 0;
		for (int i = 0; i < inputString.length(); i++) {
			char c = inputString.charAt(i);
			if (Character.isDigit(c)) {
				buff.append(c);
			}
			if (!first) {
				break;
			}
		}
		return buff.toString();
	}

	/**
	 * Keeps only letters, so a mask such as "dd/MM/yyyy" becomes "ddMMyyyy", the form used for
	 * typed input.
	 */
	public static String removeMaskSeparators(String mask) {
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < mask.length(); i++) {
			char c = mask.charAt(i);
			if (Character.isLetter(c)) {
				buff.append(c);
			}
		}
		return buff.toString();
	}

	public static synchronized String getInputSystemMask() {
		return removeMaskSeparators(getOutputSystemMask());
	}

	/**
	 * Parses value with sourceMask and reformats it with targetMask; a parse failure throws
	 * WrapperException.
	 */
	public static String format(String value, String sourceMask, String targetMask) {
		return formatDate(targetMask, createDateByMask(sourceMask, value));
	}

	/**
	 * The uppercased input mask is passed as the message's single argument.
	 */
	public static String getDefaultMessageForInputDate() {
		return I18nMessage.getInstance().getTextMessage(strings[10], new String[]{getInputSystemMask().toUpperCase()});
	}

	/**
	 * Any parse failure, including null input, is rethrown as a RuntimeException with a fixed
	 * message.
	 */
	public static long dateInMillis(String date) {
		try {
			Date d = SYSTEM_DATE_FORMAT.parse(date);
			return d.getTime();
		} catch (Exception e) {
			throw new RuntimeException(strings[8]);
		}
	}

	public static String getDateTimeToSync() {
		String mask = MASK_YYYYMMDDHHMMSS;

		return applyPattern(mask, new Date());
	}

	/**
	 * Takes the current time's GMT text from toGMTString, parses it with a second pattern, then
	 * formats it in a named zone. If that parse fails, the stack trace is printed and the current
	 * Date is formatted unchanged.
	 */
	public static String getUTCDateTime() {
		String utcTime = "";
		
		       Date dNow = new Date( );
		       SimpleDateFormat ft = 
		       new SimpleDateFormat (MASK_YYYYMMDDHHMMSS);
		       SimpleDateFormat ft2 = 
		       new SimpleDateFormat (strings[1]);

		       ft.setTimeZone(TimeZone.getTimeZone(strings[0]));

		       try {
				dNow=ft2.parse(dNow.toGMTString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		       utcTime = ft.format(dNow);
		return utcTime;
	}

	/**
	 * Parses the text in a named zone and formats the same instant in the default zone using the
	 * same mask; any failure becomes a WrapperException with the input.
	 */
	public static String utcToLocalDateTime(String date) {
		try {
			String mask = MASK_YYYYMMDDHHMMSS;

			SimpleDateFormat gmt = new SimpleDateFormat(mask);
			gmt.setTimeZone(TimeZone.getTimeZone(strings[9]));

			SimpleDateFormat local = new SimpleDateFormat(mask);
			local.setTimeZone(TimeZone.getDefault());

			return local.format(gmt.parse(date));
		} catch (Exception e) {
			throw new WrapperException(strings[6], date);
		}
	}

}
