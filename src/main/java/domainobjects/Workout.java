/*
 * Holds one scheduled workout: its day, disk number, series and comments, plus a completion date
 * and a soft-delete mark. Completing or uncompleting a workout sends it to ApiHandler.
 */
package domainobjects;

import java.util.Date;

import util.ApiHandler;

public class Workout {

	private Date mDate;
	private Date mCompleted;
	private int mSeries;// What series we are on
	private String mComments; 
	private int mDisk; 
	/**
	 * Fixed when the object is built; completeWorkout measures the elapsed time from this point.
	 */
	private final long mTimeCreated = System.currentTimeMillis();
	private boolean mSoftDelete;
	
	public boolean isSoftDelete(){
		return mSoftDelete;
	}

	public void setSoftDelete(boolean isSoftDelete){
		mSoftDelete = isSoftDelete;
	}
	
	public void setDisk(int disk){
		this.mDisk = disk;
	}

	public int getDisk() {
		return mDisk;
	}

	public void uncompleteWorkout(){
		mCompleted = null;
		ApiHandler.updateWorkout(this);
	}
	
	public void completeWorkout(Date date) {
		mCompleted = date; 
		// Within the first second after construction, only the local field changes and the API
		// update is skipped.
		if(System.currentTimeMillis() - mTimeCreated > 1000){
			ApiHandler.updateWorkout(this);
		}
	}

	public boolean isWorkoutComplete(){
		return mCompleted == null ? false : true;
	}

	public Date getCompletedDate() {
		return mCompleted;
	}

	public String getComments() {
		return mComments;
	}

	public void setComments(String comments) {
		mComments = comments;
	}
	
	public void setDate(Date date) {
		mDate = date;
	}

	public Date getDate() {
		return mDate;
	}

	/**
	 * Boxed on return; it is backed by an int field, so it is never null.
	 */
	public Integer getSeries() {
		return mSeries;
	}

	public void setSeries(int series) {
		mSeries = series;
	}

}
