/*
 * Configures a pair of radio modems by sending AT and RT text commands over a USB or Bluetooth
 * serial link. A client binds, calls setBinderContext with a RadioActivity_, then calls connect().
 * USB opens at once, while Bluetooth first shows a device list whose callback reaches open(). Both
 * paths run ConnectAsyncTask, which enters command mode with inAT, reads the ATI5 and RTI5 reports
 * through getARtParams and getRadioParam, and hands the two RadioParams to the activity. save
 * later reuses the same open connection to write each setting, store it and restart, and onUnbind
 * closes the link.
 */
package cn.ixvatec.boat.communication.service;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import cn.ixvatec.boat.R;
import cn.ixvatec.boat.RadioActivity_;
import cn.ixvatec.boat.communication.connection.BluetoothConnection;
import cn.ixvatec.boat.communication.connection.MAVLinkConnection;
import cn.ixvatec.boat.communication.connection.UsbConnection;
import cn.ixvatec.boat.fragment.BTDeviceListFragment;

import java.io.IOException;

public class RadioService extends Service implements BTDeviceListFragment.OnRadio{
	
	/**
	 * Activity that hosts the dialogs and receives results; it is cast to RadioActivity_ in
	 * connect and in ConnectAsyncTask, so it must be set before either runs.
	 */
	Context context;
	
	/**
	 * Writes settings off the UI thread while a progress dialog that cannot be dismissed by an
	 * outside touch is shown; dismissing the dialog cancels the task.
	 */
	private class SaveAsyncTask extends AsyncTask<Void, Void, Boolean> {
		/** Data state checker / loader dialog. */
		private ProgressDialog checkDialog = null;
		
		private String[] sendValues;
		
