/*
 * Base for the app's screens. onCreate copies the application's drone and its pointer database and
 * import/export helpers into fields, so subclasses can use them only after calling super.onCreate.
 */
package cn.ixvatec.boat;

import android.os.Bundle;

import cn.ixvatec.boat.app.MyApplication;
import cn.ixvatec.boat.helper.ImportExportHelper;
import cn.ixvatec.boat.helper.PointerInfoDatabaseHelper;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import org.britevel.core.drone.Drone;

/**
 * Base screen: hands its subclasses the application's drone and pointer helpers once onCreate has
 * run.
 */
public class SuperActivity extends SherlockFragmentActivity {

	MyApplication myApplication = null;
	Drone drone = null;
	PointerInfoDatabaseHelper dbHelper = null;
	ImportExportHelper ieHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context must be MyApplication, or this cast fails.
		myApplication = (MyApplication) getApplicationContext();
		drone = myApplication.drone;
		dbHelper = myApplication.dbHelper;
		ieHelper = myApplication.ieHelper;
	}
}
