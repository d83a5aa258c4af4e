/*
 * Builds an action-bar view of live drone readings, each an icon with text: signal, depth,
 * temperature, satellites, distance home, battery, speed and heading. The constructor works out
 * how much bar width is free. onCreateActionView uses that width to lay out as many readings
 * inline as fit, and puts the rest in a drop-down popup behind an info button. As a drone
 * listener, onDroneEvent routes each event type to the TextView slot it owns. It also counts low
 * battery readings to trigger an alarm sound. addDrone and removeDrone attach and detach the
 * listener.
 */
package cn.ixvatec.boat.action;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ixvatec.boat.R;
import cn.ixvatec.boat.app.MyApplication;
import cn.ixvatec.boat.util.ConvertUtil;
import cn.ixvatec.boat.util.DirectionUtil;

import com.actionbarsherlock.view.ActionProvider;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;

public class StatueActionProvider extends ActionProvider implements View.OnClickListener, DroneInterfaces.OnDroneListener {
	/**
	 * H lays a reading out inline with a vertical divider, and V lays it out as a row in the
	 * popup.
	 */
	public static enum Type { V, H, N }
	/**
	 * Number of battery readings in a row that fell below alertV while sound was on.
	 */
	public  int num;
	/**
	 * Free action-bar width in dp, the screen width less 150dp.
	 */
	public int width=0;
	public boolean batterySound=true;
	Drone drone=null;
	/**
	 * The order of the icons fixes each reading's slot in textViews: 0 signal, 1 depth, 2
	 * temperature, 3 satellites, 4 distance, 5 battery, 6 speed, 7 heading.
	 */
	public int[] resIds= { R.drawable.ic_show_sign, R.drawable.ic_show_depth, R.drawable.ic_show_tem,
						R.drawable.ic_show_num, R.drawable.ic_show_distance, R.drawable.ic_show_battery,
						R.drawable.ic_show_speed, R.drawable.ic_show_direction };
	/**
	 * Slots stay null until onCreateActionView fills them, which is why each update checks its
	 * slot first.
	 */
	TextView[] textViews= new TextView[ 8 ];
	PopupWindow popupWindow=null;
	DirectionUtil du=null;
	public float alertV;
	public Context context;
	
	
	public void setBatterySound( boolean b ) {
		this.batterySound = b;
	}
	
	public void setAlartV( float v ) {
		this.alertV=v;
	}
	
	
	public void addDrone ( Drone drone ) {
		drone.events.addDroneListener( this );
	}
	
	public void removeDrone ( Drone drone ) {
		drone.events.removeDroneListener( this );
		if ( popupWindow != null ) {
			popupWindow.dismiss();
		}
	}
	
	public StatueActionProvider( Context context ) {
		super( context );
		this.context=context;
		this.drone = ( ( MyApplication ) context.getApplicationContext() ).drone;
		// The preference is stored as a string; parseFloat throws NumberFormatException if it is
		// not numeric.
		alertV = Float.parseFloat( PreferenceManager.getDefaultSharedPreferences( context )
				.getString( "pref_alert_v", "5.5" ) );
		WindowManager wm=( WindowManager ) context.getSystemService( Context.WINDOW_SERVICE );
		// The screen width is in pixels, so 150dp is converted to pixels, subtracted, and the
		// result converted back to dp.
		this.width=ConvertUtil.px2dip( context, wm.getDefaultDisplay().getWidth() 
				- ConvertUtil.dip2px( context, 150) );
	}
	
