package com.android.billingclient.api;

import android.app.Activity;

import java.util.Collections;
import java.util.function.Function;

/**
 * Tests only: a Play account that owns "unlock_app" and whose purchase flow ends paid. The billing
 * stand-in itself always answers unpaid; a test installs this and uninstalls it when done.
 */
public final class PaidBilling extends BillingClient {
    private static final Function<PurchasesUpdatedListener, BillingClient> UNPAID = BillingClient.factory;

    private PaidBilling(PurchasesUpdatedListener listener) {
        super(listener);
    }

    public static void install() {
        factory = PaidBilling::new;
    }

    public static void uninstall() {
        factory = UNPAID;
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        main.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK),
                Collections.singletonList(new Purchase("unlock_app", true))));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase bought = new Purchase(params.productDetailsParamsList.get(0).productDetails.getProductId(), false);
        main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(bought)));
        return result(BillingResponseCode.OK);
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        main.post(() -> responseListener.onConsumeResponse(result(BillingResponseCode.OK), params.purchaseToken));
    }
}
