/* Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: it lets the free build run and contacts nothing. The banner is an empty view; loading reports it loaded. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    private AdListener mListener;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        mListener.onAdLoaded(this);
    }
}
