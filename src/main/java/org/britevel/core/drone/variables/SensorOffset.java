/*
 * Copies the magnetometer offsets from a sensor-offsets message into three public shorts;
 * setValues raises no drone event.
 */
package org.britevel.core.drone.variables;

import com.IxbeNex.Messages.ardupilotmega.msg_sensor_offsets;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneVariable;

public class SensorOffset extends DroneVariable {
	public short imuX, imuY, imuZ;
	
	public SensorOffset(Drone myDrone) {super(myDrone);}
	
	public void setValues(msg_sensor_offsets msg){
		imuX = msg.mag_ofs_x;
		imuY = msg.mag_ofs_y;
		imuZ = msg.mag_ofs_z;
	}
}
