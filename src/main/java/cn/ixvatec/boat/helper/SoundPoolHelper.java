/*
 * Loads two alarm sounds into a SoundPool that plays one stream at a time and plays each one on
 * request; init must be called before either play method.
 */
package cn.ixvatec.boat.helper;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import cn.ixvatec.boat.R;

public class SoundPoolHelper {
	
	SoundPool pool;
	int fishid,batteryId;
	
	public SoundPoolHelper init(Context context){
		pool= new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
		// load works in the background, so a play right after init may be silent.
		fishid=pool.load(context, R.raw.fish_alarm, 0);
		batteryId=pool.load(context, R.raw.battery_alarm, 0);
		return this;	
	}
	
	public void soundFish(){
		pool.play(fishid, 1, 1, 0, 0, 1);
	}
	
	public void soundBattery(){
		pool.play(batteryId, 1, 1, 0, 0, 1);
	}

}
