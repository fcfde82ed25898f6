/*
 * Sets the contract between the host and an analytics connector. The host starts a connector
 * through initializeSdk(), which hands off to the subclass, and sends it events through the
 * abstract logging methods. The base class holds the consent status, which starts at UNKNOWN, and
 * tells the subclass only when it really changes. isDataConsentOptedIn() gives subclasses a single
 * check on which to gate collection.
 */
package com.sysafen.enhance.sdks.implementation;

import android.util.Log;

import co.enhance.core.DataConsent;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of every analytics connector: the host calls initializeSdk() and the logging methods,
 * and sets the user's data consent.
 */
public abstract class AnalyticsSdk {
    private DataConsent.Status m_dataConsentStatus = DataConsent.Status.UNKNOWN;

    public void initializeSdk() {
        initializeSdkImpl();
    }

    protected abstract void initializeSdkImpl();

    /**
     * The new status is stored before the callback runs, so isDataConsentOptedIn() already sees it
     * inside the callback. Setting the current status again, including UNKNOWN at the start, fires
     * no callback.
     */
    public void setDataConsentStatus(DataConsent.Status status) {
        DataConsent.Status oldStatus = m_dataConsentStatus;
        m_dataConsentStatus = status;
        if (oldStatus != status) {
            onDataConsentStatusChange(oldStatus, status);
        }
    }

    protected boolean isDataConsentOptedIn() {
        return m_dataConsentStatus == DataConsent.Status.OPTED_IN;
    }

    protected abstract void onDataConsentStatusChange(DataConsent.Status oldConsentStatus,
                                                      DataConsent.Status newConsentStatus);

    /**
     * Both log helpers tag messages with getSdkName(), which keeps each connector's lines apart.
     */
    protected void logDebug(String message) {
        Log.d(getSdkName(), message);
    }

    protected void logError(String message, Throwable throwable) {
        Log.e(getSdkName(), message, throwable);
    }

    public abstract boolean requiresDataConsent();

    public abstract boolean autoConfirmDataConsentOptIn();

    public abstract DataConsent.Type getRecommendedDataConsentType();

    public abstract boolean autoEnable();

    public abstract String getSdkName();

    public abstract String getSdkVersion();

    public abstract String getSdkId();

    public abstract void logCustomEvent(String eventType);

    public abstract void logCustomEvent(String eventType, Map<String, String> customParameters);

    public abstract void logPurchaseEvent(String productId, String currencyCode, double price,
                                          HashMap<String, String> extraData);
}
