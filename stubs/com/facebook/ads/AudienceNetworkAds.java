package com.facebook.ads;

import android.content.Context;

/** Stand-in for the ad network SDK, which no registry serves: there is no ad network to set up. */
public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
