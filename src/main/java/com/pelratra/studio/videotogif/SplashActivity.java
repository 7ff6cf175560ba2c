/*
 * Shows a rotating image for one second, then opens MainActivity with a fade and finishes. Three
 * flags coordinate the handoff: a back press cancels it, and a pause when the timer fires defers
 * it to the next onResume.
 */
package com.pelratra.studio.videotogif;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.pelratra.studio.videotogif.util.AdManager;

public class SplashActivity extends Activity {

    private Animation rotateAnimation;

    private ImageView splashGif;

    /**
     * backPressed cancels the handoff, splashTimeElapsed records that the delay has passed, and
     * paused tracks whether the activity is in the background.
     */
    private boolean backPressed, splashTimeElapsed, paused;

    /**
     * Finishing keeps the splash out of the back stack.
     */
    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.lsq_fade_in, R.anim.lsq_fade_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The super call already closes the splash; the flag stops the delayed task from opening
        // the main screen afterward.
        backPressed = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);

        // Creates the AdManager instance early, using the application context.
        AdManager.getInstance(getApplicationContext());

        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.clockwise);
        splashGif = (ImageView) findViewById(R.id.splash_bound_button_gif);
        splashGif.startAnimation(rotateAnimation);

        backPressed = false;
        splashTimeElapsed = false;
        paused = false;

        // If paused when the delay ends, onResume opens the main screen instead.
        splashGif.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: the user leaves at 0.5 s, so paused is true. At 1 s the task stops the
                // animation, skips the handoff and sets splashTimeElapsed. On return, onResume
                // sees both flags and opens the main screen.
                if (!backPressed) {
                    splashGif.clearAnimation();
                    if (!paused) {
                        openMainActivity();
                    }
                    splashTimeElapsed = true;
                }
            }
        }, 1000L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the elapsed check, an early pause and resume would open the main screen before
        // the one-second delay had passed.
        if (paused && splashTimeElapsed) {
            openMainActivity();
        }
        paused = false;
    }
}
