/*
 * Exercises the reader screen in Robolectric: page turns by typed number and by swipes on the
 * navigation strip, tap hints, scroll memory for each page, migration of old scroll keys, the
 * saved place across restarts, the title-bar store links, the rating prompt and ad pacing. The
 * helpers send raw touch events and editor actions, then settle by waiting for the progress dialog
 * shown while a page loads.
 */
package info.meltanix.gospelofbarnabas;

import static info.meltanix.gospelofbarnabas.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	/**
	 * The down and up events both sit at y 1, so only the horizontal gap decides between a swipe
	 * and a tap.
	 */
	private static void drag(MainActivity activity, float fromX, float toX) {
		TextView strip = activity.findViewById(R.id.SwipeNavigation);
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 1, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 1, 0));
	}

	private static void goTo(MainActivity activity, String number) {
		EditText line = activity.findViewById(R.id.Line);
		line.setText(number);
		line.onEditorAction(EditorInfo.IME_ACTION_DONE);
		line.onEditorAction(EditorInfo.IME_ACTION_DONE);
		settle();
	}

	@Test
	public void opensFirstPageUnderTitleBar() {
		MainActivity activity = open().get();
		assertTrue(activity.findViewById(R.id.title_icon).isShown() && activity.findViewById(R.id.title_bar_website).isShown());
		assertEquals("0", page(activity));
		assertTrue(text(activity).startsWith("A short sample"));
	}

	@Test
	public void goesToTypedPageOrStays() {
		pref().edit().putInt("currentPage", 99).putInt("lastPage", 99).commit();
		MainActivity activity = open().get();
		goTo(activity, "2");
		goTo(activity, "two");
		// A word and an out-of-range number both leave the reader on page 2.
		goTo(activity, "99");
		assertEquals("2", page(activity));
		assertTrue(text(activity).startsWith("Chapter two"));
	}

	@Test
	public void swipesNeverBelowZeroNorWhileLoading() {
		MainActivity activity = open().get();
		// A rightward swipe on page 0 leaves the reader there.
		drag(activity, 9, 300);
		settle();
		drag(activity, 300, 9);
		// This second leftward swipe lands while page 1 is still loading and is dropped, so only
		// one page turn counts.
		drag(activity, 300, 9);
		settle();
		assertEquals("1", page(activity));
	}

	@Test
	public void tapShowsHintInPlaceOfTheLastOne() {
		MainActivity activity = open().get();
		// A zero-length drag is a tap, and the second tap's hint cancels the first one's.
		drag(activity, 9, 9);
		drag(activity, 9, 9);
		assertTrue(shadowOf(shadowOf(activity.getApplication()).getShownToasts().get(0)).isCancelled());
		assertEquals(activity.getString(R.string.PageChange), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void keepsScrollPlacePerPage() {
		MainActivity activity = open().get();
		goTo(activity, "1");
		ScrollView scroll = activity.findViewById(R.id.SCROLLER);
		// Waits until the page is tall enough to scroll 150 px.
		waitFor(() -> scroll.getChildAt(0).getHeight() > scroll.getHeight() + 150);
		scroll.scrollTo(0, 150);
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		goTo(activity, "2");
		// Page 2 opens at the top, and page 1 then returns to its own 150.
		waitFor(() -> scroll.getScrollY() == 0);
		goTo(activity, "1");
		waitFor(() -> scroll.getScrollY() == 150);
	}

	@Test
	public void movesOldScrollKeysOnce() {
		// Old keys carry an extra number before the page: page 5 keeps 30 from scroll_1_5 over 20
		// from scroll_2_5, page 6 takes 40, and all old keys are removed.
		pref().edit().putInt("scroll_2_5", 20).putInt("scroll_1_5", 30).putInt("scroll_2_6", 40).commit();
		open();
		waitFor(() -> pref().getBoolean("scrollsUpdated", false));
		assertEquals(30, pref().getInt("scroll_5", 0));
		assertEquals(40, pref().getInt("scroll_6", 0));
		assertFalse(pref().contains("scroll_1_5") || pref().contains("scroll_2_5") || pref().contains("scroll_2_6"));
	}

	@Test
	public void reopensWhereLeft() {
		pref().edit().putInt("currentPage", 2).putInt("runCount", 2).commit();
		ActivityController<MainActivity> controller = open();
		assertEquals("2", page(controller.get()));
		drag(controller.get(), 300, 9);
		settle();
		controller.pause();
		// A pause saves page 3 as current, the page swiped from as lastPage, one more start in
		// runCount, and the screen orientation.
		assertEquals(3, pref().getInt("currentPage", 0));
		assertEquals(2, pref().getInt("lastPage", 0));
		assertEquals(3, pref().getInt("runCount", 0));
		assertEquals(controller.get().getResources().getConfiguration().orientation, pref().getInt("orientation", -1));
	}

	@Test
	public void titleBarOpensStorePages() {
		MainActivity activity = open().get();
		activity.findViewById(R.id.title_bar_website).performClick();
		assertEquals("market://search?q=pub:ExamplePublisher", shadowOf(activity).getNextStartedActivity().getDataString());
		activity.findViewById(R.id.title_icon).performClick();
		assertEquals("market://details?id=info.meltanix.gospelofbarnabas", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void asksForRatingOnSeventhStartOnly() {
		// A runCount of 6 makes this start the seventh, and the prompt is checked after 3.5 s of
		// looper time.
		pref().edit().putInt("runCount", 6).commit();
		ActivityController<MainActivity> controller = open();
		String rate = controller.get().getString(R.string.RATEAPP);
		idleFor(Duration.ofMillis(3500));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(rate, shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(Duration.ZERO);
		assertEquals("market://details?id=info.meltanix.gospelofbarnabas", shadowOf(controller.get()).getNextStartedActivity().getDataString());
		// After the reader has agreed, a pause and resume brings no second rating prompt.
		controller.pause().resume();
		idleFor(Duration.ofMillis(3500));
		assertNotEquals(rate, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void showsAdsAndInterstitialAtMostOnceADay() {
		pref().edit().putInt("runCount", 3).commit();
		ActivityController<MainActivity> controller = open();
		// The ad container's first child is the banner, showing its placeholder text.
		assertEquals("Ad", ((TextView) ((ViewGroup) controller.get().findViewById(R.id.DfpAD)).getChildAt(0)).getText());
		// After a day of looper time, destroy shows the interstitial and stores the time, and an
		// immediate second run must leave that time unchanged.
		idleFor(Duration.ofDays(1));
		controller.pause().stop().destroy();
		long shown = pref().getLong("InterstitialLastRun", 0);
		assertTrue(shown > 0);
		open().pause().stop().destroy();
		assertEquals(shown, pref().getLong("InterstitialLastRun", 0));
	}
}
