/*
 * Shows a list of accountability people with a search box above it, and offers to send an
 * accountability request when a submitted search matches no one. The adapter is created and filled
 * once per fragment instance, then attached again each time the view is inflated. On submit, the
 * adapter checks each person for an exact name or email match. When none matches, a confirmation
 * dialog passes the query text to ApiHandler.sendAccountabilityRequest. Each row shows the
 * person's name, or their email when the name is null, on a black background when the person is
 * highlighted.
 */
package fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.vellevik.insanitytrackerlibrary.R;

import constants.FragmentNames;

import domainobjects.AccountabilityPerson;

import enums.ErrorCode;

import interfaces.SendAccountabilityRequestCallback;

import util.ApiHandler;

public class AccountabilityFragment extends BaseFragment implements SearchView.OnQueryTextListener {

	private SearchView mSearchView;
	private ListView mListView;
	private AccountabilityListAdapter mAdapter;

	/**
	 * The name is set in the constructor so it is already in place before onCreateView runs.
	 */
	public AccountabilityFragment() {
		setFragmentName(FragmentNames.ACCOUNTABILITY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.accountability_fragment,
				container, false);
		setHasOptionsMenu(true);
		// mImageBlur is not declared here, so it comes from BaseFragment; it is bound to this
		// layout's blur image on every view creation.
		mImageBlur = (ImageView) view.findViewById(R.id.image_blur);
		mSearchView = (SearchView) view.findViewById(R.id.search_view);
		// Registering the fragment makes the SearchView call onQueryTextSubmit and
		// onQueryTextChange below.
		mSearchView.setOnQueryTextListener(this);

		mListView = (ListView) view.findViewById(R.id.list_acountibility);
		view.setDrawingCacheEnabled(true);

		// The adapter and its people are created once per fragment instance and reused whenever
		// the view is created again.
		if (mAdapter == null) {
			mAdapter = new AccountabilityListAdapter(getActivity());
			mAdapter.add(new AccountabilityPerson("alex", "alex@mail.example",
					true, true));
			mAdapter.add(new AccountabilityPerson("sam", "sam@mail.example", true,
					false));
			mAdapter.add(new AccountabilityPerson("someone", "someone@mail.example",
					false, true));
			mAdapter.add(new AccountabilityPerson("else", "else@mail.example", false,
					false));
			mAdapter.add(new AccountabilityPerson(null, "noname@mail.example", false,
					false));
		}
		// The adapter may outlive an earlier view, so it is refreshed before being attached to the
		// new ListView.
		mAdapter.notifyDataSetChanged();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mAdapterClickedHandler);

		return view;
	}

	private AdapterView.OnItemClickListener mAdapterClickedHandler = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {

			return;
		}

	};

	@Override
	public boolean onQueryTextSubmit(String query) {

		// prompt user to add contact if an exact match can not be found.
		if (mAdapter.isExactMatchEmailOrName(query) == false) {

			promptUserToAddAccountabilityPerson(query);
		}

		return false;
	}

	/**
	 * The query is sent exactly as typed, with no format check. The "no" button has a null
	 * listener, so it only dismisses the dialog.
	 */
	private void promptUserToAddAccountabilityPerson(final String query) {

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle("Send Request")
				.setMessage(
						"Would you like to send an accountability request to " + query
								+ "? ")
				.setPositiveButton("yes",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialogInterface, int which) {
								
								ApiHandler.sendAccountabilityRequest(
										query,
										new SendAccountabilityRequestCallback() {

											@Override
											public void successful(
													String success) {

												return;

											}

											@Override
											public void failed(
													ErrorCode e) {
												return;
											}

										});

							}
						})
				.setNegativeButton("no",
						null).create();

		dialog.show();

	}

	/**
	 * Returning false leaves typing to the SearchView, so the list is not filtered as text
	 * changes.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {

		return false;

	}

	private class AccountabilityListAdapter extends
			ArrayAdapter<AccountabilityPerson> {

		public AccountabilityListAdapter(Context context) {
			super(context, R.layout.accountability_list_item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// This holder is replaced by the row's tagged holder whenever a recycled view is
			// passed in.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				convertView = inflater.inflate(
						R.layout.accountability_list_item, parent, false);

				holder.pTextName = (TextView) convertView
						.findViewById(R.id.text_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			AccountabilityPerson person = getItem(position);

			// A person with a null name, like the last sample entry, is listed under their email.
			holder.pTextName.setText(person.getName() == null ? person
					.getEmail() : person.getName());

			// Both branches set a background because a recycled row may still carry black from an
			// earlier highlighted person.
			if (person.isHighlighted() == true) {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.Black));
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}

			return convertView;
		}

		/**
		 * Scans every item in list order and stops at the first person whose name or email matches
		 * exactly. An empty adapter returns false.
		 */
		public boolean isExactMatchEmailOrName(String query) {

			for (int i = 0; i < this.getCount(); i++) {

				if (getItem(i).isExactMatchName(query)
						|| getItem(i).isExactMatchEmail(query)) {
					return true;
				}
			}

			return false;
		}

		/**
		 * Stored as the row's tag so findViewById runs only when a row is first inflated.
		 */
		public class ViewHolder {

			private TextView pTextName;

		}
	}

}
