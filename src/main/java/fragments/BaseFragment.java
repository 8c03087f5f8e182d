package fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import constants.Constants;
import constants.FragmentNames;

import domainobjects.Singleton;

/**
 * Every screen of the app. Each keeps its view in the drawing cache and an overlay, mImageBlur,
 * above it: the overlay dims the screen (its alpha) or shows a blurred copy of the screen.
 */
public class BaseFragment extends Fragment implements Parcelable {

	/**
	 * What the fragments ask of their host activity.
	 */
	public interface FragmentInterface {
		Fragment getFragment(FragmentNames nameOfFragment);

		void jumpToCalendar(int monthOfYear, int year);

		void editFitTestResults(Bundle currentFitTestResults);

		void zoomInFromDay(View view);

		void notifyFragmentPagerOfDataChange();

		void showInterstitial();

		void swapFragment(FragmentNames fragmentToOpen, boolean addToBackStack);
	}

	// How many times smaller the blurred copy is drawn before it is stretched back
	private static final int BLUR_SCALE = 8;

	protected Singleton mSingleton = Singleton.getInstance();
	protected ImageView mImageBlur;
	protected FragmentInterface mInterface;
	private FragmentNames mFragmentName;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mInterface = (FragmentInterface) activity;
	}

	public FragmentNames getFragmentName() {
		return mFragmentName;
	}

	public void setFragmentName(FragmentNames fragmentName) {
		mFragmentName = fragmentName;
	}

	/**
	 * Shows a blurred copy of this screen over it; with fade, it fades in.
	 */
	public void setBlurImage(boolean fade) {
		Bitmap screen = getView() == null ? null : getView().getDrawingCache();
		if (mImageBlur == null || screen == null) {
			return;
		}
		// Shrinking and stretching back with filtering smears the details out
		Bitmap small = Bitmap.createScaledBitmap(screen, Math.max(1, screen.getWidth() / BLUR_SCALE),
				Math.max(1, screen.getHeight() / BLUR_SCALE), true);
		mImageBlur.setImageBitmap(Bitmap.createScaledBitmap(small, screen.getWidth(), screen.getHeight(), true));
		mImageBlur.setAlpha(1f);
		if (fade) {
			ObjectAnimator.ofFloat(mImageBlur, View.ALPHA, 0f, 1f).setDuration(Constants.DURATION_ANIMATION_DAY_EXPANDING).start();
		}
	}

	/**
	 * Dims this screen: 0 leaves it as it is, 1 hides it.
	 */
	public void setBlurImageAlpha(float alpha) {
		if (mImageBlur != null) {
			mImageBlur.setAlpha(alpha);
		}
	}

	/**
	 * Takes the blurred copy away; with fade, it fades out first.
	 */
	public void clearBlurImage(boolean fade) {
		if (mImageBlur == null) {
			return;
		}
		if (fade) {
			ObjectAnimator fadeOut = ObjectAnimator.ofFloat(mImageBlur, View.ALPHA, 0f);
			fadeOut.setDuration(Constants.DURATION_ANIMATION_DAY_EXPANDING);
			fadeOut.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mImageBlur.setImageDrawable(null);
				}
			});
			fadeOut.start();
		} else {
			mImageBlur.setAlpha(0f);
			mImageBlur.setImageDrawable(null);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mFragmentName, flags);
	}
}
