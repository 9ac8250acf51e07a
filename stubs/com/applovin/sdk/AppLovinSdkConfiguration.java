/*
 * Stand-in for the AppLovin ad SDK's configuration, handed to the init listener.
 */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {}
