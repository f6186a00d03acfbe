/*
 * Runs the login and cloud-sync paths against a live Parse server. Each test signs up a fresh
 * address through the app's own dialog and confirms it through the link in the server's mail log.
 * It then checks login answers, the reading place kept in the cloud, and the staff flag hiding
 * ads. Logging out after each test keeps the SDK's cached user out of the next one.
 */
package info.meltanix.gospelofbarnabas;

import static info.meltanix.gospelofbarnabas.Screen.*;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Against the Parse server that .ci/setup starts. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
	/**
	 * JUnit builds a new instance for each test, and nanoTime makes each address new, so every
	 * test signs up a fresh account.
	 */
	private final String email = "reader" + System.nanoTime() + "@example.com";

	@After
	public void logOut() {
		ParseUser.logOut();
	}

	/** Starts the app, answers its login dialog and returns what the app tells. */
	private String logIn(String password) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = loginDialog();
		((EditText) dialog.findViewById(R.id.Emails)).setText(email);
		((EditText) dialog.findViewById(R.id.Password)).setText(password);
		idleFor(Duration.ofSeconds(1));
		// An empty page line shows that no page has loaded while the login dialog is up.
		assertEquals("", page(activity));
		ShadowToast.reset();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private void verify() throws Exception {
		for (String line : Files.readAllLines(Paths.get("stubs/parse-server/mails.txt"))) {
			if (line.startsWith(email + " ")) {
				// Each log line holds the address, a space and the verification link, and opening
				// the link confirms the address.
				new URL(line.substring(email.length() + 1)).openStream().close();
			}
		}
	}

	private void verifiedUser() throws Exception {
		logIn("secret");
		verify();
		ParseUser.logIn(email, "secret");
	}

	@Test
	public void signsUpThenLogsInOnceVerified() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(context.getString(R.string.verify_account), logIn("secret"));
		verify();
		// Once the account exists, a wrong password also fails the sign-up on the taken name, so
		// the app reports an invalid login.
		assertEquals(context.getString(R.string.invalid_login), logIn("wrong"));
		assertEquals(context.getString(R.string.successful_login), logIn("secret"));
	}

	@Test
	public void savesPlaceOnLeavingForAnotherInstall() throws Exception {
		verifiedUser();
		pref().edit().putInt("currentPage", 2).putInt("scroll_2", 120).commit();
		// The test expects a pause to store the place in the cloud, so after the preferences are
		// wiped, as on another install, page 2 and its scroll come back.
		open().pause();
		pref().edit().clear().commit();
		assertEquals("2", page(open().get()));
		assertEquals(120, pref().getInt("scroll_2", 0));
	}

	@Test
	public void takesNewerPlaceFromCloudOnly() throws Exception {
		verifiedUser();
		ActivityController<MainActivity> controller = open().pause();
		pref().edit().putInt("currentPage", 1).commit();
		controller.resume();
		waitFor(() -> page(controller.get()).equals("1"));
		// Editing the stored object directly makes the cloud copy newer than the local one.
		ParseObject place = ParseQuery.getQuery("GospelOfBarnabas").whereEqualTo("user", ParseUser.getCurrentUser()).getFirst();
		place.put("currentPage", 3);
		place.save();
		assertEquals("3", page(open().get()));
	}

	@Test
	public void staffSeeNoAds() throws Exception {
		verifiedUser();
		ParseUser.getCurrentUser().put("staff", true);
		ParseUser.getCurrentUser().save();
		assertEquals(0, ((ViewGroup) open().get().findViewById(R.id.DfpAD)).getChildCount());
	}
}
