package com.norlavik.pvpskins.utils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norlavik.pvpskins.MyApp;

/**
 * Keeps one interstitial loaded for the whole app.
 */
public class AdsUtil
{

    private static AdsUtil sInstance;
    private final InterstitialAd mInterstitialAd;

    private AdsUtil() {
        mInterstitialAd = new InterstitialAd(MyApp.getContext());
        loadNext();
    }

    public static AdsUtil getInstance() {
        if (sInstance == null) {
            sInstance = new AdsUtil();
        }
        return sInstance;
    }

    /**
     * Shows the loaded interstitial and calls onAdClosed once it closes; with none loaded, calls
     * onAdFailedToLoad. Either way the next one is loaded.
     */
    public void showAds(final AdUtilsListener listener) {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadNext();
                    listener.onAdClosed();
                }
            });
            mInterstitialAd.show();
        } else {
            loadNext();
            listener.onAdFailedToLoad();
        }
    }

    private void loadNext() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
