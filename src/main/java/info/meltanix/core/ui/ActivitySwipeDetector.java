/*
 * Turns a view's raw touches into swipe, touch and tap callbacks. A down event records its point
 * and reports onTouch. The matching up event compares the sideways travel with a threshold scaled
 * by density, then reports a swipe direction or a tap.
 */
package info.meltanix.core.ui;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/** Tells of swipes across a view, a move of 50 dp or more mostly sideways, and of other touches as taps. */
public class ActivitySwipeDetector implements View.OnTouchListener {
	private final SwipeInterface swipe;
	private final boolean consume;
	private final float minDistance;
	private float downX, downY;

	public interface SwipeInterface {
		void onLeftToRight(View v);

		void onRightToLeft(View v);

		void onTouch(View v);

		void onClick(View v);
	}

	/** consume: whether the detector keeps the touch events from the view. */
	public ActivitySwipeDetector(Activity activity, SwipeInterface swipe, boolean consume) {
		this.swipe = swipe;
		this.consume = consume;
		// Fifty dp in pixels, so on a density-2 screen a swipe needs 100 px.
		minDistance = 50 * activity.getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			swipe.onTouch(v);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float deltaX = event.getX() - downX;
			// A drag 120 px right and 150 px down is a tap, because it moves more up and down than
			// sideways.
			if (Math.abs(deltaX) < minDistance || Math.abs(deltaX) < Math.abs(event.getY() - downY)) {
				swipe.onClick(v);
			} else if (deltaX > 0) {
				swipe.onLeftToRight(v);
			} else {
				swipe.onRightToLeft(v);
			}
		}
		return consume;
	}
}
