/*
 * Defines the map-independent API that screens use: an abstract MapEntity with lifecycle, camera,
 * drawing and conversion methods, plus the data holders, handle interfaces and listener types
 * those methods exchange. Implementations such as GoogleMapEntity create map objects from the
 * *Sources holders and return handles (CustomMarker, CustomLine, CustomMarkerCircle,
 * CustomTileOverlay) for later updates. Listeners are public fields that callers assign and
 * implementations check for null before calling. The host is expected to call create first and
 * then forward resume, pause, destroy and saveInstanceState from its own lifecycle.
 */
package cn.ixvatec.boat.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import java.util.List;

public abstract class MapEntity {

	/**
	 * Handle to a marker already on the map; setPosition takes the same coordinate frame as
	 * addMarker.
	 */
	public interface CustomMarker {
		void setPosition(CustomLatLng latLng);

		void setRotation(float yaw);

		void setIcon(int resId);

		void remove();

		CustomLatLng getPositon();

		void setIcon(Bitmap bitmap);

		void setVisible(boolean isVisible);
	}

	public static class CustomMarkerSources {
		public String title;
		public String content;
		public CustomLatLng latLng;
		/**
		 * Defaults to -1 so the bitmap constructor leaves no resource icon; GoogleMapEntity uses
		 * the resource only when iconId > 0.
		 */
		public int iconId = -1;
		public Bitmap bitmap;

		/**
		 * 构造一个Marker数据的内容对象
		 * 
		 * @param title
		 *            Marker标题
		 * @param content
		 *            Marker内容
		 * @param latLng
		 *            Marker的地理坐标
		 * @param iconId
		 *            Marker的图标
		 */
		public CustomMarkerSources(String title, String content,
				CustomLatLng latLng, int iconId) {
			this.title = title;
			this.content = content;
			this.latLng = latLng;
			this.iconId = iconId;
		}

		/**
		 * @param latLng
		 *            Marker的地理坐标
		 * @param bitmap
		 *            Marker的图标
		 */
		public CustomMarkerSources(CustomLatLng latLng, Bitmap bitmap) {
			this.latLng = latLng;
			this.bitmap = bitmap;
		}
	}

	/**
	 * 自定义的圆圈类
	 */
	public static class CustomCircleSources {
		// 圆圈的中心位置坐标
		public CustomLatLng latLng;
		// 报警距离
		public float warnDistance;

		/**
		 * GoogleMapEntity centers the circle on the marker position, not on this latLng, and uses
		 * warnDistance as the radius in meters.
		 */
		public CustomCircleSources(CustomLatLng latLng, float warnDistance) {
			this.latLng = latLng;
			this.warnDistance = warnDistance;
		}
	}

	public interface CustomLine {
		/**
		 * maxLength caps the number of points kept; 0 means no cap.
		 */
		void addPoint(CustomLatLng latLng, int maxLength);

		void remove();

		void setPoints(List<CustomLatLng> latLngs);
	}

	public interface CustomMarkerCircle {
		/**
		 * 移除
		 */
		void remove();

		/**
		 * 显示窗口信息
		 */
		void showWindowInfo();

		/**
		 * 设置内容
		 * 
		 * @param content
		 */
		void setContent(String content);

		/**
		 * 获取当前标注的位置
		 */
		CustomLatLng getPostion();
	}

	/**
	 * Marker和圆的数据内容对象
	 * 
	 * @param markerSources
	 *            Marker对象
	 * @param circleSources
	 *            圆的数据
	 */
	public static class CustomMarkerCircleSources {
		// Marker的内容数据对象
		public CustomMarkerSources markerSources;
		// 圆的内容数据
		public CustomCircleSources circleSources;

		/**
		 * Note the argument order: circle data first, then marker data.
		 */
		public CustomMarkerCircleSources(CustomCircleSources circleSources,
				CustomMarkerSources markerSources) {
			this.circleSources = circleSources;
			this.markerSources = markerSources;
		}
	}

	public static interface CustomTileOverlay {
		void remove();
	}

	/**
	 * Plain mutable pair in degrees; nothing checks ranges, so invalid values reach the map
	 * unchanged.
	 */
	public static class CustomLatLng {
		public double lat;
		public double lng;

		public CustomLatLng(double lat, double lng) {
			this.lat = lat;
			this.lng = lng;
		}
	}

	public static class CustomPolylineSources {
		public CustomLatLng[] latLngs;
		public int color;
		public float width;

		public CustomPolylineSources(CustomLatLng[] latLngs, int color,
				float width) {
			this.latLngs = latLngs;
			this.color = color;
			this.width = width;
		}

		/**
		 * 
		 * @param color
		 *            颜色
		 * @param width
		 *            线的宽度
		 */
		public CustomPolylineSources(int color, float width) {
			this.color = color;
			this.width = width;
		}
	}

