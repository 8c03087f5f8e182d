/*
 * Shows the title and description of the workout held as selected in the shared Singleton, looked
 * up by its disk, with buttons to dismiss or to toggle completion. The complete button's label
 * reflects the state at the time the view is built. Clicking it marks the workout incomplete if it
 * is complete, or complete at the current time otherwise. Both buttons then leave through the
 * activity's back handling.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellevik.insanitytrackerlibrary.R;

import constants.FragmentNames;

import domainobjects.Singleton;

import java.util.Date;

public class WorkoutDetailsFragment extends BaseFragment implements View.OnClickListener {
	
	private Button mDismiss;
	private Button mComplete;
	private TextView mTitle;
	private TextView mDescription;
	
	public WorkoutDetailsFragment() {
		setFragmentName(FragmentNames.WORKOUT_DETAILS);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view;
		
		view = inflater.inflate(R.layout.workout_details_fragment, container, false);
		
		// A selected workout must be set before this view is built, since every lookup here goes
		// through it.
		mSingleton = Singleton.getInstance(getActivity().getApplicationContext());
		
		mDismiss = (Button)view.findViewById(R.id.button_details_dismiss);
		mDismiss.setOnClickListener(this);
		
		mComplete = (Button)view.findViewById(R.id.button_details_complete);
		
		// Read once here; the label is not refreshed later because each click leaves the screen.
		if ( mSingleton.getSelected().getWorkout().isWorkoutComplete() ) {
			mComplete.setText(getResources().getString(R.string.uncomplete));
		} else {
			mComplete.setText(getResources().getString(R.string.complete));
		}
		mComplete.setOnClickListener(this);
		
		mTitle = (TextView)view.findViewById(R.id.text_details_title);
		mTitle.setText(mSingleton.getWorkoutTitle(mSingleton.getSelected().getWorkout().getDisk()));
		
		mDescription = (TextView)view.findViewById(R.id.text_details_description);
		mDescription.setText(mSingleton.getWorkoutDescription(mSingleton.getSelected().getWorkout().getDisk()));
		
		mImageBlur = (ImageView)view.findViewById(R.id.image_blur);
		view.setDrawingCacheEnabled(true);
		
		return(view);
	}
	
	@Override
	public void onClick(View v) {
		
		if ( v == mDismiss ) {
			getActivity().onBackPressed();
		} else if ( v == mComplete ) {
			
			if ( mSingleton.getSelected().getWorkout().isWorkoutComplete() ) {
				mSingleton.getSelected().getWorkout().uncompleteWorkout();
			} else {
				mSingleton.getSelected().getWorkout().completeWorkout(new Date());
			}
			
			getActivity().onBackPressed();
		}
	}
}
