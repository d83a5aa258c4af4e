/*
 * Reads, adds, updates and deletes PointerInfo records through a content provider at one fixed
 * URI. Each method converts between PointerInfo fields and the provider's named columns. Reads
 * take cursor columns by position: 0 name, 1 date in epoch milliseconds, 2 latitude, 3 longitude,
 * 4 depth, 5 temperature, 6 id. Writes use column names and leave out the id. selectOptions builds
 * a SQL selection text from an optional time range and a name fragment.
 */
package cn.ixvatec.boat.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.ixvatec.boat.entity.PointerInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 航点数据库工具类
 */
public class PointerInfoDatabaseHelper {

	private Uri uri;
	private Context context;
	/**
	 * One day in milliseconds: 3600 * 24 * 1000 = 86,400,000.
	 */
	static long ONEDAYTIME = 3600 * 24 * 1000;

	public PointerInfoDatabaseHelper(Context context) {
		uri = Uri.parse("content://cn.ixvatec.boat/pointerInfo");
		this.context = context;
	}

	// 查询表所有信息
	public List<PointerInfo> selectAllPointers() {
		PointerInfo info;
		List<PointerInfo> lists = new ArrayList<PointerInfo>();
		ContentResolver resolver = context.getContentResolver();
		// A null projection returns all columns, so the positional reads below depend on the
		// provider's column order.
		Cursor cursor = resolver.query(uri, null, null, null, null);
		while (cursor.moveToNext()) {
			info = new PointerInfo();
			info.setPointerName(cursor.getString(0));
			// Dates are stored as epoch milliseconds, the same value addPointer writes with
			// getTime().
			info.setDate(new Date(cursor.getLong(1)));
			info.setLatitude(cursor.getDouble(2));
			info.setLongitude(cursor.getDouble(3));
			info.setDepth(cursor.getDouble(4));
			info.setTem(cursor.getDouble(5));
			info.setId(cursor.getInt(6));
			lists.add(info);
		}
		cursor.close();
		return lists;
	}

	/**
	 * 按选项查询
	 */
	public List<PointerInfo> selectOptions(long from, long to, String name) {
		PointerInfo info;
		List<PointerInfo> lists = new ArrayList<PointerInfo>();
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor;
		String selection;
		boolean timeTest = testTime(from, to);
		// 转义单引号，避免名称破坏查询语句
		String escapedName = name == null ? null : name.replace("'", "''");
		// A null name counts as non-empty here, so escapedName becomes null and the pattern becomes
		// like '%null%'.
		if (timeTest && !"".equals(name)) {
			// Example: from = 1,000,000,000 and to = 1,100,000,000 give date>=913,600,000 and
			// date<=1,186,400,000.
			selection = "date>=" + (from - ONEDAYTIME) + " and date<="
					+ (to + ONEDAYTIME) + " and pointername like '%" + escapedName
					+ "%';";
		} else if (!timeTest && !"".equals(name)) {
			// When the range is rejected, only the name fragment filters the rows.
			selection = "pointername like '%" + escapedName + "%';";
		} else if (timeTest && "".equals(name)) {
			selection = "date>=" + (from - ONEDAYTIME) + " and date<="
					+ (to + ONEDAYTIME);
		} else {
			// A rejected range together with an empty name gives a null selection, which returns
			// every row.
			selection = null;
		}
		cursor = resolver.query(uri, null, selection, null, null);
		System.out.println("cursor=======" + cursor.getCount());
		while (cursor.moveToNext()) {
			info = new PointerInfo();
			info.setPointerName(cursor.getString(0));
			info.setDate(new Date(cursor.getLong(1)));
			info.setLatitude(cursor.getDouble(2));
			info.setLongitude(cursor.getDouble(3));
			info.setDepth(cursor.getDouble(4));
			info.setTem(cursor.getDouble(5));
			info.setId(cursor.getInt(6));
			lists.add(info);
		}
		cursor.close();
		return lists;
	}

	/**
	 * 判断开始时间和终止时间的关系
	 * 
	 * @param beginTime
	 * @param endTime
	 * @return boolean
	 */
	private boolean testTime(long beginTime, long endTime) {
		// Accepts the range only when begin is not after end and begin is not in the future; end
		// may still be in the future.
		long nowDate = (new Date()).getTime();
		if (beginTime > endTime) {
			return false;
		} else if (nowDate < beginTime) {
			return false;
		} else
			return true;
	}

	// 插入一条信息
	public Uri addPointer(PointerInfo info) {
		// No id is put, so the provider assigns it; info.getDate() must be non-null.
		ContentValues values = new ContentValues();
		values.put("pointername", info.getPointerName());
		values.put("date", info.getDate().getTime());
		values.put("latitude", info.getLatitude());
		values.put("longitude", info.getLongitude());
		values.put("depth", info.getDepth());
		values.put("tem", info.getTem());
		Uri retUri = context.getContentResolver().insert(uri, values);
		return retUri;
	}

	// 批量插入信息
	public boolean addPointer(List<PointerInfo> infos) {
		for (PointerInfo info : infos) {
			// Stops at the first insert that returns null; rows inserted before it stay in place.
			Uri uri = addPointer(info);
			if (uri == null)
				return false;
		}
		return true;
	}

	// 删除信息
	public int deletePointer(PointerInfo info) {

		ContentResolver contentResolver = context.getContentResolver();
		// Returns the number of rows deleted, which is 0 when no row has that id.
		int result = contentResolver.delete(uri, "id=?",
				new String[] { String.valueOf(info.getId()) });
		return result;
	}

	/**
	 * 删除所有航点
	 * @return
	 */
	public boolean deleteAllPointer() {
		// Always returns true, because an exception from the delete is only printed.
		try {
			ContentResolver contentResolver = context.getContentResolver();
			contentResolver.delete(uri, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	// 更新一条信息
	public int fixPointer(PointerInfo info) {
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		// 更新数据
		values.put("pointername", info.getPointerName());
		values.put("date", info.getDate().getTime());
		values.put("latitude", info.getLatitude());
		values.put("longitude", info.getLongitude());
		values.put("depth", info.getDepth());
		values.put("tem", info.getTem());
		// Matches the row by id and overwrites all six data columns.
		int result = contentResolver.update(uri, values, "id=?",
				new String[] { String.valueOf(info.getId()) });
		return result;
	}

}