		/**
		 * Builds and shows the dialog at once, so the task has to be created on a thread that can
		 * show UI.
		 */
		public SaveAsyncTask(Context c,String[] sendValues) {
			this.sendValues=sendValues;
			checkDialog = new ProgressDialog(c);
			checkDialog.setMessage(getString(R.string.title_save));
			checkDialog.setCanceledOnTouchOutside(false);
			checkDialog.show();

			checkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					SaveAsyncTask.this.cancel(true);
				}
			});
		}

		/**
		 * Null entries are skipped, and the first command that gets no OK reply or throws ends the
		 * task with false before anything is stored.
		 */
		@Override
		protected Boolean doInBackground(Void... values) {
			boolean isSuccess=true;
			//第一步
			for (int i = 0; i < sendValues.length; i++) {
				System.out.println("第一步。。。"+sendValues[i]);
				if(sendValues[i]!=null){
					try {
						isSuccess=setValues(sendValues[i]);
						if(!isSuccess){
							return false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
				}
			}
			//第二步
			try {
				//发AT&W\r\n
				restartClose("AT&W");
				//发RT&W\r\n
				restartClose("RT&W");
				//发ATZ\r\n
				restartClose("ATZ");
			} catch (Exception e) {
				// A failure while storing and restarting is only printed, so the task still
				// reports success once every setting was accepted.
				e.printStackTrace();
			}
			return isSuccess;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			checkDialog.dismiss();
			if(result){
				Toast.makeText(RadioService.this, R.string.set_home_success, Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(RadioService.this, R.string.set_home_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Values parsed from one modem's I5 report: seria from S1, sky from S2, net from S3, unit from
	 * S4 and ecc from S5.
	 */
	public static class RadioParams{
		public String seria;
		public String sky;
		public String net;
		public String unit;
		public String ecc;
	}
	
	/**
	 * 连接
	 */
	private class ConnectAsyncTask extends AsyncTask<Void, Void, Object> {
		private ProgressDialog checkDialog = null;
		
		/**
		 * Shows its dialog on context, so setBinderContext must have run first.
		 */
		public ConnectAsyncTask() {
			checkDialog = new ProgressDialog(context);
			checkDialog.setMessage(getString(R.string.title_connect));
			checkDialog.setCanceledOnTouchOutside(false);
			checkDialog.show();

			checkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					ConnectAsyncTask.this.cancel(true);
				}
			});
		}

		@Override
		protected Object doInBackground(Void... values) {
			// Slot 0 takes the ATI5 reply and slot 1 the RTI5 reply; any failure before slot 0 is
			// filled returns null, while a failure on RTI5 only leaves slot 1 null.
			RadioParams[] radioParams = new RadioParams[2];
			try {
				//打开连接
				connection.openConnection();
				Thread.sleep(3000);
				//请求进入AT模式,不考虑反回值
				inAT();
				//读出参数值
				RadioParams atParam = getARtParams("ATI5\r\n");
				radioParams[0] = atParam;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			try {
				RadioParams rtParam = getARtParams("RTI5\r\n");
				radioParams[1] = rtParam;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return radioParams;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			checkDialog.dismiss();
			RadioParams[] radioParams=(RadioParams[])result;
			// Success means only that the ATI5 reply parsed; the result goes to the activity even
			// when it is null or partial, so setValue must handle both.
			if(radioParams==null || radioParams[0]==null){
				Toast.makeText(RadioService.this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(RadioService.this, R.string.connect_success, Toast.LENGTH_SHORT).show();
			}
			((RadioActivity_) context).setValue(radioParams);
		}
	}



	/**
	 * Returned from onBind so a client in the same process can call the service's methods
	 * directly.
	 */
	public class RadioBinder extends Binder {
		public RadioService getService() {
			return RadioService.this;
		}
	}

	/**
	 * Serial link used by every command method; set by connect or open and cleared by onUnbind, so
	 * each command needs it non-null.
	 */
	private MAVLinkConnection connection = null;

	@Override
	public IBinder onBind(Intent intent) {
		return new RadioBinder();
	}
	
	public void setBinderContext(Context context) {
		this.context = context;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// context is cleared only when a connection existed.
		if(connection!=null){
			try {
				connection.closeConnection();
			} catch (IOException e) {
				e.printStackTrace();
			}
			connection=null;
			context=null;
		}
		return super.onUnbind(intent);
	}

	
	/**
	 * 发送指令（保存参数或重启数传）
	 * @throws Exception
	 */
	public void restartClose(String command) throws Exception{
		//发送\r\n
		Thread.sleep(1000);
		// Sends an empty line first, then the command with CRLF, pausing one second before,
		// between and after.
		connection.sendBuffer("\r\n".getBytes());
		Thread.sleep(1000);
		connection.sendBuffer((command + "\r\n").getBytes());
		Thread.sleep(1000);
	}
	
	/**
	 * 发送进入AT模式请求
	 */
	public void inAT() throws Exception{
		// The "+++" is sent with no line ending and framed by one-second pauses, the guard time a
		// modem needs to treat it as an escape into command mode; the reply read into the 16 KB
		// buffer is only printed.
		byte[] values=new byte[16*1024];
		//发送"\r\n"
		Thread.sleep(1000);
		connection.sendBuffer("\r\n".getBytes());
		//发送"+++"
		Thread.sleep(1000);
		connection.sendBuffer("+++".getBytes());
		Thread.sleep(1000);
		System.out.println(new String(connection.getBuffer(values)));
		Log.i("myLog", "+++");
	}
	
	/**
	 * 发送ATI5或RTI5并读取参数
	 * @throws Exception 
	 */
	public RadioParams getARtParams(String value) throws Exception{
		// value must already end in CRLF, as the ATI5 and RTI5 strings from ConnectAsyncTask do;
		// the reply is read into a 1 KB buffer after a one-second wait and parsed by
		// getRadioParam.
		byte[] values=new byte[1024];
		//发送"\r\n"
		Thread.sleep(1000);
		connection.sendBuffer("\r\n".getBytes());
		//发送ATI5
		Thread.sleep(1000);
		connection.sendBuffer(value.getBytes());
		Thread.sleep(1000);
		Log.i("myLog", "ART");
		Log.i("myLog", "length value="+new String(values));
		
		return getRadioParam(new String(connection.getBuffer(values)));
	}
	
	/**
	 * 设置值并获得设置结果
	 */
	public boolean setValues(String value) throws Exception{
		// Only 40 bytes of reply are read after a three-second wait, and the command counts as
		// accepted if OK appears anywhere in them.
		byte[] values=new byte[40];
		//发送"\r\n"
		Thread.sleep(1000);
		connection.sendBuffer("\r\n".getBytes());
		//发送
		Thread.sleep(1000);
		connection.sendBuffer(value.getBytes());
		Thread.sleep(3000);
		return new String(connection.getBuffer(values)).contains("OK");
	}
	
	/**
	 * Needs the connection opened by connect; the given context only hosts the progress dialog.
	 */
	public void save(Context context,String[] sendValues) {
		new SaveAsyncTask(context, sendValues).execute();
	}

	public void connect() {
		// The first entry of connect_method_list means USB and is also the default when the
		// preference is unset; any other stored value goes to Bluetooth.
		String[] types = getResources().getStringArray(R.array.connect_method_list);
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(this);
		String connectType=sp.getString("pref_connection_type", types[0]);
		if(types[0].equals(connectType)){
			connection = new UsbConnection(this ,true);
			new ConnectAsyncTask().execute();
		}else {
			// Passes this service as the OnRadio callback, so picking a device leads to open().
			new BTDeviceListFragment(this).show(((RadioActivity_) context).getSupportFragmentManager(),"Device selection dialog");
		}
	}

	
	/**
	 * Returns null unless the reply has at least five lines and all of S1 to S5 were found. Each
	 * line is split at ':' and its value taken after '=', then trimmed, which also drops a
	 * trailing \r; for example the line S3:NAME=25 sets net to 25. A matching key with no ':' or
	 * '=' part throws, which also returns null.
	 */
	public RadioParams getRadioParam(String response){
		RadioParams rp=new RadioParams();
		String[] values;
		values=response.split("\n");
		if(values.length<5){
			rp=null;
		}else {
			try {
				for (int i = 0; i < values.length; i++) {
					System.out.println(values[i]);
					String[] v=values[i].split(":");
					System.out.println(v[0]);
					if (v[0].equals("S1")) {
						rp.seria=v[1].split("=")[1].trim();
					}else if (v[0].equals("S2")) {
						rp.sky=v[1].split("=")[1].trim();
					}else if (v[0].equals("S3")) {
						rp.net=v[1].split("=")[1].trim();
					}else if (v[0].equals("S4")) {
						rp.unit=v[1].split("=")[1].trim();
					}else if (v[0].equals("S5")) {
						rp.ecc=v[1].split("=")[1].trim();
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			if(rp.ecc==null || rp.net==null || rp.seria==null || rp.sky==null || rp.unit==null){
				rp=null;
			}
		}
		return rp;
	}

	@Override
	public void open() {
		// Called back from the device list; creates a Bluetooth link and runs the same connect
		// task as the USB path.
		connection = new BluetoothConnection(this ,true);
		new ConnectAsyncTask().execute();
	}
}
