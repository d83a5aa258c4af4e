package cn.ixvatec.boat.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import cn.ixvatec.boat.R;
import cn.ixvatec.boat.entity.PointerInfo;
import cn.ixvatec.boat.map.MapEntity.CustomLatLng;
import cn.ixvatec.boat.util.ConvertUtil;

import org.britevel.core.MAVLink.MavLinkModes;
import org.britevel.core.drone.Drone;

/**
 * Confirmation dialogs for deleting, renaming and going to a pointer. Each action runs only after
 * the user presses OK.
 */
public class DialogBulider {

	public interface ButtonEvent {
		void doModifyButtonEvent(PointerInfo pointerInfo);

		void doDeleteButtonEvent();

		void doLongDeleteButtonEvent(PointerInfo pointerInfo);
	}

	private Context context;
	private ButtonEvent buttonEvent;

	public DialogBulider(Context context, ButtonEvent buttonEvent) {
		this.context = context;
		this.buttonEvent = buttonEvent;
	}

	/**
	 * For the go-to dialog only; the pointer dialogs need a ButtonEvent.
	 */
	public DialogBulider(Context context) {
		// buttonEvent is null here, so only bulidGoto may be used.
		this(context, null);
	}

	/**
	 * Deletes one pointer, named in the message.
	 */
	public void bulidDeletePointer(final PointerInfo pointerInfo) {
		new AlertDialog.Builder(context).setTitle(R.string.delete)
				.setMessage(pointerInfo.getPointerName())
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						buttonEvent.doLongDeleteButtonEvent(pointerInfo);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * Deletes the checked pointers.
	 */
	public void bulidDeletePointer() {
		new AlertDialog.Builder(context).setTitle(R.string.manager_delete)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						buttonEvent.doDeleteButtonEvent();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * Renames the pointer in place with the edited text, then reports it.
	 */
	public void bulidModifyPointer(final PointerInfo pointerInfo) {
		// A new EditText is built for each dialog and prefilled with the current name.
		final EditText editName = new EditText(context);
		editName.setHint(R.string.manager_name_hint);
		editName.setText(pointerInfo.getPointerName());
		new AlertDialog.Builder(context).setTitle(R.string.update).setView(editName)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The name is changed in the passed object, even to an empty string,
						// before the callback. Cancel leaves it unchanged.
						pointerInfo.setPointerName(editName.getText().toString());
						buttonEvent.doModifyButtonEvent(pointerInfo);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * latLng is GPS (WGS-84). OK sends it to the boat as a guided point, then tells gotoHere (if
	 * any) so the goal can be marked.
	 */
	public void bulidGoto(final Drone drone, final CustomLatLng latLng,
			final MapRelativeLayout.OnGotoHere gotoHere) {
		// Each coordinate is shown as D°M'S" on its own line, with a minus sign for south or west.
		String message = context.getString(R.string.label_latitude) + " "
				+ ConvertUtil.convertToSexagesimal(latLng.lat) + "\n"
				+ context.getString(R.string.label_longitude) + " "
				+ ConvertUtil.convertToSexagesimal(latLng.lng);
		new AlertDialog.Builder(context).setTitle(R.string.popup_goto_here).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MavLinkModes.sendGuidedPoint(drone, latLng.lat, latLng.lng);
						// The goal is reported only after the guided point has been handed to
						// sendGuidedPoint.
						if (gotoHere != null) {
							gotoHere.gotoHere(latLng);
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
