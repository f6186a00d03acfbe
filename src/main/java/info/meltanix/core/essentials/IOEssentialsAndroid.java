/*
 * Reads a bundled asset into an array of its lines, and turns any read error into an unchecked
 * exception.
 */
package info.meltanix.core.essentials;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class IOEssentialsAndroid {

	/** The lines of an asset, read as UTF-8. */
	public static String[] readStrings(Context context, String assetName) {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetName), "UTF-8"))) {
			// toArray drains the lazy line stream before try-with-resources closes the reader.
			return reader.lines().toArray(String[]::new);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
