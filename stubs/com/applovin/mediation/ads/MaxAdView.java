/*
 * Stand-in for the AppLovin ad SDK's banner: an empty view; no ad is loaded.
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.view.View;

import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends View {
    public MaxAdView(String adUnitId, Context context) {
        super(context);
    }

    public void setListener(MaxAdViewAdListener listener) {}

    /**
     * Does nothing, so no listener callback ever comes, while the SDK fetches a banner.
     */
    public void loadAd() {}

    public void stopAutoRefresh() {}

    public void destroy() {}
}
