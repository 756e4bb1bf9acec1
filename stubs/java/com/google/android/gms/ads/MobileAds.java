// Stand-in for the mobile ads SDK: keeps the app id and volume, loads no ad.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static String appId;
    public static float appVolume = 1f;

    public static void initialize(Context context, String applicationId) {
        // Nothing is started here and the id is only stored in appId, whereas the SDK's initialize
        // starts the SDK with that app id.
        appId = applicationId;
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }
}
