/*
 * Sets up the Parse SDK once per process from the manifest's server meta-data. Unless a verified
 * user is logged in or prompting was stopped for this application, it then shows a login dialog.
 * OK starts a background login that falls back to sign-up, and tell reports each outcome as a
 * toast. The buttons, the cancel listener and tell all update dialogShowing, so callers can poll
 * isDialogShowing while a login is in flight.
 */
package info.meltanix.parse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.LogInCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import info.meltanix.core.essentials.UIEssentialsAndroid;

/** Logs the reader in to the Parse server that the manifest names, the e-mail as the user name. */
public class ParseUtils {
	private static boolean initialized = false;
	/**
	 * True from the moment the dialog opens until it is cancelled or a background login reports,
	 * so it also covers the network wait after OK.
	 */
	private static boolean dialogShowing = false;
	/** This run's application, and the one whose run no longer prompts. */
	private static Context application, promptStopped;

	public static void initialize(final Activity activity) {
		application = activity.getApplicationContext();
		if (!initialized) {
			try {
				String server = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.parse.SERVER_URL");
				Parse.initialize(new Parse.Configuration.Builder(activity).server(server).build());
			} catch (PackageManager.NameNotFoundException e) {
				throw new IllegalStateException(e);
			}
			// Set only after initialize succeeds, so a failure is retried on the next call.
			initialized = true;
		}
		// Compared by identity, so a stop recorded by disablePersistentLogin holds only while the
		// application context stays the same object.
		if (isSuccessfulLogin() || promptStopped == application) {
			return;
		}
		View view = activity.getLayoutInflater().inflate(R.layout.login, null);
		final EditText email = (EditText) view.findViewById(R.id.Emails);
		final EditText password = (EditText) view.findViewById(R.id.Password);
		password.setHint(R.string.password);
		DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// OK leaves dialogShowing true until tell clears it on the login answer, and
				// Cancel clears it at once.
				dialogShowing = which == DialogInterface.BUTTON_POSITIVE;
				if (dialogShowing) {
					logIn(activity, email.getText().toString().trim(), password.getText().toString());
				}
			}
		};
		dialogShowing = true;
		new AlertDialog.Builder(UIEssentialsAndroid.getDialogContext(activity)).setTitle(R.string.login_title).setIcon(R.drawable.ic_launcher).setView(view)
				.setPositiveButton(android.R.string.ok, buttons).setNegativeButton(android.R.string.cancel, buttons).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						dialogShowing = false;
					}
				}).show();
	}

	private static void logIn(final Context context, final String email, final String password) {
		ParseUser.logInInBackground(email, password, new LogInCallback() {
			public void done(ParseUser user, ParseException e) {
				if (e == null) {
					// A login without an error still counts as unsuccessful until the account's
					// emailVerified flag is set, so such a reader is told to verify.
					tell(context, isSuccessfulLogin() ? R.string.successful_login : R.string.verify_account);
				} else if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
					// 101 is the answer to an unknown user and to a wrong password alike: a sign-up
					// tells them apart, as a taken name fails.
					ParseUser newUser = new ParseUser();
					newUser.setUsername(email);
					newUser.setEmail(email);
					newUser.setPassword(password);
					newUser.signUpInBackground(new SignUpCallback() {
						public void done(ParseException e) {
							tell(context, e == null ? R.string.verify_account : R.string.invalid_login);
						}
					});
				} else {
					tell(context, R.string.invalid_login);
				}
			}
		});
	}

	private static void tell(Context context, int message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		dialogShowing = false;
	}

	public static boolean isDialogShowing() {
		return dialogShowing;
	}

	public static boolean isSuccessfulLogin() {
		ParseUser user = getCurrentUser();
		// getBoolean gives false where the field is absent, so unknown and unverified users both
		// fail.
		return user != null && user.getBoolean("emailVerified");
	}

	public static ParseUser getCurrentUser() {
		return ParseUser.getCurrentUser();
	}

	public static boolean isStaff() {
		ParseUser user = getCurrentUser();
		return user != null && user.getBoolean("staff");
	}

	/** Stops initialize from prompting again in this run of the app. */
	public static void disablePersistentLogin() {
		promptStopped = application;
	}
}
