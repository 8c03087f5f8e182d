package com.vellevik.insanitytrackerlibrary;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;

import constants.FragmentNames;

import domainobjects.Singleton;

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

import java.util.HashMap;

/**
 * Hosts one content frame and a left drawer. Navigation history lives in the Singleton's backstack
 * list rather than the fragment manager's, and mTopFragment mirrors what the content frame shows.
 */
public class BaseActivity extends Activity implements BaseFragment.FragmentInterface {

	//The hashmap that holds all of our fragments
	protected HashMap<FragmentNames, Fragment> mFragments = new HashMap<FragmentNames, Fragment>();

	//current top fragment
	protected BaseFragment mTopFragment = null;

	/**
	 * These are typed references to instances also held in mFragments. Replacing a map entry does
	 * not update them unless done explicitly, as jumpToCalendar does.
	 */
	protected AccountabilityFragment mAccountabilityFragment;
	protected FitTestFragment mFitTestFragment;
	protected WeightAndMeasurementsFragment mMeasurementsFragment;
	protected CalendarViewPagerFragment mCalendarViewPagerFragment;
	protected LoginFragment mLoginFragment;
	protected SettingsFragment mSettingsFragment;
	protected AdWebViewFragment mWebViewFragment;
	protected WorkoutDetailsFragment mWorkoutDetailsFragment;
	protected ResultsTrackerPaginationFragment mResultsTrackerPaginationFragment;
	protected LeftDrawerFragment mLeftDrawerFragment;
	protected DrawerLayout mDrawer;
	protected FrameLayout mLeftDrawer;
	protected Singleton mSingleton;

	/**
	 * Returns the application instance
	 */
	protected InsaniTrackerApplication getApp() {
		// Throws ClassCastException unless the application object is an InsaniTrackerApplication
		// or a subclass of it.
		return (InsaniTrackerApplication) getApplication();
	}

	//swap to a new fragment
	protected void swapFragment(Fragment fragment, boolean addToBackStack) {
		//set the drawer enable or disable based on the fragment
		if (fragment.equals(mFragments.get(FragmentNames.LOG_IN))) {
			//lock the drawer
			mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		} else {
			//unlock the drawer
			mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}

		//listener for any fragment transactions
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		//add the fragment onto the canvas
		ft.replace(R.id.content_frame, fragment, fragment.getClass().getName());

		//put the current top fragment onto our own back stack
		if (addToBackStack) {
			// mTopFragment still holds the outgoing fragment at this point. This push must run
			// before mTopFragment is reassigned below, or the incoming fragment would be pushed
			// instead.
			addToBackStack();
		}

		//set the current top fragment to be the one being swapped onto the stack
		mTopFragment = (BaseFragment) fragment;
		//commit the fragment transaction
		ft.commitAllowingStateLoss();
		//close the drawers
		closeDrawers();
	}

	/**
	 * Closes the left and right hand drawers
	 */
	private void closeDrawers() {
		//close the drawers on the UI thread
		runOnUiThread(
				new Runnable() {
					// runOnUiThread runs at once on the UI thread and posts otherwise, so this
					// method may be called from off that thread.
					@Override
					public void run() {
						mDrawer.closeDrawers();
					}
				}
				);
	}

	/**
	 * Add the current fragment onto the back stack
	 */
	private void addToBackStack() {
		//if our back stack isn't the size zero
		if (Singleton.getInstance().getBackstack().size() > 0) {
			//check the most recent entry in the backstack, to see if it's the same fragment as the one being added currently
			if (!Singleton.getInstance().getBackstack().get(Singleton.getInstance().getBackstack().size() - 1).getClass().getName().equals(mTopFragment.getClass().getName())) {
				//if the two don't equal, add it onto the back stack
				Singleton.getInstance().getBackstack().add(mTopFragment);
			}
		} else {
			//if the back stack is empty, go ahead and put it into the back stack
			Singleton.getInstance().getBackstack().add(mTopFragment);
		}
	}

