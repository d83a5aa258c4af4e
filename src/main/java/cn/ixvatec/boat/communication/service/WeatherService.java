/*
 * Fetches a weather forecast for a coordinate on a background thread and delivers it to a
 * registered UpdateActivity. A client binds, sets the listener, then calls startWeatherInfos.
 * MyThread resolves a place name by reverse geocoding, downloads and parses a forecast for the
 * coordinates through NetJsonUtil, and posts both back to the thread that started it. onUnbind
 * interrupts the worker and clears the listener so a late result is dropped.
 */
package cn.ixvatec.boat.communication.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import cn.ixvatec.boat.entity.WeatherInfo;
import cn.ixvatec.boat.util.NetJsonUtil;

import java.util.List;

public class WeatherService extends Service{
	/**
	 * Request templates filled with String.format, where each %f pair takes latitude then
	 * longitude and %s takes a place name.
	 */
	String urlAddress="http://maps.google.com/maps/api/geocode/json?latlng=%f,%f&language=en&sensor=false";
	String urlWeathers="http://api.wunderground.com/api/YOUR_WUNDERGROUND_API_KEY/forecast/q/CA/%s.json";
	String urlCurrectWeather="http://api.wunderground.com/api/YOUR_WUNDERGROUND_API_KEY/conditions/q/CA/%s.json";
	String urlBaiduAddress="http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_API_KEY&callback=renderReverse&location=%f,%f&output=json&pois=1";
	String urlWorldWeathers="http://api.worldweatheronline.com/premium/v1/weather.ashx?q=%f,%f&format=json&num_of_days=4&key=YOUR_WORLDWEATHERONLINE_API_KEY";
	UpdateActivity ua=null;
	MyThread weatherThread=null;
	
	public class WeatherBinder extends Binder {
		public WeatherService getService() {
			return WeatherService.this;
		}
	}
	
	public interface UpdateActivity{
		public void update(List<WeatherInfo> lists,String address);
	}
	
	public void setUpdateActivity(UpdateActivity ua) {
		this.ua = ua;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return new WeatherBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		if(weatherThread!=null){
			weatherThread.interrupt();
		}
		ua=null;
		return super.onUnbind(intent);
	}
	
	/**
	 * Each call starts a new worker and keeps only the latest for onUnbind to interrupt; it must
	 * be called on a thread with a Looper, since the worker's Handler is created here.
	 */
	public void startWeatherInfos(double lat,double lon){
		weatherThread = new MyThread(lat,lon);
		weatherThread.start();
	}
	
	public class MyThread extends Thread{
		List<WeatherInfo> lists;
		/**
		 * Created during construction on the caller's thread, so it posts the update to that
		 * thread's Looper rather than to the worker.
		 */
		Handler handle=new Handler();
		double lon;
		double lat;
		public MyThread(double lat,double lon) {
			this.lon=lon;
			this.lat=lat;
		}
		public void run() {
			// The address is fetched first and passed along even when the lookup fails and it is
			// null.
			String address=getAddress();
			try {
				Log.i("myLog", "进入这里哦");
				String stringWeather=NetJsonUtil.fromHttpValue(String.format(urlWorldWeathers, lat,lon));
				lists=NetJsonUtil.parseJsonWeather(stringWeather);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If the fetch failed, lists can be null or left over from before; the callback still
			// runs, unless the service was unbound before it came to run.
			if(ua!=null){
				// Only this Thread's run method is used, executed on the Handler's thread; the
				// thread itself is never started.
				handle.post(new Thread(){
					public void run() {
						if(ua!=null){
							ua.update(lists,address);
						}
					}
				});
			}
		}

		/**
		 * Gets a forecast by place name, then merges current conditions into the same list; if the
		 * first request fails it returns null, and if a later step fails it returns the forecast
		 * list as it stands.
		 */
		private List<WeatherInfo> getWeatherInfos(String address) {
			List<WeatherInfo> lists=null;
			try {
				Log.i("myLog", "第3布");
				String jsonValue=NetJsonUtil.fromHttpValue(String.format(urlWeathers, address));
				Log.i("myLog", "第4布");
				lists = NetJsonUtil.getWeatherInfos(jsonValue);
				Log.i("myLog", "第5布");
				jsonValue=NetJsonUtil.fromHttpValue(String.format(urlCurrectWeather, address));
				Log.i("myLog", "第6布");
				NetJsonUtil.perfectCurrectInfo(jsonValue,lists);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return lists;
		}

		/**
		 * Returns null when the request or parsing fails, and the exception is only printed.
		 */
		private String getAddress() {
			String address=null;
			try {
				String jsonAddress=NetJsonUtil.fromHttpValue(String.format(urlAddress, lat,lon));
				address=NetJsonUtil.addressUtil(jsonAddress);
				System.out.println("address==="+address);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return address;
		}

	}
}
