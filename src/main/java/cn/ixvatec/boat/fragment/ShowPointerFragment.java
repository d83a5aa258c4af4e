/*
 * Shows one pointer's fields in a form and returns the pointer with its name taken from the form.
 * onAttach gets the pointer from the host activity through ObtainPointer. Once the annotated views
 * are bound, afterView fills them. getPointerInfo copies the name field back, so it is only valid
 * after the views are bound.
 */
package cn.ixvatec.boat.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import cn.ixvatec.boat.R;
import cn.ixvatec.boat.entity.PointerInfo;
import cn.ixvatec.boat.util.DateUtil;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.scroll_pointer_params)
public class ShowPointerFragment extends Fragment{
	public PointerInfo pointerInfo = null;
	
	@ViewById(R.id.pointer_name_text)
	EditText textName;
	
	@ViewById(R.id.pointer_time_text)
	EditText textTime;
	
	@ViewById(R.id.pointer_lon_text)
	EditText textLon;
	
	@ViewById(R.id.pointer_lat_text)
	EditText textLat;
	
	@ViewById(R.id.pointer_depth_text)
	EditText textDepth;
	
	@ViewById(R.id.pointer_tem_text)
	EditText textTem;
	
	/**
	 * The host activity has to implement this to supply the pointer to show; onAttach throws
	 * otherwise.
	 */
	public interface ObtainPointer{
		public PointerInfo getPointer();
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		try{
			ObtainPointer op = (ObtainPointer) activity;
			pointerInfo = op.getPointer();
		}catch(ClassCastException e){
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}
	
	@AfterViews
	public void afterView(){
		// A pointer that already has a name shows it read-only; a pointer without a name leaves
		// the field editable.
		if(pointerInfo.getPointerName() != null){
			textName.setText(pointerInfo.getPointerName());
			textName.setEnabled(false);
		}
		// A missing date is replaced with the current time and written into pointerInfo, so the
		// returned pointer carries it.
		if(pointerInfo.getDate() == null){
			pointerInfo.setDate(new Date());
		}
		
		textTime.setText(DateUtil.getDateTimeString(pointerInfo.getDate()));
		textLon.setText(pointerInfo.getLongitudeStr());
		textLat.setText(pointerInfo.getLatitudeStr());
		textDepth.setText(String.valueOf(pointerInfo.getDepth()));
		textTem.setText(String.valueOf(pointerInfo.getTem()));
	}
	
	public PointerInfo getPointerInfo()
	{
		// The name is always overwritten from the field, even when the field is disabled; in that
		// case it still holds the original name.
		pointerInfo.setPointerName(textName.getText().toString());
		return pointerInfo;
	}
}
