/*
 * Form for entering or editing measurements: a grid of number pickers, one per name in the
 * measurements array, plus a tappable date label. Optional arguments preload the values and set
 * the entry and origin dates; otherwise the date is now and every picker keeps its item's default.
 * Picker changes reach each item through its listener, and saveData turns all items into a JSON
 * array sent with both dates and the token, returning to the results screen on success. The date
 * picker only changes mEntryDate; mOriginDate keeps whatever the arguments gave.
 */
package fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.vellevik.insanitytrackerlibrary.MainActivity;
import com.vellevik.insanitytrackerlibrary.R;

import constants.Format;
import constants.FragmentNames;

import domainobjects.FitTestGridItem;
import domainobjects.Singleton;

import enums.ErrorCode;

import interfaces.SaveFitTestCallback;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;

import util.ApiHandler;

public class WeightAndMeasurementsFragment extends BaseFragment implements View.OnClickListener {
	
	private GridView				  mGridView;
	private MeasurementsGridAdapter	  mGridAdapter;
	private HashMap<String, NumberPicker> mNumberPickers;
	private Date					  mEntryDate;
	/**
	 * Null when no arguments were given; otherwise it is sent unchanged with every save alongside
	 * mEntryDate.
	 */
	private Date					  mOriginDate;
	private TextView				  mTextDate;
	
	public WeightAndMeasurementsFragment() {
		mNumberPickers = new HashMap<String, NumberPicker>();
		
		setFragmentName(FragmentNames.MEASUREMENTS);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		
		view = inflater.inflate(R.layout.fit_test_fragment, container, false);
		
		setHasOptionsMenu(true);
		// Fetched here as well, since saveData needs its token.
		mSingleton = Singleton.getInstance(getActivity().getApplicationContext());
		getActivity().getActionBar().setTitle("Measurements");
		getActivity().invalidateOptionsMenu();
		
		mImageBlur = (ImageView)view.findViewById(R.id.image_blur);
		
		mTextDate = (TextView)view.findViewById(R.id.fit_test_date);
		mTextDate.setOnClickListener(this);
		
		view.setDrawingCacheEnabled(true);
		
		String[] fitTests;
		HashMap<String, Integer> startData = null;
		
		fitTests = getActivity().getResources().getStringArray(R.array.measurements);
		
		Bundle bundle = this.getArguments();
		
		// Default for a new entry; replaced when arguments are present.
		mEntryDate = new Date();
		
		if ( bundle != null ) {
			
			startData = (HashMap<String, Integer>) bundle.getSerializable("page");
			mEntryDate = (Date) bundle.getSerializable("date");
			mOriginDate = (Date) bundle.getSerializable("origin_date");
		}
		
		mTextDate.setText(Format.STANDARD_WITH_SPACES.format(mEntryDate));
		
		mGridView = (GridView)view.findViewById(R.id.grid_view_fit_test);
		mGridAdapter = new MeasurementsGridAdapter((MainActivity)getActivity());
		
		for ( String event : fitTests ) {
			
			FitTestGridItem item;
			
			item = new FitTestGridItem(getActivity(), event);
			
			if ( startData != null ) {
				
				// The value is unboxed directly, so with start data every measurement name needs
				// an entry.
				item.setValue(startData.get(event).intValue());
			}
			
			mGridAdapter.add(item);
		}
		
		mGridView.setAdapter(mGridAdapter);
		
		return(view);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_save).setVisible(true);
		menu.findItem(R.id.action_share).setVisible(false);
		menu.findItem(R.id.action_new).setVisible(false);
		menu.findItem(R.id.action_edit).setVisible(false);
		menu.findItem(R.id.action_restart).setVisible(false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean processed;
	    
	    if ( item.getItemId() == R.id.action_save ) {
	    		
	    	saveData();
			processed = true;
	    } else {
	        processed = super.onOptionsItemSelected(item);
	    }
	    
		return(processed);
	}
	
