// Stand-in for Google Play Billing (com.android.billingclient:billing 5+): not served; connects,
// finds no purchase, and a purchase flow ends unpaid.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
