/*
 * Runs the app once in Robolectric and prints the login dialog's title if one is shown, then the
 * first page's number and text.
 */
package info.meltanix.gospelofbarnabas;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start (README): MainActivity opened in Robolectric, printing what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = Screen.loginDialog();
		if (dialog != null) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " (Back)");
			// Back dismisses the login dialog so that the page can load.
			dialog.onBackPressed();
		}
		Screen.waitFor(() -> !Screen.page(activity).isEmpty());
		System.out.println("Page " + Screen.page(activity) + ":\n" + Screen.text(activity));
	}
}
