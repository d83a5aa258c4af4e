package cn.ixvatec.boat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Button;
import android.widget.EditText;

import cn.ixvatec.boat.communication.service.RadioService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Telemetry radio setup: binds RadioService, connects to the radio in AT mode, shows S1..S5 of the
 * local (AT) and remote (RT) radio and saves the edited values.
 */
@EActivity(R.layout.activity_radio)
public class RadioActivity extends SuperActivity {
	static final int[] LOCAL_IDS = { R.id.radio_local_s1, R.id.radio_local_s2, R.id.radio_local_s3,
			R.id.radio_local_s4, R.id.radio_local_s5 };
	static final int[] REMOTE_IDS = { R.id.radio_remote_s1, R.id.radio_remote_s2, R.id.radio_remote_s3,
			R.id.radio_remote_s4, R.id.radio_remote_s5 };
	/** Command prefixes of the local and the remote radio, in the order of RadioParams[]. */
	static final String[] PREFIXES = { "ATS", "RTS" };

	@ViewById(R.id.radio_save)
	Button saveButton;
	/**
	 * Indexed as [side][register]. Side 0 is local (ATS) and side 1 is remote (RTS); registers
	 * 0..4 are S1..S5.
	 */
	EditText[][] fields = new EditText[2][5];
	/** Values last read from the radios, as S1..S5; null for a side that did not answer. */
	String[][] readValues = new String[2][];
	RadioService radioService = null;

	ServiceConnection radioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			radioService = ((RadioService.RadioBinder) service).getService();
			// The service reports back to this activity (setValue) through this context.
			radioService.setBinderContext(RadioActivity.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			radioService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binding is asynchronous: radioService stays null until onServiceConnected runs.
		bindService(new Intent(this, RadioService.class), radioConnection, Context.BIND_AUTO_CREATE);
	}

	@AfterViews
	public void init() {
		for (int i = 0; i < 5; i++) {
			fields[0][i] = (EditText) findViewById(LOCAL_IDS[i]);
			fields[1][i] = (EditText) findViewById(REMOTE_IDS[i]);
		}
	}

	@Click(R.id.radio_connect)
	public void connect() {
		radioService.connect();
	}

	/**
	 * Called by RadioService after connecting: index 0 local, 1 remote; the array or an entry is
	 * null when that side could not be read.
	 */
	public void setValue(RadioService.RadioParams[] radioParams) {
		for (int side = 0; side < 2; side++) {
			RadioService.RadioParams p = radioParams == null ? null : radioParams[side];
			// Same order as the S1..S5 fields: seria, sky, net, unit, ecc.
			readValues[side] = p == null ? null : new String[] { p.seria, p.sky, p.net, p.unit, p.ecc };
			for (int i = 0; i < 5; i++) {
				fields[side][i].setText(p == null ? "" : readValues[side][i]);
			}
		}
		// Saving needs the local radio to have answered. A reply from the remote side alone leaves
		// the button off.
		saveButton.setEnabled(readValues[0] != null);
	}

	/**
	 * Sends only the values that differ from those read, as "ATSn=value" / "RTSn=value" commands.
	 */
	@Click(R.id.radio_save)
	public void save() {
		// Ten slots, at index side * 5 + i. For example, remote S3 is 1 * 5 + 2 = 7 and holds
		// "RTS3=value\r\n". Unchanged values stay null.
		String[] sendValues = new String[10];
		for (int side = 0; side < 2; side++) {
			// A side that did not answer sends nothing.
			if (readValues[side] == null)
				continue;
			for (int i = 0; i < 5; i++) {
				String value = fields[side][i].getText().toString().trim();
				// The values are compared after trim, so an edit that only adds spaces sends
				// nothing.
				if (!value.equals(readValues[side][i])) {
					sendValues[side * 5 + i] = PREFIXES[side] + (i + 1) + "=" + value + "\r\n";
				}
			}
		}
		radioService.save(this, sendValues);
	}

	@Override
	protected void onDestroy() {
		// This pairs with bindService in onCreate.
		unbindService(radioConnection);
		super.onDestroy();
	}
}
