/*
 * Binds to MAVLinkService and forwards packets and connection commands to it once bound. The
 * service reference stays null until onServiceConnected, which also hands the service the
 * listener. Only sendMavPacket and isConnected guard against that null. Simulation mode starts a
 * thread that asks the main-thread handler every 500 ms to call setRunFishInfo on the listener's
 * drone.
 */
package cn.ixvatec.boat.communication.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import cn.ixvatec.boat.app.MyApplication;
import cn.ixvatec.boat.fragment.SettingFragment;

import com.IxbeNex.Messages.MAVLinkPacket;

import org.britevel.core.MAVLink.MAVLinkStreams;

public class MAVLinkClient implements MAVLinkStreams.MAVLinkOutputStream {
	Context parent;
	private MAVLinkService service;
	private MAVLinkStreams.MavlinkInputStream listener;
	SimulationRun simulationRun;

	public MAVLinkClient(Context context, MAVLinkStreams.MavlinkInputStream listener) {
		this.parent = context;
		this.listener = listener;
		init();
	}

	public void init() {
		Intent intent = new Intent(parent, MAVLinkService.class);
		// BIND_AUTO_CREATE creates the service if needed; the service arrives later,
		// asynchronously, in mConnection.
		parent.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void sendMavPacket(MAVLinkPacket pack) {
		if (service != null) {
			service.sendMavPacket(pack);
		}
	}

	@Override
	public boolean isConnected() {
		return service != null ? service.isConnect : false;
	}

	@Override
	public void queryConnectionState() {
		// Reports connected while simulation runs, even with no real link.
		if (service.isConnect || SettingFragment.isRun) {
			service.onConnect();
		} else {
			service.onDisconnect();
		}
	}

	@Override
	public void toggleConnectionState() {
		if (service.isConnect) {
			service.onDisconnect();
		} else {
			Toast.makeText(parent, "Connection...", Toast.LENGTH_SHORT).show();
			// Connect progress arrives later through the listener, not from this call.
			service.connect();
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			service = ((MAVLinkService.MAVLinkBinder) binder).getService();
			service.setMAVLinkInputStream(listener);
			Log.i("myLog100000", "成功了");
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			Log.i("myLog100000", "崩溃了");
		}
	};
	/**
	 * Tied to the looper of the thread that builds the client, so posted simulation updates run
	 * there.
	 */
	Handler handler = new Handler();

	@Override
	public void setModeRun(boolean SimulationStart) {
		// Reads SettingFragment.isRun; the SimulationStart argument is not used.
		if (SettingFragment.isRun) {
			simulationRun = new SimulationRun();
			service.onRun();
			simulationRun.start();
		} else {
			if (simulationRun != null) {
				// Stops the loop only after its current 500 ms sleep and post.
				simulationRun.flag = false;
			}
			service.onDisRun();
		}
	}

	public class SimulationRun extends Thread {
		public boolean flag = true;

		public void run() {
			while (flag) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						((MyApplication) listener).drone.fishInfo.setRunFishInfo();
					}
				});
			}
		}
	}
}
