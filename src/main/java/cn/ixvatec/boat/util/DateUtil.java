/*
 * Static helpers that convert between Date, epoch milliseconds and three fixed text patterns: date
 * only, date with time for display, and the receiver's compact day-month-year time. Parse failures
 * are printed and reported through a sentinel, -1 for the millisecond methods and null for the
 * Date methods, so callers must check for it. The formatters are shared static instances and use
 * the default time zone.
 */
package cn.ixvatec.boat.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	
	private static final String GPS_DATE_FORMAT = "ddMMyy HHmmss.SSS";
	private static final String DISPLAY_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final SimpleDateFormat GPS_SDF = new SimpleDateFormat(GPS_DATE_FORMAT);
	private static final SimpleDateFormat DISPLAY_SDF = new SimpleDateFormat(DISPLAY_DATE_FORMAT);
	private static final SimpleDateFormat DATE_SDF = new SimpleDateFormat(DATE_FORMAT);

	/**
	 * 将一个日期字符串转换为毫秒
	 */
	public static long stringToDate(String time) {
		// Stays -1 when the input is empty or cannot be parsed, for example "2024/1/1" fails
		// against the yyyy-MM-dd pattern.
		long result = -1;
		// A null argument throws NullPointerException here, because equals is called on it.
		if (!time.equals("")) {
			try {
				Date date = DATE_SDF.parse(time);
				result = date.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static String dateToString(Date date) {

		return DATE_SDF.format(date);
	}

	/**
	 * 通过解析GPS接收器的当前时间返回一个日期对象
	 */
	public static Date getDateObject(String time) {

		Date date = null;

		try {
			// Two-digit years follow SimpleDateFormat's rule of placing the year within a window
			// around the current date.
			date=GPS_SDF.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}

	/**
	 * 两个日期对象间的秒数差值
	 */
	public static long timeDiffSeconds(Date date1, Date date2) {
		long time1 = date1.getTime();
		long time2 = date2.getTime();
		// Positive when date2 is later. Integer division truncates toward zero, so 2500 ms gives 2
		// and -2500 ms gives -2.
		return (time2 - time1) / 1000;
	}

	/**
	 * Date格式的时间转为特定格式日期时间
	 */
	public static String getDateTimeString(Date t) {
		// Null is reported as an empty string rather than the literal "null".
		return (t == null) ? "" : DISPLAY_SDF.format(t);

	}

	/**
	 * 特定格式日期时间转为Date
	 */
	public static Date getDateTime(String s) {
		Date result = null;
		try {
			result = DISPLAY_SDF.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 *YYYY-MM-DD HH:MM:SS转换为毫秒
	 */
	public static long getTimeMills(String s) {
		long mils = -1;
		// Uses a fresh formatter with the display pattern instead of DISPLAY_SDF; the parsing
		// result is the same.
		SimpleDateFormat format = new SimpleDateFormat(DISPLAY_DATE_FORMAT);
		try {
			Date date=format.parse(s);
			mils=date.getTime();		
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return mils;
	}

	public static String getWeek(Date time) {
        String Week = "";
        // Uses the default time zone and locale, so the weekday matches the device's local date
        // for the given instant.
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        int wday = c.get(Calendar.DAY_OF_WEEK);
        switch (wday){
            case Calendar.SUNDAY:
                Week  = "Sunday";
                break;
            case Calendar.MONDAY:
                Week  = "Monday";
                break;
            case Calendar.TUESDAY:
                Week  = "Tuesday";
                break;
            case Calendar.WEDNESDAY:
                Week  = "Wednesday";
                break;
            case Calendar.THURSDAY:
                Week  = "Thursday";
                break;
            case Calendar.FRIDAY:
                Week  = "Friday";
                break;
            case Calendar.SATURDAY:
                Week  = "Saturday";
                break;
        }
		return Week;
    }
	
}
