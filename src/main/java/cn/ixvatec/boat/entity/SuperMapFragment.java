/*
 * Base map fragment that applies stored user settings and the last camera position when it starts,
 * and saves the camera when it stops. onCreate takes the database helper, drone, speech helper and
 * preferences from the application object. It then wraps the map view in a MapRelativeLayout,
 * which onCreateView returns. The fragment also stores the map rotation reported by the map
 * entity, hands snapshots to the application and picks a marker icon by depth band. onCreate must
 * run before onStart, because onStart reads the prefs that onCreate sets.
 */
package cn.ixvatec.boat.entity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ixvatec.boat.R;
import cn.ixvatec.boat.app.MyApplication;
import cn.ixvatec.boat.helper.PointerInfoDatabaseHelper;
import cn.ixvatec.boat.helper.SpeechToastHelper;
import cn.ixvatec.boat.map.MapEntity;
import cn.ixvatec.boat.map.content.MapAplication;
import cn.ixvatec.boat.map.content.MapFragment;
import cn.ixvatec.boat.view.MapRelativeLayout;

import org.britevel.core.drone.Drone;

public class SuperMapFragment extends MapFragment implements MapEntity.onSnapshotCallback, MapEntity.OnChangeStaueListener {

	/**
	 * Holds the negated rotation last reported through onChangeStaue.
	 */
	protected float mapRotate;
	//轨迹条数
	protected int numSize = 100;
	//报警距离
	protected float warnDistance = 2.5f;
	//默认地图等级
	protected int level  = 18;
	protected PointerInfoDatabaseHelper dbHelper = null;
	/**
	 * Read from pref_pointer_guide in onStart.
	 */
	protected int needLine = 0;
	protected MyApplication myApp = null;
	protected SpeechToastHelper speechToastHelper = null;
	//配置文件
	protected SharedPreferences prefs;
	protected MapRelativeLayout view;
	protected Drone drone;

	//水深分层标记点
	static int index_1 = 10;
	static int index_2 = 20;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
			Bundle bundle) {
		return view;
	}
	
	@Override
	public void onStart() {
		
		//读取存于配置文件中的数据
		numSize = Integer
				.parseInt(prefs.getString("pref_path_size", "100"));
		// Each setting is stored as a string and parsed here, so a stored value that is not a
		// number throws NumberFormatException from onStart.
		warnDistance = Float.parseFloat(prefs.getString(
				"pref_alart_distance", "2.5"));
		needLine = Integer.parseInt(prefs.getString("pref_pointer_guide",
				"100"));
		String mapType = prefs.getString("pref_map_type", "0");
		String[] mapTypes = getResources().getStringArray(R.array.map_type_value);
		mapEntity.setMapType(mapType, mapTypes);
		// The camera is restored before super.onStart runs; with nothing saved it moves to
		// latitude 0, longitude 0 at zoom 0.
		loadCameraPosition();
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Saved on every stop so that loadCameraPosition can restore it; latitude and longitude
		// are narrowed from double to float.
		saveCameraPosition();
	}
	/**
	 * 退出地图，保存当前地图的位置
	 */
	public void saveCameraPosition() {
		MapEntity.CustomCamera camera  = mapEntity.getCamera();
		
		SharedPreferences settings = getActivity().getSharedPreferences(
				"MAP", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat("lat", (float) camera.latLng.lat);
		editor.putFloat("lng", (float) camera.latLng.lng);
		editor.putFloat("zoom", camera.level);
		// Commit the edits!
		editor.commit();
	}

	/**
	 * 加载上一次地图的位置
	 */
	private void loadCameraPosition() {
		SharedPreferences settings = getActivity().getSharedPreferences("MAP", 0);
		MapEntity.CustomLatLng latLng = new MapEntity.CustomLatLng(settings.getFloat("lat", 0), settings.getFloat("lng", 0));
		float level = settings.getFloat("zoom", 0);
		mapEntity.moveCamera(latLng, level);
	}

	/**
	 * 根据水深来改变图表图标
	 * @param d 水深
	 * @return 图标资源id
	 */
	public int getPointerIconId(double d) {
		// Example: 10 gives icon 1, 15 gives icon 2 and 25 gives icon 3; the first branch also
		// takes every negative value and the boundary 10.
		if (d <= index_1) {
			return R.drawable.ic_mark_pointer_1;
		} else if (d > index_1 && d <= index_2) {
			return R.drawable.ic_mark_pointer_2;
		} else {
			return R.drawable.ic_mark_pointer_3;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		myApp = (MyApplication) getActivity()
				.getApplicationContext();
		super.onCreate(savedInstanceState);
		setupMap();
		// Built once here; onCreateView returns this same instance every time it is called.
		view = new MapRelativeLayout(getActivity(), mapView, mapEntity, drone);
		mapEntity.onChangeStatueListener = this;
	}
	private void setupMap() {
		dbHelper = myApp.dbHelper;
		drone = myApp.drone;
		speechToastHelper = myApp.speechToastHelper;
		prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
	}

	public void shotMap() {
		mapEntity.snapshot(this);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onChangeStaue(float rotate) {
		mapRotate = - rotate;
	}
	
	@Override
	public void snapshot(Bitmap bitmap) {
		myApp.setBitMap(bitmap);
		System.out.println("snapshot ouye");
	}
	
	@Override
	public boolean isGoogleMap() {
		// Any map user other than AMAP counts as a Google map.
		return myApp.mapUser != MapAplication.MapUser.AMAP;
	}
}
