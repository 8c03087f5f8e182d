/*
 * Inflates the results screen, binds its legend and results layouts, and asks the server for fit
 * test results through ApiHandler, using the token held in the Singleton. processResults takes a
 * map from test date to per-event counts and turns each date into one inflated results_column
 * view. Each column's text fields are filled in the order given by the fit_test string array, and
 * the column is appended to the results layout. All view building happens inside a Runnable on the
 * UI thread.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellevik.insanitytrackerlibrary.R;

import constants.FragmentNames;

import enums.ErrorCode;

import interfaces.GetFitTestResults;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import util.ApiHandler;

public class ResultsTrackerFragment extends BaseFragment {
	
	private LinearLayout mLegend;
	private LinearLayout mResults;
	
	
	/**
	 * Constructor.
	 */
	public ResultsTrackerFragment() {
		setFragmentName(FragmentNames.RESULTS);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.results_tracker_fragment, container, false);
		
		mImageBlur = (ImageView) view.findViewById(R.id.image_blur);
		view.setDrawingCacheEnabled(true);
		
		mLegend = (LinearLayout) view.findViewById(R.id.layout_legend);
		mResults = (LinearLayout) view.findViewById(R.id.layout_results);
		
		loadResults();
		loadLegend();
		return view;
	}
		
	private void loadLegend() {		
	}
	
	/**
	 * Requests the fit test results from the server.
	 */
	private void loadResults() {
		ApiHandler.getFitTestResults(mSingleton.getToken(), new GetFitTestResults() {

			@Override
			public void successful(HashMap<Date, HashMap<String, String>> result) {
				
			}

			@Override
			public void failed(ErrorCode result) {
				
			}
		});
	}

	
	/**
	* Adds a column to the results layout for each fit test date.
	*/
	private void processResults(final HashMap<Date, HashMap<String, Integer>> results) {
		// Adding views has to happen on the UI thread, so the work is posted there no matter which
		// thread calls this method.
		getActivity().runOnUiThread(new Runnable() {
			
					@Override
					public void run() {
						// Event names come from the fit_test string array, and index i fills the
						// i-th text view below, so the array's order must match those eight
						// fields. A count missing from the map shows as "null", because
						// String.valueOf receives a null Integer object.
						String[] events = getActivity().getResources().getStringArray(R.array.fit_test);
						
						View view;
						// A HashMap does not iterate by date, so the columns appear in the map's
						// iteration order rather than in date order.
						for (Map.Entry<Date, HashMap<String, Integer>> entries: results.entrySet()) {
							HashMap<String, Integer> entry = entries.getValue();
							
							// The column is inflated without a parent, so the layout parameters
							// from its XML root are dropped and addView gives it the results
							// layout's defaults.
							view = getActivity().getLayoutInflater().inflate(R.layout.results_column, null, false);
							((TextView) view.findViewById(R.id.text_switch_kicks)).setText(String.valueOf(entry.get(events[0])));
							((TextView) view.findViewById(R.id.text_power_jacks)).setText(String.valueOf(entry.get(events[1])));
							((TextView) view.findViewById(R.id.text_power_knees)).setText(String.valueOf(entry.get(events[2])));
							((TextView) view.findViewById(R.id.text_power_jumps)).setText(String.valueOf(entry.get(events[3])));
							((TextView) view.findViewById(R.id.text_globe_jumps)).setText(String.valueOf(entry.get(events[4])));
							((TextView) view.findViewById(R.id.text_suicide_jump)).setText(String.valueOf(entry.get(events[5])));
							((TextView) view.findViewById(R.id.text_push_up_jacks)).setText(String.valueOf(entry.get(events[6])));	
							((TextView) view.findViewById(R.id.text_low_plank)).setText(String.valueOf(entry.get(events[7])));
							
							mResults.addView(view);
						}
						getView().refreshDrawableState();
					}
				});		
	}
}
