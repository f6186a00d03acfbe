/*
 * Opens the reader under the tr resource qualifier and checks that the page text is the Turkish
 * one.
 */
package info.meltanix.gospelofbarnabas;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A class, and so a JVM, of its own: the device language is read once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "tr")
public class TurkishTest {

	@Test
	public void readsTurkishText() {
		assertTrue(Screen.text(Screen.open().get()).startsWith("Kitabın"));
	}
}
