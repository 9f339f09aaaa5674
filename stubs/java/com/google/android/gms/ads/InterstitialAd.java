// Stand-in for the ad service's InterstitialAd: no ad ever fills, so a load reports
// onAdFailedToLoad (ERROR_CODE_NO_FILL, 3) and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (listener != null)
            listener.onAdFailedToLoad(3);
    }

    public void show() {
    }
}
