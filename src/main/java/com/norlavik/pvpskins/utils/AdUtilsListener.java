package com.norlavik.pvpskins.utils;

/**
 * What to do once an interstitial closes, or when none could be shown.
 */
public class AdUtilsListener
{

    public void onAdClosed() {
    }

    public void onAdFailedToLoad() {
    }
}
