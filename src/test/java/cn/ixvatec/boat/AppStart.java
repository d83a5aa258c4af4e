/*
 * Boots the app under Robolectric the way the launcher would. It asks the package manager for the
 * package's launch intent, loads the activity class that intent names, and builds that activity
 * through its full setup. It then prints the visible view tree below the content frame. It makes
 * no assertions; a missing launch intent or an activity class that cannot be loaded ends the test
 * with an exception.
 */
package cn.ixvatec.boat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the application, then the manifest's launcher activity, as the phone starts them;
 * prints what the first screen shows. Run with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("cn.ixvatec.boat");
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Under Robolectric the application is TestMyApplication, so its superclass gives the
		// app's own application class.
		System.out.println("Started " + activity.getApplication().getClass().getSuperclass().getSimpleName()
				+ ", launcher " + launcher.getSimpleName() + "; the screen shows:");
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
	}

	private static void print(View view, String indent) {
		// A view that is not VISIBLE is skipped together with its whole subtree, so hidden
		// children are never printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only TextView and its subclasses, such as Button, get their text printed in quotes.
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
