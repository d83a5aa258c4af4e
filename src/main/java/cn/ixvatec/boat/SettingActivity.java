package cn.ixvatec.boat;

import android.app.Activity;
import android.os.Bundle;

import cn.ixvatec.boat.fragment.SettingFragment;

import org.androidannotations.annotations.EActivity;

/**
 * Settings screen: shows SettingFragment (preferences and the setup entries) as its content.
 */
@EActivity
public class SettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// replace rather than add, so a recreated activity still shows only one SettingFragment.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingFragment()).commit();
	}
}
