/*
 * Shows one stored pointer on the map as a marker with a warning circle, then centres the camera
 * on it. The one-argument constructor puts the pointer into the arguments bundle. onCreateView
 * reads it back and adds the marker and circle. onStart then moves the camera to the pointer.
 * mapEntity, warnDistance and level come from SuperMapFragment.
 */
package cn.ixvatec.boat.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ixvatec.boat.R;
import cn.ixvatec.boat.entity.PointerInfo;
import cn.ixvatec.boat.entity.SuperMapFragment;
import cn.ixvatec.boat.map.MapEntity;

/**
 * The pointer is kept in the arguments, so the system can recreate it after process death.
 */
@SuppressLint("ValidFragment")
public class ShowMapFragment extends SuperMapFragment{
	
	/**
	 * Set in onCreateView; onStart reads it, so it relies on the view having been created first.
	 */
	private PointerInfo pointerInfo = null;
	
	public ShowMapFragment(PointerInfo pointerInfo){
		Bundle args = new Bundle();
		args.putSerializable("pointerInfo", pointerInfo);
		setArguments(args);
	}
	
	public ShowMapFragment(){
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Needs the arguments set by the one-argument constructor; after the empty constructor
		// alone, getArguments() is null here.
		pointerInfo = (PointerInfo) getArguments().getSerializable("pointerInfo");
		// For a depth of 12.5, the description is the pointer_depth text followed by "12.5m".
		String describe = this.getString(R.string.pointer_depth) + pointerInfo.getDepth() + "m";
		MapEntity.CustomLatLng latLng = new MapEntity.CustomLatLng(pointerInfo.getLatitude(), pointerInfo.getLongitude());
		MapEntity.CustomMarkerSources markerSource = new MapEntity.CustomMarkerSources(pointerInfo.getPointerName(),describe,latLng,R.drawable.ic_mark_pointer_1);
		// The circle's radius is the inherited warnDistance.
		MapEntity.CustomCircleSources circleSource = new MapEntity.CustomCircleSources(latLng,warnDistance);
		MapEntity.CustomMarkerCircleSources source = new MapEntity.CustomMarkerCircleSources(circleSource,markerSource);
		
		mapEntity.addMarkerCircle(source);
		return view;
	}

	@Override
	public void onStart() {
		// super.onStart restores the last saved camera; the detail map then ends on its pointer.
		super.onStart();
		mapEntity.moveCamera(new MapEntity.CustomLatLng(pointerInfo.getLatitude(), pointerInfo.getLongitude()), level);
	}
}
