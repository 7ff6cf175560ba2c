/*
 * Wraps InAppBillingService behind an asynchronous listener API. Setup always reports success, the
 * inventory query builds an Inventory from the service's owned SKUs, and the purchase flow opens
 * the buy intent and settles it in handleActivityResult. Listeners are called on the main thread;
 * startSetup and queryInventoryAsync get there by posting a Runnable. Only one purchase flow is
 * tracked at a time, through the request code, SKU and listener fields, and finishPurchase clears
 * the listener so each result is delivered once.
 */
package com.pelratra.studio.videotogif.billing.iab;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.pelratra.studio.videotogif.util.Logger;

import java.util.Set;

/**
 * Talks to the store's billing service: setup, the owned items, and the purchase flow. Answers
 * come back on the main thread, as the service's would. What is owned is always asked from the
 * store, so a purchase counts only once the store reports the item owned.
 */
public class IabHelper {
    /**
     * Zero is the only code IabResult treats as success; the negative codes are outcomes this
     * helper produces itself.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    private final Context context;
    /**
     * Bound to the main looper, so callbacks run on the UI thread even when setup or a query is
     * started from another thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;

    // The purchase flow in progress, if any.
    private int purchaseRequestCode;
    private String purchaseSku;
    /**
     * Non-null only while a flow waits for its result; handleActivityResult ignores every result
     * while it is null.
     */
    private PurchaseFinishedListener purchaseListener;

    /**
     * The key is the app's licence key for the store's signed answers. The store stand-in signs
     * nothing, so ownership is checked by asking the store itself.
     */
    public IabHelper(Context context, String base64PublicKey) {
        // Only the application context is kept, so the helper never holds an activity alive; the
        // key argument is not stored.
        this.context = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    private void logDebug(String msg) {
        if (debugLogging) Logger.log("IabHelper", msg);
    }

    public void startSetup(final SetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Nothing is checked before reporting success. The result is posted rather than
                // delivered directly, so the listener always runs after startSetup has returned.
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                // The service is asked again on every query; the helper caches no ownership
                // between calls.
                Set<String> owned = InAppBillingService.getOwnedSkus(context);
                for (String sku : owned) {
                    inventory.addPurchase(new Purchase(sku));
                }
                logDebug("Owned items: " + owned);
                listener.onQueryInventoryFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * Opens the store's purchase screen; its result must reach handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   PurchaseFinishedListener listener, String extraData) {
        // Stored before the activity starts, because both the catch path below and
        // handleActivityResult read them.
        purchaseRequestCode = requestCode;
        purchaseSku = sku;
        purchaseListener = listener;
        logDebug("Launching purchase flow for " + sku);
        try {
            act.startActivityForResult(
                    InAppBillingService.getBuyIntent(act.getPackageName(), sku, extraData), requestCode);
        } catch (ActivityNotFoundException e) {
            // When no activity can handle the buy intent, the listener is called at once,
            // synchronously, with a null purchase.
            finishPurchase(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to open the store."), null);
        }
    }

    /**
     * Returns false when the result is not the purchase flow's. The item counts as bought only
     * when the store now reports it owned, whatever the screen answered.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A second flow launched before the first result arrives overwrites these fields, so only
        // the latest request code is matched.
        if (requestCode != purchaseRequestCode || purchaseListener == null) return false;
        logDebug("Purchase result " + resultCode);
        // Example: RESULT_OK for SKU "x" succeeds only if getOwnedSkus now contains "x". RESULT_OK
        // without it, or any other result code, falls to the unconfirmed case.
        if (resultCode == Activity.RESULT_CANCELED) {
            finishPurchase(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else if (resultCode == Activity.RESULT_OK
                && InAppBillingService.getOwnedSkus(context).contains(purchaseSku)) {
            finishPurchase(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseSku));
        } else {
            finishPurchase(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "The store did not confirm the purchase."), null);
        }
        return true;
    }

    private void finishPurchase(IabResult result, Purchase purchase) {
        // The field is cleared before the call, so a listener that starts a new flow keeps its own
        // listener, and a repeated result for the same request is ignored.
        PurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        listener.onIabPurchaseFinished(result, purchase);
    }

    public interface SetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }
}
