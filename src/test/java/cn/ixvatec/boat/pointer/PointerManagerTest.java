/*
 * Robolectric tests of the pointer workflow: saving a pointer, finding it in the pointer manager
 * by name, date range and distance, deleting and renaming it, exporting and importing gps.csv, and
 * the detail screen. save builds PointerSaveActivity_ with a PointerInfo extra and a shared
 * bitmap, then confirms, which stores the pointer through app.dbHelper. openManager reaches
 * ManagerPointerActivity_ through the main screen's button. The other helpers lay out the list,
 * run queries, pick dates, long-press rows and confirm dialogs. stored and storedRows read the
 * database sorted, so results compare independently of row order. Before each test the map
 * provider is set to Google, so the map fragments hold a GoogleMap.
 */
package cn.ixvatec.boat.pointer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.ixvatec.boat.ContentActivity;
import cn.ixvatec.boat.MainActivity_;
import cn.ixvatec.boat.ManagerPointerActivity_;
import cn.ixvatec.boat.PointerSaveActivity_;
import cn.ixvatec.boat.PointerShowActivity_;
import cn.ixvatec.boat.R;
import cn.ixvatec.boat.app.MyApplication;
import cn.ixvatec.boat.entity.PointerInfo;
import cn.ixvatec.boat.fragment.MainMapFragment;
import cn.ixvatec.boat.fragment.ShowMapFragment;
import cn.ixvatec.boat.helper.ImportExportHelper;
import cn.ixvatec.boat.map.content.MapAplication;
import cn.ixvatec.boat.util.DateUtil;

