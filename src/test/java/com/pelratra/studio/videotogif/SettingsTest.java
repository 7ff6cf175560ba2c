/*
 * Checks the settings screen and the main screen against the billing and ad singletons.
 * resetSingletons clears BillingManager.instance and AdManager.instance around every test so
 * premium state never carries over, and InAppBillingService.markOwned marks an item as owned
 * before a screen asks the store. The tests cover a purchase the store does not confirm, the
 * feedback and back buttons, the ad banner of a free user, and how owned premium is stored and
 * hides ads.
 */
package com.pelratra.studio.videotogif;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.pelratra.studio.videotogif.billing.BillingManager;
import com.pelratra.studio.videotogif.util.AdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, premium status and ads.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;

    @Before
    @After
    public void resetSingletons() {
        app = RuntimeEnvironment.getApplication();
        BillingManager.instance = null;
        AdManager.instance = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity startMain() {
        ActivityController<MainActivity> controller = MainScreenTest.startMain();
        idle();
        // Back on the screen after the store answered, as after any resume.
        controller.pause().resume();
        return controller.get();
    }

    @Test
    public void freeUserBuysButStoreDoesNotConfirm() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        idle();
        View premiumRow = settings.findViewById(R.id.btn_buy_premium);
        assertEquals(View.VISIBLE, premiumRow.getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.label_premium).getVisibility());

        // The buy row starts the purchase flow for result with code 10001 and shows a dialog while
        // it waits.
        premiumRow.performClick();
        ShadowActivity.IntentForResult purchase = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(10001, purchase.requestCode);
        assertEquals(InAppBillingService.ACTION_PURCHASE, purchase.intent.getAction());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Even an OK from the purchase screen counts only if the store reports the item owned.
        shadowOf(settings).receiveResult(purchase.intent, Activity.RESULT_OK, new Intent());
        // After that failure the toast shows, the waiting dialog is gone and the user is still
        // free, so the buy row stays visible.
        assertEquals("Error purchasing, try again!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(BillingManager.getInstance(settings).isPremium2());
        assertEquals(View.VISIBLE, premiumRow.getVisibility());
    }

    @Test
    public void feedbackSendsMailAndBackFinishes() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        // The mail intent is wrapped in a chooser, so the ACTION_SEND with type text/email sits in
        // the chooser's EXTRA_INTENT.
        settings.findViewById(R.id.btn_settings_feedback).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/email", mail.getType());

        settings.findViewById(R.id.btn_back_settings).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void freeUserSeesBannerAndSettingsOpensThroughAdCallback() {
        MainActivity main = startMain();
        // With nothing marked owned, the user counts as free: ads are supported and the banner
        // layout is visible.
        assertTrue(AdManager.getInstance(main).isSupportAds);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_addView).getVisibility());

        main.findViewById(R.id.btn_setting).performClick();
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1108, next.requestCode);
    }

    @Test
    public void ownedPremiumIsStoredAndHidesAds() {
        // The item is marked before the main screen starts, so the store check made on that start
        // sees it. The result is kept in the gif_maker_billing preferences, where a missing key
        // reads as 0.
        InAppBillingService.markOwned(app, "gif_maker_premium");
        MainActivity main = startMain();
        assertEquals(BillingManager.PREMIUM_PLUS,
                app.getSharedPreferences("gif_maker_billing", 0).getInt("gif_maker_premium", 0));
        assertFalse(AdManager.getInstance(main).isSupportAds);
        assertEquals(View.GONE, main.findViewById(R.id.layout_addView).getVisibility());

        // A settings screen opened afterwards reads the same premium state and hides the buy row.
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        idle();
        assertEquals(View.GONE, settings.findViewById(R.id.btn_buy_premium).getVisibility());
    }
}
