/*
 * Creates a bare FrameLayout as the whole screen, then starts SplashAdManager for this activity
 * and logs when its done callback runs.
 */
package com.elleria.splash;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.elleria.ad.SplashAdManager;

import lib.Logger;

public class SplashActivity extends Activity {
    private FrameLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adContainer = new FrameLayout(this);
        setContentView(adContainer);
        new SplashAdManager(this).show(() -> Logger.d("SplashActivity", "splash ad done"));
    }

    /**
     * Exposes the container so ad code and tests can read what was placed in it.
     */
    public FrameLayout getAdContainer() {
        return adContainer;
    }
}
