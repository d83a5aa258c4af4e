/*
 * Draws an on-screen joystick and turns drags into RC override messages for rcValues[0] and
 * rcValues[1] of a Drone. setDroneShow or initWithDrone must first load min, max and trim limits
 * from the drone's RC1_* and RC2_* parameters. onTouch uses those limits to map the knob offset to
 * channel values. Touch down records the centre, every fifth move event redraws the knob and
 * sends, and touch up sends trim values and then zeros. onTouch and onDraw share all state through
 * fields, and initWithDrone also writes the limits from a background thread.
 */
package cn.ixvatec.boat.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cn.ixvatec.boat.R;

import java.util.HashMap;
import java.util.Map;

import org.britevel.core.MAVLink.MavLinkRC;
import org.britevel.core.drone.Drone;
import org.britevel.core.parameters.Parameter;

public class HandShackView extends View implements View.OnTouchListener {

	/**
	 * Diameters in pixels of the base and knob circles; half the base diameter, 75, is both the
	 * largest knob offset and the full-deflection distance in the channel mapping.
	 */
	private static float bigImageSize = 150f;
	private static float smallImageSize =70f;
    
	private Paint paintBigSycle;

	private Paint paintSmallSycle;

	private float downX;
	private float downY;

	private float x;
	private float y;
	private float oldAngle;

	private boolean isMove;

	private boolean isDown;

	private int moveCount;

	private double reValueD;

	public HandShackView(Context context,AttributeSet attrs) {
		super(context,attrs);
        
		setOnTouchListener(this);
		
		paintBigSycle = new Paint();
		paintBigSycle.setStyle(Paint.Style.FILL);
		paintBigSycle.setColor(Color.argb(119,255,97,0));
		paintBigSycle.setAntiAlias(true);
		
		paintSmallSycle = new Paint();
		paintSmallSycle.setStyle(Paint.Style.FILL);
		paintSmallSycle.setColor(Color.argb(170,255,97,0));
		paintSmallSycle.setAntiAlias(true);
	}
	/**
	 * Limits for rcValues[0], driven by horizontal drag; they stay -1 until parameters are loaded.
	 */
	private double maxValueD = -1;
	private double minValueD = -1;
	private double midValueD = -1;
	
	private double maxValueG = -1;
	private double minValueG = -1; 
	private double midValueG = -1; 
	
	
	/**
	 * Only indices 0 and 1 are ever written, so the other six entries go out as 0 in every
	 * override message.
	 */
	private int[] rcValues = new int[8];
	
	private Drone drone;
	
	private boolean isShow;
	
	private Handler handler = new Handler();
	
	Map<String, Parameter> maps = new HashMap<String,Parameter>();
	
	/**
	 * Copies the seven parameters from the drone's cache without requesting them; if any is
	 * missing, the view is hidden and the limit fields keep their previous values.
	 */
	public void setDroneShow(Drone drone, boolean isShow){
		this.drone = drone;
		this.isShow = isShow;
		
		maps.put("RC1_MIN", drone.parameters.getParamter("RC1_MIN"));
		maps.put("RC1_MAX", drone.parameters.getParamter("RC1_MAX"));
		maps.put("RC1_TRIM", drone.parameters.getParamter("RC1_TRIM"));
		maps.put("RC1_REV", drone.parameters.getParamter("RC1_REV"));
		
		maps.put("RC2_MIN", drone.parameters.getParamter("RC2_MIN"));
		maps.put("RC2_MAX", drone.parameters.getParamter("RC2_MAX"));
		maps.put("RC2_TRIM", drone.parameters.getParamter("RC2_TRIM"));
		
		
		if(maps.get("RC1_MIN")==null || maps.get("RC1_MAX")==null || maps.get("RC1_TRIM")==null || maps.get("RC1_REV")==null
				|| maps.get("RC2_MIN")==null || maps.get("RC2_MAX")==null || maps.get("RC2_TRIM")==null){
			this.setVisibility(View.GONE);
			return;
		}
		
		if(isShow){
			this.setVisibility(View.VISIBLE);
			
			minValueD = maps.get("RC1_MIN").value;
			maxValueD = maps.get("RC1_MAX").value;
			midValueD = maps.get("RC1_TRIM").value;
			
			reValueD = maps.get("RC1_REV").value;
			
			
			minValueG = maps.get("RC2_MIN").value;
			maxValueG = maps.get("RC2_MAX").value;
			midValueG = maps.get("RC2_TRIM").value;
		}else{
			this.setVisibility(View.GONE);
		}
		
	}
	
