/*
 * Tests the Firebase connector under Robolectric. Each test builds a connector with a chosen
 * consent status and drives it directly or through EnhanceEvent. It then reads what Firebase
 * received from the log lines tagged FirebaseAnalytics, which look like "name
 * Bundle[{key=value}]". Reading clears the log, so each assertion sees only the events since the
 * previous read.
 */
package com.sysafen.thirdparty.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Log;

import co.enhance.core.DataConsent;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.tracking.EnhanceEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsFirebaseTest {
    private Activity m_activity;

    @Before
    public void setUp() {
        // The activity becomes the foreground one, so the manifest flag read during initialization
        // comes from it.
        m_activity = Robolectric.buildActivity(Activity.class).setup().get();
        Enhance.setForegroundActivity(m_activity);
    }

    /**
     * Consent is set before initializeSdk(), the same order FirebaseExample uses.
     */
    private static AnalyticsFirebase connector(DataConsent.Status status) {
        AnalyticsFirebase firebase = new AnalyticsFirebase();
        firebase.setDataConsentStatus(status);
        firebase.initializeSdk();
        return firebase;
    }

    /** The events that reached the Firebase stand-in since the last reset. */
    private static List<String> sent() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.add(item.msg);
        }
        // This clears every tag, "Firebase" included. A test that checks connector messages must
        // read them before calling sent().
        ShadowLog.reset();
        return events;
    }

    private static String lastSent() {
        List<String> events = sent();
        // Gives an empty string when nothing arrived, so the comparison fails cleanly instead of
        // throwing on an empty list.
        return events.isEmpty() ? "" : events.get(events.size() - 1);
    }

    private static void assertSent(String event, String... params) {
        String line = lastSent();
        // The prefix and each key=value are checked separately, so the check does not depend on
        // the bundle's key order.
        assertTrue(line, line.startsWith(event + " Bundle[{"));
        for (String param : params) {
            assertTrue(line + " lacks " + param, line.contains(param));
        }
    }

    @Test
    public void initializationFollowsTheManifestFlag() {
        connector(DataConsent.Status.OPTED_IN).logCustomEvent("start");
        assertEquals("start Bundle[{}]", lastSent());

        // With the flag switched to false, a new connector is expected to log "not configured"
        // under tag Firebase and then drop events.
        shadowOf(m_activity.getPackageManager()).getInternalMutablePackageInfo(m_activity.getPackageName())
                .applicationInfo.metaData.putBoolean("fgl.firebase.enabled", false);
        AnalyticsFirebase off = connector(DataConsent.Status.OPTED_IN);
        assertEquals("not configured", ShadowLog.getLogsForTag("Firebase").get(0).msg);
        off.logCustomEvent("dropped");
        assertEquals(List.of(), sent());
    }

    @Test
    public void dataConsentSwitchesCollection() {
        connector(DataConsent.Status.OPTED_OUT).logCustomEvent("out");
        assertEquals(List.of(), sent());

        // UNKNOWN is expected to block collection like OPTED_OUT. The later calls check that
        // consent can be turned both on and off after initialization.
        AnalyticsFirebase firebase = connector(DataConsent.Status.UNKNOWN);
        firebase.logCustomEvent("unknown");
        assertEquals(List.of(), sent());
        firebase.setDataConsentStatus(DataConsent.Status.OPTED_IN);
        firebase.logCustomEvent("in");
        assertEquals("in Bundle[{}]", lastSent());
        firebase.setDataConsentStatus(DataConsent.Status.OPTED_OUT);
        firebase.logCustomEvent("out again");
        assertEquals(List.of(), sent());
        firebase.setDataConsentStatus(DataConsent.Status.OPTED_IN);
        firebase.logCustomEvent("in again");
        assertEquals("in again Bundle[{}]", lastSent());
    }

    @Test
    public void customEventsSendTheirParametersAsStrings() {
        AnalyticsFirebase firebase = connector(DataConsent.Status.OPTED_IN);
        HashMap<String, String> params = new HashMap<>();
        params.put("level", "3");
        params.put("mode", "hard");
        firebase.logCustomEvent("level_end", params);
        assertSent("level_end", "level=3", "mode=hard");

        // A null map is expected to log an error and send nothing.
        firebase.logCustomEvent("broken", null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Firebase");
        assertEquals(Log.ERROR, logs.get(logs.size() - 1).type);
        assertEquals(List.of(), sent());
    }

    @Test
    public void purchasesSendPriceAsValueAndAnIntegerQuantity() {
        AnalyticsFirebase firebase = connector(DataConsent.Status.OPTED_IN);
        HashMap<String, String> extraData = new HashMap<>();
        extraData.put("quantity", "3");
        firebase.logPurchaseEvent("coins", "EUR", 1.5, extraData);
        assertSent("ecommerce_purchase", "currency=EUR", "item_id=coins", "price=1.5", "value=1.5", "quantity=3");

        // A quantity that is not an integer, here "three", and a missing one are both expected to
        // fall back to quantity=1.
        extraData.put("quantity", "three");
        firebase.logPurchaseEvent("coins", "EUR", 1.5, extraData);
        assertSent("ecommerce_purchase", "quantity=1");

        firebase.logPurchaseEvent("coins", "EUR", 1.5, new HashMap<>());
        assertSent("ecommerce_purchase", "quantity=1");
    }

    @Test
    public void trackedEventsLeaveOutEmptyParameters() {
        connector(DataConsent.Status.OPTED_IN);
        EnhanceEvent.getInstance().logEvent("tracked", "a", "b", "1", "2");
        assertSent("tracked", "string1=a", "string2=b", "int1=1", "int2=2");

        // Empty and null values are expected to be left out. From "", null, "", "7" only int2=7
        // remains.
        EnhanceEvent.getInstance().logEvent("sparse", "", null, "", "7");
        assertEquals("sparse Bundle[{int2=7}]", lastSent());
    }

    @Test
    public void callsBeforeInitializationAreDropped() {
        // The first connector is initialized. The second is opted in but never initialized, and it
        // is still expected to send nothing.
        connector(DataConsent.Status.OPTED_IN);
        AnalyticsFirebase firebase = new AnalyticsFirebase();
        firebase.setDataConsentStatus(DataConsent.Status.OPTED_IN);
        firebase.logCustomEvent("early");
        firebase.logPurchaseEvent("coins", "EUR", 1.5, new HashMap<>());
        assertEquals(List.of(), sent());
    }
}
