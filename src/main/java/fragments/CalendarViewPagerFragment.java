package fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vellevik.insanitytrackerlibrary.R;

import constants.FragmentNames;

import domainobjects.Singleton;

import enums.ErrorCode;

import interfaces.DeleteAllWorkoutsCallback;

import java.util.HashMap;

import util.ApiHandler;
import util.ZoomAnimationHandler;

/**
 * Shows one month per page in a pager of mSize pages. Paging starts in the middle so the user can
 * move in either direction, and each page change moves the singleton's month by one.
 */
public class CalendarViewPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener
{
    /**************************************************************************************************************
    *
    * Member variables
    *
    ***************************************************************************************************************/
    private int                    mCurrentPosition = 5000;
    /**
     * Opening at mCurrentPosition, which equals mSize / 2, gives the current month. That leaves
     * about 5000 pages, one month each, on either side.
     */
    private int                    mSize            = 10000;
    private ViewPager              mViewPager;
    private CalendarsViewPagerAdapter mAdapter;
    /**
     * Caches the fragment for each pager position so that a revisited position shows the same
     * month fragment.
     */
    private HashMap<Integer, Fragment>  mFragments;
    private Singleton              mSingleton;

    /***************************************************************************************************************
    *
    * Constructor
    *
    ***************************************************************************************************************/
    public CalendarViewPagerFragment()
    {
        super();
        setFragmentName(FragmentNames.CALENDAR_VIEW_PAGER);
    }

    /***************************************************************************************************************
    *
    * OnCreateView
    *
    ***************************************************************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // create instance of helpers
        mSingleton = Singleton.getInstance();

        // create the view
        View view = inflater.inflate(R.layout.calendar_view_pager_fragment, container, false);
        setHasOptionsMenu(true);
        getActivity().getActionBar().setTitle("Calendar");
        getActivity().invalidateOptionsMenu();
        mImageBlur = (ImageView) view.findViewById(R.id.image_blur);
        view.setDrawingCacheEnabled(true);

        // The cache is created only once, so it survives later onCreateView calls and positions
        // keep their months.
        if (mFragments == null)
        {
            mFragments = new HashMap<Integer, Fragment>();
        }

        // setup the view pager
        mViewPager = (ViewPager) view.findViewById(R.id.calendar_view_pager);
        mAdapter = new CalendarsViewPagerAdapter(getChildFragmentManager());

        mViewPager.setClipToPadding(false);
        // The margin is in pixels. With clipToPadding off, neighbouring pages can show inside the
        // padding.
        mViewPager.setPageMargin(20);
        // The listener is attached before the current item is set. If onPageSelected fires for
        // that position, it equals mCurrentPosition and the month does not move.
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setAdapter(mAdapter);
        // mCurrentPosition is kept in the field, so a re-created view opens on the page it last
        // showed.
        mViewPager.setCurrentItem(mCurrentPosition);
        // getItemPosition always returns POSITION_NONE, so this rebuilds every page from the
        // cache.
        mAdapter.notifyDataSetChanged();
        // return the view to the activity
        return view;
    }

    /*************************************************************************************************************
    *
    * Resume this fragment
    *
    ***************************************************************************************************************/
    @Override
    public void onResume()
    {
        // The refresh is posted so that it runs after onResume returns. The Handler is created on
        // the calling (UI) thread, so the post runs there too.
        super.onResume();

        // get the handler, this thread must post UI update
        Handler handler = new Handler();

        // create the runnable
        Runnable refresh = new Runnable()
        {
            public void run()
            {
                try
                {
                    // A failing refresh is logged instead of crashing the resume.
                    mAdapter.notifyDataSetChanged();
                } catch (IllegalStateException error)
                {
                    Log.e("TAG", "Error: " + error);
                }
            }
        };

        // post the runnable
        handler.post(refresh);
    }

