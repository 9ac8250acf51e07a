/*
 * Stand-in for the Facebook ad SDK's settings: does nothing.
 */
package com.facebook.ads;

public final class AdSettings {
    private AdSettings() {}

    public static void setDataProcessingOptions(String[] options) {}
}
