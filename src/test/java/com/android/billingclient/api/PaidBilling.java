package com.android.billingclient.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * Tests only: a Play account that owns "unlock_app" or can buy it (its purchase flow ends paid),
 * and keeps it. The billing stand-in itself always answers unpaid; a test installs this and
 * uninstalls it when done.
 */
public final class PaidBilling extends BillingClient {
    private static final Function<PurchasesUpdatedListener, BillingClient> UNPAID = BillingClient.factory;
    private static final List<PaidBilling> clients = new ArrayList<>();
    private static boolean owned, acknowledged;

    private PaidBilling(PurchasesUpdatedListener listener) {
        super(listener);
        clients.add(this);
    }

    /** An account that owns "unlock_app" already. */
    public static void install() {
        install(true);
    }

    /** An account that owns "unlock_app" already, or (false) has not bought it yet. */
    public static void install(boolean bought) {
        owned = bought;
        acknowledged = bought;
        clients.clear();
        factory = PaidBilling::new;
    }

    public static void uninstall() {
        factory = UNPAID;
        clients.clear();
    }

    /** The purchase is made outside the app (e.g. a promo code): Play reports it to every client. */
    public static void buyOutsideTheApp() {
        owned = true;
        for (PaidBilling client : clients) {
            client.main.post(() -> client.listener.onPurchasesUpdated(result(BillingResponseCode.OK),
                    Collections.singletonList(new Purchase("unlock_app", false))));
        }
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = owned ? Collections.singletonList(new Purchase("unlock_app", acknowledged)) : new ArrayList<>();
        main.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        owned = true;
        Purchase bought = new Purchase(params.productDetailsParamsList.get(0).productDetails.getProductId(), false);
        main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(bought)));
        return result(BillingResponseCode.OK);
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        acknowledged = owned;
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED)));
    }
}
