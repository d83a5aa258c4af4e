/*
 * Wraps a given map view in a frame with a transparent overlay view on top; the overlay records
 * touch coordinates and acts as the map entity's long-click listener. On a long click while the
 * drone's client is connected, the point is converted to GPS, a distance label is colored by its
 * distance to home, and a popup opens at the last touch point. A popup click dismisses it and
 * starts a worker thread. The worker either sends a home position (the boat's own or the chosen
 * point) and waits for a success or failure event, or posts a goto dialog to the UI thread. The
 * drone listener sets a flag; after its wait the worker removes the listener and shows a failure
 * toast if no result arrived.
 */
package cn.ixvatec.boat.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvatec.boat.R;
import cn.ixvatec.boat.map.MapEntity;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.helpers.coordinates.Coord2D;

/**
 * 事件监听布局
 */
@SuppressLint("RtlHardcoded")
public class MapRelativeLayout extends FrameLayout implements View.OnClickListener {
    /**
     * Last touch position in overlay coordinates, rewritten on every touch event and used as the
     * popup's location.
     */
    int x, y;
    PopupWindow popupWindow = null;
    MapEntity mapEntity = null;
    Drone drone = null;
    /**
     * GPS point from the most recent long click, read by the set-home-here and goto actions.
     */
    MapEntity.CustomLatLng realLatLng;
    /**
     * Cleared before a home command is sent and set by either result event; the worker checks it
     * after its wait to decide whether the command got no reply.
     */
    boolean isRun = false;
    /**
     * Created on the constructing thread and used by the worker thread to post UI work there.
     */
    Handler handler = new Handler();
    DroneInterfaces.OnDroneListener onDroneListener = null;
    TextView textView = null;
    OnGotoHere gotoHere;
    DialogBulider dialogBulider = null;

    public void setOnGotoHere(OnGotoHere gotoHere) {
        this.gotoHere = gotoHere;
    }

    @SuppressLint("ClickableViewAccessibility")
    public MapRelativeLayout(final Context context, View view, MapEntity mapEntity, final Drone drone) {
        super(context, null);
        this.drone = drone;
        this.mapEntity = mapEntity;
        popupWindow = bulidPopup();
        // The overlay is added after the map view so it sits on top; its constructor registers it
        // as the map's long-click listener, so mapEntity must be assigned before this line.
        MyRelativeLayout myrl = new MyRelativeLayout(getContext(), null);
        addView(view);
        LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        myrl.setLayoutParams(layout);
        addView(myrl);

        dialogBulider = new DialogBulider(context);

        // Both SET_SUCCESS and SET_FAIL set isRun, so the worker's own failure toast is suppressed
        // whichever result arrives; only success requests the waypoints again.
        onDroneListener = new DroneInterfaces.OnDroneListener() {
            @Override
            public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone source) {
                switch (event) {// 设置家点成功后刷新航点信息
                    case SET_SUCCESS:
                        isRun = true;
                        drone.waypointManager.getWaypoints();
                        Toast.makeText(context, R.string.set_home_success, Toast.LENGTH_SHORT).show();
                        break;
                    case SET_FAIL:
                        isRun = true;
                        Toast.makeText(context, R.string.set_home_fail, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @SuppressLint("InflateParams")
    private PopupWindow bulidPopup() {
        //PopupWindow弹出视图
        View popuView = LayoutInflater.from(getContext()).inflate(
                R.layout.popup_map_window, null);
        popuView.findViewById(R.id.set_home_this).setOnClickListener(this);
        popuView.findViewById(R.id.set_home_boat).setOnClickListener(this);
        textView = (TextView) popuView.findViewById(R.id.set_goto_here);
        popuView.findViewById(R.id.layout_goto_here).setOnClickListener(this);
        PopupWindow popup = new PopupWindow(popuView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true);
        // With the popup not focusable and outside-touchable, outside touches reach the
        // interceptor below as ACTION_OUTSIDE and close it; returning false leaves the event to
        // default handling.
        popup.setFocusable(false);
        popup.setOutsideTouchable(true);
        popup.update();
        popup.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    closePopup();
                }
                return false;
            }
        });
        return popup;
    }

    private void openPopup() {
        // Shows the popup only if it is not already visible, at x,y relative to this layout with
        // no gravity.
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(MapRelativeLayout.this,
                    Gravity.NO_GRAVITY, x, y);
        }
    }

    private void closePopup() {
        if (popupWindow == null || popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The popup is closed first, and the action runs off the UI thread because it may sleep.
        closePopup();
        new MyThread(v.getId()).start();
    }

    /**
     * 单开线程，处理弹出菜单中的点击操作
     */
    public class MyThread extends Thread {
        int id;

        public MyThread(int id) {
            this.id = id;
        }

        @Override
        public void run() {
            if (id == R.id.set_home_boat) {
                isRun = false;
                drone.events.addDroneListener(onDroneListener);
                drone.home.sendHome();
            } else if (id == R.id.set_home_this) {
                isRun = false;
                drone.events.addDroneListener(onDroneListener);
                drone.home.sendHome(realLatLng.lat, realLatLng.lng);
            } else if (id == R.id.layout_goto_here) {
                // The goto dialog is built on the UI thread; the return skips the wait and
                // listener removal, since no listener was added for this action.
                handler.post(new Thread() {
                    @Override
                    public void run() {
                        dialogBulider.bulidGoto(drone, realLatLng, gotoHere);
                    }
                });
                return;
            }
            // Waits 3000 ms for a result event; for example, if no reply arrives within 3 s, isRun
            // stays false, the listener is removed and a failure toast is posted.
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            drone.events.removeDroneListener(onDroneListener);
            if (!isRun) {
                handler.post(new Thread() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), R.string.set_home_fail, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * 自定义监听View
     */
    public class MyRelativeLayout extends View implements
            OnTouchListener, MapEntity.OnLongMapClickListener {

        public MyRelativeLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            mapEntity.longClickListener = this;
            setOnTouchListener(this);
        }

        @Override
        public void longClick(MapEntity.CustomLatLng latLng) {
            if (drone.MavClient.isConnected()) {// 当前应用已连接飞控
                realLatLng = mapEntity.convertToGps(latLng);
                double distance = drone.home.getDroneDistanceToHome(new Coord2D(realLatLng.lat, realLatLng.lng)).valueInMeters();//计算该点与家点的距离
                // Bands: under 300 m green, 300 to 400 yellow, above 400 and under 500 orange, 500
                // or more red; for example, 450.7 m gives orange and the label "(450m)". A
                // distance of zero or less leaves the label unchanged.
                if (distance > 0) {
                    if (distance < 300) {
                        textView.setTextColor(Color.GREEN);
                    } else if (distance >= 300 && distance <= 400) {
                        textView.setTextColor(Color.YELLOW);
                    } else if (distance > 400 && distance < 500) {
                        textView.setTextColor(Color.argb(255, 255, 90, 0));
                    } else {
                        textView.setTextColor(Color.RED);
                    }
                    textView.setText("(" + (int) distance + "m)");
                }

                // The popup opens at the last recorded touch point whether or not the label was
                // updated.
                openPopup();
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // A new press closes any open popup; coordinates are recorded for every action, and
            // returning false lets the touch continue to the map below.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                closePopup();
            }
            x = (int) event.getX();//当前触摸点
            y = (int) event.getY();
            return false;
        }
    }

    /**
     * Callback passed to the goto dialog along with the chosen GPS point.
     */
    public interface OnGotoHere {
        void gotoHere(MapEntity.CustomLatLng realLatLng);
    }
}
