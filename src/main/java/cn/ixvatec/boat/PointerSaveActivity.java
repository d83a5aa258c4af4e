/*
 * Lets the user confirm saving a point. The PointerInfo from the intent is handed to
 * ShowPointerFragment through getPointer, and a map snapshot delivered by the application is shown
 * in the image view. Confirm stores the fragment's point and closes; cancel closes without saving.
 */
package cn.ixvatec.boat;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import cn.ixvatec.boat.app.MyApplication;
import cn.ixvatec.boat.entity.PointerInfo;
import cn.ixvatec.boat.fragment.ShowPointerFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_save_pointer)
public class PointerSaveActivity extends SuperActivity implements MyApplication.OnShotMapListener, ShowPointerFragment.ObtainPointer {
	@ViewById(R.id.image_view)
	ImageView imageView;
	ShowPointerFragment showPointerFragment = null;
	PointerInfo pointerInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs extras with the key pointerInfo; without any extras, getExtras() returns null and
		// this line throws.
		pointerInfo = (PointerInfo) getIntent().getExtras().getSerializable("pointerInfo");
	}

	@AfterViews
	public void afterView() {
		// Registered only after views are bound, because the callback writes to imageView. It is
		// cleared in onDestroy so the application stops calling this activity.
		myApplication.setShotListener(this);
		showPointerFragment = (ShowPointerFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragment_show_pointer);
	}

	@Override
	protected void onDestroy() {
		myApplication.setShotListener(null);
		super.onDestroy();
	}

	@Click(R.id.title_sure)
	public void onSure() {
		// Saves the PointerInfo the fragment returns, not the field read from the intent.
		PointerInfo pointer = showPointerFragment.getPointerInfo();
		dbHelper.addPointer(pointer);
		finish();
	}

	@Click(R.id.title_cancel)
	public void onCancel() {
		finish();
	}

	@Override
	public void setShotMapDrable(Bitmap bitMap) {
		imageView.setImageBitmap(bitMap);
	}

	@Override
	public PointerInfo getPointer() {
		return pointerInfo;
	}

}