	@Override
	public View onCreateActionView() {
		LinearLayout layout = new LinearLayout( context );
		LinearLayout.LayoutParams layoutTextView = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
		layout.setLayoutParams( layoutTextView );
		layout.setGravity( Gravity.RIGHT | Gravity.CENTER_VERTICAL );
		
		du = new DirectionUtil( context.getResources().getStringArray( R.array.direction ) );
		// Items that no longer fit in the action bar go into a popup behind an info button
		for( int i=0; i<resIds.length; i++ ) {
			// Each inline reading is charged 90dp. For example, with width 500 the slots give 500,
			// 410, 320 and 230 for i 0 to 3, and 140 at i=4, so readings 0 to 3 sit inline and 4
			// to 7 move to the popup.
			if ( width-i*90 <= 160) {
				addInfoWindowView( layout );
				popupWindow = bulidPopup( i );
				break;
			}
			// Once the loop breaks, the slots from i onward are filled by bulidPopup instead.
			textViews[ i ] = bulidTextView( resIds[ i ], Type.H, layout );
		}
		
		if ( drone !=null ) {
			// Shows satellite data straight away rather than leaving the placeholder until the
			// next GPS event.
			updateGps( drone );
		}
		
		return layout;
	}
	
	public TextView bulidTextView( int resId, Type t, ViewGroup viewGroup ) {
		LinearLayout.LayoutParams layoutTextView = null;
		if ( Type.H.equals( t ) ) {
			layoutTextView = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		} else if ( Type.V.equals( t ) ) {
			layoutTextView = new LinearLayout.LayoutParams( ConvertUtil.dip2px( context, 150 ), LinearLayout.LayoutParams.WRAP_CONTENT );
			layoutTextView.bottomMargin = ConvertUtil.dip2px( context, 10 );
			layoutTextView.topMargin = ConvertUtil.dip2px( context, 10 );
		}
		layoutTextView.leftMargin = ConvertUtil.dip2px( context, 10 );
		layoutTextView.rightMargin = ConvertUtil.dip2px( context, 10 );
		TextView textView = new TextView( context );
		textView.setLayoutParams( layoutTextView );
		textView.setCompoundDrawablesWithIntrinsicBounds( context.getResources().getDrawable( resId ), null, null, null );
		// The placeholder stays until the first event for this slot arrives.
		textView.setText( "----" );
		textView.setTextSize( 18.0f );
		textView.setTextColor( Color.WHITE );
		textView.setGravity( Gravity.CENTER );
		textView.setCompoundDrawablePadding( ConvertUtil.dip2px( context, 10 ) );
		viewGroup.addView( textView );

		LinearLayout.LayoutParams layoutMarker = null;
		TextView textViewMarker = null;
		if ( Type.H.equals( t ) ) {
			layoutMarker = new LinearLayout.LayoutParams( 2, LinearLayout.LayoutParams.MATCH_PARENT );
			textViewMarker = new TextView( context );
			textViewMarker.setBackgroundColor( 0xFF778899 );
			textViewMarker.setLayoutParams( layoutMarker );
			viewGroup.addView( textViewMarker );
		} else if ( Type.V.equals( t ) ) {
			layoutMarker = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 2 );
			textViewMarker = new TextView( context );
			textViewMarker.setBackgroundResource( android.R.color.white );
			textViewMarker.setLayoutParams( layoutMarker );
			viewGroup.addView( textViewMarker );
		}
		
