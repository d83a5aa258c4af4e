package cn.ixvatec.boat;

import android.support.v4.app.FragmentTransaction;

import cn.ixvatec.boat.fragment.WeatherMapFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * Weather map: hosts WeatherMapFragment, which marks every saved pointer and opens
 * WeatherActivity2_ when a marker's info window is tapped.
 */
@EActivity(R.layout.activity_weather1)
public class WeatherActivity1 extends SuperActivity {

	@AfterViews
	public void afterView() {
		// This runs after the layout is set, so weather_map_layout exists to hold the fragment.
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		ft.add(R.id.weather_map_layout, new WeatherMapFragment());
		ft.commit();
	}
}
