/*
 * Fragment base that builds either a Google Maps or an AMap view, chosen by the subclass through
 * isGoogleMap, and wraps it in a MapEntity. onCreate must run first because it sets mapView and
 * mapEntity. onResume, onPause, onSaveInstanceState and onDestroy each forward to that entity.
 * Before a Google view is built, Play services availability is checked and an error dialog may be
 * shown.
 */
package cn.ixvatec.boat.map.content;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.ixvatec.boat.map.GaoDeMapEntity;
import cn.ixvatec.boat.map.GoogleMapEntity;
import cn.ixvatec.boat.map.MapEntity;

import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.MapView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMapOptions;

public abstract class MapFragment extends Fragment {

	private static final int GOOGLE_PLAY_SERVICES_REQUEST_CODE = 101;
	public MapEntity mapEntity = null;
	public View mapView = null;

	public abstract boolean isGoogleMap();

	public View getMapView() {
		View view = null;
		if (isGoogleMap()) {
			// The boolean result is ignored here, so the Google view is built whether or not
			// services are available; the call only pops up the error dialog when they are not.
			isGooglePlayServicesValid(true);
			view = getGoogleMap();

		} else {
			view = getGaodeMap();
		}
		return view;
	}

	private View getGaodeMap() {
		AMapOptions options = new AMapOptions();
		MapView aMapView = new MapView(getActivity(), options);
		// Each builder replaces mapEntity, so calling getMapView again detaches the previous
		// entity from the fragment's lifecycle forwarding.
		mapEntity = new GaoDeMapEntity(true, getActivity(), aMapView);
		return aMapView;
	}

	private View getGoogleMap() {
		GoogleMapOptions options = new GoogleMapOptions();
		com.google.android.gms.maps.MapView googleMapView = new com.google.android.gms.maps.MapView(
				getActivity(), options);
		mapEntity = new GoogleMapEntity(true, getActivity(), googleMapView);
		return googleMapView;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapView = getMapView();
		// The entity must exist before create is called, which is why getMapView runs first; every
		// later lifecycle method depends on this assignment.
		mapEntity.create(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapEntity.destroy();
	};

	@Override
	public void onPause() {
		super.onPause();
		mapEntity.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapEntity.resume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapEntity.saveInstanceState(outState);
	}

	/**
	 * Check that Google Play services is available
	 */
	private boolean isGooglePlayServicesValid(boolean showErrorDialog) {
		int isAvailable = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getActivity()
						.getApplicationContext());
		boolean valid = isAvailable == ConnectionResult.SUCCESS;

		// With showErrorDialog false, the check only returns the result and shows nothing.
		if (!valid && showErrorDialog) {
			// The request code is handed to the dialog so a resolution started from it comes back
			// to the activity tagged with 101.
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
					isAvailable, getActivity(),
					GOOGLE_PLAY_SERVICES_REQUEST_CODE,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling the dialog closes the whole hosting activity rather than
							// leaving an empty map on screen.
							getActivity().finish();
						}
					});
			if (errorDialog != null) {
				errorDialog.show();
			}
		}
		return valid;
	}
}