		return textView;
	}
	
	public void addInfoWindowView( ViewGroup viewGroup ) {
		ImageButton imageButton = new ImageButton( context );
		LinearLayout.LayoutParams layoutImage = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		imageButton.setImageResource( R.drawable.ic_show_info );
		// The colour has zero alpha, so the button background is fully transparent.
		imageButton.setBackgroundColor( 0xFFFFFF );
		imageButton.setLayoutParams( layoutImage );
		imageButton.setOnClickListener( this );
		viewGroup.addView( imageButton );
	}
	
	public PopupWindow bulidPopup( int currectI ) {
		LayoutInflater inflater = LayoutInflater.from( context );
		View view = inflater.inflate( R.layout.popup_action_window, null );
		LinearLayout layout = ( LinearLayout ) view.findViewById( R.id.popup_window_layout );
		// Starts at the first slot that did not fit inline, so each of the eight slots is filled
		// exactly once.
		for( int i=currectI; i<resIds.length; i++ ) {
			textViews[ i ] = bulidTextView( resIds[ i ], Type.V, layout );
		}
		PopupWindow popup=new PopupWindow( view,
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,true );
		// Not focusable, so the popup does not take key focus from the activity; touches outside
		// it close it.
		popup.setFocusable( false );
		popup.setOutsideTouchable( true );
		popup.update();
		return popup;
	}
	
	@Override
	public void onClick( View v ) {
		// Each tap on the info button toggles the popup open or closed.
		if ( popupWindow != null && !popupWindow.isShowing() ) {
			popupWindow.showAsDropDown( v );
		} else {
			popupWindow.dismiss();
		}
	}
	
	@Override
	public void onDroneEvent( DroneInterfaces.DroneEventsType eventType, Drone drone ) {
		switch( eventType ) {
			case SPEED:
				updateSpeed( drone );
				break;
			case BATTERY:
				String update;
				if ( drone == null ) {
					update="----";
				} else {
					update=String.format( "%2.1fv", drone.battery.getBattVolt() );
				}
				if ( textViews[ 5 ] != null ) {
					textViews[ 5 ].setText( update );
					// Sound the alarm after three low readings in a row
					if ( drone.battery.getBattVolt() < alertV && batterySound ) {
						num++;
					} else {
						num=0;
					}
					if ( num==3 ) {
						( ( MyApplication ) context.getApplicationContext() ).
							soundPool.soundBattery();
						num=0;
					}
				}
				break;
			case ATTIUTDE:
				updateYaw( drone );
				break;
			case RADIO:
				if ( textViews[ 0 ] != null ) {
					// The signal strength is shown as a percentage.
					textViews[ 0 ].setText( String.format("%d%%", drone.radio.getSignalStrength() ) );
				}
				break;
			case GPS:
				if ( textViews[ 4 ] != null ) {
					if ( drone == null ) {
						update="--";
					} else {
						update=String.format( "%s", drone.home.getDroneDistanceToHome().toString() );
					}
					textViews[ 4 ].setText( update );
				}
				break;
			case GPS_FIX:
			// Fix changes and satellite-count changes both redraw the same slot.
			case GPS_COUNT:
				updateGps( drone );
				break;
			case DISCONNECTED:
				// Closes an open popup when the link is lost.
				if ( popupWindow != null && popupWindow.isShowing() ) {
					popupWindow.dismiss();
				}
				break;
			case TEM_DEPTH:
				// One event carries both temperature and depth, so both slots are refreshed.
				updateTem( drone );
				updateDepth( drone );
				break;
		}
	}

	public void updateGps( Drone drone ) {
		if ( textViews[ 3 ] != null ) {
			String s;
			if ( drone == null ) {
				s="--";
			} else {
				// Shown as the satellite count and the fix type, separated by a comma.
				s=String.format( "%d,%s", drone.GPS.getSatCount(), drone.GPS.getFixType() );
			}
			textViews[ 3 ].setText( s );
		}
	}

	public void updateSpeed( Drone drone ) {
		if ( textViews[ 6 ] != null ) {
			textViews[ 6 ].setText( String.format("%3.1f", drone.speed.getGroundSpeed() ) );
		}
	}

	public void updateTem( Drone drone ) {
		if ( textViews[ 2 ] != null ) {
			textViews[ 2 ].setText( String.format( "%3.1f", drone.fishInfo.temperature ) );
		}
	}

	public void updateDepth( Drone drone ) {
		if ( textViews[ 1 ] != null ) {
			textViews[ 1 ].setText( String.format( "%3.2f", drone.fishInfo.bottomDepth ) );
		}
	}	
	
	public void updateYaw( Drone drone ) {
		if ( textViews[ 7 ] != null ) {
			// DirectionUtil maps the yaw onto the names from R.array.direction.
			textViews[ 7 ].setText( du.getDirection( drone.orientation.getYaw() ) );
		}
	}
	
}
