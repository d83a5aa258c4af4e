/*
 * Fragment with the connect button and the action bar that shows while a boat is connected. Clicks
 * arrive in onClick and are routed by view id to handlers. These either change the connection or
 * pass map actions to the host activity through OperateMap. Between onStart and onStop the
 * fragment listens to drone events: mode changes update the go-back icon, connect and disconnect
 * show or hide the action bar, and GPS events refresh a PointerInfo. The save button sends that
 * PointerInfo to the point-saving screen.
 */
package cn.ixvatec.boat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.ixvatec.boat.PointerSaveActivity_;
import cn.ixvatec.boat.R;
import cn.ixvatec.boat.app.MyApplication;
import cn.ixvatec.boat.entity.Constant;
import cn.ixvatec.boat.entity.PointerInfo;

import com.IxbeNex.Messages.ApmModes;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.variables.GPS;

public class ConnectDeviceFragment extends Fragment implements DroneInterfaces.OnDroneListener ,View.OnClickListener{

	//连接设备的按钮
	ImageButton connectButton;
	// 已连接情况下的功能 

	//记录点按钮
	ImageButton saveButton;
	ImageButton soundButton ;
	//回到地图中心
	ImageButton backBoatButton ;
	//是否切换地图状态
	ImageButton switchButton ;
	//已连接时显示的功能区
	LinearLayout connectedLayout;
	//是否启用语音提示
	boolean soundEnable = true;
	//切换操作类型
	ImageButton goBackButton;

	//是否切换地图状态
	int switchNum = 0;
	MyApplication myApp = null;

	Drone drone = null;
	// 点信息 
	private PointerInfo pointerInfo = new PointerInfo();
	
	OperateMap operateMap = null;
	
	/**
	 * The host activity must implement this contract; onAttach throws ClassCastException if it
	 * does not, so every later map action can rely on operateMap.
	 */
	public interface OperateMap {
		void switchModel(int index);
		void cameraToBoat();
		void setSoundEnable(boolean soundEnable);
		void mapShot();
		void clean();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		 try {
			 operateMap = (OperateMap) activity;
	        } catch (ClassCastException e) {
	            // Rethrows with the activity's text so the failure names the host that lacks the
	            // interface.
	            throw new ClassCastException(activity.toString()
	                    + " must implement OnHeadlineSelectedListener");
	        }
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(
				R.layout.fragment_connect_device, null);
		connectButton = (ImageButton) rootView.findViewById(R.id.connect_device);
		connectButton.setOnClickListener(this);
		connectedLayout = (LinearLayout) rootView.findViewById(R.id.connected_layout);

		saveButton = (ImageButton) rootView.findViewById(R.id.connected_save);
		saveButton.setOnClickListener(this);
		
		soundButton = (ImageButton) rootView.findViewById(R.id.connected_sound);
		soundButton.setOnClickListener(this);
		
		backBoatButton = (ImageButton) rootView.findViewById(R.id.connected_back_boat);
		backBoatButton.setOnClickListener(this);
		
		switchButton = (ImageButton) rootView.findViewById(R.id.connected_switch_raw);
		switchButton.setOnClickListener(this);
		
		goBackButton =  (ImageButton) rootView.findViewById(R.id.connected_go_back);
		goBackButton.setOnClickListener(this);
		
		// Runs after every view is bound, because afterView writes to connectButton and
		// connectedLayout.
		afterView();
		return rootView;
	}
	
