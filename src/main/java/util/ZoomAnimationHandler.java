/*
 * Grows a frame from a calendar day's rectangle until it fills its container, and shrinks it back
 * to that rectangle. zoomInOnDay records the day's bounds relative to the container in mDayBounds,
 * and zoomOutOnDay reuses them, so a zoom-in must come first. ZoomCallback reports when the shrink
 * has ended and the frame is hidden.
 */
package util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.View;

import constants.Constants;

/**
 * Grows the expanded frame out of a calendar day to cover the calendar, and shrinks it back.
 */
public class ZoomAnimationHandler {

	public interface ZoomCallback {
		void onFinished();
	}

	private View mExpanded;
	private View mContainer;
	// The day's bounds inside the container, where zooming in starts and zooming out ends
	private Rect mDayBounds = new Rect();

	public ZoomAnimationHandler(View expanded, View container) {
		mExpanded = expanded;
		mContainer = container;
	}

	public void zoomInOnDay(View day, int color) {
		Rect containerBounds = new Rect();
		// Both rects are in screen coordinates. Subtracting the container's top-left gives the
		// day's place inside it: for example, a day at (140,300) in a container at (0,100) becomes
		// (140,200).
		day.getGlobalVisibleRect(mDayBounds);
		mContainer.getGlobalVisibleRect(containerBounds);
		mDayBounds.offset(-containerBounds.left, -containerBounds.top);

		mExpanded.setBackgroundColor(color);
		// With the pivot at the top-left, scaling keeps the frame's corner on the translated point
		// instead of shrinking around the centre.
		mExpanded.setPivotX(0);
		mExpanded.setPivotY(0);
		mExpanded.setTranslationX(mDayBounds.left);
		mExpanded.setTranslationY(mDayBounds.top);
		// The start scale is day size over container size: a 100px day in a 400px container starts
		// at 0.25.
		mExpanded.setScaleX(scale(mDayBounds.width(), mContainer.getWidth()));
		mExpanded.setScaleY(scale(mDayBounds.height(), mContainer.getHeight()));
		mExpanded.setVisibility(View.VISIBLE);
		// setListener(null) drops a listener left from an earlier zoom-out, so its end action
		// cannot hide the frame again.
		mExpanded.animate().translationX(0).translationY(0).scaleX(1).scaleY(1)
				.setDuration(Constants.DURATION_ANIMATION_DAY_EXPANDING).setListener(null);
	}

	public void zoomOutOnDay(final ZoomCallback callback) {
		mExpanded.animate()
				.translationX(mDayBounds.left).translationY(mDayBounds.top)
				.scaleX(scale(mDayBounds.width(), mContainer.getWidth()))
				.scaleY(scale(mDayBounds.height(), mContainer.getHeight()))
				.setDuration(Constants.DURATION_ANIMATION_DAY_EXPANDING)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// The frame is hidden before the callback runs, so the caller already sees
						// it gone.
						mExpanded.setVisibility(View.GONE);
						callback.onFinished();
					}
				});
	}

	/**
	 * A container that is not laid out yet reports 0, and returning 1 then avoids a division by
	 * zero.
	 */
	private static float scale(int part, int whole) {
		return whole == 0 ? 1 : (float) part / whole;
	}
}
