/*
 * Shows one point's details and its map. The PointerInfo from the intent is served to
 * ShowPointerFragment through getPointer and passed to a new ShowMapFragment placed in map_layout.
 * The go-to-map click opens ContentActivity with the point attached.
 */
package cn.ixvatec.boat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.Button;

import cn.ixvatec.boat.entity.PointerInfo;
import cn.ixvatec.boat.fragment.ShowMapFragment;
import cn.ixvatec.boat.fragment.ShowPointerFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_detail_pointer)
public class PointerShowActivity extends SuperActivity implements ShowPointerFragment.ObtainPointer {

	@ViewById(R.id.button_goto_map)
	Button button;

	PointerInfo pointerInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs extras with the key pointerInfo, as set by ManagerPointerActivity.
		pointerInfo = (PointerInfo) getIntent().getExtras().getSerializable("pointerInfo");
	}

	@AfterViews
	public void afterView() {
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		// Added after views are bound, since map_layout must exist to host the fragment.
		ft.add(R.id.map_layout, new ShowMapFragment(pointerInfo));
		ft.commit();
	}

	@Override
	public PointerInfo getPointer() {
		return pointerInfo;
	}

	@Click(R.id.goto_map)
	public void gotoMap() {
		Intent intent = new Intent(this, ContentActivity.class);
		// With CLEAR_TOP, if ContentActivity is already in the task, the activities above it, this
		// one included, are closed and it receives the intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("pointerInfo", pointerInfo);
		startActivity(intent);
	}

}
