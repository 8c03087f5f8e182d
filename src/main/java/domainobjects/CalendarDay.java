package domainobjects;

import constants.Days;
import constants.Format;

import java.text.ParseException;
import java.util.Date;

/**
 * This is simply a day (Date) in a calendar. It also keeps track of a workout that is associated with this day if it exists.
 */
public class CalendarDay {
	private Date mDate;
	private Workout mWorkout;
	private int mNumInMonth;
	private boolean mIsPrevMonth;
	private boolean mIsNextMonth;
	private Days mWeekDay;
    private boolean mSelected;

	public CalendarDay(Date date) {
		mDate = date;
		init();
	}
	
	/**
	 * Text must be dd/MM/yyyy, e.g. "05/03/2015". Otherwise the ParseException propagates and no
	 * object is built.
	 */
	public CalendarDay(String date) throws ParseException {
		mDate = Format.STANDARD_WITH_BACKSLASH.parse(date);
		init();
	}
	
	private void init() {
		// Day number and weekday are computed only once, here. DAY_ONLY gives "05", which
		// Integer.valueOf reads as 5.
		setNumInMonth(Integer.valueOf(Format.DAY_ONLY.format(mDate)));
		setWeekDay(getDayOfWeek(mDate));
	}
	
	public Date getDate() {
		return mDate;
	}

	public Days getWeekDay() {
		return mWeekDay;
	}

	private void setWeekDay(Days mDay) {
		this.mWeekDay = mDay;
	}

	public Workout getWorkout() {
		return mWorkout;
	}

	public void setWorkout(Workout mWorkout) {
		this.mWorkout = mWorkout;
	}
	
	// This is the number of the day in the monthly calendar.
	// So you can quickly figure out the day by looking at its number.
	public int getNumInMonth() {
		return mNumInMonth;
	}

	private void setNumInMonth(int mNumInMonth) {
		this.mNumInMonth = mNumInMonth;
	}

	// Whether this day is from the previous month.
	public boolean isIsPrevMonth() {
		return mIsPrevMonth;
	}

	public void setIsPrevMonth(boolean mIsPrevMonth) {
		this.mIsPrevMonth = mIsPrevMonth;
	}

	// Whether this day is from the next month.
	public boolean isIsNextMonth() {
		return mIsNextMonth;
	}

	public void setIsNextMonth(boolean mIsNextMonth) {
		this.mIsNextMonth = mIsNextMonth;
	}

	public void setSelected(boolean b) {this.mSelected = b;}

	public boolean isSelected() {return this.mSelected;}

	/**
	 * valueOf throws IllegalArgumentException if the formatted name matches no Days constant.
	 * Locale.US on DAY_OF_WEEK keeps the names in English.
	 */
	public static Days getDayOfWeek(Date date) {
		// The day of week as text, turned into the constant Enum.
		return Days.valueOf(Format.DAY_OF_WEEK.format(date).toUpperCase());
	}

    /**
     * Gives month and year only, e.g. "Dec 2014", not the day itself.
     */
    public String getFormattedDate() {
		return Format.CALENDAR_HEADER.format(mDate);
    }

    public String getInfo() {
        // Returns an empty string when there is no workout. Otherwise the text starts with a space
        // and a newline.
        return mWorkout != null ? (" \n Disk: " + Singleton.getInstance().getWorkoutTitle(mWorkout.getDisk())) : "";
    }

    public String getDescription() {
        return null;
    }
}
