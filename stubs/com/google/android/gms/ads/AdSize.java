package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad network's AdSize, which can't be had here: only the smart banner, whose
 * height is 50 dp.
 */
public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int m_heightDp;

    private AdSize(int heightDp) {
        m_heightDp = heightDp;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(m_heightDp * context.getResources().getDisplayMetrics().density);
    }
}
