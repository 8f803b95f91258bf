package com.obdavik.tech.adsutils;

import android.content.Context;

public class AppAd implements Comparable<AppAd> {

    public AppAd(String name, int image, String packageName, Context context) {
    }

    @Override
    public int compareTo(AppAd other) {
        return 0;
    }
}
