/*
 * Holds the device language, read once when the class first loads.
 */
package info.meltanix.core.essentials;

import java.util.Locale;

public class LocaleEssentials {
	/** The device's language code, such as "en" or "tr". */
	public static final String LANGUAGE_DEFAULT = Locale.getDefault().getLanguage();
}
