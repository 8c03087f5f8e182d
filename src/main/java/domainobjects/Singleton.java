/*
 * Keeps app-wide state in one lazily created instance: workouts keyed by date, the fragment
 * backstack, the calendar month on display, a pending move, the login token and timers. Workout
 * changes are passed on to ApiHandler. The calendar fields decide which CalendarFragment is built,
 * and each fragment receives its month and year as arguments. getInstance(Context) must create the
 * instance, because only that path creates the backstack, and it needs a context to read the base
 * URL. Before moveWorkout runs, setMoveWorkout must supply the month and adapter that it updates.
 */
package domainobjects;

import android.content.Context;
import android.os.Bundle;

import com.vellevik.insanitytrackerlibrary.R;

import fragments.BaseFragment;
import fragments.CalendarFragment;

import interfaces.MoveWorkoutCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import util.ApiHandler;
import util.ZoomAnimationHandler;

/**
 * This class contains all the data
 */
public class Singleton {
	
	/**
	 * Day-first pattern used by getWorkout(String); a parsed string finds a workout only when a
	 * stored key is that exact instant.
	 */
	private SimpleDateFormat mFormat = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * Concurrent map, so its iterators keep working while entries are added or removed during a
	 * loop.
	 */
	private ConcurrentHashMap<Date, Workout> mWorkout = new ConcurrentHashMap<Date, Workout>();
	private static Singleton mSingleton;
	private List<BaseFragment> mBackstack; 
	/**
	 * Static and replaced by every non-null context passed to getInstance, so resources come from
	 * the last one supplied.
	 */
	private static Context mContext;
	private ZoomAnimationHandler mZoomHandler;
	private String mDisplayText = "";
	private int mYear, mMonth;
	private CalendarDay mSelectedCalendarDay;
	private CalendarDay mMoveDate;
	private CalendarMonth mMoveMonth;
	private CalendarFragment.CalendarGridAdapter mMoveAdapter;
	private String mToken = null;
	private static String mBaseUrl;
	private HashMap<Integer, Disk> mDisks;
	private boolean mHasPromptedUserToAddWorkouts = false;
	private String mLocale, mAppVersion;
	private long mLogInTime, mLastInterstitialTime;
	
	private Singleton() {}
	
	/**
	 * Creates the instance without a backstack; if this runs first, getInstance(Context) never
	 * adds one.
	 */
	public static synchronized Singleton getInstance(){
		if(mSingleton == null){
			mSingleton = new Singleton();
		}
		return mSingleton;
	}
	
	public static synchronized Singleton getInstance(Context context){
		if(context != null){
			mContext = context;
		}
		if(mSingleton == null){
			mSingleton = new Singleton();
			if(mSingleton.mBackstack == null){
				mSingleton.mBackstack = new ArrayList<BaseFragment>();
			}
		}
		// Read again on every call, which throws NullPointerException if no context has ever been
		// supplied.
		mBaseUrl = mContext.getResources().getString(R.string.base_url);
		return mSingleton;
	}
	
	public Context getContext(){
		return mContext;
	}
	
	public void addWorkout(Date date, Workout workout){
		workout.setDate(date);
		// A series of 0 counts as unset and is stored as 1.
		workout.setSeries( workout.getSeries() == 0 ? 1 : workout.getSeries());
		mWorkout.put(date, workout);
	}
	
	public boolean removeWorkout(Date date){
		ApiHandler.removeWorkout(date);
		mWorkout.remove(date);
		// Returns true whatever the API call does.
		return true; 
	}
	
	/**
	 * Each workout in the same series has its series negated, so 3 becomes -3, and stays in the map
	 * soft-deleted; the API and the local store drop the series.
	 */
	public void removeWorkoutSeries(Workout workout){
		ApiHandler.removeWorkoutSeries(workout.getSeries());
		int series = workout.getSeries();
		Iterator<Entry<Date, Workout>> it = mWorkout.entrySet().iterator();
		
		//Mark the workouts of the series as removed
		while(it.hasNext()){
			Entry<Date, Workout> c = it.next();
			Workout remove = c.getValue();
			if(remove.getSeries() == series){
				remove.setSeries(-remove.getSeries());//A negative series marks it as removed
				remove.setSoftDelete(true);
			}
		}
	}
	
