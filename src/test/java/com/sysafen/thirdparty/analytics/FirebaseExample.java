/*
 * Runs one session of the Firebase connector as the host would and prints every log line to
 * standard output, asserting nothing. It sets the foreground activity, then consent, then calls
 * initializeSdk(). After that it logs a plain event, an event with parameters, a purchase, and an
 * event sent through EnhanceEvent.
 */
package com.sysafen.thirdparty.analytics;

import android.app.Activity;

import co.enhance.core.DataConsent;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.tracking.EnhanceEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

/**
 * The start: plays the Enhance host under Robolectric and prints what reaches Firebase.
 * Run with: mvn -B test -Dtest=FirebaseExample
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseExample {
    @Test
    public void run() {
        // This is set before anything logs, so messages from initialization are printed too.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Enhance.setForegroundActivity(activity);

        AnalyticsFirebase firebase = new AnalyticsFirebase();
        firebase.setDataConsentStatus(DataConsent.Status.OPTED_IN);
        firebase.initializeSdk();

        firebase.logCustomEvent("level_start");
        HashMap<String, String> params = new HashMap<>();
        params.put("level", "3");
        firebase.logCustomEvent("level_end", params);
        HashMap<String, String> extraData = new HashMap<>();
        extraData.put("quantity", "2");
        firebase.logPurchaseEvent("coins_100", "USD", 0.99, extraData);
        // The empty string and the null are expected to be missing from the bundle that is sent.
        EnhanceEvent.getInstance().logEvent("rewarded_ad", "shop", "", "1", null);
    }
}
