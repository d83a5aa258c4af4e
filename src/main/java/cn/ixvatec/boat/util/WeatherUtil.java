/*
 * Maps numeric weather condition codes to drawable resource ids for the forecast icons. A static
 * table filled once at class load links each known code to one of eleven icons. getResId looks up
 * a code and logs every request.
 */
package cn.ixvatec.boat.util;

import android.util.Log;

import cn.ixvatec.boat.R;

import java.util.HashMap;
import java.util.Map;

public class WeatherUtil {
	private static final int ICON_SUN = R.drawable.ic_weather_sun;
	private static final int ICON_SUN_RAIN = R.drawable.ic_weather_sun_rain;
	private static final int ICON_RAIN_SNOW = R.drawable.ic_weather_rain_snow;
	private static final int ICON_SLEET = R.drawable.ic_weather_sleet;
	private static final int ICON_HAIL = R.drawable.ic_weather_hail;
	private static final int ICON_SNOW = R.drawable.ic_weather_snow;
	private static final int ICON_FOG = R.drawable.ic_weather_fog;
	private static final int ICON_RAIN = R.drawable.ic_weather_rain;
	private static final int ICON_CLOUD_SMALL_SUN = R.drawable.ic_weather_clound_small_sun;
	private static final int ICON_CLOUD = R.drawable.ic_weather_cloud;
	private static final int ICON_STORM = R.drawable.ic_weather_storm;
	
	/**
	 * Several codes share the same icon, so the map is many-to-one. For example, 119 and 122 both
	 * give the cloud icon.
	 */
	private static Map<Integer, Integer> map = new HashMap<Integer, Integer>();

	static {
		// Runs once when the class is first loaded, so the table is complete before any getResId
		// call.
		init();
	}

	private static void init() {
		map.put(113, ICON_SUN);
		map.put(116, ICON_CLOUD_SMALL_SUN);
		map.put(119, ICON_CLOUD);
		map.put(122, ICON_CLOUD);
		map.put(143, ICON_FOG);
		map.put(176, ICON_SUN_RAIN);
		map.put(179, ICON_SNOW);
		map.put(182, ICON_SLEET);
		map.put(185, ICON_RAIN_SNOW);
		map.put(200, ICON_STORM);
		map.put(227, ICON_SNOW);
		map.put(230, ICON_SNOW);
		map.put(248, ICON_FOG);
		map.put(260, ICON_FOG);
		map.put(263, ICON_SUN_RAIN);
		map.put(266, ICON_SUN_RAIN);
		map.put(281, ICON_SNOW);
		map.put(284, ICON_SNOW);
		map.put(293, ICON_SUN_RAIN);
		map.put(296, ICON_SUN_RAIN);
		map.put(299, ICON_RAIN);
		map.put(302, ICON_RAIN);
		map.put(305, ICON_RAIN);
		map.put(308, ICON_RAIN);
		map.put(311, ICON_RAIN_SNOW);
		map.put(314, ICON_RAIN_SNOW);
		map.put(317, ICON_SLEET);
		map.put(320, ICON_SLEET);
		map.put(323, ICON_SNOW);
		map.put(326, ICON_SNOW);
		map.put(329, ICON_SNOW);
		map.put(332, ICON_SNOW);
		map.put(335, ICON_SNOW);
		map.put(338, ICON_SNOW);
		map.put(350, ICON_HAIL);
		map.put(353, ICON_SUN_RAIN);
		map.put(356, ICON_RAIN);
		map.put(359, ICON_RAIN);
		map.put(362, ICON_SLEET);
		map.put(365, ICON_SLEET);
		map.put(368, ICON_SNOW);
		map.put(371, ICON_SNOW);
		map.put(374, ICON_HAIL);
		map.put(377, ICON_HAIL);
		map.put(386, ICON_STORM);
		map.put(389, ICON_STORM);
		map.put(392, ICON_STORM);
		map.put(395, ICON_SNOW);

	}

	public static int getResId(int code) {
		Log.i("myLog==", "code==" + code);
		// Callers must pass a code that has an entry. An unknown code makes map.get return null,
		// and unboxing that null to int throws NullPointerException.
		return map.get(code);
	}
}