	/**
	 * level holds the zoom; latLng is in the same frame as the coordinates given to moveCamera.
	 */
	public static class CustomCamera {
		public CustomLatLng latLng;
		public float level;
	}

	public interface onSnapshotCallback {
		void snapshot(Bitmap bitmap);
	}

	public Context context;

	/**
	 * Each color pair runs from fully transparent to opaque for use as a two-stop heatmap
	 * gradient.
	 */
	protected static final int[] ALT_HEATMAP_GRADIENT_RED = { Color.argb(0, 255,
			0, 0), Color.rgb(255, 0, 0) };

	protected static final int[] ALT_HEATMAP_GRADIENT_BLUE = { Color.argb(0, 0,
			0, 255), Color.rgb(0, 0, 255) };

	protected static final int[] ALT_HEATMAP_GRADIENT_GREEN = { Color.argb(0,
			0, 255, 0), Color.rgb(0, 255, 0) };

	/**
	 * Must have as many entries as the gradient's color array, two here.
	 */
	public static final float[] ALT_HEATMAP_GRADIENT_START_POINTS = { 0.0f,
			0.5f };

	public enum DiagramColor {
		RED, GREEN, BLUE
	};

	// 指南针转向接口监听
	public interface OnChangeStaueListener {
		void onChangeStaue(float bearing);
	}

	/**
	 * Receives the camera bearing on every camera change; null means nobody is notified.
	 */
	public OnChangeStaueListener onChangeStatueListener;

	// 手机自己标注
	public CustomMarker phoneMarker;

	// 监听地图上标注
	public interface OnCustomMarkerClickListener {
		/**
		 * GoogleMapEntity does not read the returned value and always returns false to the map.
		 */
		boolean clickMarker(CustomMarker marker);
	}

	public OnCustomMarkerClickListener onMarkerClickListener;

	/**
	 * 自带的信息的窗口点击监听接口
	 */
	public interface OnWindowClickListener {
		void onMarkerClick(CustomLatLng mPosition, String markerTitle);
	}

	/**
	 * Called with a GPS-converted position and the marker title when an info window is tapped.
	 */
	public OnWindowClickListener myWindowClickListener;

	/**
	 * 地图的长点击
	 */
	public interface OnLongMapClickListener {
		void longClick(CustomLatLng latLng);
	}

	public OnLongMapClickListener longClickListener;

	/**
	 * 地图的短点击
	 */
	public interface OnCustomMapClickListener {
		void mapClick(CustomLatLng latLng);
	}

	/**
	 * Receives short taps on empty map areas; null disables forwarding.
	 */
	public OnCustomMapClickListener mapClickListener;

	public MapEntity(boolean isPosition, Context context) {
		this.context = context;
	}

	/**
	 * Must be called before any other method, since implementations obtain the map here.
	 */
	public abstract void create(Bundle savedInstanceState);

	/**
	 * 地图继续
	 */
	public abstract void resume();

	/**
	 * 地图暂停
	 */
	public abstract void pause();

	/**
	 * 地图销毁
	 */
	public abstract void destroy();

	/**
	 * 地图摄像头旋转动画
	 */
	public abstract void rotateCamera(CustomLatLng latLng, float yaw);

	/**
	 * 地图摄像头移动
	 */
	public abstract void moveCamera(CustomLatLng latLng, float level);

	/**
	 * 设置地图模式
	 */
	public abstract void setMapType(String mapType, String[] mapTypes);

	/**
	 * 获取摄像头位置、方向等信息
	 */
	public abstract CustomCamera getCamera();

	/**
	 * 添加一个标注
	 * 
	 * @param markerSources
	 *            标注对象的内容
	 */
	public abstract CustomMarker addMarker(CustomMarkerSources markerSources);

	/**
	 * 添加一条线
	 * 
	 * @param polylineSources
	 *            画线的数据
	 */
	public abstract CustomLine addLine(CustomPolylineSources polylineSources);

	/**
	 * 添加了marker和圆
	 */
	public abstract CustomMarkerCircle addMarkerCircle(
			CustomMarkerCircleSources markerCircleSources);

	/**
	 * 地图快照
	 * 
	 * @param sc
	 */
	public abstract void snapshot(onSnapshotCallback sc);

	/**
	 * 修正摄像头到初始状态
	 */
	public abstract void correctCamera();

	/**
	 * 将当前定位的坐标转换为GPS原始坐标返回给使用者
	 */
	public abstract CustomLatLng convertToGps(CustomLatLng latLng);

	/**
	 * 保存地图状态
	 * 
	 * @param outState
	 */
	public abstract void saveInstanceState(Bundle outState);

	/**
	 * 根据屏幕坐标获取经纬度
	 */
	public abstract CustomLatLng latLngFromPoint(int x, int y);

	public abstract CustomTileOverlay addTileOverlay(List<CustomLatLng> list,
			int[] colorRgb);
}
