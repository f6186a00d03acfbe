/*
 * Supplies the context that dialogs are built on, the activity passed in unchanged.
 */
package info.meltanix.core.essentials;

import android.app.Activity;
import android.content.Context;

public class UIEssentialsAndroid {

	/** The context that the app's dialogs are built on: the activity, with its theme. */
	public static Context getDialogContext(Activity activity) {
		return activity;
	}
}