	public void afterView() {
		myApp = (MyApplication) getActivity().getApplicationContext();
		drone = myApp.drone;
		// When the view is rebuilt while a link already exists, this restores the connected look;
		// otherwise the layout defaults remain.
		if (drone.MavClient.isConnected()) {
			connectButton.setImageResource(R.drawable.ic_button_connect);
			connectedLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 连接设备
	 * @param view
	 */
	public void connectDevice(View view) {
		// If SettingFragment reports a run in progress, the flag is cleared, the client's run mode
		// is turned off and the map is cleaned before the connection is touched.
		if (SettingFragment.isRun) {
			SettingFragment.isRun = false;
			drone.MavClient.setModeRun(false);
			operateMap.clean();
		}
		
		String[] types = getResources().getStringArray(R.array.connect_method_list);
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// 获取默认的连接方式，默认为蓝牙
		String connectType = sp.getString(
				Constant.XML_PREF_CONNECTION_TYPE, types[1]);

		// types[0] toggles the connection directly. types[1] is also the default when nothing is
		// saved; it opens the device picker when disconnected and toggles the connection when
		// connected. Any other stored value does nothing.
		if (types[0].equals(connectType)) {
			drone.MavClient.toggleConnectionState();
		} else if (types[1].equals(connectType)) {
			if (!drone.MavClient.isConnected()) {
				// Without Bluetooth LE support a toast is shown and no picker opens.
				if (!getActivity().getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_BLUETOOTH_LE)) {
					Toast.makeText(getActivity(), "升级系统到4.3以上", Toast.LENGTH_SHORT).show();
					return;
				}
				BTDeviceListFragment btListFragment = new BTDeviceListFragment();
				btListFragment.show(getChildFragmentManager(), "Device selection dialog");
			} else {
				drone.MavClient.toggleConnectionState();
			}
		}
	}
		
	/**
	 * 保存点信息 
	 * @param view
	 */
	public void onClickSave(View view) {
		// 截取当前地图
		operateMap.mapShot();
		// The map snapshot is requested before the save screen opens. The point passed is whatever
		// the last GPS event wrote, placed in the extras as a serialized object.
		Intent intent = new Intent(getActivity(), PointerSaveActivity_.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("pointerInfo", pointerInfo);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 回到船的位置
	 * @param view
	 */
	public void onClickBackBoat(View view) {
		operateMap.cameraToBoat();
	}

	/**
	 * 更改地图 样式
	 * @param view
	 */
	public void onSwitch(View view) {
		// switchNum alternates between 0 and 1; the icon follows it and the new value goes to
		// switchModel.
		if (switchNum == 0) {
			switchNum = 1;
			((ImageButton)view).setImageResource(R.drawable.ic_button_switch_2);
		} else {
			switchNum = 0;
			((ImageButton)view).setImageResource(R.drawable.ic_button_switch_1);
		}
		operateMap.switchModel(switchNum);
	}
	/**
	 * 是否使用语音播报
	 * @param view
	 */
	public void onSound(View view) {
		// soundEnable starts true; each press flips it, swaps the icon and reports the new state
		// to the host.
		if (soundEnable) {
			((ImageButton)view).setImageResource(R.drawable.ic_button_sound_off);
			soundEnable = false;
		} else {
			((ImageButton)view).setImageResource(R.drawable.ic_button_sound_on);
			soundEnable = true;
		}
		operateMap.setSoundEnable(soundEnable);
	}
	
	/**
	 * 在手动和返航模式之间切换
	 * @param view
	 */
	public void goBack(View view) {
		// Manual mode switches to return-to-launch; any other mode, including auto or RTL,
		// switches to manual.
		if (drone.state.getMode().getName().equals(ApmModes.ROVER_MANUAL.getName())) {
			drone.state.changeFlightMode(ApmModes.ROVER_RTL);
		} else {
			drone.state.changeFlightMode(ApmModes.ROVER_MANUAL);
		}
	}
	
	/**
	 * 响应无人船事件，更新按钮状态和点信息
	 */
	@Override
	public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {
		switch (event) {
		// MODE and TYPE share the icon update: RTL shows the back-home icon, AUTO the auto icon
		// and any other mode the manual icon, the same choice onStart makes.
		case MODE:
		case TYPE:
			if (drone.state.getMode().getName().equals(ApmModes.ROVER_RTL.getName())) {
				goBackButton.setImageResource(R.drawable.ic_button_back_home);
			} else if (drone.state.getMode().getName().equals(ApmModes.ROVER_AUTO.getName())) {
				goBackButton.setImageResource(R.drawable.ic_button_auto);
			} else {
				goBackButton.setImageResource(R.drawable.ic_button_handle);
			}
			break;
		case GPS:
			updatePointerInfo(drone);
			break;
		case DISCONNECTED:
			connectButton.setImageResource(R.drawable.ic_button_disconnect);
			connectedLayout.setVisibility(View.GONE);
			break;
		case CONNECTED:
			connectButton.setImageResource( R.drawable.ic_button_connect);
			connectedLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 更新点信息
	 */
	public void updatePointerInfo(Drone drone) {
		
		GPS gps = drone.GPS;
		try {
			// Any exception in these reads is swallowed; setters that ran before the failing one
			// keep their new values, so the point can hold a new position with an old depth.
			pointerInfo.setLatitude(gps.getPosition().getLat());
			pointerInfo.setLongitude(gps.getPosition().getLng());
			pointerInfo.setTem(drone.fishInfo.temperature);
			// Depth is rounded to one decimal here as a float and again by setDepth; for example
			// 3.47 becomes 3.5.
			pointerInfo.setDepth(Math.round(drone.fishInfo.bottomDepth * 10) / 10.0f);
		} catch (Exception e) {}
	}
	@Override
	public void onStart() {
		// Registering here and removing in onStop limits events to the started span. The icon is
		// set at once because mode changes made while stopped were never delivered.
		drone.events.addDroneListener(this);
		if (drone.state.getMode().getName().equals(ApmModes.ROVER_RTL.getName())) {
			goBackButton.setImageResource(R.drawable.ic_button_back_home);
		} else if (drone.state.getMode().getName().equals(ApmModes.ROVER_AUTO.getName())) {
			goBackButton.setImageResource(R.drawable.ic_button_auto);
		} else {
			goBackButton.setImageResource(R.drawable.ic_button_handle);
		}
		super.onStart();
	}
	
	@Override
	public void onStop() {
		drone.events.removeDroneListener(this);
		super.onStop();
	}
	
	@Override
	public void onDetach() {
		Log.i("myLog", "connect onDetach");
		super.onDetach();
	}
	@Override
	public void onClick(View v) {
		// Routes each button id to its handler; any other id is ignored.
		switch (v.getId()) {
		case R.id.connect_device:
				connectDevice(v);
			break;
		case R.id.connected_save:
			onClickSave(v);
			break;
		case R.id.connected_sound:
			onSound(v);
			break;
		case R.id.connected_back_boat:
			onClickBackBoat(v);
			break;
		case R.id.connected_switch_raw:
			onSwitch(v);
			break;
		case R.id.connected_go_back:
			goBack(v);
			break;
		default:
			break;
		}
	}
}
