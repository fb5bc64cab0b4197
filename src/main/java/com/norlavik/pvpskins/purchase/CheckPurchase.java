package com.norlavik.pvpskins.purchase;

import android.app.Activity;

import com.android.vending.billing.BillingHelper;

/**
 * Asks the store at start whether the item is owned, and buys it on request.
 */
public class CheckPurchase
{

    public interface SomeOperations
    {
        void onProductPurchased();

        void CheckIfYouBuyItems(boolean success);
    }

    private static final int REQUEST_PURCHASE = 10001;

    private final Activity mActivity;
    private final String mSku;
    private final SomeOperations mOperations;
    private final BillingHelper mHelper;

    public CheckPurchase(Activity activity, String sku, final SomeOperations operations) {
        mActivity = activity;
        mSku = sku;
        mOperations = operations;
        mHelper = new BillingHelper(activity);
        mHelper.queryOwned(sku, new BillingHelper.Listener() {
            @Override
            public void onResult(boolean owned) {
                // An item bought before counts as a purchase too.
                if (owned) {
                    operations.onProductPurchased();
                }
                operations.CheckIfYouBuyItems(owned);
            }
        });
    }

    /**
     * Starts the store's purchase; a bought item is reported through onProductPurchased.
     */
    public void BuyItem() {
        mHelper.purchase(mActivity, mSku, REQUEST_PURCHASE, new BillingHelper.Listener() {
            @Override
            public void onResult(boolean owned) {
                if (owned) {
                    mOperations.onProductPurchased();
                }
            }
        });
    }

    public BillingHelper getHelper() {
        return mHelper;
    }
}