	public CalendarMonth moveWorkout(final Date fromDate, final Date toDate, CalendarMonth calendarMonth,
			final MoveWorkoutCallback callback){
		// If the target day already holds a workout, the move is skipped: the month comes back
		// unchanged and the API is not called.
		if(!mWorkout.containsKey(toDate)){
			// Read once: the API's answer may remove fromDate from the map before the lines below run.
			final Workout workout = mWorkout.get(fromDate);
			// The map and views below are updated without waiting for this call; on success the
			// callback removes fromDate again and then notifies the caller.
			ApiHandler.moveWorkout(fromDate, toDate, workout, new MoveWorkoutCallback() {
				@Override
				public void successful() {
					Singleton.this.removeWorkout(fromDate);
					callback.successful();
				}
				
				@Override
				public void failed() {
				}
			});
			
			workout.setDate(toDate);
			mWorkout.put(toDate, workout);
			calendarMonth.addWorkout(toDate, workout);
			
			mWorkout.remove(fromDate);
			calendarMonth.removeWorkout(fromDate);
			// mMoveMonth and mMoveAdapter come from setMoveWorkout; the pending move date is
			// cleared once the views are updated.
			mMoveMonth.removeWorkout(fromDate);
			mMoveAdapter.notifyDataSetChanged();
			mMoveDate = null; 
		}
		return calendarMonth; 
	}
	
	public Workout getWorkout(String date) {
		Date formattedDate = null;
		try{
			formattedDate =  mFormat.parse(date);
		} catch (ParseException e){
			e.printStackTrace();
		}
		
		return mSingleton.mWorkout.get(formattedDate);
	}
	
	public boolean hasWorkouts(){
		// True whenever the map exists, even if it is empty.
		return mSingleton.mWorkout != null;
	}
	
	public Workout getWorkout(Date date) {
		return mSingleton.mWorkout.get(date);
	}
	
	public List<BaseFragment> getBackstack(){
		return mSingleton.mBackstack;
	}

	public void loadBogusData() {}
	
	/**
	 * January wraps to December of the year before, so month 1 gives month 12 one year earlier;
	 * the tracked month is not changed.
	 */
	public CalendarFragment getPreviousMonthFragment() {
		int month = mMonth - 1;
		int year = mYear;
		if(month < 1){
			month = 12;
			year--;
		}
		return getSpecificMonthFragment(month, year);
	}
	
	public int getDeleteThisLaterMonth(){
		return mMonth;
	}
	
	/**
	 * December wraps to January of the next year; the tracked month is not changed.
	 */
	public CalendarFragment getNextMonthFragment() {
		int month = mMonth + 1;
		int year = mYear;
		if(month > 12){
			month = 1;
			year++;
		}
		return getSpecificMonthFragment(month, year);
	}
	
	/**
	 * Builds a fragment for any month and year without touching the tracked fields.
	 */
	public CalendarFragment getSpecificMonthFragment(int month,int year){
		CalendarFragment calendar = new CalendarFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("month", month);
		bundle.putInt("year", year);
		calendar.setArguments(bundle);
		return calendar;
	}

	/**
	 * Sets the tracked month and year without creating a fragment
	 * @param month
	 * @param year
	 */
	public void overrideCurrentMonth(int month, int year) {
		mMonth = month;
		mYear = year;
	}

	public CalendarFragment getAndSetMonthFragment(int month, int year) {
		mMonth = month;
		mYear = year;
		CalendarFragment calendar = new CalendarFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("month", mMonth);
		bundle.putInt("year", mYear);
		calendar.setArguments(bundle);
		return calendar;
	}
	
	public CalendarFragment getCurrentMonthFragment(){
		// A zero in either field means no month is tracked yet, so the current calendar month is
		// used and stored.
		return mMonth == 0 || mYear == 0 ? getBeginningMonthFragment(): getAndSetMonthFragment(mMonth, mYear);
	}
	
	public CalendarFragment getBeginningMonthFragment() {
		// "MM" gives 1 to 12, the same range the month arithmetic here uses, read in the device's
		// default time zone.
		SimpleDateFormat format = new SimpleDateFormat("MM");
		Date date = new Date();
		int month = Integer.parseInt(format.format(date));
		format = new SimpleDateFormat("yyyy");
		int year = Integer.parseInt(format.format(date));
		return getAndSetMonthFragment(month, year);
	}

	public void setMoveWorkout(CalendarDay moveDate, CalendarMonth move, CalendarFragment.CalendarGridAdapter adapter) {
		mMoveDate = moveDate;
		mMoveMonth = move;
		mMoveAdapter = adapter; 
	}

	public CalendarDay getMoveDate() {
		return mMoveDate;
	}

	public String setDisplayText(String text) {
		mDisplayText = text;
		return text;
	}

	public String getDisplayText() {
		return mSingleton.mDisplayText;
	}

	public void setSelected(CalendarDay calendarDay) {
		mSelectedCalendarDay = calendarDay;
	}
	
	public CalendarDay getSelected(){
		return mSelectedCalendarDay;
	}

	public int getMonth() {
		return mMonth;
	}
	
	public int getYear(){
		return mYear;
	}

