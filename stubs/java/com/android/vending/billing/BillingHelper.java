// Stand-in for the app store's billing service (stubs/): it owns nothing, and a purchase ends unpaid,
// as when the user leaves the store's screen. Only test code adds an owned item, through OWNED.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class BillingHelper
{

    public interface Listener
    {
        void onResult(boolean owned);
    }

    static final Set<String> OWNED = new HashSet<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mRequestCode = -1;
    private String mSku;
    private Listener mPurchaseListener;

    public BillingHelper(Context context) {
    }

    /**
     * Answers after the current message, as the store does once it is connected.
     */
    public void queryOwned(final String sku, final Listener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(OWNED.contains(sku));
            }
        });
    }

    /**
     * The store's screen would answer through the activity's onActivityResult; here it is left at once.
     */
    public void purchase(Activity activity, String sku, final int requestCode, Listener listener) {
        mRequestCode = requestCode;
        mSku = sku;
        mPurchaseListener = listener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                handleActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            }
        });
    }

    /**
     * True when the result answers this helper's purchase.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode) {
            return false;
        }
        mRequestCode = -1;
        mPurchaseListener.onResult(resultCode == Activity.RESULT_OK && OWNED.contains(mSku));
        return true;
    }
}
