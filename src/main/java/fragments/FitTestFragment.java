package fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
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

/**
 * The fit test entry form. Each grid row holds one event's value; a save posts every row as JSON
 * with the entry date and origin date, then opens results.
 */
public class FitTestFragment extends BaseFragment implements View.OnClickListener
{
    /***************************************************************************************************************
    * Member Variables
    ***************************************************************************************************************/
    private static final String TAG                   = FitTestFragment.class.getSimpleName();

    // local member variables
    private GridView            mGridView;
    private FitTestGridAdapter  mGridAdapter;
    /**
     * Set only from the arguments or saved state, and sent with the save as found, even when null.
     */
    private Date                mOriginDate;
    private TextView            mTextDate;
    /**
     * Defaults to now. It is replaced by the argument date, the date picker and the saved state.
     */
    private Date                mEntryDate;

    // maps the test title to number pickers
    HashMap<String, NumberPicker> mNumberPickers = new HashMap<String, NumberPicker>();

    /***************************************************************************************************************
    * Constructor
    ***************************************************************************************************************/
    public FitTestFragment()
    {
        super();
        setFragmentName(FragmentNames.FIT_TEST);
    }

    /***************************************************************************************************************
    * Persist These Values
    ***************************************************************************************************************/
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saves the date text, the origin date and each row's value keyed by its title.
        super.onSaveInstanceState(outState);

        // determine if we should persist anything here
        if (mTextDate.getText() != null)
        {
            // Stored as display text; onCreateView puts it back only into mTextDate.
            outState.putString("date", "" + mTextDate.getText());
        }
        // the date that a save posts, so that it goes on matching the text
        outState.putSerializable("entry_date", mEntryDate);

        if (mOriginDate != null)
        {
            outState.putSerializable("origin_date", mOriginDate);
        }

        // get the string array that is every event
        getActivity().getResources().getStringArray(R.array.fit_test);
        // Values are keyed by row title, so titles must be unique for every value to survive.
        HashMap<String, String> page = new HashMap<String, String>();

        // go through every event
        for (int index = 0; index < mGridAdapter.getCount(); index++)
        {
            FitTestGridItem item = mGridAdapter.getItem(index);

            // record value during a save
            page.put(item.getTitle(), item.getStringValue());
        }

