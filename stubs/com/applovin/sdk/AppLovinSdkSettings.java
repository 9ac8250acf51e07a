/*
 * Stand-in for the AppLovin ad SDK's settings.
 */
package com.applovin.sdk;

public class AppLovinSdkSettings {
    public void setCreativeDebuggerEnabled(boolean enabled) {}
}
