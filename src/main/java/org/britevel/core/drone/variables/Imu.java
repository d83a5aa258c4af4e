/*
 * Keeps the latest three-axis magnetometer reading taken from a raw IMU message, logs each axis,
 * then raises an IMU_RAW drone event so listeners can read it through the getters.
 */
package org.britevel.core.drone.variables;

import android.util.Log;

import com.IxbeNex.Messages.ardupilotmega.msg_raw_imu;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;

public class Imu extends DroneVariable {
	private float x,y,z;

    public float getX(){
		return  x;
	}
	
	public float getY(){
		return  y;
	}
	
	public float getZ(){
		return  z;
	}
	
	public Imu(Drone myDrone) {
		super(myDrone);
	}
	
	public void setImu(msg_raw_imu msg) {
		x = msg.xmag;
		y = msg.ymag;
		z = msg.zmag;
        Log.i("myLog10", String.valueOf(x));
        Log.i("myLog10", String.valueOf(y));
        Log.i("myLog10", String.valueOf(z));
		// The event fires only after all three axes are stored, so listeners never see a mix of
		// old and new values.
		this.myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.IMU_RAW);
	}
}
