package com.obdavik.tech.general.utils;

import android.content.Context;
import android.util.Log;

/**
 * A plain stand-in for the analytics service, which can't be had here: it writes each event to
 * the log.
 */
public class AnalyticsLogger {

    public AnalyticsLogger(Context context) {
    }

    public void logEvent(String event) {
        Log.i("AnalyticsLogger", event);
    }

    public void logEvent(String category, String action, String label) {
        Log.i("AnalyticsLogger", category + "/" + action + "/" + label);
    }
}
