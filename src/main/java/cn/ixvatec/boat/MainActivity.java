/*
 * Launcher menu whose buttons, bound through AndroidAnnotations @Click, open the map, point
 * manager, connection settings and weather screens. The map and weather buttons show a hint
 * instead while the application's map user is NONE. Destroying this screen starts ExitActivity
 * with CLEAR_TOP.
 */
package cn.ixvatec.boat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.ixvatec.boat.app.MyApplication;
import cn.ixvatec.boat.map.content.MapAplication;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_main)
public class MainActivity extends Activity {

	MyApplication myApplication = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes before
		// super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		myApplication = (MyApplication) getApplicationContext();
	}

	@AfterViews
	public void afterView() {

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Click(R.id.button_map_show)
	public void clickMapShow(View v) {
		// With no map user set, the map screen cannot be shown, so only the hint appears.
		if (myApplication.mapUser==MapAplication.MapUser.NONE) {
			Toast.makeText(MainActivity.this, R.string.google_tip, Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(MainActivity.this, ContentActivity.class);
		startActivity(intent);
	}

	@Click(R.id.button_pointer_manager)
	public void clickPointerManager(View v) {
		Intent intent = new Intent(MainActivity.this,
				ManagerPointerActivity_.class);
		startActivity(intent);
	}

	@Click(R.id.button_connect)
	public void clickConnect(View v) {
		Intent intent = new Intent(MainActivity.this, SettingActivity_.class);
		startActivity(intent);
	}

	@Click(R.id.button_weather)
	public void clickWeather() {
		if (myApplication.mapUser == MapAplication.MapUser.NONE) {
			Toast.makeText(MainActivity.this, R.string.google_tip, Toast.LENGTH_LONG).show();
		}else {
			Intent intent = new Intent(MainActivity.this, WeatherActivity1_.class);
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		// CLEAR_TOP brings back an existing ExitActivity and closes the activities above it rather
		// than stacking a new copy.
		Intent intent = new Intent(this, ExitActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(intent);
		super.onDestroy();
	}

}
