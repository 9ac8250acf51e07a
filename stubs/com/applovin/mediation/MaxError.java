/*
 * Stand-in for the AppLovin ad SDK's error.
 */
package com.applovin.mediation;

public class MaxError {}
