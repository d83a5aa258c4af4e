/*
 * Puts every stored pointer on the map as a marker with a warning circle, and opens the weather
 * screen for a marker that is tapped. onCreateView registers this fragment as mapEntity's window
 * click listener and loads the pointers through dbHelper. onMarkerClick passes the marker's
 * position and title to WeatherActivity2_ as extras.
 */
package cn.ixvatec.boat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ixvatec.boat.R;
import cn.ixvatec.boat.WeatherActivity2_;
import cn.ixvatec.boat.entity.PointerInfo;
import cn.ixvatec.boat.entity.SuperMapFragment;
import cn.ixvatec.boat.map.MapEntity;

import java.util.List;

public class WeatherMapFragment extends SuperMapFragment implements MapEntity.OnWindowClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Marker taps on mapEntity now reach onMarkerClick below.
		mapEntity.myWindowClickListener = this;
		addPointers();
		return view;
	}

	public void addPointers() {
		// Runs once per view creation; an empty list adds no markers.
		List<PointerInfo> pointerInfos = dbHelper.selectAllPointers();
		for (PointerInfo pointerInfo : pointerInfos) {
			String describe = this.getString(R.string.pointer_depth) + pointerInfo.getDepth() + "m";
			MapEntity.CustomLatLng latLng = new MapEntity.CustomLatLng(pointerInfo.getLatitude(), pointerInfo.getLongitude());
			// Unlike ShowMapFragment, the icon is chosen from the pointer's depth through
			// getPointerIconId.
			MapEntity.CustomMarkerSources markerSource = new MapEntity.CustomMarkerSources(pointerInfo.getPointerName(),describe,latLng,getPointerIconId(pointerInfo.getDepth()));
			MapEntity.CustomCircleSources circleSource = new MapEntity.CustomCircleSources(latLng,warnDistance);
			MapEntity.CustomMarkerCircleSources source = new MapEntity.CustomMarkerCircleSources(circleSource,markerSource);
			mapEntity.addMarkerCircle(source);
		} 
	}

	@Override
	public void onMarkerClick(MapEntity.CustomLatLng latLng,String title){
		Intent intent = new Intent(getActivity(),WeatherActivity2_.class);
		Bundle bundle = new Bundle();
		// The extras go under the keys lat, lon and title; the lng field is stored as lon.
		bundle.putDouble("lat", latLng.lat);
		bundle.putDouble("lon", latLng.lng);
		bundle.putString("title", title);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
