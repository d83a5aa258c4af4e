/*
 * Wraps a Google Maps MapView behind the MapEntity API so callers work only with Custom* types and
 * never with Google Maps classes. Callers pass GPS coordinates; positions sent to the map go
 * through LatLngConvertUtil.gpsToGcj first, and getCamera, onInfoWindowClick and convertToGps
 * apply gcjToGps on the way back. create must run before any other method, because it fetches the
 * GoogleMap and registers the listeners that forward clicks and camera changes to the listener
 * fields inherited from MapEntity. The inner wrapper classes hold the live map objects and share
 * the enclosing googleMap and the marker lookup table.
 */
package cn.ixvatec.boat.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.SnapshotReadyCallback;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.heatmaps.Gradient;
import com.google.maps.android.heatmaps.HeatmapTileProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own info-window, long-click and click listener, while marker clicks and camera
 * changes go to anonymous listeners set in create.
 */
public class GoogleMapEntity extends MapEntity implements
		OnInfoWindowClickListener, OnMapLongClickListener, OnMapClickListener {
	private MapView mapView;
	/**
	 * Assigned only in create; every other method dereferences it, so it is null until create has
	 * run.
	 */
	private GoogleMap googleMap;

	public GoogleMapEntity(boolean isPosition, Context context, MapView mapView) {
		super(isPosition, context);
		this.mapView = mapView;
	}

	@Override
	public void create(Bundle savedInstanceState) {
		// The MapView must receive onCreate before getMap is asked for the map.
		this.mapView.onCreate(savedInstanceState);

		this.googleMap = this.mapView.getMap();
		// 设置指南针
		this.googleMap.getUiSettings().setCompassEnabled(true);

		this.googleMap.setOnInfoWindowClickListener(this);
		this.googleMap.setOnMapLongClickListener(this);
		this.googleMap.setOnMapClickListener(this);

		this.googleMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker arg0) {
				// Looks up the wrapper that addMarker registered for this marker; returning false
				// leaves the map's default behaviour of centering on the marker and opening its
				// info window.
				if (onMarkerClickListener != null) {
					System.out.println("进入这里了");
					onMarkerClickListener.clickMarker(map.get(arg0));
				}

				return false;
			}
		});

		this.googleMap.setOnCameraChangeListener(new OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition arg0) {
				if (onChangeStatueListener != null) {
					// Passes the camera bearing in degrees so the listener can, for example, turn
					// a compass display.
					onChangeStatueListener.onChangeStaue(arg0.bearing);
				}
			}
		});
	}

	@Override
	public void resume() {
		this.mapView.onResume();
	}

	@Override
	public void pause() {
		this.mapView.onPause();
	}

	@Override
	public void destroy() {
		this.mapView.onDestroy();
	}

	@Override
	public void rotateCamera(CustomLatLng latLng, float yaw) {
		// Keeps the current zoom, forces tilt to 0 and sets bearing to yaw, then animates to that
		// position.
		latLng = LatLngConvertUtil.gpsToGcj(latLng);
		this.googleMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(new CameraPosition(new LatLng(latLng.lat,
						latLng.lng), this.googleMap.getCameraPosition().zoom,
						0, yaw)));
	}

	@Override
	public void moveCamera(CustomLatLng latLng, float level) {
		latLng = LatLngConvertUtil.gpsToGcj(latLng);
		// Jumps without animation; level is used directly as the zoom.
		this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
				latLng.lat, latLng.lng), level));
	}

	@Override
	public void setMapType(String mapType, String[] mapTypes) {
		int mapT;
		// Maps the position in mapTypes to GoogleMap constants: index 0 gives normal (1), 1
		// satellite (2), 2 hybrid (4), 3 terrain (3), and no match falls back to satellite; e.g.
		// mapType "c" with mapTypes {"a","b","c","d"} gives 4.
		if (mapType.equalsIgnoreCase(mapTypes[0])) {
			mapT = 1;
		} else if (mapType.equalsIgnoreCase(mapTypes[1])) {
			mapT = 2;
		} else if (mapType.equalsIgnoreCase(mapTypes[2])) {
			mapT = 4;
		} else if (mapType.equalsIgnoreCase(mapTypes[3])) {
			mapT = 3;
		} else {
			mapT = 2;
		}

		this.googleMap.setMapType(mapT);
	}

	@Override
	public CustomCamera getCamera() {
		// The camera target is in the map's frame, so it is converted back with gcjToGps before
		// being returned.
		CameraPosition cp = this.googleMap.getCameraPosition();
		CustomCamera cc = new CustomCamera();
		cc.latLng = LatLngConvertUtil.gcjToGps(new CustomLatLng(
				cp.target.latitude, cp.target.longitude));
		cc.level = cp.zoom;

		return cc;
	}

	@Override
	public CustomMarker addMarker(CustomMarkerSources markerSources) {
		CustomLatLng customLatLng = LatLngConvertUtil
				.gpsToGcj(markerSources.latLng);
		LatLng latLng = new LatLng(customLatLng.lat, customLatLng.lng);
		MarkerOptions markerOptions = new MarkerOptions();
		// A null title or content leaves the option unset, so the marker has no info-window text
		// for it.
		if (markerSources.title != null) {
			markerOptions.title(markerSources.title);
		}
		if (markerSources.content != null) {
			markerOptions.snippet(markerSources.content);
		}
		// Centers the icon on the position, so rotating the marker turns it about its middle.
		markerOptions.anchor(0.5f, 0.5f);
		markerOptions.position(latLng);
		if (markerSources.iconId > 0) {
			markerOptions.icon(BitmapDescriptorFactory
					.fromResource(markerSources.iconId));
		}
		// Applied after the resource icon, so when both iconId > 0 and bitmap are set the bitmap
		// wins; the bitmap constructor leaves iconId at -1, skipping the resource.
		if (markerSources.bitmap != null) {
			markerOptions.icon(BitmapDescriptorFactory
					.fromBitmap(markerSources.bitmap));
		}

		Marker marker = this.googleMap.addMarker(markerOptions);

		GoogleMarker googleMarker = new GoogleMarker(marker);

		// Registered so the marker click handler can find the wrapper; removing the GoogleMarker
		// drops its entry.
		map.put(marker, googleMarker);

		return googleMarker;
	}

	@Override
	public CustomLine addLine(CustomPolylineSources polylineSources) {
		// Stroke width is fixed at 6 pixels; zIndex 1 draws the line above overlays left at the
		// default zIndex of 0.
		PolylineOptions polineOpitons = new PolylineOptions()
				.color(polylineSources.color).width(6).zIndex(1);
		// With null latLngs the line starts empty and is filled later through addPoint or
		// setPoints.
		if (polylineSources.latLngs != null) {
			LatLng[] lls = new LatLng[polylineSources.latLngs.length];
			for (int i = 0; i < lls.length; i++) {
				CustomLatLng latLng = LatLngConvertUtil
						.gpsToGcj(polylineSources.latLngs[i]);
				lls[i] = new LatLng(latLng.lat, latLng.lng);
			}
			polineOpitons.add(lls);
		}

		return new GoogleLine(this.googleMap.addPolyline(polineOpitons));
	}

	@Override
	public CustomMarkerCircle addMarkerCircle(
			CustomMarkerCircleSources markerCircleSources) {
		// 当前Marker数据
		CustomMarkerSources markerSources = markerCircleSources.markerSources;
		CustomLatLng customLatLng = LatLngConvertUtil
				.gpsToGcj(markerSources.latLng);
		LatLng latLng = new LatLng(customLatLng.lat, customLatLng.lng);

		// The icon always comes from iconId, so markerSources must carry a valid drawable resource
		// here.
		MarkerOptions markerOptions = new MarkerOptions()
				.title(markerSources.title).snippet(markerSources.content)
				.anchor(0.5f, 0.5f).position(latLng)
				.icon(BitmapDescriptorFactory.fromResource(markerSources.iconId));

		// 当前圆的数据
		CustomCircleSources circleSources = markerCircleSources.circleSources;
		CircleOptions circleOptions = new CircleOptions();
		// warnDistance becomes the radius in meters, centered on the marker position; no stroke is
		// drawn and the fill is a translucent light yellow.
		circleOptions.center(latLng).radius(circleSources.warnDistance)
				.strokeWidth(0)
				.strokeColor(Color.argb(100, 255, 255, 102))
				.fillColor(Color.argb(50, 255, 255, 102));

		return new GoogleMarkerCircle(markerOptions, circleOptions)
				.bulidMarkerCircle();
	}

	/**
	 * Filled only by addMarker and emptied by GoogleMarker.remove, so the marker click handler
	 * resolves just those markers.
	 */
	private Map<Marker, CustomMarker> map = new HashMap<Marker, CustomMarker>();

	/**
	 * Holds the live Marker; setPosition converts from GPS first, but getPositon returns the map's
	 * own coordinates.
	 */
	private class GoogleMarker implements CustomMarker {

		Marker marker = null;

		public GoogleMarker(Marker marker) {
			this.marker = marker;
		}

		@Override
		public void setPosition(CustomLatLng latlng) {
			latlng = LatLngConvertUtil.gpsToGcj(latlng);
			this.marker.setPosition(new LatLng(latlng.lat, latlng.lng));
		}

		@Override
		public void setRotation(float yaw) {
			this.marker.setRotation(yaw);
		}

		@Override
		public void setIcon(int rsId) {
			this.marker.setIcon(BitmapDescriptorFactory.fromResource(rsId));
		}

		@Override
		public void remove() {
			// Drops the lookup entry before removing the marker, so later clicks cannot resolve to
			// a removed wrapper.
			map.remove(this.marker);
			this.marker.remove();
		}

		@Override
		public CustomLatLng getPositon() {
			// No gcjToGps here, so the result is in the map's frame, not the frame passed to
			// setPosition.
			LatLng latLng = this.marker.getPosition();
			return new CustomLatLng(latLng.latitude, latLng.longitude);
		}

		@Override
		public void setIcon(Bitmap bitmap) {
			this.marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
		}

		@Override
		public void setVisible(boolean isVisible) {
			this.marker.setVisible(isVisible);
		}

	}

	public class GoogleLine implements CustomLine {

		Polyline polyline;

		public GoogleLine(Polyline polyline) {
			this.polyline = polyline;
		}

		/**
		 * Appends one point and, when maxLength is nonzero, drops the oldest first; with maxLength
		 * 3 and 3 points the result still has 3, and 0 means no limit.
		 */
		@Override
		public void addPoint(CustomLatLng latLng, int maxLength) {
			latLng = LatLngConvertUtil.gpsToGcj(latLng);
			List<LatLng> listPoints = this.polyline.getPoints();

			// Only one point is removed per call, so a line already longer than maxLength keeps
			// its length.
			if (listPoints.size() >= maxLength && maxLength != 0) {
				listPoints.remove(0);
			}

			listPoints.add(new LatLng(latLng.lat, latLng.lng));

			this.polyline.setPoints(listPoints);
		}

		@Override
		public void remove() {
			this.polyline.remove();
		}

		@Override
		public void setPoints(List<CustomLatLng> list) {
			// Replaces every point; each one is converted from GPS first.
			List<LatLng> listLatLng = new ArrayList<LatLng>();
			for (CustomLatLng latLng : list) {
				latLng = LatLngConvertUtil.gpsToGcj(latLng);
				listLatLng.add(new LatLng(latLng.lat, latLng.lng));
			}

			this.polyline.setPoints(listLatLng);
		}

	}

	/**
	 * 自定义标注圆圈对象
	 */
	public class GoogleMarkerCircle implements CustomMarkerCircle {
		// 标注的圈内的数据对象
		private Circle circle;
		// 标注对象
		public Marker marker;

		// 标注设置对象
		private MarkerOptions markerOptions;
		// 标注的圈设置对象
		private CircleOptions circleOptions;

		/**
		 * Only stores the options; nothing is drawn until bulidMarkerCircle runs, so circle and
		 * marker stay null before that call.
		 */
		public GoogleMarkerCircle(MarkerOptions markerOptions,
				CircleOptions circleOptions) {
			this.markerOptions = markerOptions;
			this.circleOptions = circleOptions;
		}

		/**
		 * 构造对象
		 */
		public GoogleMarkerCircle bulidMarkerCircle() {
			// Adds both objects to the map and returns this, so callers can chain the call onto
			// the constructor.
			circle = googleMap.addCircle(circleOptions);
			marker = googleMap.addMarker(markerOptions);
			return this;
		}

		/**
		 * 移除
		 */
		@Override
		public void remove() {
			// Removes both the circle and the marker, so neither stays on the map.
			circle.remove();
			marker.remove();
		}

		/**
		 * 显示信息窗口信息窗口的内容
		 */
		@Override
		public void showWindowInfo() {
			LatLng latLng = marker.getPosition();
			// Centers on the marker at the current zoom before opening the window, so the window
			// is on screen.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,
					googleMap.getCameraPosition().zoom));
			marker.showInfoWindow();
		}

		/**
		 * 设置内容
		 * 
		 * @param content
		 */
		@Override
		public void setContent(String content) {
			marker.setSnippet(content);
		}

		/**
		 * 获取当前标注的位置
		 */
		@Override
		public CustomLatLng getPostion() {
			LatLng latLng = marker.getPosition();
			return new CustomLatLng(latLng.latitude, latLng.longitude);
		}

	}

	// 信息窗口点击处理
	@Override
	public void onInfoWindowClick(Marker marker) {
		// The marker position is converted back with gcjToGps so the listener gets a GPS
		// coordinate along with the marker title.
		if (myWindowClickListener != null) {
			CustomLatLng latLng = new CustomLatLng(
					marker.getPosition().latitude,
					marker.getPosition().longitude);
			latLng = LatLngConvertUtil.gcjToGps(latLng);
			myWindowClickListener.onMarkerClick(latLng, marker.getTitle());
		}
	}

	@Override
	public void onMapLongClick(LatLng latLng) {
		if (longClickListener != null) {
			// The coordinate is passed as the map reports it, without gcjToGps.
			longClickListener.longClick(new CustomLatLng(latLng.latitude,
					latLng.longitude));
		}
	}

	@Override
	public void snapshot(final onSnapshotCallback sc) {
		this.googleMap.snapshot(new SnapshotReadyCallback() {

			@Override
			public void onSnapshotReady(Bitmap bitmap) {
				// Called by the map once the image is ready, not during snapshot, so sc must stay
				// usable until then.
				sc.snapshot(bitmap);
			}
		});
	}

	@Override
	public void correctCamera() {
		// Keeps target and zoom and animates tilt and bearing back to 0.
		this.googleMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(new CameraPosition(
						this.googleMap.getCameraPosition().target,
						this.googleMap.getCameraPosition().zoom, 0, 0)));

	}

	@Override
	public CustomLatLng convertToGps(CustomLatLng latLng) {
		return LatLngConvertUtil.gcjToGps(latLng);
	}

	@Override
	public void saveInstanceState(Bundle outState) {
		// Forwards to the MapView so its state can be restored through the Bundle later given to
		// create.
		this.mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onMapClick(LatLng latLng) {
		if (mapClickListener != null) {
			// As with long clicks, the coordinate is not converted with gcjToGps.
			mapClickListener.mapClick(new CustomLatLng(latLng.latitude,
					latLng.longitude));
		}
	}

	/**
	 * 根据屏幕坐标获取经纬度
	 */
	@Override
	public CustomLatLng latLngFromPoint(int x,int y) {
		// Converts a screen pixel to a map coordinate through the current projection; the result
		// is not converted back to GPS.
		LatLng latLng = this.googleMap.getProjection().fromScreenLocation(new Point(x, y));
		return new CustomLatLng(latLng.latitude, latLng.longitude);
	}

	@Override
	public CustomTileOverlay addTileOverlay(List<CustomLatLng> list, int[] colorRgb) {
		List<LatLng> listLatLng=new ArrayList<LatLng>();
		for(CustomLatLng latLng:list){
			latLng=LatLngConvertUtil.gpsToGcj(latLng);
			listLatLng.add(new LatLng(latLng.lat, latLng.lng));
		}
		
		// colorRgb needs at least three entries; the gradient runs from a fully transparent
		// version of the color at intensity 0 to the opaque color at 0.5 and above.
		int[] colors = { Color.argb(0, colorRgb[0], colorRgb[1], colorRgb[2]), Color.rgb(colorRgb[0], colorRgb[1], colorRgb[2]) };
		Gradient gradient = new Gradient(colors, ALT_HEATMAP_GRADIENT_START_POINTS);
		HeatmapTileProvider heatmapTileProvider=new HeatmapTileProvider.Builder().data(listLatLng).gradient(gradient).build();
		// The heatmap is drawn as a tile overlay built from the converted points.
		TileOverlay overlay=this.googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(heatmapTileProvider));
		return new GoogleTileOverlay(overlay);
	}

	public class GoogleTileOverlay implements CustomTileOverlay{
		/**
		 * Keeps the overlay so remove can take it off the map.
		 */
		TileOverlay overlay=null;
		
		public GoogleTileOverlay(TileOverlay overlay){
			this.overlay=overlay;
		}
		
		@Override
		public void remove() {
			this.overlay.remove();
		}
	}

}
