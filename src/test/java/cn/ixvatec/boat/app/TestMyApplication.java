package cn.ixvatec.boat.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import cn.ixvatec.boat.communication.service.MAVLinkService;
import cn.ixvatec.boat.communication.service.RadioService;
import cn.ixvatec.boat.communication.service.WeatherService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The phone's part under Robolectric, which picks this class up in place of MyApplication: it
 * starts the app's bound services and mounts external storage before the app binds to them.
 */
public class TestMyApplication extends MyApplication {

	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		register(MAVLinkService.class);
		register(RadioService.class);
		register(WeatherService.class);
		super.onCreate();
	}

	private void register(Class<? extends Service> serviceClass) {
		Intent intent = new Intent(this, serviceClass);
		Service service = Robolectric.buildService(serviceClass, intent).create().get();
		shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(this, serviceClass), service.onBind(intent));
	}
}
