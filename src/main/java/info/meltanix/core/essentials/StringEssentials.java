/*
 * Joins an array of strings with a separator through String.join.
 */
package info.meltanix.core.essentials;

public class StringEssentials {

	/** Joins the parts with the separator between them. */
	public static String glue(String[] parts, String separator) {
		return String.join(separator, parts);
	}
}
