package cn.ixvatec.boat;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started by the main screen with CLEAR_TOP when it is destroyed: ends what is left of the app's
 * task.
 */
public class ExitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity finishes at once, so nothing of the task is left on screen.
		finish();
	}
}
