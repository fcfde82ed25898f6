package com.sysafen.enhance;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The Enhance host's entry points that SDK connectors call: the activity in front and the
 * application's manifest meta-data.
 */
public class Enhance {
    private static Activity m_foregroundActivity;

    public static Activity getForegroundActivity() {
        return m_foregroundActivity;
    }

    public static void setForegroundActivity(Activity activity) {
        m_foregroundActivity = activity;
    }

    /**
     * Reads a boolean &lt;meta-data&gt; of the application; false where the key is absent.
     */
    public static boolean getBooleanMetadata(String key) {
        try {
            // Needs setForegroundActivity to have run first: a null activity throws here, since
            // only NameNotFoundException is caught.
            ApplicationInfo info = m_foregroundActivity.getPackageManager().getApplicationInfo(
                    m_foregroundActivity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A key that holds something other than a boolean also reads as false, through
            // Bundle's default.
            return metaData != null && metaData.getBoolean(key, false);
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }
}
