// Stand-in for Google Play Billing (com.android.billingclient:billing 5+): not served; connects,
// finds no purchase, and a purchase flow ends unpaid.
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "ProductDetails{" + productId + "}";
    }
}
