// Stand-in for the ad service's interstitial ad: no ad network is here, so loadAd loads nothing
// and show shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * The listener is kept nowhere, so its callbacks never run, unlike the real ad's.
     */
    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public void show() {
    }
}
