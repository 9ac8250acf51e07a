/*
 * Stand-in for the AppLovin ad SDK's interstitial: no ad is ever ready unless a test's own call to
 * setReady says so; showing a ready ad calls onAdDisplayed, then onAdHidden.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxInterstitialAd {
    private MaxAdViewAdListener listener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {}

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {}

    public boolean isReady() {
        return ready;
    }

    /** For tests only: makes an ad ready to show. */
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        MaxAd ad = new MaxAd();
        // Both callbacks run at once inside showAd, while the SDK sends them only as its ad screen
        // opens and closes.
        listener.onAdDisplayed(ad);
        listener.onAdHidden(ad);
    }

    public void destroy() {
        ready = false;
    }
}
