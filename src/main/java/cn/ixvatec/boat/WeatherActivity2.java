/*
 * Shows a current-conditions panel and three further days of weather for a position handed in
 * through the launching intent's extras. onCreate binds to WeatherService and opens a progress
 * dialog. Once the binding completes, the connection callback registers this screen as the
 * service's listener and starts a fetch for the stored lat and lon. The service later calls
 * update(), which closes the dialog and fills the panels from the returned list. The dialog and
 * the binding are released in onDestroy.
 */
package cn.ixvatec.boat;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvatec.boat.communication.service.WeatherService;
import cn.ixvatec.boat.entity.WeatherInfo;
import cn.ixvatec.boat.util.WeatherUtil;

import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_weather_2)
public class WeatherActivity2 extends SuperActivity implements WeatherService.UpdateActivity  {
	@ViewById(R.id.weather_0_pic)
	ImageView imagePic0;
	@ViewById(R.id.weather_currect_t)
	TextView textCurrectT0;
	@ViewById(R.id.weather_0_max_t)
	TextView textMaxT0;
	@ViewById(R.id.weather_0_min_t)
	TextView textMinT0;
	@ViewById(R.id.weather_0_descript)
	TextView textDescriptT0;
	@ViewById(R.id.weather_currect_wind)
	TextView textCurrectWind0;
	@ViewById(R.id.weather_currect_hum)
	TextView textCurrectHum0;
	@ViewById(R.id.weather_currect_p)
	TextView textCurrectP0;
	@ViewById(R.id.weather_1_pic)
	ImageView imagePic1;
	@ViewById(R.id.weather_1_max_min_t)
	TextView textMaxMinT1;
	@ViewById(R.id.weather_1_date)
	TextView textDate1;
	@ViewById(R.id.weather_1_week)
	TextView textWeek1;
	@ViewById(R.id.weather_2_pic)
	ImageView imagePic2;
	@ViewById(R.id.weather_2_max_min_t)
	TextView textMaxMinT2;
	@ViewById(R.id.weather_2_date)
	TextView textDate2;
	@ViewById(R.id.weather_2_week)
	TextView textWeek2;
	@ViewById(R.id.weather_3_pic)
	ImageView imagePic3;
	@ViewById(R.id.weather_3_max_min_t)
	TextView textMaxMinT3;
	@ViewById(R.id.weather_3_date)
	TextView textDate3;
	@ViewById(R.id.weather_3_week)
	TextView textWeek3;
	
	/**
	 * Read from the intent extras in onCreate and passed to the service when the connection comes
	 * up.
	 */
	double lat;
	double lon;
	
	WeatherService ws=null;
	ProgressDialog dialog =null;
	/**
	 * Android delivers these callbacks on the main thread after onCreate has returned, so lat and
	 * lon are already set when onServiceConnected uses them.
	 */
	private ServiceConnection mConnection=new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		
		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			// The service must exist before it can be told where to send results, so the listener
			// is set before the fetch is started.
			ws=((WeatherService.WeatherBinder)service).getService();
			ws.setUpdateActivity(WeatherActivity2.this);
			ws.startWeatherInfos(lat, lon);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent= new Intent(this,WeatherService.class);
		// Binding only starts here and completes asynchronously; BIND_AUTO_CREATE creates the
		// service if it is not already running.
		this.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// getExtras() is null if the intent carries no extras, and then these reads throw, so
		// callers must supply lat, lon and title.
		Bundle b = getIntent().getExtras();
		lat = b.getDouble("lat");
		lon = b.getDouble("lon");
		setTitle(b.getString("title"));
		
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.weather_update_tip));
		// Touching outside does not close the dialog; only update() or leaving the screen dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed before the service is unbound.
		dialog.dismiss();
		this.unbindService(mConnection);
	}

	@Override
	public void update(List<WeatherInfo> lists, String address) {
		dialog.dismiss();
		// A null address still lets the forecast show, with an empty place line, after a short
		// error toast.
		if(address==null){
			address="";
			Toast.makeText(this, R.string.weather_error_tip_1, Toast.LENGTH_SHORT).show();
		}
		WeatherInfo WiCurrect;
		// A null or empty list leaves every view as it was.
		if(lists!=null&&lists.size()>0){
			// Index 0 is treated as today and 1 to 3 as the next days. A list shorter than four
			// throws at the first missing index, and the catch leaves the slots filled before it
			// on screen; with two items, for example, today and day 1 show while days 2 and 3 keep
			// their old text.
			try {
				WiCurrect=lists.get(0);
				imagePic0.setImageResource(WeatherUtil.getResId(WiCurrect.code));
				// Today's reading comes from the nested mwi object, while max, min and description
				// come from the day entry itself.
				textCurrectT0.setText(WiCurrect.mwi.currectT+"℃");
				textMaxT0.setText(WiCurrect.maxT+"℃");
				textMinT0.setText(WiCurrect.minT+"℃");
				textDescriptT0.setText(address+"\n"+WiCurrect.Date+"\t"+WiCurrect.inWeek+"\t"+WiCurrect.conditions);
				textCurrectWind0.setText(WiCurrect.mwi.currectWind+"mph");
				textCurrectHum0.setText(WiCurrect.mwi.currectHum);
				textCurrectP0.setText(WiCurrect.mwi.currectP+"hPa");
				
				WeatherInfo Wi1=lists.get(1);
				imagePic1.setImageResource(WeatherUtil.getResId(Wi1.code));
				textMaxMinT1.setText(Wi1.minT+"℃/"+Wi1.maxT+"℃");
				textDate1.setText(Wi1.Date);
				textWeek1.setText(Wi1.inWeek);
				
				WeatherInfo Wi2=lists.get(2);
				imagePic2.setImageResource(WeatherUtil.getResId(Wi2.code));
				textMaxMinT2.setText(Wi2.minT+"℃/"+Wi2.maxT+"℃");
				textDate2.setText(Wi2.Date);
				textWeek2.setText(Wi2.inWeek);
				
				WeatherInfo Wi3=lists.get(3);
				imagePic3.setImageResource(WeatherUtil.getResId(Wi3.code));
				textMaxMinT3.setText(Wi3.minT+"℃/"+Wi3.maxT+"℃");
				textDate3.setText(Wi3.Date);
				textWeek3.setText(Wi3.inWeek);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
