// Plain stand-in for the Play billing library 1.x (not served by the registries); answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

/** Connects at once; every purchase flow answers at once, BILLING_UNAVAILABLE unless a test set otherwise. */
public class BillingClient {

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static int sPurchaseResponse = BillingResponse.BILLING_UNAVAILABLE;

    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /** Only tests may make the purchase flow answer something else than BILLING_UNAVAILABLE. */
    public static void setPurchaseResponseForTest(int responseCode) {
        sPurchaseResponse = responseCode;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return mReady;
    }

    public void startConnection(BillingClientStateListener listener) {
        mReady = true;
        listener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void endConnection() {
        mReady = false;
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mReady) {
            return BillingResponse.SERVICE_UNAVAILABLE;
        }
        mListener.onPurchasesUpdated(sPurchaseResponse, null);
        return sPurchaseResponse;
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }
}
