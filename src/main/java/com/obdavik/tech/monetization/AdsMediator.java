package com.obdavik.tech.monetization;

import android.content.Context;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.FullPageAdListener;

public class AdsMediator {

    public static AdsMediator getInstance(Context context) {
        return null;
    }

    public void enableAds() {
    }

    public void createBanner(RelativeLayout layout, boolean flag) {
    }

    public void loadFullPageAd(FullPageAdListener listener) {
    }

    public void randomlyLoadFullPageAd(FullPageAdListener listener, int percent) {
    }
}
