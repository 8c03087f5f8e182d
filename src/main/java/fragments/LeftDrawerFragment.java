/*
 * Builds the navigation drawer as a grid of three entries (calendar, fit test, results), each
 * carrying a fragment name. Tapping an entry hands that name to mInterface.swapFragment, with true
 * as the second argument. The grid position of an entry is the order in which onCreateView adds it
 * to the adapter. The inner adapter inflates each cell once and keeps its title view in a holder
 * stored on the cell's tag for reuse.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.vellevik.insanitytrackerlibrary.MainActivity;
import com.vellevik.insanitytrackerlibrary.R;

import constants.FragmentNames;

import domainobjects.DrawerGridItem;

public class LeftDrawerFragment extends BaseFragment
{
	/***************************************************************************************************************
	* Member Variables
	***************************************************************************************************************/
    private GridView                mGridView;
    /**
     * Shared by onCreateView and the click handler. The handler reads it at click time, and it is
     * assigned before the listener is attached, so a click always finds it set.
     */
    private DrawerGridAdapter       mDrawerGridAdapter;
    
	/***************************************************************************************************************
	* Constructor
	***************************************************************************************************************/
    public LeftDrawerFragment()
    {
        super();
        // Set in the constructor so the name is in place before any lifecycle callback runs.
        setFragmentName(FragmentNames.LEFT_DRAWER);
    }

    /***************************************************************************************************************
    * 
    * On Create View
    *
    ***************************************************************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {          
        // inflate the view
        View view = inflater.inflate(R.layout.left_drawer_fragment, container, false);
        mGridView = (GridView) view.findViewById(R.id.grid_view);
        // The adapter's constructor takes a MainActivity, so hosting this fragment in any other
        // activity fails here with a ClassCastException.
        mDrawerGridAdapter = new DrawerGridAdapter((MainActivity) getActivity());

        // create the drawer items
        DrawerGridItem calendarItem = new DrawerGridItem();
        // The calendar and results titles are fixed strings, while the fit test title comes from a
        // string resource.
        calendarItem.setTitle("Calendar");
        calendarItem.setFragmentSwap(FragmentNames.CALENDAR_VIEW_PAGER);
        mDrawerGridAdapter.add(calendarItem);

        DrawerGridItem fitTest = new DrawerGridItem();
        fitTest.setTitle(getActivity().getResources().getString(R.string.fit_test_name));
        // The fit test entry opens the NEW_FIT_TEST fragment name, not FIT_TEST.
        fitTest.setFragmentSwap(FragmentNames.NEW_FIT_TEST);
        mDrawerGridAdapter.add(fitTest);

        DrawerGridItem testResultsItem = new DrawerGridItem();
        testResultsItem.setTitle("Results");
        testResultsItem.setFragmentSwap(FragmentNames.RESULTS);
        mDrawerGridAdapter.add(testResultsItem);

        // set the adapter
        mGridView.setAdapter(mDrawerGridAdapter);

        // handle clicks on the grid
        mGridView.setOnItemClickListener(mAdapterClickedHandler);

        // return the view to the activity
        return view;
    }
    
    /****************************************************************************************************************************
     * 
     * Code that handles when the Grid View is clicked
     * 
     ****************************************************************************************************************************/
    private AdapterView.OnItemClickListener   mAdapterClickedHandler    = new AdapterView.OnItemClickListener()
                                                                        {
                                                                            // Position indexes the adapter in insertion order: 0
                                                                            // is calendar, 1 is fit test, 2 is results. For
                                                                            // example, tapping the third cell gives position 2,
                                                                            // which looks up RESULTS and swaps to it.
                                                                            public void onItemClick(AdapterView parent, View view, int position, long id)
                                                                            {
                                                                                // swap the fragment
                                                                                mInterface.swapFragment(mDrawerGridAdapter.getItem(position).getFragmentSwap(), true);
                                                                            }
                                                                            
                                                                        };

    /***************************************************************************************************************
    * 
    * Local class Adapter for Menu Drawer
    *
    ***************************************************************************************************************/
    private class DrawerGridAdapter extends ArrayAdapter<DrawerGridItem>
    {
        public DrawerGridAdapter(MainActivity context)
        {
            // The base adapter holds the item list; getView below inflates the same layout itself
            // rather than relying on the base class.
            super(context, R.layout.left_drawer_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // local view holder
            ViewHolder holder = new ViewHolder();

            // create the convertView
            if (convertView == null)
            {
                // Only reached when the grid has no view to recycle, so inflation and the
                // findViewById lookup happen once per cell view.
                final LayoutInflater inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(R.layout.left_drawer_item, parent, false);
                holder.pTextTitle = (TextView) convertView.findViewById(R.id.title);
                // The holder rides on the view's tag so that a later recycled call can skip the
                // lookup.
                convertView.setTag(holder);
            }
            else
            {
                // Assumes every recycled view was inflated by this adapter and so carries a
                // ViewHolder tag; the new holder made above is dropped in this case.
                holder = (ViewHolder) convertView.getTag();
            }

            // set the title to this grid item
            holder.pTextTitle.setText(getItem(position).getTitle());

            // return the convertView
            return convertView;
        }

        /***********************************************************************************************************
        * 
        * Grid Item View Holder
        ***********************************************************************************************************/
        private class ViewHolder
        {
            /**
             * Filled once at inflation and reused each time the cell's view is recycled for
             * another item.
             */
            private TextView pTextTitle;
        }

    }
    

	/***************************************************************************************************************
	* End Class
	***************************************************************************************************************/
} // end class LeftDrawerFragment