	public void initWithDrone(){
		// Runs off the UI thread because readParamer can sleep up to 3.5 s per parameter. If a
		// parameter is still missing after its retries, the .value access throws and the catch
		// ends the thread without showing the tip.
		new Thread(){
			public void run() {
				try {
					readParamer("RC1_MIN");
					minValueD = maps.get("RC1_MIN").value;
					
					readParamer("RC1_MAX");
					maxValueD = maps.get("RC1_MAX").value;
					
					readParamer("RC1_TRIM");
					midValueD = maps.get("RC1_TRIM").value;
					
					readParamer("RC1_REV");
					reValueD = maps.get("RC1_REV").value;
					
					readParamer("RC2_MIN");

					minValueG = maps.get("RC2_MIN").value;
					readParamer("RC2_MAX");

					maxValueG = maps.get("RC2_MAX").value;
					readParamer("RC2_TRIM");

					midValueG = maps.get("RC2_TRIM").value;
					
					// The handler was created with the view, so the toast and visibility change
					// run on that thread, not on this worker.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(getContext(), R.string.tip_hand, Toast.LENGTH_SHORT).show();
							testSuccess();
						}
					});
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	/**
	 * Makes at most five tries and stops requesting once the cache returns a value. While
	 * disconnected it only rechecks the cache with no wait.
	 */
	private void readParamer(String name) throws InterruptedException{
		//如果5次都没有获取到参数，就不要获取了
		for (int i = 0; i < 5; i++) {
			if(maps.get(name) == null){
				if(drone.MavClient.isConnected()){
					drone.parameters.ReadParameter(name);
					Thread.sleep(700);
				}
				maps.put(name, drone.parameters.getParamter(name));
			}
		}
	}
	
	private void testSuccess(){
		if(!isShow){
			this.setVisibility(View.GONE);
		}else{
			this.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Refreshes the map from the cache only; the limit fields and visibility are left untouched.
	 */
	public void hadInitParamer() {
		
		maps.put("RC1_MIN", drone.parameters.getParamter("RC1_MIN"));
		maps.put("RC1_MAX", drone.parameters.getParamter("RC1_MAX"));
		maps.put("RC1_TRIM", drone.parameters.getParamter("RC1_TRIM"));
		maps.put("RC1_REV", drone.parameters.getParamter("RC1_REV"));
		
		maps.put("RC2_MIN", drone.parameters.getParamter("RC2_MIN"));
		maps.put("RC2_MAX", drone.parameters.getParamter("RC2_MAX"));
		maps.put("RC2_TRIM", drone.parameters.getParamter("RC2_TRIM"));
	}

	private float drawDownX;
	private float drawDownY;
	@Override
	@SuppressLint("DrawAllocation")
	public void onDraw(Canvas canvas) {
		canvas.drawColor(Color.argb(0, 0, 0,0));
		// Keeps the base 110 pixels (75 + 35) from every edge so both circles fit; a touch at y =
		// 40 is drawn at y = 110. The offset math in onTouch still uses the raw down point.
		if(isDown){
			//限制绘制
			this.drawDownY = this.downY;
			this.drawDownX = this.downX;
			//下越界
			if(this.downY +bigImageSize/2+smallImageSize/2 > this.getHeight()){
				drawDownY = getHeight()-bigImageSize/2-smallImageSize/2;
			}
			//上越界
			if(this.downY -bigImageSize/2-smallImageSize/2 < 0){
				drawDownY = bigImageSize/2+smallImageSize/2;
			}
			//右越界
			if(this.downX +bigImageSize/2+smallImageSize/2 > this.getWidth()){
				drawDownX = getWidth()-bigImageSize/2-smallImageSize/2;
			}
			//左越界
			if(this.downX -bigImageSize/2-smallImageSize/2 < 0){
				drawDownX = bigImageSize/2+smallImageSize/2;
			}
			
			canvas.drawCircle(drawDownX, drawDownY, bigImageSize/2, paintBigSycle);
			canvas.drawCircle(drawDownX, drawDownY, smallImageSize/2, paintSmallSycle);
		}
		if(isMove){
			canvas.drawCircle(drawDownX, drawDownY, bigImageSize/2, paintBigSycle);
			canvas.drawCircle(drawDownX+x, drawDownY+y, smallImageSize/2, paintSmallSycle);
		}
	}
	
	
	/**
	 * Distance from the touch-down point, capped at 75 so the knob never leaves the base; a
	 * 200-pixel drag yields 75.
	 */
	private double getPointsLength(float endX,float endY){
		double result = Math.sqrt((endY-this.downY)*(endY-this.downY) + (endX-this.downX)*(endX-this.downX));
		
		if(result > bigImageSize/2){
			result = bigImageSize/2;
		}
		
		return result;
	}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			this.downX = event.getX();
			this.downY = event.getY();
			isDown = true;
			isMove = false;
			invalidate();
		}else if(event.getAction() == MotionEvent.ACTION_MOVE){
			float lastX = event.getX();
			float lastY = event.getY();
			
			// Direction of the drag; unlike a slope it stays finite for a straight up or down drag
			// and for no drag at all.
			double angle = Math.atan2(lastY-downY, lastX-downX);
			
			// Splits the capped length r along that direction: x = r·|cos|, y = r·|sin|.
			// Example: r = 75 at 45° gives x = y ≈ 53.
			x = (float) Math.abs(getPointsLength(lastX, lastY) * Math.cos(angle));
			y = (float) Math.abs(getPointsLength(lastX, lastY) * Math.sin(angle));

			// Upward drag moves toward maxValueG, downward toward minValueG. With trim 1500, min
			// 1100, max 1900 and y = -75: 1500 + (-75)(1500-1900)/75 = 1900.
			if( (lastY-downY) < 0){
				y = -y;
				rcValues[1] = (int) (midValueG+y*(midValueG-maxValueG)/(bigImageSize/2));
			}else{
				rcValues[1] = (int) (midValueG-y*(midValueG-minValueG)/(bigImageSize/2));
			}
			
			// Left drag moves toward minValueD, right toward maxValueD; with the same limits, x =
			// 37.5 gives 1500 - 37.5(1500-1900)/75 = 1700.
			if( (lastX-downX) < 0){
				x = -x;
				rcValues[0] = (int) (midValueD+x*(midValueD-minValueD)/(bigImageSize/2));
			}else{
				rcValues[0] = (int) (midValueD-x*(midValueD-maxValueD)/(bigImageSize/2));
			}
			
			// Any value other than -1 mirrors the channel about its range: 1700 becomes 1100 +
			// 1900 - 1700 = 1300.
			if(reValueD != -1){
				//需要根据reValue来换值
				rcValues[0] = (int) (minValueD+maxValueD-rcValues[0]);
			}
			
			// Four move events only update x, y and rcValues; the fifth redraws and sends, then
			// the count restarts.
			if(moveCount < 4){
				moveCount++;
			}else{
				moveCount = 0;
				isDown = false;
				isMove = true;
				invalidate();
				oldAngle = (float) Math.toDegrees(y/x);
				
				
				Log.i("myLog9999", "rcValues[0]="+rcValues[0]+"rcValues[1]="+rcValues[1]);
				MavLinkRC.sendRcOverrideMsg(drone, rcValues);
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			this.downX = 0;
			this.downY = 0;
			this.drawDownX = 0;
			this.drawDownY = 0;
			moveCount = 0;
			isDown = false;
			isMove = false;
			
			// Sends trim values three times and then zeros three times, 20 ms apart, which blocks
			// the touch thread for about 120 ms.
			try {
				rcValues[0] = (int) (midValueD);
				rcValues[1] = (int) (midValueG);
				
				MavLinkRC.sendRcOverrideMsg(drone, rcValues);
				Thread.sleep(20);
				
				MavLinkRC.sendRcOverrideMsg(drone, rcValues);
				Thread.sleep(20);
				
				MavLinkRC.sendRcOverrideMsg(drone, rcValues);
				Thread.sleep(20);
				
				
				rcValues[0] = 0;
				rcValues[1] = 0;
				
				
				MavLinkRC.sendRcOverrideMsg(drone, rcValues);
				Thread.sleep(20);
				
				MavLinkRC.sendRcOverrideMsg(drone, rcValues);
				Thread.sleep(20);
				
				MavLinkRC.sendRcOverrideMsg(drone, rcValues);
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			invalidate();
		}
		return true;
	}
}
