/*
 * Stand-in for the Play Store's in-app billing service. It answers as for a user who paid for
 * nothing: no item is owned, and its purchase screen is not on this host, so a purchase never
 * goes through. The owned items are kept in the store's own preferences; only markOwned, a test's
 * call on the store's side, adds one.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class InAppBillingService {

    /** The store's purchase screen; nothing on this host answers it. */
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    private static final String PREFS = "billing_store_standin";
    private static final String KEY_OWNED = "owned";

    /** The SKUs this user owns. */
    public static Set<String> getOwnedSkus(Context context) {
        return new HashSet<>(prefs(context).getStringSet(KEY_OWNED, new HashSet<String>()));
    }

    /** The intent that opens the store's purchase screen for one item. */
    public static Intent getBuyIntent(String packageName, String sku, String developerPayload) {
        Intent intent = new Intent(ACTION_PURCHASE);
        intent.setPackage("com.android.vending");
        intent.putExtra("packageName", packageName);
        intent.putExtra("sku", sku);
        intent.putExtra("developerPayload", developerPayload);
        return intent;
    }

    /** For tests only: the store records the item as owned by this user. */
    public static void markOwned(Context context, String sku) {
        Set<String> owned = getOwnedSkus(context);
        owned.add(sku);
        prefs(context).edit().putStringSet(KEY_OWNED, owned).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
