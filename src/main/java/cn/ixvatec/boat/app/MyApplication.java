/*
 * Application-wide setup. On create it builds the database, import/export and sound helpers, and a
 * Drone wired to a MAVLinkClient, an elapsed-realtime clock, a main-thread Handler and
 * preferences. As the client's input stream, it passes each incoming MAVLink message to a
 * MavLinkMsgHandler and turns connect and disconnect notices into drone events. It also keeps the
 * latest map screenshot and hands it to whichever listener is registered. The map provider is
 * picked from a stored preference.
 */
package cn.ixvatec.boat.app;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import cn.ixvatec.boat.communication.service.MAVLinkClient;
import cn.ixvatec.boat.helper.ImportExportHelper;
import cn.ixvatec.boat.helper.PointerInfoDatabaseHelper;
import cn.ixvatec.boat.helper.SoundPoolHelper;
import cn.ixvatec.boat.helper.SpeechToastHelper;
import cn.ixvatec.boat.map.content.MapAplication;
import cn.ixvatec.boat.util.Prefs;

import com.IxbeNex.Messages.MAVLinkMessage;

import java.util.Locale;

import org.britevel.core.MAVLink.MAVLinkStreams;
import org.britevel.core.MAVLink.MavLinkMsgHandler;
import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;

public class MyApplication extends MapAplication implements MAVLinkStreams.MavlinkInputStream {
    public Drone drone;
    private MavLinkMsgHandler mavLinkMsgHandler;
    public PointerInfoDatabaseHelper dbHelper;
    public ImportExportHelper ieHelper;
    public SoundPoolHelper soundPool;
    public SpeechToastHelper speechToastHelper;
    /**
     * Held across listener changes; a new listener receives the current bitmap at once, which may
     * still be null.
     */
    private Bitmap bitMap=null;
    private OnShotMapListener shotListener=null;
    public void setShotListener(OnShotMapListener shotListener) {
        this.shotListener=shotListener;
        if(shotListener!=null) {
            shotListener.setShotMapDrable(bitMap);
        }
    }

    public void setBitMap(Bitmap myBitMap){
        // The old bitmap is recycled before it is replaced, so a listener must not keep drawing
        // the previous bitmap after a new one is set.
        if(bitMap!=null&&!bitMap.isRecycled()){
            bitMap.recycle();
            bitMap=null;
        }
        System.gc();
        bitMap=myBitMap;
        if(shotListener!=null) {
            shotListener.setShotMapDrable(bitMap);
        }
    }

    public interface OnShotMapListener {
        void setShotMapDrable(Bitmap myBitMap);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        ieHelper = new ImportExportHelper(this);
        dbHelper = new PointerInfoDatabaseHelper(this);
        soundPool = new SoundPoolHelper().init(this);

        // This application is passed both as context and as the input stream, so the client's
        // messages and connection changes arrive at the notify methods below.
        MAVLinkClient MAVClient = new MAVLinkClient(this,this);


        // Create a drone instance
        DroneInterfaces.Clock clock = new DroneInterfaces.Clock() {
            @Override
            public long elapsedRealtime() {
                return SystemClock.elapsedRealtime();
            }
        };
        DroneInterfaces.Handler handler = new DroneInterfaces.Handler() {
            // Created in onCreate on the main thread, so runnables the drone posts run on the main
            // looper.
            Handler handler = new Handler();

            @Override
            public void removeCallbacks(Runnable thread) {
                this.handler.removeCallbacks(thread);
            }

            @Override
            public void postDelayed(Runnable thread, long timeout) {
                this.handler.postDelayed(thread, timeout);
            }
        };


        drone = new Drone(MAVClient, clock, handler, new Prefs(this));
        // Built after the drone because it needs it; incoming messages are forwarded to it in
        // notifyReceivedData.
        mavLinkMsgHandler = new MavLinkMsgHandler(drone);
    }

    @Override
    public void setMapUser() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The default is "1". A value of 1 selects AMAP and any other number selects GOOGLEMAP; a
        // value that is not a number makes parseInt throw NumberFormatException.
        String userId=sp.getString("pref_map_user","1");
        int id=Integer.parseInt(userId);
        if(id==1){
            mapUser= MapAplication.MapUser.AMAP;
        }else {
            mapUser= MapAplication.MapUser.GOOGLEMAP;
        }
    }

    @Override
    public void notifyReceivedData(MAVLinkMessage msg) {
        mavLinkMsgHandler.receiveData(msg);
    }

    /**
     * speechToastHelper stays null until this is called with a locale.
     */
    public void setInitSpeech(Locale loacl){
        speechToastHelper=new SpeechToastHelper(this,loacl);
    }

    @Override
    public void notifyConnected() {
        drone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.CONNECTED);
    }

    @Override
    public void notifyDisconnected() {
        drone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.DISCONNECTED);
    }
}
