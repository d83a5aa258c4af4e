/*
 * Lets the user search saved points by name, by date range and by distance from the drone's latest
 * GPS fix, then view, update, delete, export or import them. A query reads the name field and the
 * two date labels, asks dbHelper for matching points and, when a fix is known, keeps only the
 * points within the seek bar distance. The result goes into a new PointerAdapter. The drone
 * listener is attached from onStart to onStop and keeps coor2D current. Select-all, bulk delete
 * and the long-press menu all act through the adapter built by the last query.
 */
package cn.ixvatec.boat;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvatec.boat.adapter.PointerAdapter;
import cn.ixvatec.boat.entity.PointerInfo;
import cn.ixvatec.boat.util.DateUtil;
import cn.ixvatec.boat.util.DistanceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.variables.GPS;
import org.britevel.core.helpers.coordinates.Coord2D;

@EActivity(R.layout.activity_manager)
public class ManagerPointerActivity extends SuperActivity implements DroneInterfaces.OnDroneListener {
	/**
	 * Captured once when the activity is created; it seeds the default date labels and the
	 * starting dates of both date pickers.
	 */
	private Calendar c = Calendar.getInstance();
	@ViewById(R.id.seekbar_distance)
	SeekBar seekBar;
	@ViewById(R.id.text_distance)
	TextView textDistance;
	@ViewById(R.id.select_all)
	CheckBox checkBox;
	@ViewById(R.id.list_view_pointer)
	ListView listViewPointer;
	@ViewById(R.id.delete_pointers)
	Button buttonDeletes;
	@ViewById(R.id.button_query)
	Button buttonQuery;
	@ViewById(R.id.begion_time)
	TextView textBegionTime;
	@ViewById(R.id.end_time)
	TextView textEndTime;
	@ViewById(R.id.query_by_name)
	EditText queryName;
	@ViewById(R.id.satellite)
	TextView textSatellite;

	/**
	 * Set by each query. Select-all and bulk delete check it for null. The long-press menu relies
	 * on rows existing, and only a query creates them.
	 */
	PointerAdapter adapter = null;
	/**
	 * Last GPS position reported by the drone, or null before any fix or after a disconnect; while
	 * it is null, queries skip the distance filter.
	 */
	Coord2D coor2D = null;

	/**
	 * Item ids for the long-press menu, matched again in onContextItemSelected.
	 */
	final static int DETAIL = 1;
	final static int UPDATE = 2;
	final static int DELETE = 3;
	/**
	 * Row index saved when the context menu opens and read when one of its items is picked.
	 */
	int longPosition = 0;

	@Override
	public void onStart() {
		drone.events.addDroneListener(this);
		super.onStart();
	}

	@Override
	public void onStop() {
		drone.events.removeDroneListener(this);
		super.onStop();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		this.unregisterForContextMenu(listViewPointer);
	}

