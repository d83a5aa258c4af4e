/*
 * Calibrates the first two RC channels. While the screen is started it listens to drone events and
 * asks the boat for the RC channel stream at rate 10, and each RC_IN event moves the two
 * ChannelView bars. Save sends each bar's min and max as RC1_/RC2_ parameters. onStop removes the
 * listener and puts the stream back to the rate in the drone's preferences.
 */
package cn.ixvatec.boat;

import android.widget.Toast;

import cn.ixvatec.boat.view.ChannelView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.britevel.core.MAVLink.MavLinkParameters;
import org.britevel.core.MAVLink.MavLinkStreamRates;
import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.parameters.Parameter;

/**
 * RC calibration: the bars follow the stick channels' PWM (RC_CHANNELS_RAW) and keep their min/max;
 * saving writes them as RCn_MIN/RCn_MAX.
 */
@EActivity(R.layout.activity_tc)
public class TcActivity extends SuperActivity implements DroneInterfaces.OnDroneListener {
	/** MAV_DATA_STREAM_RC_CHANNELS */
	static final int RC_STREAM = 3;
	/** MAV_PARAM_TYPE_INT16, the type of the RCn_MIN/MAX parameters */
	static final int PARAM_TYPE = 4;

	@ViewById(R.id.tc_channel_1)
	ChannelView channel1;
	@ViewById(R.id.tc_channel_2)
	ChannelView channel2;

	@Override
	protected void onStart() {
		super.onStart();
		drone.events.addDroneListener(this);
		// The raised rate lets the bars follow the sticks closely, and onStop undoes it.
		MavLinkStreamRates.requestMavlinkDataStream(drone.MavClient, RC_STREAM, 10);
	}

	@Override
	protected void onStop() {
		drone.events.removeDroneListener(this);
		// The stream goes back to the configured rate, so it does not stay at 10 after leaving
		// this screen.
		MavLinkStreamRates.requestMavlinkDataStream(drone.MavClient, RC_STREAM, drone.preferences.getRates().rcChannels);
		super.onStop();
	}

	@Override
	public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {
		switch (event) {
		case RC_IN:
			// Index 0 and 1 of rc.in are channels 1 and 2.
			channel1.updateChannel(drone.rc.in[0]);
			channel2.updateChannel(drone.rc.in[1]);
			break;
		default:
			break;
		}
	}

	@Click(R.id.tc_save)
	public void save() {
		// With no link the parameters could not reach the boat, so nothing is sent.
		if (!drone.MavClient.isConnected()) {
			Toast.makeText(this, R.string.toast_no_connect, Toast.LENGTH_LONG).show();
			return;
		}
		ChannelView[] channels = { channel1, channel2 };
		for (int i = 0; i < channels.length; i++) {
			// The names come from the loop index: i=0 gives RC1_MIN and RC1_MAX, and i=1 gives
			// RC2_MIN and RC2_MAX.
			MavLinkParameters.sendParameter(drone, new Parameter("RC" + (i + 1) + "_MIN", channels[i].getMin(), PARAM_TYPE));
			MavLinkParameters.sendParameter(drone, new Parameter("RC" + (i + 1) + "_MAX", channels[i].getMax(), PARAM_TYPE));
		}
		// The toast follows the send calls and does not wait for any reply from the boat.
		Toast.makeText(this, R.string.setup_tc_saved, Toast.LENGTH_SHORT).show();
	}
}
