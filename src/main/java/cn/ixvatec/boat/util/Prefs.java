/*
 * Implements the library's Preferences interface on top of the app's default SharedPreferences. It
 * supplies logging and upload flags, trimmed account credentials and MAVLink stream rates. Vehicle
 * id, vehicle type and vehicle profile are not read from storage; they return an empty string or
 * null.
 */
package cn.ixvatec.boat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.britevel.core.drone.Preferences;
import org.britevel.core.drone.profiles.VehicleProfile;
import org.britevel.core.drone.variables.Type;

public class Prefs implements Preferences {
	public SharedPreferences prefs;

	public Prefs(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean getLogEnabled() {
		return prefs.getBoolean("pref_mavlink_log_enabled", false);
	}

	public boolean getLiveUploadEnabled() {
		return prefs.getBoolean("pref_live_upload_enabled", false);
	}

	public String getDroneshareLogin() {
		// Trimmed, so stray spaces typed around the username or password are dropped; a missing
		// key yields an empty string.
		return prefs.getString("dshare_username", "").trim();
	}

	public String getDronesharePassword() {
		return prefs.getString("dshare_password", "").trim();
	}

	public String getVehicleId() {

		// Always returns an empty string, regardless of what is stored.
		return "";
	}

	@Override
	public Type.FirmwareType getVehicleType() {

		// Returns null, so callers of the interface must handle a missing firmware type.
		return null;
	}

	@Override
	public VehicleProfile loadVehicleProfile(Type.FirmwareType type) {

		// Returns null for every firmware type.
		return null;
	}

	@Override
	public Rates getRates() {

		// Rates are stored as strings, as a list preference would store them, and parsed to ints.
		// A stored non-numeric value throws NumberFormatException.
		Rates rates = new Rates();
		rates.extendedStatus = Integer.parseInt(prefs.getString(
				"pref_mavlink_stream_rate_ext_stat", "5"));
		rates.extra1 = Integer.parseInt(prefs.getString(
				"pref_mavlink_stream_rate_extra1", "10"));
		rates.extra2 = Integer.parseInt(prefs.getString(
				"pref_mavlink_stream_rate_extra2", "5"));
		rates.extra3 = Integer.parseInt(prefs.getString(
				"pref_mavlink_stream_rate_extra3", "2"));
		rates.position = Integer.parseInt(prefs.getString(
				"pref_mavlink_stream_rate_position", "3"));
		rates.rcChannels = Integer.parseInt(prefs.getString(
				"pref_mavlink_stream_rate_rc_channels", "1"));
		rates.rawSensors = Integer.parseInt(prefs.getString(
				"pref_mavlink_stream_rate_raw_sensors", "2"));
		rates.rawController = Integer.parseInt(prefs.getString(
				"pref_mavlink_stream_rate_raw_controller", "3"));
		Log.i("myLog321", "SHEZHI RATE");
		return rates;
	}

}
