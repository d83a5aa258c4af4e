/*
 * Bound service that owns at most one MAVLinkConnection at a time and relays its listener
 * callbacks to the registered input stream. connect closes any previous link, then picks USB or
 * Bluetooth from the connection-type preference and starts the new connection's thread. Every
 * notification is posted through a handler created with the service, so the input stream is called
 * on the service's main thread, not on the connection's thread. isConnect follows onConnect and
 * disConnect. onRun and onDisRun send the same connected and disconnected notices for simulation
 * mode.
 */
package cn.ixvatec.boat.communication.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.Toast;

import cn.ixvatec.boat.R;
import cn.ixvatec.boat.communication.connection.BluetoothConnection;
import cn.ixvatec.boat.communication.connection.MAVLinkConnection;
import cn.ixvatec.boat.communication.connection.UsbConnection;

import com.IxbeNex.Messages.MAVLinkMessage;
import com.IxbeNex.Messages.MAVLinkPacket;

import java.io.IOException;

import org.britevel.core.MAVLink.MAVLinkStreams;

public class MAVLinkService extends Service implements MAVLinkConnection.MavLinkConnectionListener {
	/**
	 * Read by MAVLinkClient to answer isConnected and to choose between connect and disconnect.
	 */
	public boolean isConnect = false;
	private MAVLinkConnection mavConnection;
	MAVLinkStreams.MavlinkInputStream inputStream;
	Handler handler = new Handler();

	public void setMAVLinkInputStream(MAVLinkStreams.MavlinkInputStream inputStream) {
		this.inputStream = inputStream;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return new MAVLinkBinder();
	}

	public class MAVLinkBinder extends Binder {
		public MAVLinkService getService() {
			return MAVLinkService.this;
		}
	}

	@Override
	public void onReceiveMessage(final MAVLinkMessage msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// inputStream must already be set through setMAVLinkInputStream, which
				// MAVLinkClient does as soon as it is bound.
				inputStream.notifyReceivedData(msg);
			}
		});
	}

	@Override
	public void onDisconnect() {
		// The link is closed before the disconnect notice is posted, so isConnect is already false
		// when the stream hears of it.
		disConnect();
		handler.post(new Runnable() {
			@Override
			public void run() {
				inputStream.notifyDisconnected();
			}
		});
	}

	public void sendMavPacket(MAVLinkPacket packet) {
		if (mavConnection != null) {
			mavConnection.sendMavPacket(packet);
		}
	}

	public void disConnect() {
		isConnect = false;
		try {
			if (mavConnection != null) {
				mavConnection.closeConnection();
			}
			// Not reached if closeConnection throws, so the old connection then stays referenced.
			mavConnection = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void connect() {
		// An attempt that has not reported connected yet is closed before the new one starts.
		disConnect();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String[] mConnectionMethodList = this.getResources().getStringArray(R.array.connect_method_list);
		// With no saved choice the second list entry is used, which selects Bluetooth.
		String mConnectionMethodDefault = mConnectionMethodList[1];
		String connType = sp.getString("pref_connection_type", mConnectionMethodDefault);
		// Only the first entry selects USB; any other value, including an unknown one, gives
		// Bluetooth.
		if (connType.equals(mConnectionMethodList[0])) {
			mavConnection = new UsbConnection(this, false);
		} else {
			mavConnection = new BluetoothConnection(this, false);
		}
		// Starts the connection's thread, whose run opens the link.
		mavConnection.start();
	}

	@Override
	public void onConnect() {
		isConnect = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				inputStream.notifyConnected();
			}
		});
	}

	@Override
	public void onComError(final String errMsg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MAVLinkService.this, errMsg, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// The link is closed once every client has unbound.
		disConnect();
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		disConnect();
		super.onDestroy();
	}

	/**
	 * Sends a connected notice without touching isConnect or any link.
	 */
	public void onRun() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				inputStream.notifyConnected();
			}
		});
	}

	public void onDisRun() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				inputStream.notifyDisconnected();
			}
		});
	}
}
