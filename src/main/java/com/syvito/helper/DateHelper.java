/*
 * Formats, parses and compares dates in the device's default time zone, building a fresh Calendar
 * or SimpleDateFormat on each call. Day comparisons turn both dates into yyyymmdd numbers with
 * intizeYMD, so the time of day never matters. Any null argument is replaced by the current moment
 * through nowIfNull.
 */
package com.syvito.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers; a null Date always means "now" (or today)
 */
public class DateHelper {

	/**
	 * Indexed by ISO weekday minus one, so index 0 is Monday.
	 */
	private static final String[] ISO_DAYS = { "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun" };

	private static Date nowIfNull(Date _date) {
		return (_date != null) ? _date : new Date();
	}

	private static Calendar calendar(Date _date) {
		Calendar c = Calendar.getInstance();
		c.setTime(nowIfNull(_date));
		return c;
	}

	private static String format(String _pattern, Date _date, Locale _locale) {
		// A null locale falls back to the device default.
		return new SimpleDateFormat(_pattern, (_locale != null) ? _locale : Locale.getDefault()).format(nowIfNull(_date));
	}

	/** yyyy-MM-dd */
	public static String isoFormatDate(Date _date) {
		// Locale.US keeps the result the same whatever the device's language.
		return format("yyyy-MM-dd", _date, Locale.US);
	}

	/** the date of a yyyy-MM-dd string (anything after the date is ignored), null if it can't be read */
	public static Date parseIsoDate(String _value) {
		if (_value == null)
			return null;
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			// Strict parsing rejects impossible dates such as month 13 or day 32 instead of
			// rolling them over.
			f.setLenient(false);
			return f.parse(_value.trim());
		} catch (ParseException x) {
			return null;
		}
	}

	/** midnight at the start of today */
	public static Date today() {
		Calendar c = calendar(null);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	public static Date addDays(Date _date, int _days) {
		Calendar c = calendar(_date);
		// Calendar carries over month and year ends, so adding 3 days to the 30th of a 31-day
		// month lands on the 2nd.
		c.add(Calendar.DAY_OF_MONTH, _days);
		return c.getTime();
	}

	public static boolean isToday(Date _date) {
		return isSameDate(_date, null);
	}

	public static boolean isSameDate(Date _a, Date _b) {
		return intizeYMD(_a) == intizeYMD(_b);
	}

	/** true when _a falls on a day before _b's day */
	public static boolean isDateBeforeDate(Date _a, Date _b) {
		// With _b null this asks whether _a's day is before today.
		return intizeYMD(_a) < intizeYMD(_b);
	}

	/** the epoch stands for "All dates" */
	public static boolean isEpoch(Date _date) {
		return (_date != null) && (_date.getTime() == 0);
	}

	public static int getHour(Date _date) {
		return calendar(_date).get(Calendar.HOUR_OF_DAY);
	}

	public static int getDayOfMonth(Date _date) {
		return calendar(_date).get(Calendar.DAY_OF_MONTH);
	}

	/** 1 = Monday ... 7 = Sunday */
	public static int isoWeekDay(Date _date) {
		int day = calendar(_date).get(Calendar.DAY_OF_WEEK);
		// Calendar counts Sunday as 1 and Monday as 2, so Sunday maps to 7 and every other day
		// shifts down by one.
		return (day == Calendar.SUNDAY) ? 7 : day - 1;
	}

	public static String formatWeekday3(Date _date) {
		return formatWeekday3(_date, null);
	}

	public static String formatWeekday3(Date _date, Locale _locale) {
		return format("EEE", _date, _locale);
	}

	public static String formatMonth3(Date _date) {
		return formatMonth3(_date, null);
	}

	public static String formatMonth3(Date _date, Locale _locale) {
		return format("MMM", _date, _locale);
	}

	/** day first, e.g. 25/12/2014 */
	public static String formatDateAustralia(Date _date) {
		return format("dd/MM/yyyy", _date, Locale.US);
	}

	/** ISO weekday digits such as "135" to "Mon, Wed, Fri"; null for nothing */
	public static String formatIsodays(String _isodays) {
		if (StringHelper.isEmpty(_isodays))
			return null;
		StringBuilder sb = new StringBuilder();
		for (char c : _isodays.toCharArray()) {
			// Characters other than 1 to 7 are skipped, so "1x3" gives "Mon, Wed", and a string of
			// only such characters gives an empty string, not null.
			if ((c < '1') || (c > '7'))
				continue;
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(ISO_DAYS[c - '1']);
		}
		return sb.toString();
	}

	/** yyyymmdd */
	public static long intizeYMD(Date _date) {
		Calendar c = calendar(_date);
		// Calendar months start at 0, hence the + 1; day 25 of month index 11 adds 1200 + 25 to
		// the year times 10000.
		return (c.get(Calendar.YEAR) * 10000L) + ((c.get(Calendar.MONTH) + 1) * 100L) + c.get(Calendar.DAY_OF_MONTH);
	}

	/** HHmm */
	public static long intizeHM(Date _date) {
		Calendar c = calendar(_date);
		// 9:05 gives 905.
		return (c.get(Calendar.HOUR_OF_DAY) * 100L) + c.get(Calendar.MINUTE);
	}

	/** yyyymmddHHmm */
	public static long intizeYMDHM(Date _date) {
		// Shifting the date four digits left makes room for HHmm, so the number still orders by
		// time.
		return (intizeYMD(_date) * 10000L) + intizeHM(_date);
	}
}