	/**
	 * Pop off the back stack.
	 */
	protected void popBackStack() {
		//if our back stack isn't empty
		if (Singleton.getInstance().getBackstack().size() > 0) {
			// Walks from the newest entry down and removes each one it reads. Entries of the same
			// class as the current top are dropped, so repeated visits to one screen collapse into
			// one step back. For example, [Calendar, Settings, Settings] with Settings on top
			// removes both Settings entries and shows Calendar.
			BaseFragment fragment = null;
			//iterate through our current back stack
			for (int i = Singleton.getInstance().getBackstack().size(); i > 0; i--) {
				//get the fragment we're after, previous has [i - 1] index
				BaseFragment testFragment = Singleton.getInstance().getBackstack().get(i - 1);
				//remove it
				Singleton.getInstance().getBackstack().remove(i - 1);
				//check whether or not the current top fragment is a duplicate of what we're adding to the back stack
				if (!testFragment.getClass().getName().equals(mTopFragment.getClass().getName())) {
					fragment = testFragment;
					break;
				}
			}
			//if we have a fragment, we should just swap
			if (fragment != null) {
				//begin the transaction
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				//replace the fragment
				ft.replace(R.id.content_frame, fragment, fragment.getClass().getName());
				//commit
				ft.commitAllowingStateLoss();
				//then we reset the top fragment, and return
				mTopFragment = fragment;
				// Returning here skips the fragment manager's pop. That pop runs only when every
				// entry had the top's class and the list is now empty.
				return;
			}
			//then we pop, if we had no proper fragments
			getFragmentManager().popBackStack();
		}
	}

	/*START FRAGMENT INTERFACE METHODS*/
	//get a fragment by the fragment name
	@Override
	public Fragment getFragment(FragmentNames nameOfFragment) {
		//return the fragment based on the in cominb enum
		return mFragments.get(nameOfFragment);
	}

	@Override
	public void jumpToCalendar(int monthOfYear, int year) {
		//jump from accountability fragment to calendar view pager fragment
		//override singleton's calendar to this time
		mSingleton.overrideCurrentMonth(monthOfYear, year);
		//don't reset singleton - allow previous selection to be saved
		mCalendarViewPagerFragment = new CalendarViewPagerFragment();
		//know put into the fragment hashmap
		mFragments.put(mCalendarViewPagerFragment.getFragmentName(), mCalendarViewPagerFragment);
		// Swapped in as an instance, so it replaces the calendar on top too.
		swapFragment(mCalendarViewPagerFragment, false);
	}

	//not really necessary in the base activity class
	@Override
	public void editFitTestResults(Bundle currentFitTestResults) {
	}

	//this should only be used in MainActivity
	@Override
	public void zoomInFromDay(View view) {
	}

	//tell the calendar pager that its data has changed
	@Override
	public void notifyFragmentPagerOfDataChange() {
		// containsKey alone is not enough, because a key may map to null.
		if (mFragments.containsKey(FragmentNames.CALENDAR_VIEW_PAGER) && mFragments.get(FragmentNames.CALENDAR_VIEW_PAGER) != null) {
			((CalendarViewPagerFragment) mFragments.get(FragmentNames.CALENDAR_VIEW_PAGER)).notifyPagerDataSetChanged();
		}
	}

	//base activity need not implement interstitial ads
	@Override
	public void showInterstitial() {
	}

	//swap to a fragment by its name
	@Override
	public void swapFragment(FragmentNames fragmentToOpen, boolean addToBackStack) {
		// Compares enum names, so choosing the screen already shown only closes the drawer.
		if (fragmentToOpen != mTopFragment.getFragmentName()) {
			// NEW_FIT_TEST is an alias: it replaces the FIT_TEST entry with a fresh instance and
			// then opens FIT_TEST.
			if (fragmentToOpen == FragmentNames.NEW_FIT_TEST) {
				//this will be a clean FitTest
				//start new instance of this just in case
				mFragments.put(FragmentNames.FIT_TEST, new FitTestFragment());
				fragmentToOpen = FragmentNames.FIT_TEST;
			}
			// The month labels turn the calendar's pager one page, as a swipe does.
			if (fragmentToOpen == FragmentNames.NEXT_MONTH || fragmentToOpen == FragmentNames.PREVIOUS_MONTH) {
				ViewPager pager = (ViewPager) findViewById(R.id.calendar_view_pager);
				pager.setCurrentItem(pager.getCurrentItem() + (fragmentToOpen == FragmentNames.NEXT_MONTH ? 1 : -1));
			}
			// Names with no map entry are ignored, for example before the fragments are
			// initialized.
			if (mFragments.containsKey(fragmentToOpen)) {
				//grab the selected fragment
				Fragment frag = mFragments.get(fragmentToOpen);
				//swap it in
				swapFragment(frag, addToBackStack);
			}
		} else {
			//just close drawer as it is the same fragemnt
			closeDrawers();
		}
	}

	/** Removes the fragment with the given tag; returns whether one was found. */
	protected boolean clearBackStack(String entryName) {
		boolean retval = false;
		// swapFragment and popBackStack tag fragments with their class name, so pass
		// getClass().getName() to find one of those.
		BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentByTag(entryName);
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		if (fragment != null) {
			transaction.remove(fragment);
			retval = true;
		}

		// This commits even when nothing was found. Unlike the other transactions here it uses
		// commit(), which throws IllegalStateException after the activity state has been saved.
		transaction.commit();
		return retval;
	}


}
