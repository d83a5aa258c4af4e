package cn.ixvatec.boat.util;

import android.content.Context;

public class ConvertUtil {

	/**
	 * dp to pixels for the screen density, rounded to the nearest pixel.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values half up; for example, 10 dp at
		// density 1.5 gives 15.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Pixels to dp for the screen density, rounded to the nearest dp.
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Decimal degrees as degrees, minutes and seconds, e.g. 30.5125 gives 30°30'45.00" and
	 * -30.5125 gives -30°30'45.00".
	 */
	public static String convertToSexagesimal(double num) {
		String sign = num < 0 ? "-" : "";
		// Rounding happens once, in hundredths of a second (360000 per degree), so 59.999" carries
		// into the minute instead of printing as 60". For example, 30.5125 gives 10984500.
		long hundredths = Math.round(Math.abs(num) * 360000);
		long degrees = hundredths / 360000;
		long minutes = hundredths % 360000 / 6000;
		// For example, 10984500 % 6000 = 4500, which is printed as 45.00.
		long seconds = hundredths % 6000;
		return String.format(java.util.Locale.US, "%s%d°%d'%d.%02d\"", sign, degrees,
				minutes, seconds / 100, seconds % 100);
	}
}
