/*
 * Stand-in for the AppLovin ad SDK's ad.
 */
package com.applovin.mediation;

/**
 * The name is fixed here, while the SDK gives the network that served the ad.
 */
public class MaxAd {
    public String getNetworkName() {
        return "stand-in";
    }
}
