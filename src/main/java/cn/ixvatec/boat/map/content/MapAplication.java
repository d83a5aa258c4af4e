/*
 * Base Application that lets a subclass pick a map SDK and initializes only that SDK at startup.
 * If initialization throws, mapUser falls back to NONE so other code can tell that no map is
 * ready.
 */
package cn.ixvatec.boat.map.content;

import android.app.Application;
import android.os.RemoteException;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.MapsInitializer;

/**
 * 用于初始化地图，并将初始化加载地图设为可配置
 */
public abstract class MapAplication extends Application {

	public MapUser mapUser;

	public enum MapUser {
		GOOGLEMAP, AMAP, NONE
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// setMapUser must assign mapUser before the switch below, because switching on a null enum
		// throws NullPointerException.
		setMapUser();
		switch (mapUser) {
		case GOOGLEMAP:
			try {
				MapsInitializer.initialize(this);
			} catch (GooglePlayServicesNotAvailableException e) {
				mapUser = MapUser.NONE;
			}
			break;

		case AMAP:
			try {
				com.amap.api.maps.MapsInitializer.initialize(this);
			} catch (RemoteException e) {

				mapUser = MapUser.NONE;
			}
			break;
		default:
			break;
		}

	}

	public abstract void setMapUser();

}