    /***************************************************************************************************************
     *
     * Override the onPrepareOptionsMenu
     *
     ***************************************************************************************************************/
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // On this screen only New and Restart are offered.
        menu.findItem(R.id.action_save).setVisible(false);
        menu.findItem(R.id.action_share).setVisible(false);
        menu.findItem(R.id.action_new).setVisible(true);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_restart).setVisible(true);
    }

    /*****************************************************************************************************************
     *
     * On Options Item Selected
     *
     *****************************************************************************************************************/
    // override of action bar methods
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // handle item selection
        int itemId = item.getItemId();
        // getItem returns the cached page for the current position. An uncached position would ask
        // the singleton for a month and cache it.
        if (itemId == R.id.action_new)
        {
            ((CalendarFragment) mAdapter.getItem(mViewPager.getCurrentItem())).promptUserAddNewWorkout();
            return true;
        }
        else if (itemId == R.id.action_restart)
        {
            // Workouts are deleted only after Yes. Cancel has no listener and just closes the
            // dialog.
            MessageDialog msg = new MessageDialog();
            msg.setTitle("Delete All Workouts?");
            msg.setMessage("Are you sure you want to delete all workouts and restart? This does not effect your fit test results");
            msg.setNegative("Cancel", null);
            msg.setPositive("Yes", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    Log.e("TAG", "deleting all workouts");
                    // let the user know what is going on
                    final ProgressDialog progress = ProgressDialog.show(getActivity(), "Deleting Workouts ...", "Deleting workouts, please wait...", false);

                    // call out to the API
                    ApiHandler.deleteAllWorkouts(new DeleteAllWorkoutsCallback()
                    {
                        // The progress dialog is closed on both outcomes, but only a successful
                        // delete redraws the pager.
                        public void successful()
                        {
                            // dismiss the progress dialog
                            progress.dismiss();

                            // now call for a redraw of the calendar
                            notifyPagerDataSetChanged();
                        }

                        public void failed(ErrorCode code)
                        {
                            // dismiss the progress dialog
                            progress.dismiss();
                        }
                    });

                }
            });
            // Nothing is deleted until the dialog's Yes handler runs.
            msg.show(getFragmentManager(), "alertdialog");
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    /*****************************************************************************************************************************
     * 
     * ViewPager Listeners
     * 
     ****************************************************************************************************************************/
    // new page was scrolled
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    /**
     * Each selection moves the singleton's month by exactly one step toward the new position,
     * whatever the distance. For example, going from 5000 to 4999 moves to the previous month.
     */
    public void onPageSelected(int position)
    {
        if (mCurrentPosition > position)
        {
            mSingleton.scrollPreviousMonth();
        } else if (mCurrentPosition < position)
        {
            mSingleton.scrollNextMonth();
        } else
        {
            // reset (no difference)
            mCurrentPosition = position;
        }

        // set current position
        mCurrentPosition = position;
    }

    public void onPageScrollStateChanged(int state)
    {
    }

    /***************************************************************************************************************
    *
    * Function to force a redraw of the calendar
    *
    ***************************************************************************************************************/
    public void notifyDataSetChanged()
    {
        // notify the embedded calendar to redraw
        CalendarFragment fragment = (CalendarFragment) mAdapter.getItem(mViewPager.getCurrentItem());
        // getItem returns whatever the singleton supplied, which may be null.
        if (fragment != null)
        {
            fragment.notifyDataSetChanged();
        }
    }

    /*****************************************************************************************************************************
     * 
     * Zoom In From Day
     * 
     * @param view
     *            view to zoom in on
     ****************************************************************************************************************************/
    public void zoomInFromDay(View view)
    {
        // set the bitmap image of the current layout
        // activity
        setBlurImage(true);

        // register the zoom handler, will handle
        // the easy stuff for us
        mSingleton.setZoomHandler(new ZoomAnimationHandler(getView().findViewById(R.id.frame_expanded), getView().findViewById(R.id.calendar_container)));

        // this is a new fragment, thus
        // create the transaction
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // get the fragment from the interface base
        Fragment fragment = mInterface.getFragment(FragmentNames.WORKOUT_DETAILS);

        // swap this fragment in for the current frame
        ft.replace(R.id.frame_expanded, fragment);

        // add this to the backstack, so
        // that when we "back out", it will keep
        // what came before
        ft.addToBackStack(fragment.getClass().getName());

        // commit
        ft.commitAllowingStateLoss();

        // zoom in
        mSingleton.getZoomHandler().zoomInOnDay(view, getResources().getColor(R.color.SelectedDay));
    }

    /***************************************************************************************************************
    *
    * Pager adapter for this view pager
    *
    ***************************************************************************************************************/
    private class CalendarsViewPagerAdapter extends FragmentStatePagerAdapter
    {
        /**************************************************************************************************************
        *
        * Constructor
        *
        * @param fm
        *            fragment manager to register calendar fragment with
        *
        ***************************************************************************************************************/
        public CalendarsViewPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        /***************************************************************************************************************
        *
        * Method that will return the proper calendar page as the ViewPager loads and refreshes
        *
        ***************************************************************************************************************/
        @Override
        public Fragment getItem(int position)
        {
            // handle a pull in of the item that is already
            // cached
            Fragment fragment;

            // The singleton is asked only on a cache miss, so each position takes one month from
            // it once.
            if (mFragments.containsKey(position))
            {
                fragment = mFragments.get(position);
            }
            else
            {
                // not cached yet, get the fragment for this position
                int half = mSize / 2;

                // handle scrolling towards the back, this is actually scrolling forward in time
                if (position > half)
                {
                    // Positions above the midpoint get later months, so 5001 takes the next month
                    // and 4999 the previous one.
                    mFragments.put(position, mSingleton.getNextMonthFragment());
                }
                else if (position < half)
                {
                    mFragments.put(position, mSingleton.getPreviousMonthFragment());
                }
                else
                {
                    // Only position mSize / 2 takes the current month.
                    mFragments.put(position, mSingleton.getCurrentMonthFragment());
                }

                // Reads the value back from the map, so the caller gets exactly what was cached,
                // null included.
                fragment = mFragments.get(position);
            }

            // return what we have in hash
            return fragment;
        }

        /***************************************************************************************************************
        *
        * Return count to length of this view pager
        *
        ***************************************************************************************************************/
        @Override
        public int getCount()
        {
            // The page count is fixed. mCurrentPosition and the midpoint rule in getItem both
            // assume this value.
            return mSize;
        }

        /**************************************************************************************************************
        *
        * Returning POSITION_NONE will destroy the fragment objects, thus forcing a new instance to be created
        *
        ***************************************************************************************************************/
        @Override
        public int getItemPosition(Object object)
        {
            // Pages rebuilt after a change come back out of mFragments, so the same fragment
            // objects are re-added.
            return POSITION_NONE;
        }
    }

    /**************************************************************************************************************
    *
    * Official interface to notify pager that it should redraw on the UI thread
    *
    ***************************************************************************************************************/
    public void notifyPagerDataSetChanged()
    {
        // A callback that arrives after the fragment has left its activity does nothing.
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Skips the refresh if the view has not been created yet.
                    if (mAdapter != null)
                    {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

} // end class CalendarViewPagerFragment
