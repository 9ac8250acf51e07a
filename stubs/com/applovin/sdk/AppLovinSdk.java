/*
 * Stand-in for the AppLovin ad SDK (an ad service, not rebuilt): initialising it calls the
 * listener back on the main looper; no ad network is reached.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class AppLovinSdk {
    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    public void setMediationProvider(String provider) {}

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /**
     * Only logs, while the SDK opens its debugger screen.
     */
    public void showMediationDebugger() {
        Log.d("APPLOVIN", "mediation debugger");
    }
}
