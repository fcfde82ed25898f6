// Stand-in for Firebase Analytics: its SDK and servers are in no registry reached here. It keeps
// the called members only, and writes each collected event to android.util.Log under one tag.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    public static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics s_instance;

    private boolean m_collectionEnabled = true;

    public static final class Param {
        public static final String CURRENCY = "currency";
        public static final String ITEM_ID = "item_id";
        public static final String PRICE = "price";
        public static final String VALUE = "value";
        public static final String QUANTITY = "quantity";
    }

    public static final class Event {
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (s_instance == null) {
            s_instance = new FirebaseAnalytics();
        }
        return s_instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        m_collectionEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (m_collectionEnabled) {
            // Writes each event to Log.i at once; real Firebase Analytics queues and uploads it
            // instead.
            Log.i(TAG, name + " " + params);
        }
    }
}
