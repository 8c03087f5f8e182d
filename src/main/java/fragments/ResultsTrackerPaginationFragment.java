/*
 * Shows saved fit test results as a swipeable row of pages, one per result date. onCreateView
 * prepares the pager and starts loadResults, whose callback hands the map of results to
 * processResults; that fills mDates and the page list and installs the adapter on the UI thread.
 * Each page map carries the index of its date in mDates, which getCurrentFitTestResults uses to
 * bundle the page on screen with its date for the edit and share actions. mEvents, read from the
 * fit_test string array, fixes which values a page shows and in what order.
 */
package fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellevik.insanitytrackerlibrary.MainActivity;
import com.vellevik.insanitytrackerlibrary.R;
import com.vellevik.insanitytrackerlibrary.ShareActivity;

import constants.Format;
import constants.FragmentNames;

import domainobjects.FitTestGridItem;

import enums.ErrorCode;

import interfaces.GetFitTestResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.ApiHandler;

public class ResultsTrackerPaginationFragment extends BaseFragment {
	
	/**
	 * Result names from the fit_test string array; each page shows one grid cell per name, in this
	 * order, and looks up its value by that name.
	 */
	private String[] 		  	mEvents;
	private PageListener 		mPageListener;
	private ViewPager 			mViewPager;
	private FitTestViewPagerAdapter mFitTestViewPagerAdapter;
	/**
	 * Dates of the loaded results. It is only ever appended to, so the index a page stores keeps
	 * pointing at the same date; a reload appends again rather than clearing.
	 */
	private List<Date>			mDates;
	
	public ResultsTrackerPaginationFragment() {
		mDates = new ArrayList<Date>();
		
		setFragmentName(FragmentNames.RESULTS);
		mPageListener = new PageListener();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		
		view = inflater.inflate(R.layout.results_tracker_pagination_fragment, container, false);
		
		setHasOptionsMenu(true);
		getActivity().getActionBar().setTitle("Results");
		getActivity().invalidateOptionsMenu();
		
		mImageBlur = (ImageView)view.findViewById(R.id.image_blur);
		view.setDrawingCacheEnabled(true);
		
		mEvents = getActivity().getResources().getStringArray(R.array.fit_test);
		mViewPager = (ViewPager) view.findViewById(R.id.results_view_pager);
	    // Turning off clipping with 50 px side padding lets the neighbouring pages show at the
	    // edges, with a 20 px gap between pages.
	    mViewPager.setClipToPadding(false);
	    mViewPager.setPadding(50, 0, 50, 0);
	    mViewPager.setPageMargin(20);
		
		// Each new view starts a fresh request, and the pager stays empty until it answers.
		loadResults();
		
		return(view);
	}
	
