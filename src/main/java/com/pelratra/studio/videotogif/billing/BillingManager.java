/*
 * Tracks whether the user has bought the premium item through an IabHelper wrapper and stores that
 * status in shared preferences. The constructor starts helper setup. On success it reads the
 * stored status and, only when that status is the base tier, queries the inventory asynchronously.
 * Both the inventory query and a finished purchase write the new status through savePremiumStatus,
 * which also turns ads on or off. purchasePremium starts the purchase flow, and the hosting
 * activity must forward its results through handleActivityResult for the purchase callback to
 * fire.
 */
package com.pelratra.studio.videotogif.billing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.pelratra.studio.videotogif.billing.iab.IabHelper;
import com.pelratra.studio.videotogif.billing.iab.IabResult;
import com.pelratra.studio.videotogif.billing.iab.Inventory;
import com.pelratra.studio.videotogif.billing.iab.Purchase;
import com.pelratra.studio.videotogif.util.AdManager;
import com.pelratra.studio.videotogif.util.Logger;

public class BillingManager {
    /**
     * These three values are the possible premium statuses. The same value is held in
     * premiumStatus and stored under the SKU_PREMIUM key.
     */
    public static final int ADS_FREE = 601;
    public static final int PREMIUM_PLUS = 603;
    public static final int PREMIUM_TIER_BASE = 602;
    private static final int REQUEST_CODE = 10001;
    private static final String SKU_PREMIUM = "gif_maker_premium";
    /**
     * getInstance fills this once, keeping whichever context came first and ignoring the contexts
     * passed on later calls.
     */
    public static BillingManager instance;
    IabHelper iabHelper;
    ProgressDialog progressDialog;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private PremiumListener premiumListener;
    private final String publicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * Holds the base tier until setup or a query changes it.
     */
    public int premiumStatus = 602;
    IabHelper.QueryInventoryListener queryListener = new IabHelper.QueryInventoryListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Logger.log("Query inventory finished.");
            // A failed query returns without changing premiumStatus or the stored value.
            if (iabHelper == null) return;
            if (result.isFailure()) {
                Logger.log("Failed to check if you have Premium version: " + result);
                return;
            } else {
                Logger.log("Query inventory was successful.");
                Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);

                // Having a purchase for the premium SKU means PREMIUM_PLUS, and not having one
                // means the base tier. Either way the result is stored, so a refunded purchase
                // moves the user back to base.
                premiumStatus = (premiumPurchase != null) ?
                        PREMIUM_PLUS :
                        PREMIUM_TIER_BASE;

                savePremiumStatus(premiumStatus);
                String message = "User is " + ((premiumStatus == PREMIUM_PLUS) ?
                        "PREMIUM" : "NOT PREMIUM");

                Logger.log(message);
            }
        }
    };
    // Callback when purchase is finished
    IabHelper.PurchaseFinishedListener purchaseListener =
            new IabHelper.PurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result, Purchase info) {
                    Logger.log("onIabPurchaseFinished");
                    // The progress dialog is dismissed before the helper check, so it is closed
                    // even when the helper is null.
                    if (null != progressDialog && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (iabHelper == null) return;
                    if (result.isFailure()) {
                        Toast.makeText(context, "Error purchasing, try again!", Toast.LENGTH_LONG).show();
                    } else if (info.getSku().equals(SKU_PREMIUM)) {
                        Toast.makeText(context, "Thank you for upgrade!", Toast.LENGTH_LONG).show();
                        premiumStatus = PREMIUM_PLUS;
                        savePremiumStatus(premiumStatus);
                    }

                    if (premiumListener != null) {
                        premiumListener.onPremiumChanged(result.isSuccess());
                    }
                }
            };
    private Context context;


    public BillingManager(Context context) {
        this.context = context;
        initBilling();
    }

    public static BillingManager getInstance(Context context) {
        if (instance == null) {
            instance = new BillingManager(context);
        }
        return instance;
    }

    /**
     * commit writes synchronously, so the isPremium2 call just after it already sees the new value
     * when deciding whether to show ads.
     */
    private void savePremiumStatus(int status) {
        prefsEditor.putInt(SKU_PREMIUM, status);
        prefsEditor.commit();

        AdManager.getInstance(context).setShowAds(!isPremium2());
    }

    private void initBilling() {
        prefs = context.getSharedPreferences("gif_maker_billing", 0);
        prefsEditor = prefs.edit();

        iabHelper = new IabHelper(context, publicKey);
        iabHelper.enableDebugLogging(true);

        iabHelper.startSetup(new IabHelper.SetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {

                // On failed setup the status becomes ADS_FREE only in memory. isPremium2 reads
                // preferences, so the ads decision here depends on whatever was stored before.
                if (!result.isSuccess()) {
                    premiumStatus = ADS_FREE;
                } else {
                    loadPremiumStatus();
                }

                Logger.log("onIabSetupFinished isPremium() = " + isPremium2());
                AdManager.getInstance(context).setShowAds(!isPremium2());
            }
        });
    }

    private void loadPremiumStatus() {
        premiumStatus = prefs.getInt(SKU_PREMIUM, PREMIUM_TIER_BASE);

        // A stored PREMIUM_PLUS matches neither branch, so no query runs and the saved status is
        // kept without being checked again.
        if (premiumStatus == ADS_FREE) {
            // Nothing to query
        } else if (premiumStatus == PREMIUM_TIER_BASE) {
            // Status not yet known as premium, query the inventory
            iabHelper.queryInventoryAsync(queryListener);
        }
    }

    /**
     * Must be called from the hosting activity's onActivityResult, because the helper matches the
     * purchase result against REQUEST_CODE there and then calls purchaseListener.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /** Initiate purchase for PREMIUM item */
    public void purchasePremium(Context context, PremiumListener listener) {
        this.premiumListener = listener;

        progressDialog = ProgressDialog.show(
                context, "Please wait", "Upgrade transaction in process", true);

        // The passed context must be an Activity, otherwise this cast throws.
        iabHelper.launchPurchaseFlow((Activity) context, SKU_PREMIUM, REQUEST_CODE, purchaseListener, "");
    }

    /**
     * Reads the stored status rather than premiumStatus and returns true only when PREMIUM_PLUS is
     * saved.
     */
    public boolean isPremium2() {
        return prefs.getInt(SKU_PREMIUM, PREMIUM_TIER_BASE) == PREMIUM_PLUS;
    }

    /**
     * Reads the in-memory status, so it is false both after a failed setup (ADS_FREE) and for
     * premium users.
     */
    public boolean isFreeUser() {
        return premiumStatus == PREMIUM_TIER_BASE;
    }

    public interface PremiumListener {

        void onPremiumChanged(boolean isPremium);
    }
}
