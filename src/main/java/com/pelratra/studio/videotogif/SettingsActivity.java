/*
 * Settings screen with a premium purchase entry and a feedback entry. It applies the stored
 * language before inflating its layout. The premium entry and its label are made visible only for
 * free users, and are hidden when BillingManager reports premium through the PremiumListener
 * callback, since this activity passes itself as listener to purchasePremium. Billing activity
 * results are forwarded so the purchase flow can finish.
 */
package com.pelratra.studio.videotogif;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelratra.studio.videotogif.billing.BillingManager;
import com.pelratra.studio.videotogif.settings.SettingsPreference;
import com.pelratra.studio.videotogif.util.AppUtils;

import java.util.Locale;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, BillingManager.PremiumListener {

    private SettingsPreference premiumButton;
    private View premiumLabel;

    /**
     * Only a change to premium hides the entry; false leaves the views as they are.
     */
    @Override
    public void onPremiumChanged(boolean isPremium) {
        if(isPremium) {
            premiumButton.setVisibility(View.GONE);
            premiumLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Same locale update as MainActivity, but it records no code, so this screen never checks for
     * a language change.
     */
    public void applyLocale() {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(AppUtils.language.toLowerCase());
        res.updateConfiguration(conf, dm);
    }

    /**
     * Every finish call, including the one from onClickSettings, plays the pull transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.lsq_pull_in, R.anim.lsq_pull_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is handed to BillingManager after the default handling.
        BillingManager.getInstance(this).handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_buy_premium:
                // This activity serves as both the host and the premium listener.
                BillingManager.getInstance(this).purchasePremium(this, this);
                break;
            case R.id.btn_settings_feedback:
                // Opens an app chooser with a send intent carrying the recipient and subject.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/email");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "GIF Maker - GIF Editor Feedback");
                startActivity(Intent.createChooser(emailIntent, "Send Feedback:"));
                break;
            default:
                break;
        }
    }

    /**
     * Handles clicks apart from onClick; only the back button acts, by finishing.
     */
    public void onClickSettings(View v) {
        switch (v.getId()) {
            case R.id.btn_back_settings:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        applyLocale();

        setContentView(R.layout.activity_settings);
        premiumButton = (SettingsPreference) findViewById(R.id.btn_buy_premium);
        premiumLabel = findViewById(R.id.label_premium);
        premiumButton.setOnClickListener(this);
        SettingsPreference feedbackButton = (SettingsPreference) findViewById(R.id.btn_settings_feedback);
        feedbackButton.setOnClickListener(this);

        // Shown only for free users; otherwise the views keep whatever visibility the layout gives
        // them.
        if(BillingManager.getInstance(this).isFreeUser()) {
            premiumButton.setVisibility(View.VISIBLE);
            premiumLabel.setVisibility(View.VISIBLE);
        }
    }
}