    @Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_save).setVisible(false);
		menu.findItem(R.id.action_share).setVisible(true);
		menu.findItem(R.id.action_new).setVisible(false);
		menu.findItem(R.id.action_edit).setVisible(true);
		menu.findItem(R.id.action_restart).setVisible(false);
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean processed;
		int itemId = item.getItemId();
	    
	    if ( itemId == R.id.action_edit ) {
	    		
	    	// The bundle is null when no adapter exists yet, before results arrive or when none
	    	// came back, and is passed on as it is.
	    	mInterface.editFitTestResults(getCurrentFitTestResults());
			processed = true;
	    } else if ( itemId == R.id.action_share ) {
	    		
	    	shareResults();
			processed = true;
	    } else {
	        processed = super.onOptionsItemSelected(item);
	    }
	    
		return(processed);
	}
    
    private void loadResults() {
    	
    	// Both callbacks dismiss the dialog; a failure leaves the pager empty with no message.
    	final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Loading Results ...", 
	    		 "Loading results, please wait...", false);
	    
	    ApiHandler.getFitTestResults(mSingleton.getToken(), new GetFitTestResults() {
			
			@Override
			public void successful(HashMap<Date, HashMap<String, String>> results) {
				
				progressDialog.dismiss();
				processResults(results);
			}
			
			@Override
			public void failed(ErrorCode e) {
				
				progressDialog.dismiss();
			}
		});
    }
    
    private void processResults(final HashMap<Date, HashMap<String, String>> results) {
    	
		// The pager and its adapter are only changed on the UI thread, whatever thread the
		// callback runs on. Once the user has left the screen there is nothing to show them on.
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				HashMap<String, String> entry;
				List<HashMap<String, String>> pages;
				
				pages = new ArrayList<HashMap<String, String>>();
				
				// HashMap iteration order is unspecified, so pages follow that order rather than
				// date order.
				for ( Map.Entry<Date, HashMap<String, String>> entries : results.entrySet() ) {
					
					mDates.add(entries.getKey());
					
					// Each page keeps the index of its date in mDates
					entry = entries.getValue();
					// With three results and mDates empty beforehand, the pages get "0", "1" and
					// "2". The value map from the results is changed in place.
					entry.put("date", String.valueOf(mDates.size() - 1));
					pages.add(entry);
				
					// The adapter is replaced on every pass. All of them share this list, so the last
					// one holds every page. Empty results set no adapter at all.
					mFitTestViewPagerAdapter = new FitTestViewPagerAdapter(pages);
					mViewPager.setAdapter(mFitTestViewPagerAdapter);
			 	    mViewPager.setOnPageChangeListener(mPageListener);
				}
			}
		});
    }
    
    public void shareResults() {
    	
	    Intent i = new Intent(getActivity(), ShareActivity.class);
	    i.putExtra("level", 1);
	    i.putExtra("bundle", getCurrentFitTestResults());
	    startActivity(i);
    }
    
    /**
     * Builds the bundle read by the edit screen and ShareActivity: the page map under "page" and
     * its date under both "date" and "origin_date". It stays null while no adapter is set.
     */
    public Bundle getCurrentFitTestResults() {
    	
    	HashMap<String, String> data;
		Bundle bundle;
		
		bundle = null;
		
		if ( mFitTestViewPagerAdapter != null ) {
			
			// The page on screen, also after the view was made anew on page 0.
			data = mFitTestViewPagerAdapter.getPage(mViewPager.getCurrentItem());
			
			bundle = new Bundle();
			bundle.putSerializable("page", data);
			// For example, a page holding "2" as its date yields mDates.get(2).
			bundle.putSerializable("date", mDates.get(Integer.valueOf(data.get("date"))));
			bundle.putSerializable("origin_date", mDates.get(Integer.valueOf(data.get("date"))));
		}
		
		return(bundle);
    }
	
	/**
	 * Builds each page view on demand from its map. The returned view itself is the page key,
	 * matched by identity in isViewFromObject and removed in destroyItem.
	 */
	private class FitTestViewPagerAdapter extends PagerAdapter {

		private List<HashMap<String, String>> 	  mPages;
		/**
		 * These hold the grid and adapter of the most recently built page only, because each
		 * instantiateItem overwrites them.
		 */
		private FitTestGridAdapter				  mGridAdapter;
		private GridView						  mGridView;
		
		public FitTestViewPagerAdapter(List<HashMap<String, String>> pages) {
			
			mPages = pages;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View convertView = inflater.inflate(R.layout.results_page, container, false);
			TextView pDate;
			
			mGridView = (GridView)convertView.findViewById(R.id.grid_view_fit_test);
			
			pDate = (TextView)convertView.findViewById(R.id.text_results_date);
			pDate.setText("date: " + Format.STANDARD_WITH_SPACES.format(mDates.get(Integer.valueOf(mPages.get(position)
					.get("date")))));
			
			mGridAdapter = new FitTestGridAdapter((MainActivity)getActivity());
			mGridView.setAdapter(mGridAdapter);
			
			for ( String event : mEvents ) {
				
				FitTestGridItem item;
				
				item = new FitTestGridItem(getActivity(), event);
				// A name missing from the page map gives the item a null value.
				item.setValue(mPages.get(position).get(event));
				
				mGridAdapter.add(item);
			}
			
			mGridAdapter.notifyDataSetChanged();
			
			// The page must be added to the container here, because the pager does not add it
			// itself.
			container.addView(convertView);
			return(convertView);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			
			container.removeView((View) object);
		}
		
		@Override
		public int getCount() {
			
			return(mPages.size());
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			
			return(view == object);
		}
		
		public HashMap<String, String> getPage(int position) {
			
			return(mPages.get(position));
		}
	}
	
	/**
	 * Read-only grid of title and value text per result, using the view holder kept in each
	 * recycled cell's tag.
	 */
	private class FitTestGridAdapter extends ArrayAdapter<FitTestGridItem> {
		
		public FitTestGridAdapter(MainActivity context) {
			super(context, R.layout.results_item);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			
			// This fresh holder is kept only for new cells; recycled cells replace it with the one
			// stored in their tag.
			holder = new ViewHolder();
			
			if ( convertView == null ) {
				
				LayoutInflater inflater = getActivity().getLayoutInflater();
				convertView = inflater.inflate(R.layout.results_item, parent, false);
				
				holder.pTextTitle = (TextView)convertView.findViewById(R.id.fit_test_title);
				holder.pTextValue = (TextView)convertView.findViewById(R.id.fit_test_number_picker);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.pTextTitle.setText(getItem(position).getTitle());
			holder.pTextValue.setText(getItem(position).getStringValue());
			
			return(convertView);
		}
		
		private class ViewHolder {
			private TextView pTextTitle;
			private TextView pTextValue;
		}
	}
	
	/**
	 * Remembers the last selected page index, starting at 0; it is not reset when the adapter is
	 * replaced.
	 */
	private class PageListener implements ViewPager.OnPageChangeListener {

		private int mPosition;
		
		public PageListener() {
			mPosition = 0;
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
			
		}

		@Override
		public void onPageSelected(int position) {
			
			mPosition = position;
		}
		
		public int getPosition() {
			
			return(mPosition);
		}

	}
}
