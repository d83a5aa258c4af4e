/*
 * Holds one sample record: a formatted time, a position, water readings and byte counters. Storing
 * a record raises a SAMPLEBOAT drone event, and clone lets a caller keep a copy before the next
 * record overwrites the fields.
 */
package org.britevel.core.drone.variables;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;

public class SamplePoint extends DroneVariable implements Cloneable{
	
	public SamplePoint(Drone myDrone) {super(myDrone);}
	
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public String time;
	public float lat;
	public float lng;
	public float waterV;
	public byte wpN;
	public byte waterN;
	public byte depth;
	
	public void setValue(long time,float lat,float lng,float waterV,byte wpN,byte waterN,byte depth) {
		// The time argument is read as epoch milliseconds and stored as text in the JVM's default
		// time zone.
		this.time=sdf.format(new Date(time));
		this.lat=lat;
		this.lng=lng;
		this.waterV=waterV;
		this.wpN=wpN;
		this.waterN=waterN;
		this.depth=depth;
		this.myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.SAMPLEBOAT);
	}
	
	@Override
	public SamplePoint clone() {
		SamplePoint o = null;
       try{
            o = (SamplePoint)super.clone();
        }catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
	}
}
