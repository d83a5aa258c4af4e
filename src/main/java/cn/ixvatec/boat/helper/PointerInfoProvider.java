/*
 * A content provider over one SQLite table in pointer.db. query, insert, delete and update pass
 * their arguments straight to that table. None of them reads the URI, except insert, which appends
 * the new row id to it.
 */
package cn.ixvatec.boat.helper;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Saved pointers for content://cn.ixvatec.boat/pointerInfo. The column order is the one
 * PointerInfoDatabaseHelper reads by index.
 */
public class PointerInfoProvider extends ContentProvider {
	private static final String TABLE = "pointerInfo";
	private SQLiteOpenHelper openHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// The schema is version 1, and onUpgrade does nothing.
			super(context, "pointer.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The id comes last and is assigned by AUTOINCREMENT, so callers insert only the six
			// data columns.
			db.execSQL("CREATE TABLE " + TABLE + " (pointername TEXT, date INTEGER, latitude REAL,"
					+ " longitude REAL, depth REAL, tem REAL, id INTEGER PRIMARY KEY AUTOINCREMENT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		// Creating the helper does not open the file. The first get*Database call opens it and
		// runs onCreate if needed.
		openHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return openHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs,
				null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = openHelper.getWritableDatabase().insert(TABLE, null, values);
		// SQLite returns -1 when the insert fails, and that becomes null. Otherwise, for example,
		// row 7 gives the given URI with /7 appended.
		return id == -1 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// A null selection deletes every row, and the count of deleted rows is returned.
		return openHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return openHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}
}
