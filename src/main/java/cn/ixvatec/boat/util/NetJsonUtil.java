/*
 * Network and JSON helpers for weather and reverse-geocoding replies. fromHttpValue fetches a URL
 * as UTF-8 text. The parse methods turn that text into a city name or a list of WeatherInfo, one
 * per forecast day. perfectCurrectInfo later replaces the current-conditions block on the first
 * list item. Parsing errors surface as JSONException to the caller.
 */
package cn.ixvatec.boat.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.ixvatec.boat.entity.WeatherInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetJsonUtil {
	public static String addressBaiduUtil(String json) throws JSONException {
		Log.i("myLog100000", json);
		// The JSON object is taken from index 29 up to, but not including, the last character, so
		// the reply must carry exactly that much text around the object.
		JSONObject js = new JSONObject(json.substring(29, json.length() - 1));
		Log.i("myLog100000", js.toString());
		JSONObject result = js.getJSONObject("result");

		JSONObject component = result.getJSONObject("addressComponent");

		String city = component.getString("city");
		return city;
	}

	public static String addressUtil(String json) throws JSONException {
		String city = null;
		JSONObject js = new JSONObject(json);
		Log.i("myLog", js.toString());
		JSONArray results = js.getJSONArray("results");
		// Only the first result is examined; an empty results array throws JSONException here.
		JSONArray address_components = results.getJSONObject(0).getJSONArray(
				"address_components");
		for (int i = 0; i < address_components.length(); i++) {
			JSONObject address = address_components.getJSONObject(i);
			JSONArray city_iterms = address.getJSONArray("types");
			// Matches only a component whose types are exactly locality then political, in that
			// order; a third type or a different order is skipped.
			if (city_iterms.length() == 2
					&& city_iterms.getString(0).equals("locality")
					&& city_iterms.getString(1).equals("political")) {
				city = (String) address.get("long_name");
				return city;
			}
		}
		// Reached only when no component matched, so the method returns null.
		return city;
	}

	public static List<WeatherInfo> getWeatherInfos(String json)
			throws JSONException {
		List<WeatherInfo> weatherInfos = new ArrayList<WeatherInfo>();
		JSONObject js = new JSONObject(json);
		JSONArray simpleforecast = js.getJSONObject("forecast").getJSONObject(
				"simpleforecast").getJSONArray("forecastday");
		for (int i = 0; i < simpleforecast.length(); i++) {
			JSONObject day = simpleforecast.getJSONObject(i);
			Log.i("myLog", day.toString());
			JSONObject date = day.getJSONObject("date");
			Log.i("myLog", date.toString());
			WeatherInfo info = new WeatherInfo();
			// Parts are joined as given, with no zero-padding, so month 3 and day 7 produce "-3-7"
			// instead of the yyyy-MM-dd form.
			info.Date = date.getString("year") + "-" + date.getString("month")
					+ "-" + date.getString("day");
			info.inWeek = date.getString("weekday_short");
			info.maxT = day.getJSONObject("high").getString("celsius");
			info.minT = day.getJSONObject("low").getString("celsius");
			// The weather code is read from the date object, not from the day object.
			info.code = date.getInt("weatherCode");
			info.conditions = day.getString("conditions");
			weatherInfos.add(info);
		}

		return weatherInfos;

	}

	public static List<WeatherInfo> parseJsonWeather(String json)
			throws JSONException {

		List<WeatherInfo> infos = new ArrayList<WeatherInfo>();
		JSONObject jsData = new JSONObject(json).getJSONObject("data");
		JSONArray current_conditions = jsData.getJSONArray("current_condition");
		JSONObject current_condition = current_conditions.getJSONObject(0);
		// Current conditions are read once and attached only to the first day in the list.
		WeatherInfo.MoreWeatherInfo mwi = new WeatherInfo.MoreWeatherInfo();

		mwi.currectWind = current_condition.getInt("windspeedMiles");
		mwi.currectP = current_condition.getString("pressure");
		mwi.currectHum = current_condition.getString("humidity");
		mwi.currectT = current_condition.getInt("temp_C");

		JSONArray arrayWeather = jsData.getJSONArray("weather");
		for (int i = 0; i < arrayWeather.length(); i++) {
			WeatherInfo info = new WeatherInfo();
			JSONObject item = arrayWeather.getJSONObject(i);
			// Condition text and code come from the hourly entry at index 2, so each day needs at
			// least three hourly entries or JSONException is thrown.
			JSONObject hourly = item.getJSONArray("hourly").getJSONObject(2);
			info.conditions = hourly.getJSONArray("weatherDesc")
					.getJSONObject(0).getString("value");
			info.Date = item.getString("date");
			// The weekday is derived from the date string through stringToDate, so it depends on
			// that string matching yyyy-MM-dd.
			info.inWeek = DateUtil.getWeek(new Date(DateUtil
					.stringToDate(info.Date)));
			info.minT = item.getString("mintempC");
			info.maxT = item.getString("maxtempC");
			info.code = hourly.getInt("weatherCode");
			if(i==0){
				info.mwi=mwi;
			}
			infos.add(info);
		}

		return infos;

	}

	public static void perfectCurrectInfo(String json, List<WeatherInfo> infos)
			throws JSONException {
		Log.i("myLog", json);
		// Needs a list that has already been filled, for example by parseJsonWeather; an empty
		// list throws IndexOutOfBoundsException. Any earlier mwi on the first day is replaced.
		WeatherInfo info = infos.get(0);
		WeatherInfo.MoreWeatherInfo mwi = new WeatherInfo.MoreWeatherInfo();
		JSONObject jsCurrectInfo = new JSONObject(json)
				.getJSONObject("current_observation");
		mwi.currectT = jsCurrectInfo.getInt("temp_c");
		mwi.currectHum = jsCurrectInfo.getString("relative_humidity");
		mwi.currectWind = jsCurrectInfo.getInt("wind_mph");
		mwi.currectP = jsCurrectInfo.getString("pressure_mb");
		info.mwi = mwi;

	}

	public static String fromHttpValue(String strUrl) throws Exception {
		String content = "";
		HttpURLConnection conn = null;
		try {
			URL url = new URL(strUrl);
			System.out.println(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDefaultUseCaches(false); // 不使用缓存
			conn.setConnectTimeout(4000);// 设置连接超时为4秒
			conn.setReadTimeout(4000);// 设置读取超时为4秒
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Any status other than 200 leaves content as the empty string. Network failures and
			// timeouts propagate as exceptions, after the finally block disconnects.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				while (true) {
					// Copies one byte at a time until end of stream, and decodes the text only
					// after the whole body is buffered, so multibyte UTF-8 characters are never
					// split.
					int n = is.read();
					if (n != -1)
						baos.write(n);
					else
						break;
				}
				baos.flush();
				content = new String(baos.toByteArray(), "utf-8");
				baos.close();
				is.close();
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return content;
	}

	private static Bitmap getNetBitmap(String url) {
		Bitmap bitmap = null;

		url = url.replace("\\", "");
		try {
			URL Url = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) Url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// Returns null when the stream cannot be decoded as an image, as well as when an
			// IOException is caught below.
			bitmap = BitmapFactory.decodeStream(is);

			is.close();

		} catch (IOException e) {

			e.printStackTrace();
		}

		return bitmap;

	}

}
