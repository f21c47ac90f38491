/*
 * Sells the one-time in-app product "unlock_app" through the Play Billing library and keeps the
 * inherited "unlockedAppBool" flag in step with the result. onCreate picks the themed layout,
 * enables the buy button only while the flag is false, then connects billing; once setup succeeds,
 * product details are queried and cached in productDetails. A tap on the buy button launches the
 * purchase flow from the cached details. Purchase updates arrive in onPurchasesUpdated, which
 * acknowledges matching purchases, and the acknowledge result or an already-owned response is
 * posted through the handler to onUnlockStateChanged. That method stores the flag and refreshes
 * the button, and onDestroy ends the billing connection.
 */
package talravex.jan.UNIWeather.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import logging.DebugLog;

import java.util.ArrayList;
import java.util.List;

import astro.NetworkChecker;
import astro.NightModeChecker;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;

public class Activity_Unlock extends BaseActivity {
    /**
     * Theme flag this class uses to choose the style and layout in onCreate.
     */
    private boolean lightTheme2;
    private BillingClient billingClient;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * Null until the details query answers; onBuyClicked does nothing while it is null or empty.
     */
    private List<ProductDetails> productDetails;
    private View btnBuy;

    /**
     * Built in the constructor because the field is final and must exist before connectBilling
     * passes it to the client builder.
     */
    public Activity_Unlock() {
        purchasesUpdatedListener = (billingResult, purchases) -> onPurchasesUpdated(billingResult, purchases);
    }

    private void loadPreferences() {
        preferences = BaseApplication.getSecurePreferences();
        lightTheme2 = preferences.getBoolean("lightThemeBool", false);
        boolean fullScreen = preferences.getBoolean("fullscreenBool", false);

        if(fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        NightModeChecker nightModeChecker = new NightModeChecker(getApplicationContext());
        lightTheme2 = nightModeChecker.applyNightMode(lightTheme2);
    }

    private void acknowledgePurchase(Purchase purchase) {
        DebugLog.log("handlePurchase: %s", purchase.toString());

        // Only a completed purchase that is not yet acknowledged gets acknowledged; pending
        // purchases and ones already acknowledged leave the unlock state unchanged here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                DebugLog.log("handlePurchase is NOT Acknowledged");

                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // The result arrives asynchronously in onAcknowledgeResult.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                    onAcknowledgeResult(billingResult);
                });
            }
        }
    }

    private void connectBilling() {
        try {
            // Pending purchases are enabled, so a purchase may first report a pending state, which
            // acknowledgePurchase skips.
            billingClient = BillingClient.newBuilder(Activity_Unlock.this)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // On any other setup result no query is sent, productDetails stays null and
                    // the buy button has no effect.
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                        products.add(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("unlock_app")
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build());

                        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                                .setProductList(products)
                                .build();

                        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult1, list) -> {
                            onProductDetailsLoaded(billingResult1, list);
                        });
                    }
                }

                private void onProductDetailsLoaded(BillingResult billingResult, List<ProductDetails> list) {
                    // Replaces the cached list that onBuyClicked searches.
                    productDetails = list;

                    if(!list.isEmpty()) {
                        for (ProductDetails productDetail : list) {
                            if (productDetail.getProductId().equalsIgnoreCase("unlock_app")) {

                            }
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        } catch (Exception e) {

        }
    }

    private void onAcknowledgeResult(BillingResult billingResult) {
        DebugLog.log("Response: " + billingResult.getResponseCode() + " -> " +  billingResult.getDebugMessage());
        // OK marks the app unlocked and ITEM_NOT_OWNED marks it locked; any other code leaves the
        // stored flag as it is.
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            postUnlockState(true);
        } else if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
            postUnlockState(false);
        }
    }

    private void onPurchasesUpdated(BillingResult billingResult, final List<Purchase> purchases) {
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            // Each purchase is acknowledged at most once, because the break ends the product scan
            // at the first case-insensitive match of "unlock_app".
            for (Purchase purchase : purchases) {
                for (String productName : purchase.getProducts()) {
                    if (productName.equalsIgnoreCase("unlock_app")) {
                        acknowledgePurchase(purchase);
                        break;
                    }
                }
            }
        } else if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An already-owned response unlocks directly without acknowledging; cancelled or
            // failed results change nothing.
            postUnlockState(true);
        }
    }

    private void onBuyClicked(View view) {
        NetworkChecker checker = new NetworkChecker(getApplicationContext());

        // Without a connection, only a toast is shown.
        if(checker.isConnected()) {
            try {
                if (productDetails != null && !productDetails.isEmpty()) {
                    ProductDetails productDetail = null;
                    // If several entries carry the product ID, the last one wins.
                    for (ProductDetails productDetail1 : productDetails) {
                        DebugLog.log("productDetail: %s", productDetail1);
                        if (productDetail1.getProductId().equalsIgnoreCase("unlock_app")) {
                            productDetail = productDetail1;
                        }
                    }

                    if (productDetail != null) {
                        final List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

                        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetail).build());

                        final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();

                        // The outcome comes back through purchasesUpdatedListener, not from this
                        // call.
                        billingClient.launchBillingFlow(Activity_Unlock.this, billingFlowParams);
                    }
                }
            } catch (Exception e) {
                DebugLog.logError(e);
            }
        } else {
            showToast(R.string.no_connection);
        }
    }

    private boolean onToolbarItemSelected(MenuItem menuItem)
    {
        // The up arrow closes the activity, and every item is reported as handled.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }

        return true;
    }

    private void onUnlockStateChanged(boolean unlocked) {
        // The stored flag is read before it is overwritten, so the success toast appears only on a
        // change from locked to unlocked, not on repeated OK results.
        if (!isAppUnlocked() && unlocked) {
            showToastMessage(getString(R.string.toast_check_reinit_success));
        }

        setAppUnlocked(unlocked);
        updateBuyButton();
    }

    private void setupBuyButton() {
        btnBuy = findViewById(R.id.btnBuy);
        btnBuy.setOnClickListener(this::onBuyClicked);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.myToolbar);
        toolbar.setTitle(getApplicationContext().getResources().getString(R.string.unlock_app_header));

        toolbar.inflateMenu(R.menu.menu_empty);

        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        toolbar.setOnMenuItemClickListener(this::onToolbarItemSelected);
    }

    private void updateBuyButton() {
        // The button is disabled once the app is unlocked, so the purchase flow cannot be started
        // again.
        btnBuy.setEnabled(!isAppUnlocked());
    }

    private void postUnlockState(boolean unlockState) {
        // Runs the state change on the handler's looper, where the toast and button update happen,
        // rather than inside the billing callback.
        handler.post(() -> onUnlockStateChanged(unlockState));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, since it sets the fullscreen flags and the theme flag.
        loadPreferences();

        if(lightTheme2) {
            setTheme(R.style.AppTheme_white);
            setContentView(R.layout.white_activity_unlock);
        } else {
            setTheme(R.style.AppTheme);
            setContentView(R.layout.activity_unlock);
        }

        setupToolbar();
        // setupBuyButton assigns btnBuy, which updateBuyButton needs.
        setupBuyButton();
        updateBuyButton();
        // Called last, so product details and purchase callbacks only arrive once the button
        // exists.
        connectBilling();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null if the builder threw inside connectBilling, whose exception is caught there.
        if(billingClient != null) {
            billingClient.endConnection();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
