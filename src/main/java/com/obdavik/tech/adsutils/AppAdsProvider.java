package com.obdavik.tech.adsutils;

import android.content.Context;
import android.util.Pair;
import android.view.View;

import java.util.List;

public class AppAdsProvider {

    public AppAdsProvider(List<Pair<AppAd, Integer>> adsWithWeights, int width, int height, int playBadge, Context context, boolean isFullVersion) {
    }

    public View getAppAd() {
        return null;
    }

    public void setPlayBadge(int playBadge) {
    }
}
