// Stand-in for Google Mobile Ads (play-services-ads): not served; loads nothing, reports no fill.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    /** The banner size for the given width (the empty slot does not use it). */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
