// Stand-in for Google Play Billing (com.android.billingclient:billing 5+): not served; connects,
// finds no purchase, and a purchase flow ends unpaid.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String productId;
    private final boolean acknowledged;

    Purchase(String productId, boolean acknowledged) {
        this.productId = productId;
        this.acknowledged = acknowledged;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * Always PURCHASED in this stub, while the real Purchase reads its state from the purchase
     * data, which can be pending.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return "token-" + productId;
    }

    @Override
    public String toString() {
        return "Purchase{" + productId + ", acknowledged=" + acknowledged + "}";
    }
}
