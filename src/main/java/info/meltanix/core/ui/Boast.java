/*
 * Wraps a Toast so that showing one cancels whichever was shown last, and the static field holds
 * that last toast across all instances.
 */
package info.meltanix.core.ui;

import android.content.Context;
import android.widget.Toast;

/** A toast that cancels the one shown before it, so that hints don't queue up. */
public class Boast {
	private static Toast current;
	private final Toast toast;

	private Boast(Toast toast) {
		this.toast = toast;
	}

	public static Boast makeText(Context context, CharSequence text, int duration) {
		return new Boast(Toast.makeText(context, text, duration));
	}

	public void show() {
		if (current != null) {
			current.cancel();
		}
		current = toast;
		toast.show();
	}
}
