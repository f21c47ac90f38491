// Stand-in for Google Play Billing (com.android.billingclient:billing 5+): not served; connects,
// finds no purchase, and a purchase flow ends unpaid.
package com.android.billingclient.api;

/** The token is not kept: the stand-in answers every acknowledgement the same way. */
public class AcknowledgePurchaseParams {
    private AcknowledgePurchaseParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