        // save the instance
        outState.putSerializable("page", page);
    }

    /*****************************************************************************************************************************
    *
    * On Create Options Menu
    *
    * @param menu
    *            menu to add/remove icons from
    *
    ****************************************************************************************************************************/
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        menu.findItem(R.id.action_save).setVisible(true);
        menu.findItem(R.id.action_share).setVisible(false);
        menu.findItem(R.id.action_new).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_restart).setVisible(false);
    }

    /*****************************************************************************************************************************
    *
    * On Options Item Selected
    *
    * @param item
    *            action bar item selected
    *
    ****************************************************************************************************************************/
    // override of action bar methods
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // handle item selection
        if (item.getItemId() == R.id.action_save)
        {
            // Handled here, so the action does not reach the superclass.
            saveData();
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    /*****************************************************************************************************************************
    * 
    * On Create View
    *****************************************************************************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // inflate the view
        View view = inflater.inflate(R.layout.fit_test_fragment, container, false);

        // this fragment has its own options menu
        setHasOptionsMenu(true);

        // get our singleton
        mSingleton = Singleton.getInstance(getActivity().getApplicationContext());
        getActivity().getActionBar().setTitle("Fit Test");
        getActivity().invalidateOptionsMenu();
        mImageBlur = (ImageView) view.findViewById(R.id.image_blur);

        // on click listener for the date of the fit test
        mTextDate = (TextView) view.findViewById(R.id.fit_test_date);
        mTextDate.setOnClickListener(this);

        // enable the drawing cache
        view.setDrawingCacheEnabled(true);

        // get the string array that is every event
        String[] fitTestTitleArray = getActivity().getResources().getStringArray(R.array.fit_test);
        
        // Arguments are read first; saved state then overrides the page values, the date text and
        // the origin date.
        Bundle bundle = getArguments();
        HashMap<String, String> page = null;
        mEntryDate = new Date(); // default to new date

        // determine how we should handle the populating of this fit test an existing fit test
        if (bundle != null)
        {
            // determine if we need to restore the values
            page = (HashMap<String, String>) bundle.getSerializable("page");
            // An arguments bundle must carry "date", because it replaces the default and is
            // formatted below.
            mEntryDate = (Date) bundle.getSerializable("date");
            mOriginDate = (Date) bundle.getSerializable("origin_date");
        }

        // check to see if the saved instance has a bundle in it
        if (savedInstanceState != null)
        {
            // Values from the saved state win over values from the arguments.
            if (savedInstanceState.containsKey("page"))
            {
                page = (HashMap<String, String>) savedInstanceState.getSerializable("page");
            }
        }

        // Set from mEntryDate first; the saved text below replaces it on re-creation.
        mTextDate.setText(Format.STANDARD_WITH_SPACES.format(mEntryDate));
       
        // determine if we have a saved instance state for date
        if (savedInstanceState != null)
        {
            mTextDate.setText(savedInstanceState.containsKey("date") ? savedInstanceState.getString("date") : mTextDate.getText() );
            mOriginDate = (savedInstanceState.containsKey("origin_date") ? (Date) savedInstanceState.getSerializable("origin_date") : mOriginDate);
            mEntryDate = (savedInstanceState.containsKey("entry_date") ? (Date) savedInstanceState.getSerializable("entry_date") : mEntryDate);
        }
       

        // grid view
        mGridView = (GridView) view.findViewById(R.id.grid_view_fit_test);

        // create the adapter
        mGridAdapter = new FitTestGridAdapter((MainActivity) getActivity());

        // go through every event
        for (String title : fitTestTitleArray)
        {
            // create the grid item
            final FitTestGridItem item = new FitTestGridItem(getActivity(), title);

            // check to see if there's history in the grid item
            if (page != null)
            {
                // A title missing from the map passes null to setValue.
                item.setValue(page.get(title));
            }

            // add this to our grid adapter
            mGridAdapter.add(item);
        }

        // set the adapter
        mGridView.setAdapter(mGridAdapter);

        // return the view to the activity
        return view;
    }

    /***************************************************************************************************************
    * 
    * Save Test Data
    *
    ****************************************************************************************************************/
    public void saveData()
    {
        // let the user know what is going on
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Saving Fit Test", "Saving fit test, please wait...", false);

        // collect the json of every row
        JSONArray jsonArray = new JSONArray();

        // go through the number of rows   
        for (int index = 0; index < mGridAdapter.getCount(); index++)
        {
            // JSON order follows the adapter, which follows the fit_test array.
            jsonArray.put(mGridAdapter.getItem(index).getSavedJson());
        }
        Log.e(TAG, "JSON:" + jsonArray);

        // send to the API
        ApiHandler.saveFitTest(jsonArray, mEntryDate, mOriginDate, mSingleton.getToken(), new SaveFitTestCallback()
        {
            @Override
            public void successful(String message)
            {
                // The dialog is closed before anything else runs, including the screen swap.
                progressDialog.dismiss();
                
                // show interstitial advert if we can
                if (!mSingleton.isProVersion())
                {
                    // The interstitial is shown only to non-pro users, before the results screen.
                    mInterface.showInterstitial();
                }
               
                mInterface.swapFragment(FragmentNames.RESULTS, false);
            }

            @Override
            public void failed(ErrorCode code)
            {
                // On failure the user stays on the form with the values still entered.
                progressDialog.dismiss();
            }

        });
    }

    /*****************************************************************************************************************************************************************
     * 
     * On Click
     *****************************************************************************************************************************************************************/
    @Override
    public void onClick(View view)
    {
        // Opens the date picker on the current entry date with the day column shown.
        if (view == mTextDate)
        {
            // handle someone clicking the date
            DatePickerFragment picker = new DatePickerFragment();
            picker.setInitialDate(mEntryDate);
            picker.setTitle("Set Date");
            picker.setCallback(new DatePickerDialog.OnDateSetListener()
            {
                public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth)
                {
                    // create the date object from input date
                    String dateInput = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;

                    try
                    {
                        // On a ParseException mEntryDate keeps its previous value, and the text
                        // below shows that value.
                        mEntryDate = Format.STANDARD_WITH_DASHES.parse(dateInput);
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                    }
                    
                    mTextDate.setText(Format.STANDARD_WITH_SPACES.format(mEntryDate));
                }
            });
            picker.show(getActivity().getFragmentManager(), "datePicker");
        }
    }

    /*****************************************************************************************************************************************************
     * 
     * Set Number Picker Text Color
     * 
     * @param numberPicker
     *            number picker object to set text color to
     * @param color
     *            desired text color
     *            
     *****************************************************************************************************************************************************/
    public static boolean setNumberPickerTextColor(NumberPicker numberPicker, int color)
    {
        // Styles the first EditText child and returns true. It returns false if there is no such
        // child or the reflection fails; failures are swallowed and leave the look unchanged.
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++)
        {
            final View child = numberPicker.getChildAt(i);
            if (child instanceof EditText)
            {
                try
                {
                    // getDeclaredField looks only in the runtime class, so a NumberPicker subclass
                    // would not find the field.
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    ((EditText) child).setTypeface(Typeface.SERIF);
                    // Redraws so the wheel picks up the new paint colour.
                    numberPicker.invalidate();
                    return true;
                }
                catch (NoSuchFieldException e)
                {
                }
                catch (IllegalAccessException e)
                {
                }
                catch (IllegalArgumentException e)
                {
                }
            }
        }
        return false;
    }

    /***************************************************************************************************************
    * 
    * Local class Adapter for Fit Test Grid
    *
    ***************************************************************************************************************/
    private class FitTestGridAdapter extends ArrayAdapter<FitTestGridItem>
    {
        public FitTestGridAdapter(MainActivity context)
        {
            // The resource id goes to ArrayAdapter, but getView inflates the row itself.
            super(context, R.layout.fit_test_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // local view holder
            ViewHolder holder = new ViewHolder();

            // create the convertView
            if (convertView == null)
            {
                // Recycled rows are fully rebound below: range, value, colour and listeners.
                final LayoutInflater inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(R.layout.fit_test_item, parent, false);

                // get the objects from the convertView
                holder.pTextTitle = (TextView) convertView.findViewById(R.id.fit_test_title);
                holder.pNumberPicker = (NumberPicker) convertView.findViewById(R.id.fit_test_number_picker);
                // The decimal picker is looked up by tag and may be missing from the row; its
                // setup is skipped then.
                holder.pNumberPickerDecimal = (NumberPicker) convertView.findViewWithTag("decimal_picker");
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // set the title to this grid item
            holder.pTextTitle.setText(getItem(position).getTitle());
            // The range is set before setValue because NumberPicker clamps the value into min to
            // max.
            holder.pNumberPicker.setMaxValue(getItem(position).getMaxValue());
            holder.pNumberPicker.setMinValue(0);
            holder.pNumberPicker.setValue(getItem(position).getIntValue());
            holder.pNumberPicker.setWrapSelectorWheel(true);
            FitTestFragment.setNumberPickerTextColor(holder.pNumberPicker, Color.WHITE);
            // setValue does not fire the change listener, so replacing the listener after it
            // writes nothing into the previous item.
            holder.pNumberPicker.setOnValueChangedListener(getItem(position).getListener());

            // set up decimal picker
            if (holder.pNumberPickerDecimal != null)
            {
                // Four steps shown as 0, 25, 50 and 75.
                String[] valuesDecimal = new String[4];

                for (int index = 0; index < valuesDecimal.length; index++)
                {
                    valuesDecimal[index] = Integer.toString(index * 25);
                }

                // The displayed array needs at least max - min + 1 entries; 4 entries cover
                // indexes 0 to 3.
                holder.pNumberPickerDecimal.setDisplayedValues(valuesDecimal);
                holder.pNumberPickerDecimal.setMaxValue(valuesDecimal.length - 1);
                holder.pNumberPickerDecimal.setMinValue(0);
                // Integer division maps a decimal back to its index: 50 gives 2, and 60 also gives
                // 2.
                holder.pNumberPickerDecimal.setValue(getItem(position).getDecimal() / 25);
                holder.pNumberPickerDecimal.setWrapSelectorWheel(true);
                FitTestFragment.setNumberPickerTextColor(holder.pNumberPickerDecimal, Color.WHITE);
                holder.pNumberPickerDecimal.setOnValueChangedListener(getItem(position).getDecimalListener());
            }

            // return the convertView
            return convertView;
        }

        /***********************************************************************************************************
        * 
        * Grid Item View Holder
        ***********************************************************************************************************/
        private class ViewHolder
        {
            private TextView     pTextTitle;
            private NumberPicker pNumberPicker;
            private NumberPicker pNumberPickerDecimal;
        }

    }

} // end class FitTestFragment
