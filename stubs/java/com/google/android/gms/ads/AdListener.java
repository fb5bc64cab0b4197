// Stand-in for the Google Mobile Ads service (stubs/): the callbacks of a banner or an interstitial.
package com.google.android.gms.ads;

public abstract class AdListener
{

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
