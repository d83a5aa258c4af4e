/*
 * Shows a depth/fish display built from a DeeperView, a sensitivity seek bar, a coordinate label
 * and a sliding fish overlay, all tied to the shared Drone taken from the application. Drone
 * events drive the display: CONNECTED wakes whatever waits on the DeeperView's monitor, and each
 * TEM_DEPTH redraws it. DeeperView reports back through updateCoordinate and updateFish, which
 * forward to the label and overlay. afterView must run before onStart, because it assigns the
 * drone field that onStart uses.
 */
package cn.ixvatec.boat.fragment;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.ixvatec.boat.R;
import cn.ixvatec.boat.app.MyApplication;
import cn.ixvatec.boat.deeper.CoordinateView;
import cn.ixvatec.boat.deeper.DeeperView;
import cn.ixvatec.boat.deeper.DeeperView.OnUpdateCoordinateFish;
import cn.ixvatec.boat.deeper.FishView;
import cn.ixvatec.boat.view.CustomSeekBar;
import cn.ixvatec.boat.view.CustomSeekBar.OnStartEnd;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces.DroneEventsType;
import org.britevel.core.drone.DroneInterfaces.OnDroneListener;
import org.britevel.core.drone.variables.FishInfo;

@EFragment(R.layout.fragment_deeper_fish)
@SuppressLint("NewApi")
public class DeeperFishFragment extends Fragment implements OnDroneListener, OnStartEnd, OnUpdateCoordinateFish {
	

	@ViewById(R.id.draw_deeper)
	DeeperView imageFishView;
	@ViewById(R.id.right_image_button)
	public ImageView rightButton;
	@ViewById(R.id.seekbar_sensor) 
	CustomSeekBar customSeekBar;
	@ViewById(R.id.text_sensor) TextView textSensor;
	@ViewById(R.id.coord_text) CoordinateView textView;
	@ViewById(R.id.draw_fish_layout) RelativeLayout relativeLayout;
	@ViewById(R.id.draw_fish) FishView fishView;
	
	
	/**
	 * True while the overlay is hidden, so the next button click slides it in; the seek bar's
	 * start and end callbacks also overwrite it.
	 */
	boolean isDevelop = true;
	Drone drone;
	int coordinate;
	/**
	 * Ensures the seek bar is seeded from the drone's sensor value only on the first TEM_DEPTH
	 * event.
	 */
	boolean isFrist =true;
	
	@AfterViews
	public void afterView() {
		MyApplication myApp = (MyApplication) getActivity().getApplicationContext();
		// The overlay starts fully transparent and stays invisible until develop() runs.
		relativeLayout.setAlpha(0.0f);
		drone = myApp.drone;
		imageFishView.init(myApp.soundPool,drone,this);
		customSeekBar.init(drone,this);
		customSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Maps progress to a percentage in steps of ten: progress 0 shows "10%" and
				// progress 4 shows "50%".
				textSensor.setText(String.valueOf(progress*10+10)+"%");
			}
		});
	}
	
	public void setSoundEnable(boolean soundEnable) {
		imageFishView.setSoundEnable(soundEnable);
	}
	
	@Click(R.id.right_image_button)
	public void rightImage(View view) {
		// Holds the same monitor that onDroneEvent locks before calling notify.
		synchronized (imageFishView) {
			if ( isDevelop) {
				relativeLayout.startAnimation(develop());
				isDevelop = false;
			} else {
				relativeLayout.startAnimation(disDevelop());
				isDevelop = true;
			}
		}
	}
	

	@Override
	public void onStart() {
		// The listener is added here and removed in onStop, so events arrive only while the
		// fragment is started; the connection state is queried only after registration.
		drone.events.addDroneListener(this);
		drone.MavClient.queryConnectionState();
		super.onStart();
	}

	@Override
	public void onStop() {
		drone.events.removeDroneListener(this);
		super.onStop();
	}

	@Override
	public void onDroneEvent(DroneEventsType event, Drone currentDrone) {
		switch (event) {
		case CONNECTED:
			synchronized (imageFishView) {
				// notify must be called while holding the object's monitor, otherwise it throws
				// IllegalMonitorStateException.
				imageFishView.notify();
			}
			break;
		case TEM_DEPTH:
			imageFishView.newDraw(drone);
			if(isFrist) {
				isFrist = false;
				// Copies the drone's sensor setting into the bar, then changed() applies it.
				customSeekBar.setProgress(drone.fishInfo.sensor);
				customSeekBar.changed();
			}
			break;
		default:
			break;
		}
	}
	
	// Runs before the generated subclass clears the bound views in its onDestroyView.
	@Override
	public void onDestroyView() {
		// Frees both drawing views' resources before the superclass tears down the view.
		imageFishView.cleanUpMemory();
		fishView.destory();
		super.onDestroyView();
		
	}
	
	public Animation develop() {
		// Makes the overlay visible before it slides in.
		relativeLayout.setAlpha(255.0f);
		// Slides in from one of its own widths to the right to its laid-out position over 400 ms,
		// with no vertical movement.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(400);
		animation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				rightButton.setImageResource(R.drawable.ic_show_handle_narrow);
			}
		});
		return animation;
	}
	
	public Animation disDevelop() {
		// Slides from its position to one width to the right; the view snaps back when the
		// animation ends, so onAnimationEnd hides it with alpha 0.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(400);
		animation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				rightButton.setImageResource(R.drawable.ic_show_handle_draw);
				relativeLayout.setAlpha(0.0f);
			}
		});
		return animation;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void start() {
		// Called back by the seek bar; the next click will then slide the overlay in.
		isDevelop = true;
	}

	@Override
	public void end() {
		// Likewise, the next click after this will slide the overlay out.
		isDevelop = false;
	}

	@Override
	public void updateCoordinate(float coordinate) {
		textView.setCoodrdinate(coordinate);
	}

	@Override
	public void updateFish(List<FishInfo> fishInfos, float heightScale, int index) {
		fishView.drawFishs(fishInfos, heightScale, index);
	}
	
	/**
	 * Clears both the depth drawing and the fish overlay.
	 */
	public void clean() {
		imageFishView.clean();
		fishView.clean();
	}
	
}
