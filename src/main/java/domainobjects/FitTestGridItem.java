/*
 * Holds one fit-test measurement as a whole part plus an optional decimal part. The parts are fed
 * from two NumberPicker listeners, from a saved string through setValue, or from the int setters.
 * getValues builds the display strings for a picker and stores the index range of that list in
 * mMinValue and mMaxValue. getSavedJson writes the pair as "whole.decimal" under the title, in the
 * form setValue splits again. Until a decimal is set, getStringValue omits it while getDecimal
 * reports 0.
 */
package domainobjects;

import android.content.Context;
import android.widget.NumberPicker;

import com.vellevik.insanitytrackerlibrary.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FitTestGridItem {

	private int mValue;// Value for the grid. 12,11,10, etc or.5, 8.75. 
	private String mTitle;// Title of the grid. History, weight, height, etc. 
	private int mMaxValue; 
	private int mMinValue;
	private Context mContext;
	/**
	 * Null until a decimal is set; getStringValue drops the fraction in that case and getDecimal
	 * reads it as 0.
	 */
	private Integer mDecimal; 
	
	public FitTestGridItem(Context context, String title){
		this.mContext = context;
		this.mTitle = title;
	}
	
	// Generate values
	public String[] getValues(){

		if (mTitle != null){
			if (mContext != null){
				if (mTitle.equalsIgnoreCase(mContext.getString(R.string.height))){
				} else if (mTitle.equalsIgnoreCase(mContext.getString(R.string.weight))){
				} else if (mTitle.equalsIgnoreCase(mContext.getString(R.string.age))){
				} else if (mTitle.equalsIgnoreCase(mContext.getString(R.string.neck))){
				} else if (mTitle.equalsIgnoreCase(mContext.getString(R.string.mid_section))){
				} else if (mTitle.equalsIgnoreCase(mContext.getString(R.string.chest))){
				}
			}
		}
		// Whatever the title, the list runs from 5.0 to 19.8 in five steps per whole number, 75
		// entries in all.
		return generateValues(5, 20, 5);
	}
	
	private String[] generateValues(int start, int end, int intervals){
		ArrayList<String> retVal = new ArrayList<String>();
		for (int j = start; j < end; j++){
			for (int k = 0; k < intervals; k++){
				// Integer division spreads the intervals over one digit: with 5 intervals, k=3
				// gives 30/5=6, so the entry reads "j.6"; with 4 intervals the digits would be 0,
				// 2, 5 and 7.
				int dec = k * 10 / intervals;
				String value = j + "." + dec;
				retVal.add(value);
			}
		}
		
		String[] array = new String[retVal.size()];
		array = retVal.toArray(array);
		
		// The bounds are array indexes, not measurement values: 75 entries give a maximum of 74
		// and a minimum of 0.
		mMaxValue = array.length - 1;
		mMinValue = 0; 
		return array;
	}
	
	public int getMinValue(){
		return mMinValue;
	}
	
	public int getMaxValue(){
		// Matches the literal text case-insensitively; weight allows 500 and every other title
		// 250, independent of the range that generateValues stored.
		if (mTitle.equalsIgnoreCase("weight")){
			return 500;
		} 
		return 250;
	}
	
	public int getIntValue(){
		return mValue;
	}
	
	public String getStringValue(){
		// With value 12 and decimal 75 this yields "12.75"; with no decimal set it yields "12".
		return "" + mValue + (mDecimal==null?"":"." + mDecimal); 
	}
	
	/**
	 * Splits on the dot, so "12.75" sets value 12 and decimal 75. Input without a dot keeps the
	 * earlier decimal, null keeps both. Non-numeric parts throw NumberFormatException.
	 */
	public void setValue(String value){
		if (value == null){
			// No value for this title on the page, as on a page of measurements; it stays 0.
			return;
		}
		if (value.contains(".")){
			// split takes a regex, so the dot is escaped; "12.5" gives decimal 5, not 50, because
			// each side is read as a plain integer.
			String[] values = value.split("\\.");
			mValue = Integer.valueOf(values[0]);
			mDecimal = Integer.valueOf(values[1]);
		} else {
			mValue = Integer.valueOf(value);
		}
	}
	
	public void setValue(int value){
		this.mValue = value;
	}
	
	public String getTitle(){
		return mTitle;
	}
	
	public void setTitle(String title){
		this.mTitle = title;
	}
	
	public NumberPicker.OnValueChangeListener getListener(){
		return mListener;
	}
	
	private NumberPicker.OnValueChangeListener mListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// The picker's new value becomes the whole part unchanged.
			mValue = newVal;
		}
	};
	
	private NumberPicker.OnValueChangeListener mDecimalListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			//*25 so the decimal has a range of 0-.75
			mDecimal = newVal * 25; 
		}
	};
	
	public JSONObject getSavedJson(){
		JSONObject object = new JSONObject();
		try {
			object.put("title", getTitle());
			// Goes through getDecimal, so an unset decimal is saved as "12.0", and reading that
			// back through setValue sets the decimal to 0 rather than leaving it null.
			object.put("value", getIntValue() + "." + getDecimal());
		} catch (JSONException e){
			// On a JSONException the partly filled object is still returned.
			e.printStackTrace();
		}
		return object; 
	}

	public int getDecimal() {
		return mDecimal == null ? 0 : mDecimal;
	}

	public void setDecimal(int decimal) {
		mDecimal = decimal;
	}

	public NumberPicker.OnValueChangeListener getDecimalListener() {
		return mDecimalListener;
	}
	
}
