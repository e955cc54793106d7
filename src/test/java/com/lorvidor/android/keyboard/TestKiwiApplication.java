/*
 * Subclasses the app so that, after its normal setup, Google's ad-id service action is declared
 * unbindable.
 */
package com.lorvidor.android.keyboard;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs tests with this in place of KiwiApplication (found by its name). No ad server
 * answers here, so Facebook's ad id lookup must not bind, even from an SDK thread that outlives
 * the test that started it.
 */
public class TestKiwiApplication extends KiwiApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // This runs after super.onCreate, so the app's own startup code still runs unchanged.
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }
}
