package com.vellevik.insanitytrackerlibrary;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import constants.Constants;
import constants.FragmentNames;

import domainobjects.Disk;
import domainobjects.Singleton;

import enums.ErrorCode;

import fragments.AccountabilityFragment;
import fragments.AdWebViewFragment;
import fragments.BaseFragment;
import fragments.CalendarViewPagerFragment;
import fragments.FitTestFragment;
import fragments.LeftDrawerFragment;
import fragments.LoginFragment;
import fragments.ResultsTrackerPaginationFragment;
import fragments.SettingsFragment;
import fragments.WeightAndMeasurementsFragment;
import fragments.WorkoutDetailsFragment;

import interfaces.GetDiskCallback;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import util.ApiHandler;
import util.ZoomAnimationHandler;

/**
 * Main activity extends Base activity to give us the back stack, and all fragments
 */
public class MainActivity extends BaseActivity {

	/**
	 * Created only when the user is not on the pro version; otherwise it stays null.
	 */
	private InterstitialAd mInterstitialAd;


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		savedInstanceState.putSerializable("fragments", mFragments);
		// The bundle can only be written if the map's values are serializable and BaseFragment is
		// Parcelable.
		savedInstanceState.putParcelable("top_fragment", mTopFragment);

		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//restore the fragments and the top fragment
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("fragments")) {
				// A restored non-empty map makes the disk callback below skip initializeFragments
				// and loadLeftDrawer.
				mFragments = (HashMap<FragmentNames, Fragment>) savedInstanceState.getSerializable("fragments");
				savedInstanceState.remove("fragments");
			}

			if (savedInstanceState.containsKey("top_fragment")) {
				mTopFragment = savedInstanceState.getParcelable("top_fragment");
			}
		}


		mSingleton = Singleton.getInstance(getApplicationContext());
		mSingleton.setLocale(Locale.getDefault().toString());
		mSingleton.setAppVersion(getResources().getString(R.string.version_name));

		this.setContentView(R.layout.activity_main);

		mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawer.setDrawerListener(new LeftDrawerListener());
		mLeftDrawer = (FrameLayout) findViewById(R.id.left_drawer);

		// The callback may arrive off the UI thread, hence runOnUiThread. On failure nothing is
		// loaded, and the content frame stays empty.
		ApiHandler.getDisks(new GetDiskCallback() {

			@Override
			public void successful(final HashMap<Integer, Disk> disks) {
				//load the fragments on the UI thread!
				if (mFragments == null || mFragments.isEmpty()) {
					// The emptiness check happens before posting, not inside the posted Runnable.
					runOnUiThread(
							new Runnable() {
								@Override
								public void run() {
									mSingleton.setDisks(disks);
									initializeFragments();
									// Must follow initializeFragments, which creates the drawer
									// and login fragments this method places.
									loadLeftDrawer();
									//lock the drawer
									mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
								}
							}
							);
				}
			}

			@Override
			public void failed(ErrorCode e) {
			}

		});

		if (getActionBar() != null) {
			getActionBar().setHomeButtonEnabled(true);
		}

		if (!mSingleton.isProVersion()) {
			//prepare the interstitial
			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id_prod));
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
				}

				@Override
				public void onAdClosed() {
					// Dismissing an ad starts loading the next one.
					reloadInterstitial();
				}
			});
			loadInterstitial();
		}
	}

	private void loadInterstitial() {
		//load interstitial ad
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Reloads the interstitial ad
	 */
	private void reloadInterstitial() {
		loadInterstitial();
		Log.e("gotonextlevel", "re loading");
	}

	@Override
	public void showInterstitial() {
		Log.e("show interestitial", "showinterestitonal and TIME: " + mSingleton.howLongHasItBeenSinceLogIn() + " AND: " + mSingleton.howLongHasItBeenSinceLastInterstitial());
		// Both values must strictly exceed their limits, in whatever unit Singleton reports: more
		// than 7 since login and more than 15 since the last interstitial. For example, 8 and 16
		// shows an ad, while 7 and 100 does not.
		if (mSingleton.howLongHasItBeenSinceLogIn() > Constants.LENGTH_OF_TIME_SINCE_LOG_IN_BEFORE_SHOWING_INTERSTITIAL
				&& mSingleton.howLongHasItBeenSinceLastInterstitial() > Constants.LENGTH_OF_TIME_SINCE_LAST_SHOWING_INTERSTITIAL) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					//if we have our ads  initialized, show them
					if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
						//show the interstitial
						mInterstitialAd.show();
						// The time is recorded only when an ad actually shows, so a call with no
						// ad ready does not restart the wait.
						mSingleton.setLastInterstitialTime();
						//prepare the next ad
						loadInterstitial();
					} else if (mInterstitialAd != null) {
						// When no ad is ready yet, a load is requested so a later call can show
						// one. The pro version has no ad to load.
						reloadInterstitial();
					}
				}

			});
		}
	}

	/**
	 * Puts the left drawer fragment and the login fragment on screen
	 */
	private void loadLeftDrawer() {
		//listener for any fragment transactions
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		//add the left hand drawer onto the drawer canvas
		ft.replace(R.id.left_drawer, mLeftDrawerFragment);
		ft.replace(R.id.content_frame, mLoginFragment);
		// Login becomes the first screen without a tag and without touching either back stack.
		mTopFragment = mLoginFragment;
		ft.commitAllowingStateLoss();
	}

	/**
	 * Initializes all fragments and populates the hash map with BaseFragments so that they can be swapped throughout the application
	 */
	private void initializeFragments() {
		// Each call builds fresh instances and overwrites map entries keyed by getFragmentName().
		// Two fragments reporting the same name would overwrite each other.
		mLeftDrawerFragment = new LeftDrawerFragment();
		mAccountabilityFragment = new AccountabilityFragment();
		mFitTestFragment = new FitTestFragment();
		mMeasurementsFragment = new WeightAndMeasurementsFragment();
		mLoginFragment = new LoginFragment();
		mSettingsFragment = new SettingsFragment();
		mWorkoutDetailsFragment = new WorkoutDetailsFragment();
		mResultsTrackerPaginationFragment = new ResultsTrackerPaginationFragment();
		mWebViewFragment = new AdWebViewFragment();
		mCalendarViewPagerFragment = new CalendarViewPagerFragment();
		mFragments.put(mLeftDrawerFragment.getFragmentName(), mLeftDrawerFragment);
		mFragments.put(mAccountabilityFragment.getFragmentName(), mAccountabilityFragment);
		mFragments.put(mFitTestFragment.getFragmentName(), mFitTestFragment);
		mFragments.put(mMeasurementsFragment.getFragmentName(), mMeasurementsFragment);
		mFragments.put(mLoginFragment.getFragmentName(), mLoginFragment);
		mFragments.put(mCalendarViewPagerFragment.getFragmentName(), mCalendarViewPagerFragment);
		mFragments.put(mResultsTrackerPaginationFragment.getFragmentName(), mResultsTrackerPaginationFragment);
		mFragments.put(mSettingsFragment.getFragmentName(), mSettingsFragment);
		mFragments.put(mWorkoutDetailsFragment.getFragmentName(), mWorkoutDetailsFragment);
		mFragments.put(mWebViewFragment.getFragmentName(), mWebViewFragment);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//declare the meu inflater
		MenuInflater inflater = getMenuInflater();
		//inflate the menu over the current MainActivity.menu resource
		inflater.inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Paired with deactivateApp in onPause so Facebook app events see each foreground session.
		AppEventsLogger.activateApp(this);
	}


	@Override
	protected void onPause() {
		super.onPause();

		// Logs 'install' and 'app deactivate' App Events.
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//get the item id
		switch (item.getItemId()) {
		case android.R.id.home:
			//toggle the drawer open or closed
			toggleDrawer();
			break;
		default:
			break;
		}

		// Home is also passed on to the superclass after toggling.
		return super.onOptionsItemSelected(item);
	}


	//launch the FitTestFragment with the results of the current one listed
	@Override
	public void editFitTestResults(Bundle currentFitTestResults) {
		if (currentFitTestResults != null) {
			//this will be an edited entry
			//open the selected fragment
			mFragments.put(FragmentNames.FIT_TEST, new FitTestFragment());
			((FitTestFragment) mFragments.get(FragmentNames.FIT_TEST)).setArguments(currentFitTestResults);
			// A fresh instance is needed because setArguments throws once a fragment is active. A
			// null bundle changes nothing.
			swapFragment(mFragments.get(FragmentNames.FIT_TEST), true);
		}
	}

	@Override
	public void zoomInFromDay(View view) {
		//grab the calendar fragment hashmap
		((CalendarViewPagerFragment) mFragments.get(FragmentNames.CALENDAR_VIEW_PAGER)).zoomInFromDay(view);
	}

	//toggles our drawer based on whether it's open or closed
	private void toggleDrawer() {
		if (mDrawer.isDrawerOpen(Gravity.START)) {
			mDrawer.closeDrawers();
		} else {
			mDrawer.openDrawer(Gravity.START);
		}
	}

	@Override
	public void onBackPressed() {
		//process to close any drawers
		if (mDrawer.isDrawerOpen(Gravity.START)) {
			mDrawer.closeDrawers();
		} else if (getFragmentManager().getBackStackEntryCount() > 0
				&& getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName().equals(WorkoutDetailsFragment.class.getName())) {
			//zoom out on calendar fragment pager and dismiss this if we just opened
			mSingleton.getZoomHandler().zoomOutOnDay(new ZoomAnimationHandler.ZoomCallback() {

				// The fragment manager pop waits for the zoom-out animation to finish.
				// clearBlurImage below runs immediately, before it.
				@Override
				public void onFinished() {
					//pop back from backstack
					getFragmentManager().popBackStack();
					//notify the fragment to refresh the data
					((CalendarViewPagerFragment) mFragments.get(FragmentNames.CALENDAR_VIEW_PAGER)).notifyDataSetChanged();
				}
			});
			//clear the blur image
			((CalendarViewPagerFragment) mFragments.get(FragmentNames.CALENDAR_VIEW_PAGER)).clearBlurImage(true);
		} else if (Singleton.getInstance().getBackstack().size() < 1) {
			// With the custom back stack empty, default back handling finishes the activity.
			super.onBackPressed();
		} else {
			//pop off the back stack
			popBackStack();
		}
	}

	/**
	 * Helper method to get the topmost fragment on screen.
	 *
	 * @return the current, topmost fragment
	 */
	private BaseFragment getTopMostFragment() {
		//get the back stack count from the fragment manager
		int count = getFragmentManager().getBackStackEntryCount();
		//check if there are any back stack entries
		if (count > 0) {
			//get the top most fragment
			FragmentManager.BackStackEntry fragEntry = getFragmentManager().getBackStackEntryAt(count - 1);
			//grab the name
			String name = fragEntry.getName();
			//iterate through the set of map entries
			for (Map.Entry<FragmentNames, Fragment> entry : mFragments.entrySet()) {
				//grab the name from the class
				String fragName = entry.getValue().getClass().getName();
				//check if it's the same
				if (fragName.equals(name)) {
					//it is the top most fragment, so return it
					return (BaseFragment) entry.getValue();
				}
			}
		}
		//we don't have anything on the back stack, so return the top most layer
		return (BaseFragment) mFragments.get(FragmentNames.CALENDAR_VIEW_PAGER);
	}

	private class LeftDrawerListener implements DrawerLayout.DrawerListener {

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {

			//grab a reference to the top most fragment
			BaseFragment fragment = mTopFragment;
			// slideOffset runs from 0 when closed to 1 when open. The visibility check skips a top
			// fragment that is not on screen yet.
			if (fragment != null && fragment.isVisible()) {
				//pass the current sliding left draer offset value with the view so our background will dim as it slides over
				fragment.setBlurImageAlpha(slideOffset);
			}

		}

		@Override
		public void onDrawerStateChanged(int newState) {

		}

		@Override
		public void onDrawerOpened(View drawerView) {

		}

		@Override
		public void onDrawerClosed(View drawerView) {
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



}
