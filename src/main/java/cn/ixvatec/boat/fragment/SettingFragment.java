/*
 * Builds the settings screen from the preferences XML, adds four clickable entries, and keeps the
 * summaries of several stored preferences in step with their values. onCreate gets the shared
 * Drone from the application, adds the entries and fills the first summaries, then registers for
 * preference changes; onDestroy unregisters. onSharedPreferenceChanged rewrites the summary of
 * whichever known key changed, using the same defaults as onCreate. onPreferenceClick opens an
 * activity for an entry, or flips the static isRun flag, passes it to the drone's MavClient and
 * finishes the host activity.
 */
package cn.ixvatec.boat.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import cn.ixvatec.boat.ImuActivity;
import cn.ixvatec.boat.ParamsActivity_;
import cn.ixvatec.boat.R;
import cn.ixvatec.boat.RadioActivity_;
import cn.ixvatec.boat.TcActivity_;
import cn.ixvatec.boat.app.MyApplication;

import org.britevel.core.drone.Drone;

@SuppressLint("NewApi") public class SettingFragment extends PreferenceFragment 
						implements SharedPreferences.OnSharedPreferenceChangeListener,Preference.OnPreferenceClickListener{

	String[] mapTypeNames = null;
	String[] mapUser = null;
	/**
	 * Static, so the run state outlives this fragment and sets the entry's title the next time the
	 * screen is built.
	 */
	public static boolean isRun=false;
	boolean isChina = true;
	int mySwitch = -1;
	Drone drone;
	/**
	 * Index into mapUser, read from pref_map_user; onSharedPreferenceChanged refreshes the map
	 * type summary only while it is 0.
	 */
	int user;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		drone = ((MyApplication) getActivity().getApplicationContext()).drone;
		
		drone.parameters.ReadParameter("FS_GCS_ENABLE");
		drone.parameters.ReadParameter("FS_GCS_ENABLE");
		drone.parameters.ReadParameter("FS_GCS_ENABLE");
		
		addPreferencesFromResource(R.xml.preferences);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Registered with this fragment as listener until onDestroy; summaries below update
		// through onSharedPreferenceChanged.
		prefs.registerOnSharedPreferenceChangeListener(this);
		
		// Both categories are looked up by key in R.xml.preferences; if a key is absent,
		// findPreference returns null and addPreference below throws.
		PreferenceCategory configs = (PreferenceCategory) findPreference("pc_config_imu");
		PreferenceCategory paramParams= (PreferenceCategory) findPreference("key_param_param");
		
		Preference imuP = new Preference(getActivity());
		imuP.setKey("Imu");
		imuP.setOnPreferenceClickListener(this);
		imuP.setTitle(R.string.config_imu);
		configs.addPreference(imuP);
		
		Preference radioP = new Preference(getActivity());
		radioP.setKey("Radio");
		radioP.setOnPreferenceClickListener(this);
		radioP.setTitle(R.string.config_raido);
		configs.addPreference(radioP);
		
		Preference tc = new Preference(getActivity());
		tc.setKey("TC");
		tc.setOnPreferenceClickListener(this);
		tc.setTitle(R.string.tc_name);
		configs.addPreference(tc);
		
		// The title is chosen from isRun, which a press of this entry flips, so the title follows
		// the state left by the previous press.
		Preference fishingRun=new Preference(getActivity());
		fishingRun.setKey("fishingRun");
		fishingRun.setOnPreferenceClickListener(this);
		if(!isRun){
			fishingRun.setTitle(R.string.begion_run);
		}else{
			fishingRun.setTitle(R.string.end_run);
		}
		paramParams.addPreference(fishingRun);
		
		mapTypeNames = getActivity().getResources().getStringArray(R.array.map_type_name);
		mapUser = getActivity().getResources().getStringArray(R.array.map_user);
		
		findPreference("pref_alart_distance").setSummary(prefs.getString("pref_alart_distance", "10"));
		findPreference("pref_pointer_guide").setSummary(prefs.getString("pref_pointer_guide", "100"));
		findPreference("pref_path_size").setSummary(prefs.getString("pref_path_size", "100"));
		// Stored values are strings, so the map type is parsed into an index into map_type_name;
		// for example, "2" shows element 2. A value that is not a number, or is outside the array,
		// throws here.
		findPreference("pref_map_type").setSummary(mapTypeNames[Integer.parseInt(prefs.getString("pref_map_type", "0"))]);
		// The default "1" picks the second map_user entry; user is kept for the change listener.
		user=Integer.parseInt(prefs.getString("pref_map_user", "1"));
		findPreference("pref_map_user").setSummary(mapUser[user]);
		findPreference("pref_alert_v").setSummary(prefs.getString("pref_alert_v", "5.5"));

	}
	
	@Override
	public void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if("pref_map_type".equals(key)){
			int mapType = Integer.parseInt(prefs.getString(key, "0"));
			// The map type summary changes only while user is 0; for any other user the summary
			// set in onCreate is left as it is.
			if(user==0)
				if(mapTypeNames != null){
					findPreference(key).setSummary(mapTypeNames[mapType]);
				}
			
		}else if("pref_map_user".equals(key)){
			if(mapUser != null){
				// user is updated before the summary, so later map type changes are checked
				// against the new value.
				user=Integer.parseInt(prefs.getString(key, "1"));
				findPreference(key).setSummary(mapUser[user]);
				// getActivity() is null once the fragment is detached; the listener is unregistered
				// in onDestroy, before that.
				if(getActivity()!=null)
					Toast.makeText(getActivity(), R.string.toast_tip_back, Toast.LENGTH_SHORT).show();;
			}
		}else if("pref_alart_distance".equals(key)){
			findPreference(key).setSummary(prefs.getString(key, "10"));
		}else if("pref_pointer_guide".equals(key)){
			findPreference(key).setSummary(prefs.getString(key, "100"));
		}else if("pref_path_size".equals(key)){
			findPreference(key).setSummary(prefs.getString(key, "100"));
		}else if("pref_language_set".equals(key)){
		}else if("pref_connection_type".equals(key)){
			// Falls back to BLUETOOTH when the key has no stored value.
			findPreference(key).setSummary(prefs.getString(key, "BLUETOOTH"));
		}else if("pref_alert_v".equals(key)){
			findPreference(key).setSummary(prefs.getString(key, "5.5"));
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Stays null on the fishingRun branch, so only the branches that navigate start an
		// activity.
		Intent intent = null;
		if(preference.getKey().equals("Imu")){
			intent = new Intent(getActivity(),ImuActivity.class);
		}else if(preference.getKey().equals("Radio")){
			intent = new Intent(getActivity(),RadioActivity_.class);
		}else if(preference.getKey().equals("TC")){
			intent = new Intent(getActivity(),TcActivity_.class);
		}else if(preference.getKey().equals("fishingRun")){
			// Flips the static flag and sends the new state through setModeRun; finishing the host
			// activity closes the screen, so the title is rebuilt when it is next opened.
			if(isRun){
				isRun=false;
				drone.MavClient.setModeRun(false);
			}else{
				isRun=true;
				drone.MavClient.setModeRun(true);
			}
			getActivity().finish();
		}else{
			// Any key other than the four above falls through to ParamsActivity_.
			intent=new Intent(getActivity(),ParamsActivity_.class);
		}
		if(intent != null)
			startActivity(intent);
		// Returning true reports the click as handled.
		return true;
	}
}
