/*
 * Forwards the Enhance analytics calls to Firebase Analytics. When the metadata flag allows it,
 * initializeSdkImpl fetches the Firebase instance for the foreground activity, sets whether
 * collection is on from the current data consent, marks the adapter configured and registers it as
 * an EnhanceEvent observer. Each event method returns at once unless configured, builds a Bundle
 * of parameters and calls logEvent. Those methods catch and log any Exception or Error, so a
 * tracking failure is logged rather than thrown to the caller. Later consent changes switch
 * collection on or off again, but only once initialization has finished.
 */
package com.sysafen.thirdparty.analytics;

import android.os.Bundle;

import co.enhance.core.DataConsent;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.AnalyticsSdk;
import com.sysafen.enhance.tracking.EnhanceEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsFirebase extends AnalyticsSdk implements EnhanceEvent.EnhanceEventObserver {
    /**
     * Stays null until getInstance succeeds; later code checks for null before using it.
     */
    private FirebaseAnalytics m_firebaseAnalytics;
    /**
     * Set true only after consent has been applied; if any step before it throws, it stays false
     * and every event method and consent change does nothing.
     */
    boolean m_isConfigured;
    String m_sdkVersion;

    @Override
    protected void initializeSdkImpl() {
        // If the flag is false, the adapter stays unconfigured and every later logging call
        // returns early.
        if (Enhance.getBooleanMetadata("fgl.firebase.enabled")) {
            try {
                logDebug("initialize");
                m_firebaseAnalytics = FirebaseAnalytics.getInstance(Enhance.getForegroundActivity());

                // Consent is applied before m_isConfigured is set and before the observer is
                // registered, so no event can reach Firebase before the collection setting is in
                // place.
                applyDataConsentStatus();

                logDebug("ready");
                m_isConfigured = true;
                EnhanceEvent.getInstance().addObserver(this);
            } catch (Exception ex) {
                logError("exception while initializing: " + ex.toString(), ex);
            } catch (Error er) {
                logError("error while initializing: " + er.toString(), er);
            }
        } else {
            logDebug("not configured");
        }
    }

    /**
     * Turns collection on only when isDataConsentOptedIn returns true and off in every other case;
     * does nothing while the instance is null.
     */
    private void applyDataConsentStatus() {
        if (m_firebaseAnalytics != null) {
            if (isDataConsentOptedIn()) {
                logDebug("[DataConsent] Opt-In Firebase Analytics.");
                m_firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            } else {
                logDebug("[DataConsent] Opt-Out Firebase Analytics.");
                m_firebaseAnalytics.setAnalyticsCollectionEnabled(false);
            }
        }
    }

    @Override
    public boolean requiresDataConsent() {
        return true;
    }

    @Override
    protected void onDataConsentStatusChange(final DataConsent.Status oldConsentStatus,
                                             final DataConsent.Status newConsentStatus) {
        // Before configuration this does nothing, because initializeSdkImpl applies the consent
        // state itself. Unlike the event methods, this catches only Exception, not Error.
        try {
            if (m_isConfigured) {
                applyDataConsentStatus();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean autoConfirmDataConsentOptIn() {
        return true;
    }

    @Override
    public DataConsent.Type getRecommendedDataConsentType() {
        return DataConsent.Type.API;
    }

    @Override
    public boolean autoEnable() {
        return true;
    }

    @Override
    public String getSdkName() {
        return "Firebase";
    }

    /**
     * Returns a fixed string; it is not read from the linked Firebase library.
     */
    @Override
    public String getSdkVersion() {
        return "9.4.0";
    }

    @Override
    public String getSdkId() {
        return "firebase";
    }

    /**
     * Sends the event name with an empty Bundle, so it carries no parameters.
     */
    @Override
    public void logCustomEvent(String eventType) {
        if (!m_isConfigured)
            return;

        try {
            if (m_firebaseAnalytics != null) {
                try {
                    final Bundle params = new Bundle();

                    logDebug("logCustomEvent: " + eventType);
                    m_firebaseAnalytics.logEvent(eventType, params);
                } catch (Exception ex) {
                    logError("exception while sending: " + ex.toString(), ex);
                } catch (Error er) {
                    logError("exception in while sending: " + er.toString(), er);
                }
            } else {
                logDebug("no analytics instance");
            }
        } catch (Exception ex) {
            logError("exception while sending: " + ex.toString(), ex);
        } catch (Error er) {
            logError("error while sending: " + er.toString(), er);
        }
    }


    /**
     * Copies each map entry into the Bundle as a string parameter. A null map throws
     * NullPointerException inside the inner try; the inner catch logs it and no event is sent.
     */
    @Override
    public void logCustomEvent(String eventType, Map<String, String> customParameters) {
        if (!m_isConfigured)
            return;

        try {
            if (m_firebaseAnalytics != null) {
                try {
                    final Bundle params = new Bundle();

                    logDebug("logCustomEvent: " + eventType + " with: " + customParameters);
                    for (Map.Entry<String, String> entry : customParameters.entrySet()) {
                        params.putString(entry.getKey(), entry.getValue());
                    }
                    m_firebaseAnalytics.logEvent(eventType, params);
                } catch (Exception ex) {
                    logError("exception while sending: " + ex.toString(), ex);
                } catch (Error er) {
                    logError("exception while sending: " + er.toString(), er);
                }
            } else {
                logDebug("no app tracker");
            }
        } catch (Exception ex) {
            logError("exception while sending: " + ex.toString(), ex);
        } catch (Error er) {
            logError("error while sending: " + er.toString(), er);
        }
    }

    /**
     * Sends Firebase's ECOMMERCE_PURCHASE event with currency, item id, price and quantity. A null
     * extraData throws at containsKey; the inner catch logs it and nothing is sent.
     */
    @Override
    public void logPurchaseEvent(final String productId, final String currencyCode, final double price, final HashMap<String, String> extraData) {
        if (!m_isConfigured)
            return;

        try {
            if (m_firebaseAnalytics != null) {
                try {
                    final Bundle params = new Bundle();
                    logDebug("logPurchaseEvent [productId:" + productId + ", currencyCode: " + currencyCode + ", price: " + price + "]");

                    // Quantity defaults to 1. A "quantity" entry of "3" gives 3; "three" or a null
                    // value makes parseInt throw, the throw is logged, and 1 is kept.
                    int productQuantity = 1;
                    if (extraData.containsKey("quantity")) {
                        try {
                            productQuantity = Integer.parseInt(extraData.get("quantity"));
                        } catch (Exception ex) {
                            logDebug("Product quantity (" + extraData.get("quantity")
                                    + ") must be an integer. Will use instead '1' as quantity");
                        }
                    }

                    params.putString(FirebaseAnalytics.Param.CURRENCY, currencyCode);
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
                    params.putDouble(FirebaseAnalytics.Param.PRICE, price);
                    // The same price goes under both PRICE and VALUE, so one purchase with price
                    // 4.99 reports a value of 4.99 whatever the quantity.
                    params.putDouble(FirebaseAnalytics.Param.VALUE, price);
                    params.putInt(FirebaseAnalytics.Param.QUANTITY, productQuantity);

                    m_firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, params);
                } catch (Exception ex) {
                    logError("exception while sending: " + ex.toString(), ex);
                } catch (Error er) {
                    logError("exception while sending: " + er.toString(), er);
                }
            } else {
                logDebug("no app tracker");
            }
        } catch (Exception ex) {
            logError("exception while sending: " + ex.toString(), ex);
        } catch (Error er) {
            logError("error while sending: " + er.toString(), er);
        }

    }

    /**
     * Adds only the parameters that are non-null and non-empty, each under a fixed key. The int
     * parameters stay strings. For example ("level_up", "a", "", null, "5") sends string1="a" and
     * int2="5" and leaves out string2 and int1.
     */
    @Override
    public void logEvent(String event, String stringParam1, String stringParam2, String intParam1AsString, String intParam2AsString) {
        if (!m_isConfigured)
            return;

        try {
            if (m_firebaseAnalytics != null) {
                try {
                    final Bundle params = new Bundle();

                    if ((stringParam1 != null) && (stringParam1.length() != 0))
                        params.putString("string1", stringParam1);
                    if ((stringParam2 != null) && (stringParam2.length() != 0))
                        params.putString("string2", stringParam2);
                    if ((intParam1AsString != null) && (intParam1AsString.length() != 0))
                        params.putString("int1", intParam1AsString);
                    if ((intParam2AsString != null) && (intParam2AsString.length() != 0))
                        params.putString("int2", intParam2AsString);

                    m_firebaseAnalytics.logEvent(event, params);
                } catch (Exception ex) {
                    logError("exception while sending: " + ex.toString(), ex);
                } catch (Error er) {
                    logError("exception while sending: " + er.toString(), er);
                }
            } else {
                logDebug("no app tracker");
            }
        } catch (Exception ex) {
            logError("exception while sending: " + ex.toString(), ex);
        } catch (Error er) {
            logError("error while sending: " + er.toString(), er);
        }
    }
}
