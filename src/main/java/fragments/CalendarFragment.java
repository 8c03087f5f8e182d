/*
 * Shows one month of workouts as a grid of CalendarDay cells, filled from a CalendarMonth into
 * CalendarGridAdapter, with a title row, labels for the neighbouring months and an info line whose
 * text lives in mSingleton. Taps select a day. A second tap on a day with a workout zooms in. A
 * tap while a move is pending moves the recorded workout to the tapped day. Long presses open a
 * dialog that starts the routine on an empty day, or completes, moves or removes a workout. Month
 * changes, zooming and interstitials go through the host interface mInterface; workout data goes
 * through mSingleton and ApiHandler. For users without the pro version, onCreateView also sets up
 * a banner ad through initializeAd.
 */
package fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.vellevik.insanitytrackerlibrary.MainActivity;
import com.vellevik.insanitytrackerlibrary.R;

import constants.Constants;
import constants.Format;
import constants.FragmentNames;

import domainobjects.CalendarDay;
import domainobjects.CalendarMonth;
import domainobjects.Workout;

import enums.ErrorCode;

import interfaces.CreateWorkoutRoutineCallback;
import interfaces.MoveWorkoutCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import util.ApiHandler;

/**
 * Also the touch and click listener for its own views; item taps and long presses on the grid go
 * through the two handler fields further down.
 */