	@AfterViews
	public void afterInit() {
		this.registerForContextMenu(listViewPointer);// 长按弹出菜单
		// Calendar.MONTH is zero-based, so the raw value makes the begin date one month before the
		// end date, which adds one. On day 15 of March (MONTH 2), begin reads Y-2-15 and end reads
		// Y-3-15. In January the raw 0 becomes December of the previous year inside
		// setTextViewTime.
		setTextViewTime(textBegionTime, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		setTextViewTime(textEndTime, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress is shown in metres and read again by queryDatas as the distance limit.
				textDistance.setText(progress + " m");
			}
		});
	}

	@Click(R.id.begion_time)
	public void beginTime(View view) {
		// Opens one month back from today, matching the default begin label; the picker's month is
		// zero-based, hence the +1 before display.
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				setTextViewTime(textBegionTime, year, monthOfYear + 1, dayOfMonth);
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH) - 1, c.get(Calendar.DATE)).show();
	}

	@Click(R.id.end_time)
	public void endTime(View view) {
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				setTextViewTime(textEndTime, year, monthOfYear + 1, dayOfMonth);
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)).show();
	}

	@CheckedChange(R.id.select_all)
	public void allSelect(CompoundButton view) {
		if (view.isChecked() && adapter != null) {
			adapter.allChecked();
		} else if (!view.isChecked() && adapter != null) {
			adapter.cancelChecked();
		}
	}

	@Click(R.id.button_query)
	public void query(View view) {
		// If select-all was checked, this fires allSelect on the old adapter before it is
		// replaced, so the new list starts with nothing selected.
		checkBox.setChecked(false);
		List<PointerInfo> lists = queryDatas();
		adapter = new PointerAdapter(this, lists);
		listViewPointer.setAdapter(adapter);
	}

	@Click(R.id.delete_pointers)
	public void deleteChecked() {
		if (adapter != null) {
			adapter.deleteMore();
		}
	}

	private List<PointerInfo> queryDatas() {
		List<PointerInfo> lists = new ArrayList<PointerInfo>();
		String name = queryName.getText().toString();
		// Dates are parsed back from the labels' text, so DateUtil.stringToDate must accept the
		// format that setTextViewTime writes.
		long beginTime = DateUtil.stringToDate(textBegionTime.getText().toString());
		long endTime = DateUtil.stringToDate(textEndTime.getText().toString());
		lists = dbHelper.selectOptions(beginTime, endTime, name);
		if (coor2D != null) {
			List<PointerInfo> lists1 = new ArrayList<PointerInfo>();
			for (PointerInfo pointerInfo : lists) {
				// Each point's distance to the fix is compared with the seek bar value; at
				// progress 0, only points at distance 0 pass.
				float distance = DistanceUtil.getDistance(pointerInfo.getLatitude(), pointerInfo.getLongitude(), coor2D.getLat(), coor2D.getLng());
				if (distance <= seekBar.getProgress()) {
					lists1.add(pointerInfo);
				}
			}
			lists = lists1;
		}
		return lists;
	}

	/**
	 * Writes year-month-date without zero padding. A month of 0 is read as December of the
	 * previous year, so (Y, 0, 9) is shown as (Y-1)-12-9.
	 */
	public void setTextViewTime(TextView tv, int year, int month, int date) {
		if (month == 0) {
			year--;
			month = 12;
		}
		tv.setText(year + "-" + month + "-" + date);
	}

	@Override
	public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {
		switch (event) {// 无人机事件处理
		case GPS:
			GPS gps = drone.GPS;
			// The new fix is used on the next query; it does not refilter the list already shown.
			coor2D = gps.getPosition();
			break;
		case DISCONNECTED:
			// With no link, the old fix is dropped, so later queries skip the distance filter.
			coor2D = null;
			break;
		default:
			break;
		}
	}

	@Click(R.id.export_pointers)
	public void exportPointers() {
		try {
			// Export takes every stored point from selectAllPointers, not the filtered list on
			// screen.
			List<PointerInfo> lists = dbHelper.selectAllPointers();
			if (lists.size() == 0) {
				Toast.makeText(this, R.string.no_data_db, Toast.LENGTH_LONG).show();
			} else {
				// writeSD has already told of a missing SD card when it returns false.
				if (ieHelper.writeSD(lists)) {
					Toast.makeText(this, R.string.export_success, Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			// Any exception from reading the database or writing the file ends in this same
			// failure message.
			Toast.makeText(this, R.string.export_fail, Toast.LENGTH_LONG).show();
		}
	}

	@Click(R.id.import_pointers)
	public void importPointers() {
		try {
			List<PointerInfo> lists = ieHelper.readSD();
			if (lists.size() == 0) {
				Toast.makeText(this, R.string.no_data_file, Toast.LENGTH_LONG).show();
			} else {
				// The imported points are added to the database, but the list on screen only
				// changes on the next query.
				dbHelper.addPointer(lists);
				Toast.makeText(this, R.string.import_success, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, R.string.import_fail, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.title_operate);
		menu.add(0, DETAIL, 0, R.string.detail);
		menu.add(0, UPDATE, 0, R.string.update);
		menu.add(0, DELETE, 0, R.string.delete);
		AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The cast holds because only the list view is registered for context menus.
		longPosition = adapterContextMenuInfo.position;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case DETAIL:
			Intent intent = new Intent(this, PointerShowActivity_.class);
			Bundle bundle = new Bundle();
			// Passes the row's PointerInfo as a Serializable under the key that
			// PointerShowActivity reads in onCreate.
			bundle.putSerializable("pointerInfo", adapter.getPointerInfo(longPosition));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case UPDATE:
			adapter.updatePositon(longPosition);
			break;
		case DELETE:
			adapter.deletePosition(longPosition);
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

}
