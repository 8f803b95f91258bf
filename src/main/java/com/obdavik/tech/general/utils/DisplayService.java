package com.obdavik.tech.general.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels, and the margin that the screens keep from its sides.
 */
public class DisplayService {

    private final DisplayMetrics m_metrics;

    public DisplayService(Context context) {
        m_metrics = context.getResources().getDisplayMetrics();
    }

    public int getWidth() {
        return m_metrics.widthPixels;
    }

    public int getHeight() {
        return m_metrics.heightPixels;
    }

    public int getRegularSideMargin() {
        return getWidth() * 3 / 100;
    }
}
