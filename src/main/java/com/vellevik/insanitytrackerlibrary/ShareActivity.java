package com.vellevik.insanitytrackerlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import constants.Format;

import java.util.Date;
import java.util.HashMap;

/**
 * Shares one page of fit test results as text through Android's share sheet. The "bundle" extra
 * is ResultsTrackerPaginationFragment's current page: the "page" map of event to value and its
 * "date".
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			HashMap<String, String> page = (HashMap<String, String>) bundle.getSerializable("page");
			StringBuilder text = new StringBuilder(getString(R.string.fit_test_name) + " "
					+ Format.STANDARD_WITH_SPACES.format((Date) bundle.getSerializable("date")));
			for (String event : getResources().getStringArray(R.array.fit_test)) {
				text.append("\n").append(event).append(": ").append(page.get(event));
			}

			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, text.toString());
			startActivity(Intent.createChooser(share, getString(R.string.app_name)));
		}
		finish();
	}
}
