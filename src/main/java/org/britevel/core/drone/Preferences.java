package org.britevel.core.drone;

import org.britevel.core.drone.profiles.VehicleProfile;
import org.britevel.core.drone.variables.Type;

/**
 * Settings the drone reads from the app.
 */
public interface Preferences {

	/** Requested stream rates in Hz. */
	class Rates {
		/**
		 * Each field is a rate in Hz for one data stream. Passing 0 to setupStreamRates stops that
		 * stream.
		 */
		public int extendedStatus;
		public int extra1;
		public int extra2;
		public int extra3;
		public int position;
		public int rcChannels;
		public int rawSensors;
		public int rawController;
	}

	Type.FirmwareType getVehicleType();

	VehicleProfile loadVehicleProfile(Type.FirmwareType type);

	Rates getRates();
}
