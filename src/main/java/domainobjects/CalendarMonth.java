package domainobjects;

import constants.Days;
import constants.Format;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * It represents a monthly based calendar. A month (With the days belonging to it),
 * and it also retrieves data and assigns workouts to each day.
 */
public class CalendarMonth {


	private ArrayList<CalendarDay> mDays;
	private Map<Days, Integer> mWeekDayNumbers;
	private Singleton mSingleton;
	
	/**
	 * month runs 1 to 12. Cells run from leading previous-month days (weeks start on Sunday),
	 * through this month, to trailing next-month days ending on Saturday.
	 */
	public CalendarMonth(int month, int year) {
		mSingleton = Singleton.getInstance();
		mSingleton.loadBogusData();
		mDays = new ArrayList<CalendarDay>();
		initWeekdayHash();

		int daysInMonth = getNumberOfDaysInMonth(month, year);
		int numOfLastMonthDays = getNumberOfLastMonthDays("01/" + month + "/" + year);
		int moPrev, yrPrev;
		moPrev = month > 1 ? month - 1 : 12;
		yrPrev = month > 1 ? year : year - 1;
		// Takes the last numOfLastMonthDays days. If the 1st is a Wednesday (3) and the previous
		// month has 30 days, this adds days 28 to 30. January wraps to December of the year
		// before.
		CalendarDay lastMonthCalDay = null;

		// How many days of the previous month are included in this month.
		for(int i = getNumberOfDaysInMonth(moPrev, yrPrev) - numOfLastMonthDays + 1; i <= (getNumberOfDaysInMonth(moPrev, yrPrev));i++) {
			String date = i +"/"+ (moPrev < 10 ? "0" : "") + moPrev + "/" + yrPrev;
			try {
				lastMonthCalDay = new CalendarDay(date);
				lastMonthCalDay.setIsPrevMonth(true);
				mDays.add(lastMonthCalDay);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		CalendarDay currMonthCalDay = null;
		
		for(int i = 1; i <= daysInMonth; i++) {
			String date = (i < 10 ? "0" : "") + i + "/"+ month + "/"+ year;
			try {
				currMonthCalDay = new CalendarDay(date);
				if(mSingleton.hasWorkouts()){
					// The exact text built above, e.g. "05/3/2015", is the lookup key.
					currMonthCalDay.setWorkout(mSingleton.getWorkout(date));	
				}
				
				mDays.add(currMonthCalDay);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// The last day of the current month.
		CalendarDay lastCurrentMonthDay = currMonthCalDay;
		
		// This will determine how many of the next month's days will be displayed in the current month view.
		int nextMonthStartDay = mWeekDayNumbers.get(lastCurrentMonthDay.getWeekDay());

		CalendarDay nextMonthCalDay = null;
		// Fills through Saturday. A last day on Wednesday (3) adds 3 days, Saturday (6) adds none,
		// Sunday (0) adds 6.
		for(int i = 1; i < (6 - nextMonthStartDay ) + 1; i++) {
			String date = "0" + i + "/"
					+ (month < 12 ? String.valueOf(month +1) : "01") + "/"
					+ (month < 12 ? year : String.valueOf(year + 1));
			try {
				nextMonthCalDay = new CalendarDay(date);
				nextMonthCalDay.setIsNextMonth(true);
				mDays.add(nextMonthCalDay);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Finds out how many days a month holds. This only works for one calendar which is the Gregorian.
	 * @param month
	 * @param year
	 * @return
	 */
	public static int getNumberOfDaysInMonth(int month, int year) {
		int result = 0;

		// February has 29 days in any year divisible by 4 and 28 otherwise.
		if(month == 2) {
			// Every 4 years, February has 29 days.
			result = year % 4 != 0 ? 3 : 2;
		} else {
			// Gives 0 for 31-day months and 1 for 30-day ones, e.g. April: 3 % 7 % 2 = 1; August:
			// 7 % 7 = 0.
			result = ((month - 1 ) % 7) % 2;
		}
		return 31 - result;
	}

	/**
	 * This is how many days of the last month we need to include in the array list.
	 * In other words, if a month starts on 5/1, how many numbers of the month of
	 * April do we need to include in the array list.
	 * @param strDate
	 * @return
	 */
    private int getNumberOfLastMonthDays(String strDate) {
		Date date = null;
		try {
			date = Format.STANDARD_WITH_BACKSLASH.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The week day of the user input month.
		Days weekday = CalendarDay.getDayOfWeek(date);
		// The Sunday-based index of the 1st equals the number of leading cells.
		return mWeekDayNumbers.get(weekday);
	}

    private void initWeekdayHash() {
		mWeekDayNumbers = new HashMap<Days, Integer>();
		mWeekDayNumbers.put(Days.SUNDAY, 		 0);
		mWeekDayNumbers.put(Days.MONDAY, 		 1);
		mWeekDayNumbers.put(Days.TUESDAY, 		 2);
		mWeekDayNumbers.put(Days.WEDNESDAY, 	 3);
		mWeekDayNumbers.put(Days.THURSDAY, 		 4);
		mWeekDayNumbers.put(Days.FRIDAY, 		 5);
		mWeekDayNumbers.put(Days.SATURDAY, 		 6);
	}
	
	public ArrayList<CalendarDay> getDays() {
		return mDays;
	}
	
	/**
	 * Matches by exact Date equality, so the argument must be at midnight like the parsed days.
	 * Cells from adjacent months match too, and no match changes nothing.
	 */
	public void removeWorkout(Date date){
		for(CalendarDay day: mDays ){
			if(day.getDate().equals(date)){
				day.setWorkout(null);
				break;
			}
		}
	}
	
	public void addWorkout(Date date, Workout workout){
		for(CalendarDay day: mDays ){
			if(day.getDate().equals(date)){
				day.setWorkout(workout);
				break;
			}
		}
	}
	
}
