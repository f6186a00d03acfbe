/*
 * Shared helpers for the Robolectric tests. They open MainActivity, drive the main looper's fake
 * clock, poll for results that come from background threads, and read the page number and text
 * back from the screen. waitFor is the one wait that the others build on.
 */
package info.meltanix.gospelofbarnabas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Opens MainActivity as its host does, and waits for what runs on its threads. */
class Screen {

	static void idleFor(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** Runs the main looper, its clock 10 ms on at each turn, until done. */
	static void waitFor(BooleanSupplier done) {
		// At most 500 turns, which is 5 s of looper time and about 10 s of real sleep, before the
		// assertion fails.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			idleFor(Duration.ofMillis(10));
			// The real 20 ms sleep gives background threads, such as network calls, time to post
			// their results.
			LockSupport.parkNanos(20000000);
		}
		assertTrue(done.getAsBoolean());
	}

	static void settle() {
		// Settled means that no progress dialog among all the dialogs shown so far is still
		// showing.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
	}

	static AlertDialog loginDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null unless the latest dialog is an alert that is still on screen.
		return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	/** Starts the app and waits for its page; on the login dialog it presses Back, as a reader offline would. */
	static ActivityController<MainActivity> open() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		if (loginDialog() != null) {
			loginDialog().onBackPressed();
		}
		// An empty page line means the first page has not loaded yet.
		waitFor(() -> !page(controller.get()).isEmpty());
		return controller;
	}

	static String page(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.Line)).getText().toString();
	}

	static String text(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.Text)).getText().toString();
	}

	static SharedPreferences pref() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}
}
