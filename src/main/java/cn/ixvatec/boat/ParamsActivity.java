/*
 * Shows the saved USB baud rate and lets the user pick another from the baud_rate array, storing
 * it under pref_usb_set. onCreate reads the preference and finds its index in the array. Picking
 * an item dismisses the dialog, and the dismiss listener then calls setValue to display and save
 * values[which].
 */
package cn.ixvatec.boat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_connect_params)
public class ParamsActivity extends SuperActivity {
	@ViewById(R.id.connect_params_usb)
	TextView textView;
	AlertDialog alertDialog;
	SharedPreferences prefs = null;
	String defaultValue = "57600";
	/**
	 * Index of the current rate; it stays 2 when the stored value is not found in the array.
	 */
	int which = 2;
	Handler handler = new Handler();
	String values[];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// 57600 is used when nothing has been saved yet.
		defaultValue = prefs.getString("pref_usb_set", "57600");
		values = getResources().getStringArray(R.array.baud_rate);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(defaultValue)) {
				which = i;
				break;
			}
		}
	}

	@AfterViews
	public void init() {
		textView.setText(defaultValue);
	}

	@SuppressLint("NewApi")
	@Click(R.id.change_button)
	public void click() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.connect_bate);
		builder.setSingleChoiceItems(values, which, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The parameter shadows the field, so the outer instance is named explicitly.
				ParamsActivity.this.which = which;
				alertDialog.dismiss();
			}

		});
		// Runs on any dismissal, including back or an outside touch, so the current index is saved
		// again even when nothing new was picked.
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				setValue();
			}
		});
		// Kept in a field so the item listener can dismiss it.
		alertDialog = builder.create();
		alertDialog.show();
	}

	public void setValue() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				textView.setText(values[which]);
			}
		});
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("pref_usb_set", values[which]);
		// commit writes the preference synchronously before returning.
		editor.commit();
	}
}
