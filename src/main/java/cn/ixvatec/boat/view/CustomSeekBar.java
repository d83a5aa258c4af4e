/*
 * Turns a SeekBar vertical by swapping width and height in measure and size callbacks and rotating
 * the canvas -90 degrees before drawing. Touch y is mapped to progress with the top giving the
 * maximum. On release the value goes to drone.fishInfo.sendSensor on a background thread that
 * listens 2 s for SET_SUCCESS or SET_FAIL events. If none arrives, the drone's reported sensor
 * value is compared with oldSensor on the main thread to decide the outcome. init must supply the
 * drone before a release is handled; startEnd callbacks bracket each interaction.
 */
package cn.ixvatec.boat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.Toast;

import cn.ixvatec.boat.R;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces.DroneEventsType;
import org.britevel.core.drone.DroneInterfaces.OnDroneListener;

public class CustomSeekBar extends SeekBar {
	Drone drone;
	/**
	 * Last reported sensor value, compared after a send that got no event to see whether it took
	 * effect.
	 */
	public int oldSensor;
	OnStartEnd startEnd;

	public CustomSeekBar(Context context) {
		super(context);

	}

	public CustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Width and height are passed swapped so the base class lays the bar out along the view's
		// height.
		super.onSizeChanged(h, w, oldh, oldw);

	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);

		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}
	
	public void init(Drone drone, OnStartEnd startEnd) {
		this.drone = drone;
		this.startEnd = startEnd;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		// After the -90 degree rotation the drawing sits above the view, and shifting by the
		// height brings it back into view.
		canvas.translate(-getHeight(), 0);
		Log.i("getHeight()", getHeight() + "");
		super.onDraw(canvas);
	}

	public interface OnStartEnd {
		void start();

		void end();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// start() fires on every touch event, not only on press.
		if (startEnd != null)
			startEnd.start();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startMove(event);
			break;
		case MotionEvent.ACTION_MOVE:
			startMove(event);
			break;
		case MotionEvent.ACTION_UP:
			// A release while an earlier send is still waiting is ignored.
			if (null == thread || !thread.isAlive()) {
				startChange(event);
			}
			break;
		default:
			break;
		}
		return true;
	}

	public void changed() {
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	public void startMove(MotionEvent event) {
		// Inverts y so the top is maximum: with max 100, height 400 and y 100, sensor = 100 - 25 =
		// 75.
		int sensor = (getMax() - (int) (getMax() * event.getY() / getHeight()));
		setProgress(sensor);
		// Re-runs the swapped size callback with the current size after progress changes.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	public void startChange(MotionEvent event) {
		final int sensor = (getMax() - (int) (getMax() * event.getY() / getHeight()));
		// Cleared before sending; success and fail set it, telling the thread an event answered.
		isRun = false;
		final OnDroneListener onDroneListener = new OnDroneListener() {

			@Override
			public void onDroneEvent(DroneEventsType event, Drone drone) {
				switch (event) {
				case SET_SUCCESS:
					success();
					break;
				case SET_FAIL:
					fail();
					break;
				default:
					break;
				}
			}
		};
		drone.events.addDroneListener(onDroneListener);
		thread = new Thread() {
			public void run() {
				drone.fishInfo.sendSensor(sensor);
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The listener is removed after the 2 s wait whether or not an event arrived.
				drone.events.removeDroneListener(onDroneListener);
				// no confirmation arrived in time: judge by whether the sensor value changed
				if (isRun == false)
					handler.post(new Thread() {
						public void run() {
							if (oldSensor == drone.fishInfo.sensor) {
								fail();
							} else {
								success();
							}
							oldSensor = drone.fishInfo.sensor;
						}
					});
				if (startEnd != null)
					startEnd.end();
			};
		};
		thread.start();
	}

	boolean isRun = false;
	Thread thread = null;
	/**
	 * Bound to the thread that constructs the view.
	 */
	final Handler handler = new Handler();

	public void fail() {
		isRun = true;
		Toast.makeText(getContext(), R.string.set_home_fail, Toast.LENGTH_SHORT).show();
		// Moves the thumb back to the value the drone reports.
		setProgress(drone.fishInfo.sensor);

		Log.i("myLog100000", "drone.fishInfo.sensor" + drone.fishInfo.sensor);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		if (startEnd != null)
			startEnd.end();

	}

	public void success() {
		if (startEnd != null)
			startEnd.end();
		isRun = true;
		Toast.makeText(getContext(), R.string.set_home_success, Toast.LENGTH_SHORT).show();
	}
}