import com.IxbeNex.Messages.ardupilotmega.msg_gps_raw_int;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Saving pointers, the pointer manager, CSV export/import, the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class PointerManagerTest {
	/**
	 * Set in useGoogleMapStandIn before each test.
	 */
	private MyApplication app;

	@Before
	public void useGoogleMapStandIn() {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// "0" selects the Google provider; the application's mapUser field is set to match, since
		// the application is already running.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_map_user", "0").commit();
		app.mapUser = MapAplication.MapUser.GOOGLEMAP;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The map screen's save button: snapshot, then PointerSaveActivity_ with the boat's values; type a name, sure. */
	private void save(String name, double lat, double lng) {
		Bitmap shot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// The save screen reads its snapshot from the application, so it must be set before the
		// screen is built.
		app.setBitMap(shot);
		PointerInfo p = new PointerInfo();
		p.setLatitude(lat);
		p.setLongitude(lng);
		p.setTem(21.3);
		p.setDepth(12.5);
		Bundle bundle = new Bundle();
		// The same extra key the map screen's save button sends.
		bundle.putSerializable("pointerInfo", p);
		Intent intent = new Intent(app, PointerSaveActivity_.class).putExtras(bundle);
		PointerSaveActivity_ save = Robolectric.buildActivity(PointerSaveActivity_.class, intent).setup().get();
		// assertSame requires the save screen to show the very bitmap that was set.
		assertSame(shot, ((BitmapDrawable) ((ImageView) save.findViewById(R.id.image_view)).getDrawable()).getBitmap());
		((EditText) save.findViewById(R.id.pointer_name_text)).setText(name);
		save.findViewById(R.id.title_sure).performClick();
		// The sure button stores the pointer and closes the screen; depth 12.5 and temperature
		// 21.3 reappear on the detail screen.
		assertTrue(save.isFinishing());
	}

	private ManagerPointerActivity_ openManager() {
		// Opening through the main screen's button gives the manager the same intent a user would
		// produce.
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		main.findViewById(R.id.button_pointer_manager).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ManagerPointerActivity_.class, intent).setup().get();
	}

	/** The pointer list, laid out so its rows exist. */
	private static ListView list(ManagerPointerActivity_ m) {
		ListView list = (ListView) m.findViewById(R.id.list_view_pointer);
		// Plain ints used as measure specs have mode UNSPECIFIED with sizes 800 and 1200; the
		// measure and layout make the ListView create child rows, without which getChildAt returns
		// null.
		list.measure(800, 1200);
		list.layout(0, 0, 800, 1200);
		return list;
	}

	private static List<String> query(ManagerPointerActivity_ m, String name) {
		((EditText) m.findViewById(R.id.query_by_name)).setText(name);
		m.findViewById(R.id.button_query).performClick();
		idle();
		ListView list = list(m);
		List<String> names = new ArrayList<>();
		// Names come from the adapter, not the child views, so rows outside the laid-out area
		// count too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((PointerInfo) list.getAdapter().getItem(i)).getPointerName());
		}
		// Sorted, so the comparison does not depend on the list's order.
		Collections.sort(names);
		return names;
	}

	private static void pickDate(ManagerPointerActivity_ m, int field, Calendar day) {
		m.findViewById(field).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months are zero-based, as updateDate expects, so the date can be passed through
		// unchanged.
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Long-presses row `position`, then picks menu item `item` (0 detail, 1 rename, 2 delete). */
	private static void longPress(ManagerPointerActivity_ m, int position, int item) {
		// getChildAt counts visible rows, which equal adapter positions here because the freshly
		// laid-out list is not scrolled.
		list(m).getChildAt(position).performLongClick();
		idle();
		// The long press opens an item dialog; clickOnItem picks the menu entry by index.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		idle();
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private List<String> stored() {
		List<String> names = new ArrayList<>();
		for (PointerInfo p : app.dbHelper.selectAllPointers()) {
			names.add(p.getPointerName());
		}
		Collections.sort(names);
		return names;
	}

	@Test
	public void savedPointersAreFoundByNameDateAndDistance() {
		save("Reef", 30.0, 120.0);
		// 0.02 degrees of longitude at latitude 30 is about 0.02 × 111.32 km × cos 30° ≈ 1.93 km.
		save("Wreck", 30.0, 120.02); // about 1.9 km east
		ManagerPointerActivity_ m = openManager();
		// "ee" is inside "Reef" but not at its start and does not occur in "Wreck", so the query
		// matches by substring.
		assertEquals(List.of("Reef"), query(m, "ee"));
		assertEquals(List.of("Wreck"), query(m, "Wre"));
		// default range: a month ago to today; no GPS fix, so distance is not applied
		assertEquals(List.of("Reef", "Wreck"), query(m, ""));

		Calendar old = Calendar.getInstance();
		old.set(2000, Calendar.JANUARY, 1);
		Calendar twoDaysAgo = Calendar.getInstance();
		twoDaysAgo.add(Calendar.DATE, -2);
		// From 2000 to two days ago excludes both pointers, which were saved today.
		pickDate(m, R.id.begion_time, old);
		pickDate(m, R.id.end_time, twoDaysAgo);
		assertEquals(List.of(), query(m, ""));
		pickDate(m, R.id.end_time, Calendar.getInstance());
		assertEquals(List.of("Reef", "Wreck"), query(m, ""));

		msg_gps_raw_int gps = new msg_gps_raw_int();
		gps.fix_type = 3;
		gps.satellites_visible = 9;
		// 30.0 and 120.0 degrees times 1e7: the fix sits exactly on Reef.
		gps.lat = 300000000;
		gps.lon = 1200000000;
		app.notifyReceivedData(gps);
		idle();
		assertEquals(List.of("Reef"), query(m, "")); // 1000 m by default
		((SeekBar) m.findViewById(R.id.seekbar_distance)).setProgress(2500);
		assertEquals("2500 m", ((TextView) m.findViewById(R.id.text_distance)).getText().toString());
		assertEquals(List.of("Reef", "Wreck"), query(m, ""));
	}

	@Test
	public void deleteCheckedDeleteOneAndRename() {
		save("A", 30.0, 120.0);
		save("B", 30.0, 120.001);
		save("C", 30.0, 120.002);
		save("D", 30.0, 120.003);
		ManagerPointerActivity_ m = openManager();
		query(m, "");
		// select all, uncheck the first row, delete checked behind the confirm
		((CheckBox) m.findViewById(R.id.select_all)).setChecked(true);
		ListView list = list(m);
		String kept = ((PointerInfo) list.getAdapter().getItem(0)).getPointerName();
		((CheckBox) list.getChildAt(0).findViewById(R.id.is_checked)).setChecked(false);
		m.findViewById(R.id.delete_pointers).performClick();
		assertEquals(4, stored().size()); // nothing before the confirm
		confirm();
		assertEquals(List.of(kept), stored());
		// The list drops the deleted rows without a new query.
		assertEquals(1, list.getAdapter().getCount());

		save("E", 30.0, 120.004);
		// The kept pointer and E are both in today's range.
		assertEquals(2, query(m, "").size());
		// Row 1 holds E, as the dialog's prefilled name confirms.
		longPress(m, 1, 1); // rename
		EditText rename = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("E", rename.getText().toString());
		rename.setText("F");
		confirm();
		assertEquals(List.of(kept, "F"), stored());
		// Row 0 holds the kept pointer, so after the confirm only F is left.
		longPress(m, 0, 2); // delete one
		assertEquals(2, stored().size());
		confirm();
		assertEquals(List.of("F"), stored());
		assertEquals(1, list.getAdapter().getCount());
	}

	private static String row(PointerInfo p) {
		return p.getPointerName() + " " + p.getLatitude() + " " + p.getLongitude() + " " + p.getDepth() + " "
				+ p.getTem() + " " + p.getDate().getTime() / 1000;
	}

	private List<String> storedRows() {
		List<String> rows = new ArrayList<>();
		for (PointerInfo p : app.dbHelper.selectAllPointers()) {
			rows.add(row(p));
		}
		Collections.sort(rows);
		return rows;
	}

	private static void click(ManagerPointerActivity_ m, int id, int toast) {
		ShadowToast.reset();
		m.findViewById(id).performClick();
		// The expected text is the assertion message, so a failure names the missing toast.
		assertTrue(m.getString(toast), ShadowToast.showedToast(m.getString(toast)));
	}

	@Test
	public void exportThenImportGivesThePointersBack() throws Exception {
		ManagerPointerActivity_ m = openManager();
		// With an empty database, export reports no data.
		click(m, R.id.export_pointers, R.string.no_data_db);
		click(m, R.id.import_pointers, R.string.import_fail); // no gps.csv yet
		save("Reef", 30.0, 120.0);
		// A negative longitude checks that signs survive the CSV round trip.
		save("Wreck", 31.5, -120.25);
		List<String> before = storedRows();
		click(m, R.id.export_pointers, R.string.export_success);
		File csv = new File(Environment.getExternalStorageDirectory(), "gps.csv");
		assertTrue(csv.isFile());
		app.dbHelper.deleteAllPointer();
		assertEquals(0, stored().size());
		click(m, R.id.import_pointers, R.string.import_success);
		assertEquals(before, storedRows());
		// A header line with no data rows makes import report that the file is empty.
		Files.writeString(csv.toPath(), "id,latitude,longitude,date,pointername,depth\n");
		click(m, R.id.import_pointers, R.string.no_data_file);

		// the app started with no SD card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// A new ImportExportHelper is built after the storage state change, and the manager is
		// reopened with it.
		app.ieHelper = new ImportExportHelper(app);
		m = openManager();
		click(m, R.id.import_pointers, R.string.no_sd);
		click(m, R.id.export_pointers, R.string.no_sd);
		// Checked because the toast log was not reset after the earlier successful export.
		assertFalse(ShadowToast.showedToast(m.getString(R.string.export_success)));
	}

	@Test
	public void detailShowsTheFieldsAndGoesToTheMap() {
		save("Reef", 30.0, 120.0);
		ManagerPointerActivity_ m = openManager();
		query(m, "Reef");
		longPress(m, 0, 0);
		Intent detail = shadowOf(m).getNextStartedActivity();
		assertEquals(PointerShowActivity_.class.getName(), detail.getComponent().getClassName());
		// the system recreates the detail screen (rotation): its map fragment comes back
		PointerShowActivity_ show = Robolectric.buildActivity(PointerShowActivity_.class, detail).setup().recreate().get();
		PointerInfo p = app.dbHelper.selectAllPointers().get(0);
		EditText name = (EditText) show.findViewById(R.id.pointer_name_text);
		assertEquals("Reef", name.getText().toString());
		// The detail screen shows the name read-only.
		assertFalse(name.isEnabled());
		assertEquals(p.getLatitudeStr(), ((EditText) show.findViewById(R.id.pointer_lat_text)).getText().toString());
		assertEquals(p.getLongitudeStr(), ((EditText) show.findViewById(R.id.pointer_lon_text)).getText().toString());
		assertEquals("12.5", ((EditText) show.findViewById(R.id.pointer_depth_text)).getText().toString());
		assertEquals("21.3", ((EditText) show.findViewById(R.id.pointer_tem_text)).getText().toString());
		// The time text is formatted with DateUtil from the stored date.
		assertEquals(DateUtil.getDateTimeString(p.getDate()),
				((EditText) show.findViewById(R.id.pointer_time_text)).getText().toString());
		ShowMapFragment map = (ShowMapFragment) show.getSupportFragmentManager().findFragmentById(R.id.map_layout);
		GoogleMap detailMap = ((MapView) map.mapView).getMap();
		assertEquals("Reef", detailMap.getMarkers().get(0).getTitle());
		// on its pointer, not on the camera saved from the last map
		assertEquals(detailMap.getMarkers().get(0).getPosition(), detailMap.getCameraPosition().target);

		show.findViewById(R.id.goto_map).performClick();
		Intent go = shadowOf(show).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), go.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP and no other flag is set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, go.getFlags());
		assertEquals(row(p), row((PointerInfo) go.getSerializableExtra("pointerInfo")));
		// The id travels too, so the map screen gets the stored pointer, not only its values.
		assertEquals(p.getId(), ((PointerInfo) go.getSerializableExtra("pointerInfo")).getId());
		// the map screen shows the pointer's info window, the camera on its marker
		ActivityController<ContentActivity> content = Robolectric.buildActivity(ContentActivity.class, go).setup();
		GoogleMap mainMap = ((MapView) ((MainMapFragment) content.get().getSupportFragmentManager()
				.findFragmentById(R.id.fragment_main_map)).mapView).getMap();
		Marker reef = mainMap.getMarkers().stream().filter(marker -> "Reef".equals(marker.getTitle())).findFirst().get();
		// Reef is found by title among all markers, since the boat and other markers share the
		// map.
		assertTrue(reef.isInfoWindowShown());
		assertEquals(reef.getPosition(), mainMap.getCameraPosition().target);
		// Torn down here because this test builds the map screen itself.
		content.pause().stop().destroy();
	}
}
