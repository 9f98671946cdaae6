// Stand-in for Google Mobile Ads' AdSize (see AdView): an anchored banner is the given width and 50 dp high.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    final int mWidth;
    final int mHeight;

    private AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
