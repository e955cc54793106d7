// Plain stand-in for the Play billing library 1.x (not served by the registries); answers unpaid.
package com.android.billingclient.api;

public class BillingFlowParams {
    private String mSku;
    private String mType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSku(String sku) {
            mParams.mSku = sku;
            return this;
        }

        public Builder setType(String type) {
            mParams.mType = type;
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
