/*
 * Decides whether ads are shown by checking the key package bought in the store against this app's
 * signature.
 */
package info.meltanix.core.essentials;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemEssentialsAndroid {

	/**
	 * A copy is ad-free once the ad-free key bought in the store, the package named after this one
	 * with ".adfree" appended, is installed beside it under the same signature.
	 */
	public static boolean isAdFree(Context context) {
		String name = context.getPackageName();
		// Any answer but a match counts as not ad-free, a key package that is not installed
		// included.
		return context.getPackageManager().checkSignatures(name, name + ".adfree") == PackageManager.SIGNATURE_MATCH;
	}
}
