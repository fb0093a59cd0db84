// Stand-in for the Yandex mobile ads SDK, an ad service that no registry here serves: loading
// reports loaded at once, and showing reports shown, then dismissed; nothing is drawn.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequest;

public class InterstitialAd {

    private InterstitialAdEventListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setInterstitialAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        listener.onAdLoaded();
    }

    public void show() {
        listener.onAdShown();
        listener.onAdDismissed();
    }
}
