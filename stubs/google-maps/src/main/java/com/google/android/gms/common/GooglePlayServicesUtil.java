/*
 * Stand-in for Google Play services maps, written for this project: no map tiles are fetched or
 * drawn; the state the app sets is kept in memory.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class GooglePlayServicesUtil {

	/**
	 * This stand-in is always present, so Play services is reported available.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * No dialog for SUCCESS; otherwise a plain dialog naming the error code.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
			DialogInterface.OnCancelListener cancelListener) {
		if (errorCode == ConnectionResult.SUCCESS) {
			return null;
		}
		// Any nonzero code gets a dialog here; Play services returns null for errors the user
		// cannot resolve.
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services error " + errorCode)
				.setOnCancelListener(cancelListener).create();
	}
}
