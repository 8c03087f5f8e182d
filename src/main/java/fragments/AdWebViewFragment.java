/*
 * Shows a web page in a WebView with JavaScript turned on. The page address is
 * R.string.custom_ad_base followed by the Singleton's token. The view is also wired for
 * BaseFragment's blur overlay.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.vellevik.insanitytrackerlibrary.R;

import constants.FragmentNames;

/**
 * Opens the app's own custom ad, for this user, in full.
 */
public class AdWebViewFragment extends BaseFragment {

	public AdWebViewFragment() {
		setFragmentName(FragmentNames.WEB_VIEW);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ad_web_view_fragment, container, false);
		// BaseFragment.setBlurImage reads the drawing cache and draws into mImageBlur, and it does
		// nothing if either is missing.
		mImageBlur = (ImageView) view.findViewById(R.id.image_blur);
		view.setDrawingCacheEnabled(true);

		WebView webView = (WebView) view.findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// The token is appended with no separator, so the base string must end exactly where the
		// token belongs.
		webView.loadUrl(getResources().getString(R.string.custom_ad_base) + mSingleton.getToken());
		return view;
	}
}
