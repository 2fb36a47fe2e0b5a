// Stand-in for com.android.billingclient.api.SkuDetailsParams (Play Billing Library 1.x).
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Setters drop arguments the library's params would keep.
     */
    public static class Builder {
        public Builder setType(String type) {
            return this;
        }

        public Builder setSkusList(List<String> skusList) {
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams();
        }
    }
}
