/*
 * Adapts the AMap SDK map view to the app's MapEntity interface. Points coming in are passed
 * through LatLngConvertUtil.gpsToGcj before reaching AMap, and getCamera and onInfoWindowClick map
 * SDK positions back with gcjToGps. create must run first: it fetches the AMap instance and
 * registers this object as the click listener, while resume, pause, destroy and saveInstanceState
 * forward to the MapView. Markers from addMarker are indexed by their SDK Marker so click
 * callbacks can hand back the app-side wrapper, and the inner classes wrap circles, polylines,
 * heatmap overlays and markers for later updates or removal.
 */
package cn.ixvatec.boat.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.Gradient;
import com.amap.api.maps.model.HeatmapTileProvider;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 高德地图类
 *
 */

public class GaoDeMapEntity extends MapEntity implements AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener, AMap.OnMapLongClickListener, AMap.OnMapClickListener {

	/**
	 * Holds only markers created through addMarker; GaodeMarker.remove deletes its entry. Markers
	 * built by addMarkerCircle are never put here, so a click on one reaches clickMarker as null.
	 */
	private Map<Marker,CustomMarker> map = new HashMap<Marker, CustomMarker>();

	private MapView mapView;
	/**
	 * Stays null until create runs, so every map call before create fails.
	 */
	private AMap gaodeMap;

	public GaoDeMapEntity(boolean isPosition, Context context, MapView mapView) {
		super(isPosition, context);
		this.mapView = mapView;
		
	}