	public void setZoomHandler(ZoomAnimationHandler handler) {
		mZoomHandler = handler; 
	}
	
	public ZoomAnimationHandler getZoomHandler(){
		return mSingleton.mZoomHandler;
	}

	public boolean isLoggedIn() {
		return mToken != null;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		this.mToken = token;
	}
	
	/**
	 * Load the workouts
	 * @param workouts
	 * @param addToCurrent False if we wipe out all the current workouts
	 */

	public void setWorkouts(ConcurrentHashMap<Date, Workout> workouts, boolean addToCurrent) {
		if(workouts != null){
			Iterator<Entry<Date, Workout>> it = workouts.entrySet().iterator();
		    while (it.hasNext()) {
		    	Entry<Date, Workout> c = it.next();
		    	Workout workout = c.getValue();
		    	// Merging adds incoming entries over the existing ones, so a workout on the same
		    	// date replaces the stored one.
		    	if(addToCurrent){
		    		if(mWorkout == null){
		    			mWorkout = new ConcurrentHashMap<Date, Workout>();
		    		}
	    			mWorkout.put(c.getKey(), workout);
		    	}
		    	// In both modes each incoming workout with series 0 is set to 1 and sent to the
		    	// API.
		    	if(workout.getSeries() == 0){
		    		workout.setSeries(1);
		    		ApiHandler.updateWorkout(workout);
		    	}
		    }
		}
	    if(!addToCurrent){
	    	// A null argument leaves mWorkout null; hasWorkouts then returns false and
	    	// getWorkoutSeriesAbsCount returns 0.
	    	mWorkout = workouts;
	    }
	}

	public void setDisks(HashMap<Integer,Disk> disks) {
		mDisks = disks;
	}
	
	public String getWorkoutTitle(int workout){
		// Returns null when no disks have been set.
		return mDisks == null ? null : mDisks.get(workout).getTitle();
	}
	
	public String getWorkoutDescription(int workout){
		return mDisks.get(workout).getDescription();
	}

	public boolean hasPromptedUserAddNewWorkouts() {
		return mHasPromptedUserToAddWorkouts;
	}

	public void setHasPromptedUserAddNewWorkouts(boolean hasPrompted) {
		mHasPromptedUserToAddWorkouts = hasPrompted;
	}
	
	public void setLocale(String locale){
		mLocale = locale;
	}
	
	public String getVersionLocaleUrlAdditional(){
		// Appended to request URLs; a version or locale that is not set appears as the text
		// "null".
		return "&version=droid&app=" + mAppVersion + "&locale=" + mLocale;
	}

	public int getWorkoutSeriesAbsCount() {
		// Starts at 1 whenever the map exists, so an empty map still counts one series; negated
		// series never raise it, so series 2 and -3 give 2.
		int max = mWorkout == null ? 0 : 1;
		if(mWorkout != null){
			Iterator<Entry<Date, Workout>> it = mWorkout.entrySet().iterator();
		    while (it.hasNext()) {
		    	Entry<Date, Workout> c = it.next();
		    	Workout workout = c.getValue();
		    	if(workout.getSeries() > max){
		    		max = workout.getSeries();
		    	}
		    }
		}
	    return max; 
	}

	public String getAppVersion() {
		return mAppVersion;
	}

	public void setAppVersion(String version) {
		mAppVersion = version; 
	}

	/**
	 * Unlike getPreviousMonthFragment, this moves the tracked month itself, and the year along
	 * with it.
	 */
	public void scrollPreviousMonth() {
		mMonth--;
		if(mMonth < 1){
			mMonth = 12;
			mYear--;
		}
	}

	public void scrollNextMonth() {
		mMonth++;
		if(mMonth > 12){
			mMonth = 1;
			mYear++;
		}
	}
	
	public boolean isProVersion(){
		// Read from resources on each call through the static context.
		return mContext.getResources().getBoolean(R.bool.is_pro_version);
	}

	public String getBaseUrl() {
		return mBaseUrl;
	}

	public void deleteAllWorkouts() {
		mWorkout = new ConcurrentHashMap<Date, Workout>();
	}
	
	public void setLogInTime(){
		mLogInTime = System.currentTimeMillis();
	}
	
	public long howLongHasItBeenSinceLogIn(){
		// Whole seconds; before setLogInTime has run the start is 0, so the result is seconds
		// since the epoch.
		return (System.currentTimeMillis() - mLogInTime) / 1000; 
	}
	
	public long howLongHasItBeenSinceLastInterstitial(){
		return (System.currentTimeMillis() - mLastInterstitialTime) / 1000;
	}
	
	public void setLastInterstitialTime(){
		mLastInterstitialTime = System.currentTimeMillis();
	}
}