	public void saveData() {
		
		final ProgressDialog progressDialog;
		JSONArray jsonArray; 
		
		// The dialog stays up until the request calls back, whichever way it ends.
		progressDialog = ProgressDialog.show(getActivity(), "Saving Measurements", "Saving measurements, please wait...", false);
		
		jsonArray = new JSONArray();
		
		// Items are read in adapter order, which matches the order of the measurements array.
		for ( int i = 0; i < mGridAdapter.getCount(); i++ ) {
			
			jsonArray.put(mGridAdapter.getItem(i).getSavedJson());
		}
		
		// On failure only the dialog closes; the grid keeps its values, so a later save sends them
		// again.
		ApiHandler.saveFitTest(jsonArray, mEntryDate, mOriginDate, mSingleton.getToken(), new SaveFitTestCallback() {
			
			@Override
			public void successful(String token) {
				
				progressDialog.dismiss();
				
				mInterface.swapFragment(FragmentNames.RESULTS, false);
			}
			
			@Override
			public void failed(ErrorCode e) {
				
				progressDialog.dismiss();
			}
		});
	}
	
	/**
	 * Editable grid; each cell is a title and a number picker bound to its FitTestGridItem.
	 */
	private class MeasurementsGridAdapter extends ArrayAdapter<FitTestGridItem> {
		
		public MeasurementsGridAdapter(MainActivity context) {
			super(context, R.layout.fit_test_item);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			
			holder = new ViewHolder();
			
			if ( convertView == null ) {
				
				LayoutInflater inflater = getActivity().getLayoutInflater();
				convertView = inflater.inflate(R.layout.fit_test_item, parent, false);
				
				holder.pTextTitle = (TextView)convertView.findViewById(R.id.fit_test_title);
				holder.pNumberPicker = (NumberPicker)convertView.findViewById(R.id.fit_test_number_picker);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.pTextTitle.setText(getItem(position).getTitle());
			// Every bind resets range and value from the item, since a recycled picker still holds
			// the settings of the cell it showed before.
			holder.pNumberPicker.setDisplayedValues(getItem(position).getValues());
			holder.pNumberPicker.setMaxValue(getItem(position).getMaxValue());
			holder.pNumberPicker.setMinValue(getItem(position).getMinValue());
			holder.pNumberPicker.setValue(getItem(position).getIntValue());
			holder.pNumberPicker.setWrapSelectorWheel(true);
			
			setNumberPickerTextColor(holder.pNumberPicker, Color.WHITE);
			// Replacing the listener on each bind makes a recycled picker report changes to the
			// item now shown in this cell.
			holder.pNumberPicker.setOnValueChangedListener(getItem(position).getListener());
			
			return(convertView);
		}
		
		private class ViewHolder {
			private TextView pTextTitle;
			private NumberPicker pNumberPicker;
		}
	}
	
	@Override
	public void onClick(View v) {
		
		if ( v == mTextDate ) {
			DatePickerFragment picker = new DatePickerFragment();
			
			// The dialog opens on the date currently shown and reports back through the callback
			// below.
			picker.setInitialDate(mEntryDate);
			picker.setTitle("Set Date");
			picker.setCallback(new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					
					String date;
					
					// monthOfYear counts from 0, so index 2 becomes month 3 in the string parsed
					// with the dashed format.
					date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
					
					try {
						mEntryDate = Format.STANDARD_WITH_DASHES.parse(date);
					} catch (ParseException e) {
						// If parsing fails, mEntryDate keeps its previous value and the label
						// below shows it again.
						e.printStackTrace();
					}
					
					mTextDate.setText(Format.STANDARD_WITH_SPACES.format(mEntryDate));
				}
			});
			
			picker.show(getActivity().getFragmentManager(), "datePicker");
		}
	}
	
	// Recolours the picker's wheel through its private paint field
	public static boolean setNumberPickerTextColor(NumberPicker numberPicker, int color) {
        // Only EditText children are tried; the field lookup itself does not depend on which child
        // it is.
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    ((EditText) child).setTypeface(Typeface.SERIF);
                    numberPicker.invalidate();
                    // Returns after the first EditText that succeeds. A failing reflection step is
                    // swallowed and the loop goes on, ending in false if none succeeds.
                    return true;
                }
                catch (NoSuchFieldException e) {}
                catch (IllegalAccessException e) {}
                catch (IllegalArgumentException e) {}
            }
        }
        return false;
    }

}
