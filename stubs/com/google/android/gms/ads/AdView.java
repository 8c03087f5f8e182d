/* Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: it lets the free build run and contacts nothing. The banner is an empty view. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener mListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        if (mListener != null) {
            mListener.onAdLoaded();
        }
    }
}
