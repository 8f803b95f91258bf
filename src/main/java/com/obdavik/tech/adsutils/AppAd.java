package com.obdavik.tech.adsutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One of the maker's apps offered in this app: its image and its store package. An ad shown less
 * often comes first; how often each was shown is kept across runs.
 */
public class AppAd implements Comparable<AppAd> {

    private final String m_name;
    private final int m_image;
    private final String m_packageName;
    private final SharedPreferences m_preferences;

    public AppAd(String name, int image, String packageName, Context context) {
        m_name = name;
        m_image = image;
        m_packageName = packageName;
        m_preferences = context.getSharedPreferences("app_ads", Context.MODE_PRIVATE);
    }

    public int getImage() {
        return m_image;
    }

    public String getPackageName() {
        return m_packageName;
    }

    public int getShowsNumber() {
        return m_preferences.getInt(m_name, 0);
    }

    public void registerShow() {
        m_preferences.edit().putInt(m_name, getShowsNumber() + 1).apply();
    }

    @Override
    public int compareTo(AppAd other) {
        return Integer.compare(getShowsNumber(), other.getShowsNumber());
    }
}
