/*
 * Runs a 60-second compass calibration: beginImu writes the compass mounting parameters, raises
 * the stream rate, registers for drone events and starts MyAsyncTask behind a modal countdown
 * dialog. While the task sleeps, onDroneEvent appends each changed, offset-corrected IMU reading
 * to list. After the countdown, countWriteParams passes the samples to the native countParams and
 * writes its first three results as the COMPASS_OFS parameters. Dismissing the dialog cancels the
 * task, lowers the stream rate back to 2 and unregisters the listener, so every way the run ends
 * goes through onDismiss.
 */
package cn.ixvatec.boat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.britevel.core.MAVLink.MavLinkParameters;
import org.britevel.core.MAVLink.MavLinkStreamRates;
import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.parameters.Parameter;

public class ImuActivity extends SuperActivity implements DroneInterfaces.OnDroneListener,
		DialogInterface.OnDismissListener {
	/**
	 * Parameter names for the three offsets, paired by index with countParams' result.
	 */
	static String[] names = { "COMPASS_OFS_X", "COMPASS_OFS_Y",
			"COMPASS_OFS_Z", };
	static String[] outName = { "COMPASS_EXTERNAL", "COMPASS_ORIENT" };
	/**
	 * Samples written on the drone event thread and read by the task, so access goes through
	 * synchronized (list).
	 */
	public List<float[]> list = new ArrayList<float[]>();
	RadioButton outCompass = null;
	MyFloat dataCount = new MyFloat();
	MyAsyncTask mat = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imu);
		this.outCompass = (RadioButton) this
				.findViewById(R.id.radio_button_out);
		outCompass.setChecked(true);
	}

	/**
	 * Does nothing but show a toast when there is no link; otherwise the parameters are written
	 * before sampling starts.
	 */
	public void beginImu(View v) {
		if (this.drone.MavClient.isConnected()) {
			// Checked writes COMPASS_EXTERNAL=1 and COMPASS_ORIENT=8; unchecked writes 0 to both.
			if (outCompass.isChecked()) {
				MavLinkParameters.sendParameter(drone, new Parameter(outName[0],
						1.0, 2));
				MavLinkParameters.sendParameter(drone, new Parameter(outName[1],
						8.0, 2));
			} else {
				MavLinkParameters.sendParameter(drone, new Parameter(outName[0],
						0.0, 2));
				MavLinkParameters.sendParameter(drone, new Parameter(outName[1],
						0.0, 2));
			}
			// Raised to 10 here and set back to 2 in onDismiss.
			MavLinkStreamRates.requestMavlinkDataStream(this.drone.MavClient, 1,
					10);
			this.drone.events.addDroneListener(this);
			// Clearing before the task starts keeps samples from an earlier run out of this one.
			list.clear();
			mat = new MyAsyncTask();
			mat.execute();
		} else {
			Toast.makeText(ImuActivity.this, R.string.toast_no_connect,
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * The dialog cannot be closed by an outside touch, and its dismissal calls onDismiss here,
	 * which ends sampling.
	 */
	public DialogInfo bulidOpenDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ImuActivity.this);
		builder.setTitle(R.string.are_imu);
		View v = LayoutInflater.from(ImuActivity.this).inflate(
				R.layout.dialog_imu, null);
		builder.setView(v);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(this);
		dialog.show();
		return new DialogInfo(dialog, v);
	}

	/**
	 * Pairs the dialog with its inflated view so the task can look up the countdown widgets.
	 */
	class DialogInfo {
		public Dialog dialog = null;
		public View view = null;

		public DialogInfo(Dialog dialog, View view) {
			this.dialog = dialog;
			this.view = view;
		}
	}

	/**
	 * Fewer than 10 samples, or an exception from the native call, gives false and writes nothing;
	 * the result array needs at least three entries.
	 */
	public boolean countWriteParams() {
		if (list.size() >= 10) {
			Log.i("myLog ium", "i===" + list.size());
			double[] params = null;
			float[][] normalq;
			// Samples still arrive on the event thread, so they are copied under the list's lock.
			synchronized (list) {
				normalq = new float[list.size()][3];
				for (int i = 0; i < list.size(); i++) {
					normalq[i][0] = list.get(i)[0];
					normalq[i][1] = list.get(i)[1];
					normalq[i][2] = list.get(i)[2];
					Log.i("myLog ium", "i2===" + i);
				}
			}
			try {
				params = countParams(normalq);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			for (int i = 0; i < names.length; i++) {
				Log.i("myLog ium", "params===" + params[i]);
				MavLinkParameters.sendParameter(drone, new Parameter(names[i],
						params[i], 3));
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Constructing the task shows the dialog, so beginImu creates it on the UI thread.
	 */
	public class MyAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		TextView textTime = null;
		TextView textLen = null;
		ProgressBar progressBar = null;
		Dialog dialog = null;

		public MyAsyncTask() {
			DialogInfo dialogInfo = bulidOpenDialog();
			this.textTime = (TextView) dialogInfo.view
					.findViewById(R.id.tip_time);
			this.textLen = (TextView) dialogInfo.view.findViewById(R.id.tip_len);
			progressBar = (ProgressBar) dialogInfo.view
					.findViewById(R.id.progress_bar);
			this.dialog = dialogInfo.dialog;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Counts down from 60 to 1, one second per step; a cancel interrupts the sleep and
			// returns false.
			for (int i = 60; i > 0; i--) {
				try {
					Thread.sleep(1000);
					publishProgress(i);
					Log.i("myLog ium", "i===" + i);
				} catch (InterruptedException e) {
					return false;
				}
			}
			return countWriteParams();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (progressBar != null && textTime != null && textLen != null) {
				// Progress rises as the countdown falls: i=60 gives 0, i=1 gives 59.
				progressBar.setProgress(60 - values[0]);
				this.textTime.setText(String.valueOf(values[0]));
				this.textLen.setText(String.valueOf(list.size()));
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.i("myLog ium", "进入了最后了");
			if (dialog != null) {
				// Dismissing triggers onDismiss, which restores the stream rate and removes the
				// listener.
				dialog.dismiss();
				if (result) {
					Toast.makeText(ImuActivity.this, getString(R.string.imu_success), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ImuActivity.this, getString(R.string.imu_fail), Toast.LENGTH_LONG).show();
				}
			}
		}

	}

	// Computes the compass offsets from the collected samples (native "alg" library).
	public native double[] countParams(float[][] normalq);

	/**
	 * Only IMU_RAW events matter; unchanged readings yield null and are dropped.
	 */
	@Override
	public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {
		switch (event) {
		case IMU_RAW:
			Log.i("myLog10", "读取值" + drone.imu.getX());
			float[] values = dataCount.getValues();
			if (values != null) {
				synchronized (list) {
					this.list.add(values);
				}
			}
		default:
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no result toast is
		// shown.
		if (mat != null) {
			mat.cancel(true);
		}
		MavLinkStreamRates.requestMavlinkDataStream(this.drone.MavClient, 1, 2);
		this.drone.events.removeDroneListener(this);
	}

	@Override
	public void onDestroy() {
		if (mat != null) {
			mat.cancel(true);
			// Dismissing the dialog also stops the sampling (onDismiss).
			mat.dialog.dismiss();
			mat = null;
		}
		super.onDestroy();
	}

	/**
	 * Keeps the last accepted raw reading so repeated readings are not stored twice.
	 */
	public class MyFloat {
		private float oldX;
		private float oldY;
		private float oldZ;

		// Returns the offset-corrected reading, or null if it has not changed since the last one.
		public float[] getValues() {
			float[] values = null;

			// All three axes must differ: with last (10,20,30), a reading of (11,20,31) is
			// rejected because Y is unchanged; the fields start at 0, so a first reading with any
			// zero axis is skipped too.
			if (drone.imu.getX() != oldX && drone.imu.getY() != oldY
					&& drone.imu.getZ() != oldZ) {
				values = new float[] { drone.imu.getX() - drone.sos.imuX,
						drone.imu.getY() - drone.sos.imuY,
						drone.imu.getZ() - drone.sos.imuZ };
				oldX = drone.imu.getX();
				oldY = drone.imu.getY();
				oldZ = drone.imu.getZ();
			}
			return values;
		}
	}

	static {
		System.loadLibrary("alg");
	}
}