public class CalendarFragment extends BaseFragment implements
		View.OnTouchListener,
		View.OnClickListener {

	/**
	 * Values for mAdType, which picks the banner network used when the custom web ad is off.
	 */
	private static final int FACEBOOK_ADS = 1;
	private static final int ADMOB = 2;

	private static final String TAG = CalendarFragment.class.getSimpleName();

	/**
	 * Argument keys for the month to show; the month is 1-based, since the label methods parse it
	 * with the pattern MM.
	 */
	public static final String KEY_MONTH = "month";
	public static final String KEY_YEAR = "year";

	private CalendarGridAdapter mAdapter;
	private CalendarMonth mCalendarMonth;

	private CalendarGridDayTitlesAdapter mAdapterDayTitles;
	private GridView mGridView;
	private GridView mGridViewDayTitles;

	private TextView mButtonNext;
	private TextView mButtonPrevious;
	private TextView mTextInfo;
	private TextView mCurrentMonthName;

	private float mInitialX;
	private int mMonth;
	private int mYear;
	/**
	 * Set by a long press so that the item click delivered after it is swallowed. That click
	 * arrives because the long-click handler returns false.
	 */
	private boolean mLongClick = false;

	/**
	 * Title row labels, Sunday first, added to the title grid in this order.
	 */
	private String[] mDayTitles = {"Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat"};

	private LinearLayout mAdLayout;
	private com.facebook.ads.AdView mAdViewFacebook;
	private AdView mAdViewAdMob;
	private WebView mAdViewCustom;
	private boolean mIsCustomAd;

	/**
	 * Day selected by the previous tap, compared by reference with the adapter's items; null when
	 * nothing is selected.
	 */
	private CalendarDay mLastClick = null;

	private int mAdType = ADMOB;

	/**
	 * Fixes, before any view exists, whether initializeAd shows the custom web ad;
	 * setCustomAd(true) is reached only when i equals 7.
	 */
	public CalendarFragment() {
		Random generator = new Random(System.currentTimeMillis());
		int i = generator.nextInt(10);
		i = 0;
		if (i == 7) {
			setCustomAd(true);
		}
		else {
			setCustomAd(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if(!getActivity().getActionBar().isShowing()) {
			getActivity().getActionBar().show();
		}
		// Without arguments mMonth and mYear keep their current values, 0 on a fresh instance.
		if (getArguments() != null) {
			mMonth = getArguments().getInt(KEY_MONTH);
			mYear = getArguments().getInt(KEY_YEAR);
		}
		View view = inflater.inflate(R.layout.calendar_fragment, container, false);
		mButtonPrevious = (TextView) view.findViewById(R.id.previous_month);
		// The neighbour labels are derived from mMonth and mYear, so they must be set after those
		// are read above.
		mButtonPrevious.setText(getPreviousMonth());
		mButtonPrevious.setOnClickListener(this);
		mButtonNext = (TextView) view.findViewById(R.id.next_month);
		mButtonNext.setText(getNextMonth());
		mButtonNext.setOnClickListener(this);
		mGridView = (GridView) view.findViewById(R.id.calendar_view);
		mGridViewDayTitles = (GridView) view.findViewById(R.id.calendar_days_title);

		mTextInfo = (TextView) view.findViewById(R.id.text_info);
		mTextInfo.setText(mSingleton.getDisplayText());
		mCurrentMonthName = (TextView) view.findViewById(R.id.calendar_month);
		mCurrentMonthName.setText(getCurrentMonth());
		mCurrentMonthName.setOnClickListener(this);

		mAdapter = new CalendarGridAdapter((MainActivity) getActivity());
		mAdapterDayTitles = new CalendarGridDayTitlesAdapter((MainActivity) getActivity());
		// Called on the UI thread here, so runOnUiThread runs the fill at once and the adapter
		// already holds the days when getCount is checked below.
		createDays();

		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(mAdapterClickedHandler);
		mGridView.setOnItemLongClickListener(mAdapterLongClickHandler);
		mGridView.setOnTouchListener(this);


		for (String dayTitle : mDayTitles) {
			mAdapterDayTitles.add(dayTitle);
		}
		mGridViewDayTitles.setAdapter(mAdapterDayTitles);
		mGridViewDayTitles.setOnTouchListener(this);

		mImageBlur = (ImageView) view.findViewById(R.id.image_blur);
		view.setDrawingCacheEnabled(true);
		// The root also routes touches to onTouch, which returns true for views it does not single
		// out, so touches on empty areas are consumed.
		view.setOnTouchListener(this);

		// The prompted flag is set inside promptUserAddNewWorkout, so later visits skip this
		// prompt even while there are still no workouts.
		if (!mSingleton.hasWorkouts() && !mSingleton.hasPromptedUserAddNewWorkouts()) {
			promptUserAddNewWorkout();
		}

		if (!mSingleton.isProVersion()) {
			Random generator = new Random(System.currentTimeMillis());

			mAdViewAdMob = (AdView) view.findViewById(R.id.adView);
			mAdViewFacebook = new com.facebook.ads.AdView(getActivity(), getActivity().getResources().getString(R.string.facebook_ads), AdSize.BANNER_HEIGHT_50);
			mAdViewCustom = (WebView) view.findViewById(R.id.customAd);

			// More than 35 cells means more than five rows of seven; the Facebook view then gets
			// full-height, right-aligned layout params.
			if (mAdapter.getCount() > 35) {
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.FILL_PARENT);
				layoutParams.gravity = Gravity.RIGHT;
				mAdViewFacebook.setLayoutParams(layoutParams);
			}

			initializeAd(view);





			// decide whether to show an interstitial, about 1 in 8 times
			int showNumber = generator.nextInt(Constants.PROBABILITY_MAX_DISPLAY_INTERSTITIAL);
			Log.e(TAG, "show number is " + showNumber);
			// The interstitial shows only when the draw, from 0 to
			// PROBABILITY_MAX_DISPLAY_INTERSTITIAL minus one, equals PROBABILITY_NUM_INTERSTITIAL.
			if (showNumber == Constants.PROBABILITY_NUM_INTERSTITIAL) {
				mInterface.showInterstitial();
			}
		}
		return view;
	}

	/**
	 * Falls back to getView() when passed null, as the Facebook error callback does after
	 * onCreateView has returned. With no view at all it does nothing. The branch below picks a
	 * gravity, and the layout params are applied to mAdLayout at the end.
	 */
	private void initializeAd(View view) {
		View v = view;
		if (v == null) {
			v = getView();
		}
		if (v != null) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			// Custom mode hides the Facebook view and the ad frame, then loads the custom_ad_base
			// string followed by the user's token with JavaScript enabled.
			if (isCustomAd()) {
				mAdViewFacebook.setEnabled(false);
				mAdViewFacebook.setVisibility(View.GONE);
				v.findViewById(R.id.adViewFrame).setVisibility(View.GONE);
				mAdViewCustom.setVisibility(View.VISIBLE);
				mAdViewCustom.setEnabled(true);
				mAdViewCustom.getSettings().setJavaScriptEnabled(true);
				String url = getActivity().getResources().getString(R.string.custom_ad_base);
				mAdViewCustom.loadUrl(url + mSingleton.getToken());
				params.gravity = Gravity.BOTTOM;
			}
			else {
				mAdViewCustom.setVisibility(View.GONE);
				mAdViewCustom.setEnabled(false);
				mAdViewFacebook.setVisibility(View.VISIBLE);
				v.findViewById(R.id.adViewFrame).setVisibility(View.VISIBLE);
				mAdLayout = (LinearLayout) v.findViewById(R.id.adViewFrame);
				if (mAdType == FACEBOOK_ADS) {
					// load the Facebook ad; if it fails, onError below
					// falls back to AdMob.
					mAdType = ADMOB;
					mAdLayout.addView(mAdViewFacebook);
					AdSettings.addTestDevice("6e561535c0b3c53ee929f63c67351422");
					AdSettings.addTestDevice("01f9da640b869156e7634afd09825b7d");
					mAdViewFacebook.setAdListener(new FaceBookListener());
					mAdViewFacebook.loadAd();
					params.gravity = Gravity.BOTTOM;
				}


				// Also runs right after the Facebook branch in the same call, since that branch
				// has just set mAdType to ADMOB; the gravity chosen here then replaces the BOTTOM
				// set there.
				if (mAdType == ADMOB) {
					AdRequest adRequest = new AdRequest.Builder().build();
					mAdViewAdMob.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
							super.onAdClosed();
							// AdMob reports onAdClosed when the user returns from the ad, and
							// ApiHandler logs it as a click.
							ApiHandler.logAdMobClick();
						}
					});
					mAdViewAdMob.loadAd(adRequest);
					mAdViewAdMob.setVisibility(View.VISIBLE);
					Random generator = new Random(System.currentTimeMillis());

					// nextInt(3) yields 0, 1 or 2, so the banner sits at the top about one time in
					// three and at the bottom otherwise.
					int i = generator.nextInt(3);
					if (i == 1) {
						params.gravity = Gravity.TOP;
					}
					else {
						params.gravity = Gravity.BOTTOM;
					}
				}
			}
			mAdLayout.setLayoutParams(params);
		}
	}

	/**
	 * On a load error it switches mAdType to AdMob and rebuilds the banner; the other callbacks
	 * only log.
	 */
	private class FaceBookListener implements com.facebook.ads.AdListener {

		@Override
		public void onError(Ad ad, AdError error) {
			Log.e(TAG, "FACEBOOK --- on Error: " + ad.toString() + ", error: " + error.toString());
			mAdType = ADMOB;
			// Null makes initializeAd look up the fragment's current view.
			initializeAd(null);
		}

		@Override
		public void onAdLoaded(Ad ad) {
			Log.e(TAG, "FACEBOOK --- onAdLoaded: " + ad.toString());
		}

		@Override
		public void onAdClicked(Ad ad) {
			Log.e(TAG, "FACEBOOK --- onAdClicked: " + ad.toString());
		}
	}

	/**
	 * Parses the 1-based month plus one with a lenient SimpleDateFormat, so month 13 rolls into
	 * the next year. For example, mMonth 12 and mYear 2015 give 13/2015, which is January 2016,
	 * shown as Jan in the default locale. Returns null if parsing throws.
	 */
	public String getNextMonth() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy");
		String result = null;
		try {
			// mMonth + 1 is computed as a number before the string concatenation starts.
			Date d = sdf.parse(mMonth + 1 + "/" + mYear);

			SimpleDateFormat sdf2 = new SimpleDateFormat("MMM");
			result = sdf2.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Works like getNextMonth with one less; month 0 rolls back, so 0/2015 becomes December 2014,
	 * shown as Dec.
	 */
	public String getPreviousMonth() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy");
		String result = null;
		try {
			Date d = sdf.parse(mMonth - 1 + "/" + mYear);

			SimpleDateFormat sdf2 = new SimpleDateFormat("MMM");
			result = sdf2.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Label for the shown month with its year, such as Mar 2015 for mMonth 3; null on a parse
	 * failure.
	 */
	public String getCurrentMonth() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy");
		String result = null;
		try {
			Date d = sdf.parse(mMonth + "/" + mYear);

			SimpleDateFormat sdf2 = new SimpleDateFormat("MMM yyyy");
			result = sdf2.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Rebuilds mCalendarMonth from mMonth and mYear and refills the adapter on the UI thread,
	 * because startRoutine calls this from an ApiHandler callback. runOnUiThread runs at once when
	 * already on that thread.
	 */
	private void createDays() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Clearing first keeps days from piling up when the month is rebuilt.
				mAdapter.clear();
				createDays(mMonth, mYear);
				for (CalendarDay day : mCalendarMonth.getDays()) {
					mAdapter.add(day);
				}
			}
		});
	}

	/**
	 * Only replaces the month model; the adapter is refilled by createDays().
	 */
	public void createDays(int month, int year) {
		mCalendarMonth = new CalendarMonth(month, year);
	}

	@Override
	public void onClick(View v) {
		// Next and previous are left to the host, which swaps in the neighbouring month.
		if (v == mButtonNext) {
			mInterface.swapFragment(FragmentNames.NEXT_MONTH, false);
		}
		else if (v == mButtonPrevious) {
			mInterface.swapFragment(FragmentNames.PREVIOUS_MONTH, false);
		}
		else if (v == mCurrentMonthName) {
			DatePickerFragment picker = new DatePickerFragment();
			// The singleton's month is 1-based while the picker expects 0-based, hence minus one;
			// onDateSet adds the one back for jumpToCalendar.
			picker.setInitialDate(mSingleton.getYear(), mSingleton.getMonth() - 1);
			picker.setCallback(new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					mInterface.jumpToCalendar(monthOfYear + 1, year);
				}
			});
			picker.show(getActivity().getFragmentManager(), "datePicker");
		}
	}

	/**
	 * The null check covers calls made before onCreateView has created the adapter.
	 */
	public void notifyDataSetChanged() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	public CalendarGridAdapter getAdapter() {
		return mAdapter;
	}

	private class CalendarGridDayTitlesAdapter extends ArrayAdapter<String> {

		public CalendarGridDayTitlesAdapter(MainActivity context) {
			super(context, R.layout.calendar_item);
		}

		private class ViewHolder {
			private TextView pTextTitle;
		}

		/**
		 * Inflates calendar_day_title on first use and keeps its title view in the holder tag. A
		 * recycled view reuses the tagged holder, and the holder created first is discarded on
		 * that path.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				convertView = inflater.inflate(R.layout.calendar_day_title, parent, false);
				holder.pTextTitle = (TextView) convertView.findViewById(R.id.text_day_title);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.pTextTitle.setText(getItem(position));

			return convertView;
		}
	}

	/**
	 * Draws each CalendarDay cell: day number, workout title, completion box, and a background set
	 * by month and selection.
	 */
	public class CalendarGridAdapter extends ArrayAdapter<CalendarDay> {

		public CalendarGridAdapter(MainActivity context) {
			super(context, R.layout.calendar_item);
		}

		private class ViewHolder {
			private TextView pTextDayNum;
			private TextView pTextTitle;
			private CheckBox pCheckCompleted;
			private LinearLayout pLinearLayout;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				convertView = inflater.inflate(R.layout.calendar_item, parent, false);
				holder.pTextDayNum = (TextView) convertView.findViewById(R.id.text_day);
				holder.pTextTitle = (TextView) convertView.findViewById(R.id.text_title);
				holder.pLinearLayout = (LinearLayout) convertView.findViewById(R.id.calendar_day);
				holder.pCheckCompleted = (CheckBox) convertView.findViewById(R.id.completed);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			CalendarDay d = getItem(position);
			holder.pTextDayNum.setText(" " + d.getNumInMonth());
			// The title shows only for a workout that is present and not soft-deleted; otherwise
			// it is cleared so a recycled cell drops its old title.
			if (getItem(position).getWorkout() != null && !getItem(position).getWorkout().isSoftDelete()) {
				holder.pTextTitle.setText(mSingleton.getWorkoutTitle(d.getWorkout().getDisk()));
			}
			else {
				holder.pTextTitle.setText("");
			}

			// A recycled cell may have shown a day of this month: no box and plain text outside it
			holder.pCheckCompleted.setVisibility(View.GONE);
			holder.pTextDayNum.setTextColor(getResources().getColor(R.color.CalendarText));
			holder.pTextTitle.setTextColor(getResources().getColor(R.color.CalendarText));
			// Days from neighbouring months only get their own background; the box and text
			// colours stay as just reset.
			if (getItem(position).isIsPrevMonth()) {
				holder.pLinearLayout.setBackgroundColor(getResources().getColor(R.color.PreviousMonth));
			}
			else if (d.isIsNextMonth()) {
				holder.pLinearLayout.setBackgroundColor(getResources().getColor(R.color.NextMonth));
			}
			else {
				if (d.getWorkout() != null) {
					holder.pCheckCompleted.setVisibility(View.VISIBLE);
					holder.pCheckCompleted.setChecked(d.getWorkout().isWorkoutComplete());
				}
				else {
					holder.pCheckCompleted.setVisibility(View.GONE);
				}
				// Selected days get their own background and text colours; the else branch
				// restores the normal ones.
				if (d.isSelected()) {
					holder.pLinearLayout.setBackgroundColor(getResources().getColor(R.color.SelectedDay));
					holder.pTextDayNum.setTextColor(getResources().getColor(R.color.CalendarTextSelected));
					holder.pTextTitle.setTextColor(getResources().getColor(R.color.CalendarTextSelected));
				}
				else {
					holder.pLinearLayout.setBackgroundColor(getResources().getColor(R.color.CurrentMonth));
					holder.pTextDayNum.setTextColor(getResources().getColor(R.color.CalendarText));
					holder.pTextTitle.setTextColor(getResources().getColor(R.color.CalendarText));
				}
			}

			return convertView;
		}
	}

	/**
	 * Tap handler; the outcome depends on mLongClick, mLastClick and whether the singleton holds a
	 * pending move.
	 */
	private AdapterView.OnItemClickListener mAdapterClickedHandler = new AdapterView.OnItemClickListener() {

		@SuppressWarnings("rawtypes")
		@Override
		public void onItemClick(AdapterView parent, View view, final int position, long id) {

			if (!mLongClick) {
				// was the past click this day?
				if (mLastClick != null) {
					// the last clicked was this day,
					if (mLastClick == mAdapter.getItem(position)) {
						// - if there is no workout, then deselct day and return
						if (mAdapter.getItem(position).getWorkout() == null) {
							mAdapter.getItem(position).setSelected(false);
							mSingleton.setSelected(null);
							mLastClick = null;
							mAdapter.notifyDataSetChanged();
							return;
						}
						// - otherwise just zoom in
						else {
							// A second tap on a day with a workout zooms in and records the day in
							// the singleton. mLastClick is cleared, but the code below selects
							// this day again, so it stays selected.
							zoomInFromDay(view);
							mSingleton.setSelected(mAdapter.getItem(position));
							mLastClick = null;
						}
					}
					// different day was select
					else {
						// deselct the last one!
						mLastClick.setSelected(false);
						mAdapter.notifyDataSetChanged();
					}
				}
				// select the clicked day
				mLastClick = mAdapter.getItem(position);
				mLastClick.setSelected(true);
				mAdapter.notifyDataSetChanged();

				// no move pending: show the day's info
				if (mSingleton.getMoveDate() == null) {
					mAdapter.getItem(position).getWorkout();
					mTextInfo.setText(mSingleton.setDisplayText(mAdapter.getItem(position).getInfo()));
				}

				// move pending: move the workout to the clicked day
				else {
					// The source day recorded by setMoveWorkout loses its highlight. moveWorkout
					// returns the month model that replaces mCalendarMonth, and its success
					// callback posts the confirmation to the UI thread.
					mSingleton.getMoveDate().setSelected(false);
					mCalendarMonth = mSingleton.moveWorkout(mSingleton.getMoveDate().getDate(), mAdapter.getItem(position).getDate(), mCalendarMonth, new MoveWorkoutCallback() {

						@Override
						public void successful() {
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mTextInfo.setText(
											mSingleton.setDisplayText(
													"Workout moved to " + mAdapter.getItem(
															position).getFormattedDate()));
									mAdapter.notifyDataSetChanged();

								}
							});
						}

						@Override
						public void failed() {
						}
					});

					// Redraws right away; the success callback redraws again.
					mAdapter.notifyDataSetChanged();
				}
			}
			else {
				// Swallows the click that follows a long press and leaves nothing selected.
				mLongClick = false;
				mLastClick = null;
			}
		}
	};

	private AdapterView.OnItemLongClickListener mAdapterLongClickHandler = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
			// Any selection from a previous tap is dropped before the dialog opens.
			if (mLastClick != null) {
				mLastClick.setSelected(false);
			}

			if (mAdapter.getItem(position).getWorkout() == null) {
				displayDayDialog(mAdapter.getItem(position));
			}
			else {
				displayWorkoutDialog(mAdapter.getItem(position), view);
			}
			mAdapter.notifyDataSetChanged();
			mLongClick = true;
			// Returning false lets the item click fire as well; mLongClick turns that click into a
			// reset.
			return false;
		}
	};

	/**
	 * An empty day offers to start the routine on it.
	 */
	private void displayDayDialog(final CalendarDay day) {
		// Calendar.MONTH is 0-based, matching the monthOfYear that startRoutine takes from the
		// date picker.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(day.getDate());
		new AlertDialog.Builder(getActivity())
				.setTitle("Start the program on " + Format.STANDARD_WITH_SPACES.format(day.getDate()) + "?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startRoutine(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
					}
				})
				.setNegativeButton("No", null)
				.show();
	}

	/**
	 * The switch below assumes this order in workout_actions: toggle completion, move, remove,
	 * remove series.
	 */
	private void displayWorkoutDialog(final CalendarDay day, View view) {

		String[] values = getResources().getStringArray(R.array.workout_actions);

		// The first entry is relabelled with the uncomplete string when the workout is already
		// done, since case 0 then uncompletes it.
		if (day.getWorkout().isWorkoutComplete()) {
			values[0] = getResources().getString(R.string.uncomplete);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choose an action");
		builder.setItems(values, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0:
					if (day.getWorkout().isWorkoutComplete()) {
						day.getWorkout().uncompleteWorkout();
					}
					else {
						// Completion is stamped with the current time.
						day.getWorkout().completeWorkout(new Date());
					}
					mAdapter.notifyDataSetChanged();
					break;

				case 1:
					// Records this day as the move source in the singleton; the next tap in
					// onItemClick sees getMoveDate set and moves the workout there.
					day.setSelected(true);
					mSingleton.setMoveWorkout(day, mCalendarMonth, mAdapter);
					mTextInfo.setText(mSingleton.setDisplayText(getActivity().getResources().getString(R.string.select_date_to_move_to)));
					mAdapter.notifyDataSetChanged();
					break;

				case 2:
					removeWorkout(day.getDate());
					day.setSelected(false);
					mAdapter.notifyDataSetChanged();
					break;

				case 3:
					mTextInfo.setText(mSingleton.setDisplayText(getActivity().getResources().getString(R.string.workout_series_removed)));
					// Unlike case 2, the change is pushed through the host's pager rather than
					// only this adapter.
					mSingleton.removeWorkoutSeries(day.getWorkout());
					day.setSelected(false);
					mInterface.notifyFragmentPagerOfDataChange();
					break;

				}

			}
		});
		builder.show();
	}

	/**
	 * Drops the workout from the singleton's store and from the shown month model, so the grid
	 * updates without rebuilding the month.
	 */
	private void removeWorkout(Date date) {
		mTextInfo.setText(mSingleton.setDisplayText(getActivity().getResources().getString(R.string.workout_removed)));
		mSingleton.removeWorkout(date);
		mCalendarMonth.removeWorkout(date);
	}

	/**
	 * Returns true, consuming the touch, for views not singled out below. It returns false for the
	 * grid, the title row and the custom ad, which leaves those touches to the views themselves.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean shrinkUp = false;
		if (v == mAdViewCustom) {
			// Lifting a finger on the custom ad opens the web-view fragment and turns the custom
			// ad off for this fragment.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				Log.e("TAG", "action down");
				mInterface.swapFragment(FragmentNames.WEB_VIEW, true);
				setCustomAd(false);
			}
		}
		else if (v == mGridViewDayTitles) {

		}
		else if (v == mGridView) {
			// let the grid handle its own touches
			return shrinkUp;
		}
		else {
			shrinkUp = true;
		}

		return shrinkUp;
	}

	public boolean isCustomAd() {
		return mIsCustomAd;
	}


	public void setCustomAd(boolean isCustomAd) {
		this.mIsCustomAd = isCustomAd;
	}

	/**
	 * Sets the prompted flag first, then asks for a start date with a picker that shows the day
	 * field and a 0-based month.
	 */
	public void promptUserAddNewWorkout() {
		mSingleton.setHasPromptedUserAddNewWorkouts(true);
		final DatePickerFragment picker = new DatePickerFragment();
		picker.showDay();
		picker.setTitle(getActivity().getResources().getString(R.string.choose_date_start_program));
		picker.setInitialDate(mSingleton.getYear(), mSingleton.getMonth() - 1);
		picker.setCallback(new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				picker.dismiss();
				startRoutine(year, monthOfYear, dayOfMonth);
			}
		});
		picker.show(getActivity().getFragmentManager(), "datePicker");
	}

	/**
	 * Lays the routine out from the given day (month 0-based), stores it and redraws the calendar.
	 */
	private void startRoutine(int year, int monthOfYear, int dayOfMonth) {
		// The progress dialog is dismissed on both success and failure below.
		final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Loading Workouts ...", "Loading workouts, please wait...", false);
		ApiHandler.createWorkoutRoutineFromStartDate(year, monthOfYear, dayOfMonth, new CreateWorkoutRoutineCallback() {

			@Override
			public void successful(ConcurrentHashMap<Date, Workout> routine) {
				progressDialog.dismiss();
				// The routine changed, so the month is rebuilt through createDays, which posts its
				// own UI work. The pager notice is posted separately so the other months refresh
				// too.
				createDays();
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mInterface.notifyFragmentPagerOfDataChange();
					}
				});

			}

			@Override
			public void failed(ErrorCode errorCode) {
				progressDialog.dismiss();
			}
		});
	}

	private void zoomInFromDay(View view) {
		// The host receives the tapped cell's view to zoom from.
		mInterface.zoomInFromDay(view);

	}
}