	@Override
	public void create(Bundle savedInstanceState) {
		// The view gets the saved state before getMap is called, so the SDK map is restored before
		// listeners are attached.
		mapView.onCreate(savedInstanceState);
        gaodeMap = mapView.getMap();
        gaodeMap.getUiSettings().setCompassEnabled(true);
        gaodeMap.setOnInfoWindowClickListener(this);
        gaodeMap.setOnMapLongClickListener(this);
        gaodeMap.setOnMarkerClickListener(this);
        gaodeMap.setOnMapClickListener(this);
        gaodeMap.setOnMarkerClickListener(this);
        gaodeMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

			@Override
			public void onCameraChangeFinish(CameraPosition position) {
			}

			@Override
			public void onCameraChange(CameraPosition position) {
				// Fires on every intermediate camera step, not only at the end, passing the
				// current bearing to the optional listener inherited from MapEntity.
				if(onChangeStatueListener != null){
					onChangeStatueListener.onChangeStaue(position.bearing);
				}
			}
		});
	}

	@Override
	public void resume() {
		mapView.onResume();

	}

	@Override
	public void pause() {
		mapView.onPause();
	}

	@Override
	public void destroy() {
		mapView.onDestroy();
	}

	@Override
	public void rotateCamera(CustomLatLng latLng, float yaw) {
		CustomLatLng gcj = LatLngConvertUtil.gpsToGcj(latLng);
		// Keeps the current zoom, sets tilt to 0 and makes yaw the bearing, animating to the
		// converted point.
		gaodeMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(gcj.lat, gcj.lng),gaodeMap.getCameraPosition().zoom, 0, yaw)));//新视角到地图上
	}

	@Override
	public void moveCamera(CustomLatLng point, float level) {
		CustomLatLng gcj = LatLngConvertUtil.gpsToGcj(point);
		// Jumps without animation, replacing the zoom with level.
		gaodeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(gcj.lat, gcj.lng),level));
	}

	@Override
	public void setMapType(String mapType, String[] mapTypes) {
		int type = 0;
		// Only mapTypes[0] selects the normal map. Every other value, including mapTypes[1], gives
		// satellite. mapTypes needs at least two elements.
		if(mapType.equalsIgnoreCase(mapTypes[0])){
			type = AMap.MAP_TYPE_NORMAL;
		}else if(mapType.equalsIgnoreCase(mapTypes[1])){
			type = AMap.MAP_TYPE_SATELLITE;
		}else{
			type = AMap.MAP_TYPE_SATELLITE;
		}
		gaodeMap.setMapType(type);
	}

	@Override
	public CustomCamera getCamera() {
		CameraPosition cp =gaodeMap.getCameraPosition();
		CustomCamera cc = new CustomCamera();
		// Only the converted target and zoom are returned; bearing and tilt are dropped.
		cc.latLng = LatLngConvertUtil.gcjToGps(new CustomLatLng(cp.target.latitude, cp.target.longitude));
		cc.level = cp.zoom;
		return cc;
	}

	@Override
	public CustomMarker addMarker(CustomMarkerSources markerSources) {
		
		CustomLatLng gcj = LatLngConvertUtil.gpsToGcj(markerSources.latLng);
		LatLng latLng = new LatLng(gcj.lat, gcj.lng);
		
		
		MarkerOptions markerOptions = new MarkerOptions();
		if(markerSources.title!=null)markerOptions.title(markerSources.title);
		if(markerSources.content!=null)markerOptions.snippet(markerSources.content);
		// Centres the icon on the position, so rotation from setRotation pivots about the point
		// itself.
		markerOptions.anchor(0.5F, 0.5F);
		markerOptions.position(latLng);
		if(markerSources.iconId>0)markerOptions.icon(BitmapDescriptorFactory.fromResource(markerSources.iconId));
		// Applied after the resource icon, so a bitmap wins when both are set; with neither, the
		// SDK's default icon is used.
		if(markerSources.bitmap!=null)markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerSources.bitmap));
		Marker marker = gaodeMap.addMarker(markerOptions);
		GaodeMarker gaodeMarker = new GaodeMarker(marker);
		// The registration lets onMarkerClick map the SDK marker back to this wrapper.
		map.put(marker, gaodeMarker);
		return gaodeMarker;
	}

	@Override
	public CustomLine addLine(CustomPolylineSources polylineSources) {
		// Width and z-index are fixed here; only the colour comes from the sources.
		PolylineOptions polineOpitons = new PolylineOptions().color(polylineSources.color).width(6).zIndex(1);
		// With null latLngs the line starts empty and can be filled later through addPoint or
		// setPoints.
		if(polylineSources.latLngs!=null){
			LatLng[] lls =new LatLng[polylineSources.latLngs.length];
			for(int i=0; i<lls.length; i++){
				CustomLatLng gcj = LatLngConvertUtil.gpsToGcj(polylineSources.latLngs[i]);
				lls[i] = new LatLng(gcj.lat, gcj.lng);
			}
			polineOpitons.add(lls);
		}
		return new GaodeLine(gaodeMap.addPolyline(polineOpitons));
	}

	@Override
	public CustomMarkerCircle addMarkerCircle(CustomMarkerCircleSources markerCircleSources) {
		
		CustomMarkerSources markerSources = markerCircleSources.markerSources;
		CustomLatLng latLng = LatLngConvertUtil.gpsToGcj(markerSources.latLng);
		// Unlike addMarker, title, content and iconId are passed without null or zero checks.
		MarkerOptions markerOptions = new MarkerOptions().title(markerSources.title).anchor(0.5F, 0.5F).position(
				new LatLng(latLng.lat, latLng.lng)).snippet(markerSources.content).icon(
				BitmapDescriptorFactory.fromResource(markerSources.iconId));
		
		CustomCircleSources circleSources = markerCircleSources.circleSources;
		CircleOptions circleOptions = new CircleOptions();
		// The circle shares the marker's converted centre; its radius is warnDistance in metres,
		// with no outline and a yellow fill at alpha 50 of 255.
		circleOptions
				.center(new LatLng(latLng.lat, latLng.lng))
				.radius(circleSources.warnDistance).strokeWidth(0)
				.strokeColor(Color.argb(100, 255, 255, 102))
				.fillColor(Color.argb(50, 255, 255, 102));

		// The SDK objects exist only after bulidMarkerCircle runs; the marker is not added to the
		// click lookup map.
		return new GaodeMarkerCircle(markerOptions, circleOptions).bulidMarkerCircle();
	}

	public class GaodeMarkerCircle implements CustomMarkerCircle {
		private Circle circle;
		public Marker marker;
		private MarkerOptions markerOptions;
		private CircleOptions circleOptions;

		/*
		 * circleOptions : 圆心坐标、半径 markerOptions : 标志物坐标、图标。
		 */
		public GaodeMarkerCircle(MarkerOptions markerOptions,CircleOptions circleOptions) {
			this.markerOptions = markerOptions;
			this.circleOptions = circleOptions;
		}

		/**
		 * Must run once before remove, showWindowInfo or setContent, which otherwise hit null
		 * fields.
		 */
		public GaodeMarkerCircle bulidMarkerCircle() {
			circle = gaodeMap.addCircle(circleOptions);
			marker = gaodeMap.addMarker(markerOptions);
			return this;
		}

		@Override
		public void remove() {
			circle.remove();
			marker.remove();
		}

		@Override
		public void showWindowInfo() {
			LatLng latLng = marker.getPosition();
			// Recentres on the marker at the current zoom before opening its info window.
			gaodeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, gaodeMap.getCameraPosition().zoom));
			marker.showInfoWindow();
		}

		@Override
		public void setContent(String content) {
			marker.setSnippet(content);
		}

		@Override
		public CustomLatLng getPostion() {
			// Returns the position as AMap stores it, without a gcjToGps step.
			LatLng latLng = marker.getPosition();
			return new CustomLatLng(latLng.latitude, latLng.longitude);
		}
	}

	public class GaodeLine implements CustomLine {
		Polyline polyline;

		public GaodeLine(Polyline polyline) {
			this.polyline = polyline;
		}

		@Override
		public void remove() {
			polyline.remove();
		}

		@Override
		public void addPoint(CustomLatLng latLng, int maxLength) {
			CustomLatLng gcj = LatLngConvertUtil.gpsToGcj(latLng);
			List<LatLng> listPoints = polyline.getPoints();
			// Drops the oldest point once the line holds maxLength points; maxLength 0 means no
			// limit. With maxLength 3 and points a, b, c, adding d leaves b, c, d.
			if (listPoints.size()>=maxLength&&maxLength!=0) {
				listPoints.remove(0);
			}
			listPoints.add(new LatLng(gcj.lat, gcj.lng));
			// Writing the list back is what makes the drawn line show the change.
			polyline.setPoints(listPoints);
		}

		@Override
		public void setPoints(List<CustomLatLng> list) {
			// Replaces every existing point; list must not be null, and an empty list leaves an
			// empty line.
			List<LatLng> listLatLng = new ArrayList<LatLng>();
			for (CustomLatLng latLng : list) {
				CustomLatLng gcj = LatLngConvertUtil.gpsToGcj(latLng);
				listLatLng.add(new LatLng(gcj.lat, gcj.lng));
			}
			polyline.setPoints(listLatLng);
		}
	}
	
	public class GaodeTileOverlay implements CustomTileOverlay {
		TileOverlay overlay = null;

		public GaodeTileOverlay(TileOverlay overlay) {
			this.overlay = overlay;
		}

		@Override
		public void remove() {
			overlay.remove();
		}
		
		
	}

	public class GaodeMarker implements CustomMarker {
		Marker marker = null;

		public GaodeMarker(Marker marker) {
			this.marker = marker;
		}

		@Override
		public void setPosition(CustomLatLng latlng) {
			CustomLatLng gcj = LatLngConvertUtil.gpsToGcj(latlng);
			marker.setPosition(new LatLng(gcj.lat, gcj.lng));
		}

		@Override
		public void setRotation(float yaw) {
			// The yaw is negated before reaching the SDK, so yaw 30 becomes an angle of -30.
			marker.setRotateAngle(-yaw);
		}

		@Override
		public void setIcon(int rsId) {
			marker.setIcon(BitmapDescriptorFactory.fromResource(rsId));
		}

		@Override
		public void remove() {
			// The lookup entry goes first, so a later click cannot resolve to this removed
			// wrapper.
			map.remove(marker);
			marker.remove();
		}

		@Override
		public CustomLatLng getPositon() {
			LatLng latLng = marker.getPosition();
			return new CustomLatLng(latLng.latitude, latLng.longitude);
		}

		@Override
		public void setIcon(Bitmap bitmap) {
			marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
		}

		@Override
		public void setVisible(boolean isVisible) {
			marker.setVisible(isVisible);
		}
	}
	
	@Override
	public void onMapLongClick(LatLng latLng) {

		if (longClickListener != null) {
			// The SDK coordinate is passed on unconverted; callers can use convertToGps to map it
			// back.
			longClickListener.longClick(new CustomLatLng(latLng.latitude, latLng.longitude));
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		if (myWindowClickListener != null) {
			CustomLatLng latLng = new CustomLatLng(marker.getPosition().latitude, marker.getPosition().longitude);
			latLng = LatLngConvertUtil.gcjToGps(latLng);
			// The marker's stored position is converted back with gcjToGps before reaching the
			// listener, along with its title.
			myWindowClickListener.onMarkerClick(latLng,marker.getTitle());
		}

	}

	@Override
	public void snapshot(final onSnapshotCallback sc) {
		System.out.println("onSnapshotCallback before");
		// The screenshot arrives asynchronously; only the single-argument callback forwards the
		// bitmap, and the two-argument one does nothing.
		gaodeMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
			
			@Override
			public void onMapScreenShot(Bitmap arg0) {
				System.out.println("onSnapshotCallback ing");
				sc.snapshot(arg0);
			}

			@Override
			public void onMapScreenShot(Bitmap arg0, int arg1) {
			}
		});
	}

	@Override
	public void correctCamera() {
		// Keeps the current target and zoom but resets tilt and bearing to 0, turning the map
		// north-up.
		gaodeMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(gaodeMap
				.getCameraPosition().target, gaodeMap.getCameraPosition().zoom, 0, 0)));
	}

	@Override
	public CustomLatLng convertToGps(CustomLatLng latLng) {
		return LatLngConvertUtil.gcjToGps(latLng);
	}


	@Override
	public boolean onMarkerClick(Marker marker) {
		if(onMarkerClickListener!=null){
			// map.get yields null for markers not registered by addMarker.
			onMarkerClickListener.clickMarker(map.get(marker));
		}
		// Returning false lets the SDK's default marker-click handling continue.
		return false;
	}

	@Override
	public void saveInstanceState(Bundle outState) {
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onMapClick(LatLng latLng) {
		if(mapClickListener!=null){
			mapClickListener.mapClick(new CustomLatLng(latLng.latitude, latLng.longitude));
		}
	}

	@Override
	public CustomLatLng latLngFromPoint(int x, int y) {
		// Maps a screen pixel to the SDK coordinate at that spot, returned without gcjToGps.
		LatLng latLng = gaodeMap.getProjection().fromScreenLocation(new Point(x, y));
		return new CustomLatLng(latLng.latitude, latLng.longitude);
	}

	@Override
	public CustomTileOverlay addTileOverlay(List<CustomLatLng> list, int[] colorRgb) {
		List<LatLng> listLatLng = new ArrayList<LatLng>();
		for (CustomLatLng latLng : list) {
			CustomLatLng gcj = LatLngConvertUtil.gpsToGcj(latLng);
			listLatLng.add(new LatLng(gcj.lat, gcj.lng));
		}
		// A two-stop gradient from fully transparent to opaque in the given colour; colorRgb needs
		// three components in 0 to 255.
		int[] colors = new int[] {  
			    Color.argb(0, colorRgb[0], colorRgb[1], colorRgb[2]),  
                Color.rgb(colorRgb[0], colorRgb[1], colorRgb[2])};  
		  
		// The inherited start points must have one entry per colour, so two here.
		Gradient gradient = new Gradient(colors, ALT_HEATMAP_GRADIENT_START_POINTS);
		HeatmapTileProvider heatmapTileProvider = new HeatmapTileProvider.Builder().
				data(listLatLng).
				gradient(gradient).
				build();
		// The wrapper keeps the overlay so the caller can remove the heatmap later.
		TileOverlay overlay = gaodeMap.addTileOverlay(new TileOverlayOptions().tileProvider(heatmapTileProvider));
		
		return new GaodeTileOverlay(overlay);
	}
}
